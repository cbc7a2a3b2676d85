/*
 * Wraps HttpConnect for screen code: a request can show a loading dialog whose cancel cancels the
 * current request, and results arrive on the main thread, where they go to the caller's listener.
 * After the listener runs, the dialog is dismissed, and failures get a short toast. HttpApp acts
 * as its connection's listener and remembers the latest session, so results of replaced requests
 * never reach the caller. The dialog, auto-dismiss and toast flags are read when request() or
 * onHttpResult runs, so a change applies from the next call.
 */
package com.cyrorel.net.http;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.cyrorel.utils.DialogUtil;
import com.cyrorel.utils.ResUtil;

public class HttpApp implements OnHttpResultListener {
    private Context context;
    private OnHttpResultListener onHttpResultListener;
    private boolean isDialogUseful = true;
    private Dialog dialog;
    private boolean isAutoDismiss = true;
    private boolean isShowErrorToast = true;
    private HttpConnect httpConnect;
    private HttpSession httpSession;

    public HttpApp(Context context) {
        this.context = context;
    }

    public void setOnHttpResultListener(
            OnHttpResultListener onHttpResultListener) {
        this.onHttpResultListener = onHttpResultListener;
    }

    public void setDialogUseful(boolean isDialogUseful) {
        this.isDialogUseful = isDialogUseful;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public void setDialogAutoDismiss(boolean autoDismiss) {
        this.isAutoDismiss = autoDismiss;
    }

    public void dialogDismiss() {
        if (this.dialog != null)
            this.dialog.dismiss();
    }

    public void setShowErrorToast(boolean isShowErrorToast) {
        this.isShowErrorToast = isShowErrorToast;
    }

    /**
     * Starting a new request cancels the previous connection, and only the latest request's results
     * reach the listener.
     */
    public void request(HttpSession httpSession) {
        // Turning the dialog off clears any dialog given through setDialog, so turning it back on
        // later builds a fresh load dialog instead.
        if (this.isDialogUseful) {
            if (this.dialog == null) {
                this.dialog = DialogUtil.createLoadDialog(this.context);
            }
        } else {
            this.dialog = null;
        }

        if (this.dialog != null) {
            // The listener is replaced on every request and reads httpConnect only when it fires,
            // so cancelling the dialog cancels whichever connection is current at that moment.
            this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialogInterface) {
                    HttpApp.this.httpConnect.cancel();
                }
            });
            this.dialog.show();
        }

        // Cancelling here lets the old thread finish; what it still reports is dropped in
        // onHttpResult.
        if (this.httpConnect != null) {
            this.httpConnect.cancel();
        }

        // onHttpResult compares sessions by identity, so passing the same session object to a
        // second request also lets the first request's results through.
        this.httpSession = httpSession;
        this.httpConnect = new HttpConnect();
        this.httpConnect.setOnHttpResultListener(this);
        this.httpConnect.request(httpSession);
    }

    public void onHttpResult(HttpResult httpResult) {
        // A result of a request replaced by a newer one is not passed on.
        if (httpResult.getHttpSession() != this.httpSession) {
            return;
        }

        // The caller's listener sees the result before the dialog is dismissed or any toast
        // appears.
        if (this.onHttpResultListener != null) {
            this.onHttpResultListener.onHttpResult(httpResult);
        }

        if (this.isAutoDismiss) {
            dialogDismiss();
        }

        // Failures always dismiss the dialog, even with auto-dismiss off. Example: the user
        // cancels the dialog, the thread reports CANCEL, getErrorMsg has no case for it and
        // returns null, so no toast is shown.
        if (!httpResult.isSuccess()) {
            dialogDismiss();
            if (this.isShowErrorToast) {
                String errorMsg = getErrorMsg(httpResult);
                if (errorMsg != null)
                    Toast.makeText(this.context, errorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Each case first sets a built-in text, then replaces it with the ResUtil string named by
     * HttpConstString when that lookup succeeds. Call it only for failed results: a success result
     * has a null error kind, and switching on it throws NullPointerException.
     */
    public static String getErrorMsg(HttpResult httpResult) {
        String errorMsg = null;
        switch (httpResult.getHttpError()) {
            case CONNECT_FAILED:
                errorMsg = "无法连接服务器";
                try {
                    errorMsg = ResUtil.getString(HttpConstString.HTTP_CONNECT_ERROR);
                } catch (Exception e) {
                }
                break;

            case CONNECT_TIME_OUT:
                errorMsg = "连接服务器超时";
                try {
                    errorMsg = ResUtil.getString(HttpConstString.HTTP_CONNECT_TIME_OUT_ERROR);
                } catch (Exception e) {
                }
                break;

            case RESPONSE_ERROR:
                try {
                    // extra[0] is the HTTP status HttpConnect attaches, so a 404 gives the
                    // resource text followed by 404; if the lookup throws, a built-in prefix is
                    // used with the same code.
                    errorMsg = ResUtil.getString(HttpConstString.HTTP_RESPONSE_ERROR) + httpResult.getExtra()[0];
                } catch (Exception e) {
                    errorMsg = "服务器返回：" + httpResult.getExtra()[0];
                }
                break;

            case ERROR:
                errorMsg = "错误";
                try {
                    errorMsg = ResUtil.getString(HttpConstString.HTTP_ERROR);
                } catch (Exception e) {
                }
                break;

            case OUT_OF_MEMORY:
                errorMsg = "内存不足";
                try {
                    errorMsg = ResUtil.getString(HttpConstString.HTTP_OUT_OF_MEMORY);
                } catch (Exception e) {
                }
                break;
        }

        return errorMsg;
    }
}
