package com.android.gl2jni;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cyrorel.BillingService;
import com.facebook.CallbackManager;
import com.snail.google.gameservice.PlayGame;
import com.snail.jointoperation.SnailJointOperationHandler;
import com.snail.jointoperation.SnailJointOperationSDK;
import com.snail.jointoperation.SnailJonitOperationJni;
import com.snail.twitter.util.ConstantValues;
import com.snail.twitter.util.TwitterUtil;

import java.io.File;

/**
 * The game's launcher activity: loads the engine, builds the SDK handler and hands the
 * lifecycle, activity results and the Twitter callback on to the SDK and the engine.
 */
public class GL2JNIActivity extends Activity {

	static {
		// The engine library loads once, when the class is first used, so its native methods are
		// ready before any lifecycle call reaches the engine.
		System.loadLibrary("gl2jni");
	}

	// Directory of config.ini and the voice files; ends with a separator.
	private static String sSetUpPath = null;

	private static final String DOC_NAME = "jp";

	private CallbackManager mCallbackManager;

	public static String getSetUpPath() {
		return sSetUpPath;
	}

	public static String getDocName() {
		return DOC_NAME;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String dir = SnailJointOperationSDK.getDiskFileDir(this);
		// If the SDK gives no disk directory, the app's internal files directory is used, so
		// sSetUpPath is never built from null.
		if (dir == null) {
			dir = getFilesDir().getPath();
		}
		// With the separator added, callers can append a file name directly, for example dir + "/"
		// + "config.ini".
		sSetUpPath = dir + File.separator;

		// This must exist before the handler that receives it is built, and before
		// onActivityResult forwards results to it.
		mCallbackManager = CallbackManager.Factory.create();
		TwitterUtil.getInstance().initKey(this, getString(com.snail.jointoperation.R.string.twitter_consumer_key),
				getString(com.snail.jointoperation.R.string.twitter_consumer_secret));
		SnailJointOperationHandler handler = new SnailJointOperationHandler(this, getMainLooper(),
				mCallbackManager, TwitterUtil.getInstance());
		SnailJointOperationSDK.setActivity(this, handler);
		SnailJointOperationSDK.initExceptionHandler(this, SnailJointOperationSDK.ChannelName());

		DataCollect.setActivity(this);
		DataCollect.ActiveAd(this);
		DataCollect.onCreate();
		PlayGame.getInstance().setGameActivity(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, a later getIntent() would still return the intent that first launched
		// the activity.
		setIntent(intent);
		// The Twitter authorization page sends its callback URL back to this activity.
		Uri uri = intent.getData();
		if (uri != null && uri.toString().startsWith(ConstantValues.TWITTER_CALLBACK_URL)) {
			TwitterUtil.getInstance().resume(uri);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		DataCollect.onResume();
		SnailJointOperationSDK.onResume();
		SnailJonitOperationJni.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		DataCollect.onPause();
		SnailJointOperationSDK.onPause();
		SnailJonitOperationJni.onPause();
	}

	@Override
	protected void onDestroy() {
		// The engine is torn down first, then the SDK, and super.onDestroy() runs last.
		SnailJonitOperationJni.onDestroy();
		SnailJointOperationSDK.onDestroy();
		BillingService.userCenterFloatViewDestory(this);
		super.onDestroy();
	}

	/**
	 * super.onBackPressed() is never called, so the back key does not finish the activity by
	 * itself.
	 */
	@Override
	public void onBackPressed() {
		// The engine decides what the back key does (e.g. exitApp).
		SnailJonitOperationJni.onBackPressed();
	}
}
