/*
 * Downloads one dealer's news feed and lists a single section of it, with thumbnails. onCreate
 * builds the feed URL from the "url" extra and starts a request on conn. onReceive parses the
 * reply, picks ACTIVITIES, PROMOTIONS or OTHERS by type, and posts the swap of newses to handler.
 * getView requests each thumbnail that is not yet cached through conns, keyed by its URL;
 * contentData decodes it into Agent.imageTable and refreshes the list.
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

import java.util.Vector;

import nanoxml.kXMLElement;

public class Menu5NewsActivity extends Activity implements SingleConnectionListener, HttpConnectionsListener {
	/**
	 * conns downloads thumbnails and conn fetches the feed. conns is set after setAdapter, but no
	 * rows exist until newses is filled.
	 */
	private HttpConnections conns = null;
	private SingleConnection conn = null;
	private ListView lv_dealernews;
	private Handler handler = null;
	private BaseAdapter ba_dealernews;
	/**
	 * Replaced as a whole on the handler's thread rather than changed in place; the adapter reads
	 * it directly.
	 */
	private Vector<kXMLElement> newses = new Vector<kXMLElement>();
	private RelativeLayout layout_pg;
	private int type;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_menu5news);

		layout_pg = (RelativeLayout) findViewById(R.id.layout_pg);

		Intent intent = getIntent();
		// The extra is a host without a scheme; the scheme and the news path are added around it.
		String url = "http://"+intent.getStringExtra("url")+"/webservice/news/";
		// title is a string resource id, and it falls back to the dealer detail title.
		int titleResid = intent.getIntExtra("title", R.string.dealerdetail);
		type = intent.getIntExtra("type", 0);
		
		TextView tv_navibar =(TextView)findViewById(R.id.tv_navibar);
		tv_navibar.setText(titleResid);
		
		Button bn_back=(Button)findViewById(R.id.bn_back);
		bn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Button bn_home=(Button)findViewById(R.id.bn_home);
		bn_home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		
		lv_dealernews = (ListView) findViewById(R.id.lv_dealernews);
		lv_dealernews.setAdapter(ba_dealernews = new BaseAdapter() {
			@Override
			public View getView(int index, View convertView, ViewGroup parent) {
				LinearLayout elem_dealernews;
				
				if (convertView == null) {
					// Row children are found by position: 0 image, 1 name, 2 description, 3 date,
					// so the row layout must keep this order.
					elem_dealernews = (LinearLayout) getLayoutInflater().inflate(R.layout.element_dealernews, null);
				} else {
					elem_dealernews = (LinearLayout) convertView;
				}
				
				kXMLElement item = newses.elementAt(index);
				
				TextView tv_name = (TextView) elem_dealernews.getChildAt(1);
				tv_name.setText(item.getProperty("NAME", "").trim());

				TextView tv_desc = (TextView) elem_dealernews.getChildAt(2);
				tv_desc.setText(item.getProperty("DESC", "").trim());

				TextView tv_date = (TextView) elem_dealernews.getChildAt(3);
				tv_date.setText(item.getProperty("DATE", "").trim());
				
				ImageView iv_image = (ImageView) elem_dealernews.getChildAt(0);
				String thumb = item.getProperty("IMG");
				// An uncached thumbnail is requested with its URL as both id and address, so
				// contentData receives the cache key as id. The image is cleared meanwhile so that
				// a recycled row does not show another item's picture.
				if (thumb != null && !thumb.equals("")) {
					Bitmap image = Agent.imageTable.get(thumb);
					if (image == null) {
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
				
				return elem_dealernews;
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public Object getItem(int index) {
				return newses.elementAt(index);
			}
			@Override
			public int getCount() {
				return newses.size();
			}
		});
		
		handler = new Handler();
		
		conn = new SingleConnection(this);
		conns = new HttpConnections();
		conns.setHttpConnectionsListener(this);
		
		// Agent.DEALER_NEWS_ID tags this request; onReceive and onError ignore other session ids.
		conn.get(Agent.DEALER_NEWS_ID, null, url);
	}
	
	@Override
	public void finish() {
		// Pending thumbnail downloads are cancelled before the screen closes.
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

	private void showLoading(boolean isLoad) {
		// GONE also frees the space the progress layout took.
		layout_pg.setVisibility(isLoad ? RelativeLayout.VISIBLE : RelativeLayout.GONE);
	}

	/**
	 * Used by the network callbacks: it hides the loading view and shows the toast on the
	 * handler's thread.
	 */
	private void showMessage(final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				showLoading(false);
				Toast.makeText(Menu5NewsActivity.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onReceive(String sessionId, String[] refValue, byte[] data) {
		if (sessionId.equals(Agent.DEALER_NEWS_ID)) {
			String xmlstr;
			try {
				// Decodes as UTF-8, and falls back to the platform default charset if that fails.
				xmlstr = new String(data, "UTF-8");
			} catch (Exception ex) {
				xmlstr = new String(data);
			}
			try {
				kXMLElement xml = new kXMLElement();
				xml.parseString(xmlstr);
				
				// Any exception while parsing or choosing the section, including a missing one,
				// ends in the data error message.
				final Vector<kXMLElement> items;
				if (type == 0) {
					items = xml.getChild("ACTIVITIES").getChildren();
				} else if (type == 1) {
					items = xml.getChild("PROMOTIONS").getChildren();
				} else {
					items = xml.getChild("OTHERS").getChildren();
				}
	
				// The list is swapped in and the adapter refreshed on the thread that created
				// handler in onCreate.
				handler.post(new Runnable() {
					@Override
					public void run() {
						newses = items;
						showLoading(false);
						ba_dealernews.notifyDataSetChanged();
						// The list scrolls to the top only when it has items.
						if (newses.size() > 0) {
							lv_dealernews.smoothScrollToPosition(0);
						}
					}
				});
			} catch (Exception ex) {
				showMessage("ข้อมูลผิดพลาด กรุณาลองใหม่อีกครั้งคะ");
			}
		}
	}

	@Override
	public void onError(String sessionId, String[] refValue, int errCode, String description) {
		if (sessionId.equals(Agent.DEALER_NEWS_ID)) {
			// A failed feed request shows the communication error. Thumbnail failures go to
			// errorEvent instead.
			showMessage("การสื่อสารขัดข้อง กรุณาลองใหม่อีกครั้งคะ");
		}
	}

	@Override
	public void contentData(final String id, byte[] data) {
		// id is the thumbnail URL that getView passed to conns.get.
		Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
		// Bytes that are no image decode to null: nothing is cached or refreshed.
		if(image == null) return;
		Agent.imageTable.put(id, image);
        
		handler.post(new Runnable() {
			@Override
			public void run() {
				ba_dealernews.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void errorEvent(String id, String desc) {
	}
}
