/*
 * Shows the account center list for the current player and routes each tapped row to the page that
 * handles it. onCreate picks the rows from the game id, the account type, the billing version and
 * the device's locale country. Some cases build the list at once; others first fetch user info
 * over HTTP and build it in onHttpResult once a code-1 reply arrives. The row kinds are kept in
 * userCenterTypes in the same order as the adapter's data, so onItemClick can map a tapped
 * position back to its action.
 */
package com.cyrorel.page.abroad;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.page.view.UserCenterAdapter;
import com.cyrorel.session.abroad.UserInfoSessionAbroad;
import com.cyrorel.session.base.LoginHttpApp;
import com.cyrorel.session.response.UserInfoResponse;
import com.cyrorel.util.BillingStringUtil;
import com.cyrorel.util.Res;
import com.cyrorel.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class UserCenterPage extends AbstractDialogPage implements View.OnClickListener, AdapterView.OnItemClickListener, OnHttpResultListener {

    private List<UserCenterAdapter.AdapterData> data;
    private UserCenterAdapter adapter;
    private TextView textTitle;
    private View buttonClose;
    private ListView listView;
    /**
     * Holds one row kind per list row, in display order, and is rebuilt together with data so that
     * position i in the list matches entry i here.
     */
    private List<Integer> userCenterTypes;
    /**
     * Keeps the session created for the user info request so onHttpResult can tell its reply apart
     * from other results.
     */
    private HttpSession userInfoSession;
    /**
     * Stays null until a user info reply with code 1 arrives, and the email and password rows
     * ignore taps while it is null.
     */
    private UserInfoResponse userInfoResponse;

    //TH和AR地区单独提供绑定邮箱
    private Boolean isThirdBindEmail = false;

    //无需绑定邮箱的渠道是否需要显示绑定账号的功能
    private Boolean isBindAccount = true;

    /**
     * Row kinds stored in userCenterTypes, not list positions; PROTOCOL rows are only built for
     * game 73.
     */
    public static final int BIND_ACCOUNT = 1;
    public static final int BIND_EMAIL = 2;
    public static final int MODIFY_PASSWORD = 3;
    public static final int CUSTOM_SERVICE = 4;
    public static final int PROTOCOL = 5;

    @Override
    public int createLayoutId() {
        return Res.getLayoutId("user_center_activity");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        textTitle = (TextView) findViewById(Res.getViewId("title_text"));
        textTitle.setText(Res.getString("user_center_title"));
        buttonClose = findViewById(Res.getViewId("title_button_close"));
        buttonClose.setOnClickListener(this);

        listView = (ListView) findViewById(Res.getViewId("user_center_list_view"));
        listView.setOnItemClickListener(this);

        userCenterTypes = new ArrayList<Integer>();

        //地区获取
        String country = getActivity().getResources().getConfiguration().locale.getCountry();
        // Takes the country from the activity's locale, so for example a device set to TH or AR
        // turns on the separate bind email row.
        if (country.equals("TH") || country.equals("AR")) {
            isThirdBindEmail = true;
        } else {
            isThirdBindEmail = false;
        }

        String accountType = AccountManager.getCurrentAccount().getType();
        // The game 73 check comes before any account type check, so that game always gets only the
        // service and protocol rows.
        if (Integer.valueOf(DataCache.getInstance().gameId) == 73) {
            setAdapter73();
        }
        //判断当前游客模式的账号
        else if (accountType.equals("type.random")) {
            isBindAccount = false;
            setAdapter();
        }
        //判断当前邮箱登录的账号
        else if (accountType.equals("type.common")) {
            isBindAccount = true;
            // Email accounts show no rows until the user info reply arrives, because the email row
            // needs the bound address.
            requestUserInfo();
        }
        //其他账号（第三方登陆和联运账号）
        else {
            // For the three listed billing versions, the bind account row is allowed and the
            // separate email row is turned off whatever the country; other versions fetch user
            // info only when the country turned the email row on.
            switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_GOOGLE:
                case BUTTERFLY_GOOGLE_JAPAN:
                case BUTTERFLY_MORE_PAYMENT:
                    isBindAccount = true;
                    isThirdBindEmail = false;
                    requestUserInfo();
                    break;
                default:
                    isBindAccount = false;
                    if (isThirdBindEmail) {
                        requestUserInfo();
                    } else {
                        setAdapter();
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.equals(buttonClose)) {
            getActivity().finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on userCenterTypes having been built in the same order as the adapter data, which
        // both setAdapter methods do.
        int type = userCenterTypes.get(position);
        switch (type) {
            case BIND_ACCOUNT:
                getPageManager().forward(BindAccountPage2.class);
                break;
            case BIND_EMAIL:
                // A tap on an already bound email does nothing, and so does a tap before user info
                // has arrived.
                if (userInfoResponse != null && !userInfoResponse.isEmailBound()) {
                    getPageManager().forward(BindEmailPage.class);
                }
                break;
            case MODIFY_PASSWORD:
                if (userInfoResponse != null) {
                    if (userInfoResponse.isEmailBound()) {
                        getPageManager().forward(ModifyPwdPage.class);
                    } else {
                        // With no bound email a notice is shown first, and its button still
                        // forwards to the password page.
                        MyAlertDialog.show(getContext(), Res.getString("user_center_error_not_bind"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                getPageManager().forward(ModifyPwdPage.class);
                            }
                        });
                    }
                }
                break;
            case CUSTOM_SERVICE:
                getPageManager().forward(ServicePage.class);
                break;
            case PROTOCOL:
                // These keys match the TITLE and URL constants that WebViewPage reads.
                Bundle args = new Bundle();
                args.putString("title", Res.getString("register_protocol_text2"));
                // The local getString adds the "cyrorel_" prefix, so the key looked up is
                // "cyrorel_config_register_protocol".
                args.putString("url", getString("config_register_protocol"));
                getPageManager().forward(WebViewPage.class, args);
                break;
        }
    }

    private void requestUserInfo() {
        // LoginHttpApp asks this listener for the session to send, and the listener stores it in
        // userInfoSession for the identity check in onHttpResult.
        LoginHttpApp loginHttpApp = new LoginHttpApp(getContext(), new LoginHttpApp.RequestHttpSessionListener() {
            @Override
            public HttpSession getRequestHttpSession() {
                userInfoSession = new UserInfoSessionAbroad();
                return userInfoSession;
            }
        });
        loginHttpApp.setOnHttpResultListener(this);
        loginHttpApp.request();
    }

    @Override
    public void onHttpResult(HttpResult httpResult) {
        if (httpResult.isSuccess()) {
            HttpSession httpSession = httpResult.getHttpSession();
            String responseString = (String) httpSession.getResponseData();
            // Compares against the stored session so that results from any other session are
            // dropped.
            if (httpSession.equals(userInfoSession)) {
                UserInfoResponse response = new UserInfoResponse(responseString);
                // Only code 1 is accepted; any other code or a failed request sets no adapter, so
                // an email account's list stays empty.
                if (response.getCode() == 1) {
                    userInfoResponse = response;
                    setAdapter();
                }
            }
        }
    }

    private void setAdapter() {
        // Starts a fresh list on each call so a repeated reply replaces the rows instead of
        // appending to them.
        userCenterTypes = new ArrayList<Integer>();
        //游客
        if (AccountManager.getCurrentAccount().getType().equals("type.random")) {
            //显示注册
            userCenterTypes.add(BIND_ACCOUNT);
        }
        //邮箱
        else if (AccountManager.getCurrentAccount().getType().equals("type.common")) {
            //显示修改密码和已绑定邮箱
            userCenterTypes.add(BIND_EMAIL);
            userCenterTypes.add(MODIFY_PASSWORD);
        }
        //拿到的userinfo包括第三方登陆和联运账号
        else {
            if (isThirdBindEmail) {
                userCenterTypes.add(BIND_EMAIL);
            }

            //不是绑定账号的渠道
            if (userInfoResponse != null && userInfoResponse.getAlias() == null && isBindAccount) {
                userCenterTypes.add(BIND_ACCOUNT);
            }
        }
        // The service row is added last in every case; for example, a guest gets BIND_ACCOUNT then
        // CUSTOM_SERVICE, and an email account gets BIND_EMAIL, MODIFY_PASSWORD, CUSTOM_SERVICE.
        userCenterTypes.add(CUSTOM_SERVICE);

        data = new ArrayList<UserCenterAdapter.AdapterData>();
        for (int i = 0; i < userCenterTypes.size(); i++) {
            UserCenterAdapter.AdapterData adapterData = new UserCenterAdapter.AdapterData();
            if (userCenterTypes.get(i) == BIND_ACCOUNT) {
                adapterData.imageId = Res.getDrawableId("icon_update");
                adapterData.textId = Res.getStringId("user_center_text_account");
            } else if (userCenterTypes.get(i) == BIND_EMAIL) {
                adapterData.imageId = Res.getDrawableId("icon_email");
                adapterData.textId = Res.getStringId("user_center_text_email");
                // The second text shows the bound address passed through showEmail, or a not-bound
                // label otherwise.
                if (userInfoResponse.isEmailBound()) {
                    adapterData.text2 = BillingStringUtil.showEmail(userInfoResponse.getEmail());
                } else {
                    adapterData.text2 = Res.getString("bind_text_not_bind");
                }
            } else if (userCenterTypes.get(i) == MODIFY_PASSWORD) {
                adapterData.imageId = Res.getDrawableId("icon_password");
                adapterData.textId = Res.getStringId("modify_pwd_title");
            } else if (userCenterTypes.get(i) == CUSTOM_SERVICE) {
                adapterData.imageId = Res.getDrawableId("icon_service");
                adapterData.textId = Res.getStringId("service_title");
            }
            data.add(adapterData);
        }
        adapter = new UserCenterAdapter(data);
        listView.setAdapter(adapter);
    }

    private void setAdapter73() {
        // Fixed two-row list with no dependence on account type or user info.
        userCenterTypes = new ArrayList<Integer>();
        userCenterTypes.add(CUSTOM_SERVICE);
        userCenterTypes.add(PROTOCOL);

        data = new ArrayList<UserCenterAdapter.AdapterData>();
        for (int i = 0; i < userCenterTypes.size(); i++) {
            UserCenterAdapter.AdapterData adapterData = new UserCenterAdapter.AdapterData();

            if (userCenterTypes.get(i) == CUSTOM_SERVICE) {
                adapterData.imageId = Res.getDrawableId("icon_service");
                adapterData.textId = Res.getStringId("service_title");
            }
            if (userCenterTypes.get(i) == PROTOCOL) {
                adapterData.imageId = Res.getDrawableId("icon_service_protocol");
                adapterData.textId = Res.getStringId("user_center_text_protocol");
            }

            data.add(adapterData);
        }

        adapter = new UserCenterAdapter(data);
        listView.setAdapter(adapter);
    }

    /**
     * Looks up the resource string named "cyrorel_" + name.
     */
    private String getString(String name) {
        return ResUtil.getString("cyrorel_" + name);
    }

}
