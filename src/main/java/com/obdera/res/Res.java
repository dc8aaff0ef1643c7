/*
 * Holds int identifiers as nested groups of public constants: Id for names of views and items,
 * Layout2 for names of layouts. The nested classes are never instantiated, and the fields are read
 * by qualified name. Each field is a constant variable, so every class that reads one keeps its
 * own copy of the number. Editing a value here only reaches classes rebuilt against this file.
 */
package com.obdera.res;

/**
 * Marked final and holding only static members, so it acts purely as a namespace.
 */
public final class Res {
    /**
     * Every value here lies between 2131558400 and 2131560232. Every Layout2 value lies between
     * 2130968582 and 2130969122. The two ranges do not meet, so a number never belongs to both
     * groups. Fields are not sorted by value, and their order carries no meaning.
     */
    public static final class Id {
        public static final int feedback_content = 2131558418;
        public static final int feedback_contact = 2131558417;
        public static final int feedback_btn_commit = 2131558416;
        public static final int encode_succeeded = 2131558414;
        public static final int encode_failed = 2131558413;
        public static final int decode_failed = 2131558410;
        public static final int decode_succeeded = 2131558411;
        public static final int decode = 2131558409;
        public static final int container = 2131558407;
        public static final int backButton = 2131558405;
        public static final int auto_focus = 2131558404;
        public static final int about_app_version = 2131558403;
        public static final int about_app_name = 2131558402;
        public static final int about_app_icon = 2131558401;
        public static final int about_app_content = 2131558400;
        public static final int launch_product_query = 2131558420;
        public static final int leftButton = 2131558421;
        public static final int nextButton = 2131558424;
        public static final int playButton = 2131558425;
        public static final int player_txt_biger = 2131558427;
        public static final int player_txt_smaller = 2131558428;
        public static final int previousButton = 2131558431;
        public static final int progressTextView = 2131558432;
        public static final int quit = 2131558433;
        public static final int restart_preview = 2131558434;
        public static final int return_scan_result = 2131558435;
        public static final int rightButton = 2131558436;
        public static final int search_book_contents_failed = 2131558438;
        public static final int search_book_contents_succeeded = 2131558439;
        public static final int showToolButton = 2131558441;
        public static final int speedButton = 2131558442;
        public static final int titleTextView = 2131558444;
        public static final int titlebarTextView = 2131558445;
        public static final int trackSeekbar = 2131558446;
        /**
         * Java names are case-sensitive: webview here and webView below are separate constants
         * with different values, 2131558448 and 2131558744.
         */
        public static final int webview = 2131558448;
        public static final int progressBar = 2131558484;
        public static final int title_bar = 2131558483;
        public static final int web_bar_right = 2131558508;
        public static final int web_bar_left = 2131558507;
        public static final int web_bar_title = 2131558506;
        public static final int web_filechooser = 2131560219;
        /**
         * Not the same constant as webview above. Pick by exact case, because the compiler accepts
         * either name.
         */
        public static final int webView = 2131558744;
        public static final int x5web_view = 2131558766;
        public static final int web_progressBar = 2131558513;
        public static final int layerProgress = 2131558504;
        public static final int web_error_layout = 2131558510;
        public static final int web_error_retry = 2131558512;
        public static final int web_error_msg = 2131558511;
        public static final int scan_help_txt = 2131558519;
        public static final int viewfinderview = 2131558517;
        public static final int surfaceview = 2131558516;
        public static final int tv_open_light = 2131558518;
        /**
         * Normal and Number start with a capital letter, unlike the other fields. Refer to them
         * exactly as written.
         */
        public static final int Normal = 2131558451;
        public static final int Number = 2131558452;
        /**
         * Layout2 also has a navigation_bar, with the value 2130968918. Res.Id.navigation_bar and
         * Res.Layout2.navigation_bar are different numbers, so the group prefix decides which one
         * a caller gets.
         */
        public static final int navigation_bar = 2131558515;
        public static final int cmbkeyboard_view = 2131558831;
        public static final int cmbkb_tvNote = 2131558827;
        public static final int cmbkb_ivNote = 2131558826;
        public static final int cmbkb_contentLayout = 2131558824;
        public static final int cmbkb_tvLabel = 2131558829;
        public static final int cmbkb_safeSign = 2131558825;
        public static final int cmbkb_tvComplete = 2131558828;
        public static final int bar_left = 2131558713;
        public static final int bar_title = 2131558712;
        public static final int edit_cmbinput = 2131558830;
        public static final int basex5_layout = 2131560217;
        public static final int lv = 2131558836;
        public static final int base_web_title_view = 2131558505;
        public static final int base_web_wenView = 2131558514;
        public static final int bar_right = 2131558774;
        public static final int iv_right = 2131558509;
        public static final int rl_icn_push = 2131559462;
        public static final int iv_ic_push = 2131559463;
        public static final int tv_push_date = 2131559461;
        public static final int load_msg = 2131559460;
        public static final int load_err = 2131558541;
        public static final int detail_view = 2131559459;
        public static final int grid = 2131559458;
        public static final int icon = 2131559415;
        public static final int jpush_msg_type = 2131559467;
        public static final int jpush_msg_remind = 2131559464;
        public static final int jpush_msg_hot = 2131559465;
        public static final int ll_msg_go = 2131559466;
        /**
         * Layout2 has a field with this same name, valued 2130968882. The two cannot be swapped
         * for each other.
         */
        public static final int jpush_msg_title = 2131559468;
        public static final int tv_push_content = 2131559469;
        public static final int rl_see_content = 2131559470;
        public static final int see_textview = 2131559471;
        public static final int name = 2131558681;
        public static final int time = 2131558694;
        public static final int jpush_msg_title_background = 2131559472;
        public static final int activity_dailog_fill_re = 2131558526;
        public static final int activity_dailog_title = 2131558527;
        public static final int activity_dailog_msg = 2131558528;
        public static final int activity_dailog_download = 2131558529;
        public static final int activity_dailog_cancel = 2131558530;
        public static final int base_web_progressBar = 2131560216;
        public static final int base_web_title = 2131560213;
        public static final int basex5_web = 2131560214;
        public static final int web_discription = 2131560218;
        public static final int xlistview_header_userinfo = 2131560225;
        public static final int xlistview_header_content = 2131560226;
        public static final int xlistview_header_text = 2131560227;
        public static final int xlistview_header_hint_textview = 2131560228;
        public static final int xlistview_header_time = 2131560229;
        public static final int xlistview_header_arrow = 2131560230;
        public static final int xlistview_header_progressbar = 2131560231;
        public static final int xlistview_footer_content = 2131560222;
        public static final int xlistview_footer_progressbar = 2131560223;
        public static final int xlistview_footer_hint_textview = 2131560224;
        public static final int refreshText = 2131560221;
        public static final int refreshPool = 2131560220;
        public static final int action_settings = 2131560232;
        public static final int title_added = 2131560029;
        public static final int listView = 2131560030;
        public static final int notify_imageView = 2131559655;
        public static final int notify_progressBar = 2131559654;
        public static final int msg_textView = 2131559656;
        public static final int notify_textView = 2131559657;
        public static final int logView1 = 2131560215;
        public static final int title = 2131558691;
        public static final int iv = 2131559383;
        public static final int ivPoint = 2131559578;
        public static final int tv = 2131558600;
        public static final int top_layout = 2131560038;
        public static final int update_close = 2131560039;
        public static final int update_version = 2131560040;
        public static final int update_message = 2131560041;
        public static final int update_btn = 2131560042;
    }

    /**
     * Named Layout2, not Layout. Callers must use this exact name.
     */
    public static final class Layout2 {
        public static final int x5web_refresh_layout = 2130969120;
        public static final int x5web_progress_layout = 2130969119;
        public static final int x5web_layout = 2130969118;
        public static final int x5web_js_layout = 2130969117;
        public static final int xlistview_header = 2130969122;
        public static final int xlistview_footer = 2130969121;
        public static final int update_layout = 2130969057;
        public static final int systemnotice_layout = 2130969039;
        public static final int systemnotice_item = 2130969038;
        public static final int systemnotice_detail_item = 2130969037;
        /**
         * Shares its name with Id.navigation_bar but holds a value from this group's own range.
         */
        public static final int navigation_bar = 2130968918;
        public static final int notifi_layout = 2130968944;
        public static final int cmbkeyboard = 2130968667;
        public static final int base_x5web_layout = 2130968650;
        public static final int jpush_title_bar = 2130968883;
        /**
         * Same name as Id.jpush_msg_title, but the values differ. A caller picks one by writing
         * Res.Id or Res.Layout2 in front.
         */
        public static final int jpush_msg_title = 2130968882;
        public static final int jpush_msg_list_item = 2130968881;
        public static final int jpush_msg_list = 2130968880;
        public static final int jpush_msg_detail = 2130968879;
        public static final int jpush_item_pop_share = 2130968878;
        public static final int jpush_fragment_list = 2130968877;
        public static final int jpush_board_view = 2130968876;
        public static final int fragment_baseweb_layout = 2130968808;
        public static final int activity_main = 2130968609;
        public static final int activity_dailog_layout = 2130968590;
        public static final int activity_camera = 2130968586;
        public static final int activity_capture = 2130968587;
        public static final int activity_baseweb_cmb = 2130968582;
        public static final int activity_baseweb_layout = 2130968583;
        public static final int activity_baseweb_layout_chat = 2130968584;
        public static final int activity_baseweb_layout_order = 2130968585;
    }

}
