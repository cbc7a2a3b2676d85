package com.cyrorel.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

public class DialogUtil {

	/**
	 * A cancelable loading dialog with a spinner; the caller shows and dismisses it.
	 */
	public static Dialog createLoadDialog(Context context) {
		Dialog dialog = new Dialog(context);
		// Must come before setContentView, or requestWindowFeature throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(new ProgressBar(context));
		// Back closes the dialog, a touch outside it does not.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
