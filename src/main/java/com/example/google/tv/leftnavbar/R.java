package com.example.google.tv.leftnavbar;

public final class R {
	public static final class animator {
		public static final int fade = 0x7f040000;
		public static final int fade_in_standard = 0x7f040001;
		public static final int fade_out_standard = 0x7f040002;
		public static final int hold = 0x7f040003;
		public static final int pager_set_index_in_out = 0x7f040004;
		public static final int zoom_in_out = 0x7f040005;
	}

	public static final class array {
		public static final int empty = 0x7f0e0000;
	}

	public static final class attr {
		public static final int centered = 0x7f010002;
		public static final int fillColor = 0x7f010003;
		public static final int orientation = 0x7f010004;
		public static final int radius = 0x7f010005;
		public static final int selectableItemBackground = 0x7f010016;
		public static final int snap = 0x7f010006;
		public static final int strokeColor = 0x7f010007;
		public static final int strokeWidth = 0x7f010008;
		public static final int clipPadding = 0x7f010009;
		public static final int footerColor = 0x7f01000a;
		public static final int footerLineHeight = 0x7f01000b;
		public static final int footerIndicatorStyle = 0x7f01000c;
		public static final int footerIndicatorHeight = 0x7f01000d;
		public static final int footerIndicatorUnderlinePadding = 0x7f01000e;
		public static final int footerPadding = 0x7f01000f;
		public static final int selectedColor = 0x7f010010;
		public static final int selectedBold = 0x7f010011;
		public static final int textColor = 0x7f010012;
		public static final int textSize = 0x7f010013;
		public static final int titlePadding = 0x7f010014;
		public static final int topPadding = 0x7f010015;
		public static final int circlePageIndicatorStyle = 0x7f010000;
		public static final int titlePageIndicatorStyle = 0x7f010001;
	}

	public static final class bool {
		public static final int default_circle_indicator_centered = 0x7f080000;
		public static final int default_circle_indicator_snap = 0x7f080001;
		public static final int default_title_indicator_selected_bold = 0x7f080002;
	}

	public static final class color {
		public static final int black = 0x7f09000e;
		public static final int black80 = 0x7f09000f;
		public static final int default_circle_indicator_fill_color = 0x7f090000;
		public static final int default_circle_indicator_stroke_color = 0x7f090001;
		public static final int default_title_indicator_footer_color = 0x7f090002;
		public static final int default_title_indicator_selected_color = 0x7f090003;
		public static final int default_title_indicator_text_color = 0x7f090004;
		public static final int custom_activated = 0x7f090006;
		public static final int custom_normal = 0x7f090005;
		public static final int default_text = 0x7f090009;
		public static final int finished_game = 0x7f09000b;
		public static final int highlight_text = 0x7f09000a;
		public static final int leftnav_bar_tab_text_dark = 0x7f090011;
		public static final int leftnav_bar_tab_text_light = 0x7f090012;
		public static final int list_activated = 0x7f090008;
		public static final int list_normal = 0x7f090007;
		public static final int transparent = 0x7f09000c;
		public static final int view_pager_separator = 0x7f09000d;
		public static final int white = 0x7f090010;
	}

	public static final class dimen {
		public static final int default_circle_indicator_radius = 0x7f0b0000;
		public static final int default_circle_indicator_stroke_width = 0x7f0b0001;
		public static final int default_title_indicator_clip_padding = 0x7f0b0002;
		public static final int default_title_indicator_footer_line_height = 0x7f0b0003;
		public static final int default_title_indicator_footer_indicator_height = 0x7f0b0004;
		public static final int default_title_indicator_footer_indicator_underline_padding = 0x7f0b0005;
		public static final int default_title_indicator_footer_padding = 0x7f0b0006;
		public static final int default_title_indicator_text_size = 0x7f0b0007;
		public static final int default_title_indicator_title_padding = 0x7f0b0008;
		public static final int default_title_indicator_top_padding = 0x7f0b0009;
		public static final int left_nav_collapsed_apparent_width = 0x7f0b000b;
		public static final int left_nav_collapsed_width = 0x7f0b000a;
		public static final int left_nav_expanded_apparent_width = 0x7f0b000d;
		public static final int left_nav_expanded_width = 0x7f0b000c;
		public static final int left_nav_icon_size = 0x7f0b000e;
		public static final int title_bar_apparent_height = 0x7f0b0010;
		public static final int title_bar_height = 0x7f0b000f;
	}

	public static final class drawable {
		public static final int btn_rating_star_off_focused_holo_dark = 0x7f020000;
		public static final int btn_rating_star_off_normal_holo_dark = 0x7f020001;
		public static final int btn_rating_star_off_pressed_holo_dark = 0x7f020002;
		public static final int btn_rating_star_on_focused_holo_dark = 0x7f020003;
		public static final int btn_rating_star_on_normal_holo_dark = 0x7f020004;
		public static final int btn_rating_star_on_pressed_holo_dark = 0x7f020005;
		public static final int custom = 0x7f020006;
		public static final int doc = 0x7f020007;
		public static final int doc_focused = 0x7f020008;
		public static final int doc_selected = 0x7f020009;
		public static final int doc_standard = 0x7f02000a;
		public static final int globe = 0x7f02000b;
		public static final int globe_focused = 0x7f02000c;
		public static final int globe_selected = 0x7f02000d;
		public static final int globe_standard = 0x7f02000e;
		public static final int gradient_standard_horizontal = 0x7f02000f;
		public static final int gradient_standard_vertical = 0x7f020010;
		public static final int grid = 0x7f020011;
		public static final int grid_focused = 0x7f020012;
		public static final int grid_selected = 0x7f020013;
		public static final int grid_standard = 0x7f020014;
		public static final int hc_item_background = 0x7f020015;
		public static final int hc_item_background_focused = 0x7f020016;
		public static final int hc_item_background_pressed = 0x7f020017;
		public static final int hc_item_background_selected = 0x7f020018;
		public static final int hc_item_background_selected_focused = 0x7f020019;
		public static final int ic_menu_chat_dashboard = 0x7f02001a;
		public static final int ic_menu_preferences = 0x7f02001b;
		public static final int ic_menu_recent_history = 0x7f02001c;
		public static final int ic_menu_search = 0x7f02001d;
		public static final int ic_menu_share = 0x7f02001e;
		public static final int ic_menu_star = 0x7f02001f;
		public static final int icon = 0x7f020020;
		public static final int leftnav_bar_background_dark = 0x7f020021;
		public static final int leftnav_bar_background_light = 0x7f020022;
		public static final int leftnav_bar_home_up = 0x7f020023;
		public static final int leftnav_bar_item_background_dark = 0x7f020024;
		public static final int leftnav_bar_item_background_focused_dark = 0x7f020025;
		public static final int leftnav_bar_item_background_focused_light = 0x7f020026;
		public static final int leftnav_bar_item_background_light = 0x7f020027;
		public static final int leftnav_bar_item_background_pressed_dark = 0x7f020028;
		public static final int leftnav_bar_item_background_pressed_light = 0x7f020029;
		public static final int leftnav_bar_item_background_selected_dark = 0x7f02002a;
		public static final int leftnav_bar_item_background_selected_focused_dark = 0x7f02002b;
		public static final int leftnav_bar_item_background_selected_focused_light = 0x7f02002c;
		public static final int leftnav_bar_item_background_selected_light = 0x7f02002d;
		public static final int leftnav_bar_menu_background_bottom_dark = 0x7f02002e;
		public static final int leftnav_bar_menu_background_bottom_light = 0x7f02002f;
		public static final int leftnav_bar_menu_background_top_dark = 0x7f020030;
		public static final int leftnav_bar_menu_background_top_light = 0x7f020031;
		public static final int leftnav_bar_option_icon_dark = 0x7f020032;
		public static final int leftnav_bar_option_icon_focused_dark = 0x7f020033;
		public static final int leftnav_bar_option_icon_focused_light = 0x7f020034;
		public static final int leftnav_bar_option_icon_light = 0x7f020035;
		public static final int leftnav_bar_option_icon_normal_dark = 0x7f020036;
		public static final int leftnav_bar_option_icon_normal_light = 0x7f020037;
		public static final int leftnav_bar_tab_separator_dark = 0x7f020038;
		public static final int leftnav_bar_tab_separator_light = 0x7f020039;
		public static final int logo_navbar = 0x7f02003a;
		public static final int logo_navbar_focused = 0x7f02003b;
		public static final int logo_navbar_selected = 0x7f02003c;
		public static final int logo_navbar_standard = 0x7f02003d;
		public static final int movie = 0x7f02003e;
		public static final int movie_focused = 0x7f02003f;
		public static final int movie_selected = 0x7f020040;
		public static final int movie_standard = 0x7f020041;
		public static final int preso = 0x7f020042;
		public static final int preso_focused = 0x7f020043;
		public static final int preso_selected = 0x7f020044;
		public static final int preso_standard = 0x7f020045;
		public static final int rate_star_big_on_holo_dark = 0x7f020046;
		public static final int rate_star_med_on_holo_dark = 0x7f020047;
		public static final int spinner_item_background = 0x7f020048;
		public static final int spinner_list_item_background = 0x7f020049;
		public static final int splash = 0x7f02004a;
		public static final int splash_image = 0x7f02004b;
		public static final int star = 0x7f02004c;
		public static final int station_rounded_background = 0x7f02004d;
		public static final int station_rounded_background_small = 0x7f02004e;
		public static final int team_rounded_background = 0x7f02004f;
	}

	public static final class id {
		public static final int action_bar_home = 0x7f070019;
		public static final int dialog_edittext = 0x7f070008;
		public static final int frag_primary = 0x7f07002a;
		public static final int frag_secondary = 0x7f07002b;
		public static final int grid_view_grid = 0x7f070009;
		public static final int grid_view_grid_favorite = 0x7f07000b;
		public static final int grid_view_grid_footer = 0x7f070015;
		public static final int grid_view_grid_location = 0x7f070014;
		public static final int grid_view_grid_pointsLevel = 0x7f07000d;
		public static final int grid_view_grid_sport = 0x7f07000c;
		public static final int grid_view_grid_station_logo = 0x7f070017;
		public static final int grid_view_grid_team1 = 0x7f07000e;
		public static final int grid_view_grid_team2 = 0x7f070011;
		public static final int grid_view_grid_team_name1 = 0x7f07000f;
		public static final int grid_view_grid_team_name2 = 0x7f070012;
		public static final int grid_view_grid_team_score1 = 0x7f070010;
		public static final int grid_view_grid_team_score2 = 0x7f070013;
		public static final int grid_view_grid_time = 0x7f070016;
		public static final int spinner = 0x7f07000a;
		public static final int leftnav_bar_tab = 0x7f070020;
		public static final int main = 0x7f070018;
		public static final int menu_auto_follow = 0x7f07007a;
		public static final int menu_favorites = 0x7f070078;
		public static final int menu_options = 0x7f07007d;
		public static final int menu_search = 0x7f07007b;
		public static final int menu_share = 0x7f07007c;
		public static final int menu_tune_in_history = 0x7f070079;
		public static final int picture = 0x7f07005f;
		public static final int stage = 0x7f070028;
		public static final int station_callsign = 0x7f070006;
		public static final int station_channel = 0x7f070007;
		public static final int station_logo = 0x7f070005;
		public static final int stations_view_grid = 0x7f070062;
		public static final int stations_view_grid_callsign = 0x7f070065;
		public static final int stations_view_grid_channel = 0x7f070066;
		public static final int stations_view_grid_logo = 0x7f070064;
		public static final int stations_view_grid_logo_wrapper = 0x7f070063;
		public static final int stations_view_grid_name = 0x7f070067;
		public static final int stations_view_header = 0x7f070061;
		public static final int name = 0x7f070060;
		public static final int team_view_city = 0x7f07006b;
		public static final int team_view_favorite = 0x7f07006d;
		public static final int team_view_games = 0x7f07006f;
		public static final int team_view_games_header = 0x7f07006e;
		public static final int team_view_logo = 0x7f070069;
		public static final int team_view_logo_wrapper = 0x7f070068;
		public static final int team_view_name = 0x7f07006c;
		public static final int team_view_news = 0x7f070071;
		public static final int team_view_news_header = 0x7f070070;
		public static final int team_view_sport = 0x7f07006a;
		public static final int tracker_view = 0x7f070072;
		public static final int news_pointsLevel = 0x7f07002e;
		public static final int videos_view_grid = 0x7f070073;
		public static final int news_view_date = 0x7f070033;
		public static final int videos_view_grid_pointsLevel = 0x7f070075;
		public static final int news_view_horizontal_rule = 0x7f070031;
		public static final int news_sport = 0x7f07002d;
		public static final int news_view_sport = 0x7f070032;
		public static final int news_view_title = 0x7f070030;
		public static final int videos_view_grid_sport = 0x7f070074;
		public static final int scoreboard_view_airings = 0x7f070051;
		public static final int news_view_body = 0x7f070034;
		public static final int pager_set_index = 0x7f070035;
		public static final int scoreboard_dateHeader = 0x7f070036;
		public static final int scoreboard_favorite = 0x7f070037;
		public static final int videos_view_grid_title = 0x7f070076;
		public static final int videos_view_grid_thumbnail = 0x7f070077;
		public static final int scoreboard_sport = 0x7f070038;
		public static final int scoreboard_view_events = 0x7f070058;
		public static final int scoreboard_pointsLevel = 0x7f070039;
		public static final int scoreboard_view_related_news = 0x7f07005a;
		public static final int scoreboard_teams = 0x7f07003a;
		public static final int scoreboard_team1 = 0x7f07003b;
		public static final int scoreboard_score1 = 0x7f07003c;
		public static final int scoreboard_team2 = 0x7f07003d;
		public static final int scoreboard_location = 0x7f07003f;
		public static final int scoreboard_score2 = 0x7f07003e;
		public static final int scoreboard_station_logo = 0x7f070040;
		public static final int scoreboard_station_callsign = 0x7f070041;
		public static final int scoreboard_headline = 0x7f070043;
		public static final int pager_set = 0x7f07002c;
		public static final int scoreboard_timeLeft = 0x7f070042;
		public static final int single = 0x7f07005e;
		public static final int scoreboard_view_logo_wrapper1 = 0x7f070047;
		public static final int scoreboard_view_team1 = 0x7f070049;
		public static final int search_results_header = 0x7f07005b;
		public static final int scoreboard_view_score1 = 0x7f07004a;
		public static final int scoreboard_view_logo_wrapper2 = 0x7f07004b;
		public static final int scoreboard_view_team2 = 0x7f07004d;
		public static final int scoreboard_view_score2 = 0x7f07004e;
		public static final int scoreboard_view_pointsLevel = 0x7f070045;
		public static final int scoreboard_view_location = 0x7f07004f;
		public static final int scoreboard_view_teams = 0x7f070046;
		public static final int scoreboard_view_header = 0x7f070044;
		public static final int scoreboard_view_logo1 = 0x7f070048;
		public static final int search_results_team = 0x7f07005d;
		public static final int scoreboard_view_logo2 = 0x7f07004c;
		public static final int scoreboard_view_timeLeft = 0x7f070050;
		public static final int search_results_sport = 0x7f07005c;
		public static final int news_title = 0x7f07002f;
		public static final int scoreboard_view_news_horizontal_rule = 0x7f070054;
		public static final int scoreboard_view_news_sport = 0x7f070055;
		public static final int scoreboard_view_news_title = 0x7f070053;
		public static final int scoreboard_view_news_body = 0x7f070057;
		public static final int scoreboard_view_news_date = 0x7f070056;
		public static final int shown_options = 0x7f07001e;
		public static final int icon = 0x7f07001c;
		public static final int scoreboard_view_news = 0x7f070052;
		public static final int scoreboard_view_related_news_header = 0x7f070059;
		public static final int up = 0x7f07001b;
		public static final int home = 0x7f07001a;
		public static final int title = 0x7f07001d;
		public static final int menu = 0x7f07001f;
		public static final int subtitle = 0x7f070023;
		public static final int left_icon = 0x7f070022;
		public static final int title_container = 0x7f070027;
		public static final int titles = 0x7f070029;
		public static final int progress_circular = 0x7f070024;
		public static final int right_icon = 0x7f070025;
		public static final int progress_horizontal = 0x7f070026;
		public static final int left_nav = 0x7f070021;
		public static final int none = 0x7f070002;
		public static final int horizontal = 0x7f070000;
		public static final int vertical = 0x7f070001;
		public static final int triangle = 0x7f070003;
		public static final int underline = 0x7f070004;
	}

	public static final class integer {
		public static final int default_circle_indicator_orientation = 0x7f0a0000;
		public static final int default_title_indicator_footer_indicator_style = 0x7f0a0001;
	}

	public static final class layout {
		public static final int action_bar = 0x7f030000;
		public static final int airing = 0x7f030001;
		public static final int custom_tab = 0x7f030002;
		public static final int custom_view = 0x7f030003;
		public static final int dialog_edittext = 0x7f030004;
		public static final int divider = 0x7f030005;
		public static final int grid_view = 0x7f030006;
		public static final int grid_view_grid = 0x7f030007;
		public static final int left_nav = 0x7f030008;
		public static final int leftnav_bar_home = 0x7f030009;
		public static final int leftnav_bar_option = 0x7f03000a;
		public static final int leftnav_bar_options = 0x7f03000b;
		public static final int leftnav_bar_spinner = 0x7f03000c;
		public static final int leftnav_bar_tab = 0x7f03000d;
		public static final int leftnav_bar_tabs = 0x7f03000e;
		public static final int lib_left_nav = 0x7f03000f;
		public static final int lib_title_bar = 0x7f030010;
		public static final int lib_title_container = 0x7f030011;
		public static final int main = 0x7f030012;
		public static final int news_list = 0x7f030013;
		public static final int news_view = 0x7f030014;
		public static final int pager_set_index = 0x7f030015;
		public static final int pager_set_view = 0x7f030016;
		public static final int scoreboard_list = 0x7f030017;
		public static final int scoreboard_view = 0x7f030018;
		public static final int search_results = 0x7f030019;
		public static final int search_results_list = 0x7f03001a;
		public static final int single = 0x7f03001b;
		public static final int spinner = 0x7f03001c;
		public static final int spinner_item = 0x7f03001d;
		public static final int stations_view = 0x7f03001e;
		public static final int stations_view_grid = 0x7f03001f;
		public static final int team_view = 0x7f030020;
		public static final int tracker_view = 0x7f030021;
		public static final int video_view = 0x7f030022;
		public static final int videos_view_grid = 0x7f030023;
	}

	public static final class menu {
		public static final int options = 0x7f0f0000;
	}

	public static final class raw {
		public static final int teams_by_id = 0x7f060000;
		public static final int teams_by_name = 0x7f060001;
	}

	public static final class string {
		public static final int app_label = 0x7f0d0001;
		public static final int lib_leftnav_bar_option_label = 0x7f0d0000;
		public static final int search_hint = 0x7f0d0002;
	}

	public static final class style {
		public static final int TextAppearance = 0x7f0c0005;
		public static final int TextAppearance_ActionBar_Subtitle = 0x7f0c0008;
		public static final int TextAppearance_ActionBar_Title = 0x7f0c0007;
		public static final int Theme_PageIndicatorDefaults = 0x7f0c0000;
		public static final int Widget = 0x7f0c0004;
		public static final int Widget_ActionBar = 0x7f0c0006;
		public static final int Widget_ActionBarView_TabBar = 0x7f0c0009;
		public static final int Widget_ActionBarView_TabText = 0x7f0c000b;
		public static final int Widget_ActionBarView_TabView = 0x7f0c000a;
		public static final int Widget_ActionButton = 0x7f0c000c;
		public static final int Widget_ActionButton_Overflow = 0x7f0c000d;
		public static final int Widget_ActionButton_Overflow_Text = 0x7f0c000e;
		public static final int Widget_CirclePageIndicator = 0x7f0c0001;
		public static final int Widget_Holo_ActionBar = 0x7f0c000f;
		public static final int Widget_Holo_ActionBarView_TabBar = 0x7f0c0010;
		public static final int Widget_Holo_ActionBarView_TabText = 0x7f0c0012;
		public static final int Widget_Holo_ActionBarView_TabView = 0x7f0c0011;
		public static final int Widget_Holo_ActionButton = 0x7f0c0013;
		public static final int Widget_Holo_ActionButton_Overflow = 0x7f0c0014;
		public static final int Widget_Holo_ActionButton_Overflow_Text = 0x7f0c0015;
		public static final int Widget_Holo_Light_ActionBar = 0x7f0c0016;
		public static final int Widget_Holo_Light_ActionBarView_TabBar = 0x7f0c0017;
		public static final int Widget_Holo_Light_ActionBarView_TabText = 0x7f0c0019;
		public static final int Widget_Holo_Light_ActionBarView_TabView = 0x7f0c0018;
		public static final int Widget_Holo_Light_ActionButton = 0x7f0c001a;
		public static final int Widget_Holo_Light_ActionButton_Overflow = 0x7f0c001b;
		public static final int Widget_Holo_Light_ActionButton_Overflow_Text = 0x7f0c001c;
		public static final int Widget_TitlePageIndicator = 0x7f0c0002;
		public static final int WithTitle = 0x7f0c0003;
		public static final int master = 0x7f0c001d;
		public static final int master_preferences = 0x7f0c001e;
		public static final int pointsLevel = 0x7f0c001f;
		public static final int sectionHeader = 0x7f0c0020;
		public static final int sport = 0x7f0c0021;
		public static final int viewPagerIndicator = 0x7f0c0022;
		public static final int paddedContainer = 0x7f0c0023;
		public static final int newsViewSubtitle = 0x7f0c0026;
		public static final int teamRanking = 0x7f0c0024;
		public static final int teamRankingFinal = 0x7f0c0025;
	}

	public static final class styleable {
		public static final int[] CirclePageIndicator = { 0x7f010002, 0x7f010003,
				0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008 };
		public static final int CirclePageIndicator_centered = 0;
		public static final int CirclePageIndicator_fillColor = 1;
		public static final int CirclePageIndicator_orientation = 2;
		public static final int CirclePageIndicator_radius = 3;
		public static final int CirclePageIndicator_snap = 4;
		public static final int CirclePageIndicator_strokeColor = 5;
		public static final int CirclePageIndicator_strokeWidth = 6;
		public static final int[] TitlePageIndicator = { 0x7f010009, 0x7f01000a,
				0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
				0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014,
				0x7f010015 };
		public static final int TitlePageIndicator_clipPadding = 0;
		public static final int TitlePageIndicator_footerColor = 1;
		public static final int TitlePageIndicator_footerIndicatorHeight = 4;
		public static final int TitlePageIndicator_footerIndicatorStyle = 3;
		public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 5;
		public static final int TitlePageIndicator_footerLineHeight = 2;
		public static final int TitlePageIndicator_footerPadding = 6;
		public static final int TitlePageIndicator_selectedBold = 8;
		public static final int TitlePageIndicator_selectedColor = 7;
		public static final int TitlePageIndicator_textColor = 9;
		public static final int TitlePageIndicator_textSize = 10;
		public static final int TitlePageIndicator_titlePadding = 11;
		public static final int TitlePageIndicator_topPadding = 12;
		public static final int[] ViewPagerIndicator = { 0x7f010000, 0x7f010001 };
		public static final int ViewPagerIndicator_circlePageIndicatorStyle = 0;
		public static final int ViewPagerIndicator_titlePageIndicatorStyle = 1;
	}

	public static final class xml {
		public static final int preference_headers = 0x7f050000;
		public static final int preferences_about = 0x7f050001;
		public static final int preferences_alerts = 0x7f050002;
		public static final int preferences_sports = 0x7f050003;
		public static final int preferences_tv = 0x7f050004;
		public static final int searchable = 0x7f050005;
	}
}
