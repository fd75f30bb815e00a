/*
 * Maps each drawable resource name to a fixed int resource id, so code can refer to a drawable by
 * a name that the compiler checks. The values follow the well-known Android resource-id layout
 * 0xPPTTEEEE. Package byte 0x7f is the app's own package and type byte 0x07 is shared by every
 * field here, so only the low 16-bit entry index differs. Entries rise by exactly one per field in
 * declaration order, from 0x0008 to 0x01de, so all 471 values are distinct. Each field is a static
 * final int with a constant initializer, so javac copies the number into every class that reads
 * it.
 */
package com.rensatro.tklive;

/**
 * Final, with a private constructor, so the type serves only as a namespace for its constants. It
 * can be neither subclassed nor instantiated from outside, and nothing in it holds mutable state.
 */
public final class R$drawable {
  /**
   * This name sorts first because '_' (0x5F) orders before every lowercase letter (0x61 and up),
   * and it holds the lowest entry, 0x0008. As a decimal int this is 0x7f070000 + 8 = 2130706432 +
   * 458752 + 8 = 2131165192. That is the form it takes if printed with a plain int conversion. The
   * top byte 0x7f is below 0x80, so every id in this class is a positive int.
   */
  public static final int _xpopup_shadow = 0x7f070008;

  /**
   * The names run in sorted order and the ids rise with them, so the nth field, counting from 1,
   * has entry 7 + n. This field is the second, so its entry is 9 = 0x0009. The last field, the
   * 471st, comes to 7 + 471 = 478 = 0x01de, which matches its initializer.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070009;

  public static final int abc_action_bar_item_background_material = 0x7f07000a;

  public static final int abc_btn_borderless_material = 0x7f07000b;

  public static final int abc_btn_check_material = 0x7f07000c;

  public static final int abc_btn_check_material_anim = 0x7f07000d;

  /**
   * Digits inside a name are plain characters of the identifier and carry no numeric meaning here.
   * The ids follow text order, so the _000 variant gets entry 0x000e and the _015 variant directly
   * after it gets 0x000f.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000e;

  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000f;

  public static final int abc_btn_colored_material = 0x7f070010;

  public static final int abc_btn_default_mtrl_shape = 0x7f070011;

  public static final int abc_btn_radio_material = 0x7f070012;

  public static final int abc_btn_radio_material_anim = 0x7f070013;

  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070014;

  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070015;

  /**
   * Text ordering compares character by character. "00001" and "00012" match through their third
   * character, then '0' < '1' decides, so _00001 takes 0x0016 and _00012 takes 0x0017. Changing
   * the digits in either name could change which of the two sorts first.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070016;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070017;

  public static final int abc_cab_background_internal_bg = 0x7f070018;

  public static final int abc_cab_background_top_material = 0x7f070019;

  public static final int abc_cab_background_top_mtrl_alpha = 0x7f07001a;

  public static final int abc_control_background_material = 0x7f07001b;

  public static final int abc_dialog_material_background = 0x7f07001c;

  public static final int abc_edit_text_material = 0x7f07001d;

  public static final int abc_ic_ab_back_material = 0x7f07001e;

  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001f;

  public static final int abc_ic_clear_material = 0x7f070020;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f070021;

  public static final int abc_ic_go_search_api_material = 0x7f070022;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070023;

  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070024;

  public static final int abc_ic_menu_overflow_material = 0x7f070025;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070026;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070027;

  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070028;

  public static final int abc_ic_search_api_material = 0x7f070029;

  public static final int abc_ic_voice_search_api_material = 0x7f07002a;

  public static final int abc_item_background_holo_dark = 0x7f07002b;

  public static final int abc_item_background_holo_light = 0x7f07002c;

  public static final int abc_list_divider_material = 0x7f07002d;

  public static final int abc_list_divider_mtrl_alpha = 0x7f07002e;

  public static final int abc_list_focused_holo = 0x7f07002f;

  public static final int abc_list_longpressed_holo = 0x7f070030;

  public static final int abc_list_pressed_holo_dark = 0x7f070031;

  public static final int abc_list_pressed_holo_light = 0x7f070032;

  public static final int abc_list_selector_background_transition_holo_dark = 0x7f070033;

  public static final int abc_list_selector_background_transition_holo_light = 0x7f070034;

  public static final int abc_list_selector_disabled_holo_dark = 0x7f070035;

  public static final int abc_list_selector_disabled_holo_light = 0x7f070036;

  public static final int abc_list_selector_holo_dark = 0x7f070037;

  public static final int abc_list_selector_holo_light = 0x7f070038;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f070039;

  public static final int abc_popup_background_mtrl_mult = 0x7f07003a;

  public static final int abc_ratingbar_indicator_material = 0x7f07003b;

  public static final int abc_ratingbar_material = 0x7f07003c;

  public static final int abc_ratingbar_small_material = 0x7f07003d;

  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f07003e;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f07003f;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f070040;

  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f070041;

  public static final int abc_scrubber_track_mtrl_alpha = 0x7f070042;

  public static final int abc_seekbar_thumb_material = 0x7f070043;

  public static final int abc_seekbar_tick_mark_material = 0x7f070044;

  public static final int abc_seekbar_track_material = 0x7f070045;

  public static final int abc_spinner_mtrl_am_alpha = 0x7f070046;

  public static final int abc_spinner_textfield_background_material = 0x7f070047;

  public static final int abc_star_black_48dp = 0x7f070048;

  public static final int abc_star_half_black_48dp = 0x7f070049;

  public static final int abc_switch_thumb_material = 0x7f07004a;

  public static final int abc_switch_track_mtrl_alpha = 0x7f07004b;

  public static final int abc_tab_indicator_material = 0x7f07004c;

  public static final int abc_tab_indicator_mtrl_alpha = 0x7f07004d;

  public static final int abc_text_cursor_material = 0x7f07004e;

  public static final int abc_text_select_handle_left_mtrl = 0x7f07004f;

  public static final int abc_text_select_handle_middle_mtrl = 0x7f070050;

  public static final int abc_text_select_handle_right_mtrl = 0x7f070051;

  public static final int abc_textfield_activated_mtrl_alpha = 0x7f070052;

  public static final int abc_textfield_default_mtrl_alpha = 0x7f070053;

  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070054;

  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070055;

  public static final int abc_textfield_search_material = 0x7f070056;

  /**
   * Closes the run of names sharing the abc_ prefix. That run begins at entry 0x0009 and ends here
   * at 0x0057 = 87, so it holds 87 − 9 + 1 = 79 ids with no gaps. The next name starts with 'av'
   * and follows directly.
   */
  public static final int abc_vector_test = 0x7f070057;

  public static final int avd_hide_password = 0x7f070058;

  public static final int avd_show_password = 0x7f070059;

  /**
   * Entry 0x005a = 90, which makes this the 83rd field (90 − 7). The prefix 'bd' sorts after 'avd'
   * because 'b' > 'a' in the first character.
   */
  public static final int bd_bg_square_round_corner_blue = 0x7f07005a;

  public static final int bd_progress_bar_horizontal_blue = 0x7f07005b;

  public static final int brvah_sample_footer_loading = 0x7f07005c;

  public static final int brvah_sample_footer_loading_progress = 0x7f07005d;

  public static final int btn_checkbox_checked_mtrl = 0x7f07005e;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f07005f;

  public static final int btn_checkbox_unchecked_mtrl = 0x7f070060;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f070061;

  public static final int btn_radio_off_mtrl = 0x7f070062;

  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f070063;

  public static final int btn_radio_on_mtrl = 0x7f070064;

  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f070065;

  public static final int circle_big_red = 0x7f070066;

  /**
   * As compile-time constants, these fields may serve as case labels in a switch over an int id.
   * In such a switch, a case naming this field is compiled as case 0x7f070067. Entry 0x67 = 103,
   * so this is field number 103 − 7 = 96.
   */
  public static final int coin = 0x7f070067;

  public static final int default_image = 0x7f070068;

  /**
   * The design_ names form a block of five consecutive ids, 0x0069 through 0x006d. They sort
   * together only because their common prefix places them side by side.
   */
  public static final int design_fab_background = 0x7f070069;

  public static final int design_ic_visibility = 0x7f07006a;

  public static final int design_ic_visibility_off = 0x7f07006b;

  public static final int design_password_eye = 0x7f07006c;

  public static final int design_snackbar_background = 0x7f07006d;

  /**
   * The three download_confirm_ names take entries 0x006e, 0x006f and 0x0070. 'confirm' sorts
   * before 'landscape', which sorts before 'portrait'.
   */
  public static final int download_confirm_background_confirm = 0x7f07006e;

  public static final int download_confirm_background_landscape = 0x7f07006f;

  public static final int download_confirm_background_portrait = 0x7f070070;

  /**
   * Names sharing the filter_ prefix sit together, so they hold a contiguous run from 0x0071 to
   * 0x0081: 0x81 − 0x71 + 1 = 17 ids. The class defines no range constant for this run, so code
   * that wants all of them has to list the fields by name.
   */
  public static final int filter_bailan = 0x7f070071;

  public static final int filter_biaozhun = 0x7f070072;

  public static final int filter_chaotuo = 0x7f070073;

  public static final int filter_chunzhen = 0x7f070074;

  public static final int filter_fennen = 0x7f070075;

  public static final int filter_huaijiu = 0x7f070076;

  public static final int filter_landiao = 0x7f070077;

  public static final int filter_langman = 0x7f070078;

  public static final int filter_qingliang = 0x7f070079;

  public static final int filter_qingxin = 0x7f07007a;

  public static final int filter_rixi = 0x7f07007b;

  public static final int filter_weimei = 0x7f07007c;

  public static final int filter_white = 0x7f07007d;

  public static final int filter_xiangfen = 0x7f07007e;

  public static final int filter_yinghong = 0x7f07007f;

  public static final int filter_yuanqi = 0x7f070080;

  public static final int filter_yunshang = 0x7f070081;

  /**
   * 'fragmentation' follows 'filter' because the second letters compare 'r' (0x72) after 'i'
   * (0x69). The four fragmentation_ fields then take 0x0082 through 0x0085.
   */
  public static final int fragmentation_help = 0x7f070082;

  public static final int fragmentation_ic_expandable = 0x7f070083;

  public static final int fragmentation_ic_right = 0x7f070084;

  public static final int fragmentation_ic_stack = 0x7f070085;

  public static final int gallery_bg_bucket = 0x7f070086;

  /**
   * The gdt_ prefix run spans entries 0x0087 to 0x00a2, which is 0xa2 − 0x87 + 1 = 28 ids. It is
   * the third-largest prefix run in the class, after ksad_ and abc_.
   */
  public static final int gdt_ic_back = 0x7f070087;

  public static final int gdt_ic_browse = 0x7f070088;

  public static final int gdt_ic_download = 0x7f070089;

  public static final int gdt_ic_enter_fullscreen = 0x7f07008a;

  public static final int gdt_ic_exit_fullscreen = 0x7f07008b;

  public static final int gdt_ic_express_back_to_port = 0x7f07008c;

  public static final int gdt_ic_express_close = 0x7f07008d;

  public static final int gdt_ic_express_enter_fullscreen = 0x7f07008e;

  public static final int gdt_ic_express_pause = 0x7f07008f;

  public static final int gdt_ic_express_play = 0x7f070090;

  public static final int gdt_ic_express_volume_off = 0x7f070091;

  public static final int gdt_ic_express_volume_on = 0x7f070092;

  public static final int gdt_ic_gesture_arrow_down = 0x7f070093;

  public static final int gdt_ic_gesture_arrow_right = 0x7f070094;

  public static final int gdt_ic_gesture_hand = 0x7f070095;

  public static final int gdt_ic_native_back = 0x7f070096;

  public static final int gdt_ic_native_download = 0x7f070097;

  public static final int gdt_ic_native_volume_off = 0x7f070098;

  public static final int gdt_ic_native_volume_on = 0x7f070099;

  public static final int gdt_ic_pause = 0x7f07009a;

  public static final int gdt_ic_play = 0x7f07009b;

  public static final int gdt_ic_progress_thumb_normal = 0x7f07009c;

  public static final int gdt_ic_replay = 0x7f07009d;

  public static final int gdt_ic_seekbar_background = 0x7f07009e;

  public static final int gdt_ic_seekbar_progress = 0x7f07009f;

  public static final int gdt_ic_video_detail_close = 0x7f0700a0;

  public static final int gdt_ic_volume_off = 0x7f0700a1;

  public static final int gdt_ic_volume_on = 0x7f0700a2;

  /**
   * Names that start with ic_ take 20 consecutive ids, 0x00a3 to 0x00b6. The entry of the first is
   * 163 decimal, so its position is 163 − 7 = 156.
   */
  public static final int ic_bug_report_white_36dp = 0x7f0700a3;

  public static final int ic_check_white_18dp = 0x7f0700a4;

  public static final int ic_clock_black_24dp = 0x7f0700a5;

  public static final int ic_default_color = 0x7f0700a6;

  public static final int ic_download_confirm_close = 0x7f0700a7;

  public static final int ic_empty_zhihu = 0x7f0700a8;

  public static final int ic_gif = 0x7f0700a9;

  public static final int ic_keyboard_black_24dp = 0x7f0700aa;

  public static final int ic_launcher_background = 0x7f0700ab;

  public static final int ic_launcher_foreground = 0x7f0700ac;

  public static final int ic_more_horiz = 0x7f0700ad;

  public static final int ic_mtrl_checked_circle = 0x7f0700ae;

  public static final int ic_mtrl_chip_checked_black = 0x7f0700af;

  public static final int ic_mtrl_chip_checked_circle = 0x7f0700b0;

  public static final int ic_mtrl_chip_close_circle = 0x7f0700b1;

  public static final int ic_photo_camera_white_24dp = 0x7f0700b2;

  public static final int ic_play_circle_outline_white_48dp = 0x7f0700b3;

  public static final int ic_preview_radio_off = 0x7f0700b4;

  public static final int ic_preview_radio_on = 0x7f0700b5;

  public static final int ic_stat_bd_notif_download = 0x7f0700b6;

  /**
   * icon_ sorts after every ic_ name because, after the shared "ic", '_' (0x5F) orders before 'o'
   * (0x6F). That is why these names follow the ic_ run instead of mixing with it.
   */
  public static final int icon_arrow_right_white = 0x7f0700b7;

  public static final int icon_back = 0x7f0700b8;

  public static final int icon_close = 0x7f0700b9;

  /**
   * The six icon_nav_ fields take 0x00ba through 0x00bf in alphabetical order of their suffixes:
   * community, live, setting, task, video, vm.
   */
  public static final int icon_nav_community = 0x7f0700ba;

  public static final int icon_nav_live = 0x7f0700bb;

  public static final int icon_nav_setting = 0x7f0700bc;

  public static final int icon_nav_task = 0x7f0700bd;

  public static final int icon_nav_video = 0x7f0700be;

  public static final int icon_nav_vm = 0x7f0700bf;

  /**
   * The ksad_ prefix run is the largest block in the class. It starts at entry 0x00c0 and ends at
   * 0x0120, so it spans 0x120 − 0xc0 + 1 = 97 ids, about a fifth of all 471.
   */
  public static final int ksad_ad_dislike_bottom = 0x7f0700c0;

  public static final int ksad_ad_dislike_gray = 0x7f0700c1;

  public static final int ksad_ad_dislike_white = 0x7f0700c2;

  public static final int ksad_app_score_gray = 0x7f0700c3;

  public static final int ksad_app_score_half = 0x7f0700c4;

  public static final int ksad_app_score_yellow = 0x7f0700c5;

  public static final int ksad_arrow_left = 0x7f0700c6;

  public static final int ksad_content_logo_bg = 0x7f0700c7;

  public static final int ksad_default_app_icon = 0x7f0700c8;

  public static final int ksad_download_progress_mask_bg = 0x7f0700c9;

  public static final int ksad_draw_bottom_bg = 0x7f0700ca;

  public static final int ksad_draw_card_close = 0x7f0700cb;

  public static final int ksad_draw_card_white_bg = 0x7f0700cc;

  public static final int ksad_draw_concert_light_bg = 0x7f0700cd;

  public static final int ksad_draw_convert_light_press = 0x7f0700ce;

  public static final int ksad_draw_convert_light_unpress = 0x7f0700cf;

  public static final int ksad_draw_convert_normal_bg = 0x7f0700d0;

  public static final int ksad_draw_download_progress = 0x7f0700d1;

  public static final int ksad_draw_float_white_bg = 0x7f0700d2;

  public static final int ksad_feed_app_download_before_bg = 0x7f0700d3;

  public static final int ksad_feed_download_progress = 0x7f0700d4;

  public static final int ksad_feed_immerse_image_bg = 0x7f0700d5;

  public static final int ksad_install_tips_bg = 0x7f0700d6;

  public static final int ksad_install_tips_btn_install_bg = 0x7f0700d7;

  public static final int ksad_install_tips_ic_close = 0x7f0700d8;

  public static final int ksad_interstitial_mute = 0x7f0700d9;

  public static final int ksad_interstitial_play = 0x7f0700da;

  public static final int ksad_interstitial_unmute = 0x7f0700db;

  public static final int ksad_loading_entry = 0x7f0700dc;

  public static final int ksad_logo_gray = 0x7f0700dd;

  public static final int ksad_logo_white = 0x7f0700de;

  public static final int ksad_message_toast_2_bg = 0x7f0700df;

  public static final int ksad_message_toast_bg = 0x7f0700e0;

  public static final int ksad_native_video_duration_bg = 0x7f0700e1;

  public static final int ksad_navi_back_selector = 0x7f0700e2;

  public static final int ksad_navi_close_selector = 0x7f0700e3;

  public static final int ksad_navigation_back = 0x7f0700e4;

  public static final int ksad_navigation_back_pressed = 0x7f0700e5;

  public static final int ksad_navigation_close = 0x7f0700e6;

  public static final int ksad_navigation_close_pressed = 0x7f0700e7;

  public static final int ksad_notification_control_btn_bg_checked = 0x7f0700e8;

  public static final int ksad_notification_control_btn_bg_unchecked = 0x7f0700e9;

  public static final int ksad_notification_default_icon = 0x7f0700ea;

  public static final int ksad_notification_install_bg = 0x7f0700eb;

  public static final int ksad_notification_progress = 0x7f0700ec;

  public static final int ksad_notification_small_icon = 0x7f0700ed;

  public static final int ksad_page_close = 0x7f0700ee;

  public static final int ksad_photo_default_author_icon = 0x7f0700ef;

  public static final int ksad_realted_video_cover_bg = 0x7f0700f0;

  public static final int ksad_reward_call_bg = 0x7f0700f1;

  public static final int ksad_reward_icon_detail = 0x7f0700f2;

  public static final int ksad_reward_icon_end = 0x7f0700f3;

  public static final int ksad_sdk_logo = 0x7f0700f4;

  public static final int ksad_skip_view_bg = 0x7f0700f5;

  public static final int ksad_splash_logo = 0x7f0700f6;

  public static final int ksad_splash_logo_bg = 0x7f0700f7;

  public static final int ksad_splash_mute = 0x7f0700f8;

  public static final int ksad_splash_mute_pressed = 0x7f0700f9;

  public static final int ksad_splash_preload = 0x7f0700fa;

  public static final int ksad_splash_sound_selector = 0x7f0700fb;

  public static final int ksad_splash_unmute = 0x7f0700fc;

  public static final int ksad_splash_unmute_pressed = 0x7f0700fd;

  public static final int ksad_splash_vplus_close = 0x7f0700fe;

  public static final int ksad_toast_text = 0x7f0700ff;

  public static final int ksad_trend_panel_item_cover_bg = 0x7f070100;

  public static final int ksad_tube_episode_cover_bg = 0x7f070101;

  public static final int ksad_video_actionbar_app_progress = 0x7f070102;

  public static final int ksad_video_actionbar_cover_bg = 0x7f070103;

  public static final int ksad_video_actionbar_cover_normal = 0x7f070104;

  public static final int ksad_video_actionbar_cover_pressed = 0x7f070105;

  public static final int ksad_video_actionbar_h5_bg = 0x7f070106;

  public static final int ksad_video_app_12_bg = 0x7f070107;

  public static final int ksad_video_app_16_bg = 0x7f070108;

  public static final int ksad_video_app_20_bg = 0x7f070109;

  public static final int ksad_video_btn_bg = 0x7f07010a;

  public static final int ksad_video_closedialog_bg = 0x7f07010b;

  public static final int ksad_video_install_bg = 0x7f07010c;

  public static final int ksad_video_play = 0x7f07010d;

  public static final int ksad_video_player_back_btn = 0x7f07010e;

  public static final int ksad_video_player_exit_fullscreen_btn = 0x7f07010f;

  public static final int ksad_video_player_fullscreen_btn = 0x7f070110;

  public static final int ksad_video_player_pause_btn = 0x7f070111;

  public static final int ksad_video_player_pause_center = 0x7f070112;

  public static final int ksad_video_player_play_btn = 0x7f070113;

  public static final int ksad_video_player_play_center = 0x7f070114;

  public static final int ksad_video_progress = 0x7f070115;

  public static final int ksad_video_progress_normal = 0x7f070116;

  public static final int ksad_video_reward_icon = 0x7f070117;

  public static final int ksad_video_skip_icon = 0x7f070118;

  public static final int ksad_video_sound_close = 0x7f070119;

  public static final int ksad_video_sound_open = 0x7f07011a;

  public static final int ksad_video_sound_selector = 0x7f07011b;

  public static final int ksad_wallpaper_icon = 0x7f07011c;

  public static final int ksad_web_exit_intercept_dialog_bg = 0x7f07011d;

  public static final int ksad_web_exit_intercept_negative_btn_bg = 0x7f07011e;

  public static final int ksad_web_exit_intercept_positive_btn_bg = 0x7f07011f;

  public static final int ksad_web_tip_bar_close_button = 0x7f070120;

  /**
   * Entry 0x0121 = 289 sits directly after the last ksad_ id, 0x0120. Its position is 289 − 7 =
   * 282.
   */
  public static final int login_btn_shape = 0x7f070121;

  /**
   * The material_ names hold ten consecutive ids, 0x0122 to 0x012b. 'material' sorts before 'mtrl'
   * because 'a' < 't' in the second character.
   */
  public static final int material_cursor_drawable = 0x7f070122;

  public static final int material_ic_calendar_black_24dp = 0x7f070123;

  public static final int material_ic_clear_black_24dp = 0x7f070124;

  public static final int material_ic_edit_black_24dp = 0x7f070125;

  public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f070126;

  public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f070127;

  public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f070128;

  public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f070129;

  public static final int material_ic_menu_arrow_down_black_24dp = 0x7f07012a;

  public static final int material_ic_menu_arrow_up_black_24dp = 0x7f07012b;

  /**
   * The ten mtrl_ fields run from 0x012c to 0x0135. Among them, mtrl_popupmenu_background comes
   * just before mtrl_popupmenu_background_dark: a name that is a prefix of a longer one always
   * sorts first.
   */
  public static final int mtrl_dialog_background = 0x7f07012c;

  public static final int mtrl_dropdown_arrow = 0x7f07012d;

  public static final int mtrl_ic_arrow_drop_down = 0x7f07012e;

  public static final int mtrl_ic_arrow_drop_up = 0x7f07012f;

  public static final int mtrl_ic_cancel = 0x7f070130;

  public static final int mtrl_ic_error = 0x7f070131;

  public static final int mtrl_navigation_bar_item_background = 0x7f070132;

  public static final int mtrl_popupmenu_background = 0x7f070133;

  public static final int mtrl_popupmenu_background_dark = 0x7f070134;

  public static final int mtrl_tabs_default_indicator = 0x7f070135;

  public static final int navigation_empty_icon = 0x7f070136;

  /**
   * The notification_ block is eleven ids, 0x0137 through 0x0141. It precedes notify_ because
   * "notific" and "notify" first differ at 'i' versus 'y', and 'i' orders lower.
   */
  public static final int notification_action_background = 0x7f070137;

  public static final int notification_bg = 0x7f070138;

  public static final int notification_bg_low = 0x7f070139;

  public static final int notification_bg_low_normal = 0x7f07013a;

  public static final int notification_bg_low_pressed = 0x7f07013b;

  public static final int notification_bg_normal = 0x7f07013c;

  public static final int notification_bg_normal_pressed = 0x7f07013d;

  public static final int notification_icon_background = 0x7f07013e;

  public static final int notification_template_icon_bg = 0x7f07013f;

  public static final int notification_template_icon_low_bg = 0x7f070140;

  public static final int notification_tile_bg = 0x7f070141;

  public static final int notify_panel_notification_icon_bg = 0x7f070142;

  /**
   * Renaming any field here breaks callers at compile time. Changing only a value leaves callers
   * compiled earlier holding the old number, because the constant was copied into them.
   */
  public static final int pause_publish = 0x7f070143;

  public static final int play_arrow = 0x7f070144;

  /**
   * Entry 0x0145 = 325, making this the 318th field. The name is used as it stands.
   */
  public static final int redp = 0x7f070145;

  public static final int ripple_oval_btn_common = 0x7f070146;

  public static final int seekbar_progress_drawable = 0x7f070147;

  public static final int seekbar_thumb = 0x7f070148;

  /**
   * The selector_ names cover 19 consecutive ids, 0x0149 to 0x015b. The two selector_um_ names
   * fall last in the run because 'u' follows the 'c', 'g', 'i', 'l', 'm', 'o' and 'r' that begin
   * the other suffixes.
   */
  public static final int selector_beauty_item_bg = 0x7f070149;

  public static final int selector_checker = 0x7f07014a;

  public static final int selector_gray_bg_8dp = 0x7f07014b;

  public static final int selector_item = 0x7f07014c;

  public static final int selector_item_bot_divide_line = 0x7f07014d;

  public static final int selector_live_edittext_bg = 0x7f07014e;

  public static final int selector_motion_item_bg = 0x7f07014f;

  public static final int selector_oval_border_btn_primary = 0x7f070150;

  public static final int selector_oval_btn_primary = 0x7f070151;

  public static final int selector_rect_border_btn_black = 0x7f070152;

  public static final int selector_rect_border_btn_gray = 0x7f070153;

  public static final int selector_rect_border_btn_primary = 0x7f070154;

  public static final int selector_rect_border_checker_primary = 0x7f070155;

  public static final int selector_rect_btn_primary = 0x7f070156;

  public static final int selector_rect_btn_white = 0x7f070157;

  public static final int selector_rect_btn_yellow = 0x7f070158;

  public static final int selector_rect_checker_primary = 0x7f070159;

  public static final int selector_um_oval_border_btn_red = 0x7f07015a;

  public static final int selector_um_oval_btn_red = 0x7f07015b;

  public static final int shadow_bottom = 0x7f07015c;

  public static final int shadow_left = 0x7f07015d;

  public static final int shadow_right = 0x7f07015e;

  /**
   * The shape_ prefix run holds 49 ids, 0x015f to 0x018f. It is the fourth-largest block after
   * ksad_, abc_ and gdt_.
   */
  public static final int shape_bot_sheet_dialog_bg = 0x7f07015f;

  public static final int shape_bottom_text_bg_4dp = 0x7f070160;

  public static final int shape_bottom_text_bg_selected_4dp = 0x7f070161;

  public static final int shape_circle_gray = 0x7f070162;

  public static final int shape_commodity_activity_progress = 0x7f070163;

  public static final int shape_countdown_bg = 0x7f070164;

  public static final int shape_default_update_version_dialog_bg = 0x7f070165;

  public static final int shape_dialog_bg = 0x7f070166;

  public static final int shape_dot_primary = 0x7f070167;

  public static final int shape_edit_bg = 0x7f070168;

  public static final int shape_float_view_bg_blue = 0x7f070169;

  public static final int shape_float_view_bg_red = 0x7f07016a;

  public static final int shape_float_view_bg_yellow = 0x7f07016b;

  public static final int shape_gift_bg = 0x7f07016c;

  public static final int shape_gift_rank_dialog_bg = 0x7f07016d;

  /**
   * Digit suffixes sort before letters ('0' is 0x30, 'c' is 0x63). So shape_live_0 through
   * shape_live_3 take 0x016e to 0x0171 and come ahead of shape_live_cover_empty_bg at 0x0172.
   */
  public static final int shape_live_0 = 0x7f07016e;

  public static final int shape_live_1 = 0x7f07016f;

  public static final int shape_live_2 = 0x7f070170;

  public static final int shape_live_3 = 0x7f070171;

  public static final int shape_live_cover_empty_bg = 0x7f070172;

  public static final int shape_live_cover_empty_text_bg = 0x7f070173;

  public static final int shape_live_room_bg = 0x7f070174;

  public static final int shape_loading_bg = 0x7f070175;

  public static final int shape_media_unchecked = 0x7f070176;

  public static final int shape_msg_bg = 0x7f070177;

  public static final int shape_num_tag_bg = 0x7f070178;

  public static final int shape_oval_bg = 0x7f070179;

  public static final int shape_oval_gray = 0x7f07017a;

  public static final int shape_oval_special_bg = 0x7f07017b;

  public static final int shape_pause_mask = 0x7f07017c;

  public static final int shape_pickerview_selected_item = 0x7f07017d;

  public static final int shape_pre_movie_time = 0x7f07017e;

  public static final int shape_profit_1 = 0x7f07017f;

  public static final int shape_progress_dialog_bg = 0x7f070180;

  public static final int shape_rect_bg_transparent_8dp = 0x7f070181;

  public static final int shape_rect_bg_white_8dp = 0x7f070182;

  public static final int shape_rect_border_gray_4dp = 0x7f070183;

  public static final int shape_rect_border_primary_4dp = 0x7f070184;

  public static final int shape_red_corner = 0x7f070185;

  public static final int shape_round = 0x7f070186;

  public static final int shape_round_bottom = 0x7f070187;

  public static final int shape_round_top = 0x7f070188;

  public static final int shape_search_bg = 0x7f070189;

  public static final int shape_splash_skip_view_custom_bg = 0x7f07018a;

  public static final int shape_title_tag = 0x7f07018b;

  public static final int shape_tune_img = 0x7f07018c;

  public static final int shape_union_anchor_bg = 0x7f07018d;

  public static final int shape_web_progress = 0x7f07018e;

  public static final int shape_white_text_bg = 0x7f07018f;

  /**
   * The superplayer_ run spans 0x0190 to 0x01af, 32 ids. Its first entry, 0x190 = 400 decimal,
   * marks the 393rd field.
   */
  public static final int superplayer_biz_video_progressbar = 0x7f070190;

  public static final int superplayer_bottom_shadow = 0x7f070191;

  public static final int superplayer_btn_back_play = 0x7f070192;

  public static final int superplayer_gray_thumb = 0x7f070193;

  public static final int superplayer_gray_track = 0x7f070194;

  public static final int superplayer_green_thumb = 0x7f070195;

  public static final int superplayer_green_track = 0x7f070196;

  public static final int superplayer_ic_danmuku_off = 0x7f070197;

  public static final int superplayer_ic_danmuku_on = 0x7f070198;

  public static final int superplayer_ic_float_close = 0x7f070199;

  public static final int superplayer_ic_light_max = 0x7f07019a;

  public static final int superplayer_ic_light_min = 0x7f07019b;

  public static final int superplayer_ic_play = 0x7f07019c;

  public static final int superplayer_ic_player_lock = 0x7f07019d;

  public static final int superplayer_ic_player_unlock = 0x7f07019e;

  public static final int superplayer_ic_replay = 0x7f07019f;

  public static final int superplayer_ic_vod_cover_top = 0x7f0701a0;

  public static final int superplayer_ic_vod_fullscreen = 0x7f0701a1;

  public static final int superplayer_ic_vod_more_normal = 0x7f0701a2;

  public static final int superplayer_ic_vod_pause_normal = 0x7f0701a3;

  public static final int superplayer_ic_vod_play_normal = 0x7f0701a4;

  public static final int superplayer_ic_vod_snapshot_normal = 0x7f0701a5;

  public static final int superplayer_ic_vod_thumb = 0x7f0701a6;

  public static final int superplayer_ic_volume_max = 0x7f0701a7;

  public static final int superplayer_ic_volume_min = 0x7f0701a8;

  public static final int superplayer_layer_list_progress_bar = 0x7f0701a9;

  public static final int superplayer_laylist_vod_video_progress = 0x7f0701aa;

  public static final int superplayer_shape_round_bg = 0x7f0701ab;

  public static final int superplayer_shape_vtt_text_bg = 0x7f0701ac;

  public static final int superplayer_thumb = 0x7f0701ad;

  public static final int superplayer_top_shadow = 0x7f0701ae;

  public static final int superplayer_track = 0x7f0701af;

  /**
   * Entry 0x01b0 = 432. Adding 0x7f070000 gives 2131165184 + 432 = 2131165616 as a decimal int.
   */
  public static final int test_custom_background = 0x7f0701b0;

  public static final int tooltip_frame_dark = 0x7f0701b1;

  public static final int tooltip_frame_light = 0x7f0701b2;

  public static final int transparent = 0x7f0701b3;

  /**
   * tt_appdownloader_ names come before ttdownloader_ names because the third character compares
   * '_' (0x5F) below 'd' (0x64). That gives seven ids, 0x01b4 to 0x01ba, followed by eleven ids,
   * 0x01bb to 0x01c5.
   */
  public static final int tt_appdownloader_action_bg = 0x7f0701b4;

  public static final int tt_appdownloader_action_new_bg = 0x7f0701b5;

  public static final int tt_appdownloader_ad_detail_download_progress = 0x7f0701b6;

  public static final int tt_appdownloader_detail_download_success_bg = 0x7f0701b7;

  public static final int tt_appdownloader_download_progress_bar_horizontal = 0x7f0701b8;

  public static final int tt_appdownloader_download_progress_bar_horizontal_new = 0x7f0701b9;

  public static final int tt_appdownloader_download_progress_bar_horizontal_night = 0x7f0701ba;

  public static final int ttdownloader_bg_appinfo_btn = 0x7f0701bb;

  public static final int ttdownloader_bg_appinfo_dialog = 0x7f0701bc;

  public static final int ttdownloader_bg_button_blue_corner = 0x7f0701bd;

  public static final int ttdownloader_bg_kllk_btn1 = 0x7f0701be;

  public static final int ttdownloader_bg_kllk_btn2 = 0x7f0701bf;

  public static final int ttdownloader_bg_transparent = 0x7f0701c0;

  public static final int ttdownloader_bg_white_corner = 0x7f0701c1;

  public static final int ttdownloader_dash_line = 0x7f0701c2;

  public static final int ttdownloader_icon_back_arrow = 0x7f0701c3;

  public static final int ttdownloader_icon_download = 0x7f0701c4;

  public static final int ttdownloader_icon_yes = 0x7f0701c5;

  /**
   * The fifteen ucrop_ fields run from 0x01c6 to 0x01d4. Names that extend a shorter one, such as
   * ucrop_vector_loader_animated after ucrop_vector_loader, follow it directly.
   */
  public static final int ucrop_gif_bg = 0x7f0701c6;

  public static final int ucrop_ic_angle = 0x7f0701c7;

  public static final int ucrop_ic_crop = 0x7f0701c8;

  public static final int ucrop_ic_cross = 0x7f0701c9;

  public static final int ucrop_ic_delete_photo = 0x7f0701ca;

  public static final int ucrop_ic_done = 0x7f0701cb;

  public static final int ucrop_ic_next = 0x7f0701cc;

  public static final int ucrop_ic_reset = 0x7f0701cd;

  public static final int ucrop_ic_rotate = 0x7f0701ce;

  public static final int ucrop_ic_scale = 0x7f0701cf;

  public static final int ucrop_oval_true = 0x7f0701d0;

  public static final int ucrop_shadow_upside = 0x7f0701d1;

  public static final int ucrop_vector_ic_crop = 0x7f0701d2;

  public static final int ucrop_vector_loader = 0x7f0701d3;

  public static final int ucrop_vector_loader_animated = 0x7f0701d4;

  public static final int umeng_push_notification_default_large_icon = 0x7f0701d5;

  public static final int umeng_push_notification_default_small_icon = 0x7f0701d6;

  /**
   * The six upsdk_ names occupy entries 0x01d7 to 0x01dc and sit immediately after the two names
   * at 0x01d5 and 0x01d6.
   */
  public static final int upsdk_btn_emphasis_normal_layer = 0x7f0701d7;

  public static final int upsdk_cancel_bg = 0x7f0701d8;

  public static final int upsdk_cancel_normal = 0x7f0701d9;

  public static final int upsdk_cancel_pressed_bg = 0x7f0701da;

  public static final int upsdk_third_download_bg = 0x7f0701db;

  public static final int upsdk_update_all_button = 0x7f0701dc;

  public static final int utils_toast_bg = 0x7f0701dd;

  /**
   * This is the final and highest entry, 0x01de = 478, or 2131165662 as a decimal int. With the
   * first entry at 8, the class holds 478 − 8 + 1 = 471 fields, all unique.
   */
  public static final int vector_user_tag_dianzhan = 0x7f0701de;

  /**
   * The private, empty constructor means no code outside this class can create an instance. None
   * is needed, because every member is static and is read through the class name.
   */
  private R$drawable() {}
}
