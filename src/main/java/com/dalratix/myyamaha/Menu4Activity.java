/*
 * Lists blog articles fetched as XML from a web service, with three orderings the user can switch
 * between, and opens the chosen one in the detail screen. onCreate builds the list, the tab
 * buttons and two connections, then posts the list request. onReceive parses the reply into a
 * title-keyed table and three sorted arrays of titles, and a posted Runnable installs them on the
 * main thread before refreshing the adapter. The adapter reads the current tab in type to pick an
 * array and looks each row up in blogs. It asks conns for any thumbnail not yet in
 * Agent.imageTable, and contentData caches each downloaded bitmap and refreshes the list so the
 * row rebinds with it.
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

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

import nanoxml.kXMLElement;

import utils.ENUM;

//ข่าวสารบทความ
public class Menu4Activity extends Activity implements SingleConnectionListener, HttpConnectionsListener {
	/**
	 * Kept so that tab switches, new data and arriving images can all call notifyDataSetChanged.
	 */
	private BaseAdapter ba_blog;
	private ListView lv_blog;
	private HttpConnections conns = null;
	private SingleConnection conn = null;
	/**
	 * Created in onCreate, so posted work runs on the main thread, where views and the adapter's
	 * data fields may be changed.
	 */
	private Handler handler = null;
	private RelativeLayout layout_pg;
	/**
	 * Titles sorted by update date, newest first; the next two arrays are sorted by view count and
	 * comment count, highest first. All three stay null until the first non-empty reply, which
	 * causes no lookups because getCount reads blogs, empty until then.
	 */
	private BlogOrder lastedOrders[];
	private BlogOrder mostViewOrders[];
	private BlogOrder mostCommentOrders[];
	/**
	 * Maps each title to {title, link, update, lastViewDate, viewCount, commentCount, thumb};
	 * getView, getItem and the click handler read these indexes.
	 */
	private Hashtable<String, String[]> blogs = new Hashtable<String, String[]>();
	/**
	 * Selected tab: 0 for date order, 1 for views, 2 for comments; any other value falls to the
	 * comment order in each lookup.
	 */
	private int type = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_menu4);
		
		GAmanager.getInstance().sendEvent(ENUM.Blog.GET(), ENUM.Blog.GET());

		layout_pg = (RelativeLayout) findViewById(R.id.layout_pg);

		TextView tv_navibar = (TextView) findViewById(R.id.tv_navibar);
		tv_navibar.setText(R.string.menuicon_4);

		// กลับหน้าก่อนหน้า
		Button bn_back = (Button) findViewById(R.id.bn_back);
		bn_back.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {				
				finish();
			}
		});

		// กลับหน้าแรก
		Button bn_home = (Button) findViewById(R.id.bn_home);
		bn_home.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// RESULT_OK tells the calling screen to close as well, the same way
				// onActivityResult below handles the detail screen.
				setResult(RESULT_OK);
				finish();
			}
		});

		final Button bn_blog1 = (Button) findViewById(R.id.bn_blog1);
		final Button bn_blog2 = (Button) findViewById(R.id.bn_blog2);
		final Button bn_blog3 = (Button) findViewById(R.id.bn_blog3);
		// The first tab starts selected to match the initial type of 0.
		bn_blog1.setSelected(true);
		
		bn_blog1.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// Pressing the tab already shown does nothing; otherwise the selection, type and
				// rows change together and the list scrolls back to the top.
				if (type != 0) {
					bn_blog1.setSelected(true);
					bn_blog2.setSelected(false);
					bn_blog3.setSelected(false);
					type = 0;
					ba_blog.notifyDataSetChanged();
					lv_blog.smoothScrollToPosition(0);
				}
			}
		});
		
		bn_blog2.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {				
				if (type != 1) {
					bn_blog1.setSelected(false);
					bn_blog2.setSelected(true);
					bn_blog3.setSelected(false);
					type = 1;
					ba_blog.notifyDataSetChanged();
					lv_blog.smoothScrollToPosition(0);
				}
			}
		});
		
		bn_blog3.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {				
				if (type != 2) {
					bn_blog1.setSelected(false);
					bn_blog2.setSelected(false);
					bn_blog3.setSelected(true);
					type = 2;
					ba_blog.notifyDataSetChanged();
					lv_blog.smoothScrollToPosition(0);
				}
			}
		});
		
		// รายการข่าว
		lv_blog = (ListView) findViewById(R.id.lv_blog);
		lv_blog.setAdapter(ba_blog = new BaseAdapter() {
			@Override
			public View getView(int index, View convertView, ViewGroup parent) {
				LinearLayout elem_news;

				// Recycled rows are reused, so every field below is set on each bind, including
				// clearing the image, or a row would keep another article's data.
				if (convertView == null) {
					elem_news = (LinearLayout) getLayoutInflater().inflate(R.layout.element_blog, null);
				}
				else {
					elem_news = (LinearLayout) convertView;
				}

				String title;
				
				if (type == 0)
					title = lastedOrders[index].title;
				else if (type == 1)
					title = mostViewOrders[index].title;
				else
					title = mostCommentOrders[index].title;
				
				String[] blog = blogs.get(title);

				// หวั่งข่าว
				TextView tv_title = (TextView) ((LinearLayout) elem_news.getChildAt(1)).getChildAt(0);
				tv_title.setText(blog[0]);
				
				// วันที่แก้ไข
				TextView tv_postdate = (TextView) ((LinearLayout) ((LinearLayout) elem_news.getChildAt(1)).getChildAt(1)).getChildAt(1);
				tv_postdate.setText(blog[2]);

				// วันที่เข้าชมล่าสุด
				TextView tv_lasteddate = (TextView) ((LinearLayout) ((LinearLayout) elem_news.getChildAt(1)).getChildAt(1)).getChildAt(2);
				tv_lasteddate.setText(blog[3]);
				
				// จำนวนผู้เข้าชม
				TextView tv_viewcount = (TextView) ((LinearLayout) ((LinearLayout) elem_news.getChildAt(1)).getChildAt(2)).getChildAt(1);
				tv_viewcount.setText(blog[4]);
				
				// จำนวนความคิดเห็น
				TextView tv_commentcount = (TextView) ((LinearLayout) ((LinearLayout) elem_news.getChildAt(1)).getChildAt(2)).getChildAt(2);
				tv_commentcount.setText(blog[5]);
				
				ImageView iv_image = (ImageView) elem_news.getChildAt(0);
				
				// A thumbnail missing from Agent.imageTable is requested with its URL as both
				// address and id, so contentData caches it under the same key that is looked up
				// here; the row stays blank until then. Errors from starting the request are
				// ignored.
				if (blog[6] != null && !blog[6].equals("")) {
					Bitmap image = Agent.imageTable.get(blog[6]);
					if (image == null) {
						try {
							conns.get(blog[6], blog[6]);
						} catch (Exception e) {
						}
						iv_image.setImageBitmap(null);
					}
					else
						iv_image.setImageBitmap(image);
				}
				else
					iv_image.setImageBitmap(null);

				return elem_news;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int index) {
				String title;
				
				if (type == 0)
					title = lastedOrders[index].title;
				else if (type == 1)
					title = mostViewOrders[index].title;
				else
					title = mostCommentOrders[index].title;
				
				return blogs.get(title);
			}

			@Override
			public int getCount() {
				// Counts distinct titles, so it is 0 before the first reply arrives.
				return blogs.size();
			}
		});

		// Event คลิ๊กรายการ
		lv_blog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int index, long id) {
				String title;
				
				if (type == 0)
					title = lastedOrders[index].title;
				else if (type == 1)
					title = mostViewOrders[index].title;
				else
					title = mostCommentOrders[index].title;
				
				String[] blog = blogs.get(title);
				Intent intent = new Intent(Menu4Activity.this, Menu4DetailActivity.class);
				// Index 1 is the article link, which Menu4DetailActivity reads from the "url"
				// extra.
				intent.putExtra("url", blog[1]);
				// Request code EXIT_REQUEST lets onActivityResult close this screen too when the
				// detail screen's home button was used.
				startActivityForResult(intent, Agent.EXIT_REQUEST);
			}
		});

		handler = new Handler();

		// Web service
		conn = new SingleConnection(this);
		conns = new HttpConnections();
		conns.setHttpConnectionsListener(this);

		// ดึงรายการข่าว
		String data = "uri=" + URLEncoder.encode("http://www.blog.example/api/blog.ashx/GetList");
		// The list address is URL-encoded and posted as a uri form field to a second service,
		// whose reply onReceive reads as UTF-8 XML.
		conn.post(Agent.YAMAHA_BLOG_ID, null, "https://api.blog.example/services/convert/utf8", data.getBytes());
	}

	// Loading
	private void showLoading(boolean isLoad) {
		layout_pg.setVisibility(isLoad ? View.VISIBLE : View.GONE);
	}

	// รีงก์ชันแสดงข้อความ
	private void showMessage(final String message) {
		// Posted to the handler so it can be called from a connection callback; it also ends the
		// loading display.
		handler.post(new Runnable() {
			@Override
			public void run() {
				showLoading(false);
				Toast.makeText(Menu4Activity.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Each child element of the reply's root is one article, read from its attributes. A parse
	 * failure, missing attribute or non-numeric date or count throws into the catch and shows an
	 * error message, leaving the list as it was.
	 */
	@Override
	public void onReceive(String sessionId, String[] refValue, byte[] data) {
		// ดึงรายการข่าว
		String xmlstr;

		// แปลงข้อมูลจาก utf-8
		try {
			xmlstr = new String(data, "UTF-8");
		}
		catch (Exception e) {
			xmlstr = new String(data);
		}

		try {
			// แปลง xml เป็น object
			kXMLElement xml = new kXMLElement();
			xml.parseString(xmlstr);
			
			// รายการข่าว
			Vector<kXMLElement> blgs = xml.getChildren();
			if (blgs.size() > 0) {
				// Built in locals named as the fields, which are swapped in on the main thread with
				// the notifyDataSetChanged.
				final BlogOrder lastedOrders[] = new BlogOrder[blgs.size()];
				final BlogOrder mostViewOrders[] = new BlogOrder[blgs.size()];
				final BlogOrder mostCommentOrders[] = new BlogOrder[blgs.size()];
				final Hashtable<String, String[]> blogs = new Hashtable<String, String[]>();
				for (int i = 0; i < blgs.size(); i++) {
					kXMLElement blog = blgs.elementAt(i);

					String title = blog.getProperty("title");
					String link = blog.getProperty("link");
					String update = blog.getProperty("update");
					String lastView = blog.getProperty("lastViewDate");
					String viewCount = blog.getProperty("viewCount");
					String commentCount = blog.getProperty("commentCount");
					String thumb = blog.getProperty("thumb");

					blogs.put(title, new String[] { title, link, update, lastView, viewCount, commentCount, thumb });
					
					// order
					String[] dateOrder = update.split("/");
					lastedOrders[i] = new BlogOrder();
					lastedOrders[i].order = Integer.valueOf(dateOrder[2] + dateOrder[1] + dateOrder[0]);
					lastedOrders[i].title = title;
					
					// order
					mostViewOrders[i] = new BlogOrder();
					mostViewOrders[i].order = Integer.valueOf(viewCount);
					mostViewOrders[i].title = title;
					
					// order
					mostCommentOrders[i] = new BlogOrder();
					mostCommentOrders[i].order = Integer.valueOf(commentCount);
					mostCommentOrders[i].title = title;
				}
				
				// sort
				Arrays.sort(lastedOrders, new Comparator<BlogOrder>() {
					    public int compare(BlogOrder blog1, BlogOrder blog2) {
					        return blog1.order < blog2.order ? 1 : blog1.order > blog2.order ? -1 : 0;
					    }
					});
				
				Arrays.sort(mostViewOrders, new Comparator<BlogOrder>() {
				    public int compare(BlogOrder blog1, BlogOrder blog2) {
				        return blog1.order < blog2.order ? 1 : blog1.order > blog2.order ? -1 : 0;
				    }
				});
				
				Arrays.sort(mostCommentOrders, new Comparator<BlogOrder>() {
				    public int compare(BlogOrder blog1, BlogOrder blog2) {
				        return blog1.order < blog2.order ? 1 : blog1.order > blog2.order ? -1 : 0;
				    }
				});

				// ปรับข้อมูล
				handler.post(new Runnable() {
					@Override
					public void run() {
						// All four fields change in one main-thread step, so getView never mixes
						// arrays and a table from different replies.
						Menu4Activity.this.lastedOrders = lastedOrders;
						Menu4Activity.this.mostViewOrders = mostViewOrders;
						Menu4Activity.this.mostCommentOrders = mostCommentOrders;
						Menu4Activity.this.blogs = blogs;
						showLoading(false);
						ba_blog.notifyDataSetChanged();
					}
				});
			}
			else {
				// An empty list shows no rows and ends the loading too.
				handler.post(new Runnable() {
					@Override
					public void run() {
						showLoading(false);
					}
				});
			}
		
		}
		catch (Exception e) {
			showMessage("ข้อมูลผิดพลาด กรุณาลองใหม่อีกครั้งค่ะ");
		}
	}

	@Override
	public void onError(String sessionId, String[] refValue, int errCode, String description) {
		// A failed list request only ends loading and shows a message; the list keeps whatever it
		// had.
		showMessage("การสื่อสารขัดข้อง กรุณาลองใหม่อีกครั้งค่ะ");
	}

	@Override
	public void errorEvent(String id, String desc) {
	}

	@Override
	public void contentData(String id, byte[] data) {
		Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
		// Bytes that are no image decode to null: nothing is cached or refreshed, and the next bind
		// asks again.
		if(image == null) return;
		Agent.imageTable.put(id, image);
		handler.post(new Runnable() {
			@Override
			public void run() {
				ba_blog.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Closes this screen only when the detail screen returned RESULT_OK from its home button;
		// its back button sets no result, so this screen stays open.
		case Agent.EXIT_REQUEST: // กลับหน้าแรก
			if (resultCode == RESULT_OK)
				finish();
			break;
		}
	}

	@Override
	public void finish() {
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
