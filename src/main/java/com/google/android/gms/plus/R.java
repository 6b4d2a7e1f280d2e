package com.google.android.gms.plus;

public final class R
{

    public static final class attr
    {

        public static final int adSize = 0x7f01003b;
        public static final int adSizes = 0x7f01003c;
        public static final int adUnitId = 0x7f01003d;
        public static final int buttonSize = 0x7f010131;
        public static final int circleCrop = 0x7f010109;
        public static final int colorScheme = 0x7f010132;
        public static final int imageAspectRatio = 0x7f010108;
        public static final int imageAspectRatioAdjust = 0x7f010107;
        public static final int scopeUris = 0x7f010133;
    }

    public static final class color
    {

        public static final int common_action_bar_splitter = 0x7f0e002d;
        public static final int common_google_signin_btn_text_dark = 0x7f0e00b1;
        public static final int common_google_signin_btn_text_dark_default = 0x7f0e002e;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f0e002f;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f0e0030;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f0e0031;
        public static final int common_google_signin_btn_text_light = 0x7f0e00b2;
        public static final int common_google_signin_btn_text_light_default = 0x7f0e0032;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f0e0033;
        public static final int common_google_signin_btn_text_light_focused = 0x7f0e0034;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f0e0035;
        public static final int common_plus_signin_btn_text_dark = 0x7f0e00b3;
        public static final int common_plus_signin_btn_text_dark_default = 0x7f0e0036;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f0e0037;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f0e0038;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f0e0039;
        public static final int common_plus_signin_btn_text_light = 0x7f0e00b4;
        public static final int common_plus_signin_btn_text_light_default = 0x7f0e003a;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f0e003b;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f0e003c;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f0e003d;
    }

    public static final class drawable
    {

        public static final int common_full_open_on_phone = 0x7f020082;
        public static final int common_google_signin_btn_icon_dark = 0x7f020083;
        public static final int common_google_signin_btn_icon_dark_disabled = 0x7f020084;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f020085;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f020086;
        public static final int common_google_signin_btn_icon_dark_pressed = 0x7f020087;
        public static final int common_google_signin_btn_icon_light = 0x7f020088;
        public static final int common_google_signin_btn_icon_light_disabled = 0x7f020089;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f02008a;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f02008b;
        public static final int common_google_signin_btn_icon_light_pressed = 0x7f02008c;
        public static final int common_google_signin_btn_text_dark = 0x7f02008d;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f02008e;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f02008f;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f020090;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f020091;
        public static final int common_google_signin_btn_text_light = 0x7f020092;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f020093;
        public static final int common_google_signin_btn_text_light_focused = 0x7f020094;
        public static final int common_google_signin_btn_text_light_normal = 0x7f020095;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f020096;
        public static final int common_ic_googleplayservices = 0x7f020097;
        public static final int common_plus_signin_btn_icon_dark = 0x7f020098;
        public static final int common_plus_signin_btn_icon_dark_disabled = 0x7f020099;
        public static final int common_plus_signin_btn_icon_dark_focused = 0x7f02009a;
        public static final int common_plus_signin_btn_icon_dark_normal = 0x7f02009b;
        public static final int common_plus_signin_btn_icon_dark_pressed = 0x7f02009c;
        public static final int common_plus_signin_btn_icon_light = 0x7f02009d;
        public static final int common_plus_signin_btn_icon_light_disabled = 0x7f02009e;
        public static final int common_plus_signin_btn_icon_light_focused = 0x7f02009f;
        public static final int common_plus_signin_btn_icon_light_normal = 0x7f0200a0;
        public static final int common_plus_signin_btn_icon_light_pressed = 0x7f0200a1;
        public static final int common_plus_signin_btn_text_dark = 0x7f0200a2;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f0200a3;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f0200a4;
        public static final int common_plus_signin_btn_text_dark_normal = 0x7f0200a5;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f0200a6;
        public static final int common_plus_signin_btn_text_light = 0x7f0200a7;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f0200a8;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f0200a9;
        public static final int common_plus_signin_btn_text_light_normal = 0x7f0200aa;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f0200ab;
        public static final int ic_plusone_medium_off_client = 0x7f0200f7;
        public static final int ic_plusone_small_off_client = 0x7f0200f8;
        public static final int ic_plusone_standard_off_client = 0x7f0200f9;
        public static final int ic_plusone_tall_off_client = 0x7f0200fa;
    }

    public static final class id
    {

        public static final int adjust_height = 0x7f0f003a;
        public static final int adjust_width = 0x7f0f003b;
        public static final int auto = 0x7f0f0047;
        public static final int dark = 0x7f0f0048;
        public static final int icon_only = 0x7f0f0044;
        public static final int light = 0x7f0f0049;
        public static final int none = 0x7f0f0013;
        public static final int normal = 0x7f0f000f;
        public static final int standard = 0x7f0f0045;
        public static final int wide = 0x7f0f0046;
        public static final int wrap_content = 0x7f0f001d;
    }

    public static final class integer
    {

        public static final int google_play_services_version = 0x7f0c0006;
    }

    public static final class raw
    {

        public static final int gtm_analytics = 0x7f070000;
    }

    public static final class string
    {

        public static final int accept = 0x7f08004b;
        public static final int auth_google_play_services_client_facebook_display_name = 0x7f080053;
        public static final int auth_google_play_services_client_google_display_name = 0x7f080054;
        public static final int common_android_wear_notification_needs_update_text = 0x7f080013;
        public static final int common_android_wear_update_text = 0x7f080014;
        public static final int common_android_wear_update_title = 0x7f080015;
        public static final int common_google_play_services_api_unavailable_text = 0x7f080016;
        public static final int common_google_play_services_enable_button = 0x7f080017;
        public static final int common_google_play_services_enable_text = 0x7f080018;
        public static final int common_google_play_services_enable_title = 0x7f080019;
        public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f08001a;
        public static final int common_google_play_services_install_button = 0x7f08001b;
        public static final int common_google_play_services_install_text_phone = 0x7f08001c;
        public static final int common_google_play_services_install_text_tablet = 0x7f08001d;
        public static final int common_google_play_services_install_title = 0x7f08001e;
        public static final int common_google_play_services_invalid_account_text = 0x7f08001f;
        public static final int common_google_play_services_invalid_account_title = 0x7f080020;
        public static final int common_google_play_services_needs_enabling_title = 0x7f080021;
        public static final int common_google_play_services_network_error_text = 0x7f080022;
        public static final int common_google_play_services_network_error_title = 0x7f080023;
        public static final int common_google_play_services_notification_needs_update_title = 0x7f080024;
        public static final int common_google_play_services_notification_ticker = 0x7f080025;
        public static final int common_google_play_services_sign_in_failed_text = 0x7f080026;
        public static final int common_google_play_services_sign_in_failed_title = 0x7f080027;
        public static final int common_google_play_services_unknown_issue = 0x7f080028;
        public static final int common_google_play_services_unsupported_text = 0x7f080029;
        public static final int common_google_play_services_unsupported_title = 0x7f08002a;
        public static final int common_google_play_services_update_button = 0x7f08002b;
        public static final int common_google_play_services_update_text = 0x7f08002c;
        public static final int common_google_play_services_update_title = 0x7f08002d;
        public static final int common_google_play_services_updating_text = 0x7f08002e;
        public static final int common_google_play_services_updating_title = 0x7f08002f;
        public static final int common_open_on_phone = 0x7f080030;
        public static final int common_signin_button_text = 0x7f080031;
        public static final int common_signin_button_text_long = 0x7f080032;
        public static final int create_calendar_message = 0x7f080064;
        public static final int create_calendar_title = 0x7f080065;
        public static final int decline = 0x7f080066;
        public static final int store_picture_message = 0x7f0800a6;
        public static final int store_picture_title = 0x7f0800a7;
    }

    public static final class style
    {

        public static final int Theme_IAPTheme = 0x7f0b0125;
    }

    public static final class styleable
    {

        public static final int AdsAttrs[];
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int LoadingImageView[];
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int SignInButton[];
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;

        static 
        {
            int adsAttrs[] = new int[3];
            adsAttrs[0] = 0x7f01003b;
            adsAttrs[1] = 0x7f01003c;
            adsAttrs[2] = 0x7f01003d;
            AdsAttrs = adsAttrs;
            int loadingImageView[] = new int[3];
            loadingImageView[0] = 0x7f010107;
            loadingImageView[1] = 0x7f010108;
            loadingImageView[2] = 0x7f010109;
            LoadingImageView = loadingImageView;
            int signInButton[] = new int[3];
            signInButton[0] = 0x7f010131;
            signInButton[1] = 0x7f010132;
            signInButton[2] = 0x7f010133;
            SignInButton = signInButton;
        }
    }

}
