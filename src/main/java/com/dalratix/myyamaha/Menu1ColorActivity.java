/*
 * Shows one large bike image per colour option, with a cover-flow strip of swatches that swaps the
 * large image on selection. onCreate takes moto_name and resource_name from the intent, then calls
 * setMotoImages. That method reads color/data.json under MyDownloadManager.path + resource_name
 * through readJsonFile and DataColorParser. It then decodes one PNG per list item into images, so
 * a list item and its bitmap share an index. If the data or any image fails to load, setMotoImages
 * returns before the cover flow gets an adapter. The home button sets RESULT_OK so the opener also
 * finishes.
 */
package com.dalratix.myyamaha;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import com.dalratix.myyamaha.adapter.ColorAdapter;
import com.dalratix.myyamaha.manager.GAmanager;
import com.dalratix.myyamaha.manager.MyDownloadManager;
import com.dalratix.myyamaha.model.DataColor;
import com.dalratix.myyamaha.parser.DataColorParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONObject;

import utils.ENUM;

public class Menu1ColorActivity extends Activity {

	private Button bn_color0, bn_color1, bn_color2, bn_color3, bn_color4, bn_color5;

	private ImageView iv_moto;

	private int index = 0;
	private boolean isAuto = true;
	private int style = 1;
	private int color = 0;

	private String resource_name, moto_name;

	/**
	 * Same length as images and index-aligned with it: the entry at position i pairs with
	 * images[i].
	 */
	private ArrayList<DataColor> datas;
	private Bitmap[] images;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_menu1color);

		Intent intent = getIntent();

		moto_name = intent.getStringExtra("moto_name");
		// Names a folder under MyDownloadManager.path that holds this bike's color subfolder.
		resource_name = intent.getStringExtra("resource_name");

		// SEND EVENT.
		GAmanager.getInstance().sendEvent(ENUM.Product_Color.GET(), moto_name);

		TextView tv_navibar = (TextView) findViewById(R.id.tv_navibar);
		tv_navibar.setText(R.string.motoicon_6);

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
				// RESULT_OK tells the opener to finish as well; back sets no result.
				setResult(RESULT_OK);
				finish();
			}
		});

		iv_moto = (ImageView) findViewById(R.id.iv_moto);

		setMotoImages(resource_name);
	}

	// ============================ SET IMAGES TO ANIMATE ============================
	private boolean setMotoImages(String resource_name) {

		// -Get Datas
		try {
			// readJsonFile catches its own failures and returns null, so the null check below is
			// where a missing or bad file ends the setup.
			datas = readJsonFile(resource_name + "/color/data.json");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (datas == null) {
			return false;
		}

		// -Get Image
		images = new Bitmap[datas.size()];

		// -Set Value
		root = MyDownloadManager.path + resource_name + "/color/";

		for (int i = 0; i < images.length; i++) {
			String fname = "color_" + (i + 1) + "@2x.png";
			Bitmap image = BitmapFactory.decodeFile(root + fname);
			if (image == null) {
				return false;
			}
			images[i] = image;
		}

		iv_moto.setVisibility(View.VISIBLE);
		// The first colour is shown before any swatch is selected.
		iv_moto.setImageBitmap(images[0]);

		FancyCoverFlow fancyCoverFlow = (FancyCoverFlow) findViewById(R.id.fancyCoverFlow);

		// These four settings turn off rotation, fading, desaturation and shrinking for unselected
		// items, so all swatches look alike.
		fancyCoverFlow.setMaxRotation(0);
		fancyCoverFlow.setUnselectedAlpha(1.0f);
		fancyCoverFlow.setUnselectedSaturation(1.0f);
		fancyCoverFlow.setUnselectedScale(1.0f);

		ColorAdapter adapter = new ColorAdapter(this, datas);
		fancyCoverFlow.setAdapter(adapter);
		fancyCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// The adapter position indexes images directly, because both arrays come from
				// datas.
				iv_moto.setImageBitmap(images[position]);
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		return true;
	}

	/**
	 * Static, so it is shared by all instances and keeps the colour folder path last set by
	 * setMotoImages.
	 */
	public static String root;

	private ArrayList<DataColor> readJsonFile(String file) throws IOException {
		ArrayList<DataColor> datas = null;

		try {
			// The relative path is resolved against MyDownloadManager.path.
			File jsonFile = new File(MyDownloadManager.path, file);
			FileInputStream stream = new FileInputStream(jsonFile);
			FileChannel fileChannel = stream.getChannel();
			try {
				// Maps the whole file and decodes it with the platform default charset.
				MappedByteBuffer byteBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0,
						fileChannel.size());
				String jsonStr = Charset.defaultCharset().decode(byteBuffer).toString();
				JSONObject jsonObj = new JSONObject(jsonStr);

				datas = DataColorParser.parser(jsonObj);

				Log.i("Yamaha", String.valueOf(datas.size()));
			} finally {
				stream.close();
			}
		} catch (Exception ex) {
			// A missing file, bad JSON or parser failure is printed here, and null is returned.
			ex.printStackTrace();
		}

		return datas;
	}

}
