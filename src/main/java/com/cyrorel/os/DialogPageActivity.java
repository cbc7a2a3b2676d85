/*
 * Hosts one DialogPage inside an Activity: onCreate reads the page class name from the intent,
 * creates it by reflection, hands it the args and this activity, installs its view, and every
 * later lifecycle, result and permission callback is passed on to it. Navigation never swaps pages
 * in place; forward and backward finish this activity and start a fresh one of the class MyEngine
 * reports, naming the target page in the extras. A static stack shared by all instances remembers
 * pages to return to, and finish empties it.
 */
package com.cyrorel.os;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.Stack;

public class DialogPageActivity extends Activity implements IPageManager {

	public static final String TAG_CLASS = "class";
	public static final String TAG_ARGS = "args";

	private Class<?> pageClass;
	private DialogPage currentPage;
	/**
	 * Static, so it is shared by every instance and outlives each activity; the most recently
	 * saved page is on top.
	 */
	private static Stack<DialogPageData> stack = new Stack<DialogPageData>();
	private Bundle args;

	@Override
	protected void onRestart() {
		super.onRestart();
		if (currentPage != null) {
			currentPage.onRestart();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (currentPage != null) {
			currentPage.onStart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (currentPage != null) {
			currentPage.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (currentPage != null) {
			currentPage.onPause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (currentPage != null) {
			currentPage.onStop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (currentPage != null) {
			currentPage.onDestroy();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (currentPage != null) {
			currentPage.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (currentPage != null) {
			currentPage.onConfigurationChanged(newConfig);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (currentPage != null) {
			currentPage.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (currentPage != null) {
			currentPage.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the class extra the activity finishes and then throws; if loading or casting the
		// class fails, or it has no usable no-arg constructor, the error is printed and the
		// activity finishes.
		if (getIntent().getExtras() != null && getIntent().hasExtra(TAG_CLASS)) {
			try {
				String className = getIntent().getStringExtra(TAG_CLASS);
				pageClass = Class.forName(className);
				currentPage = (DialogPage) pageClass.newInstance();
				if (getIntent().hasExtra(TAG_ARGS)) {
					args = getIntent().getBundleExtra(TAG_ARGS);
					currentPage.setPageArgs(args);
				}
			} catch (Exception e) {
				e.printStackTrace();
				this.finish();
			}
		} else {
			this.finish();
			throw new NullPointerException("class extra is null");
		}
		// Order matters: the page gets its activity before building its view, and its onCreate
		// runs only after that view is installed.
		if (currentPage != null) {
			currentPage.setActivity(this);
			setContentView(currentPage.onCreateView(),
					currentPage.getLayoutParams());
			currentPage.onCreate(savedInstanceState);
		}
	}

	/**
	 * Super is not called, so back does nothing unless the page acts, for example by calling
	 * backward.
	 */
	@Override
	public void onBackPressed() {
		if (currentPage != null) {
			currentPage.onBackPressed();
		}
	}

	/**
	 * Clears the whole shared stack; forward and backward call super.finish instead so saved
	 * entries survive the switch.
	 */
	@Override
	public void finish() {
		clearAllPageStack();
		super.finish();
	}

	@Override
	public void forward(Class<?> pageClass) {
		this.forward(pageClass, null, true);
	}

	@Override
	public void forward(Class<?> pageClass, Bundle args) {
		this.forward(pageClass, args, true);
	}

	@Override
	public void forward(Class<?> pageClass, boolean isSave) {
		this.forward(pageClass, null, isSave);
	}

	/**
	 * With isSave the current page's own class and args are pushed, not the target's; the target
	 * args may be null.
	 */
	@Override
	public void forward(Class<?> pageClass, Bundle args, boolean isSave) {
		super.finish();
		if (isSave) {
			stack.push(new DialogPageData(this.pageClass, this.args));
		}
		Intent intent = new Intent(this, MyEngine.getEngine()
				.getSDKActivityClass());
		intent.putExtra(DialogPageActivity.TAG_CLASS, pageClass.getName());
		intent.putExtra(DialogPageActivity.TAG_ARGS, args);
		this.startActivity(intent);
	}

	/**
	 * Pops the top entry and relaunches it with its saved args; with an empty stack it falls back
	 * to the default back behaviour.
	 */
	@Override
	public void backward() {
		if (!stack.isEmpty()) {
			super.finish();
			DialogPageData tempData = stack.pop();
			Intent intent = new Intent(this, MyEngine.getEngine()
					.getSDKActivityClass());
			intent.putExtra(DialogPageActivity.TAG_CLASS, tempData
					.getPageClass().getName());
			intent.putExtra(DialogPageActivity.TAG_ARGS, tempData.getArgs());
			this.startActivity(intent);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Pops at most count entries and stops removing once the stack is empty; count 3 with two
	 * entries empties it, and zero or negative does nothing.
	 */
	@Override
	public void clearPageStack(int count) {
		while (count > 0) {
			if (!stack.isEmpty()) {
				stack.pop();
			}
			count--;
		}
	}

	@Override
	public void clearAllPageStack() {
		stack.clear();
	}
}
