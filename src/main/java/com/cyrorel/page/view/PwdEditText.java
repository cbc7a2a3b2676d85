/*
 * Draws an EditText as a white rounded box split into six cells, with one filled dot per typed
 * character, and reports the text once it reaches six characters. onTextChanged records the length
 * and invalidates, which makes onDraw repaint the dots. The finish listener is set separately and
 * may be null.
 */
package com.cyrorel.page.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;

public class PwdEditText extends EditText {

    /**
     * Cell count: onDraw divides the width by it, and onTextChanged compares the text length
     * against it.
     */
    private final int PWD_LENGTH = 6;
    private int mInputLength;

    private Paint backgroundPaint;
    private Paint rectPaint;
    private Paint pwdPaint;

    public PwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setStyle(Paint.Style.FILL);

        rectPaint = new Paint();// 设置个新的画笔对象
        rectPaint.setColor(Color.LTGRAY);// 设置画笔的颜色
        rectPaint.setStyle(Paint.Style.STROKE);// 设置样式为空心矩形
        rectPaint.setAntiAlias(true);

        pwdPaint = new Paint();
        pwdPaint.setColor(Color.BLACK);
        pwdPaint.setStyle(Paint.Style.FILL);
        pwdPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The box, dividers and dots are drawn after super.onDraw, so they cover whatever the
        // EditText itself paints.
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // The float-coordinate drawRoundRect overload exists only from API 21. Older versions go
        // through a RectF with the same 5 px corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawRoundRect(0, 0, width, height, 5, 5, backgroundPaint);
            canvas.drawRoundRect(0, 0, width, height, 5, 5, rectPaint);
        } else {
            canvas.drawRoundRect(new RectF(0, 0, width, height), 5, 5, backgroundPaint);
            canvas.drawRoundRect(new RectF(0, 0, width, height), 5, 5, rectPaint);// 绘制小矩形的边框
        }

        // Integer division: a width of 600 gives 100 px cells, and any remainder is left over past
        // the last cell.
        final int pwdW = width / PWD_LENGTH;// 每一道竖线之间的距离

        // 横向绘制线
        for (int i = 1; i < PWD_LENGTH; i++) { // 绘制5道线（这里没有必要绘制第一道0线，且width位置也无需绘制）
            // Draws dividers at pwdW*1 to pwdW*5, for example 100, 200, ..., 500 for a width of
            // 600; the outer edges already come from the border.
            canvas.drawLine(pwdW * i, 0, pwdW * i, height, rectPaint);
        }

        int side = pwdW > height ? height : pwdW;
        // For example, width 600 and height 80 give pwdW 100, side 80 and r 10, and dot i sits at
        // (50+100*i, 40).
        int r = side / 8;// 圆点的半径设为格子宽高中较小者的8分之1
        for (int i = 0; i < mInputLength; i++) { // 绘制填充的点
            int cx = pwdW / 2 + pwdW * i;
            int cy = height / 2;
            canvas.drawCircle(cx, cy, r, pwdPaint);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        mInputLength = text.toString().length();
        invalidate();// 重新绘制

        // Fires on every change that leaves exactly six characters, so deleting and retyping the
        // sixth character fires it again.
        if (mInputLength == PWD_LENGTH && mOnInputFinishListener != null) {
            mOnInputFinishListener.onInputFinish(text.toString());
        }
    }

    private OnInputFinishListener mOnInputFinishListener;

    public void setOnInputFinishListener(OnInputFinishListener onInputFinishListener){
        mOnInputFinishListener = onInputFinishListener;
    }

    public interface OnInputFinishListener {
        void onInputFinish(String currentPwd);
    }
}
