package com.cyrorel;

/**
 * DEFAULT is the value with no specific language; the other constants each name one language.
 */
public enum BillingLanguage {
    DEFAULT,

    ARABIC,                 /*阿拉伯*/
    ENGLISH,                /*英语*/
    FRENCH,                 /*法语*/
    GERMAN,                 /*德语*/
    INDONESIAN,             /*印度尼西亚*/
    JAPANESE,               /*日语*/
    KOREAN,                 /*韩语*/
    RUSSIAN,                /*俄语*/
    THAI,                   /*泰语*/
    TURKIC,                 /*土耳其*/
    CHINESE_SIMPLIFIED,     /*中文*/
    CHINESE_TRADITIONAL,    /*中文繁体*/
    SPANISH,                /*西班牙*/
    PORTUGUESE,             /*葡萄牙*/
}
