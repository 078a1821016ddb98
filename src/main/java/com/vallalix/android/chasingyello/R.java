package com.vallalix.android.chasingyello;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int close=0x7f020000;
        public static final int facebook_icon=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int pg_close_ad_button=0x7f020003;
        public static final int sl_icon_badge=0x7f020004;
        public static final int sl_icon_loading=0x7f020005;
        public static final int sl_icon_user=0x7f020006;
    }
    public static final class id {
        public static final int achievement_description=0x7f060006;
        public static final int achievement_image=0x7f060003;
        public static final int achievement_name=0x7f060004;
        public static final int achievement_status=0x7f060005;
        public static final int achievements_list=0x7f060002;
        public static final int appirater_cancel_button=0x7f06000a;
        public static final int appirater_message_area=0x7f060007;
        public static final int appirater_rate_button=0x7f060008;
        public static final int appirater_rate_later_button=0x7f060009;
        public static final int button_page_next=0x7f060014;
        public static final int button_page_prev=0x7f060012;
        public static final int close_ad=0x7f06001a;
        public static final int dummy_linear=0x7f06000f;
        public static final int game_gl_surfaceview=0x7f06000c;
        public static final int linearLayout2=0x7f06000d;
        public static final int leaderboard_dummy=0x7f060011;
        public static final int leaderboard_list=0x7f060013;
        public static final int leaderboard_listitem_icon=0x7f060016;
        public static final int leaderboard_listitem_rank=0x7f060015;
        public static final int leaderboard_listitem_score=0x7f060018;
        public static final int leaderboard_listitem_username=0x7f060017;
        public static final int webview=0x7f060019;
        public static final int image=0x7f06001c;
        public static final int linearLayout1=0x7f060000;
        public static final int showMeButton=0x7f060010;
        public static final int leaderboard_title=0x7f060001;
        public static final int text=0x7f06001d;
        public static final int spinnerSearchList=0x7f06000e;
        public static final int textField=0x7f06000b;
        public static final int toast_layout_root=0x7f06001b;
    }
    public static final class layout {
        public static final int achievements=0x7f030000;
        public static final int achievements_listitem=0x7f030001;
        public static final int appirater=0x7f030002;
        public static final int game_demo=0x7f030003;
        public static final int leaderboard=0x7f030004;
        public static final int leaderboard_listitem=0x7f030005;
        public static final int pg_full_screen_ad=0x7f030006;
        public static final int toast_layout=0x7f030007;
    }
    public static final class string {
        public static final int app_name=0x7f050006;
        public static final int APPIRATER_CANCEL_BUTTON=0x7f050003;
        public static final int APPIRATER_MESSAGE=0x7f050001;
        public static final int APPIRATER_MESSAGE_TITLE=0x7f050002;
        public static final int APPIRATER_RATE_BUTTON=0x7f050004;
        public static final int two_handed_sword=0x7f050007;
        public static final int restoring_transactions=0x7f050009;
        public static final int potions=0x7f050008;
        public static final int pg_sdk_name=0x7f050000;
        public static final int APPIRATER_RATE_LATER=0x7f050005;
    }
}
