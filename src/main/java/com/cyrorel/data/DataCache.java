/*
 * Lazily created holder shared by the whole process, for SDK settings and session data. It holds
 * the billing version, login callback type, locale, UI and permission flags, role and server ids,
 * import, user-center, payment and host parameters, and the signed-in account. All fields are
 * public and mutable, so callers read and change them directly. The defaults shown apply until a
 * caller overwrites them.
 */
package com.cyrorel.data;

import com.cyrorel.BillingLoginCallbackType;
import com.cyrorel.BillingVersion;

import java.util.Locale;

public class DataCache {
    public BillingVersion billingVersion = BillingVersion.DEFAULT;
    public BillingLoginCallbackType billingLoginCallbackType = BillingLoginCallbackType.NORMAL;
    public Locale locale = Locale.getDefault();
    public boolean isThirdBtnShow = true;
    public boolean isRequestPermission = false;
    public boolean isRemoveAccounts = false;

    public String roleId;
    public String roleName;
    public String serverId;
    public ImportParams importParams;
    public ImportParams userCenterParams;
    public PaymentParams paymentParams;
    public HostParams hostParams;
    public boolean isTestOnlinePayment;
    public BlackDialogAccount blackDialogAccount;
    public boolean isSandbox;
    public String gameId;

    public String[] permissions;
    public boolean isVisibleVK = true;

    private static DataCache instance;

    public static DataCache getInstance() {
        if (instance == null) {
            instance = new DataCache();
        }
        return instance;
    }

    /**
     * The private constructor means getInstance is the only way to obtain the shared object.
     */
    private DataCache() {
    }
}
