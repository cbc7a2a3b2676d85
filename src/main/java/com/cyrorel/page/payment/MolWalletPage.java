/*
 * Performs a wallet payment through MOLPayment, but only once READ_PHONE_STATE is granted.
 * onCreate loads the app code and secret key from string resources into fields and starts a
 * PermissionRequest. onRequestPermissionsResult forwards the system's answer to that request,
 * which then runs its callback. On a grant, the callback builds the order reference, price in
 * minor units, currency and account id into a Bundle and calls walletPay. On a denial, the page
 * manager steps back. Every wallet result finishes the activity, and only the result "A10000"
 * notifies the stored billing callback.
 */
package com.cyrorel.page.payment;

import android.Manifest;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.mol.payment.MOLPayment;
import com.mol.payment.PaymentListener;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.page.abroad.AbstractEmptyDialogPage;
import com.cyrorel.util.PermissionRequest;
import com.cyrorel.util.Res;
import com.cyrorel.utils.ResUtil;

import java.math.BigDecimal;

public class MolWalletPage extends AbstractEmptyDialogPage {

    private static final String TAG = "@CyroRel." + MolWalletPage.class.getSimpleName();
    
    /**
     * Held in a field because the permission answer arrives later in onRequestPermissionsResult
     * and must reach the same instance that started the request.
     */
    private PermissionRequest permissionRequest;
    /**
     * The credentials and the MOLPayment instance are fields because the permission callback reads
     * them after onCreate has returned.
     */
    private String appCode = null;
    private String secretKey = null;
    private MOLPayment molPayment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            appCode = ResUtil.getString("mol_wallet_app_code");
            Log.d(TAG, "mol_wallet_app_code=" + appCode);
        } catch (Exception e) {
            Toast.makeText(getContext(), "Can't find <string name=\"mol_wallet_app_code\"></string> in your string.xml", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }

        try {
            secretKey = ResUtil.getString("mol_wallet_secret_key");
            Log.d(TAG, "mol_wallet_secret_key loaded");
        } catch (Exception e) {
            Toast.makeText(getContext(), "Can't find <string name=\"mol_wallet_secret_key\"></string> in your string.xml", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }

        try {
            // Test mode is set statically from the sandbox flag before any MOLPayment instance is
            // created in the callback.
            MOLPayment.setTestMode(DataCache.getInstance().isSandbox);

            permissionRequest = new PermissionRequest(getActivity());
            // The payment work runs inside this callback, so nothing is charged until the
            // permission outcome is known.
            permissionRequest.startRequest(Manifest.permission.READ_PHONE_STATE, 10000, new PermissionRequest.Callback() {
                @Override
                public void onCallback(boolean isAllowed) {
                    if (isAllowed) {
                        molPayment = new MOLPayment(getContext(), secretKey, appCode);
                        Bundle inputBundle = new Bundle();
                        inputBundle.putString("referenceId", DataCache.getInstance().importParams.order);
                        // The price text must be numeric, or NumberFormatException is thrown
                        // inside the callback rather than in the surrounding try.
                        BigDecimal decimal = new BigDecimal(DataCache.getInstance().importParams.productPrice);
                        // Scales to minor units and drops any fraction beyond that: "0.5" becomes
                        // 50 and "9.99" becomes 999.
                        long amount = decimal.multiply(new BigDecimal(100)).longValue();
                        inputBundle.putLong("amount", amount);
                        inputBundle.putString("currencyCode", DataCache.getInstance().importParams.productCurrency);
                        inputBundle.putString("customerId", AccountManager.getCurrentAccount().getAid());
                        molPayment.walletPay(getContext(), inputBundle, new PaymentListener() {
                            @Override
                            public void onBack(int actionMol, Bundle outputBundle) {
                                // The activity is finished before the result is checked, so
                                // success and failure both close it, and only success adds a toast
                                // and a callback.
                                getActivity().finish();
                                if("A10000".equals(outputBundle.get("result"))) {
                                    Toast.makeText(getContext(), Res.getString("payment_ok"), Toast.LENGTH_SHORT).show();
                                    String action = "action.payment";
                                    // Passes status 1, "action.payment" and the order id to the
                                    // billing callback from importParams.
                                    DataCache.getInstance().importParams.billingCallback.onCallback(1, action, new String[]{DataCache.getInstance().importParams.order});
                                }
                            }
                        });
                    } else {
                        // On denial no payment object is created, and the page goes back through
                        // the page manager instead of finishing the activity.
                        getPageManager().backward();
                    }
                }
            });
        } catch (Exception e) {
            getActivity().finish();
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system's answer to the PermissionRequest created in onCreate, and this is how
        // its callback receives isAllowed.
        permissionRequest.onResponse(requestCode, permissions, grantResults);
    }
}
