/*
 * Holds static settings and helpers shared across the app. Many endpoint URLs sit beside an
 * m-numbered ID constant. Some URLs end in a query key that a value is appended to, and some are
 * String.format templates. Model names sit in arrays kept parallel with their archive names and
 * page URLs. initLocation creates the location source that getMyLocation reads, gotoWeb opens a
 * URL in a viewer app, and imageTable caches downloaded bitmaps by key.
 */
package com.dalratix.myyamaha;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dalnonia.ad.loc.LocationGetter;

import java.util.Hashtable;

public class Agent {
	
	public static final String ACCESSORY_ID = "m104"; 
	public static final String ACCESSORY_URL = "http://www.vendor-site.example/api/accessory.ashx/GetList";
	
	public static final String YAMAHA_NEWS_ID = "m101"; 
	public static final String YAMAHA_NEWS1_URL = "http://vendor-site.example/RSS/rssfeed.ashx/News/1";
	public static final String YAMAHA_NEWS2_URL = "http://vendor-site.example/RSS/rssfeed.ashx/News/2";
	public static final String YAMAHA_NEWS3_URL = "http://vendor-site.example/RSS/rssfeed.ashx/News/3";
	public static final String YAMAHA_NEWS4_URL = "http://vendor-site.example/RSS/rssfeed.ashx/News/4";
	public static final String YAMAHA_NEWS5_URL = "http://vendor-site.example/RSS/rssfeed.ashx/News/5";
	/**
	 * Ends in ?ID= so callers append an item ID; the gallery URL below works the same way.
	 */
	public static final String YAMAHA_NEWS_DETAIL_URL = "http://vendor-site.example/RSS/rssfeed.ashx/NewsDetail/?ID=";
	
	public static final String YAMAHA_NEWS_GALLERY_ID = "m103"; 
	public static final String YAMAHA_NEWS_GALLERY_URL = "http://vendor-site.example/RSS/rssfeed.ashx/gallery/?ID=";
	
	public static final String YAMAHA_MOTO = "m115";

	public static final String YAMAHA_NETWORK_ID = "m102"; 
	public static final String YAMAHA_NETWORK_URL = "http://203.0.113.10/vendor/webservice/api/fanpage.php";
	
	private static LocationGetter location;
	/**
	 * aname, aurl and ahurl are parallel, with seven entries each, so index i names one model
	 * across all three; mname, murl and mhurl do the same with two entries. Adding or reordering a
	 * model means changing every array of its group in the same way.
	 */
	public static final String[] aname = {"Filano", "Mio 125", "Fiore", "TTX", "Nouvo SX", "Fino", "Mio 115i"};
	public static final String[] mname = {"Spark 135", "Spark Nano"};
	public static final String[] aurl = {"archive_FilanoFile10", "archive_Mio125File10", "archive_FioreFile10", "archive_TTXFile10", "archive_NouvoSXFile10", "archive_Fino2011File10", "archive_Mio115iFile10"};
	public static final String[] murl = {"archive_Spark135File10", "archive_SparkNanoFile10"};
	public static final String[] ahurl = {"http://203.0.113.20/projects/vendor/tym_dealer/Filano/", "http://203.0.113.20/projects/vendor/tym_dealer/Mio125/", "http://203.0.113.20/projects/vendor/tym_dealer/Fiore/", "http://203.0.113.20/projects/vendor/tym_dealer/TTX/", "http://203.0.113.20/projects/vendor/tym_dealer/NouvoSX/", "http://203.0.113.20/projects/vendor/tym_dealer/Fino2011/", "http://203.0.113.20/projects/vendor/tym_dealer/Mio115i/"};
	public static final String[] mhurl = {"http://203.0.113.20/projects/vendor/tym_dealer/Spark135/", "http://203.0.113.20/projects/vendor/tym_dealer/SparkNano/"};
	
	public static final String R360_URL = "http://203.0.113.10/vendor/webservice/View360Res/";
	
	public static final int EXIT_REQUEST = 101; 
	
	public static final String SEGMENT_DISTANCE_ID = "m107"; 
	/**
	 * Template for String.format with latitude then longitude; the radius stays fixed at 10000 in
	 * the query.
	 */
	public static final String SEGMENT_DISTANCE_URL = "http://dealerweb.vendor-site.example/api-map/distance.php?lat=%s&lon=%s&radius=10000";
	
	public static final String SEGMENT_REGION_ID = "m108"; 
	/**
	 * The region value is appended; the city URL below takes a province code in the same way.
	 */
	public static final String SEGMENT_REGION_URL = "http://dealerweb.vendor-site.example/api-map/province.php?region=";
	public static final String SEGMENT_CITY_URL = "http://dealerweb.vendor-site.example/api-map/dealer.php?provincecd=";
	public static final String DEALER_NEWS_ID = "m109"; 
	
	public static final String EMERGENCY_ID = "m105"; 
	/**
	 * Five %s slots, filled in order: phone number, message, latitude, longitude, sender.
	 */
	public static final String EMERGENCY_URL = "http://elearning.vendor-site.example/sms/codeDesign/menuxp2/smsMyApp.php?PhoneStr=%s&msg=%s lat:%s long:%s Sender:%s";
	
	public static final String YAMAHA_BLOG_ID = "m106"; 
	public static final String YAMAHA_BLOG_URL = "http://www.vendor-site.example/api/blog.ashx/GetList";
	
	public static final String UTF8_ENC_URL = "https://api.vendor-site.example/services/convert/utf8";
	
	public static final String EAT_POI_FILTER_ID = "m110";
	public static final String EAT_POI_FILTER_URL = "https://api.vendor-site.example/myapp/api/get_poi_filter.php";

	public static final String EAT_POI_DISTRICT_ID = "m111";
	public static final String EAT_POI_DISTRICT_URL = "https://api.vendor-site.example/myapp/api/get_district.php";

	public static final String EAT_POI_LIST_ID = "m112";
	public static final String EAT_POI_LIST_URL = "https://api.vendor-site.example/myapp/api/get_poi_list.php";

	public static final String EAT_COMMENT_LIST_ID = "m113";
	public static final String EAT_COMMENT_LIST_URL = "https://api.vendor-site.example/myapp/api/get_comment.php";

	public static final String EAT_POST_COMMENT_ID = "m114";
	public static final String EAT_POST_COMMENT_URL = "https://api.vendor-site.example/myapp/api/send_poi_comment.php";

	/**
	 * Must run before getMyLocation, or location is still null there and that call throws. Each
	 * call replaces the getter, and 60000 is passed through to LocationGetter unchanged.
	 */
	public static void initLocation(Context context) {
		location = new LocationGetter(context, 60000);
	}
	
	/**
	 * Returns a new two-element array with latitude at index 0 and longitude at index 1, read from
	 * the current getter.
	 */
	public static double[] getMyLocation() {
		return new double[] { location.getLatitude(), location.getLongitude() };
	}
	
	public static void gotoWeb(Context context, String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(browserIntent);
	}
	
	/**
	 * Hashtable synchronizes each get and put, so several threads can share it. It rejects null
	 * keys and values, so a null bitmap must not be put.
	 */
	public static final Hashtable<String, Bitmap> imageTable = new Hashtable<String, Bitmap>();
}
