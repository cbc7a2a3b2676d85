/*
 * Starts a carrier-billing payment through MOLPayment as soon as the page is created. The app code
 * and secret key come from string resources, and the order, price and currency come from the
 * DataCache singleton. The price is scaled to minor units and put in a Bundle with the order
 * reference, currency and current account id. When the listener reports the result "A10000", a
 * success toast is shown, the activity is finished and the stored billing callback receives the
 * order. Any other result, or an exception while building the request, only finishes the activity.
 */
package com.cyrorel.page.payment;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.mol.payment.MOLPayment;
import com.mol.payment.PaymentListener;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.page.abroad.AbstractEmptyDialogPage;
import com.cyrorel.util.Res;
import com.cyrorel.utils.ResUtil;

import java.math.BigDecimal;

public class MolEasy2PayPage extends AbstractEmptyDialogPage {

    private static final String TAG = "@CyroRel." + MolEasy2PayPage.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts as null so it stays null if the resource lookup throws.
        String appCode = null;
        try {
            appCode = ResUtil.getString("mol_e2p_app_code");
            Log.d(TAG, "mol_e2p_app_code=" + appCode);
        } catch (Exception e) {
            Toast.makeText(getContext(), "Can't find <string name=\"mol_e2p_app_code\"></string> in your string.xml", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }

        String secretKey = null;
        try {
            secretKey = ResUtil.getString("mol_e2p_secret_key");
            Log.d(TAG, "mol_e2p_secret_key loaded");
        } catch (Exception e) {
            Toast.makeText(getContext(), "Can't find <string name=\"mol_e2p_secret_key\"></string> in your string.xml", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }

        try {
            // Test mode is a static setting, so it is applied before the MOLPayment instance is
            // built and follows the sandbox flag in DataCache.
            MOLPayment.setTestMode(DataCache.getInstance().isSandbox);

            MOLPayment molPayment = new MOLPayment(getContext(), secretKey, appCode);
            Bundle inputBundle = new Bundle();
            inputBundle.putString("referenceId", DataCache.getInstance().importParams.order);
            // BigDecimal keeps the decimal price exact, and a non-numeric price throws
            // NumberFormatException, which is caught by the outer catch.
            BigDecimal decimal = new BigDecimal(DataCache.getInstance().importParams.productPrice);
            // Converts to minor units, and longValue drops any fraction left after scaling:
            // "12.99" gives 1299, "5" gives 500, "1.005" gives 100.
            long amount = decimal.multiply(new BigDecimal(100)).longValue();
            inputBundle.putLong("amount", amount);
            inputBundle.putString("currencyCode", DataCache.getInstance().importParams.productCurrency);
            inputBundle.putString("customerId", AccountManager.getCurrentAccount().getAid());
            molPayment.carrierBilling(getContext(), inputBundle, new PaymentListener() {
                @Override
                public void onBack(int actionMol, Bundle outputBundle) {
                    // The constant is on the left of equals, so a missing "result" entry (null)
                    // falls through to the else branch instead of throwing.
                    if("A10000".equals(outputBundle.get("result"))) {
                        Toast.makeText(getContext(), Res.getString("payment_ok"), Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                        String action = "action.payment";
                        // Status 1, the action name and a one-element array holding the order id
                        // are passed to the billing callback set on importParams.
                        DataCache.getInstance().importParams.billingCallback.onCallback(1, action, new String[]{DataCache.getInstance().importParams.order});
                    } else {
                        getActivity().finish();
                    }
                }
            });
        } catch (Exception e) {
            getActivity().finish();
            e.printStackTrace();
        }
    }
}
