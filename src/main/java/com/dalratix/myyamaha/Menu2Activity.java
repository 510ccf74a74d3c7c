/*
 * Shows a news list for one of five RSS categories. A SingleConnection fetches the feed for the
 * current category index nix. onReceive parses the reply in the connection callback, keeps the
 * channel's item elements, and posts the swap into newses, the tab images and the adapter refresh
 * to the UI thread through handler. A horizontal swipe on any tab image moves nix and starts a new
 * fetch. Thumbnails are requested on demand by getView through HttpConnections, decoded in
 * contentData into the shared Agent.imageTable, and shown on the next refresh.
 */
package com.dalratix.myyamaha;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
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

import java.util.Vector;

import nanoxml.kXMLElement;

import utils.ENUM;

public class Menu2Activity extends Activity implements SingleConnectionListener, HttpConnectionsListener, View.OnTouchListener {
	
	// utils
	private HttpConnections conns = null;
	private SingleConnection conn = null;
	private Handler handler = null;
	
	/**
	 * Screen width in pixels, read once in onCreate and used only to scale the swipe threshold in
	 * onTouch.
	 */
	private int scnWh;
	
	// res
	private RelativeLayout layout_pg;
	private ImageView bn_news1;
	private ImageView bn_news2;
	private ImageView bn_news3;
	private ImageView bn_news4;
	private ImageView bn_news5;
	
	private ListView lv_news;
	private BaseAdapter ba_news;
	
	private int[] newsResId = 
		{R.drawable.bn_news_1, R.drawable.bn_news_2, R.drawable.bn_news_3, R.drawable.bn_news_4, R.drawable.bn_news_5};
	
	// RSS feed per news category, in the same order as newsResId
	private String[] newsUrls = 
		{	"http://news.example/RSS/rssfeed.ashx/News/2",
		 	"http://news.example/RSS/rssfeed.ashx/News/3",
		 	"http://news.example/RSS/rssfeed.ashx/News/1",
		 	"http://news.example/RSS/rssfeed.ashx/News/4",
		 	"http://news.example/RSS/rssfeed.ashx/News/5"};
	
	/**
	 * The items currently shown. onReceive replaces the whole Vector on the UI thread, and the
	 * adapter and click handler read it by position.
	 */
	private Vector<kXMLElement> newses = new Vector<kXMLElement>();
	
	/**
	 * tx is the x of the last ACTION_DOWN in the touched view's coordinates and stays -1 until the
	 * first touch. nix is the current category, kept in 0..4 by onTouch.
	 */
	private float tx = -1f;
	private int nix = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_menu2);
		
		GAmanager.getInstance().sendEvent(ENUM.News.GET(), ENUM.News.GET());
		
		layout_pg = (RelativeLayout)findViewById(R.id.layout_pg);
		
		((TextView)findViewById(R.id.tv_navibar)).setText(R.string.menuicon_2);
		Button bn_back = ((Button)findViewById(R.id.bn_back));
		bn_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		Button bn_home = ((Button)findViewById(R.id.bn_home));
		// Both buttons go through the overridden finish below, which aborts and destroys the
		// thumbnail connections first.
		bn_home.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		Display display = getWindowManager().getDefaultDisplay();
		scnWh = display.getWidth();
		
		bn_news1 = (ImageView)findViewById(R.id.iv_news1);
		// All five tabs share this activity's onTouch, so a swipe on any of them changes category,
		// and which tab was touched does not matter.
		bn_news1.setOnTouchListener(this);
		bn_news2 = (ImageView)findViewById(R.id.iv_news2);
		bn_news2.setOnTouchListener(this);
		bn_news3 = (ImageView)findViewById(R.id.iv_news3);
		bn_news3.setOnTouchListener(this);
		bn_news4 = (ImageView)findViewById(R.id.iv_news4);
		bn_news4.setOnTouchListener(this);
		bn_news5 = (ImageView)findViewById(R.id.iv_news5);
		bn_news5.setOnTouchListener(this);
		
		lv_news = (ListView)findViewById(R.id.lv_news);
		lv_news.setAdapter(ba_news = new BaseAdapter(){
			
			public View getView(int index, View convertView, ViewGroup parent){
				LinearLayout elem_news;

				// Rows are recycled. Every field is set again below, including the image being set
				// to null, so a reused row does not keep the previous item's thumbnail.
				if(convertView == null)
					elem_news = (LinearLayout)getLayoutInflater().inflate(R.layout.element_news, null);
				else
					elem_news = (LinearLayout)convertView;
				
				kXMLElement news = newses.elementAt(index);
				// Each item is expected to carry a content:encoded child whose descp and url
				// properties hold the HTML summary and the thumbnail address.
				kXMLElement contentEncoded = news.getChild("content:encoded");
				
				// Row layout: child 0 is the thumbnail ImageView, and child 1 is a LinearLayout
				// holding the title and then the description. These positions must match
				// element_news.
				TextView tv_title = (TextView)((LinearLayout)elem_news.getChildAt(1)).getChildAt(0);
				tv_title.setText(news.getChild("title").getContents());
				Spanned spanned = Html.fromHtml(contentEncoded.getProperty("descp"));
				TextView tv_desc = (TextView)((LinearLayout)elem_news.getChildAt(1)).getChildAt(1);
				tv_desc.setText(spanned);
				
				ImageView iv_image = (ImageView)elem_news.getChildAt(0);
				String thumb = contentEncoded.getProperty("url");
				if(thumb == null || thumb.equals(""))
					iv_image.setImageBitmap(null);
				else{
					Bitmap image = Agent.imageTable.get(thumb);
					// On a cache miss the URL serves as the request id, which contentData later
					// uses as the cache key.
					if(image == null){
						// load thumbnail in background; contentData() refreshes the list
						try{
							conns.get(thumb, thumb);
						}catch(Exception e){}
						iv_image.setImageBitmap(null);
					}else{
						iv_image.setImageBitmap(image);
					}
				}
				
				return elem_news;
			}

			public long getItemId(int position) {
				return position;
			}

			public Object getItem(int index) {
				return newses.elementAt(index);
			}

			public int getCount() {
				return newses.size();
			}
		});
		
		lv_news.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> adapter, View view, int index, long arg3){
				kXMLElement news = newses.elementAt(index);
				kXMLElement contentEncoded = news.getChild("content:encoded");
				// The detail screen gets the category index, the item id, and a four-element share
				// array of title, HTML description, thumbnail URL and link, in that order.
				String rssId = news.getChild("idrsslink").getContents();
				Intent intent = new Intent(Menu2Activity.this, Menu2DetailActivity.class);
				intent.putExtra("index", nix);
				intent.putExtra("id", rssId);
				String[] share = 
				{
					news.getChild("title").getContents(),
					contentEncoded.getProperty("descp"),
					contentEncoded.getProperty("url"),
					news.getChild("link").getContents()
				};
				intent.putExtra("share", share);
				// Agent.EXIT_REQUEST ties the reply to onActivityResult below.
				startActivityForResult(intent, Agent.EXIT_REQUEST);
			}
		});
		
		handler = new Handler();
		conn = new SingleConnection(this);
		
		conns = new HttpConnections();
		conns.setHttpConnectionsListener(this);
		
		// This is the initial load for category 0. refValue carries the category index as text, so
		// onReceive can rotate the tabs to match the feed that actually arrived.
		conn.get(Agent.YAMAHA_NEWS_ID, new String[]{""+nix}, newsUrls[nix]);
	}
	
	/**
	 * Called only on the UI thread, from onTouch or from posted runnables.
	 */
	private void showLoading(boolean isLoad){
		layout_pg.setVisibility(isLoad?View.VISIBLE:View.GONE);
	}
	
	/**
	 * Posts to the UI thread so connection callbacks can use it, and also hides the progress
	 * overlay so a failed load does not leave it showing.
	 */
	private void showMessage(final String message){
		handler.post(new Runnable(){
			public void run(){
				showLoading(false);
				Toast.makeText(Menu2Activity.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Sessions other than the news id are ignored. refValue[0] is the index sent with the request
	 * rather than the current nix, so the tabs match the feed received even if the user swiped
	 * again in the meantime.
	 */
	public void onReceive(String sessionId, final String[] refValue, byte[] data){
		if(sessionId.equals(Agent.YAMAHA_NEWS_ID)){
			
			String xmlstr = null;
			
			try{
				// If UTF-8 decoding throws, the platform default charset is used instead.
				xmlstr = new String(data, "UTF-8");
				Log.i("MotoApp", xmlstr);
			}catch(Exception e){	xmlstr = new String(data);	}
			
			try{
				
				kXMLElement xml = new kXMLElement();
				xml.parseString(xmlstr);
				// Any exception while parsing or walking the XML ends in the catch below with a
				// toast, and the current list stays on screen.
				Vector<kXMLElement> items = xml.getChild("channel").getChildren();
				// Each load replaces the list, swapped in on the UI thread with the notify. Only <item>
				// children of <channel> are kept.
				final Vector<kXMLElement> list = new Vector<kXMLElement>();
				for(int i = 0; i < items.size(); i++){
					kXMLElement item = items.elementAt(i);
					if(item.getTagName().equals("item"))
						list.addElement(item);
				}
				
				handler.post(new Runnable(){
					public void run(){
						newses = list;
						showLoading(false);
						// rotate the category tabs so the selected one comes first
						int index = Integer.valueOf(refValue[0]);
						bn_news1.setImageResource(newsResId[index]);
						bn_news2.setImageResource(newsResId[(index+1)%5]);
						bn_news3.setImageResource(newsResId[(index+2)%5]);
						bn_news4.setImageResource(newsResId[(index+3)%5]);
						bn_news5.setImageResource(newsResId[(index+4)%5]);
						ba_news.notifyDataSetChanged();
						// The list scrolls back to the top only when the new list has rows.
						if(newses.size() > 0) lv_news.smoothScrollToPosition(0);
					}
				});
				
			}catch(Exception e){
				showMessage("\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e1c\u0e34\u0e14\u0e1e\u0e25\u0e32\u0e14 \u0e01\u0e23\u0e38\u0e13\u0e32\u0e25\u0e2d\u0e07\u0e43\u0e2b\u0e21\u0e48\u0e2d\u0e35\u0e01\u0e04\u0e23\u0e31\u0e49\u0e07\u0e04\u0e30");
			}
		}
	}
	
	/**
	 * Only news-feed errors show a toast. Thumbnail failures arrive through errorEvent, which does
	 * nothing, so the row image stays empty.
	 */
	public void onError(String sessionId, String[] refValue, int errCode,String description) {
		if(sessionId.equals(Agent.YAMAHA_NEWS_ID))
			showMessage("\u0e01\u0e32\u0e23\u0e2a\u0e37\u0e48\u0e2d\u0e2a\u0e32\u0e23\u0e02\u0e31\u0e14\u0e02\u0e49\u0e2d\u0e07 \u0e01\u0e23\u0e38\u0e13\u0e32\u0e25\u0e2d\u0e07\u0e43\u0e2b\u0e21\u0e48\u0e2d\u0e35\u0e01\u0e04\u0e23\u0e31\u0e49\u0e07\u0e04\u0e30");
	}
	
	public void contentData(String id, byte[] data) {
		// id is the thumbnail URL that getView passed to conns.get.
		Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
		// Bytes that are no image decode to null: nothing is cached or refreshed.
		if(image == null) return;
		Agent.imageTable.put(id, image);
		handler.post(new Runnable(){
			public void run(){
				// A full refresh lets getView find the cached bitmap for each visible row.
				ba_news.notifyDataSetChanged();
			}
		});
	}

	public void errorEvent(String id, String desc) {
		
	}

	/**
	 * A swipe counts when the horizontal travel between down and up exceeds 60/320 of the screen
	 * width; on a 720-pixel screen that is 720*60/320 = 135 pixels. Right-to-left travel, where tx
	 * is greater than the up x, advances the category, and left-to-right goes back.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			tx = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			// horizontal swipe switches to the next/previous news category
			if(Math.abs(tx-event.getX()) > scnWh*60/320){
				// Increments and then wraps, so from 4 it gives 5%5 = 0, and going back from 0
				// gives 4.
				if(tx-event.getX() > 0) nix = ++nix%5;
				else{ nix = (nix>0)?nix-1:4; }
				showLoading(true);
				GAmanager.getInstance().sendEvent(ENUM.News_Category.GET(), ENUM.News_Category.GET());
				conn.get(Agent.YAMAHA_NEWS_ID, new String[]{""+nix}, newsUrls[nix]);
				tx = event.getX();
			}
			break;
		}
		// Returning true consumes every event, which is what lets ACTION_UP reach this listener
		// after ACTION_DOWN.
		return true;
	}
	
	/**
	 * Only EXIT_REQUEST with RESULT_OK closes this screen as well, so a home press in the detail
	 * screen unwinds through here.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case Agent.EXIT_REQUEST:
			if(resultCode == RESULT_OK) finish();
			break;
		}
	}
	
	/**
	 * Each exit through finish stops the thumbnail downloads before closing.
	 */
	public void finish(){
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
