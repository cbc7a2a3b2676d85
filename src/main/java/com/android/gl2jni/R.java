package com.android.gl2jni;

public final class R {
	public static final class raw {
		public static final int updateing_jp = 2131034114;
	}

	public static final class drawable {
		public static final int language_bg = 2130837656;
		public static final int notice_helth = 2130837659;
		public static final int paimingtiao = 2130837671;
		public static final int qmlz_btn_red1 = 2130837674;
		public static final int qmlz_btn_red2 = 2130837675;
	}

	public static final class string {
		public static final int android_net_error = 2131100273;
		public static final int android_net_connect_error = 2131100271;
		public static final int android_net_out_of_memory = 2131100275;
		public static final int android_net_response_error = 2131100276;
		public static final int cyrorel_http_ok = 2131099775;
		public static final int cyrorel_http_error = 2131099774;
		public static final int android_net_connect_time_out_error = 2131100272;
		public static final int android_net_ok = 2131100274;
		public static final int cyrorel_http_connect_error = 2131099772;
		public static final int cyrorel_http_connect_time_out_error = 2131099773;
		public static final int cyrorel_http_out_of_memory = 2131099776;
		public static final int cyrorel_http_response_error = 2131099777;
		public static final int snail_sdk_again = 2131100289;
		public static final int snail_sdk_address_null = 2131100288;
		public static final int snail_sdk_carryout = 2131100290;
		public static final int snail_sdk_findnew = 2131100294;
		public static final int snail_sdk_install = 2131100295;
		public static final int snail_sdk_isnewnow = 2131100296;
		public static final int snail_sdk_isupdate = 2131100297;
		public static final int snail_sdk_lgnore = 2131100298;
		public static final int snail_sdk_network_error = 2131100299;
		public static final int snail_sdk_notcheckversion = 2131100300;
		public static final int snail_sdk_placeupdate = 2131100301;
		public static final int snail_sdk_downloadcarryout = 2131100291;
		public static final int snail_sdk_downloaderroragain = 2131100292;
		public static final int snail_sdk_downloading = 2131100293;
		public static final int snail_sdk_progressnow = 2131100302;
		public static final int snail_sdk_unknownerror = 2131100303;
		public static final int snail_sdk_updatemessage = 2131100304;
		public static final int snail_sdk_updating = 2131100305;
		public static final int snail_sdk_warning = 2131100306;
	}
}
