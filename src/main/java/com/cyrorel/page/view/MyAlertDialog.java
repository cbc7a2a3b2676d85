/*
 * Builds and shows a custom dialog from the my_alert_dialog layout, with an optional title, an
 * optional message and up to two buttons. The setters only store values in fields. create(), which
 * show() calls, reads all of them into a fresh Dialog, so everything must be set before show();
 * later changes only reach the next show(). Each button dismisses the dialog first and then calls
 * its listener. getLayoutParams() sizes the window from the screen width, and the static show()
 * helpers cover the one-button message case.
 */
package com.cyrorel.page.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cyrorel.util.Res;

public class MyAlertDialog {

    private Context context;

    private CharSequence title;
    private CharSequence message;
    private CharSequence positiveText;
    private CharSequence negativeText;

    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    private boolean isCancelable = true;
    private boolean isCanceledOnTouchOutside;

    /**
     * Replaced by a new Dialog on every create(). The button click handlers read this field, so
     * they act on whichever dialog was created last.
     */
    private Dialog dialog;

    public MyAlertDialog(Context context) {
        this.context = context;
    }

    /**
     * Builds a new dialog only when none is on screen, so calling show() twice in a row does not
     * stack two dialogs.
     */
    public void show() {
        if (dialog == null || !dialog.isShowing()) {
            create();
            dialog.show();
        }
    }

    /**
     * Does nothing before the first show(), because the field is still null then.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
    }

    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
    }

    public void setCancelable(boolean isCancelable) {
        this.isCancelable = isCancelable;
    }

    public void setCanceledOnTouchOutside(boolean isCanceledOnTouchOutside) {
        this.isCanceledOnTouchOutside = isCanceledOnTouchOutside;
    }

    private void create() {
        dialog = new Dialog(context);
        // requestFeature must run before setContentView below, since Android rejects feature
        // requests once content is set. The transparent window background lets the inflated layout
        // draw its own frame.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);

        int layoutId = Res.getLayoutId("my_alert_dialog");
        View dialogView = LayoutInflater.from(context).inflate(layoutId, null);
        dialog.setContentView(dialogView, getLayoutParams());

        // The views are looked up on the dialog only after setContentView, so they come from the
        // layout just inflated. These locals shadow the title and message fields, which is why the
        // fields are read through this.
        TextView title = (TextView) dialog.findViewById(Res.getViewId("alert_dialog_text_title"));
        TextView message = (TextView) dialog.findViewById(Res.getViewId("alert_dialog_text_message"));
        View buttonLayout = dialog.findViewById(Res.getViewId("alert_dialog_button_layout"));
        Button positiveButton = (Button) dialog.findViewById(Res.getViewId("alert_dialog_button_positive"));
        Button negativeButton = (Button) dialog.findViewById(Res.getViewId("alert_dialog_button_negative"));
        View splitView = dialog.findViewById(Res.getViewId("alert_dialog_split"));

        if (this.title == null) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(this.title);
        }

        if (this.message == null) {
            message.setVisibility(View.GONE);
        } else {
            message.setText(this.message);
        }

        // With no button text at all, the whole button row is hidden; the single-button cases are
        // handled below.
        if (positiveText == null && negativeText == null) {
            buttonLayout.setVisibility(View.GONE);
        }

        if (positiveText == null) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setText(positiveText);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismiss runs before the listener, so a dialog the listener opens is not
                    // covered by this one. The listener gets 1 as which for positive and 0 for
                    // negative.
                    dialog.dismiss();
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, 1);
                    }
                }
            });
        }

        if (negativeText == null) {
            negativeButton.setVisibility(View.GONE);
            // The divider is hidden only together with the negative button, so a lone positive
            // button shows no separator.
            splitView.setVisibility(View.GONE);
        } else {
            negativeButton.setText(negativeText);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, 0);
                    }
                }
            });
        }
    }

    /**
     * The width is a share of the screen width in pixels: 0.9 in portrait, 0.5 in landscape, and
     * WRAP_CONTENT for any other orientation value; the height always wraps. For example, 1080 px
     * in portrait gives (int)(1080*0.9)=972, and 1920 px in landscape gives 960.
     */
    private ViewGroup.LayoutParams getLayoutParams() {
        int orientation = context.getResources().getConfiguration().orientation;
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int multipleWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        int multipleHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            multipleWidth = (int) (width * 0.9);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            multipleWidth = (int) (width * 0.5);
        }
        return new ViewGroup.LayoutParams(multipleWidth, multipleHeight);
    }

    /**
     * One-button alert: the message with an http_ok button whose null listener means a tap only
     * dismisses.
     */
    public static void show(Context context, CharSequence message) {
        MyAlertDialog dialog = new MyAlertDialog(context);
        dialog.setMessage(message);
        dialog.setPositiveButton(Res.getString("http_ok"), null);
        dialog.show();
    }

    /**
     * Same as above, but the given listener runs after the dialog is dismissed.
     */
    public static void show(Context context, CharSequence message, DialogInterface.OnClickListener positiveListener) {
        MyAlertDialog dialog = new MyAlertDialog(context);
        dialog.setMessage(message);
        dialog.setPositiveButton(Res.getString("http_ok"), positiveListener);
        dialog.show();
    }

}
