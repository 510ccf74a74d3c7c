package com.dalratix.myyamaha;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnonia.ad.io.SingleConnection;
import com.dalnonia.ad.io.SingleConnectionListener;
import com.dalratix.myyamaha.manager.GAmanager;
import com.dalratix.myyamaha.manager.MyDownloadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import utils.ENUM;

public class Menu1R360Activity extends Activity implements SingleConnectionListener {

  private Button bn_download;
  private ProgressBar pg_loading;
  private ProgressBar pg_moto;
  private ImageView iv_moto;
  private SingleConnection conn = null;
  private Handler handler = null;

  private int index = 0;
  private boolean isAuto = true;
  private int style = 1;

  private String resource_name, moto_name;
  /**
   * Eight frame slots, read by pix.
   */
  private Bitmap[] images = new Bitmap[8];
  /**
   * The frame now shown, always kept in 0–7.
   */
  private int pix = 0;

  /**
   * Screen width in pixels, used to scale the drag threshold.
   */
  private int scnWh;

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_menu1r360);

    Intent intent = getIntent();
    resource_name = intent.getStringExtra("resource_name");
    moto_name = intent.getStringExtra("moto_name");

    // SEND EVENT.
    GAmanager.getInstance().sendEvent(ENUM.Product_360.GET(), moto_name);

    TextView tv_navibar = (TextView) findViewById(R.id.tv_navibar);
    tv_navibar.setText(R.string.motoicon_1);

    Button bn_back = (Button) findViewById(R.id.bn_back);
    bn_back.setText(moto_name);
    bn_back.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        finish();
      }
    });

    Button bn_home = (Button) findViewById(R.id.bn_home);
    bn_home.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        setResult(RESULT_OK);
        finish();
      }
    });

    Display display = getWindowManager().getDefaultDisplay();
    scnWh = display.getWidth();
    iv_moto = (ImageView) findViewById(R.id.iv_moto);
    pg_loading = (ProgressBar) findViewById(R.id.pg_loading);
    pg_moto = (ProgressBar) findViewById(R.id.pg_moto);
    handler = new Handler();
    iv_moto.setOnTouchListener(new View.OnTouchListener() {

      public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            // Remembers where the touch started as the anchor for the first step.
            tx = event.getX();
            break;
          case MotionEvent.ACTION_MOVE:
            // The threshold is 60 per 320 pixels of width: on a 1080-pixel screen, 1080*60/320 =
            // 202 in integer math, so a frame changes after more than 202 pixels of movement.
            if (Math.abs(tx - event.getX()) > scnWh * 60 / 320) {
              // Moving left makes the difference positive and advances the frame: from 7, ++pix
              // gives 8 and 8 % 8 gives 0.
              if (tx - event.getX() > 0) {
                pix = ++pix % 8;
              } else {
                // Moving right steps back, and frame 0 wraps to 7.
                pix = pix > 0 ? --pix : 7;
              }
              iv_moto.setImageBitmap(images[pix]);
              // Resetting the anchor makes a long drag step once per threshold crossed.
              tx = event.getX();
            }
            break;
        }
        // Returning true consumes ACTION_DOWN, which is needed for the view to keep getting
        // ACTION_MOVE events.
        return true;
      }
    });

    LinearLayout layout = (LinearLayout) findViewById(R.id.layout_style);

    Button bn_moveleft = (Button) findViewById(R.id.bn_moveleft);
    bn_moveleft.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        // Same forward step and wraparound as a left drag.
        pix = ++pix % 8;
        iv_moto.setImageBitmap(images[pix]);
      }
    });

    Button bn_moveright = (Button) findViewById(R.id.bn_moveright);
    bn_moveright.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        pix = pix > 0 ? --pix : 7;
        iv_moto.setImageBitmap(images[pix]);
      }
    });

    setMotoImages(resource_name);
  }

  // ============================ SET IMAGES TO ANIMATE ============================
  private boolean setMotoImages(String resource_name) {
    String root = MyDownloadManager.path + resource_name + "/360/";
    Bitmap image = null;
    for (int i = 0; i < 8; i++) {
      String fname = "360_" + (i + 1) + "@2x.png";
      image = BitmapFactory.decodeFile(root + fname);
      // The first missing frame stops the load and returns false; the image stays hidden and the
      // earlier slots stay filled.
      if (image == null) {
        return false;
      }
      images[i] = image;
    }

    iv_moto.setVisibility(View.VISIBLE);
    iv_moto.setImageBitmap(images[0]);
    return true;
  }

  /**
   * Recurses into nested groups and toggles only leaf views; the groups themselves are left
   * unchanged.
   */
  private void setAllEnabled(boolean isEnable, ViewGroup layout) {

    if (layout != null) {
      for (int i = 0; i < layout.getChildCount(); i++) {
        View view = layout.getChildAt(i);
        if (view instanceof ViewGroup) {
          setAllEnabled(isEnable, (ViewGroup) view);
        } else {
          view.setEnabled(isEnable);
        }
      }
    }
  }

  /**
   * While loading, shows the spinner and disables every leaf view inside layout_360; passing false
   * reverses both.
   */
  private void setLoading(boolean isLoad) {

    pg_loading.setVisibility(isLoad ? View.VISIBLE : View.GONE);
    setAllEnabled(!isLoad, (ViewGroup) findViewById(R.id.layout_360));
  }

  public void onReceive(String sessionId, String[] refValue, byte[] data) {
    try {

      // Files go in the app's private files folder.
      String root = getFilesDir().getAbsolutePath() + "/";
      // refValue[0] names the saved zip, and any older file with that name is removed first.
      File file = new File(root + refValue[0]);
      if (file.exists()) file.delete();
      FileOutputStream fos = new FileOutputStream(file);
      fos.write(data);
      fos.close();

      handler.post(new Runnable() {

        public void run() {

          pg_moto.setVisibility(View.VISIBLE);
        }
      });

      FileInputStream fin = new FileInputStream(file);
      ZipInputStream zin = new ZipInputStream(fin);
      ZipEntry ze = null;
      int count = 0;
      while ((ze = zin.getNextEntry()) != null) {
        System.out.println("Decompress: Unzipping " + ze.getName());
        String zname = ze.getName();
        // The name is built from isAuto, index, style and the text from the character before the
        // last dot onward. With isAuto true, index 0, style 1 and the entry "360_3.png", the name
        // is "r360_a0_1_3.png".
        String fname = "r360_" + (isAuto ? "a" : "m") + index + "_" + style + "_"
            + zname.substring(zname.lastIndexOf('.') - 1);
        FileOutputStream fout = new FileOutputStream(root + fname);
        // Copies the entry one byte at a time until it reports its end.
        for (int c = zin.read(); c != -1; c = zin.read()) {
          fout.write(c);
        }
        zin.closeEntry();
        fout.close();
        Bitmap image = BitmapFactory.decodeFile(root + fname);
        // the digit before the extension is the 1-based frame number
        int pIndex = Integer.valueOf(zname.substring(zname.lastIndexOf('.') - 1, zname.lastIndexOf('.'))) - 1;
        // For "360_3.png" the digit 3 gives slot 2. A digit of 0 or 9, or a non-digit, throws and
        // lands in the catch below.
        images[pIndex] = image;

        // A final copy for the Runnable, giving the count of entries extracted so far.
        final int fcount = ++count;
        handler.post(new Runnable() {

          public void run() {

            pg_moto.setProgress(fcount);
          }
        });
      }

      // Runs after every entry is processed: ends loading, hides the progress bar and shows the
      // first frame.
      handler.post(new Runnable() {

        public void run() {

          setLoading(false);
          pg_moto.setVisibility(View.GONE);
          iv_moto.setVisibility(View.VISIBLE);
          iv_moto.setImageBitmap(images[0]);
        }
      });

      zin.close();
    } catch (Exception ex) {
      // A failure shows a fixed message and ends the loading state.
      showMessage("\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e1c\u0e34\u0e14\u0e1e\u0e25\u0e32\u0e14 \u0e01\u0e23\u0e38\u0e13\u0e32\u0e25\u0e2d\u0e07\u0e43\u0e2b\u0e21\u0e48\u0e2d\u0e35\u0e01\u0e04\u0e23\u0e31\u0e49\u0e07\u0e04\u0e30");
    }
  }

  public void onError(String sessionId, String[] refValue, int errCode, String description) {

    // Any connection failure shows a fixed message and ends the loading state.
    showMessage("\u0e01\u0e32\u0e23\u0e2a\u0e37\u0e48\u0e2d\u0e2a\u0e32\u0e23\u0e02\u0e31\u0e14\u0e02\u0e49\u0e2d\u0e07 \u0e01\u0e23\u0e38\u0e13\u0e32\u0e25\u0e2d\u0e07\u0e43\u0e2b\u0e21\u0e48\u0e2d\u0e35\u0e01\u0e04\u0e23\u0e31\u0e49\u0e07\u0e04\u0e30");
  }

  /**
   * Posts through handler so setLoading and the toast run on the UI thread, where handler was
   * created.
   */
  private void showMessage(final String message) {

    handler.post(new Runnable() {

      public void run() {

        setLoading(false);
        Toast.makeText(Menu1R360Activity.this, message, Toast.LENGTH_LONG).show();
      }
    });
  }

  /**
   * The x anchor for drags; it stays at -1 until the first ACTION_DOWN.
   */
  private float tx = -1;
}
