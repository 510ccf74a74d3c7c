package com.dalratix.myyamaha;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionState;
import com.dalratix.myyamaha.enums.KEYS;
import com.dalratix.myyamaha.manager.GAmanager;
import com.privolor.libs.fn.ZSharePref;

import utils.ENUM;

/**
 * Launcher. A stored Facebook token goes straight to the menu; otherwise the user logs in or
 * enters without logging in. Opened from the menu with "isFromMain", it forgets the token first.
 */
public class SplashActivity extends Activity {
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	private boolean isLogging = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GAmanager.getInstance().sendEvent(ENUM.Open_App.GET(), ENUM.Open_App.GET());

		String key = KEYS.KEY.SHAREPREF_FACEBOOK_TOKEN.GETKEY();
		if (getIntent().getBooleanExtra("isFromMain", false)) {
			// A null value removes the key, and the menu tests the key for null.
			ZSharePref.putString(this, key, null);
		} else if (ZSharePref.getString(this, key) != null) {
			gotoMain(true);
			return;
		}

		setContentView(R.layout.layout_splash);

		Button bn_login = (Button) findViewById(R.id.bn_login);
		bn_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isLogging = true;
				Session.openActiveSession(SplashActivity.this, true, statusCallback);
			}
		});

		Button bn_enter = (Button) findViewById(R.id.bn_enter);
		bn_enter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gotoMain(false);
			}
		});
	}

	private void gotoMain(boolean isLogin) {
		Intent intent = new Intent(this, MainMenuActivity.class);
		intent.putExtra("isLogin", isLogin);
		startActivity(intent);
		finish();
	}

	/**
	 * Closes the active session and clears its cached token. The stored token is removed when the
	 * splash opens with "isFromMain".
	 */
	public static void onClickLogout() {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (isLogging && session.isOpened()) {
				isLogging = false;
				ZSharePref.putString(SplashActivity.this, KEYS.KEY.SHAREPREF_FACEBOOK_TOKEN.GETKEY(), session.getAccessToken());
				GAmanager.getInstance().sendEvent(ENUM.Login.GET(), ENUM.Login.GET());
				gotoMain(true);
			}
		}
	}
}
