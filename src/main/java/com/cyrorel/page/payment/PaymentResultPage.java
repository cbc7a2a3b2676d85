/*
 * Shows the outcome of a payment in a dialog page. onCreate binds the title, close button, icon
 * and text, then reads the boolean stored under SUCCESS in the page arguments. The layout's own
 * icon and text stay when the flag is true or absent, and only a false flag swaps in the failure
 * drawable and string. Both the close button and the back key finish the hosting activity.
 */
package com.cyrorel.page.payment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrorel.page.abroad.AbstractDialogPage;
import com.cyrorel.util.Res;

public class PaymentResultPage extends AbstractDialogPage implements View.OnClickListener{

    public static final String SUCCESS = "success";

    private TextView textTitle;
    private View buttonClose;
    private ImageView image;
    private TextView text;

    /**
     * Defaults to true, so a page opened without arguments or without the SUCCESS key shows the
     * success state.
     */
    private boolean success = true;

    @Override
    public int createLayoutId() {
        return Res.getLayoutId("payment_result_activity");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 标题
        textTitle = (TextView)findViewById(Res.getViewId("title_text"));
        textTitle.setText(Res.getString("payment_order_title"));

        // 关闭按钮
        buttonClose = findViewById(Res.getViewId("title_button_close"));
        buttonClose.setOnClickListener(this);

        // 图标
        image = (ImageView)findViewById(Res.getViewId("payment_result_image"));

        // 文本
        text = (TextView)findViewById(Res.getViewId("payment_result_text"));

        // 是否成功
        if (getPageArgs()!=null && getPageArgs().containsKey(
                SUCCESS)){
            success = getPageArgs().getBoolean(
                    SUCCESS);
        }
        // Only the failure case changes the views, so the success icon and text must already be
        // set by the payment_result_activity layout.
        if (!success){
            image.setImageResource(Res.getDrawableId("payment_fail"));
            text.setText(Res.getStringId("payment_fail"));
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes the whole activity instead of stepping back through the page stack, the
        // same as the close button.
        getActivity().finish();
    }

    // 点击事件触发.
    @Override
    public void onClick(View v) {
        if (v.equals(buttonClose)){
            getActivity().finish();
        }
    }

}
