/*
 * Sizes a dialog page from the screen: portrait takes 90% of the width and 60% of the height, and
 * landscape takes 80% of the width with a 16:9 height.
 */
package com.cyrorel.page.abroad;

import android.content.res.Configuration;
import android.view.ViewGroup;

import com.cyrorel.os.DialogPage;

public class AbstractDialogPage extends DialogPage {

	public ViewGroup.LayoutParams getLayoutParams() {
		int orientation = getContext().getResources().getConfiguration().orientation;
		int width = getContext().getResources().getDisplayMetrics().widthPixels;
		int height = getContext().getResources().getDisplayMetrics().heightPixels;

		int w = ViewGroup.LayoutParams.WRAP_CONTENT;
		int h = ViewGroup.LayoutParams.WRAP_CONTENT;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			w = (int) (width * 0.9d);
			h = (int) (height * 0.6d);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			w = (int) (width * 0.8);
			// The landscape height comes from the width, not the screen height; a 1920 px wide
			// screen gives w = 1536 and h = 1536 * 9 / 16 = 864.
			h = (int) (width * 0.8 * 9d / 16d);
		}
		return new ViewGroup.LayoutParams(w, h);
	}
}
