/*
 * Shows one motorcycle's detail screen from the extras of the launching Intent. If the model's
 * resource folder is already on disk, it loads the main image and up to nine tappable hotspots
 * from its data.json; otherwise it disables the 360, color and spec menus and offers a download.
 * Downloads go through the system DownloadManager, which a background thread polls until success
 * or failure; on success it unzips the archive, stores updatedResource under the model id through
 * ZSharePref and posts showInfo back to the main thread. showInfo compares that stored value with
 * the incoming updatedResource to decide whether to offer an update, which reruns the same
 * download path. Sub-screens started with Agent.EXIT_REQUEST close this screen too when they
 * return RESULT_OK, and a Facebook session kept across lifecycle callbacks drives sharing a feed
 * post once publish permission is held.
 */
package com.dalratix.myyamaha;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.Session.NewPermissionsRequest;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.OnCompleteListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dalratix.myyamaha.manager.GAmanager;
import com.dalratix.myyamaha.manager.MyDownloadManager;
import com.dalratix.myyamaha.manager.ZipManager;
import com.dalratix.myyamaha.model.DataPoint;
import com.dalratix.myyamaha.parser.DataPointParser;
import com.privolor.libs.fn.ZSharePref;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import utils.ENUM;

public class Menu1MotoActivity extends Activity {

	/**
	 * Facebook status callback, added in onStart and removed in onStop; it only acts when
	 * isPublishing is set.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	/**
	 * Permissions the session must hold before the feed dialog is shown; publishStory requests
	 * them when any entry is missing from the granted list.
	 */
	private static final List<String> PERMISSIONS = Arrays
			.asList("publish_actions");
	/**
	 * Set by the share button and read by SessionStatusCallback, so session state changes lead to
	 * publishing only after the user has asked to share.
	 */
	private boolean isPublishing = false;

	/**
	 * Hotspot containers, hidden in onCreate and shown by showInfo, one per data.json entry,
	 * positioned through their left and top padding.
	 */
	private LinearLayout point0, point1, point2, point3, point4, point5, point6,
			point7, point8;
	private Button bn_point0, bn_point1, bn_point2, bn_point3, bn_point4,
			bn_point5, bn_point6, bn_point7, bn_point8;
	private Button bn_menu0, bn_menu1, bn_menu2, bt_download, bt_refresh;
	private String website;
	private ImageView iv_moto;
	private TextView tv_navibar;
	private int index = 0;
	/**
	 * Overwritten in onCreate, where a missing extra gives false, so this initializer only matters
	 * before onCreate runs.
	 */
	private boolean isAuto = true;
	/**
	 * Static, so the value is shared by every instance; updateRunnable reads it when refreshing
	 * after a download.
	 */
	public static String resource_name;
	private String moto_name;

	/**
	 * Display density, used in showInfo to turn data.json coordinates into pixels.
	 */
	private float scale;
	private String accFilterName, accessoriesLink, maintenanceLink, manualLink;
	/**
	 * Hotspot entries parsed from data.json; null until showInfo reads the file, and still null if
	 * reading fails.
	 */
	private ArrayList<DataPoint> datas = null;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private static String imgName = "bg_main@2x.png";
	/**
	 * updatedResource is the incoming marker that showInfo compares with the ZSharePref value
	 * stored under id; a successful download stores it there.
	 */
	private String id, resource_image, resource_download, updatedResource;
	private DownloadManager manager;
	/**
	 * Id returned by enqueue; the polling thread uses it to query the download and finally remove
	 * it from the service.
	 */
	private long downloadId;
	private ProgressDialog progressDialog;
	/**
	 * Written by the polling thread and by the cancel confirmation on the UI thread; volatile
	 * makes a false written on the UI thread visible to the loop.
	 */
	private volatile boolean downloading;
	private String shortDesc;
	private String spec;

	private MyDownloadManager downloadManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_menu1moto);

		// Lifts StrictMode thread checks for this thread on API levels above 9; showInfo reads and
		// parses files on the main thread.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		scale = getResources().getDisplayMetrics().density;

		Intent intent = getIntent();
		// Missing extras fall back to false and 0, and missing string extras become null.
		isAuto = intent.getBooleanExtra("isauto", false);
		index = intent.getIntExtra("index", 0);
		id = intent.getStringExtra("id");
		updatedResource = intent.getStringExtra("updatedResource");
		resource_download = intent.getStringExtra("resource_download");
		resource_name = intent.getStringExtra("resource_name");
		moto_name = intent.getStringExtra("moto_name");
		resource_image = intent.getStringExtra("resource_image");
		shortDesc = intent.getStringExtra("shortDesc");

		// Only a name ending in whitespace is changed, and then every whitespace run is removed,
		// not just the trailing one: "AB 125 " becomes "AB125", while "AB 125" is kept as it is.
		if (moto_name.endsWith(" "))
			moto_name = moto_name.replaceAll("\\s+", "");

		GAmanager.getInstance().sendEvent(ENUM.Product_Detail.GET(), moto_name);

		// The links read here decide, at the end of onCreate, which menu buttons stay enabled; a
		// null or empty link disables its button.
		accFilterName = intent.getStringExtra("accFilterName");
		accessoriesLink = intent.getStringExtra("accessoriesLink");
		maintenanceLink = intent.getStringExtra("maintenanceLink");
		manualLink = intent.getStringExtra("manualLink");
		website = intent.getStringExtra("website");

		// The loader is initialised with options whose stub, empty-URI and failure images are all
		// bg_onload. This has to happen before showInfo may first display the model image.
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_onload)
				.showImageForEmptyUri(R.drawable.bg_onload)
				.showImageOnFail(R.drawable.bg_onload).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(options).build();
		ImageLoader.getInstance().init(config);

		bt_download = (Button) findViewById(R.id.bt_download);
		bt_refresh = (Button) findViewById(R.id.bn_refresh);
		iv_moto = (ImageView) findViewById(R.id.iv_moto);
		tv_navibar = (TextView) findViewById(R.id.tv_navibar);

		Button bn_back = (Button) findViewById(R.id.bn_back);
		bn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		Button bn_home = (Button) findViewById(R.id.bn_home);
		bn_home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// RESULT_OK is the signal onActivityResult here treats as close-all for
				// EXIT_REQUEST, so a parent that started this screen the same way closes too.
				setResult(RESULT_OK);
				finish();
			}
		});

		point0 = (LinearLayout) findViewById(R.id.point0);
		point1 = (LinearLayout) findViewById(R.id.point1);
		point2 = (LinearLayout) findViewById(R.id.point2);
		point3 = (LinearLayout) findViewById(R.id.point3);
		point4 = (LinearLayout) findViewById(R.id.point4);
		point5 = (LinearLayout) findViewById(R.id.point5);
		point6 = (LinearLayout) findViewById(R.id.point6);
		point7 = (LinearLayout) findViewById(R.id.point7);
		point8 = (LinearLayout) findViewById(R.id.point8);

		bn_point0 = (Button) findViewById(R.id.bn_point0);
		bn_point1 = (Button) findViewById(R.id.bn_point1);
		bn_point2 = (Button) findViewById(R.id.bn_point2);
		bn_point3 = (Button) findViewById(R.id.bn_point3);
		bn_point4 = (Button) findViewById(R.id.bn_point4);
		bn_point5 = (Button) findViewById(R.id.bn_point5);
		bn_point6 = (Button) findViewById(R.id.bn_point6);
		bn_point7 = (Button) findViewById(R.id.bn_point7);
		bn_point8 = (Button) findViewById(R.id.bn_point8);

		point0.setVisibility(View.GONE);
		point1.setVisibility(View.GONE);
		point2.setVisibility(View.GONE);
		point3.setVisibility(View.GONE);
		point4.setVisibility(View.GONE);
		point5.setVisibility(View.GONE);
		point6.setVisibility(View.GONE);
		point7.setVisibility(View.GONE);
		point8.setVisibility(View.GONE);

		bt_refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A manual refresh shows the same confirmation as an outdated resource; showInfo
				// hides bt_refresh in every branch.
				showDialogUpdate("คุณต้องการอัพเดทข้อมูลใช่หรือไม่่?");
			}
		});
		// bn_menu0 to bn_menu2 need the downloaded files, so checkHasFileExits disables them until
		// the resource folder exists.
		bn_menu0 = (Button) findViewById(R.id.bn_menu0);
		bn_menu0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Menu1MotoActivity.this,
						Menu1R360Activity.class);
				intent.putExtra("resource_name", resource_name);
				intent.putExtra("moto_name", moto_name);
				// Started with EXIT_REQUEST, so a RESULT_OK from the child also closes this screen
				// through onActivityResult.
				startActivityForResult(intent, Agent.EXIT_REQUEST);
			}
		});

		bn_menu1 = (Button) findViewById(R.id.bn_menu1);
		bn_menu1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Menu1MotoActivity.this,
						Menu1ColorActivity.class);
				intent.putExtra("resource_name", resource_name);
				intent.putExtra("moto_name", moto_name);
				startActivityForResult(intent, Agent.EXIT_REQUEST);
			}
		});

		bn_menu2 = (Button) findViewById(R.id.bn_menu2);
		bn_menu2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Menu1MotoActivity.this,
						Menu1SpecActivity.class);
				intent.putExtra("spec", spec);
				intent.putExtra("moto_name", moto_name);
				startActivityForResult(intent, Agent.EXIT_REQUEST);
			}
		});

		Button bn_menu3 = (Button) findViewById(R.id.bn_menu3);
		bn_menu3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				GAmanager.getInstance().sendEvent(ENUM.Product_Manual.GET(),
						moto_name);
				Intent intent = new Intent(Menu1MotoActivity.this,
						Menu1HowtoActivity.class);
				// Type 0 goes with manualLink; the maintenance button opens the same activity with
				// type 1 and maintenanceLink.
				intent.putExtra("type", 0);
				intent.putExtra("url", manualLink);
				intent.putExtra("moto_name", moto_name);
				startActivityForResult(intent, Agent.EXIT_REQUEST);
			}
		});

		Button bn_menu4 = (Button) findViewById(R.id.bn_menu4);
		bn_menu4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				GAmanager.getInstance().sendEvent(ENUM.Product_Maintenance.GET(),
						moto_name);
				Intent intent = new Intent(Menu1MotoActivity.this,
						Menu1HowtoActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("url", maintenanceLink);
				intent.putExtra("moto_name", moto_name);
				startActivityForResult(intent, Agent.EXIT_REQUEST);
			}
		});

		Button bn_menu5 = (Button) findViewById(R.id.bn_menu5);
		bn_menu5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				GAmanager.getInstance().sendEvent(ENUM.Product_Part.GET(), moto_name);
				Intent intent = new Intent(Menu1MotoActivity.this,
						Menu7Activity.class);
				intent.putExtra("isauto", isAuto);
				intent.putExtra("index", index);
				intent.putExtra("name", moto_name);
				intent.putExtra("accessoriesLink", accessoriesLink);
				// The filter name is upper-cased with the default locale before being passed on.
				intent.putExtra("accFilterName",
						accFilterName.toUpperCase(Locale.getDefault()));
				startActivityForResult(intent, Agent.EXIT_REQUEST);
			}
		});

		Button bn_menu7 = (Button) findViewById(R.id.bn_menu7);
		bn_menu7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Menu1MotoActivity.this,
						CalActivity.class);
				intent.putExtra("id", id);
				// Started without a request code, so a RESULT_OK from this screen does not close
				// this one.
				startActivity(intent);
			}
		});
		Button bn_fb = (Button) findViewById(R.id.bn_share);
		bn_fb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Session session = Session.getActiveSession();
				// A session that is neither opened nor closed is opened for reading with the
				// status callback; otherwise openActiveSession is asked to open one, with the
				// login UI allowed.
				if (!session.isOpened() && !session.isClosed()) {
					session.openForRead(new Session.OpenRequest(
							Menu1MotoActivity.this)
							.setCallback(statusCallback));
				} else {
					Session.openActiveSession(Menu1MotoActivity.this, true,
							statusCallback);
				}
				// Publishing happens later, from SessionStatusCallback, once the session reports
				// OPENED or OPENED_TOKEN_UPDATED.
				isPublishing = true;
			}
		});

		// Restores or creates the active session. It takes a saved session from savedInstanceState
		// if there is one, otherwise a new one, and opens it without prompting when a cached token
		// was loaded (CREATED_TOKEN_LOADED).
		Session session = Session.getActiveSession();
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(this, null, statusCallback,
						savedInstanceState);
			}
			if (session == null) {
				session = new Session(this);
			}
			Session.setActiveSession(session);
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(this)
						.setCallback(statusCallback));
			}
		}
		// This call must come after every button lookup above, because it enables or disables
		// bn_menu0 to bn_menu2 and bt_download and may call showInfo.
		checkHasFileExits(resource_download, resource_name, moto_name);
		if (accessoriesLink == null || accessoriesLink.isEmpty()) {
			bn_menu5.setBackgroundResource(R.drawable.icon_acc_inac);
			bn_menu5.setEnabled(false);
		}

		if (manualLink == null || manualLink.isEmpty()) {
			bn_menu3.setBackgroundResource(R.drawable.icon_howto_inac);
			bn_menu3.setEnabled(false);
		}

		if (maintenanceLink == null || maintenanceLink.isEmpty()) {
			bn_menu4.setBackgroundResource(R.drawable.icon_safe_inac);
			bn_menu4.setEnabled(false);
		}
	}

	/**
	 * Whether the resource_name entry exists under MyDownloadManager.path decides between showing
	 * the downloaded content and offering the download; the navigation title is set in both
	 * branches.
	 */
	private void checkHasFileExits(final String resource_download,
			final String resource_name, String moto_name) {
		File file = new File(MyDownloadManager.path, resource_name);
		if (file.exists()) {
			tv_navibar.setText(moto_name);
			bt_download.setVisibility(View.GONE);
			showInfo(resource_name);
		} else {
			tv_navibar.setText(moto_name);
			bn_menu0.setEnabled(false);
			bn_menu1.setEnabled(false);
			bn_menu2.setEnabled(false);
			bn_menu0.setBackgroundResource(R.drawable.icon_360_inac);
			bn_menu1.setBackgroundResource(R.drawable.icon_color_inac);
			bn_menu2.setBackgroundResource(R.drawable.icon_spec_inac);
			bt_download.setVisibility(View.VISIBLE);
			// The listener captures this method's parameters, so the download uses the URL and
			// name passed to this call.
			bt_download.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					downloadFile(resource_download, resource_name,
							"กำลังดาวน์โหลดข้อมูล");
				}
			});
		}
	}

	/**
	 * Restores the active icons and enables the three menus that depend on downloaded files;
	 * showInfo calls it on every run.
	 */
	public void setBtnEnable() {
		bn_menu0.setEnabled(true);
		bn_menu1.setEnabled(true);
		bn_menu2.setEnabled(true);

		bn_menu0.setBackgroundResource(R.drawable.icon_360);
		bn_menu1.setBackgroundResource(R.drawable.icon_color);
		bn_menu2.setBackgroundResource(R.drawable.icon_spec);
	}

	/**
	 * Acts only when downloadManager has been set; the system downloads started by downloadFile
	 * are stopped through the downloading flag instead.
	 */
	public void cancelDownload() {
		if (downloadManager != null) {
			downloadManager.cancel(true);
		}
	}

	public void showInfo(final String resource_name) {
		// A stored value under id that differs from updatedResource triggers the update prompt. No
		// stored value, for example for content present before any download recorded one, shows no
		// prompt. showInfo also runs after each successful download through updateRunnable.
		if (ZSharePref.getString(this, id) != null) {
			if (!ZSharePref.getString(this, id).equals(updatedResource)) {
				bt_refresh.setVisibility(View.GONE);
				showDialogUpdate("คุณต้องการอัพเดทข้อมูลใช่หรือไม่่?");
			} else {
				bt_refresh.setVisibility(View.GONE);
			}
		} else {
			bt_refresh.setVisibility(View.GONE);
		}
		setBtnEnable();
		bt_download.setVisibility(View.GONE);
		// The path is built as path + resource_name + "/box/" + imgName with no separator added,
		// so MyDownloadManager.path must end with one.
		imageLoader.displayImage("file://" + MyDownloadManager.path
				+ resource_name + "/box/" + imgName, iv_moto, options);
		try {
			// readJsonFile returns null on any failure; the method then stops before placing
			// hotspots, but the image and spec path are already set.
			datas = readJsonFile(resource_name + "/box/data.json");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Set before the null check, so the spec button gets its image even when data.json cannot
		// be read.
		spec = "file://" + MyDownloadManager.path + resource_name
				+ "/specification/bg_specification@2x.png";
		if (datas == null)
			return;

		// Only indexes 0 through 8 have a view, and the switch skips further entries. Coordinates
		// must be decimal integer strings; they are halved and then scaled by density. For
		// example, x "300" gives 300 px at density 2.0 and 225 px at density 1.5.
		for (int i = 0; i < datas.size(); i++) {
			int x = (int) (Integer.parseInt(datas.get(i).getX()) * scale / 2);
			int y = (int) (Integer.parseInt(datas.get(i).getY()) * scale / 2);
			switch (i) {
			case 0:
				point0.setPadding(x, y, 0, 0);
				point0.setVisibility(View.VISIBLE);
				bn_point0.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(Menu1MotoActivity.this,
								MotoDetailActivity.class);
						intent.putExtra(
								"resid",
								"file://" + MyDownloadManager.path
										+ resource_name + "/box/"
										+ datas.get(0).getImage());

						startActivity(intent);
					}
				});
				break;
			case 1:
				point1.setPadding(x, y, 0, 0);
				point1.setVisibility(View.VISIBLE);
				bn_point1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(Menu1MotoActivity.this,
								MotoDetailActivity.class);
						intent.putExtra(
								"resid",
								"file://" + MyDownloadManager.path
										+ resource_name + "/box/"
										+ datas.get(1).getImage());
						startActivity(intent);
					}
				});
				break;
			case 2:
				point2.setPadding(x, y, 0, 0);
				point2.setVisibility(View.VISIBLE);
				bn_point2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(Menu1MotoActivity.this,
								MotoDetailActivity.class);
						intent.putExtra(
								"resid",
								"file://" + MyDownloadManager.path
										+ resource_name + "/box/"
										+ datas.get(2).getImage());
						startActivity(intent);
					}
				});
				break;
			case 3:
				point3.setPadding(x, y, 0, 0);
				point3.setVisibility(View.VISIBLE);
				bn_point3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(Menu1MotoActivity.this,
								MotoDetailActivity.class);
						intent.putExtra(
								"resid",
								"file://" + MyDownloadManager.path
										+ resource_name + "/box/"
										+ datas.get(3).getImage());
						startActivity(intent);
					}
				});
				break;
			case 4:
				point4.setPadding(x, y, 0, 0);
				point4.setVisibility(View.VISIBLE);
				bn_point4.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(Menu1MotoActivity.this,
								MotoDetailActivity.class);
						intent.putExtra(
								"resid",
								"file://" + MyDownloadManager.path
										+ resource_name + "/box/"
										+ datas.get(4).getImage());
						startActivity(intent);
					}
				});
				break;
			case 5:
				point5.setPadding(x, y, 0, 0);
				point5.setVisibility(View.VISIBLE);
				bn_point5.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(Menu1MotoActivity.this,
								MotoDetailActivity.class);
						intent.putExtra(
								"resid",
								"file://" + MyDownloadManager.path
										+ resource_name + "/box/"
										+ datas.get(5).getImage());
						startActivity(intent);
					}
				});
				break;
			case 6:
				point6.setPadding(x, y, 0, 0);
				point6.setVisibility(View.VISIBLE);
				bn_point6.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(Menu1MotoActivity.this,
								MotoDetailActivity.class);
						intent.putExtra(
								"resid",
								"file://" + MyDownloadManager.path
										+ resource_name + "/box/"
										+ datas.get(6).getImage());
						startActivity(intent);
					}
				});
				break;
			case 7:
				point7.setPadding(x, y, 0, 0);
				point7.setVisibility(View.VISIBLE);
				bn_point7.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(Menu1MotoActivity.this,
								MotoDetailActivity.class);
						intent.putExtra(
								"resid",
								"file://" + MyDownloadManager.path
										+ resource_name + "/box/"
										+ datas.get(7).getImage());
						startActivity(intent);
					}
				});
				break;
			case 8:
				point8.setPadding(x, y, 0, 0);
				point8.setVisibility(View.VISIBLE);
				bn_point8.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(Menu1MotoActivity.this,
								MotoDetailActivity.class);
						intent.putExtra(
								"resid",
								"file://" + MyDownloadManager.path
										+ resource_name + "/box/"
										+ datas.get(8).getImage());
						startActivity(intent);
					}
				});
				break;
			}
		}
	}

	/**
	 * Maps the whole file read-only, decodes it with the platform default charset and hands the
	 * resulting JSON object to DataPointParser. Any exception, such as a missing file or malformed
	 * JSON, is printed and yields null. Once opened, the stream is closed in finally.
	 */
	private ArrayList<DataPoint> readJsonFile(String file) throws IOException {
		ArrayList<DataPoint> datas = null;
		try {
			File jsonFile = new File(MyDownloadManager.path, file);
			FileInputStream stream = new FileInputStream(jsonFile);
			FileChannel fileChannel = stream.getChannel();
			try {
				MappedByteBuffer byteBuffer = fileChannel.map(
						FileChannel.MapMode.READ_ONLY, 0, fileChannel.size());
				String jsonStr = Charset.defaultCharset().decode(byteBuffer)
						.toString();
				JSONObject jsonObj = new JSONObject(jsonStr);
				datas = DataPointParser.parser(jsonObj);
			} finally {
				stream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datas;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case Agent.EXIT_REQUEST:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		default:
			Session.getActiveSession().onActivityResult(this, requestCode,
					resultCode, data);
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Session.getActiveSession().addCallback(statusCallback);
	}

	@Override
	public void onStop() {
		super.onStop();
		Session.getActiveSession().removeCallback(statusCallback);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		Session.saveSession(session, outState);
	}

	/**
	 * Reacts only to opened states while isPublishing is true. isPublishing is not cleared in this
	 * class, so the OPENED_TOKEN_UPDATED that follows requestNewPublishPermissions calls
	 * publishStory again. That call finds the permission and shows the dialog.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if ((state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED)
					&& isPublishing) {
				publishStory();
			}
		}
	}

	/**
	 * Works in two steps: without publish_actions it requests the permission and returns, and the
	 * feed dialog is shown on the later callback.
	 */
	private void publishStory() {
		Session session = Session.getActiveSession();

		if (session != null) {
			List<String> permissions = session.getPermissions();
			if (!isSubsetOf(PERMISSIONS, permissions)) {
				NewPermissionsRequest newPermissionsRequest = new NewPermissionsRequest(
						this, PERMISSIONS);
				session.requestNewPublishPermissions(newPermissionsRequest);
				return;
			} else {

				if (isAuto) {
					getResources().getStringArray(R.array.fb_auto_link);
					getResources().getStringArray(R.array.fb_auto_desc);
				} else {
					getResources().getStringArray(R.array.fb_manual_link);
					getResources().getStringArray(R.array.fb_manual_desc);
				}
				// Name, description and picture come from Intent extras; a non-null, non-empty
				// website replaces the default link.
				Bundle params = new Bundle();
				params.putString("name", moto_name);
				params.putString("caption", "http://www.dealer.example");
				params.putString("description", shortDesc);
				params.putString("link", "http://www.dealer.example");
				params.putString("picture", resource_image);
				if (website != null && !website.equals("")) {
					params.putString("link", website);
				}

				WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(this,
						Session.getActiveSession(), params))
						.setOnCompleteListener(new OnCompleteListener() {
							@Override
							public void onComplete(Bundle values,
									FacebookException error) {
								// A post_id means the post was made and a toast confirms it. A
								// null post_id and a user cancel show nothing, and any other error
								// shows its text.
								if (error == null) {
									final String postId = values
											.getString("post_id");
									if (postId != null) {
										Toast.makeText(
												Menu1MotoActivity.this,
												"แชร์ไปยังเฟซบุ๊คเรียบร้อยค่ะ",
												Toast.LENGTH_SHORT).show();
									}
								} else if (error instanceof FacebookOperationCanceledException) {
								} else {
									Toast.makeText(Menu1MotoActivity.this,
											error.toString(),
											Toast.LENGTH_SHORT).show();
								}
							}
						}).build();
				feedDialog.show();
			}
		}
	}

	/**
	 * Returns true when every element of subset is in superset, so an empty subset gives true.
	 * With subset ["publish_actions"] and superset ["public_profile"], the first contains check
	 * fails and the result is false.
	 */
	private boolean isSubsetOf(Collection<String> subset,
			Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	
	/**
	 * Shows the progress dialog first, then enqueues the download and starts a thread that polls
	 * it, updates the dialog and reacts to its final status.
	 */
	private void downloadFile(String url, final String resource_name,
			final String text) {

		showProgressDialog(text);
		// dir and file name the hidden folder at the external storage root and the zip that the
		// request below saves there; the poll thread unzips from file into dir.
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/.MyYamaha/";
		final File dir = new File(path);
		final File file = new File(dir, resource_name + ".zip");
		// Creates the folder ahead of time so the download's destination folder exists.
		dir.mkdirs();
		DownloadManager.Request request = new DownloadManager.Request(
				Uri.parse(url));
		// The system notification is hidden, so the progress dialog is the only visible progress.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
		request.setDestinationInExternalPublicDir("/.MyYamaha", resource_name
				+ ".zip");
		manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		downloadId = manager.enqueue(request);

		// Poll the download status until it completes, fails or is cancelled, then remove it from
		// the service (a cancelled one stops there)
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Cleared by success, by failure, or by the Yes button in showDialog; each pass
				// queries the row for downloadId.
				downloading = true;
				while (downloading) {
					final DownloadManager.Query q = new DownloadManager.Query();
					q.setFilterById(downloadId);
					Cursor cursor = manager.query(q);
					cursor.moveToFirst();
					final int bytes_downloaded = cursor
							.getInt(cursor
									.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
					final int bytes_total = cursor
							.getInt(cursor
									.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
					if (cursor.getInt(cursor
							.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
						// updatedResource is stored under id only after the archive is unzipped
						// and deleted. The UI refresh is posted to myHandler because this code
						// runs on the worker thread.
						downloading = false;
						ZipManager.unzip(file, dir);
						file.delete();
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						ZSharePref.putString(Menu1MotoActivity.this, id,
								updatedResource);

						myHandler.post(updateRunnable);
					} else if (cursor.getInt(cursor
							.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
						downloading = false;
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}

					// The 100L makes the multiplication long, because 30,000,000 bytes times 100
					// exceeds the int range. For example, 512,000 of 2,048,000 bytes gives 25. The
					// pass that ends the loop still posts its progress.
					final int dl_progress = (int) ((bytes_downloaded * 100l) / bytes_total);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.i("MotoApp", bytes_total + " : " + dl_progress);
							progressDialog.setProgress(dl_progress);
						}
					});
					cursor.close();
				}
				// Runs once the loop ends for any reason; for a cancelled download this is what
				// stops it in the service.
				manager.remove(downloadId);
			}
		}).start();
	}

	/**
	 * Each call creates a new dialog and stores it in progressDialog, which the poll thread
	 * updates and dismisses. Cancelling the dialog with back does not stop the download; it only
	 * asks for confirmation.
	 */
	private void showProgressDialog(final String text) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(true);
		progressDialog.setMessage(text);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.setMax(100);
		progressDialog.show();
		progressDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// The text passed from showDialogUpdate contains this substring and the download
				// button's text does not, so the substring selects the cancel question.
				if (text.contains("อัพเดท")) {
					showDialog("คุณต้องการยกเลิกการอัพเดทข้อมูลใช่หรือไม่");
				} else {
					showDialog("คุณต้องการยกเลิกการดาวน์โหลดข้อมูลใช่หรือไม่");
				}
			}
		});
	}

	/**
	 * Created during construction on the main thread, so runnables posted to it run there.
	 */
	private final Handler myHandler = new Handler();

	/**
	 * Reruns showInfo with the static resource_name after a successful download, which enables the
	 * menus and loads the unpacked content.
	 */
	final Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			showInfo(resource_name);
		}
	};

	/**
	 * Yes clears downloading, ending the poll loop, which then removes the download from the
	 * service. No shows a fresh progress dialog while the download keeps running.
	 */
	private void showDialog(String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				Menu1MotoActivity.this);
		builder.setTitle(text);

		builder.setPositiveButton("ใช่", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				downloading = false;
			}
		});
		builder.setNegativeButton("ไม่ใช่",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						showProgressDialog("กำลังดาวน์โหลดข้อมูล");
					}
				});

		builder.show();
	}

	/**
	 * Yes calls downloadFile again with the same URL and name, unpacking the new archive into the
	 * same folder; No leaves everything as it is.
	 */
	private void showDialogUpdate(String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				Menu1MotoActivity.this);
		builder.setTitle(text);

		builder.setPositiveButton("ใช่", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downloadFile(resource_download, resource_name,
						"กำลังอัพเดทข้อมูล");
			}
		});
		builder.setNegativeButton("ไม่ใช่",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}
}
