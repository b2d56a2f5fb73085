/*
 * Maps 1764 text keys to int constants, one public static final int per key, with values that rise
 * by one from 2131689472 to 2131691235 as the names go up in ASCII order. There are no methods and
 * no state beyond these fields, so callers only read them and no call order exists. Each field is
 * a compile-time constant, so Java compiles the number itself into any code that reads it; a
 * changed value reaches that code only once it is rebuilt. A double underscore in a name joins one
 * option to one of its choices.
 */
package app.log;

/**
 * Only static constants live here and no constructor is declared, so Java adds a public
 * no-argument one whose instances hold nothing. Being final, the class cannot be subclassed.
 * Arithmetic on these values stays within int range: the largest, 2131691235, is 15792412 below
 * Integer.MAX_VALUE (2147483647), so adding any smaller non-negative offset to any value here
 * cannot overflow.
 */
public final class StringResources {
  /**
   * The first 39 keys share the abc_ prefix and take 2131689472 to 2131689510. Because the step is
   * one, a key's value minus 2131689472 gives its place in the list: 0 here and 38 for
   * abc_toolbar_collapse_description. That place comes from name order only. Each number is a
   * literal written next to its name, so renaming a key leaves its value unchanged and moves no
   * other key's value.
   */
  public static final int abc_action_bar_home_description = 2131689472;

  public static final int abc_action_bar_up_description = 2131689473;

  public static final int abc_action_menu_overflow_description = 2131689474;

  public static final int abc_action_mode_done = 2131689475;

  public static final int abc_activity_chooser_view_see_all = 2131689476;

  public static final int abc_activitychooserview_choose_application = 2131689477;

  public static final int abc_capital_off = 2131689478;

  public static final int abc_capital_on = 2131689479;

  /**
   * These twelve abc_font_family_ keys take 2131689480 to 2131689491 in name order, so body_1 and
   * body_2 come before the display keys. The digit in display_1 through display_4 matches their
   * order only because single digits sort like numbers: display_1 is 2131689484 and display_4 is
   * 2131689487.
   */
  public static final int abc_font_family_body_1_material = 2131689480;

  public static final int abc_font_family_body_2_material = 2131689481;

  public static final int abc_font_family_button_material = 2131689482;

  public static final int abc_font_family_caption_material = 2131689483;

  public static final int abc_font_family_display_1_material = 2131689484;

  public static final int abc_font_family_display_2_material = 2131689485;

  public static final int abc_font_family_display_3_material = 2131689486;

  public static final int abc_font_family_display_4_material = 2131689487;

  public static final int abc_font_family_headline_material = 2131689488;

  public static final int abc_font_family_menu_material = 2131689489;

  public static final int abc_font_family_subhead_material = 2131689490;

  public static final int abc_font_family_title_material = 2131689491;

  /**
   * Nine abc_menu_ shortcut label keys run from alt (2131689492) to sym (2131689500).
   * abc_prepend_shortcut_label follows at 2131689501 only because "prepend" sorts after "menu", so
   * its value is next to theirs without being part of that set.
   */
  public static final int abc_menu_alt_shortcut_label = 2131689492;

  public static final int abc_menu_ctrl_shortcut_label = 2131689493;

  public static final int abc_menu_delete_shortcut_label = 2131689494;

  public static final int abc_menu_enter_shortcut_label = 2131689495;

  public static final int abc_menu_function_shortcut_label = 2131689496;

  public static final int abc_menu_meta_shortcut_label = 2131689497;

  public static final int abc_menu_shift_shortcut_label = 2131689498;

  public static final int abc_menu_space_shortcut_label = 2131689499;

  public static final int abc_menu_sym_shortcut_label = 2131689500;

  public static final int abc_prepend_shortcut_label = 2131689501;

  public static final int abc_search_hint = 2131689502;

  public static final int abc_searchview_description_clear = 2131689503;

  public static final int abc_searchview_description_query = 2131689504;

  public static final int abc_searchview_description_search = 2131689505;

  public static final int abc_searchview_description_submit = 2131689506;

  public static final int abc_searchview_description_voice = 2131689507;

  public static final int abc_shareactionprovider_share_with = 2131689508;

  public static final int abc_shareactionprovider_share_with_application = 2131689509;

  public static final int abc_toolbar_collapse_description = 2131689510;

  /**
   * A base key and its _custom variant sit side by side, 2131689511 and 2131689512, because an
   * added suffix sorts right after the shorter name. help_content_text and
   * help_content_text_custom follow the same pattern at 2131690031 and 2131690032.
   */
  public static final int about_content_text = 2131689511;

  public static final int about_content_text_custom = 2131689512;

  /**
   * The hide and show forms are two separate keys, 2131689513 and 2131689514, placed by name.
   * "hide" sorts before "show", so reading one value cannot give the other by a fixed sign or
   * step.
   */
  public static final int ac_hideadvanced = 2131689513;

  public static final int ac_showadvanced = 2131689514;

  public static final int acc_must_enabled = 2131689515;

  public static final int acc_switch_title = 2131689516;

  public static final int acc_warn_disable = 2131689517;

  public static final int accept_video_checkbox = 2131689518;

  /**
   * First option group. The text before the double underscore names the option, and the text after
   * it names a choice. Its three choices, No, YesContact and YesGlobal, take 2131689519 to
   * 2131689521 in name order. The order of values therefore says nothing about which choice is a
   * default or the strongest, and adding a choice index to the first value works only if that
   * index follows the same name order.
   */
  public static final int acceptsrvexpire__No = 2131689519;

  public static final int acceptsrvexpire__YesContact = 2131689520;

  public static final int acceptsrvexpire__YesGlobal = 2131689521;

  /**
   * Default is the second of these four choices (2131689523), after AlwaysAsk (2131689522). Code
   * that treats the lowest value of an option group as its default would pick AlwaysAsk here.
   */
  public static final int accessnumbercalltype__AlwaysAsk = 2131689522;

  public static final int accessnumbercalltype__Default = 2131689523;

  public static final int accessnumbercalltype__Native_only = 2131689524;

  public static final int accessnumbercalltype__VoIP_only = 2131689525;

  public static final int account_uri = 2131689526;

  public static final int accounts_created = 2131689527;

  public static final int accounts_instructions1 = 2131689528;

  public static final int accounts_instructions2 = 2131689529;

  public static final int accounts_msg1 = 2131689530;

  public static final int accounts_saved = 2131689531;

  public static final int accounts_title = 2131689532;

  /**
   * In a two-choice No/Yes group, No always gets the lower value because 'N' sorts before 'Y'.
   * Here No is 2131689533 and Yes is 2131689534. The same holds for the lower-case pair
   * androidspeaker__no and androidspeaker__yes.
   */
  public static final int ackforauthrequest__No = 2131689533;

  public static final int ackforauthrequest__Yes = 2131689534;

  public static final int actionbar_hide_icon = 2131689535;

  public static final int active_account = 2131689536;

  public static final int add_account = 2131689537;

  public static final int add_edit_ct_add_title = 2131689538;

  public static final int add_edit_ct_edit_title = 2131689539;

  public static final int add_edit_ct_save = 2131689540;

  public static final int add_filters = 2131689541;

  public static final int address = 2131689542;

  /**
   * Five adialog_rate keys (2131689543 to 2131689547) come before two adialog_report keys
   * (2131689548 and 2131689549), because "rate" sorts before "report".
   */
  public static final int adialog_rate = 2131689543;

  public static final int adialog_rate_message = 2131689544;

  public static final int adialog_rate_title = 2131689545;

  public static final int adialog_rate_toast = 2131689546;

  public static final int adialog_rate_warning = 2131689547;

  public static final int adialog_report_description = 2131689548;

  public static final int adialog_report_title = 2131689549;

  /**
   * Two naming forms sit together here. Lower-case aec_auto to aec_none take 2131689550 to
   * 2131689554, and the aec_orig__ choices take 2131689555 to 2131689560. aec_software lands after
   * them at 2131689561 because "s" sorts after "o". So aec_auto and aec_orig__Auto are distinct
   * keys with different values, and the plain aec_ run is split in two.
   */
  public static final int aec_auto = 2131689550;

  public static final int aec_decrease_volume = 2131689551;

  public static final int aec_fast = 2131689552;

  public static final int aec_native = 2131689553;

  public static final int aec_none = 2131689554;

  public static final int aec_orig__Auto = 2131689555;

  public static final int aec_orig__Decrease_volume = 2131689556;

  public static final int aec_orig__Fast = 2131689557;

  public static final int aec_orig__Native = 2131689558;

  public static final int aec_orig__None = 2131689559;

  public static final int aec_orig__Software = 2131689560;

  public static final int aec_software = 2131689561;

  /**
   * These four choices take 2131689562 to 2131689565. The group denoise_orig__ further down has
   * the same four choice names at 2131689868 to 2131689871, so each matching pair differs by
   * exactly 306. That holds only because both sets sort the same way.
   */
  public static final int agc_orig__Auto = 2131689562;

  public static final int agc_orig__Both_for_recording_and_playback = 2131689563;

  public static final int agc_orig__For_recording = 2131689564;

  public static final int agc_orig__No = 2131689565;

  public static final int alert_service_msg = 2131689566;

  public static final int alert_service_no = 2131689567;

  public static final int alert_service_title = 2131689568;

  public static final int alert_service_yes = 2131689569;

  /**
   * AutoGuess, No and Yes take 2131689570, 2131689571 and 2131689572. The automatic choice comes
   * first only because capital 'A' sorts before 'N' and 'Y'.
   */
  public static final int allowspeedup__AutoGuess = 2131689570;

  public static final int allowspeedup__No = 2131689571;

  public static final int allowspeedup__Yes = 2131689572;

  public static final int already_invited = 2131689573;

  /**
   * Always (2131689574) comes before Auto (2131689575) because 'l' sorts before 'u'. Two choices
   * that share a leading "A" can therefore land in either order.
   */
  public static final int alwaysallowlowcodec__Always = 2131689574;

  public static final int alwaysallowlowcodec__Auto = 2131689575;

  public static final int alwaysallowlowcodec__No = 2131689576;

  public static final int and = 2131689577;

  public static final int androidspeaker__no = 2131689578;

  public static final int androidspeaker__yes = 2131689579;

  public static final int app_name = 2131689580;

  public static final int appbar_scrolling_view_behavior = 2131689581;

  public static final int appstat_title = 2131689582;

  public static final int arrays_not_selected = 2131689583;

  /**
   * Force, No and Yes take 2131689584 to 2131689586. The strongest-sounding choice has the lowest
   * value, which again shows that values follow spelling, not strength.
   */
  public static final int askforwhitelist__Force = 2131689584;

  public static final int askforwhitelist__No = 2131689585;

  public static final int askforwhitelist__Yes = 2131689586;

  /**
   * Seven playback choices take 2131689587 to 2131689593. speakerphoneplayer__ further down has
   * the same seven plus No_change, at 2131691102 to 2131691109. Alarm_stream, Default and
   * Music_playback differ from their twins by 1515. Notifications_stream differs by 1516
   * (2131691106 minus 2131689590), because No_change sorts into the middle of the longer group.
   * One fixed offset therefore cannot convert between the two groups.
   */
  public static final int audioplayer__Alarm_stream = 2131689587;

  public static final int audioplayer__Default = 2131689588;

  public static final int audioplayer__Music_playback = 2131689589;

  public static final int audioplayer__Notifications_stream = 2131689590;

  public static final int audioplayer__Ring_stream = 2131689591;

  public static final int audioplayer__System_sounds = 2131689592;

  public static final int audioplayer__Voice_call = 2131689593;

  /**
   * Seven recorder choices take 2131689594 to 2131689600. Voice_call, Voice_communication,
   * Voice_downlink and Voice_uplink are adjacent because they share the "Voice_" prefix.
   */
  public static final int audiorecorder__Auto_guess = 2131689594;

  public static final int audiorecorder__Default = 2131689595;

  public static final int audiorecorder__Mic = 2131689596;

  public static final int audiorecorder__Voice_call = 2131689597;

  public static final int audiorecorder__Voice_communication = 2131689598;

  public static final int audiorecorder__Voice_downlink = 2131689599;

  public static final int audiorecorder__Voice_uplink = 2131689600;

  /**
   * Six choices take 2131689601 to 2131689606. No sits fourth (2131689604), between Ignore and
   * Reject, so an "off" choice is not at either end of the group.
   */
  public static final int autoanswer_forward__Answer = 2131689601;

  public static final int autoanswer_forward__Forward = 2131689602;

  public static final int autoanswer_forward__Ignore = 2131689603;

  public static final int autoanswer_forward__No = 2131689604;

  public static final int autoanswer_forward__Reject = 2131689605;

  public static final int autoanswer_forward__Transfer = 2131689606;

  /**
   * Five choices take 2131689607 to 2131689611. On_incoming_and_outgoing_calls comes before
   * On_incoming_call because "_and" sorts before "_call". These five names match automute__
   * exactly, as the comment there works out.
   */
  public static final int autohold__No = 2131689607;

  public static final int autohold__On_incoming_and_outgoing_calls = 2131689608;

  public static final int autohold__On_incoming_call = 2131689609;

  public static final int autohold__On_other_line_button_click = 2131689610;

  public static final int autohold__On_outgoing_call = 2131689611;

  /**
   * Dont_ignore, Reject and Silently_ignore take 2131689612 to 2131689614, with the choice that
   * does nothing first.
   */
  public static final int autoignore__Dont_ignore = 2131689612;

  public static final int autoignore__Reject = 2131689613;

  public static final int autoignore__Silently_ignore = 2131689614;

  /**
   * The five choice names here are the same as in autohold__, and they sort the same way. So each
   * automute__ value is the matching autohold__ value plus 8: No is 2131689607 versus 2131689615,
   * and On_outgoing_call is 2131689611 versus 2131689619.
   */
  public static final int automute__No = 2131689615;

  public static final int automute__On_incoming_and_outgoing_calls = 2131689616;

  public static final int automute__On_incoming_call = 2131689617;

  public static final int automute__On_other_line_button_click = 2131689618;

  public static final int automute__On_outgoing_call = 2131689619;

  public static final int autoprovisioning = 2131689620;

  /**
   * No then Yes, 2131689621 and 2131689622, following the two-choice rule above.
   */
  public static final int autorestart__No = 2131689621;

  public static final int autorestart__Yes = 2131689622;

  public static final int autostoponpush__Auto = 2131689623;

  public static final int autostoponpush__No = 2131689624;

  public static final int autostoponpush__Yes = 2131689625;

  /**
   * Guess, No and Yes take 2131689626 to 2131689628. The guessing choice is spelled Guess here,
   * not Auto_guess or AutoGuess as in other groups, so code that matches choice names by text has
   * to expect several spellings.
   */
  public static final int autousebluetooth__Guess = 2131689626;

  public static final int autousebluetooth__No = 2131689627;

  public static final int autousebluetooth__Yes = 2131689628;

  public static final int b_popup_message = 2131689629;

  public static final int b_popup_title = 2131689630;

  public static final int back_exit_msg = 2131689631;

  public static final int back_exit_title = 2131689632;

  /**
   * Four choices take 2131689633 to 2131689636. Default is second, after Ask.
   */
  public static final int backexit__Ask = 2131689633;

  public static final int backexit__Default = 2131689634;

  public static final int backexit__KeepRunning = 2131689635;

  public static final int backexit__Unregister = 2131689636;

  public static final int balance_uri = 2131689637;

  public static final int barcode_error = 2131689638;

  public static final int barcode_failure = 2131689639;

  public static final int barcode_success = 2131689640;

  /**
   * All, Auto, Disabled, In and Out take 2131689641 to 2131689645. Disabled falls between Auto and
   * In by spelling alone.
   */
  public static final int beeponconnect__All = 2131689641;

  public static final int beeponconnect__Auto = 2131689642;

  public static final int beeponconnect__Disabled = 2131689643;

  public static final int beeponconnect__In = 2131689644;

  public static final int beeponconnect__Out = 2131689645;

  public static final int birthday = 2131689646;

  public static final int bluetooth_permission_err = 2131689647;

  public static final int bottom_sheet_behavior = 2131689648;

  /**
   * The btn_ prefix covers 53 keys, from btn_accept (2131689649) to btn_whatsupp (2131689701).
   * btn_save_to_contacts_1, _2 and _cancel are consecutive (2131689689 to 2131689691) because
   * digits sort before letters.
   */
  public static final int btn_accept = 2131689649;

  public static final int btn_account_type_premium = 2131689650;

  public static final int btn_account_type_standard = 2131689651;

  public static final int btn_agree = 2131689652;

  public static final int btn_allow = 2131689653;

  public static final int btn_block = 2131689654;

  public static final int btn_call = 2131689655;

  public static final int btn_call_log = 2131689656;

  public static final int btn_cancel = 2131689657;

  public static final int btn_chat = 2131689658;

  public static final int btn_choosefile = 2131689659;

  public static final int btn_close = 2131689660;

  public static final int btn_continue = 2131689661;

  public static final int btn_create = 2131689662;

  public static final int btn_decline = 2131689663;

  public static final int btn_discard = 2131689664;

  public static final int btn_dont_ask = 2131689665;

  public static final int btn_exit = 2131689666;

  public static final int btn_ftp = 2131689667;

  public static final int btn_getpin = 2131689668;

  public static final int btn_hangup = 2131689669;

  public static final int btn_ignore = 2131689670;

  public static final int btn_im = 2131689671;

  public static final int btn_later = 2131689672;

  public static final int btn_load_picture = 2131689673;

  public static final int btn_mail = 2131689674;

  public static final int btn_new_message = 2131689675;

  public static final int btn_new_user_picture = 2131689676;

  public static final int btn_new_user_registration = 2131689677;

  public static final int btn_no = 2131689678;

  public static final int btn_ok = 2131689679;

  public static final int btn_qrcode = 2131689680;

  public static final int btn_rate = 2131689681;

  public static final int btn_reconfigure = 2131689682;

  public static final int btn_remind = 2131689683;

  public static final int btn_report = 2131689684;

  public static final int btn_runinbackground = 2131689685;

  public static final int btn_save = 2131689686;

  public static final int btn_save_and_call = 2131689687;

  public static final int btn_save_settings = 2131689688;

  public static final int btn_save_to_contacts_1 = 2131689689;

  public static final int btn_save_to_contacts_2 = 2131689690;

  public static final int btn_save_to_contacts_cancel = 2131689691;

  public static final int btn_search_contacts = 2131689692;

  public static final int btn_send_log = 2131689693;

  public static final int btn_sendfile = 2131689694;

  public static final int btn_sendsmscode = 2131689695;

  public static final int btn_skip = 2131689696;

  public static final int btn_sms = 2131689697;

  public static final int btn_take_picture = 2131689698;

  public static final int btn_turn_off = 2131689699;

  public static final int btn_upgrade = 2131689700;

  public static final int btn_whatsupp = 2131689701;

  /**
   * btnline1 to btnline5 take 2131689702 to 2131689706. With single digits, value order and digit
   * order agree: btnline3 is 2131689704, two above btnline1. A btnline10 would sort between
   * btnline1 and btnline2.
   */
  public static final int btnline1 = 2131689702;

  public static final int btnline2 = 2131689703;

  public static final int btnline3 = 2131689704;

  public static final int btnline4 = 2131689705;

  public static final int btnline5 = 2131689706;

  public static final int button_contactspermission = 2131689707;

  public static final int call = 2131689708;

  public static final int call_access_list = 2131689709;

  public static final int call_all = 2131689710;

  public static final int call_duration = 2131689711;

  public static final int call_forward_title = 2131689712;

  /**
   * The nine call_log_ keys take 2131689713 to 2131689721, from call_log_all to call_log_title.
   * call_log_filter and call_log_filter_title are adjacent at 2131689716 and 2131689717.
   */
  public static final int call_log_all = 2131689713;

  public static final int call_log_clear = 2131689714;

  public static final int call_log_clear_msg = 2131689715;

  public static final int call_log_filter = 2131689716;

  public static final int call_log_filter_title = 2131689717;

  public static final int call_log_incoming = 2131689718;

  public static final int call_log_missed = 2131689719;

  public static final int call_log_outgoing = 2131689720;

  public static final int call_log_title = 2131689721;

  /**
   * call_method_2 (2131689723) comes before call_method_access_1 (2131689724) because '2' sorts
   * before 'a'. So the plain and access forms interleave only by spelling.
   */
  public static final int call_method_1 = 2131689722;

  public static final int call_method_2 = 2131689723;

  public static final int call_method_access_1 = 2131689724;

  public static final int call_method_access_2 = 2131689725;

  public static final int call_transfer_title = 2131689726;

  public static final int callaccess_msg = 2131689727;

  public static final int callaccess_title = 2131689728;

  public static final int callback_dst_label = 2131689729;

  /**
   * These five choices take 2131689730 to 2131689734. On_no_WIFI (2131689733) comes before
   * On_no_internet (2131689734) because capital 'W' (87) sorts before lower-case 'i' (105). Mixed
   * case can put choices in an order a reader would not expect.
   */
  public static final int callback_mode__Always = 2131689730;

  public static final int callback_mode__Ask = 2131689731;

  public static final int callback_mode__No = 2131689732;

  public static final int callback_mode__On_no_WIFI = 2131689733;

  public static final int callback_mode__On_no_internet = 2131689734;

  public static final int callback_msg1 = 2131689735;

  public static final int callback_msg2 = 2131689736;

  public static final int callback_src_label = 2131689737;

  public static final int callback_uri = 2131689738;

  public static final int callbackonincomingvideo__Auto = 2131689739;

  public static final int callbackonincomingvideo__No = 2131689740;

  public static final int callbackonincomingvideo__Yes = 2131689741;

  public static final int calllog_delete = 2131689742;

  public static final int calllog_edit_ct = 2131689743;

  public static final int calllog_save_to_ct = 2131689744;

  public static final int callpage_account = 2131689745;

  /**
   * Always, Auto, Disable and Enable take 2131689746 to 2131689749, so Disable has a lower value
   * than Enable.
   */
  public static final int callreceiver__Always = 2131689746;

  public static final int callreceiver__Auto = 2131689747;

  public static final int callreceiver__Disable = 2131689748;

  public static final int callreceiver__Enable = 2131689749;

  public static final int calltransf_interconnect = 2131689750;

  /**
   * Six speed choices take 2131689751 to 2131689756, and the speed levels do not run in value
   * order. Slow (2131689754) is above Medium (2131689753), and Very_slow (2131689756) is above
   * Very_High (2131689755). Comparing these values with less-than or greater-than does not compare
   * speeds.
   */
  public static final int cfgcpuspeed__Auto_guess = 2131689751;

  public static final int cfgcpuspeed__High = 2131689752;

  public static final int cfgcpuspeed__Medium = 2131689753;

  public static final int cfgcpuspeed__Slow = 2131689754;

  public static final int cfgcpuspeed__Very_High = 2131689755;

  public static final int cfgcpuspeed__Very_slow = 2131689756;

  /**
   * Auto_guess, Fast, Normal and Slow take 2131689757 to 2131689760. Here the order happens to run
   * fast to slow, which is again a result of spelling.
   */
  public static final int cfgnetworkspeed__Auto_guess = 2131689757;

  public static final int cfgnetworkspeed__Fast = 2131689758;

  public static final int cfgnetworkspeed__Normal = 2131689759;

  public static final int cfgnetworkspeed__Slow = 2131689760;

  /**
   * Always, Ask, Autoaccept, Never and On_Request take 2131689761 to 2131689765.
   */
  public static final int cfgvideo__Always = 2131689761;

  public static final int cfgvideo__Ask = 2131689762;

  public static final int cfgvideo__Autoaccept = 2131689763;

  public static final int cfgvideo__Never = 2131689764;

  public static final int cfgvideo__On_Request = 2131689765;

  /**
   * Five choices take 2131689766 to 2131689770. The two Change_to_ring forms are adjacent because
   * one name extends the other.
   */
  public static final int changesptoring__Change_to_ring = 2131689766;

  public static final int changesptoring__Change_to_ring_start_media = 2131689767;

  public static final int changesptoring__Do_nothing = 2131689768;

  public static final int changesptoring__Start_media_and_playnack = 2131689769;

  public static final int changesptoring__Start_to_ring = 2131689770;

  public static final int character_counter_content_description = 2131689771;

  public static final int character_counter_pattern = 2131689772;

  /**
   * Six chat_ keys take 2131689773 to 2131689778. chat_sms_checkbox, chat_sms_msg and
   * chat_sms_title are consecutive within them.
   */
  public static final int chat_hint = 2131689773;

  public static final int chat_sendimg_title = 2131689774;

  public static final int chat_sms_checkbox = 2131689775;

  public static final int chat_sms_msg = 2131689776;

  public static final int chat_sms_title = 2131689777;

  public static final int chat_title = 2131689778;

  /**
   * Capitalised choices come first (2131689779 to 2131689781). The lower-case disable is last at
   * 2131689782, because every capital letter sorts before every lower-case one.
   */
  public static final int chatsms__Auto_guess_or_Ask = 2131689779;

  public static final int chatsms__Chat_only = 2131689780;

  public static final int chatsms__SMS_only = 2131689781;

  public static final int chatsms__disable = 2131689782;

  public static final int check_enc = 2131689783;

  public static final int check_enc2 = 2131689784;

  public static final int checkbox_offer_save_ct = 2131689785;

  /**
   * Auto and Dont (2131689786 and 2131689787) precede the lower-case check_also and the three
   * lookup_ choices (2131689788 to 2131689791), for the same case rule.
   */
  public static final int checksrvrecords__Auto = 2131689786;

  public static final int checksrvrecords__Dont = 2131689787;

  public static final int checksrvrecords__check_also = 2131689788;

  public static final int checksrvrecords__lookup_arecord = 2131689789;

  public static final int checksrvrecords__lookup_srv_2 = 2131689790;

  public static final int checksrvrecords__lookup_srv_voip = 2131689791;

  public static final int choose_account_type_title = 2131689792;

  public static final int choose_number = 2131689793;

  public static final int clone_account = 2131689794;

  /**
   * Twelve choices take 2131689795 to 2131689806. Optimal (2131689801) falls between OPUS_WB and
   * PCMA because capital 'P' sorts before lower-case 'p'. iLBC is last at 2131689806 because it
   * starts with a lower-case letter.
   */
  public static final int codec__G729 = 2131689795;

  public static final int codec__GSM = 2131689796;

  public static final int codec__OPUS_NB = 2131689797;

  public static final int codec__OPUS_SWB = 2131689798;

  public static final int codec__OPUS_UWB = 2131689799;

  public static final int codec__OPUS_WB = 2131689800;

  public static final int codec__Optimal = 2131689801;

  public static final int codec__PCMA = 2131689802;

  public static final int codec__PCMU = 2131689803;

  public static final int codec__SPEEX = 2131689804;

  public static final int codec__SPEEX_WB = 2131689805;

  public static final int codec__iLBC = 2131689806;

  /**
   * codec_msg1 (2131689807) follows codec__iLBC because "codec_m" compares '_' (95) against '_'
   * and then 'm' against '_', and the single-underscore name comes later.
   */
  public static final int codec_msg1 = 2131689807;

  /**
   * Choices 1 to 6 take 2131689808 to 2131689813, and Auto is last at 2131689814 because digits
   * sort before letters. The number in a name is not read from its value: codecframecount__3 is
   * 2131689810.
   */
  public static final int codecframecount__1 = 2131689808;

  public static final int codecframecount__2 = 2131689809;

  public static final int codecframecount__3 = 2131689810;

  public static final int codecframecount__4 = 2131689811;

  public static final int codecframecount__5 = 2131689812;

  public static final int codecframecount__6 = 2131689813;

  public static final int codecframecount__Auto = 2131689814;

  /**
   * Eighteen common_ keys take 2131689815 to 2131689832. Their enable_, install_, update_ and
   * updating_ subsets are each consecutive because they share longer prefixes.
   */
  public static final int common_google_play_services_enable_button = 2131689815;

  public static final int common_google_play_services_enable_text = 2131689816;

  public static final int common_google_play_services_enable_title = 2131689817;

  public static final int common_google_play_services_install_button = 2131689818;

  public static final int common_google_play_services_install_text = 2131689819;

  public static final int common_google_play_services_install_title = 2131689820;

  public static final int common_google_play_services_notification_channel_name = 2131689821;

  public static final int common_google_play_services_notification_ticker = 2131689822;

  public static final int common_google_play_services_unknown_issue = 2131689823;

  public static final int common_google_play_services_unsupported_text = 2131689824;

  public static final int common_google_play_services_update_button = 2131689825;

  public static final int common_google_play_services_update_text = 2131689826;

  public static final int common_google_play_services_update_title = 2131689827;

  public static final int common_google_play_services_updating_text = 2131689828;

  public static final int common_google_play_services_wear_update_text = 2131689829;

  public static final int common_open_on_phone = 2131689830;

  public static final int common_signin_button_text = 2131689831;

  public static final int common_signin_button_text_long = 2131689832;

  public static final int composing = 2131689833;

  public static final int conference_title = 2131689834;

  public static final int contact_alert_title = 2131689835;

  public static final int contact_deleted = 2131689836;

  public static final int contact_name = 2131689837;

  public static final int contact_number = 2131689838;

  public static final int contact_saved = 2131689839;

  public static final int contacts_title = 2131689840;

  public static final int country = 2131689841;

  public static final int credit_recharge_msg = 2131689842;

  public static final int credit_recharge_title = 2131689843;

  public static final int cs_integrate_err = 2131689844;

  /**
   * The ct_filter_ keys take 2131689845 to 2131689848 and the ct_sort_ keys take 2131689850 to
   * 2131689854. ct_native_edit (2131689849) sits between them because "n" falls between "f" and
   * "s".
   */
  public static final int ct_filter_all = 2131689845;

  public static final int ct_filter_important = 2131689846;

  public static final int ct_filter_online = 2131689847;

  public static final int ct_filter_title = 2131689848;

  public static final int ct_native_edit = 2131689849;

  public static final int ct_sort_importance = 2131689850;

  public static final int ct_sort_name = 2131689851;

  public static final int ct_sort_status = 2131689852;

  public static final int ct_sort_surname = 2131689853;

  public static final int ct_sort_title = 2131689854;

  public static final int current_ct_history = 2131689855;

  public static final int customdid = 2131689856;

  public static final int def_account_friendlyname = 2131689857;

  public static final int default_web_client_id = 2131689858;

  /**
   * Six choices take 2131689859 to 2131689864. Muted (2131689862) comes before No (2131689863),
   * and Default is second.
   */
  public static final int defmute__Both = 2131689859;

  public static final int defmute__Default = 2131689860;

  public static final int defmute__Mic_only = 2131689861;

  public static final int defmute__Muted = 2131689862;

  public static final int defmute__No = 2131689863;

  public static final int defmute__Speakers_only = 2131689864;

  public static final int delete_all_chat_alert = 2131689865;

  public static final int delete_chat_alert = 2131689866;

  public static final int delete_contact_alert = 2131689867;

  /**
   * These four choices match agc_orig__ by name, at a fixed distance of 306 (Auto: 2131689562
   * versus 2131689868).
   */
  public static final int denoise_orig__Auto = 2131689868;

  public static final int denoise_orig__Both_for_recording_and_playback = 2131689869;

  public static final int denoise_orig__For_recording = 2131689870;

  public static final int denoise_orig__No = 2131689871;

  /**
   * Always_native, Always_voip, Ask, Disabled and Enabled take 2131689872 to 2131689876.
   */
  public static final int dialerintegration__Always_native = 2131689872;

  public static final int dialerintegration__Always_voip = 2131689873;

  public static final int dialerintegration__Ask = 2131689874;

  public static final int dialerintegration__Disabled = 2131689875;

  public static final int dialerintegration__Enabled = 2131689876;

  /**
   * Twelve dialog_ac_ keys take 2131689877 to 2131689888. dialog_ac_regival_err1 and _err2 come
   * right after dialog_ac_regival. dialog_msg (2131689889) and three dialog_title_ keys follow.
   */
  public static final int dialog_ac_delmsg = 2131689877;

  public static final int dialog_ac_deltitle = 2131689878;

  public static final int dialog_ac_fname_hint = 2131689879;

  public static final int dialog_ac_fname_label = 2131689880;

  public static final int dialog_ac_fname_msg = 2131689881;

  public static final int dialog_ac_msg = 2131689882;

  public static final int dialog_ac_regival = 2131689883;

  public static final int dialog_ac_regival_err1 = 2131689884;

  public static final int dialog_ac_regival_err2 = 2131689885;

  public static final int dialog_ac_srv_msg = 2131689886;

  public static final int dialog_ac_transport = 2131689887;

  public static final int dialog_ac_username = 2131689888;

  public static final int dialog_msg = 2131689889;

  public static final int dialog_title_add_filter = 2131689890;

  public static final int dialog_title_add_rule = 2131689891;

  public static final int dialog_title_edit_filter = 2131689892;

  /**
   * No, Yes and Yes_always take 2131689893 to 2131689895. Yes_always follows Yes because it
   * extends that name.
   */
  public static final int disablewbforpstn__No = 2131689893;

  public static final int disablewbforpstn__Yes = 2131689894;

  public static final int disablewbforpstn__Yes_always = 2131689895;

  public static final int display_brandname = 2131689896;

  /**
   * On_calls (2131689899) precedes On_calls_chats (2131689900) for the same prefix reason. Always
   * and Never sit at 2131689897 and 2131689898.
   */
  public static final int displaynotification__Always = 2131689897;

  public static final int displaynotification__Never = 2131689898;

  public static final int displaynotification__On_calls = 2131689899;

  public static final int displaynotification__On_calls_chats = 2131689900;

  public static final int doublesendrtp__No = 2131689901;

  public static final int doublesendrtp__Yes = 2131689902;

  /**
   * Seven choices take 2131689903 to 2131689909. Info_Inband and Info_NTE are adjacent, while
   * Inband (2131689905) and NTE (2131689908) are apart. Choices that mix two methods are not
   * placed next to the single-method choices they combine.
   */
  public static final int dtmfmode__Auto = 2131689903;

  public static final int dtmfmode__Disabled = 2131689904;

  public static final int dtmfmode__Inband = 2131689905;

  public static final int dtmfmode__Info_Inband = 2131689906;

  public static final int dtmfmode__Info_NTE = 2131689907;

  public static final int dtmfmode__NTE = 2131689908;

  public static final int dtmfmode__Sip_INFO_method = 2131689909;

  public static final int early_hint_license = 2131689910;

  public static final int early_proversion_content_text = 2131689911;

  public static final int early_toast_license = 2131689912;

  public static final int edit_account = 2131689913;

  /**
   * Always, No and OnMainPage take 2131689914 to 2131689916.
   */
  public static final int editbeforecall__Always = 2131689914;

  public static final int editbeforecall__No = 2131689915;

  public static final int editbeforecall__OnMainPage = 2131689916;

  public static final int email = 2131689917;

  /**
   * The lower-case choices always, auto, must and no take 2131689918 to 2131689921.
   * enablepresence__ has the same four names at 2131689926 to 2131689929, so matching pairs differ
   * by 8.
   */
  public static final int enableblf__always = 2131689918;

  public static final int enableblf__auto = 2131689919;

  public static final int enableblf__must = 2131689920;

  public static final int enableblf__no = 2131689921;

  /**
   * Always, Check, Crossdomain and No take 2131689922 to 2131689925.
   */
  public static final int enabledirectcalls__Always = 2131689922;

  public static final int enabledirectcalls__Check = 2131689923;

  public static final int enabledirectcalls__Crossdomain = 2131689924;

  public static final int enabledirectcalls__No = 2131689925;

  public static final int enablepresence__always = 2131689926;

  public static final int enablepresence__auto = 2131689927;

  public static final int enablepresence__must = 2131689928;

  public static final int enablepresence__no = 2131689929;

  /**
   * Five choices take 2131689930 to 2131689934. The three Yes forms are consecutive because they
   * share that prefix.
   */
  public static final int enablepush__Auto = 2131689930;

  public static final int enablepush__No = 2131689931;

  public static final int enablepush__YesAuto = 2131689932;

  public static final int enablepush__YesDirect = 2131689933;

  public static final int enablepush__YesGateway = 2131689934;

  /**
   * The err_msg_ suffixes sort as text, not as numbers. err_msg_150 (2131689942) sits between
   * err_msg_15 (2131689941) and err_msg_16 (2131689943), and err_msg_4 (2131689955) is above
   * err_msg_27 (2131689954). No error number can be turned into a value by arithmetic.
   */
  public static final int err_msg_1 = 2131689935;

  public static final int err_msg_10 = 2131689936;

  public static final int err_msg_11 = 2131689937;

  public static final int err_msg_12 = 2131689938;

  public static final int err_msg_13 = 2131689939;

  public static final int err_msg_14 = 2131689940;

  public static final int err_msg_15 = 2131689941;

  public static final int err_msg_150 = 2131689942;

  public static final int err_msg_16 = 2131689943;

  public static final int err_msg_17 = 2131689944;

  public static final int err_msg_18 = 2131689945;

  public static final int err_msg_19 = 2131689946;

  public static final int err_msg_20 = 2131689947;

  public static final int err_msg_21 = 2131689948;

  public static final int err_msg_22 = 2131689949;

  public static final int err_msg_23 = 2131689950;

  public static final int err_msg_24 = 2131689951;

  public static final int err_msg_25 = 2131689952;

  public static final int err_msg_26 = 2131689953;

  public static final int err_msg_27 = 2131689954;

  public static final int err_msg_4 = 2131689955;

  public static final int err_msg_5 = 2131689956;

  public static final int err_msg_6 = 2131689957;

  public static final int err_msg_7 = 2131689958;

  /**
   * err_msg_7_1 and err_msg_7_2 (2131689959 and 2131689960) come right after err_msg_7 because
   * they extend that name, and before err_msg_8 (2131689961).
   */
  public static final int err_msg_7_1 = 2131689959;

  public static final int err_msg_7_2 = 2131689960;

  public static final int err_msg_8 = 2131689961;

  public static final int err_msg_9 = 2131689962;

  public static final int err_msg_no_img = 2131689963;

  public static final int err_msg_privacy_policy = 2131689964;

  public static final int err_send_log_failed = 2131689965;

  public static final int err_sipuri_short = 2131689966;

  /**
   * err_waiting_call and err_waiting_msg (2131689967 and 2131689968) are separate from
   * waiting_call and waiting_msg (2131691220 and 2131691221), which are much further down under
   * "w".
   */
  public static final int err_waiting_call = 2131689967;

  public static final int err_waiting_msg = 2131689968;

  /**
   * error_recent_unpin (2131689969) and recent_unpin (2131690359) are different keys, far apart
   * because the "error_" prefix moves this one under "e".
   */
  public static final int error_recent_unpin = 2131689969;

  /**
   * No then Yes, 2131689970 and 2131689971.
   */
  public static final int exclude_favorites__No = 2131689970;

  public static final int exclude_favorites__Yes = 2131689971;

  public static final int fab_transformation_scrim_behavior = 2131689972;

  public static final int fab_transformation_sheet_behavior = 2131689973;

  public static final int facebook_words_to_linkify = 2131689974;

  public static final int faq_uri = 2131689975;

  /**
   * fax_home and fax_work (2131689976 and 2131689977) are separate from type_fax_home and
   * type_fax_work (2131691157 and 2131691158). The same split holds for home, mobile, pager, other
   * and work against their type_ forms.
   */
  public static final int fax_home = 2131689976;

  public static final int fax_work = 2131689977;

  public static final int fcm_fallback_notification_channel_label = 2131689978;

  public static final int filechooser_title = 2131689979;

  public static final int filemanages_err = 2131689980;

  public static final int filemanages_msg = 2131689981;

  /**
   * Four filetransfer_ keys take 2131689982 to 2131689985. fitransfer_chat and fitransfer_warn
   * further down (2131690001 and 2131690002) are spelled differently and so are not part of this
   * run.
   */
  public static final int filetransfer_seldest = 2131689982;

  public static final int filetransfer_selfile = 2131689983;

  public static final int filetransfer_sent = 2131689984;

  public static final int filetransfer_succeded = 2131689985;

  /**
   * Five filter_ keys take 2131689986 to 2131689990. filters_title follows at 2131689991 because
   * '_' sorts before 's'.
   */
  public static final int filter_replace = 2131689986;

  public static final int filter_start = 2131689987;

  public static final int filter_toast = 2131689988;

  public static final int filter_toast2 = 2131689989;

  public static final int filter_toast3 = 2131689990;

  public static final int filters_title = 2131689991;

  /**
   * Seven choices take 2131689992 to 2131689998. High and HighBandwidth are adjacent (2131689997
   * and 2131689998), while Bandwidth is at 2131689994.
   */
  public static final int fine_tune__Adapt = 2131689992;

  public static final int fine_tune__All = 2131689993;

  public static final int fine_tune__Bandwidth = 2131689994;

  public static final int fine_tune__Cpu = 2131689995;

  public static final int fine_tune__Default = 2131689996;

  public static final int fine_tune__High = 2131689997;

  public static final int fine_tune__HighBandwidth = 2131689998;

  public static final int firebase_database_url = 2131689999;

  public static final int first_name = 2131690000;

  public static final int fitransfer_chat = 2131690001;

  public static final int fitransfer_warn = 2131690002;

  /**
   * Auto_guess, No and Yes take 2131690003 to 2131690005.
   */
  public static final int focusaudio__Auto_guess = 2131690003;

  public static final int focusaudio__No = 2131690004;

  public static final int focusaudio__Yes = 2131690005;

  /**
   * Seven choices take 2131690006 to 2131690012. The five lock kinds are spread out: No
   * (2131690010) falls between Network_lock and Ultra_lock, so the lock choices do not form one
   * block of values.
   */
  public static final int forcewifi__Auto = 2131690006;

  public static final int forcewifi__Extra_lock = 2131690007;

  public static final int forcewifi__Lock_in_call = 2131690008;

  public static final int forcewifi__Network_lock = 2131690009;

  public static final int forcewifi__No = 2131690010;

  public static final int forcewifi__Ultra_lock = 2131690011;

  public static final int forcewifi__Wifi_lock = 2131690012;

  /**
   * Four forgotpassword keys take 2131690013 to 2131690016. The base name comes first, then
   * answer, question and url.
   */
  public static final int forgotpassword = 2131690013;

  public static final int forgotpasswordanswer = 2131690014;

  public static final int forgotpasswordquestion = 2131690015;

  public static final int forgotpasswordurl = 2131690016;

  public static final int full_name = 2131690017;

  public static final int g729_notpaid = 2131690018;

  public static final int gc_message = 2131690019;

  public static final int gc_message2 = 2131690020;

  public static final int gcm_defaultSenderId = 2131690021;

  public static final int gender = 2131690022;

  public static final int google_api_key = 2131690023;

  public static final int google_app_id = 2131690024;

  public static final int google_crash_reporting_api_key = 2131690025;

  public static final int google_storage_bucket = 2131690026;

  /**
   * Auto, No and Yes take 2131690027 to 2131690029.
   */
  public static final int hardwaremedia__Auto = 2131690027;

  public static final int hardwaremedia__No = 2131690028;

  public static final int hardwaremedia__Yes = 2131690029;

  /**
   * Seventeen help_ keys take 2131690030 to 2131690046. The five help_loging_ keys are consecutive
   * (2131690037 to 2131690041), and help_sendlog, help_startlog and help_stoplog follow later by
   * spelling.
   */
  public static final int help_about = 2131690030;

  public static final int help_content_text = 2131690031;

  public static final int help_content_text_custom = 2131690032;

  public static final int help_createm = 2131690033;

  public static final int help_faq = 2131690034;

  public static final int help_help = 2131690035;

  public static final int help_license = 2131690036;

  public static final int help_loging = 2131690037;

  public static final int help_loging_disable = 2131690038;

  public static final int help_loging_enable = 2131690039;

  public static final int help_loging_sendtosupport = 2131690040;

  public static final int help_loging_view = 2131690041;

  public static final int help_provider = 2131690042;

  public static final int help_report = 2131690043;

  public static final int help_sendlog = 2131690044;

  public static final int help_startlog = 2131690045;

  public static final int help_stoplog = 2131690046;

  public static final int hide_bottom_view_on_scroll_behavior = 2131690047;

  /**
   * Four hint_ keys take 2131690048 to 2131690051.
   */
  public static final int hint_dtmf = 2131690048;

  public static final int hint_ftdest = 2131690049;

  public static final int hint_license = 2131690050;

  public static final int hint_sms = 2131690051;

  public static final int hold_released = 2131690052;

  /**
   * Five lower-case choices take 2131690053 to 2131690057, from auto to otherparty.
   */
  public static final int holdtypeonhold__auto = 2131690053;

  public static final int holdtypeonhold__both = 2131690054;

  public static final int holdtypeonhold__hold = 2131690055;

  public static final int holdtypeonhold__never = 2131690056;

  public static final int holdtypeonhold__otherparty = 2131690057;

  public static final int home = 2131690058;

  /**
   * Three No/Yes pairs follow one another: honorairplan__ at 2131690059 and 2131690060,
   * honordatasaver__ at 2131690061 and 2131690062, and honordnd__ at 2131690063 and 2131690064.
   */
  public static final int honorairplan__No = 2131690059;

  public static final int honorairplan__Yes = 2131690060;

  public static final int honordatasaver__No = 2131690061;

  public static final int honordatasaver__Yes = 2131690062;

  public static final int honordnd__No = 2131690063;

  public static final int honordnd__Yes = 2131690064;

  /**
   * in_hold (2131690065) and on_hold (2131690272) are two distinct keys. hold_released
   * (2131690052) is a third.
   */
  public static final int in_hold = 2131690065;

  /**
   * Six stream choices take 2131690066 to 2131690071. Their names overlap with audioplayer__, but
   * Music_stream and Voice_call_stream are spelled differently from that group's Music_playback
   * and Voice_call. A shared suffix is not enough to pair the two groups.
   */
  public static final int incomingcallalert__Alarm_stream = 2131690066;

  public static final int incomingcallalert__Music_stream = 2131690067;

  public static final int incomingcallalert__Notifications_stream = 2131690068;

  public static final int incomingcallalert__Ring_stream = 2131690069;

  public static final int incomingcallalert__System_sounds = 2131690070;

  public static final int incomingcallalert__Voice_call_stream = 2131690071;

  public static final int initiate_call_forward = 2131690072;

  public static final int initiate_call_transfer = 2131690073;

  public static final int initiate_conference = 2131690074;

  public static final int invite_err = 2131690075;

  public static final int invite_subject = 2131690076;

  /**
   * Seven size choices take 2131690077 to 2131690083, out of size order: Big, Extra_big,
   * Extra_small, Max, No_jitter, Normal, Small. Extra_small (2131690079) is above Max's neighbour
   * Extra_big, so a larger value does not mean a larger size.
   */
  public static final int jittersize__Big = 2131690077;

  public static final int jittersize__Extra_big = 2131690078;

  public static final int jittersize__Extra_small = 2131690079;

  public static final int jittersize__Max = 2131690080;

  public static final int jittersize__No_jitter = 2131690081;

  public static final int jittersize__Normal = 2131690082;

  public static final int jittersize__Small = 2131690083;

  /**
   * kc_err_msg_1 to kc_err_msg_3 take 2131690084 to 2131690086. Single digits keep their order
   * here.
   */
  public static final int kc_err_msg_1 = 2131690084;

  public static final int kc_err_msg_2 = 2131690085;

  public static final int kc_err_msg_3 = 2131690086;

  /**
   * Five choices take 2131690087 to 2131690091. Always_full comes first and No last.
   */
  public static final int keepdeviceawakeincall__Always_full = 2131690087;

  public static final int keepdeviceawakeincall__Auto = 2131690088;

  public static final int keepdeviceawakeincall__Basic_only = 2131690089;

  public static final int keepdeviceawakeincall__Full_then_partial = 2131690090;

  public static final int keepdeviceawakeincall__No = 2131690091;

  /**
   * Both, None, Sound and Vibrate take 2131690092 to 2131690095.
   */
  public static final int keypadfeedback__Both = 2131690092;

  public static final int keypadfeedback__None = 2131690093;

  public static final int keypadfeedback__Sound = 2131690094;

  public static final int keypadfeedback__Vibrate = 2131690095;

  /**
   * Three label_phone_nr keys take 2131690096 to 2131690098. Each longer variant follows the name
   * it extends.
   */
  public static final int label_phone_nr = 2131690096;

  public static final int label_phone_nr_customized = 2131690097;

  public static final int label_phone_nr_customized_soyyophone = 2131690098;

  public static final int last_name = 2131690099;

  public static final int license_content_text = 2131690100;

  public static final int listening_call = 2131690101;

  /**
   * loaded (2131690102) and loading (2131690103) differ in their last letters, and the loading_
   * keys follow from 2131690104.
   */
  public static final int loaded = 2131690102;

  public static final int loading = 2131690103;

  public static final int loading_application = 2131690104;

  public static final int loading_callhistory = 2131690105;

  public static final int loading_contacts = 2131690106;

  /**
   * Auto, Both, No and Yes take 2131690107 to 2131690110.
   */
  public static final int local_contact_list__Auto = 2131690107;

  public static final int local_contact_list__Both = 2131690108;

  public static final int local_contact_list__No = 2131690109;

  public static final int local_contact_list__Yes = 2131690110;

  /**
   * Four log_ keys take 2131690111 to 2131690114.
   */
  public static final int log_call_duration = 2131690111;

  public static final int log_incomming_call = 2131690112;

  public static final int log_missed_call = 2131690113;

  public static final int log_outgoing_call = 2131690114;

  public static final int login_phonenr_hint = 2131690115;

  public static final int login_phonenr_msg = 2131690116;

  public static final int low_storage_error = 2131690117;

  public static final int market_words_to_linkify = 2131690118;

  public static final int me = 2131690119;

  /**
   * Auto (2131690120) and AutoGuess (2131690121) are two separate choices, and AutoGuess follows
   * because it extends Auto. No and SRTP are 2131690122 and 2131690123.
   */
  public static final int mediaencryption__Auto = 2131690120;

  public static final int mediaencryption__AutoGuess = 2131690121;

  public static final int mediaencryption__No = 2131690122;

  public static final int mediaencryption__SRTP = 2131690123;

  /**
   * The menu_ prefix covers 89 keys, from menu_about (2131690124) to menu_voicemail (2131690212).
   * It is the largest block outside the sett_ families.
   */
  public static final int menu_about = 2131690124;

  public static final int menu_about_giitalk = 2131690125;

  public static final int menu_about_globaltalk = 2131690126;

  public static final int menu_accept = 2131690127;

  public static final int menu_account_link = 2131690128;

  public static final int menu_account_link_2 = 2131690129;

  public static final int menu_add_contacts = 2131690130;

  public static final int menu_add_edit_ct_save = 2131690131;

  public static final int menu_add_shortcut = 2131690132;

  public static final int menu_add_video = 2131690133;

  public static final int menu_appstat = 2131690134;

  public static final int menu_block_contact = 2131690135;

  public static final int menu_bluetooth = 2131690136;

  public static final int menu_call = 2131690137;

  public static final int menu_callaccess = 2131690138;

  public static final int menu_callback = 2131690139;

  public static final int menu_chat = 2131690140;

  public static final int menu_chat_clear_history = 2131690141;

  /**
   * Five menu_close_ keys take 2131690142 to 2131690146.
   */
  public static final int menu_close_browser = 2131690142;

  public static final int menu_close_chat = 2131690143;

  public static final int menu_close_filetransfer = 2131690144;

  public static final int menu_close_numpad = 2131690145;

  public static final int menu_close_sms = 2131690146;

  public static final int menu_conference = 2131690147;

  public static final int menu_contact_details = 2131690148;

  public static final int menu_contactspermission = 2131690149;

  public static final int menu_credit_recharge = 2131690150;

  public static final int menu_delete_contact = 2131690151;

  public static final int menu_disable_blf = 2131690152;

  public static final int menu_disconnect = 2131690153;

  public static final int menu_edit_contact = 2131690154;

  public static final int menu_enable_blf = 2131690155;

  public static final int menu_exit = 2131690156;

  public static final int menu_filetransfer = 2131690157;

  public static final int menu_filter_contacts = 2131690158;

  public static final int menu_follow_title = 2131690159;

  public static final int menu_forgotpassword = 2131690160;

  public static final int menu_forward = 2131690161;

  public static final int menu_groupchat = 2131690162;

  public static final int menu_hangup = 2131690163;

  public static final int menu_help = 2131690164;

  public static final int menu_hold = 2131690165;

  public static final int menu_ignore = 2131690166;

  public static final int menu_invite = 2131690167;

  public static final int menu_lastcalldetails = 2131690168;

  public static final int menu_logout = 2131690169;

  public static final int menu_message = 2131690170;

  public static final int menu_multilinecall = 2131690171;

  public static final int menu_mute = 2131690172;

  public static final int menu_mute_all = 2131690173;

  public static final int menu_numpad = 2131690174;

  public static final int menu_p2p = 2131690175;

  public static final int menu_pick_ct = 2131690176;

  public static final int menu_presence_per_user = 2131690177;

  public static final int menu_presence_per_user_title = 2131690178;

  public static final int menu_privacy = 2131690179;

  public static final int menu_proversion = 2131690180;

  public static final int menu_provider_link = 2131690181;

  public static final int menu_reconnect = 2131690182;

  public static final int menu_record_call = 2131690183;

  public static final int menu_reject = 2131690184;

  public static final int menu_save = 2131690185;

  public static final int menu_savesettings = 2131690186;

  public static final int menu_search_contacts = 2131690187;

  public static final int menu_send_log = 2131690188;

  public static final int menu_sendcontact = 2131690189;

  public static final int menu_sendimage = 2131690190;

  public static final int menu_settings = 2131690191;

  public static final int menu_share = 2131690192;

  /**
   * menu_shortcut_call (2131690193) and menu_shortcut_msg (2131690196) are not adjacent. The two
   * menu_shortcut_label_ keys sort between them because "label" falls between "call" and "msg".
   */
  public static final int menu_shortcut_call = 2131690193;

  public static final int menu_shortcut_label_call = 2131690194;

  public static final int menu_shortcut_label_msg = 2131690195;

  public static final int menu_shortcut_msg = 2131690196;

  public static final int menu_showsettings = 2131690197;

  public static final int menu_sms = 2131690198;

  public static final int menu_sort_contacts = 2131690199;

  public static final int menu_speaker = 2131690200;

  public static final int menu_stop_record_call = 2131690201;

  public static final int menu_stop_video = 2131690202;

  public static final int menu_support_chat = 2131690203;

  public static final int menu_switchtoadvanced = 2131690204;

  public static final int menu_switchtobasic = 2131690205;

  public static final int menu_sync_contacts = 2131690206;

  public static final int menu_transfer = 2131690207;

  public static final int menu_unblock_contact = 2131690208;

  public static final int menu_unregexit = 2131690209;

  public static final int menu_videocall = 2131690210;

  public static final int menu_view_logs = 2131690211;

  public static final int menu_voicemail = 2131690212;

  public static final int message_sent = 2131690213;

  public static final int mobile = 2131690214;

  public static final int msg_chat_addct = 2131690215;

  public static final int msg_invite = 2131690216;

  public static final int msg_send_log = 2131690217;

  public static final int msg_type_chat = 2131690218;

  public static final int msg_type_sms = 2131690219;

  public static final int mtrl_chip_close_icon_content_description = 2131690220;

  /**
   * muted, muted_both and muted_mic take 2131690221 to 2131690223. unmuted is far away at
   * 2131691165 because it starts with "u".
   */
  public static final int muted = 2131690221;

  public static final int muted_both = 2131690222;

  public static final int muted_mic = 2131690223;

  public static final int name = 2131690224;

  public static final int native_call_title = 2131690225;

  public static final int nativecall_checkbox = 2131690226;

  public static final int nativecall_text1 = 2131690227;

  public static final int nativecall_text2 = 2131690228;

  public static final int nativecall_text3 = 2131690229;

  /**
   * The new_user_ keys (2131690231 to 2131690233) come before the newuser_ keys (2131690234 to
   * 2131690237) because '_' sorts before 'u'. The two spellings are separate sets of keys.
   */
  public static final int new_msg = 2131690230;

  public static final int new_user_preogress = 2131690231;

  public static final int new_user_reg_title = 2131690232;

  public static final int new_user_reg_uri = 2131690233;

  public static final int newuser_hint_number = 2131690234;

  public static final int newuser_invalid = 2131690235;

  public static final int newuser_label_number = 2131690236;

  public static final int newuser_pleaseenter = 2131690237;

  /**
   * Ten no_ keys take 2131690238 to 2131690247. no_contacts and no_contacts_ext are adjacent, and
   * so are no_settings and no_settings_found.
   */
  public static final int no_accounts = 2131690238;

  public static final int no_call_log = 2131690239;

  public static final int no_camera_permission = 2131690240;

  public static final int no_contacts = 2131690241;

  public static final int no_contacts_ext = 2131690242;

  public static final int no_filters = 2131690243;

  public static final int no_notes = 2131690244;

  public static final int no_results = 2131690245;

  public static final int no_settings = 2131690246;

  public static final int no_settings_found = 2131690247;

  /**
   * Auto, Extra, No and Yes take 2131690248 to 2131690251.
   */
  public static final int normalizenumber__Auto = 2131690248;

  public static final int normalizenumber__Extra = 2131690249;

  public static final int normalizenumber__No = 2131690250;

  public static final int normalizenumber__Yes = 2131690251;

  public static final int not_channel_name = 2131690252;

  public static final int not_channel_name_foreground = 2131690253;

  /**
   * Ten notification_ keys take 2131690254 to 2131690263. notification_missed_call_text
   * (2131690255) comes before notification_missed_calls_text (2131690256) because '_' sorts before
   * 's'.
   */
  public static final int notification_missed_call = 2131690254;

  public static final int notification_missed_call_text = 2131690255;

  public static final int notification_missed_calls_text = 2131690256;

  public static final int notification_missed_chat = 2131690257;

  public static final int notification_missed_chat_text = 2131690258;

  public static final int notification_missed_new_messages = 2131690259;

  public static final int notification_missed_sms = 2131690260;

  public static final int notification_missed_sms_text = 2131690261;

  public static final int notification_phone1 = 2131690262;

  public static final int notification_phone2 = 2131690263;

  public static final int nottext_frg = 2131690264;

  public static final int numpad_title = 2131690265;

  public static final int oe_hint = 2131690266;

  public static final int oe_notify = 2131690267;

  /**
   * Always, Auto, No and Resend take 2131690268 to 2131690271.
   */
  public static final int offlinechat__Always = 2131690268;

  public static final int offlinechat__Auto = 2131690269;

  public static final int offlinechat__No = 2131690270;

  public static final int offlinechat__Resend = 2131690271;

  public static final int on_hold = 2131690272;

  public static final int onback_hangup_hint = 2131690273;

  public static final int opening = 2131690274;

  /**
   * Adapt, Default, Running and Saver take 2131690275 to 2131690278.
   */
  public static final int operation_mode__Adapt = 2131690275;

  public static final int operation_mode__Default = 2131690276;

  public static final int operation_mode__Running = 2131690277;

  public static final int operation_mode__Saver = 2131690278;

  public static final int other = 2131690279;

  public static final int p2p_uri = 2131690280;

  public static final int pager = 2131690281;

  public static final int password = 2131690282;

  public static final int password_toggle_content_description = 2131690283;

  public static final int password_verify = 2131690284;

  /**
   * Four path_password_ keys take 2131690285 to 2131690288. The two eye_mask_ forms sit between
   * path_password_eye and path_password_strike_through.
   */
  public static final int path_password_eye = 2131690285;

  public static final int path_password_eye_mask_strike_through = 2131690286;

  public static final int path_password_eye_mask_visible = 2131690287;

  public static final int path_password_strike_through = 2131690288;

  /**
   * The perm_ keys (2131690289 and 2131690290) come before the permission_ keys (2131690291 to
   * 2131690301) because '_' sorts before 'i'. permission_camera_rationale and
   * permission_rationale_camera are two different keys.
   */
  public static final int perm_rationale_callrec = 2131690289;

  public static final int perm_rationale_filetrnasf = 2131690290;

  public static final int permission_camera_rationale = 2131690291;

  public static final int permission_rationale_audio = 2131690292;

  public static final int permission_rationale_callog = 2131690293;

  public static final int permission_rationale_camera = 2131690294;

  public static final int permission_rationale_contacts = 2131690295;

  public static final int permission_rationale_footer = 2131690296;

  public static final int permission_rationale_footer_old = 2131690297;

  public static final int permission_rationale_header = 2131690298;

  public static final int permission_rationale_notifications = 2131690299;

  public static final int permission_rationale_phonestate = 2131690300;

  public static final int permission_rationale_title = 2131690301;

  public static final int phone2phone_textA = 2131690302;

  public static final int phone2phone_textB = 2131690303;

  public static final int phone2phone_title = 2131690304;

  public static final int phone_nr = 2131690305;

  public static final int phone_number = 2131690306;

  public static final int phone_title = 2131690307;

  /**
   * Four phoneacc_ keys take 2131690308 to 2131690311.
   */
  public static final int phoneacc_disable = 2131690308;

  public static final int phoneacc_enable = 2131690309;

  public static final int phoneacc_msg = 2131690310;

  public static final int phoneacc_title = 2131690311;

  public static final int picture = 2131690312;

  public static final int picture_msg = 2131690313;

  /**
   * Also, Always, Auto and No take 2131690314 to 2131690317.
   */
  public static final int playdisc__Also = 2131690314;

  public static final int playdisc__Always = 2131690315;

  public static final int playdisc__Auto = 2131690316;

  public static final int playdisc__No = 2131690317;

  /**
   * The longer For_incomming_and_outgoing_calls (2131690318) comes before For_incomming_calls
   * (2131690319) because "_and" sorts before "_calls". No is 2131690320.
   */
  public static final int playring__For_incomming_and_outgoing_calls = 2131690318;

  public static final int playring__For_incomming_calls = 2131690319;

  public static final int playring__No = 2131690320;

  /**
   * Automatic, No and Yes take 2131690321 to 2131690323.
   */
  public static final int plc_orig__Automatic = 2131690321;

  public static final int plc_orig__No = 2131690322;

  public static final int plc_orig__Yes = 2131690323;

  public static final int please_enter = 2131690324;

  public static final int popup_advsett_msg = 2131690325;

  /**
   * Twelve choices take 2131690326 to 2131690337, led by Auto where codec__ has Optimal in its
   * middle. The distance to the matching codec__ choice is therefore not fixed: G729 differs by
   * 532 (2131690327 minus 2131689795), while PCMA differs by 531 (2131690333 minus 2131689802).
   */
  public static final int prefcodec__Auto = 2131690326;

  public static final int prefcodec__G729 = 2131690327;

  public static final int prefcodec__GSM = 2131690328;

  public static final int prefcodec__OPUS_NB = 2131690329;

  public static final int prefcodec__OPUS_SWB = 2131690330;

  public static final int prefcodec__OPUS_UWB = 2131690331;

  public static final int prefcodec__OPUS_WB = 2131690332;

  public static final int prefcodec__PCMA = 2131690333;

  public static final int prefcodec__PCMU = 2131690334;

  public static final int prefcodec__SPEEX = 2131690335;

  public static final int prefcodec__SPEEX_WB = 2131690336;

  public static final int prefcodec__iLBC = 2131690337;

  public static final int prefcodec_msg1 = 2131690338;

  /**
   * pres_disabled, pres_req_msg and pres_req_title take 2131690339 to 2131690341.
   * presence_alert_title (2131690342) and presreq_cb (2131690343) follow by spelling.
   */
  public static final int pres_disabled = 2131690339;

  public static final int pres_req_msg = 2131690340;

  public static final int pres_req_title = 2131690341;

  public static final int presence_alert_title = 2131690342;

  public static final int presreq_cb = 2131690343;

  public static final int privacy_policy = 2131690344;

  public static final int privacy_policy_uri = 2131690345;

  public static final int project_id = 2131690346;

  public static final int proversion_content_text = 2131690347;

  public static final int provider_uri = 2131690348;

  /**
   * Hardware, No and Software take 2131690349 to 2131690351.
   */
  public static final int proximitysensor__Hardware = 2131690349;

  public static final int proximitysensor__No = 2131690350;

  public static final int proximitysensor__Software = 2131690351;

  public static final int qr_instructions = 2131690352;

  public static final int qr_warn_message = 2131690353;

  public static final int rate_like_msg = 2131690354;

  public static final int rate_like_title = 2131690355;

  public static final int rating_minute = 2131690356;

  public static final int rating_uri = 2131690357;

  public static final int recent_details = 2131690358;

  public static final int recent_unpin = 2131690359;

  /**
   * Always, Auto and No take 2131690360 to 2131690362.
   */
  public static final int recentcontacts__Always = 2131690360;

  public static final int recentcontacts__Auto = 2131690361;

  public static final int recentcontacts__No = 2131690362;

  public static final int recharge_uri = 2131690363;

  /**
   * Auto_Guess, No and Yes take 2131690364 to 2131690366.
   */
  public static final int register__Auto_Guess = 2131690364;

  public static final int register__No = 2131690365;

  public static final int register__Yes = 2131690366;

  /**
   * Three busy-handling groups follow in a row. rejectonphonebusy__ has three choices (2131690367
   * to 2131690369), rejectonvoipbusy__ has four including Auto (2131690370 to 2131690373), and
   * rejectphoneonvoipbusy__ has two (2131690374 and 2131690375). Allow_calls exists in all three,
   * each time with a different value.
   */
  public static final int rejectonphonebusy__Allow_calls = 2131690367;

  public static final int rejectonphonebusy__Forward_calls = 2131690368;

  public static final int rejectonphonebusy__Reject_calls = 2131690369;

  public static final int rejectonvoipbusy__Allow_calls = 2131690370;

  public static final int rejectonvoipbusy__Auto = 2131690371;

  public static final int rejectonvoipbusy__Forward_calls = 2131690372;

  public static final int rejectonvoipbusy__Reject_calls = 2131690373;

  public static final int rejectphoneonvoipbusy__Allow_calls = 2131690374;

  public static final int rejectphoneonvoipbusy__Reject_calls = 2131690375;

  /**
   * rejectphoneonvoipbusy_notenabled (2131690376) has a single underscore, so it is a separate key
   * and not a choice of the group just above.
   */
  public static final int rejectphoneonvoipbusy_notenabled = 2131690376;

  /**
   * Always, ExitUnreg and No take 2131690377 to 2131690379.
   */
  public static final int removefromtask__Always = 2131690377;

  public static final int removefromtask__ExitUnreg = 2131690378;

  public static final int removefromtask__No = 2131690379;

  public static final int reset_settings_msg = 2131690380;

  public static final int reset_settings_msg2 = 2131690381;

  public static final int rewrite_rules = 2131690382;

  /**
   * No, Only and Yes take 2131690383 to 2131690385.
   */
  public static final int ringincall__No = 2131690383;

  public static final int ringincall__Only = 2131690384;

  public static final int ringincall__Yes = 2131690385;

  /**
   * Ringtone1 to Ringtone3 take 2131690386 to 2131690388. ringtone_title follows at 2131690389
   * because '_' (95) sorts after '_' followed by capital 'R' in the choice names.
   */
  public static final int ringtone__Ringtone1 = 2131690386;

  public static final int ringtone__Ringtone2 = 2131690387;

  public static final int ringtone__Ringtone3 = 2131690388;

  public static final int ringtone_title = 2131690389;

  /**
   * Auto, No, Yes and Yes_Foreground take 2131690390 to 2131690393.
   */
  public static final int runservice__Auto = 2131690390;

  public static final int runservice__No = 2131690391;

  public static final int runservice__Yes = 2131690392;

  public static final int runservice__Yes_Foreground = 2131690393;

  /**
   * The rwr_ prefix covers 38 keys, 2131690394 to 2131690431. The bare rwr_action (2131690394)
   * comes just before its eleven rwr_action_ variants (2131690395 to 2131690405).
   */
  public static final int rwr_action = 2131690394;

  public static final int rwr_action_add_prefix = 2131690395;

  public static final int rwr_action_add_suffix = 2131690396;

  public static final int rwr_action_auto_answer = 2131690397;

  public static final int rwr_action_auto_ignore = 2131690398;

  public static final int rwr_action_forward = 2131690399;

  public static final int rwr_action_reject = 2131690400;

  public static final int rwr_action_remove = 2131690401;

  public static final int rwr_action_rewrite = 2131690402;

  public static final int rwr_action_rewrite_all = 2131690403;

  public static final int rwr_action_rewrite_from = 2131690404;

  public static final int rwr_action_string = 2131690405;

  /**
   * Seven rwr_apply_ keys take 2131690406 to 2131690412. The not_begins and not_containes keys sit
   * between matches and startwith by spelling.
   */
  public static final int rwr_apply_all = 2131690406;

  public static final int rwr_apply_containes = 2131690407;

  public static final int rwr_apply_ends_with = 2131690408;

  public static final int rwr_apply_matches = 2131690409;

  public static final int rwr_apply_not_begins = 2131690410;

  public static final int rwr_apply_not_containes = 2131690411;

  public static final int rwr_apply_startwith = 2131690412;

  public static final int rwr_calls = 2131690413;

  /**
   * Six rwr_calltype_ keys take 2131690414 to 2131690419. rwr_calltype_all and
   * rwr_calltype_all_calls are separate keys.
   */
  public static final int rwr_calltype_all = 2131690414;

  public static final int rwr_calltype_all_calls = 2131690415;

  public static final int rwr_calltype_in = 2131690416;

  public static final int rwr_calltype_incoming_all = 2131690417;

  public static final int rwr_calltype_out = 2131690418;

  public static final int rwr_calltype_outgoing_all = 2131690419;

  public static final int rwr_char = 2131690420;

  public static final int rwr_checbox_label = 2131690421;

  /**
   * Seven rwr_err_ keys take 2131690422 to 2131690428.
   */
  public static final int rwr_err_action = 2131690422;

  public static final int rwr_err_action_select = 2131690423;

  public static final int rwr_err_apply_input = 2131690424;

  public static final int rwr_err_apply_select = 2131690425;

  public static final int rwr_err_invalid_name = 2131690426;

  public static final int rwr_err_minlen_input = 2131690427;

  public static final int rwr_err_minlen_input2 = 2131690428;

  public static final int rwr_min_len = 2131690429;

  public static final int rwr_name = 2131690430;

  public static final int rwr_number = 2131690431;

  /**
   * save_to_contacts_msg and _title (2131690432 and 2131690433) come before the savetocontacts__
   * choices (2131690434 to 2131690436) because '_' sorts before 't'.
   */
  public static final int save_to_contacts_msg = 2131690432;

  public static final int save_to_contacts_title = 2131690433;

  public static final int savetocontacts__Ask = 2131690434;

  public static final int savetocontacts__No = 2131690435;

  public static final int savetocontacts__Yes = 2131690436;

  public static final int saving = 2131690437;

  /**
   * Auto, Force and No take 2131690438 to 2131690440, and screenrotation__ follows with Auto, No
   * and Yes at 2131690441 to 2131690443.
   */
  public static final int scheduledwakeup__Auto = 2131690438;

  public static final int scheduledwakeup__Force = 2131690439;

  public static final int scheduledwakeup__No = 2131690440;

  public static final int screenrotation__Auto = 2131690441;

  public static final int screenrotation__No = 2131690442;

  public static final int screenrotation__Yes = 2131690443;

  public static final int scv_login = 2131690444;

  public static final int scvlabel = 2131690445;

  public static final int scvphone_hint = 2131690446;

  public static final int scvtitle = 2131690447;

  public static final int search_contacts = 2131690448;

  public static final int search_menu_title = 2131690449;

  public static final int search_sett_hide = 2131690450;

  public static final int search_sett_show = 2131690451;

  public static final int select_contact_message = 2131690452;

  public static final int select_contact_title = 2131690453;

  public static final int send_dtmf = 2131690454;

  public static final int send_logs_msg = 2131690455;

  public static final int send_logs_msg_failed = 2131690456;

  public static final int send_message = 2131690457;

  public static final int sending_logs = 2131690458;

  public static final int serveraddressbook_url = 2131690459;

  /**
   * Always, Auto, Never and On_multiple_codec take 2131690460 to 2131690463.
   */
  public static final int setfinalcodec__Always = 2131690460;

  public static final int setfinalcodec__Auto = 2131690461;

  public static final int setfinalcodec__Never = 2131690462;

  public static final int setfinalcodec__On_multiple_codec = 2131690463;

  /**
   * Auto, No and Yes take 2131690464 to 2131690466.
   */
  public static final int setqos__Auto = 2131690464;

  public static final int setqos__No = 2131690465;

  public static final int setqos__Yes = 2131690466;

  /**
   * sett_checkbox_codec (2131690467) comes before the sett_comment_ keys because "ch" sorts before
   * "co".
   */
  public static final int sett_checkbox_codec = 2131690467;

  /**
   * This long-form sett_comment_ family is split into two runs. This first run holds 151 keys,
   * 2131690468 to 2131690618. A second run of 52 keys starts at sett_comment_signalingport
   * (2131690813), because the sett_comment_short_ keys sort between "share" and "signalingport".
   */
  public static final int sett_comment_acceptsrvexpire = 2131690468;

  public static final int sett_comment_accessnumber = 2131690469;

  public static final int sett_comment_accessnumbercalltype = 2131690470;

  public static final int sett_comment_accounts = 2131690471;

  public static final int sett_comment_ackforauthrequest = 2131690472;

  public static final int sett_comment_advancedloginsettings = 2131690473;

  public static final int sett_comment_advancedloginsettings2 = 2131690474;

  public static final int sett_comment_advancedsettings = 2131690475;

  public static final int sett_comment_aec_orig = 2131690476;

  public static final int sett_comment_agc_orig = 2131690477;

  public static final int sett_comment_allowspeedup = 2131690478;

  public static final int sett_comment_alwaysallowlowcodec = 2131690479;

  public static final int sett_comment_androidspeaker = 2131690480;

  public static final int sett_comment_androidvoicerecording = 2131690481;

  public static final int sett_comment_audiobufferlength = 2131690482;

  public static final int sett_comment_audioplayer = 2131690483;

  public static final int sett_comment_audiorecorder = 2131690484;

  public static final int sett_comment_autoanswer_forward = 2131690485;

  public static final int sett_comment_autohold = 2131690486;

  public static final int sett_comment_autoignore = 2131690487;

  public static final int sett_comment_automute = 2131690488;

  public static final int sett_comment_autorestart = 2131690489;

  public static final int sett_comment_autostoponpush = 2131690490;

  public static final int sett_comment_autousebluetooth = 2131690491;

  public static final int sett_comment_backexit = 2131690492;

  public static final int sett_comment_balance_uri = 2131690493;

  public static final int sett_comment_basicsettings = 2131690494;

  public static final int sett_comment_beeponconnect = 2131690495;

  public static final int sett_comment_call_access = 2131690496;

  public static final int sett_comment_callback_accessnumber = 2131690497;

  public static final int sett_comment_callback_mode = 2131690498;

  public static final int sett_comment_callback_uri = 2131690499;

  public static final int sett_comment_callbackonincomingvideo = 2131690500;

  public static final int sett_comment_callforwardonbusy = 2131690501;

  public static final int sett_comment_callforwardonreject = 2131690502;

  public static final int sett_comment_callreceiver = 2131690503;

  public static final int sett_comment_calltimeout = 2131690504;

  public static final int sett_comment_capabilityrequest = 2131690505;

  public static final int sett_comment_cfgcpuspeed = 2131690506;

  public static final int sett_comment_cfgnetworkspeed = 2131690507;

  public static final int sett_comment_cfgvideo = 2131690508;

  public static final int sett_comment_changesptoring = 2131690509;

  public static final int sett_comment_chatsms = 2131690510;

  public static final int sett_comment_checksrvrecords = 2131690511;

  public static final int sett_comment_closecall_timeout = 2131690512;

  public static final int sett_comment_codec = 2131690513;

  public static final int sett_comment_codecframecount = 2131690514;

  public static final int sett_comment_countryprefix = 2131690515;

  public static final int sett_comment_cpualwayspartiallock = 2131690516;

  public static final int sett_comment_customsipheader = 2131690517;

  public static final int sett_comment_defmute = 2131690518;

  public static final int sett_comment_denoise_orig = 2131690519;

  public static final int sett_comment_devtest = 2131690520;

  public static final int sett_comment_dialerintegration = 2131690521;

  public static final int sett_comment_disablewbforpstn = 2131690522;

  public static final int sett_comment_displayname = 2131690523;

  public static final int sett_comment_displayname_login = 2131690524;

  public static final int sett_comment_displaynotification = 2131690525;

  public static final int sett_comment_doublesendrtp = 2131690526;

  public static final int sett_comment_dtmfmode = 2131690527;

  public static final int sett_comment_editbeforecall = 2131690528;

  public static final int sett_comment_email = 2131690529;

  public static final int sett_comment_enableaudio = 2131690530;

  public static final int sett_comment_enableblf = 2131690531;

  public static final int sett_comment_enabledirectcalls = 2131690532;

  public static final int sett_comment_enablepresence = 2131690533;

  public static final int sett_comment_enablepush = 2131690534;

  public static final int sett_comment_encryptionport = 2131690535;

  public static final int sett_comment_entersettings = 2131690536;

  public static final int sett_comment_exclude_favorites = 2131690537;

  public static final int sett_comment_extraoption = 2131690538;

  public static final int sett_comment_filters = 2131690539;

  public static final int sett_comment_fine_tune = 2131690540;

  public static final int sett_comment_focusaudio = 2131690541;

  public static final int sett_comment_forcereregister = 2131690542;

  public static final int sett_comment_forcewifi = 2131690543;

  public static final int sett_comment_fstunserver = 2131690544;

  public static final int sett_comment_hardwaremedia = 2131690545;

  public static final int sett_comment_hidemyidentity = 2131690546;

  public static final int sett_comment_holdtypeonhold = 2131690547;

  public static final int sett_comment_honorairplan = 2131690548;

  public static final int sett_comment_honordatasaver = 2131690549;

  public static final int sett_comment_honordnd = 2131690550;

  public static final int sett_comment_incomingcallalert = 2131690551;

  public static final int sett_comment_integrateifwifionly = 2131690552;

  public static final int sett_comment_jittersize = 2131690553;

  public static final int sett_comment_keepaliveival = 2131690554;

  public static final int sett_comment_keepcallhistory = 2131690555;

  public static final int sett_comment_keepdeviceawakeincall = 2131690556;

  public static final int sett_comment_keypadfeedback = 2131690557;

  public static final int sett_comment_killonexit = 2131690558;

  public static final int sett_comment_local_contact_list = 2131690559;

  public static final int sett_comment_log = 2131690560;

  public static final int sett_comment_log_1 = 2131690561;

  public static final int sett_comment_loglevel = 2131690562;

  public static final int sett_comment_mediaencryption = 2131690563;

  public static final int sett_comment_moresettings = 2131690564;

  public static final int sett_comment_multiplecalls = 2131690565;

  public static final int sett_comment_nativefilterallow = 2131690566;

  public static final int sett_comment_nativefilterblock = 2131690567;

  public static final int sett_comment_natopenpackets = 2131690568;

  public static final int sett_comment_new_user_artcl = 2131690569;

  public static final int sett_comment_normalizenumber = 2131690570;

  public static final int sett_comment_numrewriterulesadv = 2131690571;

  public static final int sett_comment_offlinechat = 2131690572;

  public static final int sett_comment_operation_mode = 2131690573;

  public static final int sett_comment_p2p_uri = 2131690574;

  public static final int sett_comment_page_title = 2131690575;

  public static final int sett_comment_password = 2131690576;

  public static final int sett_comment_playdisc = 2131690577;

  public static final int sett_comment_playring = 2131690578;

  public static final int sett_comment_plc_orig = 2131690579;

  public static final int sett_comment_prack = 2131690580;

  public static final int sett_comment_prefcodec = 2131690581;

  public static final int sett_comment_presencestatus = 2131690582;

  public static final int sett_comment_profilepicture = 2131690583;

  public static final int sett_comment_profilestatustext = 2131690584;

  public static final int sett_comment_proximitysensor = 2131690585;

  public static final int sett_comment_proxyaddress = 2131690586;

  public static final int sett_comment_rating_uri = 2131690587;

  public static final int sett_comment_realm = 2131690588;

  public static final int sett_comment_realm_login = 2131690589;

  public static final int sett_comment_recentcontacts = 2131690590;

  public static final int sett_comment_recharge_artcl = 2131690591;

  public static final int sett_comment_register = 2131690592;

  public static final int sett_comment_registerinterval = 2131690593;

  public static final int sett_comment_rejectonphonebusy = 2131690594;

  public static final int sett_comment_rejectonvoipbusy = 2131690595;

  public static final int sett_comment_rejectphoneonvoipbusy = 2131690596;

  public static final int sett_comment_removefromtask = 2131690597;

  public static final int sett_comment_reset_settings = 2131690598;

  public static final int sett_comment_ringincall = 2131690599;

  public static final int sett_comment_ringtimeout = 2131690600;

  public static final int sett_comment_ringtone = 2131690601;

  public static final int sett_comment_rtpport = 2131690602;

  public static final int sett_comment_runservice = 2131690603;

  public static final int sett_comment_savetocontacts = 2131690604;

  public static final int sett_comment_scheduledwakeup = 2131690605;

  public static final int sett_comment_screenrotation = 2131690606;

  public static final int sett_comment_sendchatonenter = 2131690607;

  public static final int sett_comment_sendearlymedia = 2131690608;

  public static final int sett_comment_sendrtponmuted = 2131690609;

  /**
   * Five serveraddress_user keys take 2131690610 to 2131690614. Each suffixed variant follows the
   * shorter name it extends.
   */
  public static final int sett_comment_serveraddress_user = 2131690610;

  public static final int sett_comment_serveraddress_user_cryptphone = 2131690611;

  public static final int sett_comment_serveraddress_user_operator = 2131690612;

  public static final int sett_comment_serveraddress_user_tunnel_autoprov = 2131690613;

  public static final int sett_comment_serveraddress_user_tunnel_autoprov_gmsdialer = 2131690614;

  public static final int sett_comment_setfinalcodec = 2131690615;

  public static final int sett_comment_setqos = 2131690616;

  public static final int sett_comment_settobasefunctionality = 2131690617;

  /**
   * sett_comment_share_location (2131690618) is the last long-form key before the short family
   * starts, since "share" sorts before "short".
   */
  public static final int sett_comment_share_location = 2131690618;

  /**
   * The sett_comment_short_ family holds 194 keys, 2131690619 to 2131690812. The long family has
   * 203 keys and sett_display_name_ has 197, so a setting suffix found in one family may have no
   * match in another. For example, sett_comment_displayname_login has no short form.
   */
  public static final int sett_comment_short_acceptsrvexpire = 2131690619;

  public static final int sett_comment_short_accessnumber = 2131690620;

  public static final int sett_comment_short_accessnumbercalltype = 2131690621;

  public static final int sett_comment_short_accounts = 2131690622;

  public static final int sett_comment_short_ackforauthrequest = 2131690623;

  public static final int sett_comment_short_advancedloginsettings = 2131690624;

  public static final int sett_comment_short_advancedloginsettings2 = 2131690625;

  public static final int sett_comment_short_advancedsettings = 2131690626;

  public static final int sett_comment_short_aec_orig = 2131690627;

  public static final int sett_comment_short_agc_orig = 2131690628;

  public static final int sett_comment_short_allowspeedup = 2131690629;

  public static final int sett_comment_short_alwaysallowlowcodec = 2131690630;

  public static final int sett_comment_short_androidspeaker = 2131690631;

  public static final int sett_comment_short_androidvoicerecording = 2131690632;

  public static final int sett_comment_short_audiobufferlength = 2131690633;

  public static final int sett_comment_short_audioplayer = 2131690634;

  public static final int sett_comment_short_audiorecorder = 2131690635;

  public static final int sett_comment_short_autoanswer_forward = 2131690636;

  public static final int sett_comment_short_autohold = 2131690637;

  public static final int sett_comment_short_autoignore = 2131690638;

  public static final int sett_comment_short_automute = 2131690639;

  public static final int sett_comment_short_autorestart = 2131690640;

  public static final int sett_comment_short_autostoponpush = 2131690641;

  public static final int sett_comment_short_autousebluetooth = 2131690642;

  public static final int sett_comment_short_backexit = 2131690643;

  public static final int sett_comment_short_balance_uri = 2131690644;

  public static final int sett_comment_short_basicsettings = 2131690645;

  public static final int sett_comment_short_beeponconnect = 2131690646;

  public static final int sett_comment_short_call_access = 2131690647;

  public static final int sett_comment_short_callback_accessnumber = 2131690648;

  public static final int sett_comment_short_callback_mode = 2131690649;

  public static final int sett_comment_short_callback_uri = 2131690650;

  public static final int sett_comment_short_callbackonincomingvideo = 2131690651;

  public static final int sett_comment_short_callforwardonbusy = 2131690652;

  public static final int sett_comment_short_callforwardonreject = 2131690653;

  public static final int sett_comment_short_callreceiver = 2131690654;

  public static final int sett_comment_short_calltimeout = 2131690655;

  public static final int sett_comment_short_capabilityrequest = 2131690656;

  public static final int sett_comment_short_cfgcpuspeed = 2131690657;

  public static final int sett_comment_short_cfgnetworkspeed = 2131690658;

  public static final int sett_comment_short_cfgvideo = 2131690659;

  public static final int sett_comment_short_changesptoring = 2131690660;

  public static final int sett_comment_short_chatsms = 2131690661;

  public static final int sett_comment_short_checksrvrecords = 2131690662;

  public static final int sett_comment_short_closecall_timeout = 2131690663;

  public static final int sett_comment_short_codec = 2131690664;

  public static final int sett_comment_short_codecframecount = 2131690665;

  public static final int sett_comment_short_countryprefix = 2131690666;

  public static final int sett_comment_short_cpualwayspartiallock = 2131690667;

  public static final int sett_comment_short_customsipheader = 2131690668;

  public static final int sett_comment_short_defmute = 2131690669;

  public static final int sett_comment_short_denoise_orig = 2131690670;

  public static final int sett_comment_short_devtest = 2131690671;

  public static final int sett_comment_short_dialerintegration = 2131690672;

  public static final int sett_comment_short_disablewbforpstn = 2131690673;

  public static final int sett_comment_short_displayname = 2131690674;

  public static final int sett_comment_short_displaynotification = 2131690675;

  public static final int sett_comment_short_doublesendrtp = 2131690676;

  public static final int sett_comment_short_dtmfmode = 2131690677;

  public static final int sett_comment_short_editbeforecall = 2131690678;

  public static final int sett_comment_short_email = 2131690679;

  public static final int sett_comment_short_enableaudio = 2131690680;

  public static final int sett_comment_short_enableblf = 2131690681;

  public static final int sett_comment_short_enabledirectcalls = 2131690682;

  public static final int sett_comment_short_enablepresence = 2131690683;

  public static final int sett_comment_short_enablepush = 2131690684;

  public static final int sett_comment_short_encryptionport = 2131690685;

  public static final int sett_comment_short_entersettings = 2131690686;

  public static final int sett_comment_short_exclude_favorites = 2131690687;

  public static final int sett_comment_short_extraoption = 2131690688;

  public static final int sett_comment_short_filters = 2131690689;

  public static final int sett_comment_short_fine_tune = 2131690690;

  public static final int sett_comment_short_focusaudio = 2131690691;

  public static final int sett_comment_short_forcereregister = 2131690692;

  public static final int sett_comment_short_forcewifi = 2131690693;

  public static final int sett_comment_short_fstunserver = 2131690694;

  public static final int sett_comment_short_hardwaremedia = 2131690695;

  public static final int sett_comment_short_hidemyidentity = 2131690696;

  public static final int sett_comment_short_holdtypeonhold = 2131690697;

  public static final int sett_comment_short_honorairplan = 2131690698;

  public static final int sett_comment_short_honordatasaver = 2131690699;

  public static final int sett_comment_short_honordnd = 2131690700;

  public static final int sett_comment_short_incomingcallalert = 2131690701;

  public static final int sett_comment_short_integrateifwifionly = 2131690702;

  public static final int sett_comment_short_jittersize = 2131690703;

  public static final int sett_comment_short_keepaliveival = 2131690704;

  public static final int sett_comment_short_keepcallhistory = 2131690705;

  public static final int sett_comment_short_keepdeviceawakeincall = 2131690706;

  public static final int sett_comment_short_keypadfeedback = 2131690707;

  public static final int sett_comment_short_killonexit = 2131690708;

  public static final int sett_comment_short_local_contact_list = 2131690709;

  public static final int sett_comment_short_log = 2131690710;

  public static final int sett_comment_short_loglevel = 2131690711;

  public static final int sett_comment_short_mediaencryption = 2131690712;

  public static final int sett_comment_short_moresettings = 2131690713;

  public static final int sett_comment_short_multiplecalls = 2131690714;

  public static final int sett_comment_short_nativefilterallow = 2131690715;

  public static final int sett_comment_short_nativefilterblock = 2131690716;

  public static final int sett_comment_short_natopenpackets = 2131690717;

  public static final int sett_comment_short_new_user_artcl = 2131690718;

  public static final int sett_comment_short_normalizenumber = 2131690719;

  public static final int sett_comment_short_numrewriterulesadv = 2131690720;

  public static final int sett_comment_short_offlinechat = 2131690721;

  public static final int sett_comment_short_operation_mode = 2131690722;

  public static final int sett_comment_short_p2p_uri = 2131690723;

  /**
   * The short family has password and password2 (2131690724 and 2131690725). The long family has
   * only sett_comment_password, at 2131690576.
   */
  public static final int sett_comment_short_password = 2131690724;

  public static final int sett_comment_short_password2 = 2131690725;

  public static final int sett_comment_short_playdisc = 2131690726;

  public static final int sett_comment_short_playring = 2131690727;

  public static final int sett_comment_short_plc_orig = 2131690728;

  public static final int sett_comment_short_prack = 2131690729;

  public static final int sett_comment_short_prefcodec = 2131690730;

  public static final int sett_comment_short_presencestatus = 2131690731;

  public static final int sett_comment_short_profilepicture = 2131690732;

  public static final int sett_comment_short_profilestatustext = 2131690733;

  public static final int sett_comment_short_proximitysensor = 2131690734;

  public static final int sett_comment_short_proxyaddress = 2131690735;

  public static final int sett_comment_short_rating_uri = 2131690736;

  public static final int sett_comment_short_realm = 2131690737;

  public static final int sett_comment_short_recentcontacts = 2131690738;

  public static final int sett_comment_short_recharge_artcl = 2131690739;

  public static final int sett_comment_short_register = 2131690740;

  public static final int sett_comment_short_registerinterval = 2131690741;

  public static final int sett_comment_short_rejectonphonebusy = 2131690742;

  public static final int sett_comment_short_rejectonvoipbusy = 2131690743;

  public static final int sett_comment_short_rejectphoneonvoipbusy = 2131690744;

  public static final int sett_comment_short_removefromtask = 2131690745;

  public static final int sett_comment_short_reset_settings = 2131690746;

  public static final int sett_comment_short_ringincall = 2131690747;

  public static final int sett_comment_short_ringtimeout = 2131690748;

  public static final int sett_comment_short_ringtone = 2131690749;

  public static final int sett_comment_short_rtpport = 2131690750;

  public static final int sett_comment_short_runservice = 2131690751;

  public static final int sett_comment_short_savetocontacts = 2131690752;

  public static final int sett_comment_short_scheduledwakeup = 2131690753;

  public static final int sett_comment_short_screenrotation = 2131690754;

  public static final int sett_comment_short_sendchatonenter = 2131690755;

  public static final int sett_comment_short_sendearlymedia = 2131690756;

  public static final int sett_comment_short_sendrtponmuted = 2131690757;

  public static final int sett_comment_short_serveraddress_user = 2131690758;

  public static final int sett_comment_short_setfinalcodec = 2131690759;

  public static final int sett_comment_short_setqos = 2131690760;

  public static final int sett_comment_short_settobasefunctionality = 2131690761;

  public static final int sett_comment_short_share_location = 2131690762;

  public static final int sett_comment_short_signalingport = 2131690763;

  public static final int sett_comment_short_silencesupress = 2131690764;

  /**
   * sipusername, sipusername2 and sipusername_login take 2131690765 to 2131690767. The long family
   * has sipusername and sipusername_login but no sipusername2.
   */
  public static final int sett_comment_short_sipusername = 2131690765;

  public static final int sett_comment_short_sipusername2 = 2131690766;

  public static final int sett_comment_short_sipusername_login = 2131690767;

  public static final int sett_comment_short_sms_uri = 2131690768;

  public static final int sett_comment_short_speakermode = 2131690769;

  public static final int sett_comment_short_speakerphoneoutput = 2131690770;

  public static final int sett_comment_short_speakerphoneplayer = 2131690771;

  public static final int sett_comment_short_storecallhistory = 2131690772;

  public static final int sett_comment_short_submenu_advanced = 2131690773;

  public static final int sett_comment_short_submenu_advanced_artcl = 2131690774;

  public static final int sett_comment_short_submenu_calldivert = 2131690775;

  public static final int sett_comment_short_submenu_calldivert_advanced = 2131690776;

  public static final int sett_comment_short_submenu_general = 2131690777;

  public static final int sett_comment_short_submenu_integrate = 2131690778;

  public static final int sett_comment_short_submenu_media = 2131690779;

  public static final int sett_comment_short_submenu_profile = 2131690780;

  public static final int sett_comment_short_submenu_sipsettings = 2131690781;

  public static final int sett_comment_short_submenu_sounddevicevolume = 2131690782;

  public static final int sett_comment_short_submenu_video = 2131690783;

  public static final int sett_comment_short_techprefix = 2131690784;

  public static final int sett_comment_short_textmessaging = 2131690785;

  public static final int sett_comment_short_theme = 2131690786;

  public static final int sett_comment_short_transfertype = 2131690787;

  public static final int sett_comment_short_transfwithreplace = 2131690788;

  public static final int sett_comment_short_transport = 2131690789;

  public static final int sett_comment_short_unlockphone = 2131690790;

  public static final int sett_comment_short_use_fast_ice = 2131690791;

  public static final int sett_comment_short_use_h263 = 2131690792;

  public static final int sett_comment_short_use_h264 = 2131690793;

  public static final int sett_comment_short_use_rport = 2131690794;

  public static final int sett_comment_short_use_stun = 2131690795;

  public static final int sett_comment_short_use_vp8 = 2131690796;

  public static final int sett_comment_short_use_vp9 = 2131690797;

  public static final int sett_comment_short_username = 2131690798;

  public static final int sett_comment_short_useroutingapi = 2131690799;

  public static final int sett_comment_short_usetunneling = 2131690800;

  public static final int sett_comment_short_usevoip = 2131690801;

  public static final int sett_comment_short_vibrate = 2131690802;

  public static final int sett_comment_short_vibrateoncall = 2131690803;

  public static final int sett_comment_short_video_bandwidth = 2131690804;

  public static final int sett_comment_short_video_fps = 2131690805;

  public static final int sett_comment_short_video_height = 2131690806;

  public static final int sett_comment_short_video_profile = 2131690807;

  public static final int sett_comment_short_video_width = 2131690808;

  public static final int sett_comment_short_voicemail = 2131690809;

  public static final int sett_comment_short_volumein = 2131690810;

  public static final int sett_comment_short_volumeout = 2131690811;

  public static final int sett_comment_short_wifionly = 2131690812;

  /**
   * The long-form sett_comment_ run resumes here with 52 keys, 2131690813 to 2131690864. So a
   * long-form value alone does not show whether it is before or after the short family.
   */
  public static final int sett_comment_signalingport = 2131690813;

  public static final int sett_comment_silencesupress = 2131690814;

  public static final int sett_comment_sipusername = 2131690815;

  public static final int sett_comment_sipusername_login = 2131690816;

  public static final int sett_comment_sms_uri = 2131690817;

  public static final int sett_comment_speakermode = 2131690818;

  public static final int sett_comment_speakerphoneoutput = 2131690819;

  public static final int sett_comment_speakerphoneplayer = 2131690820;

  public static final int sett_comment_storecallhistory = 2131690821;

  public static final int sett_comment_submenu_advanced = 2131690822;

  public static final int sett_comment_submenu_advanced_artcl = 2131690823;

  public static final int sett_comment_submenu_calldivert = 2131690824;

  public static final int sett_comment_submenu_calldivert_advanced = 2131690825;

  public static final int sett_comment_submenu_general = 2131690826;

  public static final int sett_comment_submenu_integrate = 2131690827;

  public static final int sett_comment_submenu_media = 2131690828;

  public static final int sett_comment_submenu_profile = 2131690829;

  public static final int sett_comment_submenu_sipsettings = 2131690830;

  public static final int sett_comment_submenu_sounddevicevolume = 2131690831;

  public static final int sett_comment_submenu_video = 2131690832;

  public static final int sett_comment_techprefix = 2131690833;

  public static final int sett_comment_textmessaging = 2131690834;

  public static final int sett_comment_theme = 2131690835;

  public static final int sett_comment_transfertype = 2131690836;

  public static final int sett_comment_transfwithreplace = 2131690837;

  public static final int sett_comment_transport = 2131690838;

  public static final int sett_comment_unlockphone = 2131690839;

  public static final int sett_comment_use_fast_ice = 2131690840;

  public static final int sett_comment_use_h263 = 2131690841;

  public static final int sett_comment_use_h264 = 2131690842;

  public static final int sett_comment_use_rport = 2131690843;

  public static final int sett_comment_use_stun = 2131690844;

  public static final int sett_comment_use_vp8 = 2131690845;

  public static final int sett_comment_use_vp9 = 2131690846;

  public static final int sett_comment_username = 2131690847;

  public static final int sett_comment_username_login = 2131690848;

  public static final int sett_comment_useroutingapi = 2131690849;

  public static final int sett_comment_usetunneling = 2131690850;

  /**
   * usetunneling_1 and usetunneling_2 (2131690851 and 2131690852) follow sett_comment_usetunneling
   * and exist only in the long family.
   */
  public static final int sett_comment_usetunneling_1 = 2131690851;

  public static final int sett_comment_usetunneling_2 = 2131690852;

  public static final int sett_comment_usevoip = 2131690853;

  public static final int sett_comment_vibrate = 2131690854;

  public static final int sett_comment_vibrateoncall = 2131690855;

  public static final int sett_comment_video_bandwidth = 2131690856;

  public static final int sett_comment_video_fps = 2131690857;

  public static final int sett_comment_video_height = 2131690858;

  public static final int sett_comment_video_profile = 2131690859;

  public static final int sett_comment_video_width = 2131690860;

  public static final int sett_comment_voicemail = 2131690861;

  public static final int sett_comment_volumein = 2131690862;

  public static final int sett_comment_volumeout = 2131690863;

  public static final int sett_comment_wifionly = 2131690864;

  /**
   * sett_disabled (2131690865) sits between the comment and display-name families. sett_enabled is
   * far down at 2131691063, after the display names.
   */
  public static final int sett_disabled = 2131690865;

  /**
   * The sett_display_name_ family holds 197 keys, 2131690866 to 2131691062.
   */
  public static final int sett_display_name_acceptsrvexpire = 2131690866;

  public static final int sett_display_name_accessnumber = 2131690867;

  public static final int sett_display_name_accessnumbercalltype = 2131690868;

  public static final int sett_display_name_accounts = 2131690869;

  public static final int sett_display_name_ackforauthrequest = 2131690870;

  public static final int sett_display_name_advancedloginsettings = 2131690871;

  public static final int sett_display_name_advancedloginsettings2 = 2131690872;

  public static final int sett_display_name_advancedsettings = 2131690873;

  public static final int sett_display_name_aec_orig = 2131690874;

  public static final int sett_display_name_agc_orig = 2131690875;

  public static final int sett_display_name_allowspeedup = 2131690876;

  public static final int sett_display_name_alwaysallowlowcodec = 2131690877;

  public static final int sett_display_name_androidspeaker = 2131690878;

  public static final int sett_display_name_androidvoicerecording = 2131690879;

  public static final int sett_display_name_audiobufferlength = 2131690880;

  public static final int sett_display_name_audioplayer = 2131690881;

  public static final int sett_display_name_audiorecorder = 2131690882;

  public static final int sett_display_name_autoanswer_forward = 2131690883;

  public static final int sett_display_name_autohold = 2131690884;

  public static final int sett_display_name_autoignore = 2131690885;

  public static final int sett_display_name_automute = 2131690886;

  public static final int sett_display_name_autorestart = 2131690887;

  public static final int sett_display_name_autostoponpush = 2131690888;

  public static final int sett_display_name_autousebluetooth = 2131690889;

  public static final int sett_display_name_backexit = 2131690890;

  public static final int sett_display_name_balance_uri = 2131690891;

  public static final int sett_display_name_basicsettings = 2131690892;

  public static final int sett_display_name_beeponconnect = 2131690893;

  public static final int sett_display_name_call_access = 2131690894;

  public static final int sett_display_name_callback_accessnumber = 2131690895;

  public static final int sett_display_name_callback_mode = 2131690896;

  public static final int sett_display_name_callback_uri = 2131690897;

  public static final int sett_display_name_callbackonincomingvideo = 2131690898;

  public static final int sett_display_name_callforwardonbusy = 2131690899;

  public static final int sett_display_name_callforwardonreject = 2131690900;

  public static final int sett_display_name_callreceiver = 2131690901;

  public static final int sett_display_name_calltimeout = 2131690902;

  public static final int sett_display_name_capabilityrequest = 2131690903;

  public static final int sett_display_name_cfgcpuspeed = 2131690904;

  public static final int sett_display_name_cfgnetworkspeed = 2131690905;

  public static final int sett_display_name_cfgvideo = 2131690906;

  public static final int sett_display_name_changesptoring = 2131690907;

  public static final int sett_display_name_chatsms = 2131690908;

  public static final int sett_display_name_checksrvrecords = 2131690909;

  public static final int sett_display_name_closecall_timeout = 2131690910;

  public static final int sett_display_name_codec = 2131690911;

  public static final int sett_display_name_codecframecount = 2131690912;

  public static final int sett_display_name_countryprefix = 2131690913;

  public static final int sett_display_name_cpualwayspartiallock = 2131690914;

  public static final int sett_display_name_customsipheader = 2131690915;

  public static final int sett_display_name_defmute = 2131690916;

  public static final int sett_display_name_denoise_orig = 2131690917;

  public static final int sett_display_name_devtest = 2131690918;

  public static final int sett_display_name_dialerintegration = 2131690919;

  public static final int sett_display_name_disablewbforpstn = 2131690920;

  public static final int sett_display_name_displayname = 2131690921;

  public static final int sett_display_name_displaynotification = 2131690922;

  public static final int sett_display_name_doublesendrtp = 2131690923;

  public static final int sett_display_name_dtmfmode = 2131690924;

  public static final int sett_display_name_editbeforecall = 2131690925;

  public static final int sett_display_name_email = 2131690926;

  public static final int sett_display_name_enableaudio = 2131690927;

  public static final int sett_display_name_enableblf = 2131690928;

  public static final int sett_display_name_enabledirectcalls = 2131690929;

  public static final int sett_display_name_enablepresence = 2131690930;

  public static final int sett_display_name_enablepush = 2131690931;

  public static final int sett_display_name_encryptionport = 2131690932;

  public static final int sett_display_name_entersettings = 2131690933;

  public static final int sett_display_name_exclude_favorites = 2131690934;

  public static final int sett_display_name_extraoption = 2131690935;

  public static final int sett_display_name_filters = 2131690936;

  public static final int sett_display_name_fine_tune = 2131690937;

  public static final int sett_display_name_focusaudio = 2131690938;

  public static final int sett_display_name_forcereregister = 2131690939;

  public static final int sett_display_name_forcewifi = 2131690940;

  public static final int sett_display_name_fstunserver = 2131690941;

  public static final int sett_display_name_hardwaremedia = 2131690942;

  public static final int sett_display_name_hidemyidentity = 2131690943;

  public static final int sett_display_name_holdtypeonhold = 2131690944;

  public static final int sett_display_name_honorairplan = 2131690945;

  public static final int sett_display_name_honordatasaver = 2131690946;

  public static final int sett_display_name_honordnd = 2131690947;

  public static final int sett_display_name_incomingcallalert = 2131690948;

  public static final int sett_display_name_integrateifwifionly = 2131690949;

  public static final int sett_display_name_jittersize = 2131690950;

  public static final int sett_display_name_keepaliveival = 2131690951;

  public static final int sett_display_name_keepcallhistory = 2131690952;

  public static final int sett_display_name_keepdeviceawakeincall = 2131690953;

  public static final int sett_display_name_keypadfeedback = 2131690954;

  public static final int sett_display_name_killonexit = 2131690955;

  public static final int sett_display_name_local_contact_list = 2131690956;

  public static final int sett_display_name_log = 2131690957;

  public static final int sett_display_name_loglevel = 2131690958;

  public static final int sett_display_name_mediaencryption = 2131690959;

  public static final int sett_display_name_moresettings = 2131690960;

  public static final int sett_display_name_multiplecalls = 2131690961;

  public static final int sett_display_name_nativefilterallow = 2131690962;

  public static final int sett_display_name_nativefilterblock = 2131690963;

  public static final int sett_display_name_natopenpackets = 2131690964;

  public static final int sett_display_name_new_user_artcl = 2131690965;

  public static final int sett_display_name_normalizenumber = 2131690966;

  public static final int sett_display_name_numrewriterulesadv = 2131690967;

  public static final int sett_display_name_offlinechat = 2131690968;

  public static final int sett_display_name_operation_mode = 2131690969;

  public static final int sett_display_name_p2p_uri = 2131690970;

  public static final int sett_display_name_password = 2131690971;

  public static final int sett_display_name_playdisc = 2131690972;

  public static final int sett_display_name_playring = 2131690973;

  public static final int sett_display_name_plc_orig = 2131690974;

  public static final int sett_display_name_prack = 2131690975;

  public static final int sett_display_name_prefcodec = 2131690976;

  public static final int sett_display_name_presencestatus = 2131690977;

  public static final int sett_display_name_profilepicture = 2131690978;

  public static final int sett_display_name_profilestatustext = 2131690979;

  public static final int sett_display_name_proximitysensor = 2131690980;

  public static final int sett_display_name_proxyaddress = 2131690981;

  /**
   * proxyaddress_login (2131690982) exists only as a display name. Both comment families have only
   * the plain proxyaddress key.
   */
  public static final int sett_display_name_proxyaddress_login = 2131690982;

  public static final int sett_display_name_rating_uri = 2131690983;

  public static final int sett_display_name_realm = 2131690984;

  public static final int sett_display_name_recentcontacts = 2131690985;

  public static final int sett_display_name_recharge_artcl = 2131690986;

  public static final int sett_display_name_register = 2131690987;

  public static final int sett_display_name_registerinterval = 2131690988;

  public static final int sett_display_name_rejectonphonebusy = 2131690989;

  public static final int sett_display_name_rejectonvoipbusy = 2131690990;

  public static final int sett_display_name_rejectphoneonvoipbusy = 2131690991;

  public static final int sett_display_name_removefromtask = 2131690992;

  public static final int sett_display_name_reset_settings = 2131690993;

  public static final int sett_display_name_ringincall = 2131690994;

  public static final int sett_display_name_ringtimeout = 2131690995;

  public static final int sett_display_name_ringtone = 2131690996;

  public static final int sett_display_name_rtpport = 2131690997;

  public static final int sett_display_name_runservice = 2131690998;

  public static final int sett_display_name_savetocontacts = 2131690999;

  public static final int sett_display_name_scheduledwakeup = 2131691000;

  public static final int sett_display_name_screenrotation = 2131691001;

  public static final int sett_display_name_sendchatonenter = 2131691002;

  public static final int sett_display_name_sendearlymedia = 2131691003;

  public static final int sett_display_name_sendrtponmuted = 2131691004;

  public static final int sett_display_name_serveraddress_user = 2131691005;

  public static final int sett_display_name_serveraddress_user_tunnel_autoprov = 2131691006;

  public static final int sett_display_name_setfinalcodec = 2131691007;

  public static final int sett_display_name_setqos = 2131691008;

  public static final int sett_display_name_settobasefunctionality = 2131691009;

  public static final int sett_display_name_share_location = 2131691010;

  public static final int sett_display_name_signalingport = 2131691011;

  public static final int sett_display_name_silencesupress = 2131691012;

  public static final int sett_display_name_sipusername = 2131691013;

  public static final int sett_display_name_sipusername_login = 2131691014;

  public static final int sett_display_name_sms_uri = 2131691015;

  public static final int sett_display_name_speakermode = 2131691016;

  public static final int sett_display_name_speakerphoneoutput = 2131691017;

  public static final int sett_display_name_speakerphoneplayer = 2131691018;

  public static final int sett_display_name_storecallhistory = 2131691019;

  public static final int sett_display_name_submenu_advanced = 2131691020;

  public static final int sett_display_name_submenu_advanced_artcl = 2131691021;

  public static final int sett_display_name_submenu_calldivert = 2131691022;

  public static final int sett_display_name_submenu_calldivert_advanced = 2131691023;

  public static final int sett_display_name_submenu_general = 2131691024;

  /**
   * submenu_general_2 (2131691025) and, below, submenu_media_2 (2131691028) appear only in this
   * family, each right after the key it extends.
   */
  public static final int sett_display_name_submenu_general_2 = 2131691025;

  public static final int sett_display_name_submenu_integrate = 2131691026;

  public static final int sett_display_name_submenu_media = 2131691027;

  public static final int sett_display_name_submenu_media_2 = 2131691028;

  public static final int sett_display_name_submenu_profile = 2131691029;

  public static final int sett_display_name_submenu_sipsettings = 2131691030;

  public static final int sett_display_name_submenu_sounddevicevolume = 2131691031;

  public static final int sett_display_name_submenu_video = 2131691032;

  public static final int sett_display_name_techprefix = 2131691033;

  public static final int sett_display_name_textmessaging = 2131691034;

  public static final int sett_display_name_theme = 2131691035;

  public static final int sett_display_name_transfertype = 2131691036;

  public static final int sett_display_name_transfwithreplace = 2131691037;

  public static final int sett_display_name_transport = 2131691038;

  public static final int sett_display_name_unlockphone = 2131691039;

  public static final int sett_display_name_use_fast_ice = 2131691040;

  public static final int sett_display_name_use_h263 = 2131691041;

  public static final int sett_display_name_use_h264 = 2131691042;

  public static final int sett_display_name_use_rport = 2131691043;

  public static final int sett_display_name_use_stun = 2131691044;

  public static final int sett_display_name_use_vp8 = 2131691045;

  public static final int sett_display_name_use_vp9 = 2131691046;

  public static final int sett_display_name_username = 2131691047;

  public static final int sett_display_name_username_login = 2131691048;

  public static final int sett_display_name_useroutingapi = 2131691049;

  public static final int sett_display_name_usetunneling = 2131691050;

  public static final int sett_display_name_usevoip = 2131691051;

  public static final int sett_display_name_vibrate = 2131691052;

  public static final int sett_display_name_vibrateoncall = 2131691053;

  public static final int sett_display_name_video_bandwidth = 2131691054;

  public static final int sett_display_name_video_fps = 2131691055;

  public static final int sett_display_name_video_height = 2131691056;

  public static final int sett_display_name_video_profile = 2131691057;

  public static final int sett_display_name_video_width = 2131691058;

  public static final int sett_display_name_voicemail = 2131691059;

  public static final int sett_display_name_volumein = 2131691060;

  public static final int sett_display_name_volumeout = 2131691061;

  public static final int sett_display_name_wifionly = 2131691062;

  public static final int sett_enabled = 2131691063;

  /**
   * Six settings_ keys take 2131691064 to 2131691069. settings_title and settings_title_login are
   * adjacent.
   */
  public static final int settings_alert_msg = 2131691064;

  public static final int settings_alert_title = 2131691065;

  public static final int settings_exit_alert_msg = 2131691066;

  public static final int settings_exit_alert_title = 2131691067;

  public static final int settings_title = 2131691068;

  public static final int settings_title_login = 2131691069;

  /**
   * Lower-case no and yes take 2131691070 and 2131691071, following the No/Yes rule.
   */
  public static final int share_location__no = 2131691070;

  public static final int share_location__yes = 2131691071;

  public static final int share_msg = 2131691072;

  public static final int share_text = 2131691073;

  /**
   * Auto, No and Yes take 2131691074 to 2131691076.
   */
  public static final int silencesupress__Auto = 2131691074;

  public static final int silencesupress__No = 2131691075;

  public static final int silencesupress__Yes = 2131691076;

  /**
   * sip_uri (2131691077) and type_sip (2131691163) are separate keys.
   */
  public static final int sip_uri = 2131691077;

  public static final int slide_to_unlock = 2131691078;

  /**
   * Nine sms_ keys take 2131691079 to 2131691087. smslist_title follows at 2131691088 because '_'
   * sorts before 'l'.
   */
  public static final int sms_code_verify_label = 2131691079;

  public static final int sms_code_verify_title = 2131691080;

  public static final int sms_progress = 2131691081;

  public static final int sms_uri = 2131691082;

  public static final int sms_uri_recieve = 2131691083;

  public static final int sms_verification_error1 = 2131691084;

  public static final int sms_verification_error2 = 2131691085;

  public static final int sms_verification_hint = 2131691086;

  public static final int sms_verification_pwdmsg = 2131691087;

  public static final int smslist_title = 2131691088;

  public static final int speaker_off = 2131691089;

  public static final int speaker_on = 2131691090;

  /**
   * Always, Auto and Never take 2131691091 to 2131691093.
   */
  public static final int speakermode__Always = 2131691091;

  public static final int speakermode__Auto = 2131691092;

  public static final int speakermode__Never = 2131691093;

  /**
   * Eight choices take 2131691094 to 2131691101. No_changes (2131691097) comes before Normal
   * (2131691098) because '_' sorts before 'r', and Speaker and Speaker_and_mode are adjacent.
   */
  public static final int speakerphoneoutput__Auto_guess = 2131691094;

  public static final int speakerphoneoutput__Bluetooth = 2131691095;

  public static final int speakerphoneoutput__Mode_only = 2131691096;

  public static final int speakerphoneoutput__No_changes = 2131691097;

  public static final int speakerphoneoutput__Normal = 2131691098;

  public static final int speakerphoneoutput__Speaker = 2131691099;

  public static final int speakerphoneoutput__Speaker_and_mode = 2131691100;

  public static final int speakerphoneoutput__VoIP = 2131691101;

  /**
   * These eight choices mirror audioplayer__ plus No_change. See that group for how the inserted
   * choice moves the offset from 1515 to 1516.
   */
  public static final int speakerphoneplayer__Alarm_stream = 2131691102;

  public static final int speakerphoneplayer__Default = 2131691103;

  public static final int speakerphoneplayer__Music_playback = 2131691104;

  public static final int speakerphoneplayer__No_change = 2131691105;

  public static final int speakerphoneplayer__Notifications_stream = 2131691106;

  public static final int speakerphoneplayer__Ring_stream = 2131691107;

  public static final int speakerphoneplayer__System_sounds = 2131691108;

  public static final int speakerphoneplayer__Voice_call = 2131691109;

  public static final int splash_screen_uri = 2131691110;

  public static final int srvaddr_help = 2131691111;

  public static final int srvaddr_help_customized = 2131691112;

  public static final int stalert_msg = 2131691113;

  public static final int stalert_title = 2131691114;

  public static final int status_bar_notification_info_overflow = 2131691115;

  public static final int stoast = 2131691116;

  /**
   * Local, Local_Native, Native and No_history take 2131691117 to 2131691120.
   */
  public static final int storecallhistory__Local = 2131691117;

  public static final int storecallhistory__Local_Native = 2131691118;

  public static final int storecallhistory__Native = 2131691119;

  public static final int storecallhistory__No_history = 2131691120;

  /**
   * Five sync_ keys take 2131691121 to 2131691125.
   */
  public static final int sync_alert_msg = 2131691121;

  public static final int sync_alert_title = 2131691122;

  public static final int sync_failed = 2131691123;

  public static final int sync_succeded = 2131691124;

  public static final int sync_toast = 2131691125;

  public static final int tabs_orientation_portrait = 2131691126;

  public static final int text_invite1 = 2131691127;

  public static final int text_invite2 = 2131691128;

  /**
   * Eight choices take 2131691129 to 2131691136. The three Disable_ choices are consecutive, and
   * Voip_IM comes before Voip_SMS.
   */
  public static final int textmessaging__Auto_guess_or_Ask = 2131691129;

  public static final int textmessaging__Disable_all = 2131691130;

  public static final int textmessaging__Disable_incoming = 2131691131;

  public static final int textmessaging__Disable_outgoing = 2131691132;

  public static final int textmessaging__Native_SMS = 2131691133;

  public static final int textmessaging__SMS_API = 2131691134;

  public static final int textmessaging__Voip_IM = 2131691135;

  public static final int textmessaging__Voip_SMS = 2131691136;

  public static final int toast_license = 2131691137;

  public static final int toast_log = 2131691138;

  public static final int toast_misssingcontactspermissions = 2131691139;

  public static final int toggle_allcontacts = 2131691140;

  public static final int toggle_servercontacts = 2131691141;

  /**
   * Six choices take 2131691142 to 2131691147. The capitalised four come first, and the lower-case
   * with_conf and with_no_hold come last because of the case rule.
   */
  public static final int transfertype__Attanded = 2131691142;

  public static final int transfertype__Default = 2131691143;

  public static final int transfertype__Unattended_drop = 2131691144;

  public static final int transfertype__Unattended_with_hold = 2131691145;

  public static final int transfertype__with_conf = 2131691146;

  public static final int transfertype__with_no_hold = 2131691147;

  public static final int transfwithreplace__Auto = 2131691148;

  public static final int transfwithreplace__No = 2131691149;

  public static final int transfwithreplace__Yes = 2131691150;

  /**
   * Six choices take 2131691151 to 2131691156. The two HTTP_ choices are adjacent, and TCP, TLS
   * and UDP follow alphabetically.
   */
  public static final int transport__Auto = 2131691151;

  public static final int transport__HTTP_proxy_connect = 2131691152;

  public static final int transport__HTTP_tunneling = 2131691153;

  public static final int transport__TCP = 2131691154;

  public static final int transport__TLS = 2131691155;

  public static final int transport__UDP = 2131691156;

  /**
   * Eight type_ keys take 2131691157 to 2131691164. They are separate from the unprefixed
   * fax_home, home, mobile, pager, other and work keys above.
   */
  public static final int type_fax_home = 2131691157;

  public static final int type_fax_work = 2131691158;

  public static final int type_home = 2131691159;

  public static final int type_mobile = 2131691160;

  public static final int type_other = 2131691161;

  public static final int type_pager = 2131691162;

  public static final int type_sip = 2131691163;

  public static final int type_work = 2131691164;

  public static final int unmuted = 2131691165;

  public static final int update_popup_message = 2131691166;

  public static final int update_popup_title = 2131691167;

  public static final int upload_finished = 2131691168;

  public static final int uploading_logs = 2131691169;

  /**
   * Always, Auto, No and Yes take 2131691170 to 2131691173.
   */
  public static final int use_fast_ice__Always = 2131691170;

  public static final int use_fast_ice__Auto = 2131691171;

  public static final int use_fast_ice__No = 2131691172;

  public static final int use_fast_ice__Yes = 2131691173;

  /**
   * Five choices take 2131691174 to 2131691178.
   */
  public static final int use_rport__Always = 2131691174;

  public static final int use_rport__Even_on_public_ip = 2131691175;

  public static final int use_rport__No = 2131691176;

  public static final int use_rport__On_simmetric_nat = 2131691177;

  public static final int use_rport__Request_but_dont_use = 2131691178;

  /**
   * Ten choices take 2131691179 to 2131691188. Stable_NAT (2131691184) comes before
   * Stable_symetric_NAT (2131691185) because capital 'N' sorts before lower-case 's'. The two
   * Force choices are adjacent at the start of the group.
   */
  public static final int use_stun__Always = 2131691179;

  public static final int use_stun__Force = 2131691180;

  public static final int use_stun__Force_private_IP = 2131691181;

  public static final int use_stun__No = 2131691182;

  public static final int use_stun__On_all_symmetric_NAT = 2131691183;

  public static final int use_stun__Stable_NAT = 2131691184;

  public static final int use_stun__Stable_symetric_NAT = 2131691185;

  public static final int use_stun__Symetric_NAT = 2131691186;

  public static final int use_stun__Use_even_on_public_IP = 2131691187;

  public static final int use_stun__With_stable_NAT_only = 2131691188;

  /**
   * username (2131691189) follows the use_ groups because '_' sorts before 'r'. useroutingapi__
   * comes after it because "usern" sorts before "usero".
   */
  public static final int username = 2131691189;

  public static final int useroutingapi__Auto = 2131691190;

  public static final int useroutingapi__No = 2131691191;

  public static final int useroutingapi__Yes = 2131691192;

  /**
   * Always, Automatic and Never take 2131691193 to 2131691195.
   */
  public static final int usetunneling__Always = 2131691193;

  public static final int usetunneling__Automatic = 2131691194;

  public static final int usetunneling__Never = 2131691195;

  /**
   * Eight lower-case choices take 2131691196 to 2131691203, so always and never are not at the
   * ends. never sits at 2131691200.
   */
  public static final int usevoip__always = 2131691196;

  public static final int usevoip__any_network = 2131691197;

  public static final int usevoip__cannot_register = 2131691198;

  public static final int usevoip__medium_network = 2131691199;

  public static final int usevoip__never = 2131691200;

  public static final int usevoip__no_network = 2131691201;

  public static final int usevoip__on_wifi = 2131691202;

  public static final int usevoip__very_good_network = 2131691203;

  /**
   * Always, Auto, Connect, Disconnect and Never take 2131691204 to 2131691208.
   */
  public static final int vibrate__Always = 2131691204;

  public static final int vibrate__Auto = 2131691205;

  public static final int vibrate__Connect = 2131691206;

  public static final int vibrate__Disconnect = 2131691207;

  public static final int vibrate__Never = 2131691208;

  public static final int video_call = 2131691209;

  /**
   * Six quality choices take 2131691210 to 2131691215, not in quality order: Auto, Extra, High,
   * Low, Medium, Ultra. Low (2131691213) is above High (2131691212).
   */
  public static final int video_profile__Auto = 2131691210;

  public static final int video_profile__Extra = 2131691211;

  public static final int video_profile__High = 2131691212;

  public static final int video_profile__Low = 2131691213;

  public static final int video_profile__Medium = 2131691214;

  public static final int video_profile__Ultra = 2131691215;

  /**
   * voicemail_msg (2131691216) comes before the three voicerec_ keys (2131691217 to 2131691219).
   */
  public static final int voicemail_msg = 2131691216;

  public static final int voicerec_enabled = 2131691217;

  public static final int voicerec_err = 2131691218;

  public static final int voicerec_stop = 2131691219;

  public static final int waiting_call = 2131691220;

  public static final int waiting_msg = 2131691221;

  /**
   * warning (2131691222) comes first, then warning_msg_1 to _3, then warning_never_started and
   * warning_no_new_logs, up to 2131691227.
   */
  public static final int warning = 2131691222;

  public static final int warning_msg_1 = 2131691223;

  public static final int warning_msg_2 = 2131691224;

  public static final int warning_msg_3 = 2131691225;

  public static final int warning_never_started = 2131691226;

  public static final int warning_no_new_logs = 2131691227;

  public static final int whitelist_1 = 2131691228;

  public static final int whitelist_2 = 2131691229;

  /**
   * The choices Block, No and Warn take 2131691230 to 2131691232. wifionly_block and
   * wifionly_warn, with a single underscore, are separate keys at 2131691233 and 2131691234.
   */
  public static final int wifionly__Block = 2131691230;

  public static final int wifionly__No = 2131691231;

  public static final int wifionly__Warn = 2131691232;

  public static final int wifionly_block = 2131691233;

  public static final int wifionly_warn = 2131691234;

  /**
   * This is the last and largest value, 2131691235, which equals the first value 2131689472 plus
   * 1763. That fits 1764 keys that each step up by one.
   */
  public static final int work = 2131691235;
}
