/*
 * Holds a flat table of named int constants that other code can use by name instead of by raw
 * number. The class has no methods and no state beyond these fields, so nothing in it runs except
 * class initialization. Each field is a static final int set from a literal, so the Java compiler
 * copies its value into every class that reads it. The values form one unbroken run in which each
 * is one more than the field before. The fields are laid out in ASCII order of their names, so a
 * name's position alone fixes its number.
 */
package app.log;

/**
 * The class is final, so it cannot be subclassed, and every field is public, so any package can
 * read it. The run starts at 2131296256 and ends at 2131297425, which is exactly 1169 more than
 * the start, so the 1170 fields hold 1170 distinct values. That means any set of them can be case
 * labels in one switch without a duplicate-label error. Every value is positive and well below
 * Integer.MAX_VALUE (2147483647), so adding a small offset cannot overflow. Because the values are
 * inlined, renumbering a field leaves classes compiled earlier holding the old number until they
 * are recompiled.
 */
public final class ViewIds {

    /**
     * Uppercase names come first because ASCII puts 'A' to 'Z' (65 to 90) before 'a' to 'z' (97 to
     * 122). That is why ALT holds the lowest value in the table, 2131296256. The all-uppercase
     * names ALT, CTRL, FUNCTION, META, SHIFT and SYM take 2131296256 through 2131296261 in plain
     * alphabetical order.
     */
    public static final int ALT = 2131296256;

    public static final int CTRL = 2131296257;

    public static final int FUNCTION = 2131296258;

    public static final int META = 2131296259;

    public static final int SHIFT = 2131296260;

    public static final int SYM = 2131296261;

    /**
     * ScanButton falls between SYM and about because names are compared one character at a time by
     * ASCII code. At the second character 'Y' (89) is lower than 'c' (99), so SYM comes first. At
     * the first character 'S' (83) is lower than 'a' (97), so ScanButton comes before every
     * lowercase name. Its value, 2131296262, is SYM plus one, and about follows at 2131296263.
     */
    public static final int ScanButton = 2131296262;

    public static final int about = 2131296263;

    public static final int abouttab_footer = 2131296264;

    public static final int abouttab_webview = 2131296265;

    public static final int ac_advanced_layout = 2131296266;

    public static final int ac_advanced_link = 2131296267;

    /**
     * Each ac_ name ending in _filed is followed at once by its _label twin, and the two differ by
     * exactly one. This is because, after the shared prefix, 'f' (102) sorts before 'l' (108). For
     * example ac_callerid_filed is 2131296268 and ac_callerid_label is 2131296269. The same +1
     * step holds for displayname, friendlyname, password, proxyaddress, realm, regival and server,
     * so a _label value can be found from its _filed partner by adding one.
     */
    public static final int ac_callerid_filed = 2131296268;

    public static final int ac_callerid_label = 2131296269;

    public static final int ac_displayname_filed = 2131296270;

    public static final int ac_displayname_label = 2131296271;

    public static final int ac_friendlyname_filed = 2131296272;

    public static final int ac_friendlyname_label = 2131296273;

    public static final int ac_password_filed = 2131296274;

    public static final int ac_password_label = 2131296275;

    public static final int ac_proxyaddress_filed = 2131296276;

    public static final int ac_proxyaddress_label = 2131296277;

    public static final int ac_realm_filed = 2131296278;

    public static final int ac_realm_label = 2131296279;

    public static final int ac_regival_filed = 2131296280;

    public static final int ac_regival_label = 2131296281;

    public static final int ac_server_filed = 2131296282;

    public static final int ac_server_label = 2131296283;

    public static final int ac_username_filed = 2131296284;

    /**
     * accept, accept_layout and accept_video take 2131296285 to 2131296287. A name that is a
     * prefix of another sorts first, and among the suffixes 'l' comes before 'v'. A check written
     * as a range starting at accept would therefore also match the two longer names, so a test for
     * accept alone needs equality.
     */
    public static final int accept = 2131296285;

    public static final int accept_layout = 2131296286;

    public static final int accept_video = 2131296287;

    public static final int accessibility_action_clickable_span = 2131296288;

    /**
     * The 32 accessibility_custom_action_ fields are numbered in string order of their suffix, not
     * numeric order. _0 is 2131296289 and _1 is 2131296290, then _10 through _19 take 2131296291
     * through 2131296300 before _2 appears at 2131296301. So _0 plus 3 gives 2131296292, which is
     * _11, not _3. Mapping an index to one of these fields cannot be done by adding the index to
     * _0.
     */
    public static final int accessibility_custom_action_0 = 2131296289;

    public static final int accessibility_custom_action_1 = 2131296290;

    public static final int accessibility_custom_action_10 = 2131296291;

    public static final int accessibility_custom_action_11 = 2131296292;

    public static final int accessibility_custom_action_12 = 2131296293;

    public static final int accessibility_custom_action_13 = 2131296294;

    public static final int accessibility_custom_action_14 = 2131296295;

    public static final int accessibility_custom_action_15 = 2131296296;

    public static final int accessibility_custom_action_16 = 2131296297;

    public static final int accessibility_custom_action_17 = 2131296298;

    public static final int accessibility_custom_action_18 = 2131296299;

    public static final int accessibility_custom_action_19 = 2131296300;

    /**
     * _2 comes straight after _19 (2131296301 against 2131296300), and _20 through _29 follow it
     * at 2131296302 through 2131296311. This repeats the earlier pattern one decade up: each
     * two-digit suffix with a given leading digit comes right after the one-digit suffix of that
     * digit.
     */
    public static final int accessibility_custom_action_2 = 2131296301;

    public static final int accessibility_custom_action_20 = 2131296302;

    public static final int accessibility_custom_action_21 = 2131296303;

    public static final int accessibility_custom_action_22 = 2131296304;

    public static final int accessibility_custom_action_23 = 2131296305;

    public static final int accessibility_custom_action_24 = 2131296306;

    public static final int accessibility_custom_action_25 = 2131296307;

    public static final int accessibility_custom_action_26 = 2131296308;

    public static final int accessibility_custom_action_27 = 2131296309;

    public static final int accessibility_custom_action_28 = 2131296310;

    public static final int accessibility_custom_action_29 = 2131296311;

    /**
     * _3 is 2131296312, directly after _29, with _30 and _31 following at 2131296313 and
     * 2131296314. From _4 on, each suffix adds exactly one to the value: _4 is 2131296315 and _9
     * is 2131296320, the largest value in the block. The smallest is _0, so the range _0 to _9
     * inclusive covers all 32 fields and nothing else.
     */
    public static final int accessibility_custom_action_3 = 2131296312;

    public static final int accessibility_custom_action_30 = 2131296313;

    public static final int accessibility_custom_action_31 = 2131296314;

    public static final int accessibility_custom_action_4 = 2131296315;

    public static final int accessibility_custom_action_5 = 2131296316;

    public static final int accessibility_custom_action_6 = 2131296317;

    public static final int accessibility_custom_action_7 = 2131296318;

    public static final int accessibility_custom_action_8 = 2131296319;

    public static final int accessibility_custom_action_9 = 2131296320;

    /**
     * account_name, account_username, accountlink and accounts_row_layout (2131296321 to
     * 2131296324) show how the underscore sorts. '_' is 95, below every lowercase letter, so the
     * account_ names come before accountlink and accounts_row_layout. Between those two, 'l' (108)
     * comes before 's' (115).
     */
    public static final int account_name = 2131296321;

    public static final int account_username = 2131296322;

    public static final int accountlink = 2131296323;

    public static final int accounts_row_layout = 2131296324;

    /**
     * action0 (2131296325) comes before action_bar (2131296326) because '0' (48) is lower than '_'
     * (95). After a shared stem, a digit sorts before an underscore, and an underscore sorts
     * before a lowercase letter.
     */
    public static final int action0 = 2131296325;

    public static final int action_bar = 2131296326;

    public static final int action_bar_activity_content = 2131296327;

    public static final int action_bar_container = 2131296328;

    public static final int action_bar_root = 2131296329;

    public static final int action_bar_spinner = 2131296330;

    public static final int action_bar_subtitle = 2131296331;

    public static final int action_bar_title = 2131296332;

    public static final int action_container = 2131296333;

    public static final int action_context_bar = 2131296334;

    public static final int action_divider = 2131296335;

    public static final int action_image = 2131296336;

    public static final int action_menu_divider = 2131296337;

    public static final int action_menu_presenter = 2131296338;

    public static final int action_mode_bar = 2131296339;

    public static final int action_mode_bar_stub = 2131296340;

    public static final int action_mode_close_button = 2131296341;

    public static final int action_rewrite_from_input = 2131296342;

    public static final int action_rewrite_to_input = 2131296343;

    public static final int action_spinner = 2131296344;

    public static final int action_text = 2131296345;

    /**
     * actionbar_layout (2131296346) comes after every action_ name and before actions
     * (2131296347). After the stem "action", the next characters are '_' (95), 'b' (98) and 's'
     * (115), which sort in that order.
     */
    public static final int actionbar_layout = 2131296346;

    public static final int actions = 2131296347;

    public static final int activity_chooser_view_content = 2131296348;

    public static final int add = 2131296349;

    public static final int add_account = 2131296350;

    public static final int add_edit_contact_title = 2131296351;

    public static final int add_filter = 2131296352;

    public static final int add_nr_field = 2131296353;

    public static final int add_rules = 2131296354;

    public static final int add_sipuri_field = 2131296355;

    public static final int addcontacts = 2131296356;

    /**
     * address and address_label are 2131296357 and 2131296358. Appending _label to a name gives
     * the very next value whenever no other name sorts between the two. The same +1 pairing holds
     * for birthday, callback, country, customdid, destination, email, extra, first_name,
     * forgotpasswordanswer, forgotpasswordquestion, full_name, gender, last_name, password,
     * password_verify, phone_number, picture, privacy_policy and username.
     */
    public static final int address = 2131296357;

    public static final int address_label = 2131296358;

    public static final int adjust_height = 2131296359;

    public static final int adjust_width = 2131296360;

    public static final int advanced_link = 2131296361;

    /**
     * The six aec_ fields take 2131296362 through 2131296367 with nothing between them. Within
     * this table, the test aec_auto <= v && v <= aec_software matches exactly these six values.
     * Any field given a value inside that span would also pass the test.
     */
    public static final int aec_auto = 2131296362;

    public static final int aec_decrease_volume = 2131296363;

    public static final int aec_fast = 2131296364;

    public static final int aec_native = 2131296365;

    public static final int aec_none = 2131296366;

    public static final int aec_software = 2131296367;

    /**
     * alertTitle (2131296368) sorts after aec_software because its second character 'l' (108) is
     * above 'e' (101). It sorts before all because at the third character 'e' is below 'l'.
     * Mixed-case names are placed by raw ASCII code, not by a comparison that ignores case.
     */
    public static final int alertTitle = 2131296368;

    public static final int all = 2131296369;

    public static final int always = 2131296370;

    public static final int android_caller = 2131296371;

    public static final int android_number = 2131296372;

    public static final int app_logo = 2131296373;

    public static final int app_rating_bar = 2131296374;

    public static final int applogo_image_actionbar = 2131296375;

    public static final int applogo_txtleft = 2131296376;

    public static final int applogo_txtleft_actionbar = 2131296377;

    public static final int applogo_txtright = 2131296378;

    public static final int applogo_txtright_actionbar = 2131296379;

    public static final int apply_additional_input = 2131296380;

    public static final int apply_spinner = 2131296381;

    public static final int async = 2131296382;

    public static final int auto = 2131296383;

    /**
     * beginning (2131296384) starts the 'b' names one step after auto (2131296383). The step from
     * the last name of one initial letter to the first of the next is the same +1, and no values
     * are set aside between letters.
     */
    public static final int beginning = 2131296384;

    public static final int birthday = 2131296385;

    public static final int birthday_label = 2131296386;

    public static final int blocking = 2131296387;

    /**
     * bluetooth and bluetooth_pressed are 2131296388 and 2131296389. Each _pressed field sits one
     * above its plain partner: hold and hold_pressed are 2131296742 and 2131296743, mute and
     * mute_pressed are 2131296975 and 2131296976, and speaker and speaker_pressed are 2131297272
     * and 2131297273.
     */
    public static final int bluetooth = 2131296388;

    public static final int bluetooth_pressed = 2131296389;

    public static final int bottom = 2131296390;

    public static final int browser_webview = 2131296391;

    /**
     * btn0 through btn9 take 2131296392 through 2131296401 with single-digit suffixes, so here
     * string order and numeric order agree and btn0 + d gives btnd for d from 0 to 9. For example
     * btn0 + 7 = 2131296399, which is btn7. The next field, btn_cancel at 2131296402, follows btn9
     * because '9' (57) is below '_' (95).
     */
    public static final int btn0 = 2131296392;

    public static final int btn1 = 2131296393;

    public static final int btn2 = 2131296394;

    public static final int btn3 = 2131296395;

    public static final int btn4 = 2131296396;

    public static final int btn5 = 2131296397;

    public static final int btn6 = 2131296398;

    public static final int btn7 = 2131296399;

    public static final int btn8 = 2131296400;

    public static final int btn9 = 2131296401;

    public static final int btn_cancel = 2131296402;

    public static final int btn_choose_file = 2131296403;

    public static final int btn_codec_ok = 2131296404;

    public static final int btn_ct_favorite = 2131296405;

    public static final int btn_ct_invitecontact = 2131296406;

    public static final int btn_ct_sel = 2131296407;

    public static final int btn_custom_url = 2131296408;

    public static final int btn_getpin = 2131296409;

    public static final int btn_hangup_call = 2131296410;

    /**
     * btn_line1 through btn_line4 are 2131296411 through 2131296414, so btn_line1 + (n - 1) gives
     * btn_linen for n from 1 to 4. For n = 3 that is 2131296413, which is btn_line3.
     */
    public static final int btn_line1 = 2131296411;

    public static final int btn_line2 = 2131296412;

    public static final int btn_line3 = 2131296413;

    public static final int btn_line4 = 2131296414;

    public static final int btn_load_pic_chat = 2131296415;

    public static final int btn_no = 2131296416;

    public static final int btn_oe_cancel = 2131296417;

    public static final int btn_oe_exit = 2131296418;

    public static final int btn_offersrv_no = 2131296419;

    public static final int btn_offersrv_yes = 2131296420;

    public static final int btn_pic_load = 2131296421;

    public static final int btn_pic_take = 2131296422;

    public static final int btn_prefcodec_ok = 2131296423;

    public static final int btn_premium = 2131296424;

    public static final int btn_qr_login = 2131296425;

    public static final int btn_ratenow = 2131296426;

    public static final int btn_remind = 2131296427;

    public static final int btn_remove_video = 2131296428;

    public static final int btn_save_1 = 2131296429;

    public static final int btn_save_cancel = 2131296430;

    public static final int btn_scvlogin = 2131296431;

    public static final int btn_send_dtmf = 2131296432;

    public static final int btn_send_file = 2131296433;

    public static final int btn_send_sms_code = 2131296434;

    public static final int btn_showhide_numpad = 2131296435;

    public static final int btn_sms = 2131296436;

    public static final int btn_sp_accept = 2131296437;

    public static final int btn_sp_decline = 2131296438;

    public static final int btn_standard = 2131296439;

    public static final int btn_take_pic_chat = 2131296440;

    /**
     * btn_type_0 through btn_type_9 take 2131296441 through 2131296450, so btn_type_0 + d gives
     * btn_type_d for any single digit d. For d = 5 that is 2131296446, which is btn_type_5. The
     * next field, btn_unlock at 2131296451, lies outside the digit run.
     */
    public static final int btn_type_0 = 2131296441;

    public static final int btn_type_1 = 2131296442;

    public static final int btn_type_2 = 2131296443;

    public static final int btn_type_3 = 2131296444;

    public static final int btn_type_4 = 2131296445;

    public static final int btn_type_5 = 2131296446;

    public static final int btn_type_6 = 2131296447;

    public static final int btn_type_7 = 2131296448;

    public static final int btn_type_8 = 2131296449;

    public static final int btn_type_9 = 2131296450;

    public static final int btn_unlock = 2131296451;

    public static final int btn_upgrade = 2131296452;

    public static final int btn_video_call = 2131296453;

    /**
     * btnast (2131296454) comes after btn_video_call (2131296453) because at the fourth character
     * '_' (95) is below 'a' (97). The run btnast, btnbackspace, btnbackspace_sett, btncall,
     * btnchat, btndiez then takes 2131296454 to 2131296459.
     */
    public static final int btnast = 2131296454;

    public static final int btnbackspace = 2131296455;

    public static final int btnbackspace_sett = 2131296456;

    public static final int btncall = 2131296457;

    public static final int btnchat = 2131296458;

    public static final int btndiez = 2131296459;

    public static final int buttonPanel = 2131296460;

    /**
     * call_1 through call_20 are numbered in string order: call_1 is 2131296461 and call_10 is
     * 2131296462. So call_1 + 1 gives call_10, not call_2. A call number cannot be turned into its
     * field value by adding an offset to call_1.
     */
    public static final int call_1 = 2131296461;

    public static final int call_10 = 2131296462;

    public static final int call_11 = 2131296463;

    public static final int call_12 = 2131296464;

    public static final int call_13 = 2131296465;

    public static final int call_14 = 2131296466;

    public static final int call_15 = 2131296467;

    public static final int call_16 = 2131296468;

    public static final int call_17 = 2131296469;

    public static final int call_18 = 2131296470;

    public static final int call_19 = 2131296471;

    /**
     * call_2 is 2131296472, right after call_19 at 2131296471, and call_20 follows at 2131296473.
     * From call_3 (2131296474) to call_9 (2131296480), call_n equals call_3 + (n - 3); for n = 9
     * that gives 2131296480.
     */
    public static final int call_2 = 2131296472;

    public static final int call_20 = 2131296473;

    public static final int call_3 = 2131296474;

    public static final int call_4 = 2131296475;

    public static final int call_5 = 2131296476;

    public static final int call_6 = 2131296477;

    public static final int call_7 = 2131296478;

    public static final int call_8 = 2131296479;

    public static final int call_9 = 2131296480;

    /**
     * The smallest call_ digit field is call_1 (2131296461) and the largest is call_9
     * (2131296480), twenty values apart counting both ends. So call_1 <= v && v <= call_9 matches
     * all twenty call_n fields and no other. call_functions_layout, at 2131296481, is the first
     * field past that range, since '9' (57) is below 'f' (102).
     */
    public static final int call_functions_layout = 2131296481;

    public static final int call_log_empty = 2131296482;

    public static final int call_log_row_layout = 2131296483;

    public static final int call_main = 2131296484;

    public static final int call_main_linearlayout = 2131296485;

    public static final int call_type = 2131296486;

    public static final int callback = 2131296487;

    public static final int callback_label = 2131296488;

    public static final int calledcaller = 2131296489;

    public static final int calllog_clear = 2131296490;

    public static final int callog_footer = 2131296491;

    public static final int callog_numpad_bg = 2131296492;

    public static final int callrec = 2131296493;

    public static final int calltype_spinner = 2131296494;

    public static final int cameraPreview = 2131296495;

    public static final int cancel = 2131296496;

    public static final int cancel_action = 2131296497;

    public static final int cb_chatsms_save = 2131296498;

    public static final int cc_webview = 2131296499;

    public static final int cc_webview_layout = 2131296500;

    public static final int center = 2131296501;

    public static final int center_horizontal = 2131296502;

    public static final int center_vertical = 2131296503;

    public static final int ch_icon_call = 2131296504;

    public static final int ch_icon_msg = 2131296505;

    public static final int ch_layout_edit = 2131296506;

    public static final int ch_layout_save = 2131296507;

    public static final int char_count = 2131296508;

    public static final int chat = 2131296509;

    public static final int chat_button_alert = 2131296510;

    public static final int chat_camera_shot = 2131296511;

    public static final int chat_inbox_row_layout = 2131296512;

    public static final int chat_main_layout = 2131296513;

    public static final int chat_picture = 2131296514;

    public static final int chat_row_header = 2131296515;

    public static final int chat_row_layout = 2131296516;

    public static final int chatinbox_ct_img = 2131296517;

    public static final int chatsms_radio_group = 2131296518;

    public static final int checkbox = 2131296519;

    public static final int checkbox_account = 2131296520;

    public static final int checkbox_stop = 2131296521;

    public static final int chronometer = 2131296522;

    public static final int clip_horizontal = 2131296523;

    public static final int clip_vertical = 2131296524;

    public static final int clone_acc = 2131296525;

    public static final int codec_msg1 = 2131296526;

    public static final int codec_root_layout = 2131296527;

    public static final int collapseActionView = 2131296528;

    public static final int comment = 2131296529;

    public static final int conference = 2131296530;

    public static final int conference_pick_contact = 2131296531;

    public static final int contact_details = 2131296532;

    public static final int contact_image = 2131296533;

    public static final int contact_info = 2131296534;

    public static final int contact_revert = 2131296535;

    public static final int contact_save = 2131296536;

    public static final int contactname = 2131296537;

    public static final int contacts_ct_img = 2131296538;

    public static final int contacts_empty = 2131296539;

    public static final int contacts_footer = 2131296540;

    public static final int contacts_row_layout = 2131296541;

    public static final int container = 2131296542;

    public static final int content = 2131296543;

    public static final int contentPanel = 2131296544;

    public static final int coordinator = 2131296545;

    public static final int country = 2131296546;

    public static final int country_label = 2131296547;

    public static final int create = 2131296548;

    /**
     * ct_icon_call_0 through ct_icon_call_20 are 21 fields at 2131296549 through 2131296569. Their
     * order is _0, _1, _10 to _19, _2, _20, then _3 to _9, so ct_icon_call_2 is 2131296561 and
     * ct_icon_call_20 is 2131296562.
     */
    public static final int ct_icon_call_0 = 2131296549;

    public static final int ct_icon_call_1 = 2131296550;

    public static final int ct_icon_call_10 = 2131296551;

    public static final int ct_icon_call_11 = 2131296552;

    public static final int ct_icon_call_12 = 2131296553;

    public static final int ct_icon_call_13 = 2131296554;

    public static final int ct_icon_call_14 = 2131296555;

    public static final int ct_icon_call_15 = 2131296556;

    public static final int ct_icon_call_16 = 2131296557;

    public static final int ct_icon_call_17 = 2131296558;

    public static final int ct_icon_call_18 = 2131296559;

    public static final int ct_icon_call_19 = 2131296560;

    public static final int ct_icon_call_2 = 2131296561;

    public static final int ct_icon_call_20 = 2131296562;

    public static final int ct_icon_call_3 = 2131296563;

    public static final int ct_icon_call_4 = 2131296564;

    public static final int ct_icon_call_5 = 2131296565;

    public static final int ct_icon_call_6 = 2131296566;

    public static final int ct_icon_call_7 = 2131296567;

    public static final int ct_icon_call_8 = 2131296568;

    public static final int ct_icon_call_9 = 2131296569;

    /**
     * The ct_icon_message_ block has the same 21 suffixes in the same order, directly after the
     * call block, so ct_icon_message_k equals ct_icon_call_k + 21 for every suffix k. For k = 5
     * that is 2131296565 + 21 = 2131296586.
     */
    public static final int ct_icon_message_0 = 2131296570;

    public static final int ct_icon_message_1 = 2131296571;

    public static final int ct_icon_message_10 = 2131296572;

    public static final int ct_icon_message_11 = 2131296573;

    public static final int ct_icon_message_12 = 2131296574;

    public static final int ct_icon_message_13 = 2131296575;

    public static final int ct_icon_message_14 = 2131296576;

    public static final int ct_icon_message_15 = 2131296577;

    public static final int ct_icon_message_16 = 2131296578;

    public static final int ct_icon_message_17 = 2131296579;

    public static final int ct_icon_message_18 = 2131296580;

    public static final int ct_icon_message_19 = 2131296581;

    public static final int ct_icon_message_2 = 2131296582;

    public static final int ct_icon_message_20 = 2131296583;

    public static final int ct_icon_message_3 = 2131296584;

    public static final int ct_icon_message_4 = 2131296585;

    public static final int ct_icon_message_5 = 2131296586;

    public static final int ct_icon_message_6 = 2131296587;

    public static final int ct_icon_message_7 = 2131296588;

    public static final int ct_icon_message_8 = 2131296589;

    public static final int ct_icon_message_9 = 2131296590;

    /**
     * ct_icon_video_k equals ct_icon_message_k + 21, which is ct_icon_call_k + 42. For k = 20,
     * ct_icon_call_20 is 2131296562 and ct_icon_video_20 is 2131296604. Code that holds an icon
     * index can therefore move between the call, message and video sets by adding 21 or 42.
     */
    public static final int ct_icon_video_0 = 2131296591;

    public static final int ct_icon_video_1 = 2131296592;

    public static final int ct_icon_video_10 = 2131296593;

    public static final int ct_icon_video_11 = 2131296594;

    public static final int ct_icon_video_12 = 2131296595;

    public static final int ct_icon_video_13 = 2131296596;

    public static final int ct_icon_video_14 = 2131296597;

    public static final int ct_icon_video_15 = 2131296598;

    public static final int ct_icon_video_16 = 2131296599;

    public static final int ct_icon_video_17 = 2131296600;

    public static final int ct_icon_video_18 = 2131296601;

    public static final int ct_icon_video_19 = 2131296602;

    public static final int ct_icon_video_2 = 2131296603;

    public static final int ct_icon_video_20 = 2131296604;

    public static final int ct_icon_video_3 = 2131296605;

    public static final int ct_icon_video_4 = 2131296606;

    public static final int ct_icon_video_5 = 2131296607;

    public static final int ct_icon_video_6 = 2131296608;

    public static final int ct_icon_video_7 = 2131296609;

    public static final int ct_icon_video_8 = 2131296610;

    /**
     * ct_icon_video_9, at 2131296611, is the largest of the 63 ct_icon_ fields, and
     * ct_icon_call_0, at 2131296549, is the smallest. The range between them covers exactly those
     * 63 values. ctdetails_numpadbg comes next at 2131296612.
     */
    public static final int ct_icon_video_9 = 2131296611;

    public static final int ctdetails_numpadbg = 2131296612;

    public static final int custom = 2131296613;

    public static final int customPanel = 2131296614;

    public static final int customdid = 2131296615;

    public static final int customdid_label = 2131296616;

    public static final int customdid_spinner = 2131296617;

    public static final int dark = 2131296618;

    /**
     * data_call (2131296619) sorts before data_call_1 (2131296620) because a name comes before its
     * own extensions. data_call_1 through data_call_20 then take 2131296620 through 2131296639 in
     * the same string order as call_, and data_message and data_vid follow at 2131296640 and
     * 2131296641.
     */
    public static final int data_call = 2131296619;

    public static final int data_call_1 = 2131296620;

    public static final int data_call_10 = 2131296621;

    public static final int data_call_11 = 2131296622;

    public static final int data_call_12 = 2131296623;

    public static final int data_call_13 = 2131296624;

    public static final int data_call_14 = 2131296625;

    public static final int data_call_15 = 2131296626;

    public static final int data_call_16 = 2131296627;

    public static final int data_call_17 = 2131296628;

    public static final int data_call_18 = 2131296629;

    public static final int data_call_19 = 2131296630;

    public static final int data_call_2 = 2131296631;

    public static final int data_call_20 = 2131296632;

    public static final int data_call_3 = 2131296633;

    public static final int data_call_4 = 2131296634;

    public static final int data_call_5 = 2131296635;

    public static final int data_call_6 = 2131296636;

    public static final int data_call_7 = 2131296637;

    public static final int data_call_8 = 2131296638;

    public static final int data_call_9 = 2131296639;

    public static final int data_message = 2131296640;

    public static final int data_vid = 2131296641;

    public static final int date = 2131296642;

    public static final int decor_content_parent = 2131296643;

    public static final int default_activity_button = 2131296644;

    public static final int delete_account = 2131296645;

    public static final int design_bottom_sheet = 2131296646;

    public static final int design_menu_item_action_area = 2131296647;

    public static final int design_menu_item_action_area_stub = 2131296648;

    public static final int design_menu_item_text = 2131296649;

    public static final int design_navigation_view = 2131296650;

    public static final int destination = 2131296651;

    public static final int destination_label = 2131296652;

    /**
     * The dialog_ fields take 2131296653 to 2131296657 and the did_ fields 2131296658 to
     * 2131296660. In did_view and did_view_separator, the shorter name again takes the lower
     * value.
     */
    public static final int dialog_acctype_message = 2131296653;

    public static final int dialog_button = 2131296654;

    public static final int dialog_message = 2131296655;

    public static final int dialog_number = 2131296656;

    public static final int dialog_oe_message = 2131296657;

    public static final int did_list = 2131296658;

    public static final int did_view = 2131296659;

    public static final int did_view_separator = 2131296660;

    public static final int digit = 2131296661;

    public static final int disableHome = 2131296662;

    public static final int discard_settings = 2131296663;

    public static final int display_name = 2131296664;

    public static final int display_name_bold = 2131296665;

    public static final int display_notmain_account = 2131296666;

    public static final int dontask = 2131296667;

    public static final int dtmf_input = 2131296668;

    public static final int dtmf_layout = 2131296669;

    public static final int dtmfdisplay = 2131296670;

    public static final int duration = 2131296671;

    public static final int edit_query = 2131296672;

    public static final int email = 2131296673;

    public static final int email_label = 2131296674;

    public static final int encrypt_icon = 2131296675;

    public static final int encrypt_icon_call = 2131296676;

    public static final int encrypt_icon_call_probably = 2131296677;

    public static final int encrypt_icon_probably = 2131296678;

    public static final int end = 2131296679;

    public static final int end_padder = 2131296680;

    public static final int enterAlways = 2131296681;

    public static final int enterAlwaysCollapsed = 2131296682;

    public static final int exit = 2131296683;

    public static final int exitUntilCollapsed = 2131296684;

    public static final int expand_activities_button = 2131296685;

    public static final int expanded_menu = 2131296686;

    public static final int extra = 2131296687;

    public static final int extra_label = 2131296688;

    public static final int facebook = 2131296689;

    public static final int filepath = 2131296690;

    public static final int fill = 2131296691;

    public static final int fill_horizontal = 2131296692;

    public static final int fill_vertical = 2131296693;

    public static final int filled = 2131296694;

    public static final int filter_origval = 2131296695;

    public static final int filter_replaceval = 2131296696;

    public static final int filters_row_layout = 2131296697;

    public static final int first_name = 2131296698;

    public static final int first_name_label = 2131296699;

    public static final int fixed = 2131296700;

    /**
     * flag_phone0 through flag_phone9 take 2131296701 through 2131296710, so flag_phone0 + d gives
     * flag_phoned. flag_sipuri0 through flag_sipuri4 follow at 2131296711 through 2131296715,
     * because 'p' (112) is below 's' (115).
     */
    public static final int flag_phone0 = 2131296701;

    public static final int flag_phone1 = 2131296702;

    public static final int flag_phone2 = 2131296703;

    public static final int flag_phone3 = 2131296704;

    public static final int flag_phone4 = 2131296705;

    public static final int flag_phone5 = 2131296706;

    public static final int flag_phone6 = 2131296707;

    public static final int flag_phone7 = 2131296708;

    public static final int flag_phone8 = 2131296709;

    public static final int flag_phone9 = 2131296710;

    /**
     * flag_sipuri0 + d gives flag_sipurid for d from 0 to 4. For example flag_sipuri0 + 3 =
     * 2131296714, which is flag_sipuri3.
     */
    public static final int flag_sipuri0 = 2131296711;

    public static final int flag_sipuri1 = 2131296712;

    public static final int flag_sipuri2 = 2131296713;

    public static final int flag_sipuri3 = 2131296714;

    public static final int flag_sipuri4 = 2131296715;

    public static final int footer_container = 2131296716;

    public static final int footertext = 2131296717;

    public static final int forever = 2131296718;

    public static final int forgotpasswordanswer = 2131296719;

    public static final int forgotpasswordanswer_label = 2131296720;

    public static final int forgotpasswordquestion = 2131296721;

    public static final int forgotpasswordquestion_label = 2131296722;

    public static final int form_content_layout = 2131296723;

    public static final int forwardcall_pick_contact = 2131296724;

    public static final int fragment_container = 2131296725;

    public static final int full_name = 2131296726;

    public static final int full_name_label = 2131296727;

    public static final int g729 = 2131296728;

    public static final int gender = 2131296729;

    public static final int gender_label = 2131296730;

    public static final int ghost_view = 2131296731;

    public static final int graphicOverlay = 2131296732;

    public static final int grchat_pick_contact = 2131296733;

    public static final int group_divider = 2131296734;

    public static final int gsm = 2131296735;

    public static final int hangup = 2131296736;

    public static final int hangup_layout = 2131296737;

    public static final int header_call_info = 2131296738;

    public static final int headertext = 2131296739;

    public static final int headertext_container = 2131296740;

    public static final int hint_blf = 2131296741;

    public static final int hold = 2131296742;

    public static final int hold_pressed = 2131296743;

    public static final int home = 2131296744;

    public static final int homeAsUp = 2131296745;

    public static final int icon = 2131296746;

    public static final int icon_group = 2131296747;

    public static final int icon_only = 2131296748;

    /**
     * id_phone0 through id_phone9 (2131296749 to 2131296758) and id_sipuri0 through id_sipuri4
     * (2131296759 to 2131296763) keep the same layout as the flag_ fields, shifted up by 48. For
     * example id_phone3 is flag_phone3 (2131296704) + 48 = 2131296752.
     */
    public static final int id_phone0 = 2131296749;

    public static final int id_phone1 = 2131296750;

    public static final int id_phone2 = 2131296751;

    public static final int id_phone3 = 2131296752;

    public static final int id_phone4 = 2131296753;

    public static final int id_phone5 = 2131296754;

    public static final int id_phone6 = 2131296755;

    public static final int id_phone7 = 2131296756;

    public static final int id_phone8 = 2131296757;

    public static final int id_phone9 = 2131296758;

    /**
     * id_sipuri4, at 2131296763, is flag_sipuri4 (2131296715) + 48. The +48 shift therefore holds
     * across the whole run of fifteen, from id_phone0 to id_sipuri4.
     */
    public static final int id_sipuri0 = 2131296759;

    public static final int id_sipuri1 = 2131296760;

    public static final int id_sipuri2 = 2131296761;

    public static final int id_sipuri3 = 2131296762;

    public static final int id_sipuri4 = 2131296763;

    public static final int ifRoom = 2131296764;

    public static final int ilbc = 2131296765;

    public static final int image = 2131296766;

    public static final int img_chat_my_picture = 2131296767;

    public static final int img_ct_blf = 2131296768;

    public static final int img_ct_blocked = 2131296769;

    public static final int img_my_picture = 2131296770;

    public static final int incoming_layout = 2131296771;

    public static final int incoming_video_layout = 2131296772;

    public static final int info = 2131296773;

    public static final int interconnect_calltransfer = 2131296774;

    public static final int interconnect_conference = 2131296775;

    public static final int italic = 2131296776;

    public static final int item_touch_helper_previous_elevation = 2131296777;

    public static final int label_action_rewrite_from = 2131296778;

    public static final int label_action_rewrite_to = 2131296779;

    public static final int label_apply_additional = 2131296780;

    public static final int label_minlen = 2131296781;

    public static final int labeled = 2131296782;

    public static final int largeLabel = 2131296783;

    public static final int last_name = 2131296784;

    public static final int last_name_label = 2131296785;

    /**
     * layout_1 through layout_20 take 2131296786 through 2131296805 in string order, so layout_1 +
     * 9 is 2131296795, which is layout_18, not layout_10. layout_2 sits at 2131296797, right after
     * layout_19.
     */
    public static final int layout_1 = 2131296786;

    public static final int layout_10 = 2131296787;

    public static final int layout_11 = 2131296788;

    public static final int layout_12 = 2131296789;

    public static final int layout_13 = 2131296790;

    public static final int layout_14 = 2131296791;

    public static final int layout_15 = 2131296792;

    public static final int layout_16 = 2131296793;

    public static final int layout_17 = 2131296794;

    public static final int layout_18 = 2131296795;

    public static final int layout_19 = 2131296796;

    public static final int layout_2 = 2131296797;

    public static final int layout_20 = 2131296798;

    public static final int layout_3 = 2131296799;

    public static final int layout_4 = 2131296800;

    public static final int layout_5 = 2131296801;

    public static final int layout_6 = 2131296802;

    public static final int layout_7 = 2131296803;

    public static final int layout_8 = 2131296804;

    public static final int layout_9 = 2131296805;

    /**
     * layout_about (2131296806) is the first named layout_ field after the digit block, since
     * layout_9 (2131296805) has '9' (57) where layout_about has 'a' (97).
     */
    public static final int layout_about = 2131296806;

    public static final int layout_action_rewrite_from = 2131296807;

    public static final int layout_action_rewrite_to = 2131296808;

    public static final int layout_address = 2131296809;

    public static final int layout_address_label = 2131296810;

    public static final int layout_apply_additional = 2131296811;

    public static final int layout_appstatus = 2131296812;

    public static final int layout_birthday = 2131296813;

    public static final int layout_birthday_label = 2131296814;

    /**
     * layout_call (2131296815) comes just before layout_call_1 (2131296816). The twenty numbered
     * layout_call_ fields run from 2131296816 to 2131296835 in the same string order as call_.
     */
    public static final int layout_call = 2131296815;

    /**
     * The step from a _1 member to a given _n member is the same in every twenty-member numbered
     * block that uses this order. For n = 7 it is 17 here (2131296833 minus 2131296816), in call_
     * (2131296478 minus 2131296461), and likewise in data_call_, message_, presence_, type_ and
     * video_. A position found in one block can be reused in another by adding it to that block's
     * _1 value.
     */
    public static final int layout_call_1 = 2131296816;

    public static final int layout_call_10 = 2131296817;

    public static final int layout_call_11 = 2131296818;

    public static final int layout_call_12 = 2131296819;

    public static final int layout_call_13 = 2131296820;

    public static final int layout_call_14 = 2131296821;

    public static final int layout_call_15 = 2131296822;

    public static final int layout_call_16 = 2131296823;

    public static final int layout_call_17 = 2131296824;

    public static final int layout_call_18 = 2131296825;

    public static final int layout_call_19 = 2131296826;

    public static final int layout_call_2 = 2131296827;

    public static final int layout_call_20 = 2131296828;

    public static final int layout_call_3 = 2131296829;

    public static final int layout_call_4 = 2131296830;

    public static final int layout_call_5 = 2131296831;

    public static final int layout_call_6 = 2131296832;

    public static final int layout_call_7 = 2131296833;

    public static final int layout_call_8 = 2131296834;

    public static final int layout_call_9 = 2131296835;

    /**
     * layout_call_android and layout_call_native (2131296836 and 2131296837) follow layout_call_9
     * because '9' (57) is below both 'a' and 'n'.
     */
    public static final int layout_call_android = 2131296836;

    public static final int layout_call_native = 2131296837;

    public static final int layout_country = 2131296838;

    public static final int layout_country_label = 2131296839;

    public static final int layout_createaccount = 2131296840;

    public static final int layout_customdid = 2131296841;

    public static final int layout_customdid_label = 2131296842;

    public static final int layout_delete = 2131296843;

    public static final int layout_edit = 2131296844;

    public static final int layout_email = 2131296845;

    public static final int layout_email_label = 2131296846;

    public static final int layout_extra = 2131296847;

    public static final int layout_extra_label = 2131296848;

    public static final int layout_firstname = 2131296849;

    public static final int layout_firstname_label = 2131296850;

    public static final int layout_forgotpasswordanswer = 2131296851;

    public static final int layout_forgotpasswordanswer_label = 2131296852;

    public static final int layout_forgotpasswordquestion = 2131296853;

    public static final int layout_forgotpasswordquestion_label = 2131296854;

    public static final int layout_fullname = 2131296855;

    public static final int layout_fullname_label = 2131296856;

    public static final int layout_gender = 2131296857;

    public static final int layout_gender_label = 2131296858;

    public static final int layout_help = 2131296859;

    public static final int layout_lastname = 2131296860;

    public static final int layout_lastname_label = 2131296861;

    /**
     * The four layout_loging_ fields (2131296862 to 2131296865) and the four tv_loging_ fields
     * (2131297357 to 2131297360) share suffixes in the same order. So for disable, enable,
     * sendtosupport and view, the tv_loging_ value is the layout_loging_ value plus 495.
     */
    public static final int layout_loging_disable = 2131296862;

    public static final int layout_loging_enable = 2131296863;

    public static final int layout_loging_sendtosupport = 2131296864;

    public static final int layout_loging_view = 2131296865;

    public static final int layout_logsend = 2131296866;

    public static final int layout_logstart = 2131296867;

    public static final int layout_logstop = 2131296868;

    public static final int layout_message = 2131296869;

    public static final int layout_minlen = 2131296870;

    public static final int layout_password = 2131296871;

    public static final int layout_password_label = 2131296872;

    public static final int layout_password_verify_label = 2131296873;

    /**
     * layout_phone_0 through layout_phone_9 take 2131296874 through 2131296883, so layout_phone_0
     * + d gives layout_phone_d. layout_phonenr follows at 2131296884 because '_' (95) is below 'n'
     * (110).
     */
    public static final int layout_phone_0 = 2131296874;

    public static final int layout_phone_1 = 2131296875;

    public static final int layout_phone_2 = 2131296876;

    public static final int layout_phone_3 = 2131296877;

    public static final int layout_phone_4 = 2131296878;

    public static final int layout_phone_5 = 2131296879;

    public static final int layout_phone_6 = 2131296880;

    public static final int layout_phone_7 = 2131296881;

    public static final int layout_phone_8 = 2131296882;

    public static final int layout_phone_9 = 2131296883;

    public static final int layout_phonenr = 2131296884;

    public static final int layout_phonenr_label = 2131296885;

    public static final int layout_pick_ct = 2131296886;

    public static final int layout_picture = 2131296887;

    public static final int layout_picture_label = 2131296888;

    public static final int layout_privacy = 2131296889;

    public static final int layout_privacy_policy = 2131296890;

    public static final int layout_pro = 2131296891;

    public static final int layout_rate = 2131296892;

    public static final int layout_reconnect = 2131296893;

    public static final int layout_report = 2131296894;

    public static final int layout_save = 2131296895;

    public static final int layout_searchcont = 2131296896;

    public static final int layout_searchsett = 2131296897;

    public static final int layout_sendlog = 2131296898;

    /**
     * layout_sipuri_0 through layout_sipuri_4 take 2131296899 through 2131296903, so
     * layout_sipuri_0 + d works for d from 0 to 4. layout_stop, at 2131296904, is the next field.
     */
    public static final int layout_sipuri_0 = 2131296899;

    public static final int layout_sipuri_1 = 2131296900;

    public static final int layout_sipuri_2 = 2131296901;

    public static final int layout_sipuri_3 = 2131296902;

    public static final int layout_sipuri_4 = 2131296903;

    public static final int layout_stop = 2131296904;

    public static final int layout_tab_host = 2131296905;

    public static final int layout_username = 2131296906;

    public static final int layout_username_label = 2131296907;

    public static final int layout_verify_password = 2131296908;

    public static final int layout_vid = 2131296909;

    public static final int layout_viewlog = 2131296910;

    public static final int layout_voipprovider = 2131296911;

    public static final int left = 2131296912;

    public static final int light = 2131296913;

    public static final int line1 = 2131296914;

    public static final int line3 = 2131296915;

    public static final int link_to_rewrite_rules = 2131296916;

    public static final int listMode = 2131296917;

    public static final int list_item = 2131296918;

    public static final int listrecents = 2131296919;

    public static final int listtop_spacer = 2131296920;

    public static final int login_advancedloginsett = 2131296921;

    public static final int login_country_code = 2131296922;

    public static final int login_discard_settings = 2131296923;

    public static final int login_forgotpassword = 2131296924;

    public static final int login_layout = 2131296925;

    public static final int login_logo = 2131296926;

    public static final int login_logo_text = 2131296927;

    public static final int login_password = 2131296928;

    public static final int login_phonenr = 2131296929;

    public static final int login_save_settings = 2131296930;

    public static final int login_srv = 2131296931;

    public static final int login_username = 2131296932;

    public static final int main_layout_splashscreen = 2131296933;

    public static final int market = 2131296934;

    public static final int masked = 2131296935;

    public static final int media_actions = 2131296936;

    /**
     * message (2131296937) comes before message_1 (2131296938). message_1 through message_20 end
     * with message_9 at 2131296957, so message_2 sits at 2131296949, right after message_19.
     */
    public static final int message = 2131296937;

    public static final int message_1 = 2131296938;

    public static final int message_10 = 2131296939;

    public static final int message_11 = 2131296940;

    public static final int message_12 = 2131296941;

    public static final int message_13 = 2131296942;

    public static final int message_14 = 2131296943;

    public static final int message_15 = 2131296944;

    public static final int message_16 = 2131296945;

    public static final int message_17 = 2131296946;

    public static final int message_18 = 2131296947;

    public static final int message_19 = 2131296948;

    public static final int message_2 = 2131296949;

    public static final int message_20 = 2131296950;

    public static final int message_3 = 2131296951;

    public static final int message_4 = 2131296952;

    public static final int message_5 = 2131296953;

    public static final int message_6 = 2131296954;

    public static final int message_7 = 2131296955;

    public static final int message_8 = 2131296956;

    public static final int message_9 = 2131296957;

    public static final int middle = 2131296958;

    public static final int mini = 2131296959;

    public static final int minlen_input = 2131296960;

    public static final int more = 2131296961;

    public static final int msg_calltransfer = 2131296962;

    public static final int msg_conference = 2131296963;

    public static final int msg_field = 2131296964;

    public static final int msg_forwardcall = 2131296965;

    public static final int msg_groupchat = 2131296966;

    public static final int msg_invite = 2131296967;

    public static final int msg_scroll = 2131296968;

    public static final int msg_type = 2131296969;

    public static final int msg_videocall = 2131296970;

    public static final int mtrl_child_content_container = 2131296971;

    public static final int mtrl_internal_children_alpha_tag = 2131296972;

    public static final int multiline_layout = 2131296973;

    public static final int multiply = 2131296974;

    public static final int mute = 2131296975;

    public static final int mute_pressed = 2131296976;

    public static final int name = 2131296977;

    public static final int name_and_profile_status_layout = 2131296978;

    public static final int native_caller = 2131296979;

    public static final int native_number = 2131296980;

    public static final int navigation_header_container = 2131296981;

    public static final int never = 2131296982;

    public static final int new_message = 2131296983;

    public static final int new_msg_count = 2131296984;

    public static final int new_user = 2131296985;

    public static final int new_user_registration = 2131296986;

    public static final int new_user_registration_row = 2131296987;

    public static final int none = 2131296988;

    public static final int normal = 2131296989;

    public static final int notification = 2131296990;

    public static final int notification_background = 2131296991;

    public static final int notification_main_column = 2131296992;

    public static final int notification_main_column_container = 2131296993;

    /**
     * nu_label_0 through nu_label_15 are sixteen fields at 2131296994 through 2131297009, ordered
     * _0, _1, _10 to _15, then _2 to _9. So nu_label_0 + 2 is 2131296996, which is nu_label_10.
     */
    public static final int nu_label_0 = 2131296994;

    public static final int nu_label_1 = 2131296995;

    public static final int nu_label_10 = 2131296996;

    public static final int nu_label_11 = 2131296997;

    public static final int nu_label_12 = 2131296998;

    public static final int nu_label_13 = 2131296999;

    public static final int nu_label_14 = 2131297000;

    public static final int nu_label_15 = 2131297001;

    /**
     * nu_label_2 is 2131297002, straight after nu_label_15 at 2131297001. From here to nu_label_9
     * at 2131297009, each suffix adds one.
     */
    public static final int nu_label_2 = 2131297002;

    public static final int nu_label_3 = 2131297003;

    public static final int nu_label_4 = 2131297004;

    public static final int nu_label_5 = 2131297005;

    public static final int nu_label_6 = 2131297006;

    public static final int nu_label_7 = 2131297007;

    public static final int nu_label_8 = 2131297008;

    public static final int nu_label_9 = 2131297009;

    /**
     * The nu_text_ block has the same sixteen suffixes in the same order directly after nu_label_,
     * so nu_text_k equals nu_label_k + 16. For k = 12 that is 2131296998 + 16 = 2131297014, which
     * is nu_text_12.
     */
    public static final int nu_text_0 = 2131297010;

    public static final int nu_text_1 = 2131297011;

    public static final int nu_text_10 = 2131297012;

    public static final int nu_text_11 = 2131297013;

    public static final int nu_text_12 = 2131297014;

    public static final int nu_text_13 = 2131297015;

    public static final int nu_text_14 = 2131297016;

    public static final int nu_text_15 = 2131297017;

    public static final int nu_text_2 = 2131297018;

    public static final int nu_text_3 = 2131297019;

    public static final int nu_text_4 = 2131297020;

    public static final int nu_text_5 = 2131297021;

    public static final int nu_text_6 = 2131297022;

    public static final int nu_text_7 = 2131297023;

    public static final int nu_text_8 = 2131297024;

    public static final int nu_text_9 = 2131297025;

    /**
     * number (2131297026) comes just before the seven number_ fields at 2131297027 through
     * 2131297033. numpad, at 2131297034, follows them, because after "num" the letter 'b' (98) is
     * below 'p' (112).
     */
    public static final int number = 2131297026;

    public static final int number_calltransfer = 2131297027;

    public static final int number_conference = 2131297028;

    public static final int number_forwardcall = 2131297029;

    public static final int number_grchat = 2131297030;

    public static final int number_invite = 2131297031;

    public static final int number_newcall = 2131297032;

    public static final int number_videocall = 2131297033;

    public static final int numpad = 2131297034;

    public static final int numpad_call = 2131297035;

    public static final int oe_radio = 2131297036;

    public static final int one_meg_text = 2131297037;

    public static final int optimal = 2131297038;

    public static final int opus = 2131297039;

    public static final int opus_swb = 2131297040;

    public static final int opus_uwb = 2131297041;

    public static final int opus_wb = 2131297042;

    public static final int origval = 2131297043;

    public static final int otherparty_name = 2131297044;

    public static final int otherparty_name_fromcontacts = 2131297045;

    public static final int otherparty_number = 2131297046;

    public static final int outline = 2131297047;

    public static final int parallax = 2131297048;

    public static final int parentPanel = 2131297049;

    public static final int parent_matrix = 2131297050;

    public static final int password = 2131297051;

    public static final int password_label = 2131297052;

    public static final int password_verify = 2131297053;

    public static final int password_verify_label = 2131297054;

    public static final int pbar_newuser = 2131297055;

    public static final int pbar_newuser_layout = 2131297056;

    public static final int pbar_smsver = 2131297057;

    public static final int pbar_smsver_layout = 2131297058;

    public static final int pcma = 2131297059;

    public static final int pcmu = 2131297060;

    public static final int peer_number = 2131297061;

    public static final int permission_button = 2131297062;

    public static final int phone = 2131297063;

    /**
     * phoneA and phoneB (2131297064 and 2131297065) come before phone_0 because 'A' (65) and 'B'
     * (66) are below '_' (95). An uppercase letter after a shared stem sorts ahead of an
     * underscore.
     */
    public static final int phoneA = 2131297064;

    public static final int phoneB = 2131297065;

    /**
     * phone_0 through phone_9 take 2131297066 through 2131297075, so phone_0 + d gives phone_d.
     * phone_background_1 follows at 2131297076 because '9' (57) is below 'b' (98).
     */
    public static final int phone_0 = 2131297066;

    public static final int phone_1 = 2131297067;

    public static final int phone_2 = 2131297068;

    public static final int phone_3 = 2131297069;

    public static final int phone_4 = 2131297070;

    public static final int phone_5 = 2131297071;

    public static final int phone_6 = 2131297072;

    public static final int phone_7 = 2131297073;

    public static final int phone_8 = 2131297074;

    public static final int phone_9 = 2131297075;

    public static final int phone_background_1 = 2131297076;

    public static final int phone_background_2 = 2131297077;

    public static final int phone_main_view = 2131297078;

    public static final int phone_menu = 2131297079;

    public static final int phone_number = 2131297080;

    public static final int phone_number_label = 2131297081;

    public static final int phone_recent_row_layout = 2131297082;

    public static final int phonenumber = 2131297083;

    public static final int pick_contact = 2131297084;

    public static final int picture = 2131297085;

    public static final int picture_label = 2131297086;

    public static final int pin = 2131297087;

    /**
     * The eleven pref_ fields run without a gap from pref_auto (2131297088) to pref_speex_wb
     * (2131297098), so a range check between those two matches only pref_ names.
     */
    public static final int pref_auto = 2131297088;

    public static final int pref_g729 = 2131297089;

    public static final int pref_gsm = 2131297090;

    public static final int pref_ilbc = 2131297091;

    public static final int pref_opus = 2131297092;

    public static final int pref_opus_uwb = 2131297093;

    public static final int pref_opus_wb = 2131297094;

    public static final int pref_pcma = 2131297095;

    public static final int pref_pcmu = 2131297096;

    public static final int pref_speex = 2131297097;

    public static final int pref_speex_wb = 2131297098;

    public static final int prefcodec_root_layout = 2131297099;

    public static final int pres_req_dontask = 2131297100;

    public static final int pres_req_msg = 2131297101;

    /**
     * presence_1 through presence_20 take 2131297102 through 2131297121 in string order, ending
     * with presence_9. presence_call (2131297122) and the other named presence_ fields come after,
     * because '9' (57) is below any lowercase letter.
     */
    public static final int presence_1 = 2131297102;

    public static final int presence_10 = 2131297103;

    public static final int presence_11 = 2131297104;

    public static final int presence_12 = 2131297105;

    public static final int presence_13 = 2131297106;

    public static final int presence_14 = 2131297107;

    public static final int presence_15 = 2131297108;

    public static final int presence_16 = 2131297109;

    public static final int presence_17 = 2131297110;

    public static final int presence_18 = 2131297111;

    public static final int presence_19 = 2131297112;

    public static final int presence_2 = 2131297113;

    public static final int presence_20 = 2131297114;

    public static final int presence_3 = 2131297115;

    public static final int presence_4 = 2131297116;

    public static final int presence_5 = 2131297117;

    public static final int presence_6 = 2131297118;

    public static final int presence_7 = 2131297119;

    public static final int presence_8 = 2131297120;

    public static final int presence_9 = 2131297121;

    public static final int presence_call = 2131297122;

    public static final int presence_chatlist = 2131297123;

    public static final int presence_msg = 2131297124;

    public static final int presence_per_contact = 2131297125;

    public static final int presence_recent = 2131297126;

    public static final int presence_vid = 2131297127;

    public static final int presenceimg = 2131297128;

    public static final int preview = 2131297129;

    public static final int privacy_policy = 2131297130;

    public static final int privacy_policy_label = 2131297131;

    public static final int pro_key = 2131297132;

    public static final int profile_status = 2131297133;

    public static final int progress_circular = 2131297134;

    public static final int progress_horizontal = 2131297135;

    public static final int proversion = 2131297136;

    public static final int providerlink = 2131297137;

    public static final int qrcode_linearlayout = 2131297138;

    public static final int radio = 2131297139;

    public static final int radio_account = 2131297140;

    public static final int radio_notify = 2131297141;

    public static final int radio_unregexit = 2131297142;

    public static final int rating_layout = 2131297143;

    public static final int rating_view = 2131297144;

    public static final int realtabcontent = 2131297145;

    public static final int recent_ct_img = 2131297146;

    public static final int recent_hint_blf = 2131297147;

    public static final int recent_img_ct_blf = 2131297148;

    public static final int recent_menu = 2131297149;

    public static final int reject = 2131297150;

    public static final int reject_layout = 2131297151;

    public static final int remove_filter = 2131297152;

    /**
     * remove_nr_field_0 through remove_nr_field_9 take 2131297153 through 2131297162, so
     * remove_nr_field_0 + d gives remove_nr_field_d. The five remove_sipuri_field_ fields then
     * follow at 2131297163 through 2131297167.
     */
    public static final int remove_nr_field_0 = 2131297153;

    public static final int remove_nr_field_1 = 2131297154;

    public static final int remove_nr_field_2 = 2131297155;

    public static final int remove_nr_field_3 = 2131297156;

    public static final int remove_nr_field_4 = 2131297157;

    public static final int remove_nr_field_5 = 2131297158;

    public static final int remove_nr_field_6 = 2131297159;

    public static final int remove_nr_field_7 = 2131297160;

    public static final int remove_nr_field_8 = 2131297161;

    public static final int remove_nr_field_9 = 2131297162;

    public static final int remove_sipuri_field_0 = 2131297163;

    public static final int remove_sipuri_field_1 = 2131297164;

    public static final int remove_sipuri_field_2 = 2131297165;

    public static final int remove_sipuri_field_3 = 2131297166;

    public static final int remove_sipuri_field_4 = 2131297167;

    public static final int replaceval = 2131297168;

    public static final int rewriterules_row_layout = 2131297169;

    public static final int right = 2131297170;

    public static final int right_icon = 2131297171;

    public static final int right_side = 2131297172;

    public static final int root_layout = 2131297173;

    /**
     * row_dialpad_1 through row_dialpad_4 take 2131297174 through 2131297177. For these four,
     * row_dialpad_1 + (n - 1) gives row_dialpadn.
     */
    public static final int row_dialpad_1 = 2131297174;

    public static final int row_dialpad_2 = 2131297175;

    public static final int row_dialpad_3 = 2131297176;

    public static final int row_dialpad_4 = 2131297177;

    public static final int row_recents = 2131297178;

    public static final int rule_name = 2131297179;

    public static final int rwr_input_name = 2131297180;

    public static final int rwr_spacer_1 = 2131297181;

    public static final int rwr_spacer_2 = 2131297182;

    public static final int save_image_matrix = 2131297183;

    public static final int save_non_transition_alpha = 2131297184;

    public static final int save_scale_type = 2131297185;

    public static final int save_settings = 2131297186;

    public static final int savesettings = 2131297187;

    public static final int scanText = 2131297188;

    public static final int screen = 2131297189;

    public static final int scroll = 2131297190;

    public static final int scrollIndicatorDown = 2131297191;

    public static final int scrollIndicatorUp = 2131297192;

    public static final int scrollView = 2131297193;

    public static final int scrollable = 2131297194;

    public static final int scv_footer_layout = 2131297195;

    public static final int scv_label = 2131297196;

    public static final int scv_title = 2131297197;

    public static final int scvgetpin_layout = 2131297198;

    public static final int scvlogin_layout = 2131297199;

    public static final int scvphone = 2131297200;

    public static final int scvphone_layout = 2131297201;

    public static final int search = 2131297202;

    public static final int search_badge = 2131297203;

    public static final int search_bar = 2131297204;

    public static final int search_button = 2131297205;

    public static final int search_close_btn = 2131297206;

    public static final int search_edit_frame = 2131297207;

    public static final int search_go_btn = 2131297208;

    public static final int search_mag_icon = 2131297209;

    public static final int search_plate = 2131297210;

    public static final int search_src_text = 2131297211;

    public static final int search_voice_btn = 2131297212;

    public static final int searchcontacts = 2131297213;

    public static final int searchsettings = 2131297214;

    public static final int select_dialog_listview = 2131297215;

    public static final int selected = 2131297216;

    public static final int send = 2131297217;

    public static final int sendlog = 2131297218;

    public static final int sendlog_menu = 2131297219;

    public static final int sent_status = 2131297220;

    public static final int serveraddress = 2131297221;

    public static final int sett_name = 2131297222;

    public static final int settings = 2131297223;

    public static final int settings_footer = 2131297224;

    public static final int settings_list_container = 2131297225;

    public static final int settings_main_layout = 2131297226;

    public static final int settings_row_layout = 2131297227;

    public static final int settings_title = 2131297228;

    public static final int shortcut = 2131297229;

    public static final int showCustom = 2131297230;

    public static final int showHome = 2131297231;

    public static final int showTitle = 2131297232;

    /**
     * sipuri_0 through sipuri_4 take 2131297233 through 2131297237, so sipuri_0 + d works for d
     * from 0 to 4. sipusri_usr (2131297238) comes after them because its fifth character 's' (115)
     * is above 'r' (114).
     */
    public static final int sipuri_0 = 2131297233;

    public static final int sipuri_1 = 2131297234;

    public static final int sipuri_2 = 2131297235;

    public static final int sipuri_3 = 2131297236;

    public static final int sipuri_4 = 2131297237;

    public static final int sipusri_usr = 2131297238;

    public static final int smallLabel = 2131297239;

    public static final int sms_code_field = 2131297240;

    public static final int sms_code_field_layout = 2131297241;

    public static final int sms_list_empty = 2131297242;

    public static final int smslist_title = 2131297243;

    public static final int snackbar_action = 2131297244;

    public static final int snackbar_text = 2131297245;

    public static final int snap = 2131297246;

    public static final int snapMargins = 2131297247;

    public static final int sp_layout_footer = 2131297248;

    public static final int sp_layout_text = 2131297249;

    public static final int sp_layout_title = 2131297250;

    public static final int sp_layout_webview = 2131297251;

    public static final int sp_text = 2131297252;

    public static final int sp_title = 2131297253;

    public static final int sp_webview = 2131297254;

    /**
     * spacer (2131297255) is followed by spacer16 and spacer2 (2131297256 and 2131297257) before
     * any spacer_ name, because digits (48 to 57) are below '_' (95).
     */
    public static final int spacer = 2131297255;

    public static final int spacer16 = 2131297256;

    public static final int spacer2 = 2131297257;

    /**
     * In the spacer_ digit group, string order again beats numeric order. spacer_1 is 2131297258,
     * spacer_10 is 2131297259, spacer_2 is 2131297260 and spacer_25 is 2131297261. Only from
     * spacer_3 (2131297262) to spacer_9 (2131297268) does each step in the suffix add one.
     */
    public static final int spacer_1 = 2131297258;

    public static final int spacer_10 = 2131297259;

    public static final int spacer_2 = 2131297260;

    public static final int spacer_25 = 2131297261;

    public static final int spacer_3 = 2131297262;

    public static final int spacer_4 = 2131297263;

    public static final int spacer_5 = 2131297264;

    public static final int spacer_6 = 2131297265;

    public static final int spacer_7 = 2131297266;

    public static final int spacer_8 = 2131297267;

    public static final int spacer_9 = 2131297268;

    public static final int spacer_row = 2131297269;

    public static final int spacer_top = 2131297270;

    public static final int spacer_x = 2131297271;

    public static final int speaker = 2131297272;

    public static final int speaker_pressed = 2131297273;

    public static final int speed_dial_empty = 2131297274;

    public static final int speed_dial_msg = 2131297275;

    public static final int speed_dial_name = 2131297276;

    public static final int speed_dial_number = 2131297277;

    public static final int speeddial_layout_1 = 2131297278;

    public static final int speex = 2131297279;

    public static final int speex_uwb = 2131297280;

    public static final int speex_wb = 2131297281;

    public static final int splash_image = 2131297282;

    public static final int splash_webview = 2131297283;

    public static final int split_action_bar = 2131297284;

    public static final int src_atop = 2131297285;

    public static final int src_in = 2131297286;

    public static final int src_over = 2131297287;

    public static final int srvaddr_help = 2131297288;

    public static final int standard = 2131297289;

    public static final int start = 2131297290;

    public static final int status = 2131297291;

    public static final int status_bar_latest_event_content = 2131297292;

    public static final int status_container = 2131297293;

    public static final int stretch = 2131297294;

    public static final int submenuarrow = 2131297295;

    public static final int submit_area = 2131297296;

    public static final int tabMode = 2131297297;

    public static final int tabsImage = 2131297298;

    public static final int tabsLayout = 2131297299;

    public static final int tabs_selected_layout = 2131297300;

    public static final int tabwidget_main_view = 2131297301;

    /**
     * The eight tag_ fields take 2131297302 through 2131297309 with nothing between them, so
     * tag_accessibility_actions and tag_unhandled_key_listeners bound a range that holds only tag_
     * names.
     */
    public static final int tag_accessibility_actions = 2131297302;

    public static final int tag_accessibility_clickable_spans = 2131297303;

    public static final int tag_accessibility_heading = 2131297304;

    public static final int tag_accessibility_pane_title = 2131297305;

    public static final int tag_screen_reader_focusable = 2131297306;

    public static final int tag_transition_group = 2131297307;

    public static final int tag_unhandled_key_event_manager = 2131297308;

    public static final int tag_unhandled_key_listeners = 2131297309;

    /**
     * test_1 through test_9 take 2131297310 through 2131297318. With single-digit suffixes only,
     * test_1 + (n - 1) gives test_n for n from 1 to 9.
     */
    public static final int test_1 = 2131297310;

    public static final int test_2 = 2131297311;

    public static final int test_3 = 2131297312;

    public static final int test_4 = 2131297313;

    public static final int test_5 = 2131297314;

    public static final int test_6 = 2131297315;

    public static final int test_7 = 2131297316;

    public static final int test_8 = 2131297317;

    public static final int test_9 = 2131297318;

    /**
     * text, text1, text2, textSpacerNoButtons, textSpacerNoTitle, textStart and
     * text_appstat_content run 2131297319 to 2131297325. After the stem, digits (49, 50) come
     * before uppercase 'S' (83), which comes before '_' (95).
     */
    public static final int text = 2131297319;

    public static final int text1 = 2131297320;

    public static final int text2 = 2131297321;

    public static final int textSpacerNoButtons = 2131297322;

    public static final int textSpacerNoTitle = 2131297323;

    public static final int textStart = 2131297324;

    public static final int text_appstat_content = 2131297325;

    public static final int text_help = 2131297326;

    public static final int text_input_password_toggle = 2131297327;

    public static final int text_instructions = 2131297328;

    public static final int text_slide = 2131297329;

    public static final int textarealog = 2131297330;

    public static final int textinput_counter = 2131297331;

    public static final int textinput_error = 2131297332;

    public static final int textinput_helper_text = 2131297333;

    public static final int time = 2131297334;

    /**
     * title (2131297335), titleDividerNoCustom (2131297336) and title_template (2131297337) follow
     * the same rule. The uppercase 'D' (68) sorts ahead of '_' (95), even though a reader might
     * expect the underscore name first.
     */
    public static final int title = 2131297335;

    public static final int titleDividerNoCustom = 2131297336;

    public static final int title_template = 2131297337;

    public static final int to_number = 2131297338;

    public static final int toggle_online = 2131297339;

    public static final int toggle_spacer = 2131297340;

    public static final int toggle_view = 2131297341;

    /**
     * top, topLayout, topPanel and topdomain_field take 2131297342 to 2131297345. 'L' (76) and 'P'
     * (80) come before 'd' (100), so both camel-case names come before the lowercase one.
     */
    public static final int top = 2131297342;

    public static final int topLayout = 2131297343;

    public static final int topPanel = 2131297344;

    public static final int topdomain_field = 2131297345;

    public static final int touch_outside = 2131297346;

    public static final int transfer = 2131297347;

    public static final int transfer_pick_contact = 2131297348;

    public static final int transition_current_scene = 2131297349;

    public static final int transition_layout_save = 2131297350;

    public static final int transition_position = 2131297351;

    public static final int transition_scene_layoutid_cache = 2131297352;

    public static final int transition_transform = 2131297353;

    /**
     * The tv_ fields take 2131297354 to 2131297366, from tv_about to tv_srvaddr_help, with no
     * other name between them. This is the same block whose four tv_loging_ members line up with
     * layout_loging_ at an offset of 495.
     */
    public static final int tv_about = 2131297354;

    public static final int tv_appstat = 2131297355;

    public static final int tv_help = 2131297356;

    public static final int tv_loging_disable = 2131297357;

    public static final int tv_loging_enable = 2131297358;

    public static final int tv_loging_sendtosupport = 2131297359;

    public static final int tv_loging_view = 2131297360;

    public static final int tv_privacy = 2131297361;

    public static final int tv_pro = 2131297362;

    public static final int tv_rate = 2131297363;

    public static final int tv_reconnect = 2131297364;

    public static final int tv_report = 2131297365;

    public static final int tv_srvaddr_help = 2131297366;

    /**
     * type (2131297367) comes just before type_1 (2131297368). type_1 through type_20 end with
     * type_9 at 2131297387, following the same string order as call_ and message_.
     */
    public static final int type = 2131297367;

    public static final int type_1 = 2131297368;

    public static final int type_10 = 2131297369;

    public static final int type_11 = 2131297370;

    public static final int type_12 = 2131297371;

    public static final int type_13 = 2131297372;

    public static final int type_14 = 2131297373;

    public static final int type_15 = 2131297374;

    public static final int type_16 = 2131297375;

    public static final int type_17 = 2131297376;

    public static final int type_18 = 2131297377;

    public static final int type_19 = 2131297378;

    public static final int type_2 = 2131297379;

    public static final int type_20 = 2131297380;

    public static final int type_3 = 2131297381;

    public static final int type_4 = 2131297382;

    public static final int type_5 = 2131297383;

    public static final int type_6 = 2131297384;

    public static final int type_7 = 2131297385;

    public static final int type_8 = 2131297386;

    public static final int type_9 = 2131297387;

    public static final int uniform = 2131297388;

    public static final int unlabeled = 2131297389;

    public static final int unlock_layout = 2131297390;

    public static final int up = 2131297391;

    public static final int useLogo = 2131297392;

    public static final int user = 2131297393;

    public static final int username = 2131297394;

    public static final int username_label = 2131297395;

    /**
     * video (2131297396) is followed by video_1 through video_20 at 2131297397 through 2131297416,
     * ending with video_9. video_layout, at 2131297417, is next.
     */
    public static final int video = 2131297396;

    public static final int video_1 = 2131297397;

    public static final int video_10 = 2131297398;

    public static final int video_11 = 2131297399;

    public static final int video_12 = 2131297400;

    public static final int video_13 = 2131297401;

    public static final int video_14 = 2131297402;

    public static final int video_15 = 2131297403;

    public static final int video_16 = 2131297404;

    public static final int video_17 = 2131297405;

    public static final int video_18 = 2131297406;

    public static final int video_19 = 2131297407;

    public static final int video_2 = 2131297408;

    public static final int video_20 = 2131297409;

    public static final int video_3 = 2131297410;

    public static final int video_4 = 2131297411;

    public static final int video_5 = 2131297412;

    public static final int video_6 = 2131297413;

    public static final int video_7 = 2131297414;

    public static final int video_8 = 2131297415;

    public static final int video_9 = 2131297416;

    public static final int video_layout = 2131297417;

    public static final int view_offset_helper = 2131297418;

    public static final int visible = 2131297419;

    public static final int webrtc_browser_container = 2131297420;

    public static final int webrtc_browser_webview = 2131297421;

    public static final int wide = 2131297422;

    public static final int wifi_only = 2131297423;

    public static final int withText = 2131297424;

    /**
     * wrap_content holds the highest value in the table, 2131297425, which is ALT (2131296256) +
     * 1169. So value minus ALT gives each field a zero-based position from 0 to 1169.
     */
    public static final int wrap_content = 2131297425;
}
