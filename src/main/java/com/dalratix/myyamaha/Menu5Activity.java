/*
 * Runs a dealer finder screen in which a dealer list and a province list share one area, and only
 * one of them is visible at a time. Segment buttons and province taps send XML queries through one
 * SingleConnection. onReceive sorts each reply by session id, builds new data off-screen, then
 * posts to the handler to swap the field, refresh the adapter and toggle which ListView shows.
 * Dealer thumbnails come through a separate HttpConnections, are cached in Agent.imageTable and
 * trigger a redraw from contentData. onCreate creates the handler, conn and conns before it sends
 * the first nearby-dealer request.
 */
package com.dalratix.myyamaha;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import nanoxml.kXMLElement;

import utils.ENUM;

/**
 * The activity is its own listener for both connection types: it is passed to the SingleConnection
 * constructor and registered on HttpConnections, so every reply and error comes back to the
 * methods below.
 */
public class Menu5Activity extends Activity  implements SingleConnectionListener, HttpConnectionsListener {
    /**
     * Downloads dealer thumbnails only; each request uses the image URL as its id.
     */
    private HttpConnections conns = null;
    
	/**
	 * Carries both API queries; the replies are told apart only by the session id passed to get.
	 */
	private SingleConnection conn = null;
	
	/**
	 * Created in onCreate, so its runnables run on the main thread; every view change from a
	 * connection callback goes through it.
	 */
	private Handler handler = null;
	
	private BaseAdapter ba_segment;
	private BaseAdapter ba_city;

	private ListView lv_segment;
	private ListView lv_city;
	
	/**
	 * Progress overlay; showLoading is the only code that changes its visibility.
	 */
	private RelativeLayout layout_pg;
	
	/**
	 * Dealers shown in lv_segment; onReceive replaces the whole list rather than editing it in
	 * place.
	 */
	private List<ItemPoi> segments = new ArrayList<ItemPoi>();
	/**
	 * Province elements shown in lv_city; each is read for its provincename and provincecd
	 * attributes.
	 */
	private Vector<kXMLElement> cities = new Vector<kXMLElement>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_menu5);
		
		// google analytics event
		GAmanager.getInstance().sendEvent(ENUM.Dealer.GET(), ENUM.Dealer.GET());

		layout_pg = (RelativeLayout)findViewById(R.id.layout_pg);
		
		TextView tv_navibar = (TextView)findViewById(R.id.tv_navibar);
		tv_navibar.setText(R.string.menuicon_5);

		
		Button bn_back = (Button)findViewById(R.id.bn_back);
		bn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Back and home both only call finish, whose override also stops the thumbnail
				// downloads.
				Menu5Activity.this.finish();
			}
		});
		
		Button bn_home = (Button)findViewById(R.id.bn_home);
		bn_home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Menu5Activity.this.finish();				
			}
		});
		
		final Button bn_segment0 = (Button)findViewById(R.id.bn_segment0);
		final Button bn_segment1 = (Button)findViewById(R.id.bn_segment1);
		final Button bn_segment2 = (Button)findViewById(R.id.bn_segment2);
		final Button bn_segment3 = (Button)findViewById(R.id.bn_segment3);
		final Button bn_segment4 = (Button)findViewById(R.id.bn_segment4);
		final Button bn_segment5 = (Button)findViewById(R.id.bn_segment5);

		// Starts selected because onCreate ends by sending the same nearby request this button
		// sends.
		bn_segment0.setSelected(true);
		bn_segment0.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Selection is kept exclusive by hand: each of the six handlers sets all six
				// buttons.
				bn_segment0.setSelected(true);
				bn_segment1.setSelected(false);
				bn_segment2.setSelected(false);
				bn_segment3.setSelected(false);
				bn_segment4.setSelected(false);
				bn_segment5.setSelected(false);
				
				// The overlay stays up until onReceive's posted runnable or showMessage hides it.
				showLoading(true);
				
				
				// Concatenating with an empty string gives Java's default double text, for example
				// 13.75 becomes "13.75", which then fills the %s slots.
				double location[] = Agent.getMyLocation();
				// location[0] is sent as lat and location[1] as lon. The reply arrives in
				// onReceive as Agent.SEGMENT_DISTANCE_ID.
				conn.get(Agent.SEGMENT_DISTANCE_ID, null, String.format("http://dealerapi.example/api-map/distance.php?lat=%s&lon=%s&radius=10000", location[ 0 ] + "", location[ 1 ] + ""));
			}
		});
		
		bn_segment1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				bn_segment0.setSelected(false);
				bn_segment1.setSelected(true);
				bn_segment2.setSelected(false);
				bn_segment3.setSelected(false);
				bn_segment4.setSelected(false);
				bn_segment5.setSelected(false);
				
				showLoading(true);
				
				// Region buttons fetch a province list, which arrives in onReceive as
				// Agent.SEGMENT_REGION_ID.
				conn.get(Agent.SEGMENT_REGION_ID, null, "http://dealerapi.example/api-map/province.php?region=BANGKOK");
			}
		});
		
		bn_segment2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				bn_segment0.setSelected(false);
				bn_segment1.setSelected(false);
				bn_segment2.setSelected(true);
				bn_segment3.setSelected(false);
				bn_segment4.setSelected(false);
				bn_segment5.setSelected(false);

				showLoading(true);
				
				// Buttons 1 to 5 differ only in the region value of the query.
				conn.get(Agent.SEGMENT_REGION_ID, null, "http://dealerapi.example/api-map/province.php?region=CENTRAL");
			}
		});
		
		bn_segment3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				bn_segment0.setSelected(false);
				bn_segment1.setSelected(false);
				bn_segment2.setSelected(false);
				bn_segment3.setSelected(true);
				bn_segment4.setSelected(false);
				bn_segment5.setSelected(false);

				showLoading(true);
				
				conn.get(Agent.SEGMENT_REGION_ID, null, "http://dealerapi.example/api-map/province.php?region=NORTH");
			}
		});
		
		bn_segment4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				bn_segment0.setSelected(false);
				bn_segment1.setSelected(false);
				bn_segment2.setSelected(false);
				bn_segment3.setSelected(false);
				bn_segment4.setSelected(true);
				bn_segment5.setSelected(false);

				showLoading(true);
				
				conn.get(Agent.SEGMENT_REGION_ID, null, "http://dealerapi.example/api-map/province.php?region=SOUTH");
			}
		});

		bn_segment5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				bn_segment0.setSelected(false);
				bn_segment1.setSelected(false);
				bn_segment2.setSelected(false);
				bn_segment3.setSelected(false);
				bn_segment4.setSelected(false);
				bn_segment5.setSelected(true);

				showLoading(true);
				
				conn.get(Agent.SEGMENT_REGION_ID, null, "http://dealerapi.example/api-map/province.php?region=NORTH-EAST");
			}
		});
		
		lv_segment = (ListView)findViewById(R.id.lv_segment);
		lv_segment.setAdapter(ba_segment = new BaseAdapter() {

			@Override
			public View getView(int position, View v, ViewGroup parent) {
				LinearLayout elem_segment = null;
				
				// Recycles the row ListView passes back; the cast assumes every row came from
				// element_segment.
				if(v == null) {
					elem_segment = (LinearLayout)getLayoutInflater().inflate(R.layout.element_segment, null);
				}
				else {
					elem_segment = (LinearLayout)v;
				}

				ItemPoi item = segments.get(position);
				
				// Relies on the row layout order: child 1 is a LinearLayout whose children 0 and 1
				// are the title and description, and child 0 is the image. Reordering
				// element_segment breaks these casts.
				TextView tv_title = (TextView)((LinearLayout)(elem_segment.getChildAt(1))).getChildAt(0);
				tv_title.setText(item.title);
				
				TextView tv_desc = (TextView)((LinearLayout)(elem_segment.getChildAt(1))).getChildAt(1);
				// item.distance is already formatted to one decimal; a fixed suffix is appended.
				tv_desc.setText(item.distance + " ก.ม. จากจุดที่ท่านอยู่");
				
				ImageView iv_image = (ImageView)elem_segment.getChildAt(0);

				String thumb = item.image;
				
				// Rows without an image, or with an image not yet cached, get a null bitmap so a
				// recycled row does not keep the previous dealer's thumbnail.
				if(thumb != null && !thumb.equals("")) {
					
					Bitmap image = Agent.imageTable.get(thumb);
					
					if(image == null) {
						// not cached yet: request it, contentData() refreshes the list
						try {
							// The URL serves as both request id and address, so the id that
							// contentData receives is the same key this lookup uses. Any exception
							// is swallowed and the row stays blank.
							conns.get(thumb, thumb);
						}
						catch(Exception e) {}

						iv_image.setImageBitmap(null);
					}
					else {
						iv_image.setImageBitmap(image);
					}
				}
				else {
					iv_image.setImageBitmap(null);
				}
				
				return elem_segment;
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public Object getItem(int position) {
				return segments.get(position);
			}
			
			@Override
			public int getCount() {
				return segments.size();
			}
		});

		lv_segment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
				ItemPoi item = segments.get(position);
				
				Intent intent = new Intent(Menu5Activity.this, Menu5DetailActivity.class);
				// The detail screen receives the dealer's whole element as text, made by toString
				// in onReceive.
				intent.putExtra("xml", item.xmlstr);
				// Request code EXIT_REQUEST is checked in onActivityResult.
				startActivityForResult(intent, Agent.EXIT_REQUEST);
			}
		});
		
		lv_city = (ListView)findViewById(R.id.lv_city);
		lv_city.setAdapter(ba_city = new BaseAdapter() {

			@Override
			public View getView(int position, View v, ViewGroup parent) {
				LinearLayout elem_city = null;
				
				if(v == null) {
					// Same recycling as the dealer rows, with element_city as the row layout.
					elem_city = (LinearLayout)getLayoutInflater().inflate(R.layout.element_city, null);
				}
				else {
					elem_city = (LinearLayout)v;
				}

				kXMLElement city = cities.elementAt(position);
				
				TextView tv_title = (TextView)elem_city.getChildAt(0);
				tv_title.setText(city.getProperty("provincename"));
				
				return elem_city;
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public Object getItem(int position) {
				return cities.elementAt(position);
			}
			
			@Override
			public int getCount() {
				return cities.size();
			}
		});
		
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
				// No segment button changes here, so the region button that opened this province
				// list stays highlighted.
				showLoading(true);
				
				kXMLElement city = cities.elementAt(position);
				
				// The tapped element's provincecd becomes the query value.
				conn.get(Agent.SEGMENT_DISTANCE_ID, null, "http://dealerapi.example/api-map/dealer.php?provincecd="+city.getProperty("provincecd"));
			}
		});

		// A Handler made without a looper binds to the current thread, which is the main thread in
		// onCreate.
		handler = new Handler();
	
		conn = new SingleConnection(this);
		
		conns = new HttpConnections();
		conns.setHttpConnectionsListener(this);
		
		double location[] = Agent.getMyLocation();
		// Initial load: the dealers nearest the device, the same request segment button 0 sends.
		conn.get(Agent.SEGMENT_DISTANCE_ID, null, String.format("http://dealerapi.example/api-map/distance.php?lat=%s&lon=%s&radius=10000", location[ 0 ] + "", location[ 1 ] + ""));
	}
	
	private void showLoading(boolean isLoad) {
		// GONE rather than INVISIBLE, so the overlay takes no layout space when hidden.
		layout_pg.setVisibility(isLoad ? View.VISIBLE : View.GONE);
	}
	
	private void showMessage(final String message) {
		// Posting lets this run from any callback thread; it also ends the loading state before
		// the toast.
		handler.post(new Runnable() {
			public void run() 
			{
				showLoading(false);
				Toast.makeText(Menu5Activity.this, message, Toast.LENGTH_LONG).show();
			}
		});		
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// HttpConnectionsListener implement
	//////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void contentData(String id, byte[] data) {
		// Bytes that BitmapFactory cannot decode give null instead of throwing.
		Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
		// Bytes that are no image decode to null: nothing is cached or refreshed.
		if(image == null) return;
		Agent.imageTable.put(id, image);
		
		handler.post(new Runnable() {
			public void run() 
			{
				// Only the dealer list shows images, so only its adapter is refreshed; getView
				// then finds the bitmap in the cache.
				ba_segment.notifyDataSetChanged();
			}
		});		
	}
	
	/**
	 * A failed thumbnail is ignored: the row stays blank, and getView requests it again the next
	 * time the row is drawn.
	 */
	@Override
	public void errorEvent(String id, String desc) {
		
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// SingleConnectionListener
	//////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onReceive(String sessionId, String[] refValue, byte[] data) {
		// Both the nearby search and the per-province dealer query use session
		// Agent.SEGMENT_DISTANCE_ID, so their replies share this parsing and always land in the dealer
		// list, never the province list.
		if(sessionId.equals(Agent.SEGMENT_DISTANCE_ID)) {
			String xmlstr = null;
			try {
				// If decoding throws, the fallback decodes with the platform default charset.
				xmlstr = new String(data, "UTF-8");
			}
			catch(Exception e) {
				xmlstr = new String(data);
			}

			try {
				kXMLElement xml = new kXMLElement();
                xml.parseString(xmlstr);
				
				// The dealers are gathered in a new list, swapped in on the main thread with the
				// notifyDataSetChanged. If a later step throws, the catch shows only the error toast
				// and the list on screen stays as it was.
				final List<ItemPoi> dealers = new ArrayList<ItemPoi>();

				// Distances are measured from the location at the time the reply is parsed, not
				// when the request was sent.
				double location[] = Agent.getMyLocation();
				double lat1 = location[ 0 ];
				double long1 = location[ 1 ];
				
				Vector<kXMLElement> children = xml.getChildren();
				
				for(kXMLElement poi : children)
				{
					ItemPoi item = new ItemPoi();
					
					// Keeps the element's text so the detail screen can reparse it.
					item.xmlstr = poi.toString();
				
					item.title = poi.getProperty("dealername");
					
					// The image attribute is appended to a fixed base path, so item.image is never
					// empty and the full URL becomes the cache key.
					item.image = "http://dealerapi.example/api-map"+poi.getProperty("image");
					
					// A missing or non-numeric lat or long makes Double.valueOf throw; the catch
					// below shows the error toast and the current list stays.
					double lat2 = Double.valueOf(poi.getProperty("lat"));
					double long2 = Double.valueOf(poi.getProperty("long"));
					double distance = ItemPoi.distFrom(lat1, long1, lat2, long2);
					
					// Formats with the default locale, for example 3.456 becomes "3.5".
					item.distance = String.format("%.1f", distance);
					
					dealers.add(item);
				}
				
				// The order comes from ItemPoiComparator and is applied once per reply, before the
				// swap.
				Collections.sort(dealers, new ItemPoiComparator());
				
				handler.post(new Runnable() {
					public void run() 
					{
						segments = dealers;
						showLoading(false);
						ba_segment.notifyDataSetChanged();
						
						// Scrolls back to the top only when there is a row to scroll to.
						if(segments.size() > 0) 
						{
							lv_segment.smoothScrollToPosition(0);
						}
						
						lv_segment.setVisibility(View.VISIBLE);
						lv_city.setVisibility(View.GONE);
					}
				});		
			}
			catch(Exception e) 
			{
				showMessage("ข้อมูลผิดพลาด กรุณาลองใหม่อีกครั้งคะ");
			}
		}
		else if(sessionId.equals(Agent.SEGMENT_REGION_ID)) 
		{
			String xmlstr = null;
			try {
				xmlstr = new String(data, "UTF-8");
			}
			catch(Exception e) {
				xmlstr = new String(data);
			}

			try {
				kXMLElement xml = new kXMLElement();
                xml.parseString(xmlstr);
                // The city adapter reads the cities field on every call. The new Vector is swapped
                // in on the main thread with the notifyDataSetChanged, never under a layout pass.
                final Vector<kXMLElement> children = xml.getChildren();
				
				handler.post(new Runnable() {
					public void run() 
					{
						cities = children;
						showLoading(false);
						ba_city.notifyDataSetChanged();
						
						if(cities.size() > 0) 
						{
							lv_city.smoothScrollToPosition(0);
						}
						
						lv_segment.setVisibility(View.GONE);
						lv_city.setVisibility(View.VISIBLE);
					}
				});		
			}
			catch(Exception e) {
				showMessage("ข้อมูลผิดพลาด กรุณาลองใหม่อีกครั้งคะ");
			}
		}
	}

	@Override
	public void onError(String sessionId, String[] refValue, int errCode, String description) {
		// Replies for other session ids are ignored without a message.
		if(!sessionId.equals(Agent.SEGMENT_DISTANCE_ID) && !sessionId.equals(Agent.SEGMENT_REGION_ID)) 
		{
			return;
		}
		
		// showMessage also hides the overlay, so a failed query does not leave the spinner up.
		showMessage("การสื่อสารขัดข้อง กรุณาลองใหม่อีกครั้งคะ");
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// OVERRIDE
	//////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		 // Only EXIT_REQUEST, from the dealer detail screen, is handled; other request codes fall
		 // through.
		 switch (requestCode) {
			case Agent.EXIT_REQUEST:
				if (resultCode == Activity.RESULT_OK) 
				{
					// When the detail screen returns RESULT_OK, this screen closes as well,
					// through the finish override below.
					finish();
				}
				break;
		}
	}

	@Override
	public void finish() {
		// Pending thumbnail requests are aborted before the connection object is destroyed.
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
