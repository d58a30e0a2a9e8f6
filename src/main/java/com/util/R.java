package com.util;

public final class R {

    private R() {
    }

    public static final class attr {
    

        public static final int font = 2130968863;

        public static final int fontProviderAuthority = 2130968865;
        public static final int fontProviderCerts = 2130968866;
        public static final int fontProviderFetchStrategy = 2130968867;
        public static final int fontProviderFetchTimeout = 2130968868;
        public static final int fontProviderPackage = 2130968869;

        public static final int fontProviderQuery = 2130968870;
        public static final int fontStyle = 2130968871;
        public static final int fontWeight = 2130968873;

        private attr() {
        }
    }

    public static final class bool {
    

        public static final int abc_action_bar_embed_tabs = 2131034112;
        private bool() {
        }
    }

    public static final class color {
    

        public static final int notification_action_color_filter = 2131099822;
        public static final int notification_icon_bg_color = 2131099823;
        public static final int ripple_material_light = 2131099847;
        public static final int secondary_text_default_material_light = 2131099849;
        private color() {
        }
    }

    public static final class dimen {
    

        public static final int compat_button_inset_horizontal_material = 2131165267;
        public static final int compat_button_inset_vertical_material = 2131165268;
        public static final int compat_button_padding_horizontal_material = 2131165269;
        public static final int compat_button_padding_vertical_material = 2131165270;
        public static final int compat_control_corner_material = 2131165271;
        public static final int notification_action_icon_size = 2131165430;
        public static final int notification_action_text_size = 2131165431;
        public static final int notification_big_circle_margin = 2131165432;
        public static final int notification_content_margin_start = 2131165433;
        public static final int notification_large_icon_height = 2131165434;
        public static final int notification_large_icon_width = 2131165435;
        public static final int notification_main_column_padding_top = 2131165436;
        public static final int notification_media_narrow_margin = 2131165437;
        public static final int notification_right_icon_size = 2131165438;
        public static final int notification_right_side_padding_top = 2131165439;
        public static final int notification_small_icon_background_padding = 2131165440;
        public static final int notification_small_icon_size_as_large = 2131165441;
        public static final int notification_subtext_size = 2131165442;
        public static final int notification_top_pad = 2131165443;
        public static final int notification_top_pad_large_text = 2131165444;
        private dimen() {
        }
    }

    public static final class drawable {
    

        public static final int notification_action_background = 2131230923;
        public static final int notification_bg = 2131230924;

        public static final int notification_bg_low = 2131230925;
        public static final int notification_bg_low_normal = 2131230926;
        public static final int notification_bg_low_pressed = 2131230927;
        public static final int notification_bg_normal = 2131230928;
        public static final int notification_bg_normal_pressed = 2131230929;
        public static final int notification_icon_background = 2131230930;
        public static final int notification_template_icon_bg = 2131230931;
        public static final int notification_template_icon_low_bg = 2131230932;
        public static final int notification_tile_bg = 2131230933;
        public static final int notify_panel_notification_icon_bg = 2131230934;

        private drawable() {
        }
    }

    public static final class id {
    

        public static final int action_container = 2131296308;
        public static final int action_divider = 2131296310;
        public static final int action_image = 2131296311;
        public static final int action_text = 2131296317;
        public static final int actions = 2131296318;
        public static final int async = 2131296341;
        public static final int blocking = 2131296357;
        public static final int chronometer = 2131296679;
        public static final int forever = 2131296795;
        public static final int icon = 2131296820;
        public static final int icon_group = 2131296821;
        public static final int info = 2131296831;
        public static final int italic = 2131296837;
        public static final int line1 = 2131296859;
        public static final int line3 = 2131296860;
        public static final int normal = 2131296891;
        public static final int notification_background = 2131296901;
        public static final int notification_main_column = 2131296902;
        public static final int notification_main_column_container = 2131296903;
        public static final int right_icon = 2131297123;
        public static final int right_side = 2131297124;
        public static final int tag_transition_group = 2131297188;
        public static final int text = 2131297191;
        public static final int text2 = 2131297192;
        public static final int time = 2131297200;
        public static final int title = 2131297201;
        private id() {
        }
    }

    public static final class integer {
    

        public static final int status_bar_notification_info_maxnum = 2131361809;
        private integer() {
        }
    }

    public static final class layout {
    

        public static final int notification_action = 2131492956;
        public static final int notification_action_tombstone = 2131492957;
        public static final int notification_template_custom_big = 2131492965;

        public static final int notification_template_icon_group = 2131492966;
        public static final int notification_template_part_chronometer = 2131492970;
        public static final int notification_template_part_time = 2131492971;
        private layout() {
        }
    }

    public static final class string {
    

        public static final int app_name = 2131820585;

        public static final int days;

        public static final int hours;

        public static final int justnow_time;

        public static final int minutes;

        public static final int seconds;

        public static final int status_bar_notification_info_overflow = 2131820842;

        // Assigned here so these ids are not compile-time constants
        static {
            days = 2131820667;
            hours = 2131820711;
            justnow_time = 2131820720;
            minutes = 2131820754;
            seconds = 2131820831;
        }

        private string() {
        }
    }

    public static final class style {
    

        public static final int TextAppearance_Compat_Notification = 2131886377;
        public static final int TextAppearance_Compat_Notification_Info = 2131886378;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131886380;
        public static final int TextAppearance_Compat_Notification_Time = 2131886383;
        public static final int TextAppearance_Compat_Notification_Title = 2131886385;
        public static final int Widget_Compat_NotificationActionContainer = 2131886562;
        public static final int Widget_Compat_NotificationActionText = 2131886563;
        private style() {
        }
    }

    public static final class styleable {
    

        public static final int[] FontFamily = { 2130968865, 2130968866, 2130968867, 2130968868, 2130968869,
                2130968870 };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 16844143, 16844144,
                2130968863, 2130968871, 2130968872, 2130968873, 2130969265 };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;

        private styleable() {
        }
    }

    public static final class xml {
    

        public static final int provider_paths = 2132017152;

        private xml() {
        }
    }

}
