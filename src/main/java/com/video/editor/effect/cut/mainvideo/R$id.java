package com.video.editor.effect.cut.mainvideo;

/**
 * Each field is an Android resource ID for a view or attribute value. In the platform's ID layout,
 * the top byte 0x7f marks the application's own package and the next byte marks the resource type.
 * That is why every value here starts with 0x7f09 and only the low 16 bits differ, from 0x0001 up
 * to 0x02ad.
 */
public final class R$id {
    /**
     * Fields are ordered by name in plain character order, and each value is strictly larger than
     * the one before. Uppercase letters sort before lowercase, so the all-caps names take the
     * lowest values. TOP_START is 0x7f090010 and the next name, a_audio_progress, is 0x7f090011.
     */
    public final static int BOTTOM_END = 0x7f090001;
    public final static int BOTTOM_START = 0x7f090002;
    /**
     * FILL and fill are different identifiers because Java names are case-sensitive. They also
     * hold different IDs: 0x7f090004 here against 0x7f0900e6 further down. Code that picks the
     * wrong spelling still compiles but refers to another resource.
     */
    public final static int FILL = 0x7f090004;
    public final static int FrameLayout1 = 0x7f090006;
    public final static int NO_DEBUG = 0x7f090008;
    public final static int SHOW_ALL = 0x7f09000a;
    public final static int SHOW_PATH = 0x7f09000b;
    public final static int SHOW_PROGRESS = 0x7f09000c;
    public final static int STROKE = 0x7f09000d;
    public final static int TOP_END = 0x7f09000f;
    public final static int TOP_START = 0x7f090010;
    public final static int a_audio_progress = 0x7f090011;
    public final static int a_btn_next = 0x7f090012;
    public final static int a_item_pan = 0x7f090013;
    public final static int a_item_s_i = 0x7f090014;
    public final static int accelerate = 0x7f090015;
    public final static int accessibility_action_clickable_span = 0x7f090016;
    /**
     * The 32 accessibility_custom_action entries use one unbroken block, 0x7f090017 to 0x7f090036.
     * Inside the block they follow name order, not the numeric suffix.
     */
    public final static int accessibility_custom_action_0 = 0x7f090017;
    public final static int accessibility_custom_action_1 = 0x7f090018;
    /**
     * Because of name order, the ID for action k is not 0x7f090017 + k. For example, 0x7f090017 +
     * 2 = 0x7f090019, which is accessibility_custom_action_10, not _2.
     */
    public final static int accessibility_custom_action_10 = 0x7f090019;
    public final static int accessibility_custom_action_11 = 0x7f09001a;
    public final static int accessibility_custom_action_12 = 0x7f09001b;
    public final static int accessibility_custom_action_13 = 0x7f09001c;
    public final static int accessibility_custom_action_14 = 0x7f09001d;
    public final static int accessibility_custom_action_15 = 0x7f09001e;
    public final static int accessibility_custom_action_16 = 0x7f09001f;
    public final static int accessibility_custom_action_17 = 0x7f090020;
    public final static int accessibility_custom_action_18 = 0x7f090021;
    public final static int accessibility_custom_action_19 = 0x7f090022;
    /**
     * accessibility_custom_action_2 sits after _19 and takes 0x7f090023, since the text "2" sorts
     * after "19". Look these up by name, or through an explicit table, never by offset from _0.
     */
    public final static int accessibility_custom_action_2 = 0x7f090023;
    public final static int accessibility_custom_action_20 = 0x7f090024;
    public final static int accessibility_custom_action_21 = 0x7f090025;
    public final static int accessibility_custom_action_22 = 0x7f090026;
    public final static int accessibility_custom_action_23 = 0x7f090027;
    public final static int accessibility_custom_action_24 = 0x7f090028;
    public final static int accessibility_custom_action_25 = 0x7f090029;
    public final static int accessibility_custom_action_26 = 0x7f09002a;
    public final static int accessibility_custom_action_27 = 0x7f09002b;
    public final static int accessibility_custom_action_28 = 0x7f09002c;
    public final static int accessibility_custom_action_29 = 0x7f09002d;
    public final static int accessibility_custom_action_3 = 0x7f09002e;
    public final static int accessibility_custom_action_30 = 0x7f09002f;
    public final static int accessibility_custom_action_31 = 0x7f090030;
    public final static int accessibility_custom_action_4 = 0x7f090031;
    public final static int accessibility_custom_action_5 = 0x7f090032;
    public final static int accessibility_custom_action_6 = 0x7f090033;
    public final static int accessibility_custom_action_7 = 0x7f090034;
    public final static int accessibility_custom_action_8 = 0x7f090035;
    public final static int accessibility_custom_action_9 = 0x7f090036;
    public final static int actionDown = 0x7f090037;
    public final static int actionUp = 0x7f090038;
    public final static int action_bar = 0x7f090039;
    public final static int action_bar_activity_content = 0x7f09003a;
    public final static int action_bar_container = 0x7f09003b;
    public final static int action_bar_root = 0x7f09003c;
    public final static int action_bar_spinner = 0x7f09003d;
    public final static int action_bar_subtitle = 0x7f09003e;
    public final static int action_bar_title = 0x7f09003f;
    public final static int action_container = 0x7f090040;
    public final static int action_context_bar = 0x7f090041;
    public final static int action_divider = 0x7f090042;
    public final static int action_image = 0x7f090043;
    public final static int action_menu_divider = 0x7f090044;
    public final static int action_menu_presenter = 0x7f090045;
    public final static int action_mode_bar = 0x7f090046;
    public final static int action_mode_bar_stub = 0x7f090047;
    public final static int action_mode_close_button = 0x7f090048;
    public final static int action_text = 0x7f090049;
    public final static int actions = 0x7f09004a;
    public final static int activity_chooser_view_content = 0x7f09004b;
    public final static int add = 0x7f09004c;
    public final static int alertTitle = 0x7f09004d;
    public final static int aligned = 0x7f09004e;
    public final static int allStates = 0x7f090050;
    public final static int animateToEnd = 0x7f090052;
    public final static int animateToStart = 0x7f090053;
    public final static int antiClockwise = 0x7f090054;
    public final static int anticipate = 0x7f090055;
    public final static int asConfigured = 0x7f090056;
    public final static int async = 0x7f090057;
    public final static int auto = 0x7f090058;
    public final static int autoComplete = 0x7f090059;
    public final static int autoCompleteToEnd = 0x7f09005a;
    public final static int autoCompleteToStart = 0x7f09005b;
    public final static int b_indi = 0x7f09005c;
    public final static int back_btn = 0x7f09005d;
    public final static int banner_container = 0x7f09005e;
    public final static int base_list = 0x7f090060;
    public final static int base_none = 0x7f090061;
    public final static int base_view = 0x7f090062;
    public final static int baseline = 0x7f090063;
    public final static int bestChoice = 0x7f090066;
    public final static int bg = 0x7f090067;
    /**
     * bg_blur1 to bg_blur5 run consecutively from 0x7f090068 to 0x7f09006c. This holds only while
     * no other name sorts between them. A name such as bg_blur10 would fall between bg_blur1 and
     * bg_blur2 and shift every later value by one.
     */
    public final static int bg_blur1 = 0x7f090068;
    public final static int bg_blur2 = 0x7f090069;
    public final static int bg_blur3 = 0x7f09006a;
    public final static int bg_blur4 = 0x7f09006b;
    public final static int bg_blur5 = 0x7f09006c;
    public final static int bg_blur_layout = 0x7f09006d;
    public final static int bg_tab_layout = 0x7f09006e;
    public final static int blocking = 0x7f090070;
    public final static int bottom = 0x7f090071;
    public final static int bottom_space = 0x7f090072;
    public final static int bounce = 0x7f090073;
    public final static int buttonPanel = 0x7f090074;
    public final static int c_n_i = 0x7f090075;
    public final static int cancel_btn = 0x7f090077;
    public final static int cancel_button = 0x7f090078;
    public final static int carryVelocity = 0x7f090079;
    public final static int cc_ii = 0x7f09007a;
    public final static int center = 0x7f09007b;
    public final static int center_line = 0x7f09007d;
    public final static int chain = 0x7f09007f;
    public final static int checkbox = 0x7f090081;
    public final static int checked = 0x7f090082;
    public final static int chip = 0x7f090083;
    public final static int chip_group = 0x7f090084;
    public final static int chronometer = 0x7f090085;
    public final static int clear_text = 0x7f090086;
    public final static int clip_cancel = 0x7f090087;
    public final static int clip_range = 0x7f090089;
    public final static int clip_seekbar = 0x7f09008a;
    public final static int clip_sure = 0x7f09008b;
    public final static int clockwise = 0x7f09008d;
    public final static int closeImgView = 0x7f09008e;
    public final static int closest = 0x7f09008f;
    public final static int confirm_btn = 0x7f090091;
    public final static int confirm_button = 0x7f090092;
    public final static int constraint = 0x7f090093;
    public final static int container = 0x7f090095;
    public final static int content = 0x7f090096;
    public final static int contentPanel = 0x7f090097;
    public final static int coordinator = 0x7f090098;
    public final static int cos = 0x7f090099;
    public final static int countTxtView = 0x7f09009a;
    public final static int cropListView = 0x7f09009b;
    public final static int crop_back = 0x7f09009c;
    public final static int crop_parent = 0x7f09009d;
    public final static int crop_sure = 0x7f09009e;
    public final static int crop_surface = 0x7f09009f;
    public final static int currentState = 0x7f0900a0;
    public final static int custom = 0x7f0900a1;
    public final static int customPanel = 0x7f0900a2;
    public final static int cut = 0x7f0900a3;
    public final static int cutImgView = 0x7f0900a4;
    public final static int d_d_no = 0x7f0900a5;
    public final static int d_d_yes = 0x7f0900a6;
    public final static int d_text_msg = 0x7f0900a7;
    public final static int d_text_title = 0x7f0900a8;
    public final static int d_title_bg = 0x7f0900a9;
    public final static int date_picker_actions = 0x7f0900aa;
    public final static int decelerate = 0x7f0900ab;
    public final static int decelerateAndComplete = 0x7f0900ac;
    public final static int decor_content_parent = 0x7f0900ad;
    public final static int default_activity_button = 0x7f0900ae;
    public final static int deltaRelative = 0x7f0900af;
    public final static int design_bottom_sheet = 0x7f0900b1;
    public final static int design_menu_item_action_area = 0x7f0900b2;
    public final static int design_menu_item_action_area_stub = 0x7f0900b3;
    public final static int design_menu_item_text = 0x7f0900b4;
    public final static int design_navigation_view = 0x7f0900b5;
    public final static int dialog_button = 0x7f0900b6;
    public final static int dialog_loading_view = 0x7f0900b7;
    public final static int dirNameTxtView = 0x7f0900b9;
    public final static int dirRecyclerView = 0x7f0900ba;
    public final static int down_arrow = 0x7f0900bf;
    public final static int down_progree = 0x7f0900c0;
    public final static int download_progressBar = 0x7f0900c1;
    public final static int downloaded_i_delete = 0x7f0900c2;
    public final static int downloaded_i_icon = 0x7f0900c3;
    public final static int downloaded_i_name = 0x7f0900c4;
    public final static int draft_d_indicator = 0x7f0900c5;
    public final static int dragAnticlockwise = 0x7f0900c6;
    public final static int dragClockwise = 0x7f0900c7;
    public final static int dragDown = 0x7f0900c8;
    public final static int dragEnd = 0x7f0900c9;
    public final static int dragLeft = 0x7f0900ca;
    public final static int dragRight = 0x7f0900cb;
    public final static int dragStart = 0x7f0900cc;
    public final static int dragUp = 0x7f0900cd;
    public final static int dropdown_menu = 0x7f0900ce;
    public final static int durationTxtView = 0x7f0900cf;
    public final static int easeIn = 0x7f0900d0;
    public final static int easeInOut = 0x7f0900d1;
    public final static int easeOut = 0x7f0900d2;
    public final static int east = 0x7f0900d3;
    public final static int edit_query = 0x7f0900d4;
    public final static int effect_cancel = 0x7f0900d5;
    public final static int effect_cover = 0x7f0900d6;
    public final static int effect_img = 0x7f0900d7;
    public final static int effect_list_v = 0x7f0900d8;
    public final static int effect_name = 0x7f0900d9;
    public final static int effect_op_p = 0x7f0900da;
    public final static int effect_redo = 0x7f0900db;
    public final static int effect_sure = 0x7f0900dc;
    public final static int effect_undo = 0x7f0900dd;
    public final static int end = 0x7f0900de;
    public final static int expand_activities_button = 0x7f0900e2;
    public final static int expanded_menu = 0x7f0900e3;
    public final static int fade = 0x7f0900e4;
    public final static int feffect_preview = 0x7f0900e5;
    /**
     * This is the lowercase fill, 0x7f0900e6, which is not the same ID as FILL above.
     */
    public final static int fill = 0x7f0900e6;
    public final static int filled = 0x7f0900e9;
    public final static int filter_cancel = 0x7f0900ea;
    public final static int filter_chip = 0x7f0900eb;
    public final static int filter_img = 0x7f0900ec;
    public final static int filter_img_card = 0x7f0900ed;
    public final static int filter_list = 0x7f0900ee;
    public final static int filter_sure = 0x7f0900ef;
    public final static int filter_txt = 0x7f0900f0;
    public final static int fixed = 0x7f0900f2;
    public final static int flip = 0x7f0900f3;
    public final static int forever = 0x7f0900f4;
    public final static int fun_new_indi = 0x7f0900f6;
    public final static int fx_ui_ly_tool_bar = 0x7f0900f7;
    public final static int gallery = 0x7f0900f8;
    public final static int gallery_ad = 0x7f0900f9;
    public final static int gallery_pager = 0x7f0900fa;
    public final static int gallery_tab = 0x7f0900fb;
    public final static int ghost_view = 0x7f0900fc;
    public final static int ghost_view_holder = 0x7f0900fd;
    public final static int gl_parent = 0x7f0900fe;
    public final static int glide_custom_view_target_tag = 0x7f0900ff;
    public final static int gone = 0x7f090100;
    public final static int group_divider = 0x7f090103;
    public final static int home = 0x7f090107;
    public final static int home_main_func = 0x7f090109;
    public final static int honorRequest = 0x7f09010a;
    public final static int horizontal_only = 0x7f09010b;
    public final static int icon = 0x7f09010c;
    public final static int icon_group = 0x7f09010d;
    public final static int ignore = 0x7f09010f;
    public final static int ignoreRequest = 0x7f090110;
    public final static int iii_1 = 0x7f090111;
    public final static int image = 0x7f090112;
    public final static int image_panel = 0x7f090113;
    public final static int imgView = 0x7f090114;
    public final static int img_background = 0x7f090115;
    public final static int img_corp = 0x7f090116;
    public final static int img_edit = 0x7f090117;
    public final static int img_frame = 0x7f090118;
    public final static int immediateStop = 0x7f090119;
    public final static int included = 0x7f09011a;
    public final static int info = 0x7f09011b;
    public final static int invisible = 0x7f09011c;
    public final static int italic = 0x7f09011d;
    /**
     * item_Corp and item_corp differ only in the case of one letter and hold different IDs,
     * 0x7f090122 and 0x7f090125. Capital C sorts before every lowercase letter, so item_Corp comes
     * ahead of item_background at 0x7f090123.
     */
    public final static int item_Corp = 0x7f090122;
    public final static int item_background = 0x7f090123;
    public final static int item_bg = 0x7f090124;
    public final static int item_corp = 0x7f090125;
    public final static int item_crop_view = 0x7f090126;
    public final static int item_edit = 0x7f090127;
    public final static int item_edit_twp = 0x7f090128;
    public final static int item_filter = 0x7f090129;
    public final static int item_music = 0x7f09012a;
    public final static int item_s_d = 0x7f09012b;
    public final static int item_s_iv = 0x7f09012c;
    public final static int item_s_iv_t = 0x7f09012d;
    public final static int item_s_v = 0x7f09012e;
    public final static int item_scale = 0x7f09012f;
    public final static int item_touch_helper_previous_elevation = 0x7f090130;
    public final static int iv_rate_close = 0x7f090131;
    /**
     * iv_star_1 to iv_star_5 are consecutive, 0x7f090132 to 0x7f090136. Code that walks the stars
     * by adding an index to iv_star_1 depends on that run staying unbroken. Listing the five
     * fields by name does not.
     */
    public final static int iv_star_1 = 0x7f090132;
    public final static int iv_star_2 = 0x7f090133;
    public final static int iv_star_3 = 0x7f090134;
    public final static int iv_star_4 = 0x7f090135;
    public final static int iv_star_5 = 0x7f090136;
    public final static int jumpToEnd = 0x7f090137;
    public final static int jumpToStart = 0x7f090138;
    public final static int labeled = 0x7f090139;
    public final static int largeLabel = 0x7f09013a;
    public final static int layout = 0x7f09013c;
    public final static int layout_pager = 0x7f09013d;
    public final static int left = 0x7f09013e;
    public final static int line1 = 0x7f09013f;
    public final static int line3 = 0x7f090140;
    public final static int linear = 0x7f090141;
    public final static int listMode = 0x7f090142;
    public final static int list_item = 0x7f090143;
    public final static int ll_img = 0x7f090144;
    public final static int ly_bottomad_container = 0x7f090145;
    public final static int m_clip_a = 0x7f090146;
    public final static int m_item_pan = 0x7f090147;
    public final static int m_l_back_btn = 0x7f090148;
    public final static int m_volume_seekbar = 0x7f090149;
    public final static int ma_item_progress = 0x7f09014a;
    public final static int ma_item_s_i = 0x7f09014b;
    public final static int ma_music_play = 0x7f09014c;
    public final static int ma_music_progress = 0x7f09014d;
    public final static int ma_txt_apply = 0x7f09014e;
    public final static int main_bg = 0x7f09014f;
    public final static int main_current_ms = 0x7f090150;
    public final static int main_func_icon = 0x7f090152;
    public final static int main_func_name = 0x7f090153;
    public final static int main_total_ms = 0x7f090156;
    public final static int maskImgView = 0x7f090158;
    public final static int masked = 0x7f090159;
    public final static int match_constraint = 0x7f09015a;
    public final static int match_parent = 0x7f09015b;
    public final static int media_picker_delete_all = 0x7f09015c;
    public final static int media_picker_next_btn = 0x7f09015d;
    public final static int media_picker_sel_textView = 0x7f09015e;
    public final static int media_picker_text_container = 0x7f09015f;
    public final static int message = 0x7f090160;
    public final static int middle = 0x7f090161;
    public final static int mini = 0x7f090162;
    public final static int month_grid = 0x7f090163;
    public final static int month_navigation_bar = 0x7f090164;
    public final static int month_navigation_fragment_toggle = 0x7f090165;
    public final static int month_navigation_next = 0x7f090166;
    public final static int month_navigation_previous = 0x7f090167;
    public final static int month_title = 0x7f090168;
    public final static int motion_base = 0x7f090169;
    public final static int mtrl_calendar_day_selector_frame = 0x7f09016a;
    public final static int mtrl_calendar_days_of_week = 0x7f09016b;
    public final static int mtrl_calendar_frame = 0x7f09016c;
    public final static int mtrl_calendar_main_pane = 0x7f09016d;
    public final static int mtrl_calendar_months = 0x7f09016e;
    public final static int mtrl_calendar_selection_frame = 0x7f09016f;
    public final static int mtrl_calendar_text_input_frame = 0x7f090170;
    public final static int mtrl_calendar_year_selector_frame = 0x7f090171;
    public final static int mtrl_card_checked_layer_id = 0x7f090172;
    public final static int mtrl_child_content_container = 0x7f090173;
    public final static int mtrl_internal_children_alpha_tag = 0x7f090174;
    public final static int mtrl_picker_fullscreen = 0x7f090175;
    public final static int mtrl_picker_header = 0x7f090176;
    public final static int mtrl_picker_header_selection_text = 0x7f090177;
    public final static int mtrl_picker_header_title_and_selection = 0x7f090178;
    public final static int mtrl_picker_header_toggle = 0x7f090179;
    public final static int mtrl_picker_text_input_date = 0x7f09017a;
    public final static int mtrl_picker_text_input_range_end = 0x7f09017b;
    public final static int mtrl_picker_text_input_range_start = 0x7f09017c;
    public final static int mtrl_picker_title_text = 0x7f09017d;
    public final static int mtv_info = 0x7f09017e;
    public final static int mtv_title = 0x7f09017f;
    public final static int multiply = 0x7f090180;
    public final static int musicLayout = 0x7f090181;
    public final static int music_adjust_v = 0x7f090182;
    public final static int music_cancel = 0x7f090183;
    public final static int music_delete = 0x7f090184;
    public final static int music_e_cancel = 0x7f090185;
    public final static int music_e_sure = 0x7f090186;
    public final static int music_g_icon = 0x7f090187;
    public final static int music_g_name = 0x7f090188;
    public final static int music_img = 0x7f090189;
    public final static int music_l_r = 0x7f09018a;
    public final static int music_list_v = 0x7f09018b;
    public final static int music_local_list = 0x7f09018c;
    public final static int music_none = 0x7f09018d;
    public final static int music_pager = 0x7f09018e;
    public final static int music_sure = 0x7f09018f;
    public final static int music_tab = 0x7f090190;
    public final static int music_txt = 0x7f090191;
    public final static int navigation_header_container = 0x7f090192;
    public final static int next_btn = 0x7f090194;
    public final static int noState = 0x7f090196;
    public final static int none = 0x7f090197;
    public final static int normal = 0x7f090198;
    public final static int north = 0x7f090199;
    public final static int notification_background = 0x7f09019a;
    public final static int notification_main_column = 0x7f09019b;
    public final static int notification_main_column_container = 0x7f09019c;
    public final static int off = 0x7f09019d;
    public final static int on = 0x7f09019e;
    public final static int op_crop = 0x7f09019f;
    public final static int open_btn = 0x7f0901a0;
    public final static int original_sound = 0x7f0901a1;
    public final static int outline = 0x7f0901a2;
    public final static int overshoot = 0x7f0901a3;
    public final static int p_z = 0x7f0901a4;
    public final static int packed = 0x7f0901a5;
    public final static int parallax = 0x7f0901a6;
    public final static int parent = 0x7f0901a7;
    public final static int parentPanel = 0x7f0901a8;
    public final static int parentRelative = 0x7f0901a9;
    public final static int parent_matrix = 0x7f0901aa;
    public final static int password_toggle = 0x7f0901ab;
    public final static int path = 0x7f0901ac;
    public final static int pathRelative = 0x7f0901ad;
    public final static int percent = 0x7f0901af;
    public final static int pin = 0x7f0901b0;
    public final static int play_bth_home = 0x7f0901b1;
    public final static int pointer = 0x7f0901b2;
    public final static int position = 0x7f0901b3;
    public final static int postLayout = 0x7f0901b4;
    public final static int pp_d_indicator = 0x7f0901b5;
    public final static int preview_p = 0x7f0901b6;
    public final static int problemEt = 0x7f0901b8;
    public final static int problemRg = 0x7f0901b9;
    public final static int problemTxt = 0x7f0901ba;
    public final static int progress = 0x7f0901bb;
    public final static int progressBar1 = 0x7f0901bc;
    public final static int progressContainer = 0x7f0901bd;
    public final static int progress_bar_1 = 0x7f0901be;
    public final static int progress_bar_dl = 0x7f0901bf;
    public final static int progress_circular = 0x7f0901c0;
    public final static int progress_horizontal = 0x7f0901c1;
    /**
     * The quality entries follow text order, not the size the digits suggest. quality_1080 is
     * 0x7f0901c2, below quality_360 at 0x7f0901c3 and quality_720 at 0x7f0901c4, because "1" sorts
     * before "3" and "7".
     */
    public final static int quality_1080 = 0x7f0901c2;
    public final static int quality_360 = 0x7f0901c3;
    public final static int quality_720 = 0x7f0901c4;
    /**
     * quality_save sorts after every digit-suffixed quality name and so takes 0x7f0901c5, the
     * highest of the group.
     */
    public final static int quality_save = 0x7f0901c5;
    public final static int radio = 0x7f0901c6;
    /**
     * radioBtn1 to radioBtn3 are consecutive, 0x7f0901c7 to 0x7f0901c9. Any mapping from a checked
     * ID to a position is only as stable as that run.
     */
    public final static int radioBtn1 = 0x7f0901c7;
    public final static int radioBtn2 = 0x7f0901c8;
    public final static int radioBtn3 = 0x7f0901c9;
    public final static int rate_btn = 0x7f0901ca;
    public final static int rate_hand = 0x7f0901cb;
    public final static int rate_hand_arrow = 0x7f0901cc;
    public final static int rate_icon = 0x7f0901cd;
    public final static int rate_msg = 0x7f0901ce;
    public final static int rate_title = 0x7f0901cf;
    public final static int record_btn = 0x7f0901d1;
    public final static int record_preview = 0x7f0901d2;
    public final static int record_sure = 0x7f0901d3;
    public final static int record_video_music = 0x7f0901d4;
    public final static int rectangles = 0x7f0901d5;
    public final static int reverseSawtooth = 0x7f0901d6;
    public final static int right = 0x7f0901d7;
    public final static int right_icon = 0x7f0901d8;
    public final static int right_side = 0x7f0901d9;
    public final static int rl_background_image = 0x7f0901da;
    public final static int rl_background_text = 0x7f0901db;
    public final static int rl_blur_text = 0x7f0901dc;
    public final static int rl_frame_text = 0x7f0901dd;
    public final static int rl_sticker_text = 0x7f0901de;
    public final static int rounded = 0x7f0901df;
    /**
     * s_i_1 to s_i_8 hold 0x7f0901e0 to 0x7f0901e7 in order. A ninth entry s_i_9 would still sort
     * last. An entry s_i_10 would land between s_i_1 and s_i_2 and move s_i_2 to s_i_8 up by one.
     */
    public final static int s_i_1 = 0x7f0901e0;
    public final static int s_i_2 = 0x7f0901e1;
    public final static int s_i_3 = 0x7f0901e2;
    public final static int s_i_4 = 0x7f0901e3;
    public final static int s_i_5 = 0x7f0901e4;
    public final static int s_i_6 = 0x7f0901e5;
    public final static int s_i_7 = 0x7f0901e6;
    public final static int s_i_8 = 0x7f0901e7;
    public final static int save_btn = 0x7f0901e8;
    public final static int save_content = 0x7f0901e9;
    public final static int save_info = 0x7f0901ea;
    public final static int save_non_transition_alpha = 0x7f0901eb;
    public final static int save_overlay_view = 0x7f0901ec;
    public final static int save_path = 0x7f0901ed;
    public final static int save_path2 = 0x7f0901ee;
    public final static int save_progree = 0x7f0901ef;
    public final static int save_progressBar = 0x7f0901f0;
    public final static int saved_info = 0x7f0901f1;
    public final static int saveing_info = 0x7f0901f2;
    public final static int sawtooth = 0x7f0901f3;
    public final static int sb = 0x7f0901f4;
    public final static int scale = 0x7f0901f5;
    public final static int scale_cancel = 0x7f0901f6;
    public final static int scale_list = 0x7f0901f7;
    public final static int scale_sure = 0x7f0901f8;
    public final static int screen = 0x7f0901f9;
    public final static int scrollIndicatorDown = 0x7f0901fb;
    public final static int scrollIndicatorUp = 0x7f0901fc;
    public final static int scrollView = 0x7f0901fd;
    public final static int scrollable = 0x7f0901fe;
    public final static int se_v_p = 0x7f0901ff;
    public final static int search_badge = 0x7f090200;
    public final static int search_bar = 0x7f090201;
    public final static int search_button = 0x7f090202;
    public final static int search_close_btn = 0x7f090203;
    public final static int search_edit_frame = 0x7f090204;
    public final static int search_go_btn = 0x7f090205;
    public final static int search_mag_icon = 0x7f090206;
    public final static int search_plate = 0x7f090207;
    public final static int search_src_text = 0x7f090208;
    public final static int search_voice_btn = 0x7f090209;
    public final static int selectMaskView = 0x7f09020a;
    public final static int selectRecyclerView = 0x7f09020b;
    public final static int selectView = 0x7f09020c;
    public final static int select_dialog_listview = 0x7f09020d;
    public final static int selected = 0x7f09020e;
    public final static int share_back = 0x7f09020f;
    public final static int share_divider = 0x7f090210;
    public final static int share_facebook = 0x7f090211;
    public final static int share_home_v = 0x7f090212;
    public final static int share_instagram = 0x7f090213;
    public final static int share_more = 0x7f090214;
    public final static int share_to_bg_line = 0x7f090215;
    public final static int sharedValueSet = 0x7f090217;
    public final static int sharedValueUnset = 0x7f090218;
    public final static int shortcut = 0x7f090219;
    /**
     * show_txt_1 to show_txt_3 run 0x7f09021d to 0x7f09021f. The same single-digit caveat applies:
     * a two-digit suffix would interleave with them.
     */
    public final static int show_txt_1 = 0x7f09021d;
    public final static int show_txt_2 = 0x7f09021e;
    public final static int show_txt_3 = 0x7f09021f;
    public final static int sicker_tab_item_icon = 0x7f090220;
    public final static int sin = 0x7f090221;
    public final static int single_e_sb = 0x7f090222;
    public final static int single_edit = 0x7f090223;
    public final static int single_m_list = 0x7f090224;
    public final static int single_op_list = 0x7f090225;
    public final static int skipped = 0x7f090227;
    public final static int slide = 0x7f090228;
    public final static int smallLabel = 0x7f090229;
    public final static int snackbar_action = 0x7f09022a;
    public final static int snackbar_text = 0x7f09022b;
    public final static int south = 0x7f09022e;
    public final static int spacer = 0x7f09022f;
    public final static int spline = 0x7f090231;
    public final static int splitLineView = 0x7f090232;
    public final static int split_action_bar = 0x7f090233;
    public final static int spread = 0x7f090234;
    public final static int spread_inside = 0x7f090235;
    public final static int square = 0x7f090236;
    public final static int square_item_apply = 0x7f090237;
    public final static int square_item_download = 0x7f090238;
    public final static int square_item_icon = 0x7f090239;
    public final static int square_item_name = 0x7f09023a;
    public final static int square_ui_blur_background = 0x7f09023b;
    public final static int src_atop = 0x7f09023c;
    public final static int src_in = 0x7f09023d;
    public final static int src_over = 0x7f09023e;
    public final static int standard = 0x7f09023f;
    public final static int start = 0x7f090240;
    public final static int startHorizontal = 0x7f090241;
    public final static int startVertical = 0x7f090242;
    public final static int staticLayout = 0x7f090243;
    public final static int staticPostLayout = 0x7f090244;
    public final static int sticker_pager = 0x7f090245;
    public final static int sticker_sure = 0x7f090246;
    public final static int sticker_tl = 0x7f090247;
    public final static int stop = 0x7f090248;
    public final static int stretch = 0x7f090249;
    public final static int submenuarrow = 0x7f09024a;
    public final static int submit_area = 0x7f09024b;
    public final static int t_t_d = 0x7f09024c;
    public final static int t_t_l = 0x7f09024d;
    public final static int t_t_s = 0x7f09024e;
    public final static int t_t_volume = 0x7f09024f;
    public final static int tabMode = 0x7f090250;
    public final static int tag_accessibility_actions = 0x7f090251;
    public final static int tag_accessibility_clickable_spans = 0x7f090252;
    public final static int tag_accessibility_heading = 0x7f090253;
    public final static int tag_accessibility_pane_title = 0x7f090254;
    public final static int tag_screen_reader_focusable = 0x7f090258;
    public final static int tag_transition_group = 0x7f09025a;
    public final static int tag_unhandled_key_event_manager = 0x7f09025b;
    public final static int tag_unhandled_key_listeners = 0x7f09025c;
    public final static int test_checkbox_android_button_tint = 0x7f09025e;
    public final static int test_checkbox_app_button_tint = 0x7f09025f;
    public final static int text = 0x7f090260;
    public final static int text2 = 0x7f090261;
    public final static int textSpacerNoButtons = 0x7f090263;
    public final static int textSpacerNoTitle = 0x7f090264;
    public final static int text_input_end_icon = 0x7f090266;
    public final static int text_input_start_icon = 0x7f090267;
    public final static int textinput_counter = 0x7f090268;
    public final static int textinput_error = 0x7f090269;
    public final static int textinput_helper_text = 0x7f09026a;
    public final static int time = 0x7f09026b;
    public final static int tipTextView = 0x7f09026c;
    public final static int title = 0x7f09026d;
    public final static int titleDividerNoCustom = 0x7f09026e;
    public final static int title_template = 0x7f09026f;
    public final static int top = 0x7f090271;
    public final static int topBackBtn = 0x7f090272;
    public final static int topCameraBtn = 0x7f090273;
    public final static int topDirContainer = 0x7f090274;
    public final static int topDirTextView = 0x7f090275;
    public final static int topGalleryBtn = 0x7f090276;
    public final static int topPanel = 0x7f090277;
    public final static int top_bar = 0x7f090278;
    public final static int touch_outside = 0x7f090279;
    public final static int transition_current_scene = 0x7f09027c;
    public final static int transition_layout_save = 0x7f09027d;
    public final static int transition_position = 0x7f09027e;
    public final static int transition_scene_layoutid_cache = 0x7f09027f;
    public final static int transition_transform = 0x7f090280;
    public final static int triangle = 0x7f090281;
    public final static int tv_cut = 0x7f090282;
    public final static int tv_info = 0x7f090283;
    public final static int tv_split = 0x7f090284;
    public final static int tv_title = 0x7f090285;
    public final static int tv_trim = 0x7f090286;
    public final static int txt_background = 0x7f090287;
    public final static int txt_blur = 0x7f090288;
    public final static int txt_frame = 0x7f090289;
    public final static int txt_sticker = 0x7f09028a;
    public final static int unchecked = 0x7f09028b;
    public final static int uniform = 0x7f09028c;
    public final static int unlabeled = 0x7f09028d;
    public final static int up = 0x7f09028e;
    public final static int utvBottomIconView = 0x7f090290;
    public final static int utvLeftIconView = 0x7f090291;
    public final static int utvRightIconView = 0x7f090292;
    public final static int utvTopIconView = 0x7f090293;
    public final static int v_n_i = 0x7f090294;
    public final static int vertical_only = 0x7f090295;
    public final static int video_content = 0x7f090296;
    public final static int video_control = 0x7f090297;
    public final static int video_full_tool = 0x7f090298;
    public final static int video_panel = 0x7f090299;
    public final static int video_play_btn = 0x7f09029a;
    public final static int video_progress = 0x7f09029b;
    public final static int video_surface = 0x7f09029c;
    public final static int video_thumb = 0x7f09029d;
    public final static int view_offset_helper = 0x7f09029e;
    public final static int view_transition = 0x7f09029f;
    public final static int visible = 0x7f0902a3;
    public final static int volume_seekbar = 0x7f0902a5;
    public final static int volume_sure = 0x7f0902a6;
    public final static int vp_c = 0x7f0902a7;
    public final static int vp_rv = 0x7f0902a8;
    public final static int west = 0x7f0902a9;
    public final static int wrap = 0x7f0902ab;
    public final static int wrap_content = 0x7f0902ac;
    /**
     * This is the largest value in the class, 0x7f0902ad. All entries fit in the low 16 bits under
     * the shared 0x7f09 prefix.
     */
    public final static int wrap_content_constrained = 0x7f0902ad;
}
