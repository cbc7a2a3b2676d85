/*
 * Runs a once-per-second countdown on a Button. A Timer thread fires every second, but each tick
 * only posts work to the main looper, so all button changes happen on the UI thread. The text
 * shows the seconds left and clicks stay disabled until zero. At zero the text, text colors and
 * background saved in the constructor are put back. Calling start again cancels the running timer
 * and starts a fresh count, and the tick after zero cancels the timer.
 */
package com.cyrorel.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

public class ButtonCountDown {

    private Button button;

    private Timer timer;

    private Handler handler;

    /**
     * Seconds still to show; set by start, then read and decremented only inside the runnable
     * posted to the main looper.
     */
    private int leaveSeconds;

    /**
     * 保存Button原始的样式
     */
    private Drawable buttonBackground;

    private ColorStateList buttonTextColors;

    private String buttonText;

    /**
     * The original look is captured here, so changes made to the button after construction are not
     * what gets restored.
     */
    public ButtonCountDown(Button button) {
        this.button = button;
        // 保存原点
        buttonBackground = button.getBackground();
        buttonTextColors = button.getTextColors();
        buttonText = button.getText().toString();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 从60开始计算
     */
    public void start() {
        start(60);
    }

    /**
     * 从某个值开始计时
     *
     * @param from 起始秒数
     */
    public void start(int from) {
        // Example: start(3) shows 3, 2 and 1 at 0, 1 and 2 seconds, restores the button at 3
        // seconds and cancels the timer at 4 seconds.
        leaveSeconds = from;
        // Cancelling the old timer first means only one timer keeps ticking for this button.
        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            if (leaveSeconds > 0) {
                                button.setClickable(false);
                                button.setTextColor(Color.WHITE);
                                button.setText(String.valueOf(leaveSeconds));
                            } else if (leaveSeconds == 0) {
                                button.setClickable(true);
                                button.setBackground(buttonBackground);
                                button.setTextColor(buttonTextColors);
                                button.setText(buttonText);
                            } else {
                                stop();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        leaveSeconds--;
                    }
                });
            }
        };
        timer.schedule(task, 0, 1000);
    }

    /**
     * 停止
     */
    public void stop() {
        if (timer != null) {
            timer.cancel();
        }
    }
}
