/*
 * Gives a dialog page an empty RelativeLayout built in code instead of an inflated layout, sized
 * like the other dialog pages: 90% by 60% of the screen in portrait, 80% wide with a 16:9 height
 * in landscape.
 */
package com.cyrorel.page.abroad;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cyrorel.os.DialogPage;

public class AbstractEmptyDialogPage extends DialogPage {
	
	public View onCreateView() {
		return new RelativeLayout(getContext());
	}
	
	public ViewGroup.LayoutParams getLayoutParams() {
		int orientation = getContext().getResources().getConfiguration().orientation;
		int width = getContext().getResources().getDisplayMetrics().widthPixels;
		int height = getContext().getResources().getDisplayMetrics().heightPixels;

		// Any orientation other than portrait or landscape leaves both sizes at WRAP_CONTENT.
		int w = ViewGroup.LayoutParams.WRAP_CONTENT;
		int h = ViewGroup.LayoutParams.WRAP_CONTENT;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			w = (int) (width * 0.9d);
			h = (int) (height * 0.6d);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			w = (int) (width * 0.8);
			h = (int) (width * 0.8 * 9d / 16d);
		}
		return new ViewGroup.LayoutParams(w, h);
	}
}
