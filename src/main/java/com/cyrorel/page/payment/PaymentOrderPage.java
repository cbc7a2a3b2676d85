/*
 * Shows an order summary and pays for it from the user's coin balance through a chain of HTTP
 * requests. onCreate fills the labels from DataCache and queries the balance; the pay button, once
 * the balance is known, compares it with the price and either offers a top-up page or requests
 * user info. Each response arrives in onHttpResult, which tells steps apart by comparing the
 * session with the field saved when it was sent, then starts the next step: password check,
 * password dialog, order creation and payment, ending on PaymentResultPage. Dialogs offer detours
 * to PaymentWebViewPage or BindEmailPage.
 */
package com.cyrorel.page.payment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.page.abroad.AbstractDialogPage;
import com.cyrorel.page.abroad.BindEmailPage;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.page.view.PwdEditText;
import com.cyrorel.session.abroad.UserInfoSessionAbroad;
import com.cyrorel.session.base.LoginHttpApp;
import com.cyrorel.session.payment.SnailCoinCheckPwdSession;
import com.cyrorel.session.payment.SnailCoinCreateSession;
import com.cyrorel.session.payment.SnailCoinPaymentSession;
import com.cyrorel.session.payment.SnailCoinQuerySession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.session.response.UserInfoResponse;
import com.cyrorel.util.Res;

import java.math.BigDecimal;

/**
 * Description: payment order page
 */

public class PaymentOrderPage extends AbstractDialogPage implements View.OnClickListener, OnHttpResultListener {

    /**
     * Main request client with this page as listener, used for the check, create and payment
     * steps; the balance query uses its own instance and user info uses LoginHttpApp.
     */
    private HttpApp httpApp;
    private TextView textTitle;
    private View buttonClose;
    private TextView textNumber;
    private TextView textPlatform;
    private TextView textProduct;
    private TextView textRemain;
    private TextView textPrice;
    private Button button;

    /**
     * Last session of each kind, kept so onHttpResult can match a response to its step; each new
     * request replaces the stored one.
     */
    private HttpSession userInfoSession;
    private HttpSession querySession;
    private HttpSession checkPwdSession;
    private HttpSession createSession;
    private HttpSession paymentSession;

    /**
     * Balance from the query; null until a query succeeds, which keeps the pay button inert.
     */
    private BigDecimal remain;
    /**
     * Order price from DataCache, compared with remain by compareTo, so 6 and 6.00 count as equal.
     */
    private BigDecimal price;
    private UserInfoResponse userInfoResponse;

    /**
     * Password typed in the payment dialog; cleared when the dialog opens, set by the input finish
     * listener, and sent with the payment session.
     */
    private String pwd;

    @Override
    public int createLayoutId() {
        return Res.getLayoutId("payment_order_activity");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        textTitle = (TextView) findViewById(Res.getViewId("title_text"));
        textTitle.setText(Res.getString("payment_order_title"));

        buttonClose = findViewById(Res.getViewId("title_button_close"));
        buttonClose.setOnClickListener(this);

        textNumber = (TextView) findViewById(Res.getViewId("payment_order_text_number"));
        // Each label is a resource prefix followed by its value, here the order label plus
        // importParams.order.
        textNumber.setText(Res.getString("payment_order_number") + DataCache.getInstance().importParams.order);

        textProduct = (TextView) findViewById(Res.getViewId("payment_order_text_product"));
        textProduct.setText(Res.getString("payment_order_product") + DataCache.getInstance().importParams.productName);

        textPlatform = (TextView) findViewById(Res.getViewId("payment_order_text_state"));
        textPlatform.setText(Res.getString("payment_order_state") + Res.getString("payment_order_currency"));

        textRemain = (TextView) findViewById(Res.getViewId("payment_order_text_remain"));
        textRemain.setText(Res.getString("payment_order_remain"));

        textPrice = (TextView) findViewById(Res.getViewId("payment_order_text_price"));
        price = new BigDecimal(DataCache.getInstance().importParams.productPrice);
        textPrice.setText(Res.getString("payment_order_price") + price);

        button = (Button) findViewById(Res.getViewId("payment_order_button"));
        button.setOnClickListener(this);

        httpApp = new HttpApp(getContext());
        httpApp.setOnHttpResultListener(this);

        // The balance request fires at creation, so remain may still be null when the user first
        // taps the button.
        requestQuery();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of closing at once.
        showExitDialog();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(buttonClose)) {
            showExitDialog();
        } else if (v.equals(button) && remain != null) {
            // Example: remain 5 and price 6 give a negative compareTo, so the top-up dialog shows;
            // a remain of 6 or more goes on to user info.
            if (remain.compareTo(price) < 0) {
                showNoMoneyDialog();
            } else {
                requestUserInfo();
            }
        }
    }

    private void requestQuery() {
        querySession = new SnailCoinQuerySession();
        // A separate HttpApp with its progress dialog and error toast turned off, so the balance
        // loads quietly; a failed query leaves the remain label without a number.
        HttpApp httpApp = new HttpApp(getContext());
        httpApp.setDialogUseful(false);
        httpApp.setShowErrorToast(false);
        httpApp.setOnHttpResultListener(this);
        httpApp.request(querySession);
    }

    private void requestUserInfo() {
        LoginHttpApp loginHttpApp = new LoginHttpApp(getContext(), new LoginHttpApp.RequestHttpSessionListener() {
            @Override
            public HttpSession getRequestHttpSession() {
                // LoginHttpApp asks for the session through this callback; storing it here is what
                // lets onHttpResult recognise the user-info response.
                userInfoSession = new UserInfoSessionAbroad();
                return userInfoSession;
            }
        });
        loginHttpApp.setOnHttpResultListener(this);
        loginHttpApp.request();
    }

    @Override
    public void onHttpResult(HttpResult httpResult) {
        // Only successful results are handled; a failed request at any step leaves the page as it
        // is, with no message from this method.
        if (httpResult.isSuccess()) {
            HttpSession httpSession = httpResult.getHttpSession();
            String responseString = (String) httpSession.getResponseData();
            // Routing relies on HttpSession.equals against each stored field; a response that
            // matches none of them is ignored.
            if (httpSession.equals(querySession)) {
                SnailCoinQuerySession.Response response = new SnailCoinQuerySession.Response(responseString);
                // A query code other than 1 leaves remain unchanged.
                if (response.getCode() == 1) {
                    remain = new BigDecimal(response.getPoints());
                    textRemain.setText(Res.getString("payment_order_remain") + remain);
                }
            } else if (httpSession.equals(checkPwdSession)) {
                SnailCoinCheckPwdSession.Response response = new SnailCoinCheckPwdSession.Response(responseString);
                if (response.getCode() == 1) {
                    // Without a payment password the user is offered the password setup page; with
                    // one, the password dialog opens.
                    if (!response.isHadPwd()) {
                        showNoPasswordDialog();
                    } else {
                        showPaymentDialog();
                    }
                } else {
                    Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else if (httpSession.equals(createSession)) {
                SnailCoinCreateSession.Response response = new SnailCoinCreateSession.Response(responseString);
                if (response.getCode() == 1) {
                    // The created order's txid and the entered pwd go into the payment request on
                    // the shared httpApp.
                    paymentSession = new SnailCoinPaymentSession(response.getTxid(), pwd);
                    httpApp.request(paymentSession);
                } else {
                    Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else if (httpSession.equals(paymentSession)) {
                BaseJsonResponse response = new BaseJsonResponse(responseString);
                // Codes 1 and 2200 both count as success and open PaymentResultPage without data;
                // any other code passes SUCCESS as false.
                if (response.getCode() == 1 || response.getCode() == 2200) {
                    getPageManager().forward(PaymentResultPage.class);
                } else {
                    Bundle data = new Bundle();
                    data.putBoolean(PaymentResultPage.SUCCESS, false);
                    getPageManager().forward(PaymentResultPage.class, data);
                }
            } else if (httpSession.equals(userInfoSession)) {
                UserInfoResponse response = new UserInfoResponse(responseString);
                // A user-info response with a code other than 1 shows the server message.
                if (response.getCode() == 1) {
                    userInfoResponse = response;
                    if (userInfoResponse == null) {
                        Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        // An account without a bound email is sent to bind one before the password
                        // check.
                        if (!userInfoResponse.isEmailBound()) {
                            showNoBindEmailDialog();
                        } else {
                            checkPwdSession = new SnailCoinCheckPwdSession();
                            httpApp.request(checkPwdSession);
                        }
                    }
                } else {
                    Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Builds the password dialog by hand: no title, transparent background, closable only by its
     * own buttons, and sized by getDialogLayoutParams.
     */
    private void showPaymentDialog() {
        // Reset so a password from an earlier dialog cannot be reused.
        pwd = null;
        final Dialog dialog = new Dialog(getContext());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        int layout = Res.getLayoutId("payment_pwd_dialog");
        View view = LayoutInflater.from(getContext()).inflate(layout, null);
        dialog.setContentView(view, getDialogLayoutParams());

        View buttonClose = dialog.findViewById(Res.getViewId("payment_dialog_button_close"));
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        PwdEditText input = (PwdEditText) dialog.findViewById(Res.getViewId("payment_dialog_input"));
        input.setOnInputFinishListener(new PwdEditText.OnInputFinishListener() {
            @Override
            public void onInputFinish(String pwd) {
                // Assigns the page field; the parameter of the same name shadows it, hence the
                // qualified name.
                PaymentOrderPage.this.pwd = pwd;
            }
        });

        TextView textView = (TextView) dialog.findViewById(Res.getViewId("payment_dialog_text"));
        String urlString = textView.getText().toString();
        // Underlines the label text already in the layout; tapping it closes the dialog and opens
        // the find-password web page.
        textView.setText(Html.fromHtml("<u>" + urlString + "</u>"));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Bundle data = new Bundle();
                data.putInt(PaymentWebViewPage.STATE, PaymentWebViewPage.STATE_FIND);
                getPageManager().forward(PaymentWebViewPage.class, data);
            }
        });

        Button button = (Button) dialog.findViewById(Res.getViewId("payment_dialog_button"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the check, so after an error the user must start again
                // from the pay button.
                dialog.dismiss();
                if (pwd == null) {
                    // pwd is set only once the input finish listener fires; until then confirming
                    // shows this error.
                    MyAlertDialog.show(getContext(), Res.getString("payment_dialog_text_pwd_error"));
                } else {
                    createSession = new SnailCoinCreateSession();
                    httpApp.request(createSession);
                }
            }
        });

        dialog.show();
    }

    /**
     * Width is 90% of the screen in portrait and 50% in landscape, for example 972 of 1080 px or
     * 960 of 1920 px; other orientations wrap content, and height always does.
     */
    private ViewGroup.LayoutParams getDialogLayoutParams() {
        int orientation = getContext().getResources().getConfiguration().orientation;
        int widthPixels = getContext().getResources().getDisplayMetrics().widthPixels;

        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = (int) (0.9 * widthPixels);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = (int) (0.5 * widthPixels);
        }
        return new ViewGroup.LayoutParams(width, height);
    }

    private void showNoMoneyDialog() {
        MyAlertDialog dialog = new MyAlertDialog(getContext());
        dialog.setMessage(Res.getString("payment_dialog_msg_no_money"));
        // The negative button passes no listener of its own; the positive one opens the top-up web
        // page.
        dialog.setNegativeButton(Res.getString("payment_dialog_no"), null);
        dialog.setPositiveButton(Res.getString("payment_dialog_yes"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle data = new Bundle();
                data.putInt(PaymentWebViewPage.STATE, PaymentWebViewPage.STATE_PAY);
                getPageManager().forward(PaymentWebViewPage.class, data);
            }
        });
        dialog.show();
    }

    private void showNoPasswordDialog() {
        MyAlertDialog dialog = new MyAlertDialog(getContext());
        dialog.setMessage(Res.getString("payment_dialog_msg_no_pwd"));
        dialog.setNegativeButton(Res.getString("payment_dialog_no"), null);
        // Confirming opens the web page in its password-input state.
        dialog.setPositiveButton(Res.getString("payment_dialog_yes"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle data = new Bundle();
                data.putInt(PaymentWebViewPage.STATE, PaymentWebViewPage.STATE_INPUT);
                getPageManager().forward(PaymentWebViewPage.class, data);
            }
        });
        dialog.show();
    }

    private void showNoBindEmailDialog() {
        MyAlertDialog dialog = new MyAlertDialog(getContext());
        dialog.setMessage(Res.getString("payment_dialog_msg_no_email"));
        dialog.setNegativeButton(Res.getString("payment_dialog_no"), null);
        // Confirming moves to the email binding page; the payment flow restarts from the pay
        // button afterwards.
        dialog.setPositiveButton(Res.getString("payment_dialog_yes"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getPageManager().forward(BindEmailPage.class);
            }
        });
        dialog.show();
    }

    private void showExitDialog() {
        MyAlertDialog dialog = new MyAlertDialog(getContext());
        dialog.setMessage(Res.getString("payment_dialog_msg_exit"));
        dialog.setNegativeButton(Res.getString("payment_dialog_no"), null);
        dialog.setPositiveButton(Res.getString("payment_dialog_yes"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming closes the whole activity, not just this page.
                getActivity().finish();
            }
        });
        dialog.show();
    }
}
