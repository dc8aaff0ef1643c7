/*
 * Holds fixed integer handles for Android resources, sorted into seven nested holder classes by
 * kind: animations, colors, drawables, layouts, view ids, styles and strings. There is no logic
 * and no state beyond these constants; other code reads a field and passes the number to whatever
 * lookup takes a resource id. Every field is a public static final int with a literal initializer,
 * so Java copies its value into each class that uses it at compile time. A changed number
 * therefore reaches only callers that are compiled again against this class. The same simple name
 * can appear in more than one holder with different values, so the holder name is part of the key.
 */
package com.obdera;

/**
 * Gen resources
 */
public final class AppResources {
    /**
     * Nothing in this class ties a number to an actual resource or checks its kind, so a stale
     * value cannot be detected here; each nested holder only groups constants by name.
     */
    public static final class Anim {
        public static final int in_from_down = 2131034131;
        /**
         * in_from_down and out_to_down are separate handles, so an entering and a leaving
         * animation can be passed independently of each other.
         */
        public static final int out_to_down = 2131034143;
        /**
         * tutorail_rotate is spelled as written, and Java resolves fields by exact name, so any
         * reference has to match this spelling.
         */
        public static final int tutorail_rotate = 2131034171;
    }
    /**
     * Color handles. Fields are not in numeric order and lookups go by field name, so moving or
     * regrouping lines changes nothing, while editing a value changes what every recompiled caller
     * receives.
     */
    public static final class Color2 {
        public static final int black=2131492883;
        public static final int navy = 2131493136;
        public static final int white = 2131493249;
        
        /**
         * even_line and odd_line are two distinct handles, so the two colors stay separately
         * adjustable.
         */
        public static final int even_line=2131493026;
        public static final int odd_line=2131493140;
        
        public static final int share_text=2131493195;
        public static final int share_view=2131493197;
        public static final int status_text=2131493211;
        public static final int status_view=2131493212;
        public static final int sbc_header_text=2131493178;
        public static final int sbc_header_view=2131493179;
        public static final int sbc_layout_view=2131493180;
        public static final int sbc_list_item=2131493181;
        public static final int sbc_page_number_text=2131493182;
        public static final int sbc_snippet_text=2131493183;
        public static final int list_driver_color=2131493107;//分割线的颜色。

        public static final int help_button_view=2131493067;
        public static final int help_view=2131493068;

        public static final int message_list_item_black=2131493127;
        public static final int message_list_item_gray=2131493128;

        public static final int jpush_item_background=2131493079;//JPUSH ITEM背景色
        public static final int jpush_msg_view_back=2131493082;//JPUSH 消息页 背景色
        public static final int jpush_msg_title_color=2131493081;//JPUSH 消息标题颜色
        public static final int jpush_msg_time_color=2131493080;//JPUSH 消息日期时间的颜色
        /**
         * title_bar_bg_color is a color handle, unlike Id.title_bar, which is a view handle; both
         * are ints, so only the holder and the name keep them apart.
         */
        public static final int title_bar_bg_color=2131493234;

        public static final int encode_view=2131493025;
        public static final int transparent=2131493240;
        public static final int viewfinder_frame=2131493244;
        public static final int viewfinder_laser=2131493245;
        public static final int viewfinder_mask=2131493246;
        public static final int titleright_textcolor_selector=2131493269;

        /**
         * The result_* colors are independent handles; result_minor_text further down belongs to
         * the same name family, and its position after contents_text has no effect because order
         * here carries no meaning.
         */
        public static final int result_view = 2131493172;
        public static final int result_image_border = 2131493168;
        public static final int result_points = 2131493170;
        public static final int result_text = 2131493171;

        public static final int possible_result_points = 2131493160;
        public static final int contents_text = 2131492980;
        public static final int result_minor_text = 2131493169;

    }
    /**
     * Drawable handles. load_err also exists in Id with a different value, so Drawable2.load_err
     * and Id.load_err are not interchangeable, even though either compiles wherever an int is
     * expected.
     */
    public static final class Drawable2 {

        public static final int loading_background=2130838176;
        public static final int title_new_message = 2130838767;//有新的消息

        public static final int retry_background_selector=2130838530;
        public static final int common_load=2130837736;
        public static final int load_err = 2130838151;
        public static final int list_into=2130838140;
        public static final int icon_arrow=2130838030;
        public static final int icon_xtxx = 2130838061;
        public static final int message_bg=2130838276;
        public static final int icon_mp4=2130838048;
        public static final int icon_new=2130838049;//新消息提示icon
        public static final int icon_push_new=2130838052;
        public static final int more_normal=2130838285;//更多
        /**
         * Normal and pressed images are kept as separate handles next to the selector handles
         * below; nothing in this class links a normal handle to its pressed partner.
         */
        public static final int title_btn_dianhua_normal=2130838726;
        public static final int title_btn_dianhua_pressed=2130838727;
        public static final int navigationbar_back_selector=2130838319;//导航栏返回图标
        public static final int navigationbar_phone_selector=2130838322;//导航栏电话图标
        public static final int navigationbar_share_selector = 2130838323; //分享按钮

        public static final int dialog_loading=2130837807;

        public static final int blue_btn_background = 2130837555;
        public static final int yellow_btn_background = 2130838847;

        public static final int bg_dialog = 2130837535;//对话框背景图片

        /**
         * Same normal and pressed pairing as the dianhua pair above, here for the back and share
         * buttons, again with no link between the two members of a pair.
         */
        public static final int title_btn_back_normal = 2130838721;
        public static final int title_btn_back_pressed = 2130838722;
        public static final int title_btn_share_normal = 2130838749;
        public static final int title_btn_share_pressed = 2130838750;


        public static final int jpush_icon_none_data=2130838117;
        public static final int jpush_icon_clock=2130838115;
        public static final int jpush_icon_new=2130838116;
        public static final int icon_jpush_category_hot=2130838047;

        public static final int bg_item_pop_share=2130837537;
        public static final int ic_launcher=2130838022;
        public static final int ic_friend_normal=2130838021;
        public static final int ic_qqzone_normal = 2130838026;
        public static final int ic_qq_normal = 2130838025;
        public static final int ic_wechat_normal = 2130838028;
        public static final int ic_wechat_high = 2130838027;


        public static final int xlistview_arrow = 2130838823;
        public static final int progressbar_bg = 2130838463;
        public static final int progress_blue = 2130838457;
        public static final int progress_white = 2130838460;
        public static final int progress_xlistview = 2130838461;


        public static final int scan_icon_help=2130838547;
        public static final int scan_icon_light=2130838548;


        public static final int shenji_bg_bottom=2130838646;
        public static final int shenji_bg_top=2130838647;
        public static final int shenji_btn_closed=2130838648;


        public static final int qr_scan_line=2130838479;
        public static final int progress_rotate=2130838458;

        public static final int update_version_bg=2130838783;
        public static final int update_btn_bg=2130838782;

    }
    /**
     * Layout handles. Some names here, such as jpush_msg_title, also exist in Id with other
     * values; since both are plain ints, passing Id.jpush_msg_title where a layout is expected
     * compiles without complaint, and only the holder name tells them apart.
     */
    public final static class Layout2 {

        public final static int activity_baseweb_layout=2130968583;
        public final static int navigation_bar=2130968918;
        public final static int notifi_layout=2130968944;

        public final static int systemnotice_layout=2130969039;
        public final static int systemnotice_item=2130969038;
        public final static int systemnotice_detail_item=2130969037;

        public final static int jpush_fragment_list=2130968877;
        public final static int jpush_item_pop_share=2130968878;
        public final static int jpush_msg_detail=2130968879;
        public final static int jpush_msg_list=2130968880;
        public final static int jpush_msg_list_item=2130968881;
        public final static int jpush_msg_title=2130968882;
        public final static int jpush_title_bar=2130968883;
        public final static int jpush_board_view=2130968876;
        public final static int fragment_baseweb_layout = 2130968808;





        public final static int activity_camera=2130968586;
        public final static int activity_main=2130968609;
        /**
         * activity_baseweb_layout, its _order and _chat variants and activity_baseweb_cmb are four
         * distinct layout handles sharing a name prefix; picking the wrong one still compiles.
         */
        public final static int activity_baseweb_layout_order=2130968585;
        public final static int activity_baseweb_layout_chat=2130968584;
        public final static int activity_baseweb_cmb=2130968582;
        public final static int activity_capture=2130968587;


        public static final int xlistview_footer = 2130969121;
        public static final int xlistview_header = 2130969122;
        public static final int update_layout = 2130969057;








        /**
         * activity_dailog_layout keeps this spelling, and the Id constants with the
         * activity_dailog_ prefix share it, so references to either have to use it exactly.
         */
        public final static int activity_dailog_layout=2130968590;//自定义Dialog
    }
    /**
     * View handles. Every value in Id differs from every other Id value, so any of them can sit
     * together as case labels in one switch; a new field that repeats a value would stop such a
     * switch from compiling if both end up in it.
     */
    public static final class Id {



        public static final int surfaceview = 2131558516; //surfaceview控件
        public static final int viewfinderview = 2131558517; //viewfinderview控件
        public static final int scan_help_txt = 2131558519; //扫描帮助控件

    	/**
    	 * The twelve constants from here to search_book_contents_succeeded sit among the view
    	 * handles rather than in a holder of their own; like the rest they are plain compile-time
    	 * ints, so each can be compared with a received int code or used as a case label.
    	 */
    	public static final int return_scan_result = 2131558435;
	  	public static final int launch_product_query = 2131558420;
	    public static final int restart_preview = 2131558434;
	    public static final int quit = 2131558433;
	    public static final int decode_succeeded = 2131558411;
	    public static final int decode_failed = 2131558410;
	    public static final int decode = 2131558409;
	    public static final int auto_focus = 2131558404;
	    public static final int encode_succeeded = 2131558414;
	    public static final int encode_failed = 2131558413;
	    public static final int search_book_contents_failed = 2131558438;
	    public static final int search_book_contents_succeeded = 2131558439;

        /**
         * webView and webview differ only in letter case and hold different values, and
         * base_web_wenView below is a third web handle; the exact spelling chosen decides which
         * number is used.
         */
        public final static int webView=2131558744;
        public final static int webview=2131558448;
        /**
         * bar_left, bar_title and bar_right are distinct from the web_bar_* handles further down;
         * the two sets are not interchangeable.
         */
        public final static int bar_left=2131558713;
        public final static int bar_title=2131558712;
        public final static int bar_right=2131558774;
        public final static int time=2131558694;
        public final static int name=2131558681;
        public final static int title=2131558691;
        public final static int tv=2131558600;
        public final static int top_layout=2131560038;
        public final static int listView=2131560030;
        public final static int ivPoint=2131559578;
        public final static int detail_view=2131559459;

        public static final int xlistview_header_text = 2131560227;
        public static final int xlistview_header_hint_textview = 2131560228;
        public static final int xlistview_header_progressbar = 2131560231;
        public static final int xlistview_header_content = 2131560226;
        public static final int lv = 2131558836;
        public static final int iv = 2131559383;
        public static final int container = 2131558407;
        public static final int xlistview_header_userinfo = 2131560225;
        public static final int xlistview_header_arrow = 2131560230;
        public static final int xlistview_header_time = 2131560229;
        public static final int xlistview_footer_content = 2131560222;
        public static final int xlistview_footer_hint_textview = 2131560224;
        public static final int xlistview_footer_progressbar = 2131560223;
        public static final int grid = 2131559458;
        /**
         * layerProgress, progressBar and web_progressBar all carry the loading-progress theme yet
         * hold three different values, so each names a separate view.
         */
        public static final int layerProgress = 2131558504;// 加载进度
        public static final int titlebarTextView =2131558445;
        public static final int titleTextView =2131558444;


	    public static final int title_added=2131560029;
        public static final int title_bar=2131558483;
       //WEB控件ID
        public static final int progressBar = 2131558484;// 加载进度
        public static final int base_web_title_view=2131558505;
        public static final int web_bar_title=2131558506;
        public static final int web_bar_right=2131558508;
        public static final int web_bar_left=2131558507;
        public static final int web_progressBar=2131558513;
        public static final int base_web_wenView =2131558514;
        public static final int web_error_layout=2131558510;
        public static final int web_error_msg=2131558511;
        public static final int web_error_retry=2131558512;
        public static final int iv_right=2131558509;
        public static final int load_msg=2131559460;
        public static final int load_err=2131558541;

        /**
         * Id.navigation_bar and Layout2.navigation_bar share a name but not a value; the first is
         * a view handle, the second a layout handle.
         */
        public final static int navigation_bar=2131558515;
        public final static int tv_open_light=2131558518;

        public static final int jpush_msg_title_background = 2131559472;
        public static final int tv_push_date=2131559461;
        public static final int iv_ic_push=2131559463;
        public final static int rl_icn_push=2131559462;
        public static final int jpush_msg_title=2131559468;
        public static final int jpush_msg_type=2131559467;
        public static final int jpush_msg_hot=2131559465;
        public static final int ll_msg_go=2131559466;

        public final static int jpush_msg_remind=2131559464;
        public final static int tv_push_content=2131559469;
        //查看详情控件
        public static final int see_textview = 2131559471;
        public final static int rl_see_content=2131559470;


	    /**
	     * Id.action_settings and Strings.action_settings share a name with different values; the
	     * holder name picks which one a reference gets.
	     */
	    public static final int action_settings = 2131560232;
	    public static final int player_txt_biger = 2131558427;
	    public static final int player_txt_smaller = 2131558428;
	    public static final int previousButton = 2131558431;
	    public static final int playButton = 2131558425;
	    public static final int nextButton = 2131558424;
	    public static final int trackSeekbar = 2131558446;
	    public static final int showToolButton = 2131558441;
	    public static final int speedButton = 2131558442;
	    public static final int progressTextView = 2131558432;
	    
	    //意见反馈
	    public static final int feedback_contact = 2131558417;
	    public static final int feedback_content = 2131558418;
	    public static final int feedback_btn_commit = 2131558416;
	    
	    public static final int leftButton = 2131558421;
	    public static final int rightButton = 2131558436;
	    public static final int backButton = 2131558405;
	    
	    public static final int about_app_content = 2131558400;
	    public static final int about_app_icon = 2131558401;
	    public static final int about_app_name = 2131558402;
	    public static final int about_app_version = 2131558403;
	    
	    public static final int icon = 2131559415;
	    public static final int notify_progressBar = 2131559654;
	    public static final int notify_imageView = 2131559655;
	    public static final int msg_textView = 2131559656;
	    public static final int notify_textView = 2131559657;

        /**
         * update_message, update_version, update_close and update_btn are view handles, separate
         * from Layout2.update_layout and from Strings.update and Strings.update_force.
         */
        public static final int update_message = 2131560041;
        public static final int update_version = 2131560040;
        public static final int update_close = 2131560039;
        public static final int update_btn = 2131560042;

        public static final int activity_dailog_fill_re = 2131558526;
        public static final int activity_dailog_title = 2131558527;
        public static final int activity_dailog_msg = 2131558528;
        public static final int activity_dailog_download = 2131558529;
        public static final int activity_dailog_cancel = 2131558530;
    }
    /**
     * Style handles. A theme such as AppTheme and a dialog style such as LoadingDialogStyle are
     * both plain ints here, so nothing stops passing one where the other is expected; only the
     * field name tells them apart.
     */
    final public static class Style {

        public static final int LoadingDialogStyle=2131296351;//自定义DIALOG
        public final static int mProgress_circle = 2131296383;
        public final static int style_anim_pop=2131296396;
        public static final int titlebar_text=2131296327;
        public static final int titlebar_button_text=2131296326;
        public static final int AppTheme = 2131296256;
        public static final int AppBaseTheme = 2131296329;

    }
   /**
    * String handles. Each int is a handle, not the text; no text is stored in this class.
    */
   public static final class Strings {
	    /**
	     * The xlistview_* strings share their prefix with the xlistview_* ids, layouts and
	     * drawables above; the shared prefix is the only link between them, since no code here
	     * connects them.
	     */
	    public static final int xlistview_header_last_time = 2131362352;
	    public static final int xlistview_footer_hint_normal = 2131362347;
	    public static final int no_internet = 2131362074;
	    public static final int hello_world=2131361974;
	    public static final int xlistview_header_hint_normal = 2131362350;
	    public static final int xlistview_header_hint_ready = 2131362351;
	    public static final int read_error = 2131362189;//加载内容出错
	    public static final int mp4file_notexists = 2131362063;
	    public static final int file_notexists = 2131361938;
	
	    public static final int recommand_title = 2131362191;
	
	    public static final int feedback_success = 2131361936;
	    public static final int feedback_error = 2131361935;
	    public static final int feedback_title = 2131361937;
	    
	    public static final int generic_server_down = 2131361957;
	    
	    public static final int global_error_params = 2131361958;

	    public static final int global_no_space = 2131361965;

	
	    public static final int global_please_insert_sdcard = 2131361968;
	
	    public static final int global_please_use_wifi = 2131361970;
	

	    public static final int global_uploading = 2131361972;

	    public static final int cancel = 2131361855;


	  
	    public static final int global_play_use_wifi = 2131361967;

	    public static final int download_no_space = 2131361894;
	    public static final int generic_error = 2131361956;
	    public static final int update_force = 2131362329;
	    public static final int action_settings = 2131361830;
	    public static final int app_name = 2131361834;
	    public static final int xlistview_footer_hint_ready = 2131362348;
	    public static final int xlistview_header_hint_loading = 2131362349;
	    public static final int xlistview_not_updated_yet = 2131362353;
	    public static final int xlistview_time_error = 2131362354;
	    public static final int xlistview_updated_at = 2131362355;
	    public static final int xlistview_updated_just_now = 2131362356;
	    public static final int update = 2131362328;//更新
	    public static final int about_title = 2131361829;//关于界面标题
	    public static final int about_error_not_found_file  = 2131361825;//不存在About文件

    }
}
