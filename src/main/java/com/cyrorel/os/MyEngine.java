/*
 * Lazily created process-wide singleton holding a Context and the activity class used to host
 * pages during navigation.
 */
package com.cyrorel.os;

import android.app.Activity;
import android.content.Context;

public class MyEngine {

	private Context context;
	private Class<?> sdkActivityClass;

	private static MyEngine engine;

	public static MyEngine getEngine() {
		if (engine == null) {
			engine = new MyEngine();
		}
		return engine;
	}

	private MyEngine() {

	}

	public final void setContext(Context context) {
		this.context = context;
	}

	public final Context getContext() {
		return this.context;
	}

	/**
	 * Casts the stored context, so it throws ClassCastException when that context is not an
	 * Activity.
	 */
	public final Activity getActivity() {
		return (Activity) this.context;
	}

	/**
	 * Needs setContext first; with no context set this throws NullPointerException.
	 */
	public final Context getApplicationContext() {
		return this.context.getApplicationContext();
	}

	public final void setSDKActivityClass(Class<?> sdkActivityClass) {
		this.sdkActivityClass = sdkActivityClass;
	}

	/**
	 * Null until setSDKActivityClass is called; DialogPageActivity builds every navigation intent
	 * with it.
	 */
	public final Class<?> getSDKActivityClass() {
		return this.sdkActivityClass;
	}
}
