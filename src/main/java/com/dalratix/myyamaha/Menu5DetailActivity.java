/*
 * Shows one dealer's details, parsed from an XML string in the launching intent, and wires its
 * buttons to web pages, a map screen, news screens and a Facebook feed share. The parsed element
 * in xml is read again later by every click handler and by publishStory. Sharing works in stages:
 * the share click sets isPublishing and opens the session, SessionStatusCallback reacts to an
 * opened session by calling publishStory, and publishStory either asks for publish permission or
 * shows the feed dialog. Child screens are started with EXIT_REQUEST so that a RESULT_OK from them
 * closes this screen as well.
 */
package com.dalratix.myyamaha;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.dalratix.myyamaha.manager.GAmanager;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import nanoxml.kXMLElement;

import utils.ENUM;

public class Menu5DetailActivity extends Activity {
	/**
	 * Parsed dealer record; its properties are read by name, with "" or a fallback host as the
	 * default for the missing ones.
	 */
	private kXMLElement xml;
	/**
	 * One callback instance is shared by the open, restore, addCallback and removeCallback calls,
	 * so onStop removes the same object that onStart added.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	/**
	 * Only the share click sets this, so a session opened from a cached token in onCreate reaches
	 * the callback without posting anything.
	 */
	private boolean isPublishing = false;
    // Permissions
    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.layout_menu5detail);
		
		TextView tv_navibar =(TextView)findViewById(R.id.tv_navibar);
		tv_navibar.setText(R.string.dealerdetail);
		
		Button bn_back=(Button)findViewById(R.id.bn_back);
		bn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Button bn_home=(Button)findViewById(R.id.bn_home);
		bn_home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// RESULT_OK asks the caller to close too, the same way this screen's
				// onActivityResult closes itself when a child returns RESULT_OK.
				setResult(RESULT_OK);
				finish();
			}
		});
		
		Intent intent = getIntent();
		// The dealer record arrives as an XML string under the "xml" extra.
		String xmlstr = intent.getStringExtra("xml");
		try {
			xml = new kXMLElement();
			xml.parseString(xmlstr);
			
			TextView tv_name = (TextView) findViewById(R.id.tv_name);
			tv_name.setText(xml.getProperty("dealername", ""));
			
			// Sends an analytics event tagged with the dealer name.
			GAmanager.getInstance().sendEvent(ENUM.Dealer_Detail.GET(), xml.getProperty("dealername", ""));
			
			TextView tv_address = (TextView) findViewById(R.id.tv_address);
			tv_address.setText("ที่อยู่: "+xml.getProperty("address", ""));

			TextView tv_phone = (TextView) findViewById(R.id.tv_phone);
			tv_phone.setText("โทรศัพท์: "+xml.getProperty("tel", ""));

			TextView tv_fax = (TextView) findViewById(R.id.tv_fax);
			tv_fax.setText("โทรสาร: "+xml.getProperty("fax", ""));

			TextView tv_website = (TextView) findViewById(R.id.tv_website);
			tv_website.setText(xml.getProperty("weburl", ""));

			TextView tv_email = (TextView) findViewById(R.id.tv_email);
			tv_email.setText("อีเมล์: "+xml.getProperty("email", ""));

			TextView tv_fanpage = (TextView) findViewById(R.id.tv_fanpage);
			tv_fanpage.setText(xml.getProperty("facebook", ""));
			
			ImageView iv_image = (ImageView) findViewById(R.id.iv_image);
			// The image property is appended to a fixed base address; a bitmap is shown only if it
			// is already in Agent.imageTable, and nothing is downloaded here.
			String thumb = "http://dealerapi.example/api-map"+xml.getProperty("image");
			Bitmap image = Agent.imageTable.get(thumb);
			if (image != null) {
				iv_image.setImageBitmap(image);
			}
			
			Button bn_share = (Button)findViewById(R.id.bn_share);
			bn_share.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
		        	Session session = Session.getActiveSession();
		            // A session that is neither opened nor closed, such as a new one from
		            // onCreate, is opened for reading in place; in any other state
		            // openActiveSession is called with login UI allowed.
		            if (!session.isOpened() && !session.isClosed()) {
		                session.openForRead(new Session.OpenRequest(Menu5DetailActivity.this).setCallback(statusCallback));
		            } else {
		                Session.openActiveSession(Menu5DetailActivity.this, true, statusCallback);
		            }
		            isPublishing = true;
				}
			});

			tv_website.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Agent.gotoWeb(Menu5DetailActivity.this, "http://"+xml.getProperty("weburl", "www.company.example"));
				}
			});
			
			tv_fanpage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Agent.gotoWeb(Menu5DetailActivity.this, "http://"+xml.getProperty("facebook", "www.company.example"));
				}
			});
			
			Button bn_map = (Button)findViewById(R.id.bn_map);
			bn_map.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Menu5DetailActivity.this, Menu5MapActivity.class);
					intent.putExtra("url", xml.getProperty("weburl", ""));
					intent.putExtra("name", xml.getProperty("dealername"));
					// lat and long must be numeric strings; for example "13.75" becomes the double
					// 13.75 for the map screen.
					intent.putExtra("lat", Double.valueOf(xml.getProperty("lat")));
					intent.putExtra("lng", Double.valueOf(xml.getProperty("long")));
					// Request code EXIT_REQUEST is shared by the map and news screens.
					// onActivityResult finishes this screen when either returns RESULT_OK.
					startActivityForResult(intent, Agent.EXIT_REQUEST);
				}
			});
			
			Button bn_activity = (Button)findViewById(R.id.bn_activity);
			bn_activity.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Menu5DetailActivity.this, Menu5NewsActivity.class);
					intent.putExtra("url", xml.getProperty("weburl", ""));
					intent.putExtra("title", R.string.dealernewstitle_1);
					// type selects the feed section shown by the news screen: 0 for activities, 1
					// for promotions, 2 for others.
					intent.putExtra("type", 0);
					startActivityForResult(intent, Agent.EXIT_REQUEST);
				}
			});
			
			Button bn_promotion = (Button)findViewById(R.id.bn_promotion);
			bn_promotion.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Menu5DetailActivity.this, Menu5NewsActivity.class);
					intent.putExtra("url", xml.getProperty("weburl", ""));
					intent.putExtra("title", R.string.dealernewstitle_2);
					intent.putExtra("type", 1);
					startActivityForResult(intent, Agent.EXIT_REQUEST);
				}
			});
			
			Button bn_news = (Button)findViewById(R.id.bn_news);
			bn_news.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Menu5DetailActivity.this, Menu5NewsActivity.class);
					intent.putExtra("url", xml.getProperty("weburl", ""));
					intent.putExtra("title", R.string.dealernewstitle_3);
					intent.putExtra("type", 2);
					startActivityForResult(intent, Agent.EXIT_REQUEST);
				}
			});
			
			Button bn_fanpage = (Button)findViewById(R.id.bn_fanpage);
			bn_fanpage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Agent.gotoWeb(Menu5DetailActivity.this, "http://"+xml.getProperty("facebook", "www.company.example"));
				}
			});
		} catch (Exception ex) {}
		
		// This runs after the try block, so a session exists even if parsing failed. It restores a
		// saved session, or else creates one, and makes it active so the later getActiveSession
		// calls find it. A session created with a loaded token is opened for reading at once.
		Session session = Session.getActiveSession();
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(this, null, statusCallback, savedInstanceState);
			}
			if (session == null) {
				session = new Session(this);
			}
			Session.setActiveSession(session);
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Any code other than EXIT_REQUEST is handed to the Facebook session, which needs it to
		// finish login and permission requests.
		case Agent.EXIT_REQUEST:
			// Only a child that returns RESULT_OK closes this screen; its back button finishes
			// without a result, which leaves this screen open.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		default:
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data); 
		}
	}
	
    @Override
    public void onStart() {
        super.onStart();
        // The callback is registered only between onStart and onStop.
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
        // Saving the session lets onCreate's restoreSession rebuild it when the activity is
        // recreated.
        Session.saveSession(session, outState);
    }

	/**
	 * Calls publishStory only while a share is pending and the session reports OPENED or
	 * OPENED_TOKEN_UPDATED.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// When the Session is opened after a share was requested, publish the story
			if (state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED) {
				if (isPublishing) {
					publishStory();
				}
			}
		}
	}

    /**
     * Builds the feed parameters from xml and shows the share dialog, but only once the session
     * holds publish_actions.
     */
    private void publishStory() {
        Session session = Session.getActiveSession();

        if (session != null) {

            // Check for publish permissions  
            List<String> permissions = session.getPermissions();
            // If publish_actions is missing, permission is requested and no dialog is shown now.
            // With isPublishing still set, a later OPENED_TOKEN_UPDATED callback runs this method
            // again.
            if (!isSubsetOf(PERMISSIONS, permissions)) {
                Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS);
                session.requestNewPublishPermissions(newPermissionsRequest);
                return;
            }
            
            // caption and link both use the bare weburl, and description joins the address and the
            // labelled phone number with a space.
            Bundle params = new Bundle();
            params.putString("name", xml.getProperty("dealername", ""));
            params.putString("caption", xml.getProperty("weburl", ""));
            params.putString("description", xml.getProperty("address", "")+" "+
            		"โทรศัพท์: "+xml.getProperty("tel", ""));
            params.putString("link", xml.getProperty("weburl", ""));
            // The picture uses the same address that onCreate builds for the cached bitmap.
            params.putString("picture", "http://dealerapi.example/api-map"+xml.getProperty("image"));

            WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(this, Session.getActiveSession(), params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

				@Override
				public void onComplete(Bundle values, FacebookException error) {
					if (error == null) {
						// When the story is posted, show a success message.
						final String postId = values.getString("post_id");
						// A success message appears only when a post_id comes back; a completion
						// with no post id shows nothing.
						if (postId != null) {
							Toast.makeText(Menu5DetailActivity.this, "แชร์ไปยังเฟชบุ๊คเรียบร้อยค่ะ", Toast.LENGTH_SHORT).show();
						}
					} else if (error instanceof FacebookOperationCanceledException) {
						// User clicked the "x" button
					} else {
						// Any other failure is shown as the exception's own text.
						Toast.makeText(Menu5DetailActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
					}
				}
			}).build();
            feedDialog.show();
        }
    }

    /**
     * Returns true when every element of subset is in superset, so an empty subset always gives
     * true.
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
