/*
 * Wraps a string in a SpannableString whose whole length carries one clickable span. The optional
 * color and click listener are read from this object when the span is drawn or tapped, so setting
 * them after getSpan still takes effect.
 */
package com.cyrorel.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class TextViewSpan {
    private String string;

    private OnClick click;

    private Integer color;

    public TextViewSpan(String string) {
        this.string = string;
    }

    public void setOnClick(OnClick click) {
        this.click = click;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public SpannableString getSpan() {
        ClickableSpan clickableSpan = new MyClickableSpan();
        SpannableString spanableInfo = new SpannableString(string);
        // INCLUSIVE_EXCLUSIVE means text inserted at the start joins the span and text inserted at
        // the end does not.
        spanableInfo.setSpan(clickableSpan, 0, string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanableInfo;
    }

    private class MyClickableSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            if (color != null) {
                ds.setColor(color);
            }
        }

        public void onClick(View view) {
            if (click != null) {
                click.onTextViewSpanClick();
            }
        }
    }

    public interface OnClick {
        void onTextViewSpanClick();
    }
}
