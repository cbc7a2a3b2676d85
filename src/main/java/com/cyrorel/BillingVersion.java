/*
 * Distribution variants. BillingFunction switches on the cached value to choose login providers,
 * payment codes, region and float-button behavior.
 */
package com.cyrorel;

public enum BillingVersion {
    DEFAULT,

    GOOGLE,                 /*谷歌普通版本*/
    GOOGLE_RUSSIA,          /*俄罗斯版本*/
    GOOGLE_KOREA,           /*韩国版本*/
    GOOGLE_JAPAN,           /*日本版本*/

    BUTTERFLY_GOOGLE,
    BUTTERFLY_GOOGLE_JAPAN,
    BUTTERFLY_MORE_PAYMENT,     /*蜂鸟版本，具备多支付方式的版本*/

    AMAZON,                 /*亚马逊版本*/
    YANDEX,
    NAVER,                  /*韩国naver平台*/
    ONE_STORE,              /*韩国版本*/
    KAKAO,
}
