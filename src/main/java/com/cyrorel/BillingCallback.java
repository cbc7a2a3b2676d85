/*
 * Routes SDK results to handlers registered per action string. Callers register a
 * BillingCallbackResult for each action with addAction. onCallback later posts the matching
 * handler to the main thread with the result code and arguments. Actions with no registered
 * handler are dropped silently.
 */
package com.cyrorel;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BillingCallback {
    private static final String TAG = "@CyroRel." + BillingCallback.class.getSimpleName();

    /**
     * Action keys used with addAction and onCallback; matching is by exact string, so a handler
     * fires only for the key it was registered under.
     */
    public static final String ACTION_CREATE_ORDER = "action.create.order";                                     //创建订单
    public static final String ACTION_PAYMENT = "action.payment";                                               //支付
    public static final String ACTION_START = "action.start";                                                   //SDK启动完成
    public static final String ACTION_LOGIN = "action.login";                                                   //登录
    public static final String ACTION_MODIFY_PWD = "action.modify.pwd";                                         //修改密码
    public static final String ACTION_LOGOUT = "action.logout";                                                 //退出登录
    public static final String ACTION_ACTIVE = "action.active";
    public static final String ACTION_BIND_ACCOUNT = "action.bind.account";                                     //绑定账号
    public static final String ACTION_BIND_MOBILE = "action.bind.mobile";                                       //绑定手机号
    public static final String ACTION_BIND_EMAIL = "action.bind.email";                                         //绑定邮箱
    public static final String ACTION_UNLINK = "action.unlink";                                                 //解绑第三方账号
    public static final String ACTION_BIND_THIRD = "action.bind.third";                                         //绑定第三方账号
    public static final String ACTION_BIND_THIRD_CHECK = "action.bind.third.check";                             //绑定第三方账号校验
    public static final String ACTION_BIND_EPS = "action.bind.eps";
    public static final String ACTION_SELECT_PAYMENT_STATE = "action.select.payment";                           //支付方式选择

    /**
     * A plain HashMap with no locking; the lookup for delivery happens on the main thread when the
     * posted task runs.
     */
    private Map<String, BillingCallbackResult> map = new HashMap<>();

    /**
     * One handler per action: registering the same action again replaces the earlier handler.
     */
    public void addAction(String action, BillingCallbackResult result) {
        map.put(action, result);
    }

    /**
     * Returns the map's live key view, so it also reflects later registrations.
     */
    public Set<String> getActions() {
        return map.keySet();
    }

    public void onCallback(final int resultCode, final String action, final String[] args) {
        if (map.containsKey(action)) {
            // deliver the result on the main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The handler is looked up when the task runs, not when it is posted; anything
                    // it throws is logged under TAG and swallowed rather than propagating on the
                    // main thread.
                    try {
                        map.get(action).onResult(resultCode, action, args);
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                    }
                }
            });
        }
    }
}
