package com.syrazo.revauniversity;

public final class R {
	public static final class array {
		public static final int events = 0x7f080001;
		public static final int nav_drawer_icons = 0x7f080002;
		public static final int nav_drawer_items = 0x7f080000;
	}
	public static final class attr {
	}
	public static final class color {

		public static final int absDetailsDialogCoCur = 0x7f050006;

		public static final int counter_text_bg = 0x7f050004;

		public static final int counter_text_color = 0x7f050005;

		public static final int list_background = 0x7f050001;

		public static final int list_background_pressed = 0x7f050002;

		public static final int list_divider = 0x7f050003;

		public static final int list_item_title = 0x7f050000;
	}
	public static final class dimen {
		public static final int activity_element_padding = 0x7f060002;
		public static final int activity_horizontal_margin = 0x7f060000;
		public static final int activity_vertical_margin = 0x7f060001;
		public static final int news_row_padding = 0x7f060003;
	}
	public static final class drawable {
		public static final int ab_background_textured_example = 0x7f020000;
		public static final int ab_bottom_solid_custom = 0x7f020001;
		public static final int ab_solid_custom = 0x7f020002;
		public static final int ab_stacked_solid_custom = 0x7f020003;
		public static final int ab_texture_tile_custom = 0x7f020004;
		public static final int ab_transparent_custom = 0x7f020005;
		public static final int abscence_list_bg = 0x7f020006;
		public static final int action_bar_percent_green = 0x7f020007;
		public static final int action_bar_percent_red = 0x7f020008;
		public static final int action_bar_percent_yellow = 0x7f020009;
		public static final int app_icon = 0x7f02000a;
		public static final int attendance_72x72 = 0x7f02000b;
		public static final int border = 0x7f02000c;
		public static final int border_blue = 0x7f02000d;
		public static final int border_golden = 0x7f02000e;
		public static final int btn_cab_done_default_custom = 0x7f02000f;
		public static final int btn_cab_done_example = 0x7f020010;
		public static final int btn_cab_done_focused_custom = 0x7f020011;
		public static final int btn_cab_done_pressed_custom = 0x7f020012;
		public static final int button_gold_gradient = 0x7f020013;
		public static final int cab_background_bottom_custom = 0x7f020014;
		public static final int cab_background_top_custom = 0x7f020015;
		public static final int child_list_of_att = 0x7f020016;
		public static final int christ_college_logo_big_transparent = 0x7f020017;
		public static final int christ_college_logo_white_transparent_med = 0x7f020018;
		public static final int christ_home_page_logo_big = 0x7f020019;
		public static final int christ_logo_medium_white = 0x7f02001a;
		public static final int christ_logo_small = 0x7f02001b;
		public static final int christ_new_blue_round_logo = 0x7f02001c;
		public static final int christbggradient = 0x7f02001d;
		public static final int christbggradient_linear = 0x7f02001e;
		public static final int christbluegradient = 0x7f02001f;
		public static final int christgoldenbg = 0x7f020020;
		public static final int counter_bg = 0x7f020021;
		public static final int create_contact = 0x7f020022;
		public static final int diveder_in_expandable = 0x7f020023;
		public static final int dropshadow = 0x7f020024;
		public static final int event_agg_att = 0x7f020025;
		public static final int expandable_of_att = 0x7f020026;
		public static final int fail = 0x7f020027;
		public static final int ghaziabad_splash_logo_new = 0x7f020028;
		public static final int ghazizbad_icon = 0x7f020029;
		public static final int green_circle = 0x7f02002a;
		public static final int group_indicator = 0x7f02002b;
		public static final int group_indicator_for_expandable = 0x7f02002c;
		public static final int ic_512_512_blue = 0x7f02002d;
		public static final int ic_absent_details = 0x7f02002e;
		public static final int ic_drawer = 0x7f02002f;
		public static final int ic_find_next_holo_light = 0x7f020030;
		public static final int ic_find_previous_holo_light = 0x7f020031;
		public static final int ic_launcher = 0x7f020032;
		public static final int ic_launcher_cim = 0x7f020033;
		public static final int ic_lock_lock = 0x7f020034;
		public static final int ic_logout = 0x7f020035;
		public static final int ic_marks = 0x7f020036;
		public static final int ic_marks_card = 0x7f020037;
		public static final int ic_menu_blocked_user = 0x7f020038;
		public static final int ic_menu_friendslist = 0x7f020039;
		public static final int ic_menu_home = 0x7f02003a;
		public static final int ic_menu_mark = 0x7f02003b;
		public static final int ic_menu_today = 0x7f02003c;
		public static final int ic_photos = 0x7f02003d;
		public static final int ic_timetable = 0x7f02003e;
		public static final int ic_timetables = 0x7f02003f;
		public static final int lavasa_icon = 0x7f020040;
		public static final int lavasa_spash_logo = 0x7f020041;
		public static final int leave = 0x7f020042;
		public static final int list_focused_example = 0x7f020043;
		public static final int list_item_bg_normal = 0x7f020044;
		public static final int list_item_bg_pressed = 0x7f020045;
		public static final int list_pressed_example = 0x7f020046;
		public static final int list_selector = 0x7f020047;
		public static final int logo_down = 0x7f020048;
		public static final int logo_up = 0x7f020049;
		public static final int marks_card_brown_grip = 0x7f02004a;
		public static final int marks_card_brownwithyellow_grip = 0x7f02004b;
		public static final int marks_card_green_grip = 0x7f02004c;
		public static final int marks_card_green_pale_grip = 0x7f02004d;
		public static final int marks_card_green_pale_pale_grip = 0x7f02004e;
		public static final int marks_card_grip = 0x7f02004f;
		public static final int marks_card_red_grip = 0x7f020050;
		public static final int marks_card_yelloworange_grip = 0x7f020051;
		public static final int markscard_list_bg = 0x7f020052;
		public static final int menu_dropdown_panel_example = 0x7f020053;
		public static final int new_logo = 0x7f020054;
		public static final int news_icon_image = 0x7f020055;
		public static final int oval = 0x7f020056;
		public static final int plus = 0x7f020057;
		public static final int progress_bg_example = 0x7f020058;
		public static final int progress_horizontal_example = 0x7f020059;
		public static final int progress_primary_example = 0x7f02005a;
		public static final int progress_secondary_example = 0x7f02005b;
		public static final int red_circle = 0x7f02005c;
		public static final int round = 0x7f02005d;
		public static final int round_red = 0x7f02005e;
		public static final int selectable_background_example = 0x7f02005f;
		public static final int spinner_ab_default_example = 0x7f020060;
		public static final int spinner_ab_disabled_example = 0x7f020061;
		public static final int spinner_ab_focused_example = 0x7f020062;
		public static final int spinner_ab_pressed_example = 0x7f020063;
		public static final int spinner_background_ab_example = 0x7f020064;
		public static final int splash_screen = 0x7f020065;
		public static final int student_icon = 0x7f020066;
		public static final int success = 0x7f020067;
		public static final int tab_indicator_ab_example = 0x7f020068;
		public static final int tab_selected_example = 0x7f020069;
		public static final int tab_selected_focused_example = 0x7f02006a;
		public static final int tab_selected_pressed_example = 0x7f02006b;
		public static final int tab_unselected_example = 0x7f02006c;
		public static final int tab_unselected_focused_example = 0x7f02006d;
		public static final int tab_unselected_pressed_example = 0x7f02006e;
		public static final int yellow_circle = 0x7f02006f;
	}
	public static final class id {

		public static final int Absence = 0x7f0b001b;

		public static final int AbsenceDetLinearLayout = 0x7f0b0017;

		public static final int AttSubTypeAttend = 0x7f0b000e;

		public static final int AttSubTypeCond = 0x7f0b0011;

		public static final int AttSubTypeName = 0x7f0b000d;

		public static final int AttSubTypePerc = 0x7f0b000f;

		public static final int AttTotAtte = 0x7f0b0020;

		public static final int AttTotCondu = 0x7f0b001f;

		public static final int AttTotPerc = 0x7f0b001d;

		public static final int Class = 0x7f0b003e;

		public static final int ClassInSupp = 0x7f0b0048;

		public static final int CodeVal = 0x7f0b0002;

		public static final int DateTitle = 0x7f0b0018;

		public static final int DateVal = 0x7f0b0003;

		public static final int DayTitle = 0x7f0b0019;

		public static final int DayVal = 0x7f0b0005;

		public static final int EventsLabel = 0x7f0b0021;

		public static final int LinearLayout1 = 0x7f0b005e;

		public static final int MarksCardChoiceLogo = 0x7f0b0029;

		public static final int NewsRLWrap = 0x7f0b0053;

		public static final int NoOfPeriodAbsentTitle = 0x7f0b001a;

		public static final int NoOfPeriodAbsentVal = 0x7f0b0004;

		public static final int ObtainedMarks = 0x7f0b003a;

		public static final int ObtainedSupMarks = 0x7f0b0046;

		public static final int PeriodVal = 0x7f0b0001;

		public static final int RegisterNo = 0x7f0b0025;

		public static final int RegularRB = 0x7f0b002b;

		public static final int RegularSemSpin = 0x7f0b002c;

		public static final int RelativeLayout01 = 0x7f0b0043;

		public static final int RelativeLayout1 = 0x7f0b0000;

		public static final int ResVal = 0x7f0b0052;

		public static final int ResultChoiceRBG = 0x7f0b002a;

		public static final int ResultStatusTitle = 0x7f0b0037;

		public static final int SemTitle = 0x7f0b0034;

		public static final int SemVal = 0x7f0b0051;

		public static final int SupplementaryRB = 0x7f0b002d;

		public static final int SupplementarySpin = 0x7f0b002e;

		public static final int TextView01 = 0x7f0b0035;

		public static final int TextView02 = 0x7f0b0036;

		public static final int TimeTable = 0x7f0b006a;

		public static final int TotalMarks = 0x7f0b003b;

		public static final int TotalPercent = 0x7f0b003c;

		public static final int TotalSuppMarks = 0x7f0b0047;

		public static final int aboveClass = 0x7f0b0038;

		public static final int aboveSupClass = 0x7f0b0045;

		public static final int action_bar_percent = 0x7f0b0075;

		public static final int attendanceElist = 0x7f0b001e;

		public static final int block = 0x7f0b0070;

		public static final int border_attn_wrap = 0x7f0b001c;

		public static final int counter = 0x7f0b0014;

		public static final int detailsStaticView = 0x7f0b003f;

		public static final int detailsStaticViewSup = 0x7f0b0049;

		public static final int drawer_layout = 0x7f0b0006;

		public static final int event_description_tv = 0x7f0b0060;

		public static final int event_image = 0x7f0b005f;

		public static final int expandableListView2 = 0x7f0b0028;

		public static final int frag_layout = 0x7f0b0042;

		public static final int fragment_absence = 0x7f0b0015;

		public static final int fragment_container = 0x7f0b004c;

		public static final int fragment_home = 0x7f0b0022;

		public static final int fragment_login = 0x7f0b0027;

		public static final int fragment_timetable = 0x7f0b006b;

		public static final int frame_container = 0x7f0b0007;

		public static final int frame_container_for_result = 0x7f0b004f;

		public static final int frame_container_of_marks_card = 0x7f0b0050;

		public static final int getResultBtn = 0x7f0b002f;

		public static final int gradeInListSup = 0x7f0b0069;

		public static final int gradePoint = 0x7f0b0039;

		public static final int icon = 0x7f0b0012;

		public static final int icon_image = 0x7f0b0055;

		public static final int innerSTB = 0x7f0b006d;

		public static final int innerTBSc = 0x7f0b006f;

		public static final int inner_r_layout = 0x7f0b0054;

		public static final int lblListHeaderWithPercent = 0x7f0b000c;

		public static final int lblListHeaderWithSubN = 0x7f0b000b;

		public static final int listOfSubCandSubN = 0x7f0b0041;

		public static final int listOfSubCandSubNSup = 0x7f0b004b;

		public static final int list_slidermenu = 0x7f0b0008;

		public static final int loginButton = 0x7f0b0026;

		public static final int marksCardInitialPage = 0x7f0b0031;

		public static final int marksInReg = 0x7f0b0033;

		public static final int marksInSup = 0x7f0b0044;

		public static final int marks_card_choice_frag_layout = 0x7f0b0030;

		public static final int menu_item_share = 0x7f0b0076;

		public static final int newsNevent_logo = 0x7f0b0023;

		public static final int news_category = 0x7f0b0056;

		public static final int news_details_sv = 0x7f0b005d;

		public static final int news_enlarged_imagetouchview = 0x7f0b0009;

		public static final int news_title = 0x7f0b0057;

		public static final int notif_count = 0x7f0b000a;

		public static final int obtainedInList = 0x7f0b0062;

		public static final int obtainedInListSup = 0x7f0b0067;

		public static final int pager = 0x7f0b005c;

		public static final int password = 0x7f0b0024;

		public static final int percentInList = 0x7f0b0064;

		public static final int period = 0x7f0b006c;

		public static final int photo_text_bar = 0x7f0b005a;

		public static final int relativeLayout1 = 0x7f0b003d;

		public static final int roomNo = 0x7f0b0073;

		public static final int splash_logo = 0x7f0b0065;

		public static final int subCode = 0x7f0b0074;

		public static final int subCodeInListOfCard = 0x7f0b004d;

		public static final int subNameInListOfCard = 0x7f0b004e;

		public static final int subject = 0x7f0b006e;

		public static final int subjectInList = 0x7f0b0061;

		public static final int subjectInListSup = 0x7f0b0066;

		public static final int tabsStatic = 0x7f0b0040;

		public static final int tabsSup = 0x7f0b004a;

		public static final int textView3 = 0x7f0b0010;

		public static final int time = 0x7f0b0071;

		public static final int timeEnd = 0x7f0b0072;

		public static final int title = 0x7f0b0013;

		public static final int top_event_title = 0x7f0b005b;

		public static final int top_news_image = 0x7f0b0059;

		public static final int top_news_rl = 0x7f0b0058;

		public static final int totalInList = 0x7f0b0063;

		public static final int totalInListSup = 0x7f0b0068;

		public static final int wrapabsenceheaders = 0x7f0b0016;

		public static final int wrapmarkscardheaders = 0x7f0b0032;
	}
	public static final class layout {
		public static final int absence_dialog_summary = 0x7f030000;
		public static final int absence_summary = 0x7f030001;
		public static final int activity_main = 0x7f030002;
		public static final int activity_news_image_enlarged = 0x7f030003;
		public static final int activity_percent_attandance = 0x7f030004;
		public static final int attendance_main_summary = 0x7f030005;
		public static final int attendance_sublist_summary = 0x7f030006;
		public static final int drawer_list_item = 0x7f030007;
		public static final int event_list_summary = 0x7f030008;
		public static final int fragment_absence_details = 0x7f030009;
		public static final int fragment_attendance = 0x7f03000a;
		public static final int fragment_events = 0x7f03000b;
		public static final int fragment_home = 0x7f03000c;
		public static final int fragment_login = 0x7f03000d;
		public static final int fragment_marks_card_choice = 0x7f03000e;
		public static final int fragment_marks_card_radio_bt = 0x7f03000f;
		public static final int fragment_markscard_choice = 0x7f030010;
		public static final int fragment_markscard_details = 0x7f030011;
		public static final int fragment_markscard_regular = 0x7f030012;
		public static final int fragment_markscard_supp_details = 0x7f030013;
		public static final int fragment_markscard_supplementary_details = 0x7f030014;
		public static final int fragment_timetable = 0x7f030015;
		public static final int initial_state_frgment_time_table = 0x7f030016;
		public static final int list_of_subcode_and_subname = 0x7f030017;
		public static final int marks_card = 0x7f030018;
		public static final int markscard_radiobtn = 0x7f030019;
		public static final int markscard_summary = 0x7f03001a;
		public static final int new_and_events_generic_row = 0x7f03001b;
		public static final int new_and_events_list = 0x7f03001c;
		public static final int news_and_events_top_news_row = 0x7f03001d;
		public static final int news_details_activity = 0x7f03001e;
		public static final int news_details_fragment = 0x7f03001f;
		public static final int regular_marks_card_list_summary = 0x7f030020;
		public static final int spinner_dropdown_list = 0x7f030021;
		public static final int splash_screen = 0x7f030022;
		public static final int supplementary_marks_card_list_summary = 0x7f030023;
		public static final int timetable_list_presentation = 0x7f030024;
		public static final int timetable_summary = 0x7f030025;
	}
	public static final class menu {
		public static final int main = 0x7f0a0000;
	}
	public static final class string {
		public static final int action_settings = 0x7f070003;
		public static final int app_constant = 0x7f070002;
		public static final int app_name = 0x7f070000;
		public static final int desc_list_item_icon =0x7f07000c;
		public static final int drawer_close = 0x7f070005;
		public static final int drawer_open = 0x7f070004;
		public static final int dummyText = 0x7f070001;
		public static final int newsNeventPageHeader = 0x7f07000e;
		public static final int title_activity_absence_details_fragment = 0x7f07000d;
		public static final int title_section1 = 0x7f070006;
		public static final int title_section2 = 0x7f070007;
		public static final int title_section3 = 0x7f070008;
		public static final int title_section4 = 0x7f070009;
		public static final int title_section5 = 0x7f07000a;
		public static final int title_section6 = 0x7f07000b;
	}
	public static final class style {

		public static final int ActionBarTabStyle_Custom = 0x7f090007;

		public static final int ActionBar_Solid_Custom = 0x7f090003;

		public static final int ActionBar_Transparent_Custom = 0x7f090004;

		public static final int ActionButton_CloseMode_Custom = 0x7f09000a;

		public static final int AppBaseTheme = 0x7f090000;

		public static final int AppTheme = 0x7f090001;

		public static final int DropDownListView_Custom = 0x7f090006;

		public static final int DropDownNav_Custom = 0x7f090008;

		public static final int PopupMenu_Custom = 0x7f090005;

		public static final int ProgressBar_Custom = 0x7f090009;

		public static final int Theme_Custom = 0x7f090002;

		public static final int Theme_Custom_Widget = 0x7f09000b;
	}
	public static final class xml {
		public static final int preference = 0x7f040000;
	}
}
