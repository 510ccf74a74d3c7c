/*
 * Shows a grid of accessory items for the name passed in the intent, fetched as XML by POST and
 * filtered by one of three category buttons. Each request carries its category index as a
 * reference value, and onReceive uses it to swap in the new list and move the button selection.
 * Row thumbnails load separately through conns and are cached in Agent.imageTable keyed by their
 * URL, and each arrival refreshes the grid. Network callbacks change views only through handler,
 * which runs their work on the UI thread.
 */
package com.dalratix.myyamaha;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnonia.ad.io.HttpConnections;
import com.dalnonia.ad.io.HttpConnectionsListener;
import com.dalnonia.ad.io.SingleConnection;
import com.dalnonia.ad.io.SingleConnectionListener;

import java.net.URLEncoder;
import java.util.Vector;

import nanoxml.kXMLElement;

/**
 * Two listener roles: SingleConnectionListener receives the list responses for conn, and
 * HttpConnectionsListener receives the thumbnail bytes for conns.
 */
public class Menu7Activity extends Activity implements SingleConnectionListener, HttpConnectionsListener {

    private RelativeLayout layout_pg;
	private GridView gv_access;
	private BaseAdapter ba_access;
	
	private Button bn_acc0;
	private Button bn_acc1;
	private Button bn_acc2;

	/**
	 * Fetches thumbnails only; each request's id is the thumbnail URL itself.
	 */
	private HttpConnections conns = null;
	/**
	 * Carries the list requests; its responses arrive in onReceive and onError.
	 */
	private SingleConnection conn = null;
	private Handler handler = null;
	/**
	 * Backs the adapter's count and rows; it is replaced whole, and only on the UI thread.
	 */
	private Vector<kXMLElement> accesses = new Vector<kXMLElement>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_menu7);
		
		layout_pg = (RelativeLayout)findViewById(R.id.layout_pg);
		
		Intent intent = getIntent();
		// Must be present: it labels the back button and, lowercased, becomes the carId of every
		// category 0 request, including the first.
		final String name = intent.getStringExtra("name");
		
		// NavigationBar Configuration
		TextView tv_navibar = (TextView)findViewById(R.id.tv_navibar);
		tv_navibar.setText(R.string.motoicon_2);
		
		Button bn_back = (Button)findViewById(R.id.bn_back);
		bn_back.setText(name);
		bn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}			
		});
		
		Button bn_home = (Button)findViewById(R.id.bn_home);
		bn_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Home sets RESULT_OK, while back finishes with the default canceled result, so
				// the caller can tell them apart.
				setResult(RESULT_OK);
				finish();
			}			
		});
		
		bn_acc0 = (Button)findViewById(R.id.bn_acc0);
		bn_acc1 = (Button)findViewById(R.id.bn_acc1);
		bn_acc2 = (Button)findViewById(R.id.bn_acc2);
		
		// Preselected to match the category 0 request sent at the end of onCreate.
		bn_acc0.setSelected(true);
		bn_acc0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the already selected button sends nothing; selection itself moves only
				// when a response arrives.
				if(!bn_acc0.isSelected()) {
					showLoading(true);
					// Only category 0 filters by the vehicle; the other two categories send an
					// empty carId with their own filter value.
					String data = "uri=" + URLEncoder.encode("http://www.motor-dealer.example/api/accessory.ashx/GetList") + "&param1=carId&value1=" + URLEncoder.encode(name.toLowerCase()) + "&param2=filter&value2=Accessories";
					conn.post(Agent.ACCESSORY_ID, new String[]{"0"}, "https://api.motor-dealer.example/services/convert/utf8", data.getBytes());					
				}
			}
		});
		bn_acc1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!bn_acc1.isSelected()) {
					showLoading(true);
					String data = "uri=" + URLEncoder.encode("http://www.motor-dealer.example/api/accessory.ashx/GetList") + "&param1=carId&value1=&param2=filter&value2=" + URLEncoder.encode("Oil & Lubricant");
					// The string array is passed back as refValue, so "1" later marks bn_acc1 as
					// selected.
					conn.post(Agent.ACCESSORY_ID, new String[]{"1"}, "https://api.motor-dealer.example/services/convert/utf8", data.getBytes());					
				}
			}
		});
		bn_acc2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!bn_acc2.isSelected()) {
					showLoading(true);
					String data = "uri=" + URLEncoder.encode("http://www.motor-dealer.example/api/accessory.ashx/GetList") + "&param1=carId&value1=&param2=filter&value2=" + URLEncoder.encode("Y-TEQ");
					conn.post(Agent.ACCESSORY_ID, new String[]{"2"}, "https://api.motor-dealer.example/services/convert/utf8", data.getBytes());					
				}
			}
		});
		
		// Gridview Configuration
		gv_access = (GridView)findViewById(R.id.gv_access);
		gv_access.setAdapter(ba_access = new BaseAdapter(){

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LinearLayout elem_access;
				
				// A recycled row is reused as is, and every field below is rewritten so no values
				// are left over from its previous item.
				if(convertView == null){
					elem_access = (LinearLayout)getLayoutInflater().inflate(R.layout.element_access, null);
				} else {
					elem_access = (LinearLayout)convertView;
				}
				
				kXMLElement part = accesses.elementAt(position);
				
				// Children are read by position: 0 name, 1 image, 2 price, so this relies on the
				// child order of the element_access layout.
				TextView tv_name = (TextView)elem_access.getChildAt(0);
				tv_name.setText(part.getProperty("name"));
				
				ImageView iv_image = (ImageView)elem_access.getChildAt(1);
				String thumb = part.getProperty("thumb");
				if(thumb!=null && !thumb.equals("")){
					Bitmap image = Agent.imageTable.get(thumb);
					// Not cached yet: the image is requested with the URL as id and shown empty
					// until contentData caches it and redraws the grid.
					if(image == null){
						try {
							conns.get(thumb, thumb);							
						} catch (Exception e) {}
						iv_image.setImageBitmap(null);
					} else {
						iv_image.setImageBitmap(image);
					}
				} else {
					iv_image.setImageBitmap(null);
				}
				
				TextView tv_price = (TextView)elem_access.getChildAt(2);
				// The price property is shown with a fixed currency word appended.
				tv_price.setText(part.getProperty("price")+" บาท");
				
				return elem_access;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return accesses.elementAt(position);
			}

			@Override
			public int getCount() {
				return accesses.size();
			}
			
		});
		gv_access.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens a detail dialog from the tapped item's name, id, price, desc and pic
				// properties.
				kXMLElement part = accesses.elementAt(position);
				
				AccessoryDialog accessDialog = new AccessoryDialog(Menu7Activity.this, part.getProperty("name")
							, part.getProperty("id"), part.getProperty("price"), part.getProperty("desc"), part.getProperty("pic"));
				accessDialog.show();
			}			
		});
		
		// Created on the UI thread, so every Runnable posted to it runs there.
		handler = new Handler();
		conn = new SingleConnection(this);
		conns = new HttpConnections();
		conns.setHttpConnectionsListener(this);

		// Initial request for the accessories list
		String data = "uri=" + URLEncoder.encode("http://www.motor-dealer.example/api/accessory.ashx/GetList") + "&param1=carId&value1=" + URLEncoder.encode(name.toLowerCase()) + "&param2=filter&value2=Accessories";
		conn.post(Agent.ACCESSORY_ID, new String[]{"0"}, "https://api.motor-dealer.example/services/convert/utf8", data.getBytes());
	}
		
	private void showLoading(boolean isLoad){
		// GONE hides the progress layout and also frees its space in the layout.
		layout_pg.setVisibility(isLoad ? ViewGroup.VISIBLE : ViewGroup.GONE);
	}
	
	private void showMessage(final String message)
	{
		// Callable from network callbacks, since both the loading change and the toast run on the
		// UI thread.
		handler.post(new Runnable(){
			@Override
			public void run() {
				showLoading(false);
				Toast.makeText(Menu7Activity.this, message, Toast.LENGTH_LONG).show();
			}			
		});
	}

	@Override
	public void onReceive(String sessionId, final String[] refValue, byte[] data) {
		if(sessionId.equals(Agent.ACCESSORY_ID)){
			String xmlstr;
			try{
				// UTF-8 is a supported charset, so the fallback to the platform charset below
				// should not be reached.
				xmlstr = new String(data, "UTF-8");
				Log.i("MotoApp", xmlstr);
			}catch (Exception ex){
				xmlstr = new String(data);
			}
			
			try{
				kXMLElement xml = new kXMLElement(); 
				xml.parseString(xmlstr);

				// The whole list is replaced, not merged, so each category shows only its own
				// items. It is swapped on the UI thread, together with the notify.
				final Vector<kXMLElement> parts = xml.getChildren();
				handler.post(new Runnable() {
					@Override
					public void run() {
						accesses = parts;
						showLoading(false);
						// refValue is the array given to post, so for {"2"} only bn_acc2 ends up
						// selected.
						bn_acc0.setSelected(refValue[0].equals("0"));
						bn_acc1.setSelected(refValue[0].equals("1"));
						bn_acc2.setSelected(refValue[0].equals("2"));
						ba_access.notifyDataSetChanged();
					}
				});
			} catch (Exception e){
				// Any parse failure hides the loading view and shows a fixed error toast, and the
				// old list stays.
				showMessage("ข้อมูลผิดพลาด กรุณาลองใหม่อีกครั้งค่ะ");
			}
		}
	}

	@Override
	public void onError(String sessionId, String[] refValue, int errCode, String description) {
		if(sessionId.equals(Agent.ACCESSORY_ID)){
			// Failures from other sessions are ignored; a failure here hides loading, keeps the
			// current list and selection, and shows a fixed toast.
			showMessage("การสื่อสารขัดข้อง กรุณาลองใหม่อีกครั้งค่ะ");
		}
	}
	
	@Override
	public void contentData(String id, byte[] data) {
		Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
		// Bytes that are no image decode to null: nothing is cached or refreshed.
		if(image == null) return;
		// The id is the thumbnail URL given to conns.get, so the next getView finds this bitmap.
		Agent.imageTable.put(id, image);
		handler.post(new Runnable() {
			@Override
			public void run() {
				ba_access.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void errorEvent(String id, String desc) {}

	@Override
	public void finish() {
		// Pending thumbnail requests are stopped before the activity closes, so no late
		// contentData refreshes a closed grid.
		conns.abortAllRequest();
		conns.destroy();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Also when destroyed without finish, e.g. on rotation.
		conns.abortAllRequest();
		conns.destroy();
		super.onDestroy();
	}

}
