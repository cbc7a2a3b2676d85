// Stand-in for the Facebook SDK's app-invite dialog: checks the invite, shows it in ShareActivity and reports the user's choice.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.internal.ShareActivity;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

	private static final int REQUEST_CODE = 64210;

	public static final class Result {
	}

	private final Activity activity;
	private FacebookCallback<Result> callback;

	public AppInviteDialog(Activity activity) {
		this.activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
		this.callback = callback;
		((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
			@Override
			public boolean onActivityResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK && data != null) {
					callback.onSuccess(new Result());
				} else {
					callback.onCancel();
				}
				return true;
			}
		});
	}

	public void show(AppInviteContent content) {
		if (content.getApplinkUrl() == null || !ShareActivity.isWebUri(Uri.parse(content.getApplinkUrl()))) {
			fail("Must specify an http:// or https:// applinkUrl");
			return;
		}
		if (content.getPreviewImageUrl() != null && !ShareActivity.isWebUri(Uri.parse(content.getPreviewImageUrl()))) {
			fail("Preview Image Url must be an http:// or https:// url");
			return;
		}
		Intent intent = new Intent(activity, ShareActivity.class);
		intent.putExtra(ShareActivity.EXTRA_LINES, new String[] { content.getApplinkUrl(),
				String.valueOf(content.getPreviewImageUrl()) });
		intent.putExtra(ShareActivity.EXTRA_ACTION, "Invite");
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	private void fail(String message) {
		if (callback != null) {
			callback.onError(new FacebookException(message));
		}
	}
}
