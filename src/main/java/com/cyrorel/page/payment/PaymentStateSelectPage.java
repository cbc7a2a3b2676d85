/*
 * Lets the user pick a payment platform from a grid shown in a dialog page. onCreate only binds
 * the views. onResume either rebuilds the adapter from a PaymentStateResponse that is already
 * loaded or requests one through HttpApp, and onHttpResult parses the matching response and fills
 * the grid. createAdapter turns each platform, in the order of the response's index keys, into an
 * icon and a name. Tapping a cell finishes the activity and reports the chosen platform id and
 * name through the billing callback held in DataCache.
 */
package com.cyrorel.page.payment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cyrorel.data.DataCache;
import com.cyrorel.data.PaymentConstAbroad;
import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.page.abroad.AbstractDialogPage;
import com.cyrorel.session.abroad.PaymentStateSessionAbroad;
import com.cyrorel.session.response.PaymentStateResponse;
import com.cyrorel.util.Res;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentStateSelectPage extends AbstractDialogPage implements
        View.OnClickListener, AdapterView.OnItemClickListener, OnHttpResultListener {

    private TextView textTitle;
    private View buttonClose;
    private TextView textSelect;
    private GridView gridView;

    private HttpApp httpApp;
    private PaymentStateSessionAbroad stateSession;
    /**
     * Kept across resumes so that returning to the page rebuilds the grid without a new request;
     * it stays null until the first successful response.
     */
    private PaymentStateResponse paymentStateResponse;

    // 数据项集合
    private List<Map<String, Object>> data;
    private SimpleAdapter adapter;

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Portrait uses 90% by 80% of the screen; landscape uses 80% of the width with a 16:9
        // height, e.g. a width of 1920 gives 1536 by 864. Any other orientation keeps WRAP_CONTENT.
        int orientation = getContext().getResources().getConfiguration().orientation;
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = (int) (screenWidth * 0.9);
            height = (int) (screenHeight * 0.8);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = (int) (screenWidth * 0.8);
            // Height is derived from the screen width, not its height, so the landscape dialog
            // keeps a 16:9 shape whatever the screen height.
            height = (int) (screenWidth * 0.8 * 9 / 16);
        }
        return new ViewGroup.LayoutParams(width, height);
    }

    /**
     * 创建布局.
     */
    @Override
    public int createLayoutId() {
        return Res.getLayoutId("payment_state_activity");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 标题
        textTitle = (TextView) findViewById(Res.getViewId("title_text"));
        textTitle.setText(Res.getString("payment_state_title"));

        // 关闭按钮
        buttonClose = findViewById(Res.getViewId("title_button_close"));
        buttonClose.setOnClickListener(this);

        // 请选择文本
        textSelect = (TextView) findViewById(Res
                .getViewId("payment_state_text_select"));
        textSelect.setText(Res.getString("payment_state_select"));

        // 网格列表
        gridView = (GridView) findViewById(Res
                .getViewId("payment_state_grid_view"));
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onDestroy() {
        // httpApp is only created in onResume, so it is still null if the page is destroyed before
        // its first resume.
        if (httpApp != null){
            httpApp.dialogDismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume without a usable response creates a fresh session and HttpApp, and replacing
        // stateSession means onHttpResult only accepts the newest request.
        if (paymentStateResponse != null
                && paymentStateResponse.getPlatforms() != null) {
            gridView.setAdapter(createAdapter());
        } else {
            // 获取支持状态会话
            stateSession = new PaymentStateSessionAbroad();
            // 创建Http会话处理
            httpApp = new HttpApp(getContext());
            // 为会话设置结果监听器
            httpApp.setOnHttpResultListener(this);
            httpApp.request(stateSession);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(buttonClose)) {
            getActivity().finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // position is the grid position, which matches the order of getIndexs because
        // createAdapter adds one row per index in that order; the index string is then the key
        // into getPlatforms.
        String index = paymentStateResponse.getIndexs()[position];
        int platformId = paymentStateResponse.getPlatforms().get(index)
                .getPlatformId();
        String platformName = paymentStateResponse.getPlatforms().get(index)
                .getName();
        // The activity is finished before the callback runs, and the callback receives code 1, the
        // action string and a two-element array holding the platform id as text and the platform
        // name.
        getActivity().finish();
        String action = "action.select.payment";
        DataCache.getInstance().importParams.billingCallback.onCallback(
                1, action,
                new String[] { String.valueOf(platformId), platformName });
    }

    @Override
    public void onHttpResult(HttpResult httpResult) {
        // Failed requests are ignored, which leaves the grid empty until a later resume requests
        // again.
        if (httpResult.isSuccess()) {
            HttpSession httpSession = httpResult.getHttpSession();
            String responseString = (String) httpSession.getResponseData();
            // 获取支持状态会话
            if (httpSession.equals(stateSession)) {
                paymentStateResponse = new PaymentStateResponse(responseString);
                // The grid is filled only when the parsed response carries a platform map.
                if (paymentStateResponse != null
                        && paymentStateResponse.getPlatforms() != null) {
                    gridView.setAdapter(createAdapter());
                }
            }
        }
    }

    private SimpleAdapter createAdapter() {
        // 数据项集合
        data = new ArrayList<Map<String, Object>>();
        for (String index : paymentStateResponse.getIndexs()) {
            PaymentStateResponse.Platform platform = paymentStateResponse
                    .getPlatforms().get(index);
            // State实例
            Map<String, Object> map = new HashMap<String, Object>();

            // If the platform id is not a key in PaymentConstAbroad.ARRAY, or Res returns 0 for
            // the mapped name, the pay_empty drawable is used instead; for example an id with no
            // entry leaves drawableId at 0 and falls through to pay_empty.
            int drawableId = 0;
            if (PaymentConstAbroad.ARRAY.indexOfKey(platform.getPlatformId()) >= 0) {
                drawableId = Res.getDrawableId(PaymentConstAbroad.ARRAY
                        .get(platform.getPlatformId()));
            }
            if (drawableId == 0) {
                drawableId = Res.getDrawableId("pay_empty");
            }

            map.put("image", drawableId);
            map.put("text", platform.getName());
            data.add(map);
        }

        int resource = Res.getLayoutId("payment_state_item");
        // from and to pair up by position: the image key feeds state_payment_image and the text
        // key feeds state_payment_text in each payment_state_item row.
        String[] from = { "image", "text" };
        int[] to = { Res.getViewId("state_payment_image"),
                Res.getViewId("state_payment_text") };

        // 实例化一个适配器
        adapter = new SimpleAdapter(getContext(), data, resource, from, to);

        return adapter;
    }
}
