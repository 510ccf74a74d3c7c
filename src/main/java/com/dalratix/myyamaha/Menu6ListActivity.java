/*
 * Shows a paged list of points of interest from a web service, filtered by the search choices in
 * the launching Intent and sorted with ItemPoiComparator after each page. onCreate posts the first
 * page through the SingleConnection, and each press of the next button posts the following page.
 * onReceive parses each XML reply on the connection thread, then hands the new items to the main
 * thread through the Handler, where they are added to edts, sorted and shown. The adapter fetches
 * thumbnails on demand through HttpConnections and caches them in Agent.imageTable, and
 * contentData redraws the list as each one arrives.
 */
package com.dalratix.myyamaha;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnonia.ad.io.HttpConnections;
import com.dalnonia.ad.io.HttpConnectionsListener;
import com.dalnonia.ad.io.SingleConnection;
import com.dalnonia.ad.io.SingleConnectionListener;
import com.dalratix.myyamaha.manager.GAmanager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import nanoxml.kXMLElement;

import utils.ENUM;

public class Menu6ListActivity extends Activity implements SingleConnectionListener, HttpConnectionsListener {
	// Connections
	private HttpConnections conns = null;
	private SingleConnection conn = null;
	private Handler handler = null;
	
	// Layout
	private RelativeLayout layout_pg;
	private ListView lv_edt;
	private BaseAdapter ba_edt;
	private Button bn_next;
	
	/**
	 * Holds every row loaded so far, across all pages. The adapter reads it directly, and it is
	 * only changed inside the Runnable that onReceive posts to the main thread.
	 */
	private List<ItemPoi> edts = new ArrayList<ItemPoi>();
	/**
	 * The last page requested. The first request sends 0, and each next-button press
	 * pre-increments it, so the presses send 1, 2, 3 and so on. It is raised before the request is
	 * posted, so a page whose request fails is not asked for again on the next press.
	 */
	private int page = 0;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.layout_menu6list);
    	
		GAmanager.getInstance().sendEvent(ENUM.POI_List.GET(), ENUM.POI_List.GET());
		
		// Initial Component
		layout_pg = (RelativeLayout) findViewById(R.id.layout_pg);
		((TextView) findViewById(R.id.tv_navibar)).setText("");
		
		// Get search parameters
		Intent intent = getIntent();
		final String type = intent.getStringExtra("type");
		final String province = intent.getStringExtra("province");
		final String district = intent.getStringExtra("district");
		final String keyword = intent.getStringExtra("keyword");
		
		// Header
		ImageView iv_header = (ImageView) findViewById(R.id.iv_header);
		// The type chosen in the search screen picks the header image. An empty type, which the
		// search screen sends for "all types", or any unlisted value falls through to the generic
		// header.
		if( type.equals("สถานที่ท่องเที่ยว") ) { 
			iv_header.setImageResource(R.drawable.header_travel);
		}
		else if( type.equals("ร้านอาหาร") ) { 
			iv_header.setImageResource(R.drawable.header_restaurant);
		}
		else if( type.equals("ปั้มน้ำมัน") ) { 
			iv_header.setImageResource(R.drawable.header_oil);
		}
		else if( type.equals("โรงแรม") ) { 
			iv_header.setImageResource(R.drawable.header_hotel);
		}
		else if( type.equals("สปา") ) { 
			iv_header.setImageResource(R.drawable.header_spa);
		}
		else {
			iv_header.setImageResource(R.drawable.header_edt);
		}
		
		// Next page
		bn_next = (Button) findViewById(R.id.bn_next);
		bn_next.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				showLoading(true);
				// This location goes to the server only. The distances shown are computed again in
				// onReceive from the location at the time the reply arrives.
				double[] latlng = Agent.getMyLocation();
				String enc_type = URLEncoder.encode(type);
				String enc_province = URLEncoder.encode(province);
				String enc_district = URLEncoder.encode(district);
				String enc_keyword = URLEncoder.encode(keyword);
				String postData = "Type="+enc_type+"&Province="+enc_province+"&District="+enc_district+"&SearchTxt="+enc_keyword+"&Page="+(++page)+"&lat="+latlng[0]+"&long="+latlng[1]+"&max_distance=5";
				// The Agent.EAT_POI_LIST_ID session id sends the reply to the matching branch in
				// onReceive.
				conn.post(Agent.EAT_POI_LIST_ID, null, "https://api.poi-service.example/app/api/get_poi_list.php", postData.getBytes());
			}
		});
		
		// Initial EDT Bar
		lv_edt = (ListView) findViewById(R.id.lv_edt);
		// Because the adapter reads edts live, each change to edts has to be followed by
		// notifyDataSetChanged on the main thread, as onReceive and contentData do.
		lv_edt.setAdapter((ba_edt = new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LinearLayout elem_edt;
				if( convertView == null ) {
					elem_edt = (LinearLayout) getLayoutInflater().inflate(R.layout.element_edt, null);
				}
				else {
					elem_edt = (LinearLayout) convertView;
				}
				
				ItemPoi item = edts.get(position);
				
				// Detail
				TextView tv_title = (TextView) ((LinearLayout) elem_edt.getChildAt(1)).getChildAt(0);
				tv_title.setText(item.title);
				
				// Distance
				TextView tv_desc = (TextView) ((LinearLayout) elem_edt.getChildAt(1)).getChildAt(1);
				tv_desc.setText("ระยะทาง "+item.distance+" ก.ม.");
				
				// Thumbnail
				ImageView iv_image = (ImageView) elem_edt.getChildAt(0);
				
				String thumb = item.image;
				if( thumb != null && !thumb.equals("") ) {
					Bitmap image = Agent.imageTable.get(thumb);
					// On a cache miss the thumbnail URL is used as both the download id and the
					// URL. contentData caches the bitmap under that id and redraws the list, so
					// the next getView finds it. Until then, each redraw of this row calls
					// conns.get again, and any exception from it is ignored.
					if( image == null ) {
						try {
							conns.get(thumb, thumb);
						} catch(Exception ex) {}
						// Clears the bitmap a recycled view may still hold, so another row's image
						// isn't shown here.
						iv_image.setImageBitmap(null);
					}
					else {
						iv_image.setImageBitmap(image);
					}
				}
				else {
					iv_image.setImageBitmap(null);
				}
				
				return elem_edt;
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public Object getItem(int position) {
				return edts.get(position);
			}
			
			@Override
			public int getCount() {
				return edts.size();
			}
		}));
		
		lv_edt.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				ItemPoi item = edts.get(position);
				Intent intent = new Intent(Menu6ListActivity.this, Menu6DetailActivity.class);
				// The POI's own XML element goes to the detail screen as text, not as separate
				// fields.
				intent.putExtra("xml", item.xmlstr);
				startActivityForResult(intent, Agent.EXIT_REQUEST);
			}
		});
		
		// Create button back
		Button bn_back = (Button) findViewById(R.id.bn_back);
		bn_back.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		
		// Create button home
		Button bn_home = (Button) findViewById(R.id.bn_home);
		bn_home.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// RESULT_OK tells the caller to close as well, and onActivityResult in each screen
				// passes it further up the same way.
				setResult(RESULT_OK);
				finish();
			}
		});
		
		handler = new Handler();
		
		// The listeners above use conn and conns only when they run, which is after this point.
		conn = new SingleConnection(this);
		conns = new HttpConnections();
		conns.setHttpConnectionsListener(this);
		
		double[] latlng = Agent.getMyLocation();
		String enc_type = URLEncoder.encode(type);
		String enc_province = URLEncoder.encode(province);
		String enc_district = URLEncoder.encode(district);
		String enc_keyword = URLEncoder.encode(keyword);
		String postData = "Type="+enc_type+"&Province="+enc_province+"&District="+enc_district+"&SearchTxt="+enc_keyword+"&Page="+page+"&lat="+latlng[0]+"&long="+latlng[1]+"&max_distance=5";
		conn.post(Agent.EAT_POI_LIST_ID, null, "https://api.poi-service.example/app/api/get_poi_list.php", postData.getBytes());
    }
	
	private void showLoading(final boolean isLoad) {
		layout_pg.setVisibility(isLoad ? View.VISIBLE : View.GONE);
	}
	
	private void showMessage(final String message) {
		handler.post(new Runnable() {
			public void run() {
				showLoading(false);
				Toast.makeText(Menu6ListActivity.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	@Override
	public void onReceive(String sessionID, String[] param, byte[] data) {
		String xmlstr;
		try {
			// The fallback to the platform default charset is used only if the UTF-8 decoding
			// throws.
			xmlstr = new String(data, "UTF-8");
		} catch (Exception ex) {
			xmlstr = new String(data); 
		}
		
		// Replies with any other session id are ignored.
		if( sessionID.equals(Agent.EAT_POI_LIST_ID) ) {
			try {
				final kXMLElement xml = new kXMLElement();
				xml.parseString(xmlstr);
				
				double[] latlng = Agent.getMyLocation();
				// Each child of the root element is one POI with name, thumb, lat and long
				// attributes. A missing or non-numeric lat/long throws into the catch below, and
				// none of the page's POIs is added.
				final Vector<kXMLElement> pois = xml.getChildren();
				final List<ItemPoi> items = new ArrayList<ItemPoi>();
				for(kXMLElement poi : pois) {
					ItemPoi item = new ItemPoi();
					item.xmlstr = poi.toString();
					item.title = poi.getProperty("name");
					item.image = poi.getProperty("thumb");
					double distance = ItemPoi.distFrom(latlng[0], latlng[1], Double.valueOf(poi.getProperty("lat")), Double.valueOf(poi.getProperty("long")));  
					// One decimal place: for example, a distance of 3.456 is shown as 3.5.
					item.distance = String.format("%.1f", distance); 
					items.add(item);
				}
				
				// The whole list is sorted after each page, so rows from a new page can land
				// between rows already shown instead of after them.
				final Comparator<ItemPoi> comparator = new ItemPoiComparator();
				
				// The page is added on the main thread, with the notifyDataSetChanged.
				handler.post(new Runnable() {
					public void run() {
						edts.addAll(items);
						Collections.sort(edts, comparator);
						showLoading(false);
						ba_edt.notifyDataSetChanged();
						// The next button stays visible only while a page returns at least one
						// POI. An empty page hides it, which ends paging.
						bn_next.setVisibility(pois.size() > 0 ? View.VISIBLE : View.GONE);
					}
				});
				
			} catch(Exception ex) {
				showMessage("ข้อมูลผิดพลาด กรุณาลองใหม่อีกครั้งคะ");
			}
		}
	}
	
	@Override
	public void onError(String sessionID, String[] param, int errCode, String errDesc) {
		// onError runs on the connection thread: showMessage hides the loading view on the main thread.
		showMessage("การสื่อสารขัดข้อง กรุณาลองใหม่อีกครั้งคะ"); // Connection unstable, please try again!
	}
	
	@Override
	public void contentData(String id, byte[] data) {
		final Bitmap cache = BitmapFactory.decodeByteArray(data, 0, data.length); 
		// Bytes that are no image decode to null: nothing is cached or refreshed.
		if(cache == null) return;
		Agent.imageTable.put(id, cache);
		handler.post(new Runnable() {
			public void run() {
				ba_edt.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Failed thumbnail downloads are not recorded. The row stays blank, and the next getView for
	 * it starts the download again.
	 */
	@Override
	public void errorEvent(String id, String message) {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		switch(requestCode) {
		// A RESULT_OK from the detail screen closes this screen with RESULT_OK too, so the chain
		// unwinds back through the search screen.
		case Agent.EXIT_REQUEST:
			if( resultCode == RESULT_OK ) {
				setResult(RESULT_OK);
				finish();
			}
			
			break;
		}
	}
	
	@Override
	public void finish() {
		// finish is overridden so that leaving by any button stops the thumbnail downloads.
		// onDestroy then calls the same pair again.
		conns.abortAllRequest();
		conns.destroy();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Stops the downloads as finish does, also when the screen is destroyed without it (rotation).
		conns.abortAllRequest();
		conns.destroy();
		super.onDestroy();
	}
}
