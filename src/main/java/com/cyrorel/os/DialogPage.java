package com.cyrorel.os;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of every page shown by DialogPageActivity: the host Activity is the page's context and page
 * manager, and the lifecycle callbacks do nothing unless a page overrides them.
 */
public class DialogPage implements IPage {

	private Activity activity;
	private Bundle args;
	private View contentView;

	public DialogPage() {
	}

	@Override
	public Activity getActivity() {
		return activity;
	}

	@Override
	public IPageManager getPageManager() {
		// The host activity must implement IPageManager, or this throws ClassCastException.
		return (IPageManager) activity;
	}

	@Override
	public View findViewById(int id) {
		if (contentView != null) {
			View view = contentView.findViewById(id);
			if (view != null) {
				return view;
			}
		}
		// setActivity must have been called before this.
		return activity.findViewById(id);
	}

	@Override
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	public int createLayoutId() {
		// 0 is not a layout, so a page that shows a view must override this before onCreateView
		// inflates it.
		return 0;
	}

	@Override
	public Context getContext() {
		return activity;
	}

	@Override
	public Bundle getPageArgs() {
		return args;
	}

	@Override
	public void setPageArgs(Bundle args) {
		this.args = args;
	}

	public View onCreateView() {
		// Inflated without a parent, so the root's layout attributes are dropped; getLayoutParams
		// supplies the size instead.
		contentView = LayoutInflater.from(activity).inflate(createLayoutId(), null);
		return contentView;
	}

	public ViewGroup.LayoutParams getLayoutParams() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onBackPressed() {
		// Back goes to the page manager's backward() rather than to the activity.
		getPageManager().backward();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
	}
}
