/*
 * Shows a news page in a web view and lets the user post it to a Facebook feed. onCreate reads the
 * share array, loads the page, and makes sure an active Session exists, because the lifecycle
 * methods use it without a null check. The share button sets isPublishing and opens the session.
 * SessionStatusCallback then calls publishStory once the session is open; publishStory first
 * secures publish permission and then builds a feed dialog from the share fields.
 */
package com.dalratix.myyamaha;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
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

import utils.ENUM;

/**
 * Shows one news item's page. Expects "id" (the item id) and "share" ({title, description HTML,
 * picture URL, link}) from Menu2Activity.
 */
public class Menu2DetailActivity extends Activity {
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	/**
	 * Never set back to false, so after the first tap on share every OPENED or
	 * OPENED_TOKEN_UPDATED state runs publishStory. The token update that follows the
	 * publish-permission request therefore brings up the dialog.
	 */
	private boolean isPublishing = false;
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	private String[] share;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_menu2detail);

		Intent intent = getIntent();
		share = intent.getStringArrayExtra("share");
		// Without the extra, four empty strings let the index reads in the analytics event and in
		// publishStory go ahead.
		if (share == null) share = new String[] { "", "", "", "" };

		GAmanager.getInstance().sendEvent(ENUM.News_Detail.GET(), share[0]);

		((TextView) findViewById(R.id.tv_navibar)).setText(R.string.menuicon_2);
		Button bn_back = (Button) findViewById(R.id.bn_back);
		bn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Button bn_home = (Button) findViewById(R.id.bn_home);
		bn_home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});

		WebView wv_news = (WebView) findViewById(R.id.wv_news);
		wv_news.getSettings().setJavaScriptEnabled(true);
		wv_news.setWebViewClient(new WebViewClient());
		wv_news.loadUrl(Agent.YAMAHA_NEWS_DETAIL_URL + intent.getStringExtra("id"));

		Button bn_share = (Button) findViewById(R.id.bn_share);
		bn_share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Set first: a session may open before the open call returns.
				isPublishing = true;
				Session session = Session.getActiveSession();
				// A created but unopened session is opened for reading with this activity's
				// callback. An opened or closed one goes through openActiveSession with the login
				// UI allowed.
				if (!session.isOpened() && !session.isClosed()) {
					session.openForRead(new Session.OpenRequest(Menu2DetailActivity.this).setCallback(statusCallback));
				} else {
					Session.openActiveSession(Menu2DetailActivity.this, true, statusCallback);
				}
			}
		});

		Session session = Session.getActiveSession();
		// Runs only when no session is active: one is restored from saved state if possible,
		// otherwise created, and then set active. A session that loaded a cached token is opened
		// for reading at once.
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
		// Hands login and permission results to the session so it can finish opening and fire the
		// callback.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onStart() {
		super.onStart();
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
		Session.saveSession(Session.getActiveSession(), outState);
	}

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if ((state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED) && isPublishing) {
				publishStory();
			}
		}
	}

	private void publishStory() {
		Session session = Session.getActiveSession();

		if (session != null) {
			// Without publish_actions it asks for the permission and returns; the resulting token
			// update reaches the callback, which calls this method again.
			if (!isSubsetOf(PERMISSIONS, session.getPermissions())) {
				session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, PERMISSIONS));
				return;
			}

			Bundle params = new Bundle();
			params.putString("name", share[0]);
			// The HTML description becomes plain text through Html.fromHtml; a null entry becomes
			// empty.
			params.putString("description", share[1] == null ? "" : Html.fromHtml(share[1]).toString());
			params.putString("picture", share[2]);
			params.putString("link", share[3]);

			WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(this, session, params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {
				@Override
				public void onComplete(Bundle values, FacebookException error) {
					// A post id means the post was made. A cancel is ignored, and any other error
					// is shown as its text.
					if (error == null) {
						if (values.getString("post_id") != null) {
							Toast.makeText(Menu2DetailActivity.this, "แชร์ไปยังเฟซบุ๊คเรียบร้อยค่ะ", Toast.LENGTH_SHORT).show();
						}
					} else if (!(error instanceof FacebookOperationCanceledException)) {
						Toast.makeText(Menu2DetailActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
					}
				}
			}).build();
			feedDialog.show();
		}
	}

	/**
	 * True when every item of subset is in superset; an empty subset gives true.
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
