package com.cyrorel.utils;

import android.content.Context;
import android.content.res.Resources;

import com.cyrorel.os.MyEngine;

/**
 * Looks resources up by their full name in the package of the engine's context.
 */
public class ResUtil {

	public static int getLayoutId(String name) {
		return getId(name, "layout");
	}

	public static int getViewId(String name) {
		return getId(name, "id");
	}

	public static int getDrawableId(String name) {
		return getId(name, "drawable");
	}

	public static int getStringId(String name) {
		return getId(name, "string");
	}

	/**
	 * Throws Resources.NotFoundException for a missing name: callers catch it to use a fallback.
	 */
	public static String getString(String name) {
		return MyEngine.getEngine().getContext().getString(getStringId(name));
	}

	/**
	 * getIdentifier returns 0 for an unknown name; turning that into NotFoundException keeps 0
	 * from being passed on as a resource id.
	 */
	private static int getId(String name, String type) {
		Context context = MyEngine.getEngine().getContext();
		int id = context.getResources().getIdentifier(name, type, context.getPackageName());
		if (id == 0) {
			throw new Resources.NotFoundException(type + "/" + name);
		}
		return id;
	}
}
