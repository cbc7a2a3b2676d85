/*
 * Account-switch dialog: it shows the account to log in with, lets the user pick or delete a saved
 * account from a drop-down list, and logs in with the choice. The drop-down is built once, on
 * first use, from AccountManager's account list. Its rows keep that list's order, so a row index
 * is used directly as an index into getAll(). Logging in stores the chosen account in DataCache
 * and jumps to BlackDialogPage. Closing finishes the activity and reports a failed login.
 */
package com.cyrorel.login;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cyrorel.BillingService;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.page.abroad.AbstractDialogPage;
import com.cyrorel.page.abroad.BlackDialogPage;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.util.Res;
import com.cyrorel.utils.ResUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginChangePage extends AbstractDialogPage implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Set by the first full run of initPopupWindow, so the popup, its list and its data are built
     * only once per page.
     */
    private boolean isCreate;
    private View buttonClose;
    private ImageView buttonVersion;
    /**
     * Counts taps on the logo; the fourth tap shows the version dialog and resets the count.
     */
    private int buttonVersionClickCount;

    private View layoutAccount;
    private TextView textAccount;
    private ImageView buttonPopup;
    private View buttonLogin;
    private View buttonLoginOther;

    private PopupWindow popupWindow;
    private int popupWidth;
    private ListView listView;
    private SimpleAdapter adapter;


    /**
     * Account to log in with; while it is null, the login button does nothing.
     */
    private Account selectAccount;
    /**
     * Row maps shown in the popup, one for each saved account in list order; deletes remove the
     * same index here and in AccountManager.
     */
    private List<Map<String, String>> data;

    @Override
    public int createLayoutId() {
        return Res.getLayoutId("login_change_activity");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // button close
        buttonClose = findViewById(Res.getViewId("title_button_close"));
        buttonClose.setOnClickListener(this);

        // button version
        buttonVersion = (ImageView)findViewById(Res.getViewId("login_button_version"));
        buttonVersion.setImageResource(getDrawableId("logo"));
        buttonVersion.setOnClickListener(this);

        layoutAccount = findViewById(Res.getViewId("login_change_layout_account"));
        textAccount = (TextView) findViewById(Res.getViewId("login_change_text_account"));

        buttonPopup = (ImageView) findViewById(Res.getViewId("login_change_button_popup"));
        buttonPopup.setOnClickListener(this);

        buttonLogin = findViewById(Res.getViewId("login_change_button"));
        buttonLogin.setOnClickListener(this);

        buttonLoginOther = findViewById(Res.getViewId("login_change_button_other"));
        buttonLoginOther.setOnClickListener(this);

        // init default selected account

        Account account = AccountManager.getCurrentAccount();
        // Only "type.common" and "type.random" accounts are preselected; other types leave the
        // text empty and selectAccount null.
        if (account != null){
            String type = account.getType();
            if (type.equals("type.common") || type.equals("type.random")){
                textAccount.setText(AccountManager.getCurrentAccount().getAccount());
                selectAccount = account;
            }
        }

    }

    @Override
    public void onClick(View view) {
        if (view.equals(buttonClose)) {

            // Closing sends status 0 for "action.login" to the host's billing callback, the same
            // code LoginAmazon uses for a failed login.
            getActivity().finish();

            String cmd = "action.login";
            DataCache.getInstance().importParams.billingCallback.onCallback(0, cmd, null);
        }
        else if (view.equals(buttonVersion)) {
            // Example: the first three taps move the count from 0 to 1, 1 to 2 and 2 to 3; on the
            // fourth the count is 3, so it resets to 0 and the version dialog appears.
            if (buttonVersionClickCount < 3) {
                buttonVersionClickCount++;
            }
            else {
                buttonVersionClickCount = 0;
                MyAlertDialog.show(getContext(), BillingService.VERSION);
            }

        }
        else if (view.equals(buttonPopup)) {
            initPopupWindow();
            showPopup();
        }
        else if (view.equals(buttonLogin)) {

            if (selectAccount != null) {
                // The chosen account becomes the stored one before BlackDialogPage opens, and the
                // stack is cleared so back does not return here.
                AccountManager.setAccount(selectAccount);
                DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
                DataCache.getInstance().blackDialogAccount.account = selectAccount;
                getPageManager().forward(BlackDialogPage.class);
                getPageManager().clearAllPageStack();
            }

        }
        else if (view.equals(buttonLoginOther)) {
            getPageManager().forward(LoginMainPage.class);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        dismissPopup();

        // position indexes getAll() directly because initDatas built one row per account in that
        // same order.
        Account account = AccountManager.getAccountList().getAll().get(position);
        textAccount.setText(account.getAccount());
        selectAccount = account;
    }


    private void showPopup() {
        // With no saved accounts there is no popup to show, which matches the early return in
        // initPopupWindow.
        if (AccountManager.getAccountList().length() == 0) {
            return;
        }

        popupWindow.showAsDropDown(layoutAccount);
        // The arrow icon becomes "popup2" while the list is open; the dismiss listener restores
        // "popup1".
        buttonPopup.setImageResource(Res.getDrawableId("popup2"));
    }

    private void dismissPopup() {
        popupWindow.dismiss();
    }

    private void initDatas() {
        data = new ArrayList<Map<String, String>>();

        for (Account account : AccountManager.getAccountList().getAll()) {
            Map<String, String> item = new HashMap<String, String>();
            // Random accounts get a localized label before the account name; other types show the
            // name alone.
            if (account.getType().equals("type.random")) {
                item.put("account", Res.getString("login_text_random_account") + " " + account.getAccount());
            }
            else{
                item.put("account", account.getAccount());
            }

            data.add(item);
        }
    }

    private void initPopupWindow() {

        // An empty account list leaves isCreate false, so a later tap can still build the popup.
        // Once built, its rows change only through deletes made here.
        if (AccountManager.getAccountList().length() == 0 || isCreate) {
            return;
        }

        isCreate = true;

        // 初始化数据
        initDatas();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(Res.getLayoutId("login_popup_layout"), null);

        listView = (ListView)view.findViewById(Res.getViewId("login_popup_listview"));
        listView.setOnItemClickListener(this);

        // 设置popupwindow的宽高
        popupWidth = layoutAccount.getWidth();
        // Width comes from the account row at first open, so the drop-down lines up under it; the
        // last argument makes the window focusable.
        popupWindow = new PopupWindow(view, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set along with setOutsideTouchable so that touches outside the
        // window dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                buttonPopup.setImageResource(Res.getDrawableId("popup1"));
            }
        });

        // 设置adapter
        int resource = Res.getLayoutId("login_popup_item");
        String[] from = {"account"};
        int[] to = {Res.getViewId("login_popup_text")};
        adapter = new PopupAdapter(getContext(), data, resource, from, to);
        listView.setAdapter(adapter);
    }

    /**
     * Drawable names carry the resource prefix from Res, so "logo" resolves to that prefix plus
     * "logo".
     */
    private int getDrawableId(String name){
        String prefix = Res.getPrefix();
        return ResUtil.getDrawableId(prefix + name);
    }

    /**
     * Adds a delete button to each row, on top of SimpleAdapter's binding of the "account" text.
     */
    private class PopupAdapter extends SimpleAdapter {

        public PopupAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(final int index, View convertView, ViewGroup parent) {
            View view = super.getView(index, convertView, parent);
            // The listener is set again on every getView, so index is the row's position at the
            // last rebind, which notifyDataSetChanged triggers after each delete.
            View buttonDelete = view.findViewById(Res.getViewId("login_popup_button"));
            buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissPopup();

                    // 弹出删除提示框
                    MyAlertDialog alertDialog = new MyAlertDialog(getContext());
                    alertDialog.setMessage(Res.getString("login_alert_text_message"));
                    alertDialog.setNegativeButton(Res.getString("login_alert_text_cancel"), null);
                    alertDialog.setPositiveButton(Res.getString("login_alert_text_delete"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // The current account and the selection are matched by their account
                            // string, not by object identity.
                            Account account = AccountManager.getAccountList().getAll().get(index);
                            AccountManager.removeAccount(account);
                            if (AccountManager.getCurrentAccount() != null && account.getAccount().equals(AccountManager.getCurrentAccount().getAccount())) {
                                AccountManager.clearCurrentAccount();
                            }

                            // Compared with the shown text, which holds getAccount() for any
                            // account picked from this list.
                            if (account.getAccount().equals(textAccount.getText().toString())){
                                textAccount.setText("");
                                selectAccount = null;
                            }

                            // Removing the same index from data keeps the rows in line with
                            // AccountManager's list before the view refreshes.
                            data.remove(index);
                            adapter.notifyDataSetChanged();
                        }
                    });

                    alertDialog.show();
                }
            });
            return view;
        }

    }

}
