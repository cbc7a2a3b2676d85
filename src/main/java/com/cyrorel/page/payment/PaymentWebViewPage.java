/*
 * Runs a web payment or password flow in a full-screen WebView after logging the current account
 * in with a token. onCreate builds the target URL from the host, the STATE argument and the
 * locale, then requests a token. onHttpResult passes a valid token to login, which clears cookies
 * and posts aid and token to the check URL. When the check page finishes, its cookies are copied
 * to the target URL and that page is loaded, and the WebView stays invisible until the target page
 * finishes. navigationCount tracks in-WebView link loads so that the back button can step back
 * inside the WebView before leaving the page.
 */
package com.cyrorel.page.payment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.os.DialogPage;
import com.cyrorel.os.MyEngine;
import com.cyrorel.session.abroad.BillingPaymentGetTokenSessionAbroad;
import com.cyrorel.util.Res;
import com.cyrorel.util.WebViewOption;
import com.cyrorel.utils.DialogUtil;

import java.net.URLEncoder;

public class PaymentWebViewPage extends DialogPage implements View.OnClickListener,OnHttpResultListener {

    private static final String TAG = "@CyroRel."
            + PaymentWebViewPage.class.getSimpleName();

    /////////////////////////////////////
    // action
    public static final String ACTION = "action";
    public static final String ACTION_BINDEMAIL = "action_bindemail";
    /////////////////////////////////////
    // state
    public static final String STATE = "state";
    public static final int STATE_MAIN = 0;
    public static final int STATE_PAY = 1;
    public static final int STATE_INPUT = 2;
    public static final int STATE_FIND = 3;

    /**
     * Counts links followed inside the WebView since the last login; the back button steps the
     * WebView back while it is above zero and leaves the page once it is zero.
     */
    private int navigationCount;

    private TextView textTitle;
    private View buttonBack;
    private View buttonClose;

    private WebView webView;

    private HttpApp httpApp;
    private HttpSession getTokenSession;

    private String token;
    private String cookies;

    /**
     * Overwritten in onCreate from the ACTION argument, which may be null, so every comparison
     * checks for null first.
     */
    private String action = "";
    private String addressUrl;
    private String checkUrl;
    private Dialog dialog;

    @Override
    public int createLayoutId() {
        return Res.getLayoutId("webview_activity");
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        // The height subtracts the top offset of the activity's content view, so the page fills
        // the area below it.
        int screenTop = MyEngine.getEngine().getActivity().getWindow()
                .findViewById(android.R.id.content).getTop();
        return new ViewGroup.LayoutParams(screenWidth, screenHeight - screenTop);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 动作
        action = getPageArgs().getString(ACTION);

        int state = getPageArgs().getInt(STATE);
        DataCache dataCache = DataCache.getInstance();
        String hostAbroadWeb = dataCache.hostParams.hostAbroadWeb;
        // The STATE argument picks the page, and STATE_MAIN, a missing key (Bundle.getInt gives 0)
        // or any unknown value keeps index.html; for example STATE_INPUT with host H and locale en
        // gives H/www/pwd-input.html?lang=en.
        String format = "%s/www/index.html%s";
        if (state == STATE_PAY) {
            format = "%s/www/pay-type.html%s";
        } else if (state == STATE_INPUT) {
            format = "%s/www/pwd-input.html%s";
        } else if (state == STATE_FIND) {
            format = "%s/www/pwd-find.html%s";
        }
        String language = "";
        // For Chinese the full locale string is sent, so zh_TW gives ?lang=zh_TW, while other
        // languages send only the language code, so en_US gives ?lang=en; with no locale the query
        // is left empty.
        if (dataCache.locale != null) {
            language = "?lang=";
            if(dataCache.locale.getLanguage().equalsIgnoreCase("zh")){
                language += dataCache.locale.toString();
            }else{
                language += dataCache.locale.getLanguage();
            }
        }
        addressUrl = String.format(format, hostAbroadWeb, language);
        Log.d(TAG, "addressUrl=" + addressUrl);
        // onPageFinished compares checkUrl and addressUrl by exact string, so the URLs the WebView
        // reports must match these values for the login to continue.
        checkUrl = String.format("%s/login/check2", hostAbroadWeb);
        Log.d(TAG, "checkUrl=" + checkUrl);
        // 标题
        textTitle = (TextView) findViewById(Res.getViewId("title_text"));
		// The title string is looked up by name in the host app's package at runtime; a missing
		// resource gives id 0, which getString rejects with an exception.
		int titleId=getContext().getResources().getIdentifier("cyrorel_payment_webview_title","string",getContext().getPackageName());
        textTitle.setText(getContext().getString(titleId));

        buttonBack = findViewById(Res.getViewId("title_button_back"));
        buttonBack.setOnClickListener(this);

        // 关闭按钮
        buttonClose = findViewById(Res.getViewId("title_button_close"));
        buttonClose.setVisibility(View.VISIBLE);
        buttonClose.setOnClickListener(this);

        // Web组件
        webView = (WebView)findViewById(Res.getViewId("webview"));
        // Kept hidden until addressUrl finishes loading, so the login post and its redirects are
        // never shown.
        webView.setVisibility(View.INVISIBLE);
        new WebViewOption(webView);

        // 为 webView 设置 WebViewClient，处理网页跳转
        webView.setWebViewClient(new WebViewClient() {
            // 当新的向导接入时被调用
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "load url=" + url);
                // Every load is handled here and true is returned, so the WebView never navigates
                // on its own: a URL containing timeout starts a new token request that leads to a
                // fresh login, a login/error URL is dropped, sms URLs go to the SMS app, and any
                // other URL is loaded in place and counted for the back button.
                if (url.indexOf("timeout") != -1) {
                    getToken();
                } else if (url.indexOf("login/error") != -1) {
                    // 错误页不加载
                } else {
                    if (url.startsWith("sms")) {
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                        sendIntent.setType("vnd.android-dir/mms-sms");
                        sendIntent.setData(Uri.parse(url));
                        view.getContext().startActivity(sendIntent);
                    } else {
                        navigationCount++;
                        view.loadUrl(url);
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(TAG, "onPageStarted=" + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "onPageFinished=" + url);
                buttonBack.setVisibility(View.VISIBLE);
                // Once the login post finishes at checkUrl, the cookies it set are copied onto
                // addressUrl before that page is loaded, so the target page opens with the
                // logged-in session.
                if (url.equals(checkUrl)) {
                    // get cookies
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookies = cookieManager.getCookie(url);
                    // set cookies
                    cookieManager.setAcceptCookie(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        cookieManager.setAcceptThirdPartyCookies(view, true);
                    }
                    cookieManager.setCookie(addressUrl, cookies);
                    webView.loadUrl(addressUrl);
                } else if (url.equals(addressUrl)) {
                    // dialog is only created in login, so it can still be null if a page finishes
                    // before the first token arrives.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    webView.setVisibility(View.VISIBLE);
                } else if (url.indexOf("login/error") != -1) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Toast.makeText(getContext(),
                            Res.getString("http_connect_error"),
                            Toast.LENGTH_SHORT).show();
                    getPageManager().backward();
                } else if (url.indexOf("www/result.html") != -1) {
                    // The result page hides the back button and leaves close as the way out; the
                    // next finished page shows the button again.
                    buttonBack.setVisibility(View.INVISIBLE);
                }
            }
        });

        // 创建Http会话处理
        httpApp = new HttpApp(getContext());
        // 为会话设置结果监听器
        httpApp.setOnHttpResultListener(this);
        // 获取token
        getToken();

    }

	@Override
	public void onBackPressed() {

		// The same bind-email stack clearing runs on every backward exit: here, on the back button
		// when navigationCount is zero, and on a token failure; the close button finishes the
		// activity without it.
		if ( action != null
				&& action.equals(ACTION_BINDEMAIL)){
			// 绑定邮箱时清理页面栈
			getPageManager().clearPageStack(1);
		}
		super.onBackPressed();
	}

    @Override
    public void onClick(View v) {
        if (v.equals(buttonClose)) {
            getActivity().finish();
        } else if (v.equals(buttonBack)) {
            if (navigationCount > 0) {
                navigationCount--;
                webView.goBack();
            } else {
                if ( action != null
                        && action.equals(ACTION_BINDEMAIL)){
                    // 绑定邮箱时清理页面栈
                    getPageManager().clearPageStack(1);
                }
                getPageManager().backward();
            }
        }
    }

    @Override
    public void onHttpResult(HttpResult httpResult) {
        if (httpResult.isSuccess()) {
            HttpSession httpSession = httpResult.getHttpSession();
            String responseString = (String) httpSession.getResponseData();
            // 获取token
            if (httpSession.equals(getTokenSession)) {
                BillingPaymentGetTokenSessionAbroad.Response response = new BillingPaymentGetTokenSessionAbroad.Response(
                        responseString);
                // Code 1 means a token was issued; any other code shows the server message and
                // leaves the page, and failed HTTP results are ignored.
                if (response.getCode() == 1) {
                    token = response.getToken();
                    // 登录
                    login();
                } else {
                    Toast.makeText(getContext(), response.getMessage(),
                            Toast.LENGTH_SHORT).show();
                    if ( action != null
                            && action.equals(ACTION_BINDEMAIL)){
                        // 绑定邮箱时清理页面栈
                        getPageManager().clearPageStack(1);
                    }
                    getPageManager().backward();
                }
            }
        }
    }

    // 获取Token
    private void getToken() {
        // 获取token会话
        getTokenSession = new BillingPaymentGetTokenSessionAbroad();
        // 请求
        httpApp.request(getTokenSession);
    }

    private void login() {
        // A new load dialog is made on every login and is dismissed when addressUrl or a
        // login/error page finishes.
        dialog = DialogUtil.createLoadDialog(getContext());
        dialog.show();

        StringBuilder params = new StringBuilder();
        // Both values are URL-encoded, so aid 42 and token a+b give aid=42&token=a%2Bb; if
        // encoding throws, the exception is printed and the partly built parameters are still
        // posted.
        try {
            params.append("aid").append("=")
                    .append(URLEncoder.encode(AccountManager.getCurrentAccount().getAid(), "utf-8"));
            params.append("&");
            params.append("token").append("=")
                    .append(URLEncoder.encode(token, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        byte[] postData = params.toString().getBytes();

        // Old cookies are cleared and navigationCount is reset before posting, so the check page
        // starts a clean session and back navigation counts from this login.
        cookies = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
        } else {
            CookieManager.getInstance().removeAllCookie();
        }
        navigationCount = 0;
        webView.setVisibility(View.INVISIBLE);
        webView.postUrl(checkUrl, postData);
    }

}
