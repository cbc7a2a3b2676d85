package snail.fb.share;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;

/**
 * Facebook link sharing and app invites. initFB must run before shareText; results reach the
 * callbacks through the activity's CallbackManager.
 */
public class SnailFBShare {

	/**
	 * Set only by initFB, so shareText throws NullPointerException before it. Each initFB replaces
	 * the dialog and its callback with ones bound to the newest activity.
	 */
	private static ShareDialog sShareDialog = null;

	public static void initFB(Activity activity, CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		sShareDialog = new ShareDialog(activity);
		sShareDialog.registerCallback(callbackManager, callback);
	}

	/**
	 * Shares a link with its title, description and picture; empty addresses are left out.
	 */
	public static void shareText(String title, String description, String imageUrl, String contentUrl) {
		ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
				.setContentTitle(title)
				.setContentDescription(description);
		// Null or empty addresses are not parsed at all, so the built content simply has no URL.
		if (!TextUtils.isEmpty(contentUrl)) {
			builder.setContentUrl(Uri.parse(contentUrl));
		}
		if (!TextUtils.isEmpty(imageUrl)) {
			builder.setImageUrl(Uri.parse(imageUrl));
		}
		// The outcome reaches the callback given to initFB only if the activity passes its results
		// to that CallbackManager.
		sShareDialog.show(builder.build());
	}

	public static void facebookInvite(Activity activity, String appLinkUrl, String previewImageUrl,
			CallbackManager callbackManager, FacebookCallback<AppInviteDialog.Result> callback) {
		AppInviteContent content = new AppInviteContent.Builder()
				.setApplinkUrl(appLinkUrl)
				.setPreviewImageUrl(previewImageUrl)
				.build();
		// A fresh dialog for each invite, so every call registers its own callback on the given
		// manager.
		AppInviteDialog dialog = new AppInviteDialog(activity);
		dialog.registerCallback(callbackManager, callback);
		dialog.show(content);
	}
}
