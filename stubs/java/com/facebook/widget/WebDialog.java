// Stand-in for the Facebook SDK feed dialog: a plain Dialog listing the post's fields with "Share" and "Cancel".
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.FacebookException;

public class WebDialog extends Dialog {
	private static int posts;
	private OnCompleteListener listener;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class FeedDialogBuilder {
		private final Context context;
		private final Bundle params;
		private OnCompleteListener listener;

		/**
		 * The session argument is ignored, whereas the real builder takes the dialog's access
		 * token from it.
		 */
		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			this.context = context;
			this.params = params;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, params, listener);
		}
	}

	WebDialog(Context context, final Bundle params, OnCompleteListener l) {
		super(context);
		listener = l;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (String key : new String[] { "name", "caption", "description", "link", "picture" }) {
			TextView tv = new TextView(context);
			tv.setText(key + ": " + params.getString(key, ""));
			layout.addView(tv);
		}
		Button share = new Button(context);
		share.setText("Share");
		share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle values = new Bundle();
				values.putString("post_id", Session.USER_ID + "_" + (++posts));
				Log.i("WebDialog", "posted " + values.getString("post_id") + ": " + params);
				finish(values, null);
			}
		});
		layout.addView(share);
		Button cancel = new Button(context);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish(null, new FacebookOperationCanceledException());
			}
		});
		layout.addView(cancel);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				finish(null, new FacebookOperationCanceledException());
			}
		});
		setContentView(layout);
	}

	private void finish(Bundle values, FacebookException error) {
		OnCompleteListener l = listener;
		listener = null;
		dismiss();
		if (l != null) {
			l.onComplete(values, error);
		}
	}
}
