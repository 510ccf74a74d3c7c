/*
 * Shows one place and its comment thread, and lets the user share the place or post a comment
 * through a Facebook login. onCreate parses the place XML, fills the views and starts the first
 * comment load. Replies arrive in onReceive on a worker callback and are moved to the main thread
 * through the handler. Share and post clicks only open the Facebook session and set a flag. The
 * session callback then reads isPublishing or isSending to decide whether publishStory or
 * sendComment runs. Commenter pictures are cached in the shared Agent.imageTable, and each arrival
 * redraws the list.
 */
package com.dalratix.myyamaha;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnonia.ad.io.HttpConnections;
import com.dalnonia.ad.io.HttpConnectionsListener;
import com.dalnonia.ad.io.SingleConnection;
import com.dalnonia.ad.io.SingleConnectionListener;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.dalratix.myyamaha.manager.GAmanager;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import nanoxml.kXMLElement;

import utils.ENUM;

/**
 * Detail screen for one place, built from the XML string in the "xml" extra. Comments load and
 * post through SingleConnection under session ids Agent.EAT_COMMENT_LIST_ID and
 * Agent.EAT_POST_COMMENT_ID. Commenter pictures load through HttpConnections, and sharing goes
 * through the Facebook session.
 */
public class Menu6DetailActivity extends Activity implements SingleConnectionListener, HttpConnectionsListener {

	/**
	 * Downloads commenter pictures keyed by fb_id. It is torn down in both finish and onDestroy.
	 */
	private HttpConnections conns = null;
	/**
	 * Carries the comment list and comment post requests. Replies are told apart by session id in
	 * onReceive.
	 */
	private SingleConnection conn = null;
	
	/**
	 * Created in onCreate on the main thread, so posted runnables touch views and the adapter
	 * safely from network callbacks.
	 */
	private Handler handler = null;
	/**
	 * Parsed place record. Later clicks, sendComment and publishStory read its properties, such as
	 * id, name and thumb.
	 */
	private kXMLElement xml;
	/**
	 * Backing list for the adapter. It is swapped only on the main thread, so getCount and getView
	 * always see one consistent vector.
	 */
	private Vector<kXMLElement> comments = new Vector<kXMLElement>();
	private EditText et_comment;
	private BaseAdapter ba_comment;
	private ListView lv_comment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_menu6detail);
		
		TextView tv_navibar = (TextView)findViewById(R.id.tv_navibar);
		// The header image stands in for a title, so the nav bar text is cleared.
		tv_navibar.setText("");
		Button bn_back = (Button)findViewById(R.id.bn_back);
		bn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		Button bn_home = (Button)findViewById(R.id.bn_home);
		bn_home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// RESULT_OK tells the caller to close as well, so home unwinds every screen
				// started with request code EXIT_REQUEST.
				setResult(RESULT_OK);
				finish();
			}
		});
				
		// Every step up to the matching catch depends on the parsed XML. If any step throws, the
		// rest of the view setup and the first comment load are skipped silently. The Facebook
		// session setup after the catch still runs.
		String xmlstr = getIntent().getStringExtra("xml");
		try {
			xml = new kXMLElement();
			xml.parseString(xmlstr);
			
			// Any type other than the five category strings falls through to the generic header
			// image.
			String type = xml.getProperty("type");
			ImageView iv_header = (ImageView)findViewById(R.id.iv_header);
			if (type.equals("สถานที่ท่องเที่ยว")) {
				iv_header.setImageResource(R.drawable.header_travel);				
			} else if (type.equals("ร้านอาหาร")) {
				iv_header.setImageResource(R.drawable.header_restaurant);				
			} else if (type.equals("ปั้มน้ำมัน")) {
				iv_header.setImageResource(R.drawable.header_oil);				
			} else if (type.equals("โรงแรม")) {
				iv_header.setImageResource(R.drawable.header_hotel);				
			} else if (type.equals("สปา")) {
				iv_header.setImageResource(R.drawable.header_spa);				
			} else {
				iv_header.setImageResource(R.drawable.header_edt);				
			}
			
			TextView tv_name = (TextView)findViewById(R.id.tv_name);
			// The two-argument getProperty supplies a default when the property is absent. The
			// district and city reads below use no default.
			tv_name.setText(xml.getProperty("name",""));
			
			GAmanager.getInstance().sendEvent(ENUM.POI_Detail.GET(), ENUM.POI_Detail.GET(), xml.getProperty("name",""));
			
			TextView tv_address = (TextView)findViewById(R.id.tv_address);
			tv_address.setText(xml.getProperty("sub_district","") + " "
					+ xml.getProperty("district") + " "
					+ xml.getProperty("city"));
			
			TextView tv_desc = (TextView)findViewById(R.id.tv_desc);
			tv_desc.setText(xml.getProperty("desc",""));
			// An empty description hides the view entirely, so it leaves no blank gap.
			tv_desc.setVisibility(xml.getProperty("desc","").equals("") ? View.GONE : View.VISIBLE);
						
			ImageView iv_image = (ImageView)findViewById(R.id.iv_image);
			// Only the shared cache is consulted, keyed by the thumb URL. No download is started
			// here, so the picture shows only if another screen cached it earlier.
			Bitmap image = Agent.imageTable.get(xml.getProperty("thumb"));
			if (image != null) {
				iv_image.setImageBitmap(image);
			}
			
			Button bn_share = (Button)findViewById(R.id.bn_share);
			bn_share.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					
					// A session that is neither opened nor closed is opened for read with this
					// callback. Otherwise openActiveSession is called with login UI allowed.
					// Either way, publishing happens later in the callback, not here.
					Session session = Session.getActiveSession();
					if (!session.isOpened() && !session.isClosed()) {
						session.openForRead( new Session.OpenRequest(Menu6DetailActivity.this)
			            .setCallback( statusCallback ) );
					} else {
						Session.openActiveSession( Menu6DetailActivity.this, true, statusCallback );
					}
					
					// isPublishing is reset once the feed dialog shows, so a later comment is sent.
					// isSending is never reset, and isPublishing is checked before it.
					isPublishing = true;
				}
			});
			Button bn_map = (Button)findViewById(R.id.bn_map);
			bn_map.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(Menu6DetailActivity.this, Menu6MapActivity.class);
					intent.putExtra("name", xml.getProperty("name"));
					intent.putExtra("address", xml.getProperty("sub_district","") + " "
							+ xml.getProperty("district") + " "
							+ xml.getProperty("city"));
					// The lat and long properties are parsed from strings and passed as double
					// extras.
					intent.putExtra("lat", Double.valueOf(xml.getProperty("lat")));
					intent.putExtra("lng", Double.valueOf(xml.getProperty("long")));
					// Request code EXIT_REQUEST lets a home press on the map screen close this
					// screen too.
					startActivityForResult(intent, Agent.EXIT_REQUEST);
				}
			});
			Button bn_upload = (Button)findViewById(R.id.bn_upload);
			bn_upload.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					
					// The upload button only logs an analytics event.
					GAmanager.getInstance().sendEvent(ENUM.POI_Upload.GET(), ENUM.POI_Upload.GET());
				}
			});
			
			Button bn_comment = (Button)findViewById(R.id.bn_comment);
			bn_comment.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					AlertDialog.Builder alert = new AlertDialog.Builder(Menu6DetailActivity.this);
					   // A new EditText replaces the field each time the dialog opens. sendComment
					   // reads its text asynchronously later, and a successful
					   // Agent.EAT_POST_COMMENT_ID reply clears it.
					   et_comment = new EditText(Menu6DetailActivity.this);
					   alert.setView(et_comment);
					   
					   alert.setPositiveButton("Post", new DialogInterface.OnClickListener() {
					      public void onClick(DialogInterface dialog, int whichButton) {
					    	  // Empty text does nothing, and the dialog still closes.
					    	  if (!et_comment.getText().toString().equals("")) {
					    		  Session session = Session.getActiveSession();
									if (!session.isOpened() && !session.isClosed()) {
										session.openForRead( new Session.OpenRequest(Menu6DetailActivity.this)
							            .setCallback( statusCallback ) );
									} else {
										Session.openActiveSession( Menu6DetailActivity.this, true, statusCallback );
									}			    	  
									isSending = true;
					    	  }
					      }
					   });

					   alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					      public void onClick(DialogInterface dialog, int whichButton) {
					        dialog.cancel();
					      }
					   });

					   alert.show();
				}
			});
			lv_comment = (ListView)findViewById(R.id.lv_comment);
			// Rows are recycled through convertView. Every field is rebound on each call so that a
			// reused row never keeps the previous comment's data.
			lv_comment.setAdapter(ba_comment = new BaseAdapter() {
				public View getView(int index, View convertView, ViewGroup parent) {
					LinearLayout elem_comment;
					if (convertView == null) {
						elem_comment = (LinearLayout)getLayoutInflater().inflate(R.layout.element_comment, null);
					} else {elem_comment = (LinearLayout)convertView;}
					
					kXMLElement comment = comments.elementAt(index);
					
					// Relies on the element_comment layout order. Child 0 is the picture. Child 1
					// is a layout holding the name at index 0 and the text at index 1.
					LinearLayout layout_user = (LinearLayout)elem_comment.getChildAt(1);
					((TextView)layout_user.getChildAt(0)).setText(comment.getProperty("name"));
					((TextView)layout_user.getChildAt(1)).setText(comment.getProperty("text"));
					
					// A recycled row drops the previous commenter's picture first.
					((ImageView)elem_comment.getChildAt(0)).setImageBitmap(null);
					String fb_id = comment.getProperty("fb_id");
					if (fb_id != null && !fb_id.equals("")) {
						Bitmap image = Agent.imageTable.get(fb_id);
						// An uncached picture is requested under the key fb_id. contentData caches
						// it and refreshes the list so this row is rebound. Until it arrives,
						// every rebind sends another request.
						if (image == null) {
							String imgurl = "http://graph.facebook.com/" + fb_id + "/picture?style=small";
							// Request failures are ignored, and the row keeps its cleared picture.
							try {conns.get(fb_id, imgurl);} catch (Exception e) {}
						} else {
							ImageView iv_user = (ImageView)elem_comment.getChildAt(0);
							iv_user.setImageBitmap(image);
						}
					}
					
					return elem_comment;
				}
				public long getItemId(int position) {return position;}
				public Object getItem(int index) {return comments.elementAt(index);}
				public int getCount() {return comments.size();}
			});

			handler = new Handler();
			
			// This activity is registered as the listener, so replies come back through onReceive
			// and onError.
			conn = new SingleConnection(this);
			conns = new HttpConnections();
			conns.setHttpConnectionsListener(this);
			
			// First comment load. The reply comes back in onReceive under
			// Agent.EAT_COMMENT_LIST_ID. place_id is sent without URL encoding.
			conn.post(Agent.EAT_COMMENT_LIST_ID, null, 
					"https://api.poi-service.example/app/api/get_comment.php", 
	    			("place_id=" + xml.getProperty("id"))
	    			.getBytes());		
			
		} catch (Exception e) {}
		
        // start Facebook Login
        Session session = Session.getActiveSession();
        if (session == null) {
            if (savedInstanceState != null) {
                session = Session.restoreSession(this, null, statusCallback, savedInstanceState);
            }
            if (session == null) {
                session = new Session(this);
            }
            Session.setActiveSession(session);
            // A token already cached on the device can be opened without showing login UI.
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
            }
        }
	}

    /**
     * Runs off the main thread. Parsing happens here, and all view and field changes are posted to
     * the handler.
     */
    public void onReceive(String sessionId, String[] refValue, byte[] data) {
			
		String xmlstr;
    	// Decodes the reply as UTF-8. If that throws, it falls back to the platform default
    	// charset.
    	try {xmlstr = new String(data,"UTF-8");
    	} catch (Exception e) {xmlstr = new String(data);}
    	
		if (sessionId.equals(Agent.EAT_COMMENT_LIST_ID)) {
			try {
				kXMLElement xml = new kXMLElement();
				xml.parseString(xmlstr);
				// The comment list is replaced wholesale by the children of the reply's root
				// element, on the main thread with the notify that makes the adapter redraw.
				final Vector<kXMLElement> children = xml.getChildren();
				
				handler.post(new Runnable() {
					public void run() {
						comments = children;
						ba_comment.notifyDataSetChanged();
					}
				});
				
				
			} catch (Exception e) {}
		} else if (sessionId.equals(Agent.EAT_POST_COMMENT_ID)) {
			try {
				final kXMLElement xml = new kXMLElement();
				xml.parseString(xmlstr);
				
				handler.post(new Runnable() {
					public void run() {
						// For example, a reply root with result="complete" clears the input,
						// reloads the list for the same place_id and shows a success toast. Any
						// other result shows the reply's reason text as the toast.
						if (xml.getProperty("result").equals("complete")) {
							et_comment.setText("");
							conn.post(Agent.EAT_COMMENT_LIST_ID, null, 
					    				"https://api.poi-service.example/app/api/get_comment.php", 
					    				("place_id=" + Menu6DetailActivity.this.xml.getProperty("id"))
					    				.getBytes());
							Toast.makeText(Menu6DetailActivity.this, 
									"ส่งความคิดเห็นเรียบร้อยค่ะ", 
									Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(Menu6DetailActivity.this, 
									xml.getProperty("reason"), 
									Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
				
			} catch (Exception e) {}
		}
	}

	/**
	 * Connection errors are dropped, so a failed load leaves the current list unchanged.
	 */
	public void onError(String sessionId, String[] refValue, int errCode, String description) {}

	/**
	 * id is the fb_id key that getView passed to conns.get, so the cache entry matches the key
	 * that getView looks up.
	 */
	public void contentData(String id, byte[] data) {
		Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
		// Bytes that are no image decode to null: nothing is cached or refreshed.
		if(image == null) return;
		Agent.imageTable.put(id, image);
		handler.post(new Runnable() {
			public void run() {
				ba_comment.notifyDataSetChanged();
			}
		});
	}
	public void errorEvent(String id, String desc) {}
	
	/**
	 * Both exit paths stop the picture downloads before the activity goes away.
	 */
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
		// Used for Facebook login and permission screens.
		default:		
			// Result codes other than EXIT_REQUEST are routed to the Facebook session so that login
			// and permission screens can complete.
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
			break;
		}
	}
	
	
    // Facebook
    
    @Override
    public void onStart() {
        super.onStart();
        // Session callbacks are registered only between onStart and onStop, so state changes are
        // handled only while the screen is visible.
        Session.getActiveSession().addCallback(statusCallback);
    }

    @Override
    public void onStop() {
        super.onStop();
        Session.getActiveSession().removeCallback(statusCallback);    
    }

    /**
     * Shared by every open request on this screen. One callback serves both share and comment, and
     * the two flags below choose the action.
     */
    private Session.StatusCallback statusCallback = new SessionStatusCallback();

    private boolean isPublishing = false;
    private boolean isSending = false;
    /**
     * Reacts only to an opened session. isPublishing wins when both flags are set, so a pending
     * share runs before a pending comment.
     */
    private class SessionStatusCallback implements Session.StatusCallback {
		public void call(Session session, SessionState state, Exception exception) {
			if (state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED) {
	            if (isPublishing) {
	            	publishStory();
				} else if (isSending) {
					sendComment(session);
				}
			}
		}
    }
        
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Session session = Session.getActiveSession();
        // Stores the session in the bundle so that onCreate can restore it through
        // Session.restoreSession after recreation.
        Session.saveSession(session, outState);
    }

    /**
     * The one permission publishStory requires before it opens the feed dialog.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

    /**
     * Fetches the logged-in user to get an id and a display name, then posts the comment under
     * Agent.EAT_POST_COMMENT_ID. The text is read from et_comment when the user request completes,
     * not when Post was pressed. Name and text go through the one-argument URLEncoder.encode,
     * while place_id and fb_id are sent as they are.
     */
    private void sendComment(final Session session) {
    	Request.newMeRequest(session, new Request.GraphUserCallback() {
			public void onCompleted(GraphUser user, Response response) {
				conn.post(Agent.EAT_POST_COMMENT_ID, null, 
						"https://api.poi-service.example/app/api/send_poi_comment.php", 
		    			("place_id=" + xml.getProperty("id") 
		    			+ "&fb_id=" + user.getId() 
		    			+ "&name=" + URLEncoder.encode(user.getName())
		    			+ "&text=" + URLEncoder.encode(et_comment.getText().toString()))
		    			.getBytes());
			}
		}).executeAsync();
    }
    
    /**
     * The first call without publish_actions only requests the permission and returns, leaving
     * isPublishing set. When the grant reopens the session as OPENED_TOKEN_UPDATED, the callback
     * calls publishStory again, and this time it reaches the dialog.
     */
    private void publishStory() {
        Session session = Session.getActiveSession();

        if (session != null){

            // Check for publish permissions    
            List<String> permissions = session.getPermissions();
            if (!isSubsetOf(PERMISSIONS, permissions)) {
                Session.NewPermissionsRequest newPermissionsRequest = new Session
                        .NewPermissionsRequest(this, PERMISSIONS);
                session.requestNewPublishPermissions(newPermissionsRequest);
                return;
            }

            // The description is the same address line as tv_address followed by the place
            // description. The picture is the thumb URL used as the image cache key.
            Bundle params = new Bundle();
            params.putString("name", xml.getProperty("name",""));
            params.putString("caption", "http://www.yamaha-motor.co.th");
            params.putString("description", xml.getProperty("sub_district","") + " "
					+ xml.getProperty("district") + " "
					+ xml.getProperty("city") + " " 
					+ xml.getProperty("desc"));
            params.putString("link", "http://www.yamaha-motor.co.th");
            params.putString("picture", xml.getProperty("thumb"));

            WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(this,
                    Session.getActiveSession(),
                    params)
                    .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                @Override
                public void onComplete(Bundle values,
                                       FacebookException error) {
                    if (error == null) {
                        // When the story is posted, show a confirmation.
                        final String postId = values.getString("post_id");
                        if (postId != null) {
                            Toast.makeText(Menu6DetailActivity.this,
                                    "แชร์ไปยังเฟชบุ๊คเรียบร้อยค่ะ",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else if (error instanceof FacebookOperationCanceledException) {
                        // User clicked the "x" button
                    } else {
                        // Generic, ex: network error
                       Toast.makeText(Menu6DetailActivity.this, 
                    		   error.toString(), 
                    		   Toast.LENGTH_SHORT).show();
                    }
                }

            })).build();
            feedDialog.show();
            // Cleared right after the dialog is shown, before the user acts on it. A later session
            // callback can then reach sendComment.
            isPublishing = false;

        }
    }
    
    /**
     * Returns true only when every required string is present. For example, subset
     * ["publish_actions"] against superset ["email"] returns false. An empty subset returns true.
     */
    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }
	
}
