/*
 * Holds the saved account list and the current account in static state and persists both through
 * BillingConfiguration; the list is also copied to AccountFile. initAccountManager must run before
 * any other method because it creates the configuration the others write through. It prefers the
 * preference copy of the list, falls back to the file copy, and then writes whichever it found to
 * the other store. Each list change sets the in-memory list and passes it to saveAll, which writes
 * the same encrypted string to both stores. Legacy numeric type codes are renamed at load.
 */
package com.cyrorel.data;

import android.content.Context;
import android.text.TextUtils;

import com.cyrorel.util.BillingConfiguration;

import java.util.Iterator;

public class AccountManager {
    /**
     * With Integer.MAX_VALUE as the cap, the trimming blocks in setAccount and setRandomAccount
     * only act once a list holds that many entries.
     */
    private static final int SAVE_MAX = Integer.MAX_VALUE;
    private static BillingConfiguration configuration;
    private static Account currentAccount;
    private static AccountList accountList;

    public static void initAccountManager(Context context) {
        configuration = new BillingConfiguration(context);
        AccountFile accountFile = new AccountFile();
        // 获取保存在preference里面的账号
        String accountsStr = configuration.getAccount();
        // 如果没有由获取保存在sdcard里面的账号
        if (TextUtils.isEmpty(accountsStr)) {
            accountsStr = accountFile.getAccount();
            if (!TextUtils.isEmpty(accountsStr)) {
                configuration.setAccount(accountsStr);
            }
        } else {
            // 需要把读到的最新的保存下来
            accountFile.setAccount(accountsStr);
        }
        // Starts from an empty list so that a failed decrypt or parse leaves an empty list rather
        // than null; the exception is swallowed.
        accountList = new AccountList();
        try {
            if (!TextUtils.isEmpty(accountsStr)) {
                accountList = new AccountList(AccountAes.decrypt(accountsStr));
            }
        } catch (Exception e) {
        }

        try {
            String accountStr = configuration.getCurrentAccount();
            if (!TextUtils.isEmpty(accountStr)) {
                currentAccount = new Account(AccountAes.decrypt(accountStr));
            }
        } catch (Exception e) {
        }

        // Renaming runs after both loads, so lists saved with old codes such as "0" become
        // "type.common" in memory before any caller sees them.
        for (Account account : accountList.getAll()) {
            update(account);
        }

        if (currentAccount != null) {
            update(currentAccount);
        }
    }

    /**
     * Types other than "0", "1", "2", "11" and "12" are left unchanged, so names that are already
     * converted pass through untouched.
     */
    private static void update(Account account) {
        if (account.getType().equals("0")) {
            account.setType("type.common");
        } else if (account.getType().equals("1")) {
            account.setType("type.random");
        } else if (account.getType().equals("2")) {
            account.setType("type.facebook");
        } else if (account.getType().equals("11")) {
            account.setType("type.google");
        } else if (account.getType().equals("12")) {
            account.setType("type.amazon");
        }
    }

    public static Account getCurrentAccount() {
        return currentAccount;
    }

    public static void setCurrentAccount(Account account) {
        currentAccount = account;
        // The current account is stored encrypted under its own preference key, separate from the
        // list.
        String accountStr = AccountAes.encrypt(account.toString());
        configuration.setCurrentAccount(accountStr);
    }

    public static void clearCurrentAccount() {
        currentAccount = null;
        // An empty string marks "no current account"; initAccountManager skips decrypting it on
        // the next load.
        configuration.setCurrentAccount("");
    }

    public static AccountList getAccountList() {
        return accountList;
    }

    public static void setAccount(Account account) {
        AccountList oldList = getAccountList();
        AccountList userList = new AccountList();
        Account sameNameAccount = null;
        for (Account savedAccount : oldList.getAll()) {
            // Matching ignores case, so saving "Player1" replaces a stored "player1"; if several
            // match, the last one becomes sameNameAccount.
            if (!savedAccount.getAccount().equalsIgnoreCase(account.getAccount()))
                userList.add(savedAccount);
            else
                sameNameAccount = savedAccount;
        }

        //帐号类型为空时沿用列表中同名帐号的类型，否则设为普通帐号
        if (account.getType().length() == 0) {
            if (sameNameAccount != null)
                account.setType(sameNameAccount.getType());
            else
                account.setType("type.common");
        }
        setCurrentAccount(account);
        // The newest account goes to the head, giving most-recent-first order.
        userList.addFirst(account);
        if (userList.length() >= SAVE_MAX) {
            // Scans from the tail, so the oldest account that is not random is dropped and the
            // random account is kept.
            for (int i = userList.length() - 1; i >= 0; i--) {
                Account listed = userList.getAll().get(i);
                if (!listed.getType().equals("type.random")) {
                    userList.remove(listed);
                    break;
                }
            }
        }
        accountList = userList;
        saveAll(userList);
    }

    public static Account getRandomAccount() {
        AccountList oldList = getAccountList();
        for (Account savedAccount : oldList.getAll()) {
            if (savedAccount.getType().equals("type.random"))
                return savedAccount;
        }
        return null;
    }

    public static void setRandomAccount(Account account) {
        // The type is set before filtering, and every earlier random account is dropped, so the
        // list holds at most one random account.
        account.setType("type.random");
        setCurrentAccount(account);
        AccountList userList = getAccountList();
        AccountList newList = new AccountList();
        for (Account savedAccount : userList.getAll()) {
            if (!savedAccount.getType().equals("type.random"))
                newList.add(savedAccount);
        }
        newList.addFirst(account);
        if (newList.length() >= SAVE_MAX) {
            for (int i = newList.length() - 1; i >= 0; i--) {
                Account listed = newList.getAll().get(i);
                if (!listed.getType().equals("type.random")) {
                    newList.remove(listed);
                    break;
                }
            }
        }
        accountList = newList;
        saveAll(newList);
    }

    public static void setBindAccount(Account account) {
        // Only common/random accounts are saved (at the head of the list); a third-party one is not.
        boolean isSaved = account.getType().equals("type.common") || account.getType().equals("type.random");
        // The type is overwritten only after isSaved has read the original value, so this order
        // must be kept.
        account.setType("type.common");
        setCurrentAccount(account);
        AccountList userList = getAccountList();
        // removeFirst drops whatever is at the head, which is correct only when the account being
        // bound was saved first by setAccount or setRandomAccount. This list is edited in place
        // rather than rebuilt.
        if (isSaved)
            userList.removeFirst();
        userList.addFirst(account);
        accountList = userList;
        saveAll(userList);
    }

    public static void removeAccount(Account account) {
        AccountList oldList = getAccountList();
        AccountList userList = new AccountList();
        for (Account savedAccount : oldList.getAll()) {
            // Removal also ignores case; the current account is not cleared even if it matches.
            if (!savedAccount.getAccount().equalsIgnoreCase(account.getAccount()))
                userList.add(savedAccount);
        }
        accountList = userList;
        saveAll(userList);
    }

    private static void saveAll(AccountList list) {
        // Both stores receive the identical encrypted string, which keeps the preference copy and
        // the file copy in step.
        String accountsStr = AccountAes.encrypt(list.toString());
        configuration.setAccount(accountsStr);
        AccountFile accountFile = new AccountFile();
        accountFile.setAccount(accountsStr);
    }

    /**
     * Clears memory, preferences and the file; any exception is printed and the remaining steps
     * are skipped.
     */
    public static void removeAllAccount() {
        try {
            AccountManager.clearCurrentAccount();
            AccountManager.accountList = new AccountList();
            configuration.setAccount("");

            AccountFile accountFile = new AccountFile();
            accountFile.setAccount("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
