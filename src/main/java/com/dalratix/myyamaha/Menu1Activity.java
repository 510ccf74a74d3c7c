/*
 * Shows a grid of bikes, filled twice: once from a cached JSON file and then again from the
 * network reply. onCreate sends the request first and then reads the cache on the UI thread. When
 * onReceive gets the reply, it rewrites the cache, parses the text with MotoParser into motos, and
 * posts the adapter swap through handler. A tap reads motos at the tapped position and, depending
 * on the "type" extra, opens Menu1MotoActivity with the bike's details or Menu7Activity with its
 * index and name. Both children are started with Agent.EXIT_REQUEST, so a RESULT_OK coming back
 * also closes this screen.
 */
package com.dalratix.myyamaha;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.dalnonia.ad.io.SingleConnection;
import com.dalnonia.ad.io.SingleConnectionListener;
import com.dalratix.myyamaha.adapter.MotoGridAdapter;
import com.dalratix.myyamaha.enums.URLS;
import com.dalratix.myyamaha.manager.GAmanager;
import com.dalratix.myyamaha.model.Moto;
import com.dalratix.myyamaha.parser.MotoParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

import utils.ENUM;

/**
 * Lists bikes in a grid. A cached moto.json from an earlier run is shown first, then replaced when
 * the Agent.YAMAHA_MOTO reply arrives.
 */
public class Menu1Activity extends Activity implements View.OnClickListener, SingleConnectionListener,
		AdapterView.OnItemClickListener {

	/**
	 * The list the current grid adapter was built from; onItemClick reads it by the tapped
	 * position.
	 */
	private ArrayList<Moto> motos;
	/**
	 * From the "type" extra: 0 opens bike details, 1 opens Menu7Activity, and any other value
	 * makes taps do nothing.
	 */
	private int type;
	private SingleConnection conn = null;
	/**
	 * Created in onCreate, so it is bound to the UI thread; onReceive uses it to touch the grid
	 * there.
	 */
	private Handler handler;

	private Button bn_back, bn_home;
	private GridView gridView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_menu1);

		// SEND EVENT.
		GAmanager.getInstance().sendEvent(ENUM.Product.GET(), ENUM.Product_List.GET());

		Intent intent = getIntent();
		// A missing extra falls back to 0, the details mode.
		type = intent.getIntExtra("type", 0);

		bn_back = (Button) findViewById(R.id.bn_back);
		bn_home = (Button) findViewById(R.id.bn_home);
		gridView = (GridView) findViewById(R.id.gridview);

		bn_back.setOnClickListener(this);
		bn_home.setOnClickListener(this);
		gridView.setOnItemClickListener(this);

		handler = new Handler();

		// Replies and failures come back to this activity through onReceive and onError.
		conn = new SingleConnection(this);
		// The session id Agent.YAMAHA_MOTO must match the check in onReceive, or the reply is
		// ignored.
		conn.get(Agent.YAMAHA_MOTO, null, URLS.URL.MOTO.GETURL());

		// Runs synchronously after the request is sent, so a cached list shows at once while the
		// reply is pending.
		readJsonFile();
	}

	public void onClick(View v) {

		// Both buttons only finish and set no result, so the opener stays open.
		switch (v.getId()) {
		case R.id.bn_back:
			finish();
			break;
		case R.id.bn_home:
			finish();
			break;
		}
	}

	public void onReceive(String sessionId, String[] refValue, byte[] data) {

		// Replies for any other session id are ignored.
		if (sessionId.equals(Agent.YAMAHA_MOTO)) {
			try {
				String str = new String(data, "UTF-8");
				// ================= WRITE JSON FILE ====================/
				writeJsonFile(str);

				// The raw text is cached before parsing, so the file holds what was received even
				// if parsing then fails.
				JSONObject jobj = new JSONObject(str);
				motos = MotoParser.parser(jobj);

				// Parsing happens on the calling thread, and only the adapter swap is posted to
				// the UI thread.
				handler.post(new Runnable() {
					public void run() {
						MotoGridAdapter adapter = new MotoGridAdapter(Menu1Activity.this, motos);
						gridView.setAdapter(adapter);
					}
				});
			} catch (Exception ex) {
				// On any decode, parse or file error the trace is printed and the grid keeps
				// whatever it showed before.
				ex.printStackTrace();
			}
		}
	}

	public void onError(String sessionId, String[] refValue, int errCode, String description) {
	}

	// ============================ WRITE ============================
	private void writeJsonFile(String str) {
		// A hidden folder under the external storage root; mkdirs creates it when absent and does
		// nothing when it exists.
		String moto_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.MyYamaha/";
		File dir = new File(moto_path);
		dir.mkdirs();
		File myFile = new File(dir, "moto.json");
		FileOutputStream fOut;
		// Opening the stream truncates the old cache. Any failure is swallowed, and onReceive goes
		// on to parse regardless.
		try {
			fOut = new FileOutputStream(myFile);
			OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
			myOutWriter.append(str);
			myOutWriter.close();
			fOut.close();
		} catch (Exception ex) {
		}
	}

	// ============================ READ ============================
	private void readJsonFile() {
		try {
			String moto_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.MyYamaha/";
			File dir = new File(moto_path);
			File myFile = new File(dir, "moto.json");
			// With no cache yet, this throws FileNotFoundException into the catch below, so the
			// first run shows an empty grid until the reply arrives.
			FileInputStream stream = new FileInputStream(myFile);
			String jString = null;
			if (myFile.exists()) {
				try {
					FileChannel fc = stream.getChannel();
					// Maps the whole file and decodes it with the platform default charset.
					MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
					jString = Charset.defaultCharset().decode(bb).toString();
				} finally {
					stream.close();
				}
				JSONObject jObject = new JSONObject(jString);
				motos = MotoParser.parser(jObject);

				// Set directly because this runs from onCreate on the UI thread.
				MotoGridAdapter adapter = new MotoGridAdapter(Menu1Activity.this, motos);
				gridView.setAdapter(adapter);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

		Moto moto = motos.get(position);
		if (this.type == 0) {

			// Carries the chosen bike's fields as extras for the details screen.
			Intent intent = new Intent(this, Menu1MotoActivity.class);
			intent.putExtra("id", moto.getClassInfo().getId());
			intent.putExtra("updatedResource", moto.getUpdatedResource());
			intent.putExtra("moto_name", moto.getClassInfo().getName());
			intent.putExtra("resource_download", moto.getResource_download());
			intent.putExtra("resource_name", moto.getResource_name());

			intent.putExtra("accFilterName", moto.getAccFilterName());
			intent.putExtra("accessoriesLink", moto.getAccessoriesLink());
			intent.putExtra("maintenanceLink", moto.getMaintenanceLink());
			intent.putExtra("manualLink", moto.getManualLink());
			intent.putExtra("shortDesc", moto.getShortDesc());
			intent.putExtra("resource_image", moto.getResource_image());
			intent.putExtra("website", moto.getWebsite());

			// Request code EXIT_REQUEST must match the case in onActivityResult.
			startActivityForResult(intent, Agent.EXIT_REQUEST);

		} else if (this.type == 1) {

			Intent intent = new Intent(this, Menu7Activity.class);
			intent.putExtra("index", position);
			// The name is upper-cased with the device's default locale.
			intent.putExtra("name", moto.getClassInfo().getName().toUpperCase(Locale.getDefault()));
			startActivityForResult(intent, Agent.EXIT_REQUEST);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case Agent.EXIT_REQUEST:
			// A child that ends with RESULT_OK, such as a home press, closes this screen too; any
			// other result keeps it open.
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;
		}
	}
}
