// Stand-in for the Facebook SDK error given when the user cancels a dialog.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException() {
		super("Operation canceled by the user");
	}
}
