/*
 * Static entry points that a game calls to configure and drive the SDK's login, account,
 * user-center, payment and support screens. Setter methods write options such as gameId, serverId,
 * sandbox mode, language and role data into the shared DataCache singleton. Each action method
 * first runs initContext, which binds the context to MyEngine, checks gameId and rebuilds the host
 * table. It then stores the caller's parameters and callback in DataCache, and finally either
 * opens a BillingActivity page or hands the work to a new BillingLogic. Because later steps read
 * DataCache, setGameId (and setServerId for user-center actions) must be called before these
 * actions, and the product or order setters before the payment calls.
 */
package com.cyrorel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.data.HostParams;
import com.cyrorel.data.ImportParams;
import com.cyrorel.data.PaymentParams;
import com.cyrorel.google.GoogleApiService;
import com.cyrorel.login.LoginAdapterPage;
import com.cyrorel.login.LoginStartPage;
import com.cyrorel.os.MyEngine;
import com.cyrorel.page.abroad.ServicePage;
import com.cyrorel.page.abroad.UserCenterPage;
import com.cyrorel.page.payment.PaymentStateSelectPage;
import com.cyrorel.page.payment.PaymentWebViewPage;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.util.BillingConfiguration;
import com.cyrorel.utils.ResUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * SDK对外接口
 */
public class BillingService {

    private static final String TAG = BillingService.CYROREL + BillingService.class.getSimpleName();
    public static final String CYROREL = "@CyroRel.";
    public static final String VERSION = "version: " + "2018.05.09";
    /**
     * float button
     */
    public static final String EXTRA_KEY_IS_FLOAT_BUTTON_VISIBLE = "extra.key.is.float.button.visible";
    /**
     * Public key string next to EXTRA_KEY_IS_FLOAT_BUTTON_VISIBLE. Nothing in this class puts or
     * reads it.
     */
    public static final String EXTRA_KEY_IS_FLOAT_URL_IN_BROWSER = "extra.key.is.float.url.in.browser";

    /**
     * 初始化SDK参数
     */
    private static boolean initContext(Context activity) {
        // Returns true only when the context is non-null and gameId is a non-empty string of
        // digits. Every failure path shows a dialog or logs and returns false, so callers silently
        // skip their action.
        boolean isOk = false;
        if (activity != null) {
            // Binds the engine to the latest context and activity class on each call, so the most
            // recent caller's context is the one the SDK uses.
            MyEngine.getEngine().setContext(activity);
            MyEngine.getEngine().setSDKActivityClass(BillingActivity.class);
            // The empty check runs first because TextUtils.isDigitsOnly returns true for an empty
            // string, so "" would otherwise pass as valid.
            if (TextUtils.isEmpty(DataCache.getInstance().gameId)) {
                MyAlertDialog.show(activity, "gameId is not set");
            } else {
                // For example, "12" passes and hosts get built, while "12a" or " 12" shows "gameId
                // param is error" and the method returns false.
                if (!TextUtils.isDigitsOnly(DataCache.getInstance().gameId)) {
                    MyAlertDialog.show(activity, "gameId param is error");
                } else {
                    // Hosts are rebuilt on every successful check, so a call to setSandBox or
                    // setVersion between two API calls takes effect on the next call.
                    initHostParams();
                    isOk = true;
                }
            }
        } else {
            Log.d(TAG, "initContext--context is null");
        }
        return isOk;
    }

    /**
     * 初始化host参数
     */
    private static void initHostParams() {
        // Builds a fresh HostParams and replaces the cached one only at the end, so readers never
        // see a half-filled table. For each host a string resource is tried first, and the
        // built-in value is used only when ResUtil.getString throws.
        HostParams hostParams = new HostParams();
        // isSandbox is read here and not when setSandBox is called, so sandbox mode must be set
        // before the first action call for that call to use sandbox hosts.
        if (DataCache.getInstance().isSandbox) {
            try {
                hostParams.hostAbroad = ResUtil.getString("cyrorel_sandbox_host_abroad");
            } catch (Exception ignored) {
                // When no sandbox resource exists, the BUTTERFLY_MORE_PAYMENT, BUTTERFLY_GOOGLE
                // and BUTTERFLY_GOOGLE_JAPAN versions share one sandbox API host and every other
                // version gets another.
                switch (DataCache.getInstance().billingVersion) {
                    case BUTTERFLY_MORE_PAYMENT:
                    case BUTTERFLY_GOOGLE:
                    case BUTTERFLY_GOOGLE_JAPAN:
                        hostParams.hostAbroad = "http://203.0.113.10:8001";//测试服
                        break;
                    default:
                        hostParams.hostAbroad = "http://10.202.20.10:82";//测试服
                        break;
                }
            }
            try {
                // The web host follows the same pattern: a resource override first, then a
                // fallback chosen by billingVersion.
                hostParams.hostAbroadWeb = ResUtil.getString("cyrorel_sandbox_host_abroad_web");
            } catch (Exception ignored) {
                switch (DataCache.getInstance().billingVersion) {
                    case BUTTERFLY_MORE_PAYMENT:
                    case BUTTERFLY_GOOGLE:
                    case BUTTERFLY_GOOGLE_JAPAN:
                        hostParams.hostAbroadWeb = "http://203.0.113.10:8001";//测试网页
                        break;
                    default:
                        hostParams.hostAbroadWeb = "http://10.206.4.14:8083";//测试网页
                        break;
                }
            }
            // The log host has no resource override in either mode, so it cannot be changed
            // without changing this code.
            hostParams.hostAbroadLog = "http://172.16.11.231";//测试日志域名

            try {
                // The cashier page URL can be overridden by resource. Otherwise a fixed sandbox
                // page is used whatever the billingVersion.
                hostParams.hostCashierAbroadWeb = ResUtil.getString("cyrorel_sandbox_host_cashier_abroad_web");
            } catch (Exception ignored) {
                hostParams.hostCashierAbroadWeb = "http://172.18.110.51:8094/index.html";
            }
        } else {
            try {
                // Production API host: resource first, then a fallback chosen by billingVersion
                // and, in two groups, by an exact gameId match.
                hostParams.hostAbroad = ResUtil.getString("cyrorel_official_host_abroad");
            } catch (Exception ignored) {
                switch (DataCache.getInstance().billingVersion) {
                    case BUTTERFLY_MORE_PAYMENT:
                    case BUTTERFLY_GOOGLE:
                    case BUTTERFLY_GOOGLE_JAPAN:
                        // Inside the BUTTERFLY group, only gameId "38" gets a different host. The
                        // comparison is an exact string match, so "038" takes the other branch.
                        if(DataCache.getInstance().gameId.equals("38")){
                            hostParams.hostAbroad = "https://sa.sdk2.api.example";
                        }else{
                            hostParams.hostAbroad = "https://sa.sdk.api.example";
                        }
                        break;
                    // The KAKAO, GOOGLE_KOREA, NAVER and ONE_STORE versions share one host, except
                    // gameId "59", which gets the same host as the default branch.
                    case KAKAO:
                    case GOOGLE_KOREA:
                    case NAVER:
                    case ONE_STORE:
                        if (DataCache.getInstance().gameId.equals("59")) {
                            hostParams.hostAbroad = "https://panda.api.example";
                        } else {
                            hostParams.hostAbroad = "https://kr.sdk.api.example";
                        }
                        break;
                    default:
                        // Versions that no case lists, including ones added to the enum later,
                        // fall through to this host.
                        hostParams.hostAbroad = "https://panda.api.example";
                        break;
                }
            }

            try {
                // Unlike the sandbox branch, the production web host fallback does not depend on
                // billingVersion.
                hostParams.hostAbroadWeb = ResUtil.getString("cyrorel_official_host_abroad_web");
            } catch (Exception ignored) {
                hostParams.hostAbroadWeb = "https://wallet.global.example";
            }

            hostParams.hostAbroadLog = "http://us.log.example";//正式日志域名

            try {
                hostParams.hostCashierAbroadWeb = ResUtil.getString("cyrorel_official_host_cashier_abroad_web");
            } catch (Exception ignored) {
                hostParams.hostCashierAbroadWeb = "https://us.www.example/us/index.html";
            }
        }
        // Publishes the finished table. Later network code reads hosts from DataCache, not from
        // this method.
        DataCache.getInstance().hostParams = hostParams;
    }

    /**
     * 设置是否为调试模式（也可以不要调用）
     */
    public static void setSandBox(boolean isSandBox) {
        Log.d(TAG, "BillingService.setSandBox(" + isSandBox + ");");
        // Only stores the flag. Hosts are recomputed from it on the next initContext.
        DataCache.getInstance().isSandbox = isSandBox;
    }

    /**
     * 设置是否自动申请权限
     */
    @Deprecated
    public static void requestPermission(boolean isRequestPermission, String[] permissions) {
        Log.d(TAG, "BillingService.isRequestPermission(" + isRequestPermission + ");");
        // Stores the flag and the permission list together. Nothing in this class reads them back.
        DataCache.getInstance().isRequestPermission = isRequestPermission;
        DataCache.getInstance().permissions = permissions;
    }

    /**
     * 设置是否测试在线支付
     */
    public static void setTestOnlinePayment(boolean isTestOnlinePayment) {
        Log.d(TAG, "BillingService.setTestOnlinePayment(" + isTestOnlinePayment + ");");
        DataCache.getInstance().isTestOnlinePayment = isTestOnlinePayment;
    }

    /**
     * 设置使用哪个版本的功能
     */
    public static void setVersion(BillingVersion billingVersion) {
        Log.d(TAG, "BillingService.setVersion(" + billingVersion + ");");
        // Used by initHostParams to choose fallback hosts, so it should be set before the first
        // action call.
        DataCache.getInstance().billingVersion = billingVersion;
    }

    /**
     * 设置语言
     */
    @Deprecated
    public static void setLocale(Locale billingLocale) {
        Log.d(TAG, "BillingService.setLocale(" + billingLocale + ");");
        // Stores the Locale as given, with no mapping. A later setLanguage call overwrites it, and
        // the reverse is also true.
        DataCache.getInstance().locale = billingLocale;
    }

    /**
     * 设置语言
     */
    public static void setLanguage(BillingLanguage language) {
        Log.d(TAG, "BillingService.setLanguage(" + language + ");");
        // Maps each BillingLanguage to a Locale and stores it. Enum constants without a case fall
        // to the device default. Switching on a null enum throws NullPointerException, so null is
        // not accepted.
        switch (language) {
            case CHINESE_SIMPLIFIED:///“zh” for Chinese, “CN” for mainland->简体中文".
                DataCache.getInstance().locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case CHINESE_TRADITIONAL:///“zh” for Chinese, “TW”->繁体中文".
                DataCache.getInstance().locale = Locale.TRADITIONAL_CHINESE;
                break;
            case ENGLISH:///“en” for English->英语.
                DataCache.getInstance().locale = Locale.ENGLISH;
                break;
            case ARABIC:
                // Locales without a built-in Java constant are built from a language code and a
                // country code.
                DataCache.getInstance().locale = new Locale("ar", "AR");
                break;
            case FRENCH:
                DataCache.getInstance().locale = Locale.FRANCE;
                break;
            case GERMAN:
                DataCache.getInstance().locale = Locale.GERMANY;
                break;
            case SPANISH:
                DataCache.getInstance().locale = new Locale("es", "ES");
                break;
            case PORTUGUESE:
                DataCache.getInstance().locale = new Locale("pt", "PT");
                break;
            case KOREAN:
                DataCache.getInstance().locale = Locale.KOREA;
                break;
            case JAPANESE:
                DataCache.getInstance().locale = Locale.JAPAN;
                break;
            case RUSSIAN:
                DataCache.getInstance().locale = new Locale("ru", "RU");
                break;
            case THAI:
                DataCache.getInstance().locale = new Locale("th", "TH");
                break;
            case TURKIC:
                DataCache.getInstance().locale = new Locale("tr", "TR");
                break;
            case INDONESIAN:
                // Uses the language code "in", which Java's Locale has historically used for
                // Indonesian in place of "id".
                DataCache.getInstance().locale = new Locale("in", "ID");
                break;
            default:
                DataCache.getInstance().locale = Locale.getDefault();
                break;
        }
    }

    /**
     * 设置登录回调方式
     */
    public static void setLoginCallbackType(BillingLoginCallbackType loginCallbackType) {
        Log.d(TAG, "BillingService.setLoginCallbackType(" + loginCallbackType + ");");
        // Stored for the login pages, which decide how the login result is reported.
        DataCache.getInstance().billingLoginCallbackType = loginCallbackType;
    }

    /**
     * 设置GameId（重要，不设置会造成登录失败）
     */
    public static void setGameId(String gameId) {
        Log.d(TAG, "BillingService.setGameId(" + gameId + ");");
        // Mandatory. initContext rejects an empty or non-digit value, so every action method stops
        // with a dialog until this is set correctly.
        DataCache.getInstance().gameId = gameId;
    }

    /**
     * 设置ServerId（重要，不设置会造成sdk无法正常使用）
     */
    public static void setServerId(String serverId) {
        Log.d(TAG, "BillingService.setServerId(" + serverId + ");");
        // Only the user-center, bind-email and modify-password entry points check this value.
        // Login and payment proceed without it.
        DataCache.getInstance().serverId = serverId;
    }

    /**
     * 设置第三方按钮是否显示
     */
    public static void setThirdBtnShow(Boolean isShow) {
        Log.d(TAG, "BillingService.setThirdBtnShow(" + isShow + ");");
        // Stored as a Boolean object, so null can be stored too.
        DataCache.getInstance().isThirdBtnShow = isShow;
    }

    /**
     * SDK开始
     * <p>
     * 必须调用setGameId方法，其他的视情况而定
     */
    public static void start(Context activity, BillingCallback billingCallback) {
        // Entry flow: validate, store a fresh ImportParams holding the callback, then either open
        // LoginStartPage or report code 1 with "action.start" at once when Google login is not
        // available.
        Log.d(TAG, "BillingService.start(" + "context=" + activity + ",BillingCallback=" + billingCallback + ");");
        if (initContext(activity)) {
            if (TextUtils.isEmpty(DataCache.getInstance().gameId)) {
                MyAlertDialog.show(activity, "gameId param is null");
            } else {
                if (billingCallback == null) {
                    // A null callback is replaced by a default BillingCallback, so later code can
                    // call onCallback without null checks.
                    billingCallback = new BillingCallback();
                }
                ImportParams importParams = new ImportParams();
                importParams.billingCallback = billingCallback;
                // Replaces any earlier ImportParams, which discards product or order data left by
                // an earlier payment call.
                DataCache.getInstance().importParams = importParams;
                if (BillingFunction.hasLoginGoogle()) {
                    BillingActivity.startPage(LoginStartPage.class);
                } else {
                    // Reports synchronously from inside start, before start returns, with null
                    // data.
                    DataCache.getInstance().importParams.billingCallback.onCallback(1, "action.start", null);
                }
            }
        }
    }

    /**
     * 进入登录流程
     */
    public static void login(Context activity, Bundle extra, BillingCallback billingCallback) {
        // Login entry: stores extra and the callback, then opens a login page. The STATE_LOGIN
        // bundle is passed only to LoginAdapterPage, because LoginStartPage is opened with no
        // bundle here.
        Log.d(TAG, "BillingService.login(" + "context=" + activity + ",extra=" + extra + ",BillingCallback=" + billingCallback + ");");
        if (initContext(activity)) {
            if (TextUtils.isEmpty(DataCache.getInstance().gameId)) {
                MyAlertDialog.show(activity, "gameId param is null");
            } else {
                if (billingCallback == null) {
                    billingCallback = new BillingCallback();
                }
                ImportParams importParams = new ImportParams();
                importParams.extra = extra;
                importParams.billingCallback = billingCallback;
                DataCache.getInstance().importParams = importParams;
                Bundle bundle = new Bundle();
                bundle.putInt(LoginAdapterPage.STATE, LoginAdapterPage.STATE_LOGIN);
                // With KaKao login the start page handles the flow. Otherwise the adapter page is
                // told, through STATE, that this is a first login.
                if (BillingFunction.hasLoginKaKao()) {
                    BillingActivity.startPage(LoginStartPage.class);
                } else {
                    BillingActivity.startPage(LoginAdapterPage.class, bundle);
                }
            }
        }
    }

    /**
     * 切换账号，进入登录流程
     */
    public static void loginChange(Context activity, Bundle extra, BillingCallback billingCallback) {
        // Same as login, except that the state is STATE_LOGIN_CHANGE and it is passed to whichever
        // page opens, including LoginStartPage.
        Log.d(TAG, "BillingService.loginChange(" + "context=" + activity + ",extra=" + extra + ",BillingCallback=" + billingCallback + ");");
        if (initContext(activity)) {
            if (TextUtils.isEmpty(DataCache.getInstance().gameId)) {
                MyAlertDialog.show(activity, "gameId param is null");
            } else {
                if (billingCallback == null) {
                    billingCallback = new BillingCallback();
                }
                ImportParams importParams = new ImportParams();
                importParams.extra = extra;
                importParams.billingCallback = billingCallback;
                DataCache.getInstance().importParams = importParams;
                Bundle bundle = new Bundle();
                bundle.putInt(LoginAdapterPage.STATE, LoginAdapterPage.STATE_LOGIN_CHANGE);
                if (BillingFunction.hasLoginKaKao()) {
                    BillingActivity.startPage(LoginStartPage.class, bundle);
                } else {
                    BillingActivity.startPage(LoginAdapterPage.class, bundle);
                }
            }
        }
    }

    /**
     * 登录成功
     */
    public static void loginSuccess(Context activity) {
        // Makes the floating button visible, then commits any account staged in
        // DataCache.blackDialogAccount by the login pages.
        Log.d(TAG, "BillingService.loginSuccess(" + activity + ");");
        if (initContext(activity)) {
            BillingConfiguration configuration = new BillingConfiguration(activity);
            configuration.setFloatHide(false);//显示float

            BlackDialogAccount blackDialogAccount = DataCache.getInstance().blackDialogAccount;
            if (blackDialogAccount != null) {
                Account account = blackDialogAccount.account;
                // A staged account without a userId or token is saved with setAccount. One that
                // has both becomes the current account with setCurrentAccount.
                if (blackDialogAccount.userId == null || blackDialogAccount.token == null) {//直接保存账号
                    AccountManager.setAccount(account);
                } else {//设置当前账号
                    AccountManager.setCurrentAccount(account);
                }
                // The staged account is cleared after it is used, so a second loginSuccess call
                // does not commit it again.
                DataCache.getInstance().blackDialogAccount = null;

            }
        }
    }

    /**
     * 当前登录失败
     */
    public static void loginFail(Context activity) {
        // Drops any staged account and clears the current account, so the next login starts from
        // nothing.
        Log.d(TAG, "BillingService.loginFail(" + activity + ");");
        if (initContext(activity)) {
            if (DataCache.getInstance().blackDialogAccount != null) {
                DataCache.getInstance().blackDialogAccount = null;
            }
            AccountManager.clearCurrentAccount();
        }
    }

    /**
     * 当前登录失败
     *
     * @param billingCode 为1000时同时清除暂存的账号
     */
    public static void loginFail(Context activity, int billingCode) {
        // Same as loginFail(Context), except that the staged account is dropped only when
        // billingCode is 1000. For example, code 500 keeps the staged account but still clears the
        // current one.
        Log.d(TAG, "BillingService.loginFail(" + activity + "," + billingCode + ");");
        if (initContext(activity)) {
            if (billingCode == 1000) {
                if (DataCache.getInstance().blackDialogAccount != null) {
                    DataCache.getInstance().blackDialogAccount = null;
                }
            }
            AccountManager.clearCurrentAccount();
        }
    }

    /**
     * SDK登出
     */
    public static void logout(Context activity) {
        Log.d(TAG, "BillingService.logout(" + activity + ");");
        // Clears only the local current account and makes no BillingLogic call, unlike the
        // overload that takes a callback.
        if (initContext(activity)) {
            AccountManager.clearCurrentAccount();
        }
    }

    /**
     * SDK登出
     */
    public static void logout(Context activity, BillingCallback billingCallback) {
        Log.d(TAG, "BillingService.logout(" + "context=" + activity + ",BillingCallback=" + billingCallback + ");");
        if (initContext(activity)) {
            // BillingLogic.logout is called before the local account is cleared, so it can still
            // read the current account while it runs.
            BillingLogic billingLogic = new BillingLogic(activity);
            billingLogic.logout(billingCallback);
            AccountManager.clearCurrentAccount();
        }
    }

    /**
     * 解绑
     */
    public static void unlink(Context activity, BillingCallback billingCallback) {
        Log.d(TAG, "BillingService.unlink(" + "context=" + activity + ",BillingCallback=" + billingCallback + ");");
        if (initContext(activity)) {
            // Only delegates. Results are reported through the callback passed in, which may be
            // null here because no default is put in its place.
            BillingLogic billingLogic = new BillingLogic(activity);
            billingLogic.unlink(billingCallback);
        }
    }

    /**
     * 修改当前账号
     */
    public static void setAccountId(Context activity, String accountId) {
        Log.d(TAG, "BillingService.setAccountId(" + "context=" + activity + ",accountId=" + accountId + ");");
        if (initContext(activity)) {
            // accountId must be non-empty and parse as a long. "1001" passes, while "10a" or a
            // value longer than a long (over 19 digits) shows "accountId param is error".
            if (TextUtils.isEmpty(accountId)) {
                MyAlertDialog.show(activity, "accountId param is null");
            } else {
                try {
                    Long.parseLong(accountId);
                } catch (Exception e) {
                    MyAlertDialog.show(activity, "accountId param is error");
                    return;
                }
                // If no account is current, the call does nothing.
                Account account = AccountManager.getCurrentAccount();
                if (account != null) {
                    account.setAid(accountId);
                    String type = account.getType();
                    // Types "type.common" and "type.random" are saved with setAccount. Every other
                    // type only updates the current account.
                    if (type.equals("type.common") || type.equals("type.random")) {
                        AccountManager.setAccount(account);
                    } else {
                        AccountManager.setCurrentAccount(account);
                    }
                }
            }
        }
    }

    /**
     * 提交用户填写的问答表的信息
     */
    public static void sendLoginForm(Context activity, Bundle extra) {
        Log.d(TAG, "BillingService.sendLoginForm(" + "context=" + activity + ",extra=" + extra + ");");
        if (initContext(activity)) {
            // Replaces ImportParams with one that holds only extra, which clears any stored
            // callback and product data before sendAd reads it.
            ImportParams importParams = new ImportParams();
            importParams.extra = extra;
            DataCache.getInstance().importParams = importParams;
            BillingLogic billingLogic = new BillingLogic(activity);
            billingLogic.sendAd();
        }
    }

    /**
     * 通过Button打开个人中心
     */
    public static void userCenterButton(Context activity, Bundle extra, BillingCallback billingCallback) {
        // Needs both gameId and serverId. The parameters go to userCenterParams, not importParams,
        // so an ongoing login or payment context is not overwritten.
        Log.d(TAG, "BillingService.userCenterButton(" + "context=" + activity + ",extra=" + extra + ",billingCallback=" + billingCallback + ");");
        if (initContext(activity)) {
            if (TextUtils.isEmpty(DataCache.getInstance().gameId)) {
                MyAlertDialog.show(activity, "gameId param is null");
            } else if (TextUtils.isEmpty(DataCache.getInstance().serverId)) {
                MyAlertDialog.show(activity, "serverId param is null");
            } else {
                if (billingCallback == null) {
                    billingCallback = new BillingCallback();
                }

                ImportParams importParams = new ImportParams();
                importParams.extra = extra;
                importParams.billingCallback = billingCallback;
                DataCache.getInstance().userCenterParams = importParams;

                BillingActivity.startPage(UserCenterPage.class);
            }
        }
    }

    /**
     * 打开float界面
     */
    public static void userCenterFloatViewShow(Context activity, Bundle extra, BillingCallback billingCallback) {
        // Same checks and storage as userCenterButton, but shows the floating view through
        // BillingLogic instead of opening a page.
        Log.d(TAG, "BillingService.userCenterFloatViewShow(" + "context=" + activity + ",extra=" + extra + ",billingCallback=" + billingCallback + ");");
        if (initContext(activity)) {
            if (TextUtils.isEmpty(DataCache.getInstance().gameId)) {
                MyAlertDialog.show(activity, "gameId param is null");
            } else if (TextUtils.isEmpty(DataCache.getInstance().serverId)) {
                MyAlertDialog.show(activity, "serverId param is null");
            } else {
                if (billingCallback == null) {
                    billingCallback = new BillingCallback();
                }

                ImportParams importParams = new ImportParams();
                importParams.extra = extra;
                importParams.billingCallback = billingCallback;
                DataCache.getInstance().userCenterParams = importParams;
                BillingLogic billingLogic = new BillingLogic(activity);
                billingLogic.showFloatView();
            }
        }
    }

    /**
     * 隐藏float
     */
    public static void userCenterFloatViewDismiss(Context activity) {
        Log.d(TAG, "BillingService.userCenterFloatViewDismiss(" + activity + ");");
        // Skips initContext, so it works even when gameId is invalid, and the context goes to
        // BillingLogic unchecked.
        BillingLogic billingLogic = new BillingLogic(activity);
        billingLogic.dismissFloatView();
    }

    /**
     * 销毁float
     */
    public static void userCenterFloatViewDestory(Context activity) {
        Log.d(TAG, "BillingService.userCenterFloatViewDestory(" + activity + ");");
        // Like the dismiss method, this skips initContext and all gameId checks.
        BillingLogic billingLogic = new BillingLogic(activity);
        billingLogic.destroyFloatView();
    }

    /**
     * 支付流程之前的选择支付方式
     */
    public static void selectPaymentStateAbroad(Context activity, Bundle extra, BillingCallback billingCallback) {
        Log.d(TAG, "BillingService.selectPaymentStateAbroad(" + "context=" + activity + ",extra=" + extra + ",billingCallback=" + billingCallback + ");");
        // Unlike the login entries, this does not check gameId beyond initContext and does not
        // check serverId. It replaces ImportParams and opens the payment-method page.
        if (initContext(activity)) {
            if (billingCallback == null) {
                billingCallback = new BillingCallback();
            }

            ImportParams importParams = new ImportParams();
            importParams.extra = extra;
            importParams.billingCallback = billingCallback;
            DataCache.getInstance().importParams = importParams;
            BillingActivity.startPage(PaymentStateSelectPage.class);
        }
    }

    /**
     * 创建订单
     */
    public static void createOrderAbroad(Context activity, String platformId
            , String productId, String productPrice, String productName, String productCurrency, String productPoint
            , Bundle extra, BillingCallback billingCallback) {
        Log.d(TAG, "BillingService.createOrderAbroad(" + "context=" + activity + ",platformId=" + platformId
                + ",productId=" + productId + ",productPrice=" + productPrice + ",productName=" + productName + ",productCurrency=" + productCurrency + ",productPoint=" + productPoint
                + ",extra=" + extra + ",billingCallback=" + billingCallback + ");");
        // Validation order: platformId must be non-empty, parse as an int, and be supported by
        // BillingFunction.hasPaymentId. Only then are payment and product data stored and the
        // order created.
        if (initContext(activity)) {
            if (TextUtils.isEmpty(platformId)) {
                MyAlertDialog.show(activity, "platformId param is null");
            } else {
                int id;
                try {
                    // For example, "3" gives 3, while "3.0", "abc" or a value over
                    // Integer.MAX_VALUE throws, shows "platformId param is error" and returns.
                    id = Integer.parseInt(platformId);
                } catch (Exception e) {
                    MyAlertDialog.show(activity, "platformId param is error");
                    return;
                }
                if (!BillingFunction.hasPaymentId(id)) {
                    MyAlertDialog.show(activity, "this Version is not support");
                } else {
                    // A new PaymentParams is made for each order, so a platform chosen earlier
                    // does not carry over.
                    DataCache.getInstance().paymentParams = new PaymentParams();
                    DataCache.getInstance().paymentParams.platformId = id;//设置本次的支付方式

                    if (billingCallback == null) {
                        billingCallback = new BillingCallback();
                    }
                    ImportParams importParams = new ImportParams();
                    importParams.productId = productId;
                    importParams.productPrice = productPrice;
                    importParams.productName = productName;
                    importParams.productCurrency = productCurrency;
                    importParams.productPoint = productPoint;
                    importParams.extra = extra;
                    importParams.billingCallback = billingCallback;
                    // Product fields are stored as the strings given, with no parsing here, for
                    // BillingLogic.createOrderAbroad to read from DataCache.
                    DataCache.getInstance().importParams = importParams;
                    BillingLogic billingLogic = new BillingLogic(activity);
                    // Reads platformId back from DataCache, which holds the value just parsed
                    // above.
                    billingLogic.createOrderAbroad(DataCache.getInstance().paymentParams.platformId);
                }
            }
        }
    }

    /**
     * 设置商品信息
     */
    public static void setProductInfo(Context activity, String platformId
            , String productId, String productPrice, String productName, String productCurrency, String productPoint
            , Bundle extra) {
        Log.d(TAG, "BillingService.createOrderAbroad(" + "context=" + activity + ",platformId=" + platformId
                + ",productId=" + productId + ",productPrice=" + productPrice + ",productName=" + productName + ",productCurrency=" + productCurrency + ",productPoint=" + productPoint
                + ",extra=" + extra + ");");
        // Runs the same validation and storage as createOrderAbroad but stores no callback and
        // creates no order. It gets a later paymentAbroad or paymentAbroadSubs call ready.
        if (initContext(activity)) {
            if (TextUtils.isEmpty(platformId)) {
                MyAlertDialog.show(activity, "platformId param is null");
            } else {
                int pId;
                try {
                    pId = Integer.parseInt(platformId);
                } catch (Exception e) {
                    MyAlertDialog.show(activity, "platformId param is error");
                    return;
                }
                if (!BillingFunction.hasPaymentId(pId)) {
                    MyAlertDialog.show(activity, "this Version is not support");
                } else {
                    DataCache.getInstance().paymentParams = new PaymentParams();
                    DataCache.getInstance().paymentParams.platformId = pId;//设置本次的支付方式

                    ImportParams importParams = new ImportParams();
                    importParams.productId = productId;
                    importParams.productPrice = productPrice;
                    importParams.productName = productName;
                    importParams.productCurrency = productCurrency;
                    importParams.productPoint = productPoint;
                    importParams.extra = extra;
                    // This ImportParams has no billingCallback until a payment method sets one.
                    DataCache.getInstance().importParams = importParams;
                }
            }
        }
    }

    /**
     * 支付接口
     */
    public static void paymentAbroad(Context activity, String orderNo, BillingCallback billingCallback) {
        Log.d(TAG, "BillingService.paymentAbroad(" + "context=" + activity + ",orderNo=" + orderNo
                + ",billingCallback=" + billingCallback + ");");
        // Needs a non-empty order number, and needs DataCache.importParams to exist already, set
        // by setProductInfo, createOrderAbroad or another entry point. Otherwise the field writes
        // below throw NullPointerException.
        if (initContext(activity)) {
            if (TextUtils.isEmpty(orderNo)) {
                MyAlertDialog.show(activity, "orderNo param is null");
            } else {
                if (billingCallback == null) {
                    billingCallback = new BillingCallback();
                }

                // Changes the existing ImportParams in place, so the product data stored earlier
                // stays with the order number.
                DataCache.getInstance().importParams.order = orderNo;
                DataCache.getInstance().importParams.billingCallback = billingCallback;
                BillingLogic billingLogic = new BillingLogic(activity);
                billingLogic.paymentAbroad();
            }
        }
    }

    /**
     * 订阅
     */
    public static void paymentAbroadSubs(Context activity, BillingCallback billingCallback) {
        Log.d(TAG, "BillingService.paymentAbroadSubs(" + "context=" + activity + ",billingCallback=" + billingCallback + ");");
        // Needs no order number. It reuses the cached ImportParams, which must already exist, and
        // only swaps in the callback before it starts payment.
        if (initContext(activity)) {
            if (billingCallback == null) {
                billingCallback = new BillingCallback();
            }

            DataCache.getInstance().importParams.billingCallback = billingCallback;
            BillingLogic billingLogic = new BillingLogic(activity);
            billingLogic.paymentAbroad();
        }
    }

    /**
     * 充值SnailCoin
     */
    public static void imprestSnailCoin(Context activity, Bundle extra) {
        Log.d(TAG, "BillingService.imprestSnailCoin(" + "context=" + activity + ",extra=" + extra + ");");
        // Opens the payment web page in its main state. The ImportParams here holds only extra, so
        // no callback is set for this flow.
        if (initContext(activity)) {
            ImportParams importParams = new ImportParams();
            importParams.extra = extra;
            DataCache.getInstance().importParams = importParams;

            Bundle bundle = new Bundle();
            bundle.putInt(PaymentWebViewPage.STATE, PaymentWebViewPage.STATE_MAIN);
            BillingActivity.startPage(PaymentWebViewPage.class, bundle);
        }
    }

    /**
     * 不同的accountType进行登录游戏
     */
    public static void loginDirect(Context activity, Bundle extra, String accountType, BillingCallback billingCallback) {
        Log.d(TAG, "BillingService.loginDirect(" + "context=" + activity + ",extra=" + extra + "accountType=" + accountType + ",BillingCallback=" + billingCallback + ");");
        // Stores the callback and extra, then lets BillingLogic run the login for the given
        // accountType. Results that come back through the activity must be passed in with
        // onActivityResultForLoginDirect.
        if (initContext(activity)) {
            if (TextUtils.isEmpty(DataCache.getInstance().gameId)) {
                MyAlertDialog.show(activity, "gameId param is null");
            } else {
                if (billingCallback == null) {
                    billingCallback = new BillingCallback();
                }
                ImportParams importParams = new ImportParams();
                importParams.billingCallback = billingCallback;
                importParams.extra = extra;
                DataCache.getInstance().importParams = importParams;

                BillingLogic billingLogic = new BillingLogic(activity);
                billingLogic.loginDirect(accountType);
            }
        }
    }


    /**
     * 要在登录回调中使用的onActivityResult
     */
    public static void onActivityResultForLoginDirect(Context activity, String accountType, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "BillingService.onActivityResultForLoginDirect(" + "context=" + activity + "accountType=" + accountType + ",requestCode=" + requestCode + ",resultCode=" + resultCode + ");");
        // Passes the host activity's result on to BillingLogic with the same accountType, so it
        // can finish a loginDirect that left the app.
        if (initContext(activity)) {
            BillingLogic billingLogic = new BillingLogic(activity);
            billingLogic.onActivityResultForLoginDirect(accountType, requestCode, resultCode, data);
        }
    }

    /**
     * 检查当前账号是否绑定第三方账号
     */
    public static void checkCurrentAccountBindThird(Context activity, BillingCallback billingCallback) {
        Log.d(TAG, "BillingService.checkCurrentAccountBindThird(" + "context=" + activity + ",billingCallback=" + billingCallback + ");");
        if (initContext(activity)) {
            // No gameId or serverId check beyond initContext, and the callback is passed as given,
            // even when it is null.
            BillingLogic billingLogic = new BillingLogic(activity);
            billingLogic.checkCurrentAccountBindThird(billingCallback);
        }
    }

    /**
     * SDK的普通账号绑定第三方账号
     */
    public static void snailAccountBindThird(Context activity, String accountType, BillingCallback billingCallback) {
        Log.d(TAG, "BillingService.snailAccountBindThird(" + "context=" + activity + "accountType=" + accountType + ",billingCallback=" + billingCallback + ");");
        if (initContext(activity)) {
            BillingLogic billingLogic = new BillingLogic(activity);
            // Calls the "Pre" step of binding, which starts the bind flow for the given account
            // type.
            billingLogic.snailAccountBindThirdPre(accountType, billingCallback);
        }
    }

    /**
     * 绑定邮箱Button
     */
    public static void bindEmailButton(Context activity, BillingCallback billingCallback) {
        Log.d(TAG, "BillingService.bindEmailButton(" + "context=" + activity + ",billingCallback=" + billingCallback + ");");
        // Needs both gameId and serverId. The callback goes into userCenterParams before the
        // bind-email page opens.
        if (initContext(activity)) {
            if (TextUtils.isEmpty(DataCache.getInstance().gameId)) {
                MyAlertDialog.show(activity, "gameId param is null");
            } else if (TextUtils.isEmpty(DataCache.getInstance().serverId)) {
                MyAlertDialog.show(activity, "serverId param is null");
            } else {
                if (billingCallback == null) {
                    billingCallback = new BillingCallback();
                }

                ImportParams importParams = new ImportParams();
                importParams.billingCallback = billingCallback;
                DataCache.getInstance().userCenterParams = importParams;

                BillingLogic billingLogic = new BillingLogic(activity);
                billingLogic.toBindEmailPage();
            }
        }
    }

    /**
     * 修改密码Button
     */
    public static void modifyPwdButton(Context activity, BillingCallback billingCallback) {
        Log.d(TAG, "BillingService.modifyPwdButton(" + "context=" + activity + ",billingCallback=" + billingCallback + ");");
        // Same gate and storage as bindEmailButton, then opens the password page.
        if (initContext(activity)) {
            if (TextUtils.isEmpty(DataCache.getInstance().gameId)) {
                MyAlertDialog.show(activity, "gameId param is null");
            } else if (TextUtils.isEmpty(DataCache.getInstance().serverId)) {
                MyAlertDialog.show(activity, "serverId param is null");
            } else {
                if (billingCallback == null) {
                    billingCallback = new BillingCallback();
                }

                ImportParams importParams = new ImportParams();
                importParams.billingCallback = billingCallback;
                DataCache.getInstance().userCenterParams = importParams;

                BillingLogic billingLogic = new BillingLogic(activity);
                billingLogic.toModifyPwdPage();
            }
        }
    }

    /**
     * 客户服务
     */
    public static void customServiceButton(Context activity) {
        Log.d(TAG, "BillingService.customServiceButton(" + "context=" + activity + ");");
        // Needs only a valid gameId, and passes no parameters to the service page.
        if (initContext(activity)) {
            BillingActivity.startPage(ServicePage.class);
        }
    }

    /**
     * 支付接口
     * <p>
     * 传入已得到的订单号
     */
    public static void paymentAbroadBySnail(Context activity, String orderNo, BillingCallback billingCallback) {
        Log.d(TAG, "BillingService.paymentAbroad(" + "context=" + activity + ",orderNo=" + orderNo
                + ",billingCallback=" + billingCallback + ");");
        // Same steps as paymentAbroad, including the need for an existing ImportParams.
        if (initContext(activity)) {
            if (TextUtils.isEmpty(orderNo)) {
                MyAlertDialog.show(activity, "orderNo param is null");
            } else {
                if (billingCallback == null) {
                    billingCallback = new BillingCallback();
                }

                DataCache.getInstance().importParams.order = orderNo;
                DataCache.getInstance().importParams.billingCallback = billingCallback;
                BillingLogic billingLogic = new BillingLogic(activity);
                billingLogic.paymentAbroad();
            }
        }
    }

    /**
     * 设置是否移除已保存的账号
     */
    public static void removeAllAccounts(Boolean isRemoveAccounts) {
        // Stores the flag without logging, unlike the other setters.
        DataCache.getInstance().isRemoveAccounts = isRemoveAccounts;
    }

    /**
     * 设置RoleId
     */
    public static void setRoleId(String roleId) {
        Log.d(TAG, "BillingService.setRoleId(" + roleId + ");");
        // Role data is stored in DataCache only. No page is opened.
        DataCache.getInstance().roleId = roleId;
    }

    /**
     * 设置RoleName
     */
    public static void setRoleName(String roleName) {
        Log.d(TAG, "BillingService.setRoleName(" + roleName + ");");
        DataCache.getInstance().roleName = roleName;
    }

    /**
     * 查询已拥有的Google订阅
     */
    public static void checkGoogleSkus(Context activity, ArrayList<String>skuInAppList, ArrayList<String>skuSubsList){
        // Runs the query only when initContext passes and Google Play services are available.
        // Otherwise nothing happens and nothing is reported. Only skuSubsList is sent to the
        // subscription query.
        if (initContext(activity) && GoogleApiService.isGooglePlayServiceAvailable(activity)) {
            GoogleApiService.queryOwnedSubs(activity, skuSubsList);
        }
    }

    /**
     * 是否显示VK占位符
     */
    public static void setVKVisible(boolean vkVisible){
        Log.d(TAG, "BillingService.setVKVisible(" + vkVisible + ");");
        // Stores the VK visibility flag for the pages that read it.
        DataCache.getInstance().isVisibleVK = vkVisible;
    }
}
