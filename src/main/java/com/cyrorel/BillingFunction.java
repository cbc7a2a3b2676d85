/*
 * Answers feature questions for the current build by switching on DataCache's cached billing
 * variant, and for one query also on the cached game id. Nothing is stored between calls: each
 * method reads the singleton afresh, so results follow whatever was cached last. Login checks
 * first probe for the provider SDK class with Class.forName and return false when it is absent,
 * consulting the variant only if the class loads. Every switch needs a non-null billingVersion,
 * since switching on a null enum throws NullPointerException.
 */
package com.cyrorel;

import com.cyrorel.data.DataCache;

public class BillingFunction {
    /**
     * Returns false only for GOOGLE, GOOGLE_RUSSIA, GOOGLE_KOREA, GOOGLE_JAPAN, NAVER and
     * ONE_STORE; every other variant, including DEFAULT, the butterfly ones, AMAZON, YANDEX and
     * KAKAO, falls through to true.
     */
    public static boolean needFloatHide() {
        switch (DataCache.getInstance().billingVersion) {
            case GOOGLE:                        /*谷歌普通版本*/
            case GOOGLE_RUSSIA:                 /*俄罗斯版本*/
            case GOOGLE_KOREA:                  /*韩国版本*/
            case GOOGLE_JAPAN:                  /*日本版本*/
            case NAVER:                         /*韩国版本*/
            case ONE_STORE:                     /*韩国版本*/
                return false;

            default:
                break;
        }

        return true;
    }

    /**
     * 是否要显示游戏的4个浮标
     */
    public static boolean needFloatButton4() {
        // A missing or non-numeric game id, such as null or " 38" with a space, fails to parse and
        // leaves 0, which matches no branch and yields false.
        int gameId = 0;

        try {
            gameId = Integer.parseInt(DataCache.getInstance().gameId);
        } catch (Exception e) {
        }

        // Game 38 accepts GOOGLE, GOOGLE_RUSSIA, BUTTERFLY_GOOGLE_JAPAN and AMAZON; its default
        // only breaks and reaches the final return false, while the other games return false from
        // their own default.
        if (gameId == 38) {
            switch (DataCache.getInstance().billingVersion) {
                case GOOGLE:                        /*谷歌普通版本*/
                case GOOGLE_RUSSIA:                 /*俄罗斯版本*/
                case BUTTERFLY_GOOGLE_JAPAN:        /*日本蜂鸟版本*/
                case AMAZON:                        /*亚马逊版本*/
                    return true;

                default:
                    break;
            }
        } else if (gameId == 44) {
            // Games 44 and 56 accept only BUTTERFLY_GOOGLE and BUTTERFLY_MORE_PAYMENT, so game 44
            // on BUTTERFLY_GOOGLE_JAPAN gives false.
            switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_GOOGLE:
                case BUTTERFLY_MORE_PAYMENT:        /*蜂鸟版本，具备多支付方式的版本*/
                    return true;

                default:
                    return false;
            }
        } else if (gameId == 56) {
            switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_GOOGLE:
                case BUTTERFLY_MORE_PAYMENT:        /*蜂鸟版本，具备多支付方式的版本*/
                    return true;

                default:
                    return false;
            }
        } else if (gameId == 83) {
            // Games 83, 85, 88 and 82 share one rule, the three butterfly variants: for example 85
            // on BUTTERFLY_GOOGLE_JAPAN gives true, while 85 on GOOGLE gives false.
            switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_GOOGLE:
                case BUTTERFLY_GOOGLE_JAPAN:
                case BUTTERFLY_MORE_PAYMENT:
                    return true;

                default:
                    return false;
            }
        } else if (gameId == 85) {
            switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_GOOGLE:
                case BUTTERFLY_GOOGLE_JAPAN:
                case BUTTERFLY_MORE_PAYMENT:
                    return true;

                default:
                    return false;
            }
        } else if (gameId == 88) {
            switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_GOOGLE_JAPAN:
                case BUTTERFLY_GOOGLE:
                case BUTTERFLY_MORE_PAYMENT:
                    return true;

                default:
                    return false;
            }
        } else if (gameId == 82) {
            switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_GOOGLE_JAPAN:
                case BUTTERFLY_GOOGLE:
                case BUTTERFLY_MORE_PAYMENT:
                    return true;

                default:
                    return false;
            }
        }

        // Reached by any other game id, including 0 from a failed parse, and by game 38 with an
        // unlisted variant.
        return false;
    }

    /**
     * 当前版本的地区ID
     */
    public static String getRegionId() {
        // Maps the variant to a region code string: GOOGLE to "3"; GOOGLE_KOREA, NAVER, ONE_STORE
        // and KAKAO to "9"; GOOGLE_JAPAN and BUTTERFLY_GOOGLE_JAPAN to "2"; BUTTERFLY_GOOGLE and
        // BUTTERFLY_MORE_PAYMENT to "1".
        switch (DataCache.getInstance().billingVersion) {
            case GOOGLE:                        /*谷歌普通版本*/
                return "3";

            case GOOGLE_KOREA:                  /*韩国版本*/
            case NAVER:                         /*韩国版本*/
            case ONE_STORE:                     /*韩国版本*/
            case KAKAO:
                return "9";

            case GOOGLE_JAPAN:                  /*日本版本*/
            case BUTTERFLY_GOOGLE_JAPAN:        /*日本版本*/
                return "2";

            case BUTTERFLY_GOOGLE:
            case BUTTERFLY_MORE_PAYMENT:
                return "1";

            default:
                break;
        }

        // DEFAULT, GOOGLE_RUSSIA, AMAZON and YANDEX have no region code, so callers must handle
        // null.
        return null;
    }

    public static boolean hasLoginGoogle() {
        // Only ClassNotFoundException is caught: a build without the Google Play services client
        // returns false whatever the variant.
        try {
            Class.forName("com.google.android.gms.common.api.GoogleApiClient");
        } catch (ClassNotFoundException e) {
            return false;
        }

        // True for the four GOOGLE variants, NAVER, ONE_STORE and the three butterfly variants;
        // AMAZON, YANDEX, KAKAO and DEFAULT get false.
        switch (DataCache.getInstance().billingVersion) {
            case GOOGLE:                        /*谷歌普通版本*/
            case GOOGLE_RUSSIA:                 /*俄罗斯版本*/
            case GOOGLE_KOREA:                  /*韩国版本*/
            case GOOGLE_JAPAN:                 /*日本版本*/
            case NAVER:                         /*韩国版本*/
            case ONE_STORE:                         /*韩国版本*/

            case BUTTERFLY_GOOGLE_JAPAN:
            case BUTTERFLY_GOOGLE:
            case BUTTERFLY_MORE_PAYMENT:
                return true;

            default:
                break;
        }

        return false;
    }

    public static boolean hasLoginFacebook() {
        try {
            Class.forName("com.facebook.FacebookSdk");
        } catch (ClassNotFoundException e) {
            return false;
        }

        // Same set as hasLoginGoogle plus AMAZON, so an AMAZON build with the Facebook SDK offers
        // Facebook login but not Google login.
        switch (DataCache.getInstance().billingVersion) {
            case GOOGLE:                        /*谷歌普通版本*/
            case GOOGLE_RUSSIA:                 /*俄罗斯版本*/
            case GOOGLE_KOREA:                  /*韩国版本*/
            case GOOGLE_JAPAN:                 /*日本版本*/
            case NAVER:                         /*韩国版本*/
            case ONE_STORE:                         /*韩国版本*/

            case BUTTERFLY_GOOGLE_JAPAN:
            case AMAZON:                        /*亚马逊版本*/
            case BUTTERFLY_GOOGLE:
            case BUTTERFLY_MORE_PAYMENT:
                return true;

            default:
                break;
        }

        return false;
    }

    public static boolean hasLoginAmazon() {
        try {
            Class.forName("com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager");
        } catch (ClassNotFoundException e) {
            return false;
        }

        // True only for the AMAZON variant, and only when the Amazon authorization class loads.
        switch (DataCache.getInstance().billingVersion) {
            case AMAZON:                        /*亚马逊版本*/
                return true;

            default:
                break;
        }

        return false;
    }

    public static boolean hasLoginVK() {
        try {
            Class.forName("com.vk.sdk.VKSdk");
        } catch (ClassNotFoundException e) {
            return false;
        }

        // VK login is limited to GOOGLE_RUSSIA.
        switch (DataCache.getInstance().billingVersion) {
            case GOOGLE_RUSSIA:                 /*俄罗斯版本*/
                return true;

            default:
                break;
        }

        return false;
    }


    public static boolean hasLoginTwitter() {
        try {
            Class.forName("com.twitter.sdk.android.Twitter");
        } catch (ClassNotFoundException e) {
            return false;
        }

        // Only GOOGLE_JAPAN qualifies; BUTTERFLY_GOOGLE_JAPAN does not, even with the Twitter SDK
        // present.
        switch (DataCache.getInstance().billingVersion) {
            case GOOGLE_JAPAN:
                return true;

            default:
                break;
        }

        return false;
    }

    public static boolean hasLoginKaKao() {
        try {
            Class.forName("com.kakao.usermgmt.UserManagement");
        } catch (ClassNotFoundException e) {
            return false;
        }

        // True only for the KAKAO variant when the Kakao user-management class is present.
        switch (DataCache.getInstance().billingVersion) {
            case KAKAO:
                return true;

            default:
                break;
        }

        return false;
    }

    /**
     * 当前版本是否支持该支付方式
     */
    public static boolean hasPaymentId(int paymentType) {
        // Payment codes 100 and 400 share one rule: the four GOOGLE variants, the three butterfly
        // variants and KAKAO; NAVER, ONE_STORE, AMAZON and YANDEX are excluded.
        if (paymentType == 100 || paymentType == 400) {
            switch (DataCache.getInstance().billingVersion) {
                case GOOGLE:                        /*谷歌普通版本*/
                case GOOGLE_RUSSIA:                 /*俄罗斯版本*/
                case GOOGLE_KOREA:                  /*韩国版本*/
                case GOOGLE_JAPAN:                  /*日本版本*/
                case BUTTERFLY_GOOGLE_JAPAN:        /*日本蜂鸟版本*/
                case BUTTERFLY_GOOGLE:
                case BUTTERFLY_MORE_PAYMENT:        /*蜂鸟版本，具备多支付方式的版本*/
                case KAKAO:
                    return true;

                default:
                    break;
            }
        } else if (paymentType == 101) {
            // Codes 101 to 104 each belong to specific store variants: 101 to AMAZON, 102 to
            // YANDEX, 103 to NAVER, and 104 to ONE_STORE or KAKAO. KAKAO therefore supports 100,
            // 400 and 104.
            switch (DataCache.getInstance().billingVersion) {
                case AMAZON:                        /*亚马逊版本*/
                    return true;

                default:
                    break;
            }
        } else if (paymentType == 102) {
            switch (DataCache.getInstance().billingVersion) {
                case YANDEX:
                    return true;

                default:
                    break;
            }
        } else if (paymentType == 103) {
            switch (DataCache.getInstance().billingVersion) {
                case NAVER:
                    return true;

                default:
                    break;
            }
        } else if (paymentType == 104) {
            switch (DataCache.getInstance().billingVersion) {
                case ONE_STORE:
                case KAKAO:
                    return true;

                default:
                    break;
            }
        } else if (paymentType == 200) {
            // Codes 200 through 211 are open only to BUTTERFLY_MORE_PAYMENT; 211 is tested after
            // 300, which changes nothing because every branch is an exact equality test.
            switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_MORE_PAYMENT:
                    return true;

                default:
                    break;
            }
        } else if (paymentType == 201) {
            switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_MORE_PAYMENT:
                    return true;

                default:
                    break;
            }
        } else if (paymentType == 202) {
             switch (DataCache.getInstance().billingVersion) {
                 case BUTTERFLY_MORE_PAYMENT:
                    return true;
                default:
                    break;
            }
        }
        else if (paymentType == 203) {
             switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_MORE_PAYMENT:
                    return true;
                default:
                    break;
            }
        }
        else if (paymentType == 204) {
             switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_MORE_PAYMENT:
                    return true;
                default:
                    break;
            }
        }
        else if (paymentType == 205) {
            switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_MORE_PAYMENT:
                    return true;
                default:
                    break;
            }
        }
        else if (paymentType == 206) {
            switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_MORE_PAYMENT:
                    return true;
                default:
                    break;
            }
        }
        else if (paymentType == 207) {
            switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_MORE_PAYMENT:
                    return true;
                default:
                    break;
            }
        }
        else if (paymentType == 208) {
            switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_MORE_PAYMENT:
                    return true;
                default:
                    break;
            }
        }
        else if (paymentType == 209) {
            switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_MORE_PAYMENT:
                    return true;
                default:
                    break;
            }
        }
        else if (paymentType == 210) {
            switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_MORE_PAYMENT:
                    return true;
                default:
                    break;
            }
        }
        else if (paymentType == 300) {
            // Codes 300 and 301 are available only on GOOGLE, not on the other GOOGLE variants.
            switch (DataCache.getInstance().billingVersion) {
                case GOOGLE:
                    return true;
                default:
                    break;
            }
        }
        else if (paymentType == 211) {
            switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_MORE_PAYMENT:
                    return true;
                default:
                    break;
            }
        }
        else if (paymentType == 301) {
            switch (DataCache.getInstance().billingVersion) {
                case GOOGLE:
                    return true;
                default:
                    break;
            }
        }
        // Any unlisted code, or a listed code on a variant outside its set, returns false; for
        // example, 300 on GOOGLE_KOREA.
        return false;
    }
}
