// Stand-in for the Facebook SDK's share dialog: checks the content, shows it in ShareActivity and reports the user's choice.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.internal.ShareActivity;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

	private static final int REQUEST_CODE = 64207;

	private final Activity activity;
	private FacebookCallback<Sharer.Result> callback;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
		this.callback = callback;
		((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
			@Override
			public boolean onActivityResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK && data != null) {
					callback.onSuccess(new Sharer.Result());
				} else {
					callback.onCancel();
				}
				return true;
			}
		});
	}

	public void show(ShareLinkContent content) {
		if (content.getContentUrl() != null && !ShareActivity.isWebUri(content.getContentUrl())) {
			fail("Content Url must be an http:// or https:// url");
			return;
		}
		if (content.getImageUrl() != null && !ShareActivity.isWebUri(content.getImageUrl())) {
			fail("Image Url must be an http:// or https:// url");
			return;
		}
		Intent intent = new Intent(activity, ShareActivity.class);
		intent.putExtra(ShareActivity.EXTRA_LINES, new String[] { String.valueOf(content.getContentTitle()),
				String.valueOf(content.getContentDescription()), String.valueOf(content.getContentUrl()),
				String.valueOf(content.getImageUrl()) });
		intent.putExtra(ShareActivity.EXTRA_ACTION, "Post");
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	private void fail(String message) {
		if (callback != null) {
			callback.onError(new FacebookException(message));
		}
	}
}
