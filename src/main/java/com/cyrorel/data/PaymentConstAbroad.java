/*
 * Numeric payment platform ids, plus a SparseArray that maps some of them to string keys. Only
 * twelve ids are mapped. Looking up any other id, such as 201 or 300, gives null from
 * SparseArray.get unless the caller supplies a default.
 */
package com.cyrorel.data;

import android.util.SparseArray;

public class PaymentConstAbroad {
    public static final int PLATFORM_ID_MOL_WALLET = 200;
    public static final int PLATFORM_ID_MOL_PIN = 201;
    public static final int PLATFORM_ID_MOL_E2P = 202;
    public static final int PLATFORM_ID_GOOD_GAME = 203;
    public static final int PLATFORM_ID_MY_CARD = 204;
    public static final int PLATFORM_ID_NEW_E2P = 205;
    public static final int PLATFORM_ID_MY_CARD2 = 206;
    public static final int PLATFORM_ID_GASH = 207;
    public static final int PLATFORM_ID_GASH2 = 208;
    public static final int PLATFORM_ID_TW_MOBILE = 209;
    public static final int PLATFORM_ID_PE_PAY = 210;
    public static final int PLATFORM_ID_JCARD = 211;
    public static final int PLATFORM_ID_GOOGLE_PLAY = 100;
    public static final int PLATFORM_ID_AMAZON = 101;
    public static final int PLATFORM_ID_YANDEX = 102;
    public static final int PLATFORM_ID_NAVER = 103;
    public static final int PLATFORM_ID_ONE_STORE = 104;
    public static final int PLATFORM_ID_SNAIL_COIN = 300;
    public static final int PLATFORM_ID_SNAIL_WEB_PAY = 301;
    public static final int PLATFORM_ID_GOOGLE_PLAY_SUB = 400;

    /**
     * The table is public and mutable, so a put from elsewhere changes it for every caller.
     */
    public static final SparseArray<String> ARRAY = new SparseArray<String>();

    static {
        // Keys are written as literals rather than as the constants above, so changing a constant
        // does not update this table.
        ARRAY.put(100, "pay_google_play");
        ARRAY.put(200, "pay_mol_wallet");
        ARRAY.put(202, "pay_mol_e2p");
        ARRAY.put(203, "pay_good_game");
        ARRAY.put(204, "pay_my_card");
        ARRAY.put(205, "pay_new_e2p");
        // Both 204 and 206 map to "pay_my_card", and both 207 and 208 map to "pay_gash", so one
        // key can come from two ids.
        ARRAY.put(206, "pay_my_card");
        ARRAY.put(207, "pay_gash");
        ARRAY.put(208, "pay_gash");
        ARRAY.put(209, "pay_tw_mobile");
        ARRAY.put(210, "pay_pepay");
        ARRAY.put(211, "pay_jcard");
    }
}
