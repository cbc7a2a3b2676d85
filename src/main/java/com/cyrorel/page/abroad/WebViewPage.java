/*
 * Shows a URL passed in the page arguments inside a full-width WebView dialog page, with a title
 * bar, back and close buttons and a loading dialog. URLs that start with the cashier web host
 * prefix hide the back button and pop an extra page when the system back key is pressed. A script
 * bridge lets the loaded page close the activity or switch to the payment order page.
 */
package com.cyrorel.page.abroad;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyrorel.BillingActivity;
import com.cyrorel.data.DataCache;
import com.cyrorel.os.DialogPage;
import com.cyrorel.os.MyEngine;
import com.cyrorel.page.payment.PaymentOrderPage;
import com.cyrorel.util.Res;
import com.cyrorel.util.WebViewOption;
import com.cyrorel.utils.DialogUtil;

public class WebViewPage extends DialogPage implements View.OnClickListener {
    public static final String TITLE = "title";
    public static final String URL = "url";

    private WebView webView;
    private TextView textTitle;
    private View buttonBack;
    private View buttonClose;
    private Dialog dialog;
    private String titleString;
    private String urlString;
    /**
     * Read from DataCache in onCreate and compared with the URL's start to decide how back
     * navigation behaves.
     */
    public String cashierWebPrefix;

    @Override
    public int createLayoutId() {
        return Res.getLayoutId("webview_activity");
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Height leaves out the space above the content view, for example 1920 minus a content top
        // of 72 gives 1848.
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        int screenTop = MyEngine.getEngine().getActivity().getWindow().findViewById(android.R.id.content).getTop();
        return new ViewGroup.LayoutParams(screenWidth, screenHeight - screenTop);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {


        dialog = DialogUtil.createLoadDialog(getContext());
        dialog.show();

        titleString = getPageArgs().getString(TITLE);
        urlString = getPageArgs().getString(URL);
        cashierWebPrefix = DataCache.getInstance().hostParams.hostCashierAbroadWeb;
        textTitle = (TextView) findViewById(Res.getViewId("title_text"));
        textTitle.setText(titleString);
        buttonBack = findViewById(Res.getViewId("title_button_back"));
        buttonBack.setOnClickListener(this);
        buttonClose = findViewById(Res.getViewId("title_button_close"));
        buttonClose.setVisibility(View.VISIBLE);
        buttonClose.setOnClickListener(this);

        // Cashier pages get no back button, so only close or the system back key leaves them.
        if (urlString.startsWith(cashierWebPrefix)) {
            buttonBack.setVisibility(View.GONE);
        } else {
            buttonBack.setVisibility(View.VISIBLE);
        }

        webView = (WebView) findViewById(Res.getViewId("webview"));
        // Registers the inner bridge class so scripts in the loaded page can call its annotated
        // methods; it is added before loadUrl.
        webView.addJavascriptInterface(new MyJavascriptInterface(), "webSnailPay");
        new WebViewOption(webView, dialog);
        webView.loadUrl(urlString);
    }

    @Override
    public void onClick(View view) {
        if (view.equals(buttonBack)) {
            // Steps back through the WebView's own history first and only leaves the page when
            // there is nothing left to go back to.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                getPageManager().backward();
            }
        } else if (view.equals(buttonClose)) {
            getPageManager().backward();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, cashier URLs pop one more page, and the loading dialog
        // is dismissed so it does not outlive the page.
        if (urlString.startsWith(cashierWebPrefix)) {
            getPageManager().backward();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    public class MyJavascriptInterface {

        @JavascriptInterface
        public void webFinish() {
            getActivity().finish();
        }

        @JavascriptInterface
        public void snailCoinPay() {
            // Closes the current activity and then opens the payment order page through
            // BillingActivity.
            getActivity().finish();
            BillingActivity.startPage(PaymentOrderPage.class);
        }
    }
}
