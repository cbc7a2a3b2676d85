package com.google.android.snail.gms;

public final class R {
	public static final class string {
		public static final int common_open_on_phone = 2131099704;
		public static final int app_name = 2131100277;
		public static final int common_google_play_services_install_title = 2131099695;
		public static final int common_google_play_services_unknown_issue = 2131099697;
		public static final int common_signin_button_text = 2131099705;
		public static final int common_google_play_services_enable_button = 2131099690;
		public static final int common_google_play_services_enable_text = 2131099691;
		public static final int common_google_play_services_enable_title = 2131099692;
		public static final int common_google_play_services_install_text = 2131099694;
		public static final int common_signin_button_text_long = 2131099706;
		public static final int common_google_play_services_notification_ticker = 2131099696;
		public static final int common_google_play_services_install_button = 2131099693;
		public static final int common_google_play_services_unsupported_text = 2131099698;
		public static final int common_google_play_services_updating_text = 2131099702;
		public static final int common_google_play_services_wear_update_text = 2131099703;
		public static final int common_google_play_services_update_button = 2131099699;
		public static final int common_google_play_services_update_text = 2131099700;
		public static final int common_google_play_services_update_title = 2131099701;
	}

	public static final class id {
		public static final int auto = 2131558435;
		public static final int button = 2131558474;
		public static final int wrap_content = 2131558434;
		public static final int radio = 2131558509;
		public static final int standard = 2131558464;
		public static final int text = 2131558604;
		public static final int normal = 2131558414;
		public static final int progressBar = 2131558699;
		public static final int text2 = 2131558602;
		public static final int wide = 2131558465;
		public static final int icon_only = 2131558463;
		public static final int adjust_height = 2131558456;
		public static final int adjust_width = 2131558457;
		public static final int none = 2131558418;
		public static final int dark = 2131558466;
		public static final int light = 2131558467;
		public static final int center = 2131558437;
	}

	public static final class integer {
		public static final int google_play_services_version = 2131427334;
	}

	public static final class dimen {
	}

	public static final class drawable {
		public static final int common_google_signin_btn_text_light_normal_background = 2130837633;
		public static final int googleg_disabled_color_18 = 2130837649;
		public static final int common_google_signin_btn_text_light_normal = 2130837632;
		public static final int ic_plusone_small_off_client = 2130837652;
		public static final int common_google_signin_btn_icon_dark_focused = 2130837617;
		public static final int common_google_signin_btn_icon_dark_normal_background = 2130837619;
		public static final int common_google_signin_btn_icon_light_normal = 2130837623;
		public static final int common_google_signin_btn_text_dark_focused = 2130837626;
		public static final int common_google_signin_btn_text_dark = 2130837625;
		public static final int common_google_signin_btn_text_dark_normal_background = 2130837628;
		public static final int ic_plusone_tall_off_client = 2130837654;
		public static final int common_google_signin_btn_text_light_focused = 2130837631;
		public static final int ic_plusone_standard_off_client = 2130837653;
		public static final int ic_plusone_medium_off_client = 2130837651;
		public static final int common_google_signin_btn_icon_dark = 2130837616;
		public static final int common_google_signin_btn_icon_light = 2130837621;
		public static final int common_google_signin_btn_text_light = 2130837630;
		public static final int googleg_standard_color_18 = 2130837650;
		public static final int common_google_signin_btn_icon_disabled = 2130837620;
		public static final int common_google_signin_btn_icon_dark_normal = 2130837618;
		public static final int common_google_signin_btn_text_disabled = 2130837629;
		public static final int common_full_open_on_phone = 2130837615;
		public static final int common_google_signin_btn_icon_light_focused = 2130837622;
		public static final int common_google_signin_btn_icon_light_normal_background = 2130837624;
		public static final int common_google_signin_btn_text_dark_normal = 2130837627;
	}

	public static final class styleable {
		public static final int[] LoadingImageView = new int[]{2130772196, 2130772197, 2130772198};
		public static final int LoadingImageView_circleCrop = 2;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
		public static final int SignInButton_colorScheme = 1;
		public static final int SignInButton_scopeUris = 2;
		public static final int SignInButton_buttonSize = 0;
		public static final int[] SignInButton = new int[]{2130772232, 2130772233, 2130772234};
	}

	public static final class color {
		public static final int common_google_signin_btn_text_dark = 2131493016;
		public static final int common_google_signin_btn_text_light_focused = 2131492871;
		public static final int common_google_signin_btn_text_light_pressed = 2131492872;
		public static final int common_google_signin_btn_text_dark_disabled = 2131492866;
		public static final int common_google_signin_btn_text_dark_focused = 2131492867;
		public static final int common_google_signin_btn_text_light = 2131493017;
		public static final int common_google_signin_btn_text_light_disabled = 2131492870;
		public static final int common_google_signin_btn_text_light_default = 2131492869;
		public static final int common_google_signin_btn_text_dark_default = 2131492865;
		public static final int common_google_signin_btn_tint = 2131493018;
		public static final int common_google_signin_btn_text_dark_pressed = 2131492868;
	}

	public static final class attr {
		public static final int scopeUris = 2130772234;
		public static final int buttonSize = 2130772232;
		public static final int imageAspectRatioAdjust = 2130772196;
		public static final int imageAspectRatio = 2130772197;
		public static final int circleCrop = 2130772198;
		public static final int colorScheme = 2130772233;
	}

	public static final class style {
	}

	public static final class raw {
	}

	public static final class layout {
	}

	public static final class array {
	}
}
