package com.calteto.krsabrosita;

public final class R {
    private R() {}
    public static final class color {
        private color() {}
        public static final int black = 2131099681;
        public static final int colorBottomWave = 2131099699;
        public static final int colorInfoBg = 2131099700;
        public static final int colorPrimary = 2131099701;
        public static final int colorPrimaryDark = 2131099702;
        public static final int colorTopWave = 2131099703;
        public static final int ic_launcher_background = 2131099771;
        public static final int purple_200 = 2131100269;
        public static final int purple_500 = 2131100270;
        public static final int purple_700 = 2131100271;
        public static final int teal_200 = 2131100284;
        public static final int teal_700 = 2131100285;
        public static final int white = 2131100288;
    }
    public static final class dimen {
        private dimen() {}
        public static final int fab_margin = 2131165365;
    }
    public static final class drawable {
        private drawable() {}
        public static final int alerti = 2131230836;
        public static final int bg2 = 2131230839;
        public static final int bottomwave = 2131230840;
        public static final int ic_launcher_background = 2131230956;
        public static final int ic_launcher_foreground = 2131230957;
        public static final int ic_play = 2131230965;
        public static final int ic_power = 2131230966;
        public static final int ic_share = 2131230967;
        public static final int ic_stat_transmission4 = 2131230968;
        public static final int ic_stop = 2131230969;
        public static final int ic_topwave = 2131230970;
        public static final int logo = 2131230971;
        public static final int nocover = 2131231028;
        public static final int round_button = 2131231041;
        public static final int round_button_red = 2131231042;
        public static final int round_layout_white_otp = 2131231043;
        public static final int splash = 2131231044;
        public static final int whatsapp_24 = 2131231048;
    }
    public static final class font {
        private font() {}
        public static final int bellerose = 2131296256;
        public static final int cabin = 2131296257;
        public static final int rogotol = 2131296259;
    }
    public static final class id {
        private id() {}
        public static final int Cotenido = 2131361796;
        public static final int Titulo = 2131361807;
        public static final int action_exit = 2131361856;
        public static final int action_share = 2131361863;
        public static final int adView = 2131361867;
        public static final int btn_cancel = 2131361904;
        public static final int btn_ok = 2131361905;
        public static final int btn_play_stop = 2131361906;
        public static final int btn_whatsapp = 2131361907;
        public static final int cmTimer = 2131361931;
        public static final int container = 2131361936;
        public static final int imageView = 2131362086;
        public static final int img_bg = 2131362087;
        public static final int img_bottom = 2131362088;
        public static final int img_cover = 2131362089;
        public static final int img_top = 2131362090;
        public static final int info_bottom = 2131362095;
        public static final int linearLayout = 2131362111;
        public static final int toolbar = 2131362332;
        public static final int tv_artist = 2131362344;
        public static final int tv_track = 2131362345;
    }
    public static final class layout {
        private layout() {}
        public static final int activity_logo = 2131558428;
        public static final int activity_main = 2131558429;
        public static final int exit_dialog = 2131558449;
        public static final int player = 2131558524;
    }
    public static final class menu {
        private menu() {}
        public static final int menu_main = 2131689472;
    }
    public static final class mipmap {
        private mipmap() {}
        public static final int ic_launcher = 2131755008;
        public static final int ic_launcher_foreground = 2131755009;
        public static final int ic_launcher_round = 2131755010;
    }
    public static final class string {
        private string() {}
        public static final int action_settings = 2131951643;
        public static final int api_domain = 2131951645;
        public static final int app_name = 2131951646;
        public static final int btbDescPlay = 2131951654;
        public static final int btnWsDesc = 2131951655;
        public static final int default_web_client_id = 2131951679;
        public static final int exit = 2131951682;
        public static final int gcm_defaultSenderId = 2131951742;
        public static final int google_api_key = 2131951743;
        public static final int google_app_id = 2131951744;
        public static final int google_crash_reporting_api_key = 2131951745;
        public static final int google_storage_bucket = 2131951746;
        public static final int gplay_base_url = 2131951747;
        public static final int isSSL = 2131951750;
        public static final int isTestmode = 2131951751;
        public static final int listen_now = 2131951753;
        public static final int project_id = 2131951858;
        public static final int radio_name = 2131951859;
        public static final int radio_port = 2131951860;
        public static final int radio_port_ssl = 2131951861;
        public static final int radio_server = 2131951862;
        public static final int radio_sid = 2131951863;
        public static final int radio_slogan = 2131951864;
        public static final int share = 2131951875;
        public static final int share_radio_off = 2131951876;
        public static final int share_radio_on = 2131951877;
        public static final int title_activity_splash = 2131951879;
        public static final int wsNumber = 2131951881;
    }
    public static final class style {
        private style() {}
        public static final int AppTheme_AppBarOverlay = 2132017159;
        public static final int AppTheme_PopupOverlay = 2132017160;
        public static final int FullScreen = 2132017461;
        public static final int SplashScreenTheme = 2132017557;
        public static final int Theme_NotificationTest = 2132017780;
        public static final int Theme_NotificationTest_AppBarOverlay = 2132017781;
        public static final int Theme_NotificationTest_NoActionBar = 2132017782;
        public static final int Theme_NotificationTest_PopupOverlay = 2132017783;
        public static final int TitleBarTextAppearance = 2132017891;
    }
    public static final class xml {
        private xml() {}
        public static final int backup_rules = 2132148224;
        public static final int data_extraction_rules = 2132148225;
    }
}
