package com.zallelix.user.library;

public final class R {
    public static final class anim {
        public static final int rotate = 0x7f040000;
        public static final int rotate_progress = 0x7f040001;
        public static final int slide_in_from_bottom = 0x7f040002;
        public static final int slide_in_from_top = 0x7f040003;
        public static final int slide_out_to_bottom = 0x7f040004;
        public static final int slide_out_to_top = 0x7f040005;
    }
    public static final class attr {
        public static final int behindFadeDegree = 0x7f010020;
        public static final int behindFadeEnabled = 0x7f01001f;
        public static final int behindOffset = 0x7f010019;
        public static final int behindScrollScale = 0x7f01001b;
        public static final int behindWidth = 0x7f01001a;
        public static final int gif = 0x7f010013;
        public static final int gifMoviewViewStyle = 0x7f010015;
        public static final int mode = 0x7f010016;
        public static final int paused = 0x7f010014;
        public static final int viewAbove = 0x7f010017;
        public static final int viewBehind = 0x7f010018;
        public static final int shadowDrawable = 0x7f01001d;
        public static final int shadowWidth = 0x7f01001e;
        public static final int touchModeAbove = 0x7f01001c;
        public static final int ptrRefreshableViewBackground = 0x7f010000;
        public static final int ptrHeaderBackground = 0x7f010001;
        public static final int ptrHeaderTextColor = 0x7f010002;
        public static final int ptrHeaderSubTextColor = 0x7f010003;
        public static final int ptrMode = 0x7f010004;
        public static final int ptrShowIndicator = 0x7f010005;
        public static final int ptrDrawable = 0x7f010006;
        public static final int ptrDrawableStart = 0x7f010007;
        public static final int ptrDrawableEnd = 0x7f010008;
        public static final int ptrOverScroll = 0x7f010009;
        public static final int ptrHeaderTextAppearance = 0x7f01000a;
        public static final int ptrSubHeaderTextAppearance = 0x7f01000b;
        public static final int ptrAnimationStyle = 0x7f01000c;
        public static final int ptrScrollingWhileRefreshingEnabled = 0x7f01000d;
        public static final int ptrListViewExtrasEnabled = 0x7f01000e;
        public static final int ptrRotateDrawableWhilePulling = 0x7f01000f;
        public static final int ptrAdapterViewBackground = 0x7f010010;
        public static final int ptrDrawableTop = 0x7f010011;
        public static final int ptrDrawableBottom = 0x7f010012;
        public static final int selectorDrawable = 0x7f010022;
        public static final int selectorEnabled = 0x7f010021;
    }
    public static final class color {
        public static final int default_selector_deep_selected = 0x7f070002;
        public static final int default_selector_selected = 0x7f070001;
        public static final int transparent = 0x7f070000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f080000;
        public static final int activity_vertical_margin = 0x7f080001;
        public static final int dp_tiny = 0x7f080003;
        public static final int dp_0 = 0x7f080002;
        public static final int dp_1 = 0x7f080004;
        public static final int dp_2 = 0x7f080005;
        public static final int dp_3 = 0x7f080006;
        public static final int dp_4 = 0x7f080007;
        public static final int dp_5 = 0x7f080008;
        public static final int dp_6 = 0x7f080009;
        public static final int dp_10 = 0x7f08000b;
        public static final int dp_12 = 0x7f08000c;
        public static final int dp_15 = 0x7f08000d;
        public static final int dp_20 = 0x7f08000e;
        public static final int dp_25 = 0x7f08000f;
        public static final int dp_30 = 0x7f080010;
        public static final int dp_35 = 0x7f080011;
        public static final int dp_36 = 0x7f080012;
        public static final int dp_40 = 0x7f080013;
        public static final int dp_45 = 0x7f080014;
        public static final int dp_50 = 0x7f080015;
        public static final int dp_55 = 0x7f080016;
        public static final int dp_60 = 0x7f080017;
        public static final int dp_65 = 0x7f080018;
        public static final int dp_70 = 0x7f080019;
        public static final int dp_75 = 0x7f08001a;
        public static final int dp_80 = 0x7f08001b;
        public static final int dp_90 = 0x7f08001c;
        public static final int dp_100 = 0x7f08001d;
        public static final int dp_110 = 0x7f08001e;
        public static final int dp_115 = 0x7f08001f;
        public static final int dp_120 = 0x7f080020;
        public static final int dp_125 = 0x7f080021;
        public static final int dp_130 = 0x7f080022;
        public static final int dp_135 = 0x7f080023;
        public static final int dp_140 = 0x7f080024;
        public static final int dp_8 = 0x7f08000a;
        public static final int dp_160 = 0x7f080025;
        public static final int dp_180 = 0x7f080026;
        public static final int dp_200 = 0x7f080027;
        public static final int dp_225 = 0x7f080028;
        public static final int dp_250 = 0x7f080029;
        public static final int title_height = 0x7f08002a;
        public static final int title_horizontal_padding = 0x7f08002b;
        public static final int title_vertical_padding = 0x7f08002c;
        public static final int bottom_height = 0x7f08002d;
        public static final int font_size_tiny = 0x7f08002e;
        public static final int font_size_small = 0x7f08002f;
        public static final int font_size_normal = 0x7f080030;
        public static final int font_size_large = 0x7f080031;
        public static final int font_size_xlarge = 0x7f080032;
        public static final int font_size_xxlarge = 0x7f080033;
        public static final int font_size_xxxlarge = 0x7f080034;
        public static final int indicator_right_padding = 0x7f080035;
        public static final int indicator_corner_radius = 0x7f080036;
        public static final int indicator_internal_padding = 0x7f080037;
        public static final int header_footer_left_right_padding = 0x7f080038;
        public static final int header_footer_top_bottom_padding = 0x7f080039;
        public static final int all_textline = 0x7f08003b;
        public static final int app_button_text_size = 0x7f08003c;
        public static final int button_select_text_size = 0x7f08003d;
        public static final int float_button_size = 0x7f08003e;
        public static final int login_editText_height = 0x7f08003f;
        public static final int mine_liearLayout_height = 0x7f080040;
        public static final int minedata_liearLayout_height = 0x7f080041;
        public static final int public_titile_height = 0x7f080042;
        public static final int public_titile_textsize = 0x7f080043;
        public static final int public_bottom_textsize = 0x7f080044;
        public static final int public_namesize = 0x7f080045;
        public static final int public_typeize = 0x7f080046;
        public static final int public_phoneorcontentsize = 0x7f080047;
        public static final int public_timesize = 0x7f080048;
        public static final int public_search_height = 0x7f08004b;
        public static final int public_bottom_fortop = 0x7f08004e;
        public static final int public_bottom_forbottom = 0x7f08004f;
        public static final int bottom_tab_padding_up = 0x7f08003a;
        public static final int clientdetail_margintop = 0x7f080057;
        public static final int client_detail_marleft = 0x7f080055;
        public static final int list202 = 0x7f080056;
        public static final int listforheight = 0x7f080050;
        public static final int listtitleheight = 0x7f080051;
        public static final int listitem = 0x7f080052;
        public static final int listitembig = 0x7f080053;
        public static final int listmag = 0x7f080054;
        public static final int public_bottom_height = 0x7f08004d;
        public static final int public_list_margin = 0x7f08004c;
        public static final int public_viewpager_height = 0x7f08004a;
        public static final int public_viewpager_title = 0x7f080049;
        public static final int bottomtoup_size = 0x7f080058;
        public static final int bottomtoup_40dp = 0x7f080059;
        public static final int bottomtoup_18dp = 0x7f08005a;
        public static final int bottomtoup_50dp = 0x7f08005b;
        public static final int line_size = 0x7f08005c;
        public static final int line_size_two = 0x7f08005d;
    }
    public static final class drawable {
        public static final int default_ptr_flip = 0x7f020064;
        public static final int default_ptr_rotate = 0x7f020065;
        public static final int default_selector = 0x7f020066;
        public static final int default_selector_deep = 0x7f020067;
        public static final int defaultshadow = 0x7f020068;
        public static final int defaultshadowright = 0x7f020069;
        public static final int indicator_arrow = 0x7f020083;
        public static final int indicator_bg_bottom = 0x7f020084;
        public static final int indicator_bg_top = 0x7f020085;
        public static final int pulltorefresh_down_arrow = 0x7f0200d1;
        public static final int pulltorefresh_up_arrow = 0x7f0200d2;
        public static final int ic_launcher = 0x7f02007f;
        public static final int progressbar_round = 0x7f0200d0;
    }
    public static final class id {
        public static final int disabled = 0x7f060000;
        public static final int pullFromStart = 0x7f060001;
        public static final int pullFromEnd = 0x7f060002;
        public static final int both = 0x7f060003;
        public static final int manualOnly = 0x7f060004;
        public static final int pullDownFromTop = 0x7f060005;
        public static final int pullUpFromBottom = 0x7f060006;
        public static final int rotate = 0x7f060007;
        public static final int flip = 0x7f060008;
        public static final int left = 0x7f060009;
        public static final int right = 0x7f06000a;
        public static final int margin = 0x7f06000b;
        public static final int fullscreen = 0x7f06000c;
        public static final int base_progress_bar = 0x7f06000d;
        public static final int base_progress_iv = 0x7f06000e;
        public static final int base_progress_gif_iv = 0x7f06000f;
        public static final int webview = 0x7f060010;
        public static final int selected_view = 0x7f060011;
        public static final int pull_to_refresh_image = 0x7f06014c;
        public static final int pull_to_refresh_progress = 0x7f06014b;
        public static final int pull_to_refresh_text = 0x7f06014a;
        public static final int pull_to_refresh_text_date = 0x7f06014d;
        public static final int pull_to_refresh_sub_text = 0x7f06014f;
        public static final int fl_inner = 0x7f06014e;
        public static final int slidingmenulayout = 0x7f060162;
        public static final int slidingmenurowtitle = 0x7f060164;
        public static final int slidingmenumain = 0x7f060161;
        public static final int slidingmenurowicon = 0x7f060163;
    }
    public static final class layout {
        public static final int pull_to_load_footer = 0x7f030043;
        public static final int pull_to_refresh_header = 0x7f030044;
        public static final int pull_to_refresh_header_horizontal = 0x7f030045;
        public static final int pull_to_refresh_header_vertical = 0x7f030046;
        public static final int main = 0x7f03001f;
        public static final int slidingmenumain = 0x7f030054;
        public static final int slidingmenumainlist = 0x7f030055;
        public static final int list = 0x7f03001d;
        public static final int slidingmenurow = 0x7f030056;
        public static final int shadow = 0x7f030050;
    }
    public static final class string {
        public static final int app_name = 0x7f090000;
        public static final int onClickFinish = 0x7f090003;
        public static final int yes = 0x7f090001;
        public static final int cancel = 0x7f090002;
        public static final int please_choose_file = 0x7f090004;
        public static final int file_choose_faild_pormpt = 0x7f090005;
        public static final int sdcard_notExists = 0x7f090006;
        public static final int pull_to_refresh_pull_label = 0x7f09000b;
        public static final int pull_to_refresh_refreshing_label = 0x7f09000e;
        public static final int pull_to_refresh_release_label = 0x7f09000c;
        public static final int pull_to_refresh_tap_label = 0x7f09000d;
        public static final int pull_to_load_pull_label = 0x7f090007;
        public static final int pull_to_load_release_label = 0x7f090008;
        public static final int pull_to_load_tap_label = 0x7f090009;
        public static final int pull_to_load_loading_label = 0x7f09000a;
    }
    public static final class style {
        public static final int dialog = 0x7f0a0000;
    }
    public static final class styleable {
        public static final int[] CustomTheme = new int[] {
            0x7f010015
        };
        public static final int CustomTheme_gifMoviewViewStyle = 0;
        public static final int[] GifMoviewView = new int[] {
            0x7f010013, 0x7f010014
        };
        public static final int GifMoviewView_gif = 0;
        public static final int GifMoviewView_paused = 1;
        public static final int[] PullToRefresh = new int[] {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 
            0x7f010010, 0x7f010011, 0x7f010012
        };
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int[] SlidingMenu = new int[] {
            0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 
            0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022
        };
        public static final int SlidingMenu_mode = 0;
        public static final int SlidingMenu_viewAbove = 1;
        public static final int SlidingMenu_viewBehind = 2;
        public static final int SlidingMenu_behindOffset = 3;
        public static final int SlidingMenu_behindWidth = 4;
        public static final int SlidingMenu_behindScrollScale = 5;
        public static final int SlidingMenu_touchModeAbove = 6;
        public static final int SlidingMenu_shadowDrawable = 7;
        public static final int SlidingMenu_shadowWidth = 8;
        public static final int SlidingMenu_behindFadeEnabled = 9;
        public static final int SlidingMenu_behindFadeDegree = 10;
        public static final int SlidingMenu_selectorEnabled = 11;
        public static final int SlidingMenu_selectorDrawable = 12;
    }
}
