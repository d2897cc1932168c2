package ru.calbero.wallpapers;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static int nav_enter = 2130772016;
        public static int nav_exit = 2130772017;
        public static int nav_pop_enter = 2130772018;
        public static int nav_pop_exit = 2130772019;
    }

    public static final class array {
        private array() {
        }

        public static int span_list = 2130903040;
        public static int span_list_values = 2130903041;
        public static int theme_list = 2130903042;
        public static int theme_list_values = 2130903043;
    }

    public static final class color {
        private color() {
        }

        public static int colorAccent = 2131099695;
        public static int colorBackground = 2131099696;
        public static int colorPrimary = 2131099697;
        public static int colorPrimaryVariant = 2131099698;
        public static int gray = 2131099745;
        public static int ic_launcher_background = 2131099748;
        public static int nav_icon_tint = 2131100589;
        public static int onSurfaceVariant = 2131100593;
        public static int text = 2131100615;
        public static int white = 2131100618;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int activity_horizontal_margin = 2131165265;
        public static int activity_vertical_margin = 2131165266;
        public static int app_bar_height = 2131165267;
        public static int date = 2131165280;
        public static int fab_margin = 2131165334;
        public static int mtrl_badge_with_text_radius = 2131166102;
        public static int nav_header_height = 2131166291;
        public static int nav_header_vertical_spacing = 2131166292;
        public static int rating = 2131166315;
        public static int text = 2131166321;
        public static int text_margin = 2131166322;
        public static int title = 2131166323;
        public static int view_height = 2131166332;
        public static int view_width = 2131166333;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int baseline_chat_24 = 2131230842;
        public static int baseline_chat_black_18 = 2131230843;
        public static int baseline_chat_black_20 = 2131230844;
        public static int baseline_chat_black_24 = 2131230845;
        public static int baseline_chat_black_36 = 2131230846;
        public static int baseline_chat_black_48 = 2131230847;
        public static int baseline_chat_white_18 = 2131230848;
        public static int baseline_chat_white_20 = 2131230849;
        public static int baseline_chat_white_24 = 2131230850;
        public static int baseline_chat_white_36 = 2131230851;
        public static int baseline_chat_white_48 = 2131230852;
        public static int baseline_favorite_24 = 2131230853;
        public static int baseline_favorite_black_18 = 2131230854;
        public static int baseline_favorite_black_20 = 2131230855;
        public static int baseline_favorite_black_24 = 2131230856;
        public static int baseline_favorite_black_36 = 2131230857;
        public static int baseline_favorite_black_48 = 2131230858;
        public static int baseline_favorite_border_24 = 2131230859;
        public static int baseline_favorite_border_black_18 = 2131230860;
        public static int baseline_favorite_border_black_20 = 2131230861;
        public static int baseline_favorite_border_black_24 = 2131230862;
        public static int baseline_favorite_border_black_36 = 2131230863;
        public static int baseline_favorite_border_black_48 = 2131230864;
        public static int baseline_favorite_border_white_18 = 2131230865;
        public static int baseline_favorite_border_white_20 = 2131230866;
        public static int baseline_favorite_border_white_24 = 2131230867;
        public static int baseline_favorite_border_white_36 = 2131230868;
        public static int baseline_favorite_border_white_48 = 2131230869;
        public static int baseline_file_download_24 = 2131230870;
        public static int baseline_file_download_black_18 = 2131230871;
        public static int baseline_file_download_black_20 = 2131230872;
        public static int baseline_file_download_black_24 = 2131230873;
        public static int baseline_file_download_black_36 = 2131230874;
        public static int baseline_file_download_black_48 = 2131230875;
        public static int baseline_file_download_white_18 = 2131230876;
        public static int baseline_file_download_white_20 = 2131230877;
        public static int baseline_file_download_white_24 = 2131230878;
        public static int baseline_file_download_white_36 = 2131230879;
        public static int baseline_file_download_white_48 = 2131230880;
        public static int baseline_share_24 = 2131230881;
        public static int baseline_share_black_18 = 2131230882;
        public static int baseline_share_black_20 = 2131230883;
        public static int baseline_share_black_24 = 2131230884;
        public static int baseline_share_black_36 = 2131230885;
        public static int baseline_share_black_48 = 2131230886;
        public static int baseline_share_white_18 = 2131230887;
        public static int baseline_share_white_20 = 2131230888;
        public static int baseline_share_white_24 = 2131230889;
        public static int baseline_share_white_36 = 2131230890;
        public static int baseline_share_white_48 = 2131230891;
        public static int btn = 2131230892;
        public static int btn_green = 2131230897;
        public static int btn_red = 2131230902;
        public static int circle_background = 2131230903;
        public static int corners = 2131230904;
        public static int divider = 2131230910;
        public static int ic_baseline_favorite_24 = 2131230913;
        public static int ic_baseline_home_24 = 2131230914;
        public static int ic_baseline_more_24 = 2131230915;
        public static int ic_baseline_person_24 = 2131230916;
        public static int ic_baseline_search_24 = 2131230917;
        public static int ic_favorite_border = 2131230929;
        public static int ic_favorite_filled = 2131230930;
        public static int ic_heart = 2131230932;
        public static int ic_launcher_background = 2131230934;
        public static int ic_launcher_foreground = 2131230935;
        public static int outline_arrow_back_24 = 2131231077;
        public static int outline_arrow_back_white_18 = 2131231078;
        public static int outline_arrow_back_white_20 = 2131231079;
        public static int outline_arrow_back_white_24 = 2131231080;
        public static int outline_arrow_back_white_36 = 2131231081;
        public static int outline_arrow_back_white_48 = 2131231082;
        public static int outline_delete_24 = 2131231083;
        public static int outline_delete_black_18 = 2131231084;
        public static int outline_delete_black_20 = 2131231085;
        public static int outline_delete_black_24 = 2131231086;
        public static int outline_delete_black_36 = 2131231087;
        public static int outline_delete_black_48 = 2131231088;
        public static int outline_delete_white_18 = 2131231089;
        public static int outline_delete_white_20 = 2131231090;
        public static int outline_delete_white_24 = 2131231091;
        public static int outline_delete_white_36 = 2131231092;
        public static int outline_delete_white_48 = 2131231093;
        public static int outline_expand_less_24 = 2131231094;
        public static int outline_expand_less_black_18 = 2131231095;
        public static int outline_expand_less_black_20 = 2131231096;
        public static int outline_expand_less_black_24 = 2131231097;
        public static int outline_expand_less_black_36 = 2131231098;
        public static int outline_expand_less_black_48 = 2131231099;
        public static int outline_hourglass_bottom_20 = 2131231100;
        public static int outline_hourglass_bottom_24 = 2131231101;
        public static int outline_hourglass_bottom_white_18 = 2131231102;
        public static int outline_hourglass_bottom_white_20 = 2131231103;
        public static int outline_hourglass_bottom_white_24 = 2131231104;
        public static int outline_hourglass_bottom_white_36 = 2131231105;
        public static int outline_hourglass_bottom_white_48 = 2131231106;
        public static int outline_image_24 = 2131231107;
        public static int outline_image_black_18 = 2131231108;
        public static int outline_image_black_20 = 2131231109;
        public static int outline_image_black_24 = 2131231110;
        public static int outline_image_black_36 = 2131231111;
        public static int outline_image_black_48 = 2131231112;
        public static int rect_rounded_button = 2131231114;
        public static int walls = 2131231118;
    }

    public static final class id {
        private id() {
        }

        public static int HomeFragRecycler = 2131296261;
        public static int WallpaperImage = 2131296271;
        public static int action_about = 2131296311;
        public static int action_donate = 2131296322;
        public static int action_feedback = 2131296323;
        public static int action_nav_about_to_nav_home = 2131296330;
        public static int action_nav_favourites_to_nav_home = 2131296331;
        public static int action_nav_home_to_nav_about = 2131296332;
        public static int action_nav_home_to_nav_favourites = 2131296333;
        public static int action_nav_home_to_nav_search = 2131296334;
        public static int action_nav_home_to_nav_top = 2131296335;
        public static int action_nav_search_to_nav_home = 2131296336;
        public static int action_nav_top_to_nav_home = 2131296337;
        public static int action_others = 2131296338;
        public static int action_rate = 2131296339;
        public static int action_refresh = 2131296340;
        public static int action_settings = 2131296341;
        public static int appbar = 2131296357;
        public static int border = 2131296376;
        public static int bottom_navigation = 2131296378;
        public static int circle_background = 2131296404;
        public static int clear_cache = 2131296406;
        public static int container = 2131296416;
        public static int container_frag = 2131296417;
        public static int count = 2131296424;
        public static int desc = 2131296438;
        public static int dismiss = 2131296453;
        public static int empty_text = 2131296472;
        public static int fab = 2131296483;
        public static int fav = 2131296485;
        public static int favorite_icon = 2131296486;
        public static int heart = 2131296515;
        public static int home = 2131296519;
        public static int icon_download = 2131296525;
        public static int icon_forward = 2131296526;
        public static int icon_like = 2131296529;
        public static int icon_news = 2131296530;
        public static int img_btn = 2131296535;
        public static int img_delete = 2131296536;
        public static int infotext = 2131296542;
        public static int layout_butts = 2131296551;
        public static int layout_download = 2131296552;
        public static int layout_forward = 2131296553;
        public static int layout_infos = 2131296554;
        public static int layout_like = 2131296555;
        public static int layout_news = 2131296556;
        public static int main_content = 2131296568;
        public static int nav_about = 2131296633;
        public static int nav_favourites = 2131296635;
        public static int nav_graph = 2131296636;
        public static int nav_home = 2131296637;
        public static int nav_host_fragment = 2131296638;
        public static int nav_search = 2131296640;
        public static int nav_top = 2131296641;
        public static int note = 2131296660;
        public static int person = 2131296700;
        public static int progress_container = 2131296709;
        public static int progressbar = 2131296711;
        public static int recycler_view = 2131296716;
        public static int save = 2131296727;
        public static int screen = 2131296732;
        public static int screen_text = 2131296733;
        public static int search_q = 2131296747;
        public static int set_wallpaper = 2131296757;
        public static int set_wallpaper_direct = 2131296758;
        public static int settings = 2131296759;
        public static int setwallimgview = 2131296760;
        public static int site = 2131296768;
        public static int swipe_layout = 2131296806;
        public static int swipe_refresh_layout = 2131296807;
        public static int tag_group = 2131296815;
        public static int text = 2131296826;
        public static int text0 = 2131296827;
        public static int text1 = 2131296828;
        public static int textBottom = 2131296830;
        public static int toolbar = 2131296850;
        public static int tv_date = 2131296866;
        public static int tv_like = 2131296867;
        public static int view = 2131296877;
        public static int wrapper = 2131296895;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_add = 2131492892;
        public static int activity_clicked = 2131492893;
        public static int activity_main = 2131492894;
        public static int fragment_about = 2131492913;
        public static int fragment_home = 2131492914;
        public static int fragment_search = 2131492915;
        public static int image_view = 2131492917;
        public static int settings_activity = 2131493011;
    }

    public static final class menu {
        private menu() {
        }

        public static int bottom_navigation_menu = 2131623936;
        public static int main = 2131623937;
        public static int options = 2131623938;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131689472;
        public static int ic_launcher_foreground = 2131689473;
        public static int ic_launcher_round = 2131689474;
    }

    public static final class navigation {
        private navigation() {
        }

        public static int nav_graph = 2131755008;
    }

    public static final class string {
        private string() {
        }

        public static int action_about = 2131886107;
        public static int action_close = 2131886108;
        public static int action_donate = 2131886109;
        public static int action_feedback = 2131886110;
        public static int action_others = 2131886111;
        public static int action_rate = 2131886112;
        public static int action_settings = 2131886113;
        public static int add_pic = 2131886114;
        public static int added_to_favorites = 2131886115;
        public static int all_walls = 2131886116;
        public static int app_about = 2131886118;
        public static int app_db = 2131886119;
        public static int app_mail = 2131886120;
        public static int app_name = 2131886121;
        public static int app_site = 2131886122;
        public static int back = 2131886124;
        public static int blok = 2131886125;
        public static int both = 2131886126;
        public static int cancel = 2131886146;
        public static int check_message = 2131886150;
        public static int clear_cache = 2131886152;
        public static int clear_cache_success = 2131886153;
        public static int day_few = 2131886156;
        public static int day_many = 2131886157;
        public static int day_one = 2131886158;
        public static int day_unit = 2131886159;
        public static int default_web_client_id = 2131886160;
        public static int download_complete = 2131886162;
        public static int dvget = 2131886163;
        public static int dvget_not_found = 2131886164;
        public static int dvget_sum = 2131886165;
        public static int error_loading_data = 2131886168;
        public static int error_network = 2131886169;
        public static int favorite_error = 2131886174;
        public static int file_description = 2131886175;
        public static int gallery_error = 2131886176;
        public static int gcm_defaultSenderId = 2131886177;
        public static int google_api_key = 2131886178;
        public static int google_app_id = 2131886179;
        public static int google_crash_reporting_api_key = 2131886180;
        public static int google_storage_bucket = 2131886181;
        public static int home = 2131886183;
        public static int home_set = 2131886184;
        public static int hour_few = 2131886185;
        public static int hour_many = 2131886186;
        public static int hour_one = 2131886187;
        public static int hour_unit = 2131886188;
        public static int idm = 2131886190;
        public static int idm_not_found = 2131886191;
        public static int idm_sum = 2131886192;
        public static int image_download_failed = 2131886193;
        public static int image_downloading = 2131886194;
        public static int image_load_failed = 2131886195;
        public static int is_close = 2131886196;
        public static int is_close_sum = 2131886197;
        public static int is_comments = 2131886198;
        public static int is_comments_sum = 2131886199;
        public static int is_download = 2131886200;
        public static int is_download_sum = 2131886201;
        public static int is_downloads = 2131886202;
        public static int is_downloads_sum = 2131886203;
        public static int is_info = 2131886204;
        public static int is_info_sum = 2131886205;
        public static int is_like = 2131886206;
        public static int is_like_sum = 2131886207;
        public static int is_like_tab = 2131886208;
        public static int is_like_tab_sum = 2131886209;
        public static int is_share = 2131886210;
        public static int is_share_sum = 2131886211;
        public static int is_tags = 2131886212;
        public static int is_tags_sum = 2131886213;
        public static int just_now = 2131886215;
        public static int minute = 2131886262;
        public static int minute_few = 2131886263;
        public static int minute_many = 2131886264;
        public static int minute_one = 2131886265;
        public static int minute_unit = 2131886266;
        public static int month_few = 2131886267;
        public static int month_many = 2131886268;
        public static int month_one = 2131886269;
        public static int month_unit = 2131886270;
        public static int no = 2131886347;
        public static int no_data_available = 2131886348;
        public static int no_perm = 2131886349;
        public static int ok = 2131886351;
        public static int permission_denied = 2131886357;
        public static int permission_explain = 2131886358;
        public static int please_wait = 2131886359;
        public static int pref_functions = 2131886360;
        public static int pref_view = 2131886361;
        public static int press_twice = 2131886363;
        public static int preview = 2131886364;
        public static int project_id = 2131886365;
        public static int refresh = 2131886366;
        public static int removed_from_favorites = 2131886367;
        public static int restart_app = 2131886368;
        public static int save_file = 2131886369;
        public static int scroll_to_top = 2131886370;
        public static int search = 2131886371;
        public static int search_all = 2131886372;
        public static int select_screen = 2131886377;
        public static int set = 2131886378;
        public static int set_direct = 2131886379;
        public static int share_failed = 2131886380;
        public static int site = 2131886383;
        public static int span_list = 2131886384;
        public static int success_image = 2131886386;
        public static int tab_about = 2131886388;
        public static int tab_about_sum = 2131886389;
        public static int tab_fav = 2131886390;
        public static int tab_top = 2131886391;
        public static int tab_top_sum = 2131886392;
        public static int tabs = 2131886393;
        public static int theme_black = 2131886394;
        public static int theme_system = 2131886395;
        public static int todo = 2131886396;
        public static int url_open_failed = 2131886397;
        public static int view_files = 2131886400;
        public static int wallpaper_dialog_error = 2131886401;
        public static int wallpaper_load_failed = 2131886402;
        public static int wallpaper_set = 2131886403;
        public static int wallpaper_set_both = 2131886404;
        public static int wallpaper_set_error = 2131886405;
        public static int wallpaper_set_failed = 2131886406;
        public static int wallpaper_set_home = 2131886407;
        public static int wallpaper_set_lock = 2131886408;
        public static int warning = 2131886409;
        public static int warning_message = 2131886410;
        public static int whats_new_text = 2131886411;
        public static int whats_new_title = 2131886412;
        public static int where = 2131886413;
        public static int year_few = 2131886414;
        public static int year_many = 2131886415;
        public static int year_one = 2131886416;
        public static int year_unit = 2131886417;
        public static int yes = 2131886418;
    }

    public static final class style {
        private style() {
        }

        public static int AppTheme = 2131951627;
        public static int AppTheme_AppBarOverlay = 2131951628;
        public static int AppTheme_NoActionBar = 2131951629;
        public static int AppTheme_PopupOverlay = 2131951630;
        public static int CustomAlertDialogTheme = 2131951923;
        public static int NavDrawerTextStyle = 2131951961;
        public static int circleBg = 2131953172;
        public static int heart = 2131953173;
    }

    public static final class xml {
        private xml() {
        }

        public static int network_security_config = 2132082693;
        public static int provider_path = 2132082694;
        public static int root_preferences = 2132082696;
    }
}
