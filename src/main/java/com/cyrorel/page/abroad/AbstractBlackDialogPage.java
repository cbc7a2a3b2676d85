/*
 * Sizes a dialog page from the screen: portrait takes 80% of the width and 40% of the height,
 * landscape takes 80% of the width with a 16:9 height, and any other orientation wraps its
 * content.
 */
package com.cyrorel.page.abroad;

import android.content.res.Configuration;
import android.view.ViewGroup;

import com.cyrorel.os.DialogPage;

public class AbstractBlackDialogPage extends DialogPage {

	public ViewGroup.LayoutParams getLayoutParams() {
		int orientation = getContext().getResources().getConfiguration().orientation;
		int width = getContext().getResources().getDisplayMetrics().widthPixels;
		int height = getContext().getResources().getDisplayMetrics().heightPixels;

		int w = ViewGroup.LayoutParams.WRAP_CONTENT;
		int h = ViewGroup.LayoutParams.WRAP_CONTENT;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			w = (int) (width * 0.8d);
			h = (int) (height * 0.4d);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			w = (int) (width * 0.8);
			h = (int) (width * 0.8 * 9d / 16d);
		}
		return new ViewGroup.LayoutParams(w, h);
	}
}
