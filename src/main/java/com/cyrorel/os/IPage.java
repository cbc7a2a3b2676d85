/*
 * Contract for a page run inside a host activity: the host gives it the activity and optional
 * args, then mirrors the activity's lifecycle, result, configuration, permission and back
 * callbacks onto it, while it offers view lookup and access to navigation.
 */
package com.cyrorel.os;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

/**
 * <p>
 * Description: Activity 抽象接口
 * </p>
 */
public interface IPage {
	public Activity getActivity();

	public IPageManager getPageManager();

	public View findViewById(int id);

	public void setActivity(Activity activity);

	public int createLayoutId();

	public Context getContext();

	public Bundle getPageArgs();

	/**
	 * DialogPageActivity calls this only when its intent carries the args extra, so the stored
	 * args can be null.
	 */
	public void setPageArgs(Bundle args);

	public void onCreate(Bundle savedInstanceState);

	public void onRestart();

	public void onStart();

	public void onResume();

	public void onPause();

	public void onStop();

	public void onDestroy();

	public void onSaveInstanceState(Bundle outState);

	public void onActivityResult(int requestCode, int resultCode, Intent data);

	public void onConfigurationChanged(Configuration newConfig);

	public void onBackPressed();

	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults);
}
