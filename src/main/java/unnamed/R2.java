/*
 * Declares integer identifiers in nested static classes (styles, strings, layouts, view ids,
 * drawables, dimensions, colors, animations), with no methods and no state that changes. Within
 * each nested class every constant shares one fixed upper 16-bit prefix, and no two nested classes
 * share a prefix, so the high half of a value shows which group it belongs to. Callers read them
 * by qualified name, such as R2.Ids.seek_bar. Each field is a static final int set from a literal,
 * so it is a compile-time constant. Java copies its value into every class that uses it, and any
 * class that references a changed constant must be recompiled.
 */
package unnamed;

/**
 * Every member is static, so nothing here needs an instance. Because no constructor is declared,
 * Java supplies a public no-argument one, and such an object would carry no data. The final
 * modifier stops subclassing.
 */
public final class R2 {
    /**
     * Every value starts with 0x7f0b, and the low halves run from 0x0094 to 0x01bb. The top byte
     * 0x7f leaves the sign bit clear, so each value is a positive int. For example, AppBaseTheme
     * is 0x7f000000 + 0x0b0000 + 0x94 = 2131427476.
     */
    public static final class Style {
        /**
         * AppBaseTheme (low half 0x0094) and the next constant (0x0095) are adjacent. Declaration
         * order here does happen to match value order.
         */
        public static final int AppBaseTheme = 0x7f0b0094;
        public static final int AppTheme = 0x7f0b0095;
        /**
         * These three constants take the consecutive low halves 0x0105, 0x0106 and 0x0107, each
         * one above the last.
         */
        public static final int QupaiTheme = 0x7f0b0105;
        public static final int QupaiTheme_Button = 0x7f0b0106;
        public static final int QupaiTheme_ImageButton = 0x7f0b0107;
        public static final int Theme_ProgressDialog = 0x7f0b015e;
        public static final int dialog = 0x7f0b01bb;
        /**
         * Declaration order does not follow value order in this class. This constant is 0x00dc,
         * yet the next one, declared after it, is lower at 0x00d9. Nothing should infer a value
         * from a field's position.
         */
        public static final int Guide_Bottom_Gallery_Item_Description = 0x7f0b00dc;
        public static final int First_Guide_Transparent = 0x7f0b00d9;
        public static final int ProgressBar_Horizontal = 0x7f0b0102;
        public static final int Guide_Gallery_Item_Description = 0x7f0b00dd;
        /**
         * This value (0x010d) and the next (0x010c) are declared in descending order, another case
         * where position says nothing about magnitude.
         */
        public static final int Text_Gallery_Item_Description = 0x7f0b010d;
        public static final int Text_Gallery_Group_Title = 0x7f0b010c;
    }

    /**
     * Every value starts with 0x7f08, so two constants here differ only in the low 16 bits, which
     * range from 0x0098 to 0x0605. Fields are scattered in no value order, and lookups go by name,
     * so reordering or regrouping the declarations changes nothing at run time.
     */
    public static final class Strings2 {

        /**
         * Its low half 0x0484 sits just below recorder at 0x0485, declared much further down.
         * Adjacent values can be far apart in the source.
         */
        public static final int record_time_too_short = 0x7f080484;

        public static final int video_edit_audio_close = 0x7f0805a1;

        public static final int video_tailor_no_video = 0x7f0805c1;
        public static final int video_list_selrovel = 0x7f0805ad;

        public static final int videorecord_next = 0x7f0805c5;

        public static final int video_list_qupai = 0x7f0805af;

        public static final int video_not_support = 0x7f0805b1;

        public static final int video_edit_send = 0x7f0805a6;

        public static final int transcode_in_progress = 0x7f08058a;

        public static final int no_sdcard_exit = 0x7f080379;

        public static final int btn_confirm = 0x7f0800d8;

        public static final int message_camera_acquisition_failure = 0x7f08032f;

        /**
         * The dlg_ constants declared from here on fill the consecutive low halves 0x0179 to
         * 0x0182, ten values in all. In that run the values rise in the byte order of the names:
         * dlg_button_cancel is lowest at 0x0179, and dlg_video_select_message is highest at
         * 0x0182.
         */
        public static final int dlg_record_abandon_message = 0x7f08017a;

        public static final int dlg_video_select_message = 0x7f080182;
        public static final int dlg_record_abandon_reset = 0x7f08017c;
        public static final int dlg_record_quit_cancel = 0x7f08017d;

        public static final int dlg_record_abandon_quit = 0x7f08017b;
        public static final int dlg_record_quit_message = 0x7f08017f;

        public static final int err_camera_acquisition_failure = 0x7f0801a6;

        public static final int dlg_video_select_confirm = 0x7f080181;
        public static final int dlg_title_prompt = 0x7f080180;

        public static final int dlg_record_quit_confirm = 0x7f08017e;

        /**
         * This is the lowest of the dlg_ run at 0x0179, although it is declared last among them.
         */
        public static final int dlg_button_cancel = 0x7f080179;

        public static final int action_settings = 0x7f080098;
        public static final int app_name = 0x7f0800b7;
        /**
         * The button1 to button4 constants take the consecutive low halves 0x00df, 0x00e0, 0x00e1
         * and 0x00e2.
         */
        public static final int button1 = 0x7f0800df;
        public static final int button2 = 0x7f0800e0;
        public static final int button3 = 0x7f0800e1;
        public static final int button4 = 0x7f0800e2;
        public static final int cooperation_text_by = 0x7f08015e;
        public static final int cooperation_text_name = 0x7f08015f;
        public static final int delete_state = 0x7f08016f;
        public static final int fengling_ring = 0x7f08024d;
        public static final int fengqin_ring = 0x7f08024e;
        public static final int filter = 0x7f080250;
        /**
         * The four first_video_record_guide constants run from 0x0257 to 0x025a in step with their
         * numeric suffix.
         */
        public static final int first_video_record_guide_1 = 0x7f080257;
        public static final int first_video_record_guide_2 = 0x7f080258;
        public static final int first_video_record_guide_3 = 0x7f080259;
        public static final int first_video_record_guide_4 = 0x7f08025a;
        public static final int gallery_empty_message = 0x7f080264;
        public static final int gallery_empty_message_other = 0x7f080265;
        public static final int gallery_note_message = 0x7f080266;
        public static final int go_to_tailor = 0x7f08026d;
        public static final int hello_world = 0x7f080276;
        public static final int iphone_ring = 0x7f0802aa;
        /**
         * This constant and the next three follow character-code order: mergeVideofailed 0x032b,
         * mergeVideoing 0x032c, mergeVideosuccess 0x032d, then merge_Audio 0x032e. Uppercase V
         * (0x56) sorts before underscore (0x5F), which puts merge_Audio after all the mergeVideo
         * names.
         */
        public static final int mergeVideofailed = 0x7f08032b;
        public static final int mergeVideoing = 0x7f08032c;
        public static final int mergeVideosuccess = 0x7f08032d;
        public static final int merge_Audio = 0x7f08032e;
        public static final int next = 0x7f08036e;
        public static final int recorder = 0x7f080485;
        public static final int save_choose_by_user = 0x7f0804a0;
        public static final int save_video_failed_by_space = 0x7f0804a6;
        public static final int save_video_success = 0x7f0804a7;
        public static final int selector_state = 0x7f0804bf;
        public static final int time = 0x7f080569;
        /**
         * The video_edit_ values run from 0x05a0 (here) through 0x05a6, and
         * video_edittime_not_enough follows at 0x05a7. Underscore sorts before the letter t, so
         * video_edit_send precedes video_edittime_not_enough.
         */
        public static final int video_edit_audio = 0x7f0805a0;
        public static final int video_edit_back = 0x7f0805a2;
        public static final int video_edit_completed = 0x7f0805a3;
        public static final int video_edit_filter = 0x7f0805a4;
        public static final int video_edit_music = 0x7f0805a5;
        public static final int video_edittime_not_enough = 0x7f0805a7;
        public static final int video_list_photo = 0x7f0805ae;
        public static final int video_record_delete = 0x7f0805b2;
        /**
         * The guide numbers sort as text, not as numbers. _1 is 0x05b3, then _10, _11 and _12 take
         * 0x05b4 to 0x05b6, and _2 only follows at 0x05b7, ending with _9 at 0x05be. Code that
         * computes a guide's identifier from its index by adding an offset to _1 would land on the
         * wrong entry after index 1.
         */
        public static final int video_record_guide_1 = 0x7f0805b3;
        public static final int video_record_guide_10 = 0x7f0805b4;
        public static final int video_record_guide_11 = 0x7f0805b5;
        public static final int video_record_guide_12 = 0x7f0805b6;
        public static final int video_record_guide_2 = 0x7f0805b7;
        public static final int video_record_guide_3 = 0x7f0805b8;
        public static final int video_record_guide_4 = 0x7f0805b9;
        public static final int video_record_guide_5 = 0x7f0805ba;
        public static final int video_record_guide_6 = 0x7f0805bb;
        public static final int video_record_guide_7 = 0x7f0805bc;
        public static final int video_record_guide_8 = 0x7f0805bd;
        public static final int video_record_guide_9 = 0x7f0805be;
        public static final int video_record_import = 0x7f0805bf;
        /**
         * Its value 0x05c0 sits directly after video_record_import (0x05bf) and before the
         * videorecord_ entries at 0x05c4 and 0x05c5.
         */
        public static final int video_tailor = 0x7f0805c0;
        public static final int videorecord_exit_cancel = 0x7f0805c4;
        public static final int xiaomi_ring = 0x7f080605;

    }

    /**
     * Every value starts with 0x7f03, and the low halves range from 0x002a to 0x0280. Like the
     * other groups, the declarations are not sorted by value.
     */
    public static final class Layout2 {
        public static final int action_title_bar = 0x7f03002a;
        public static final int title_view_bar = 0x7f030265;

        /**
         * This constant and save_video_toast form the adjacent pair 0x0228 and 0x0229, even though
         * they are declared far apart.
         */
        public static final int save_failed_toast = 0x7f030228;

        /**
         * It pairs with sort_video_item, which holds the next value, 0x023c.
         */
        public static final int sort_video_activity = 0x7f03023b;

        public static final int video_tailor_image_item = 0x7f03027f;

        public static final int video_merge_progressdialog = 0x7f030276;

        public static final int sort_video_item = 0x7f03023c;

        public static final int video_tailor_activity = 0x7f03027e;

        public static final int video_list_activity = 0x7f030275;

        public static final int save_video_toast = 0x7f030229;

        /**
         * This is 0x012d, immediately after the five numbered first_video_record_guide layouts,
         * which run from 0x0128 for _1 to 0x012c for _5 in suffix order.
         */
        public static final int first_video_record_guide_start = 0x7f03012d;

        public static final int grid_view_item = 0x7f03014c;

        public static final int activity_gallery = 0x7f03003f;

        /**
         * The gallery-related layouts take nearby low halves: 0x0148 here, 0x0149 and 0x014a for
         * the grid and group items, and grid_view_item at 0x014c.
         */
        public static final int gallery_foot_view = 0x7f030148;
        public static final int back_filter_activity_new = 0x7f03006b;
        /**
         * This constant and its _2 counterpart hold the consecutive values 0x01c2 and 0x01c3.
         */
        public static final int midea_video_mp3_view_1 = 0x7f0301c2;

        public static final int filters_item_view = 0x7f030127;
        public static final int first_video_record_guide_5 = 0x7f03012c;

        public static final int first_video_record_guide_1 = 0x7f030128;
        public static final int first_video_record_guide_4 = 0x7f03012b;

        public static final int gallery_grid_item = 0x7f030149;

        public static final int first_video_record_guide_3 = 0x7f03012a;

        public static final int gallery_group_item = 0x7f03014a;

        public static final int first_video_record_guide_2 = 0x7f030129;

        public static final int midea_video_mp3_view_2 = 0x7f0301c3;

        /**
         * These five constants run from 0x0279 to 0x027d in suffix order. The two video_tailor
         * layouts continue the sequence at 0x027e and 0x027f.
         */
        public static final int video_record_guide_1 = 0x7f030279;
        public static final int video_record_guide_2 = 0x7f03027a;
        public static final int video_record_guide_3 = 0x7f03027b;
        public static final int video_record_guide_4 = 0x7f03027c;
        public static final int video_record_guide_5 = 0x7f03027d;

    }

    /**
     * Every value starts with 0x7f10, and the low halves range from 0x0006 (btn_gallery) to 0x0877
     * (action_settings). Within this group, nearness in value does not track name order, so no
     * order should be assumed from names.
     */
    public static final class Ids {
        public static final int video_surfaceLayout = 0x7f100806;
        public static final int video_tailor_time_total = 0x7f100805;
        public static final int video_tailor_time_real = 0x7f100809;
        public static final int video_tailor_time_start = 0x7f100808;

        /**
         * The constants from recorder_root (0x0228) to btn_gallery_text (0x023b) form an unbroken
         * run of twenty values. Unlike some string runs, this one is not in alphabetical order:
         * nextBtn at 0x022a precedes camera_frame at 0x022b.
         */
        public static final int recorder_root = 0x7f100228;
        public static final int first_record_guide_layout = 0x7f10022d;
        public static final int btn_switch_camera = 0x7f100229;
        public static final int seek_bar = 0x7f10080d;
        public static final int btn_capture = 0x7f10023a;

        /**
         * This constant belongs to the consecutive run 0x0805 to 0x080f, made of
         * video_tailor_time_total, video_surfaceLayout, this one, time_start, time_real, the two
         * record_guide layouts, image_list, seek_bar, video_tailor_frame and
         * video_tailor_img_item.
         */
        public static final int video_textureview = 0x7f100807;
        public static final int nextBtn = 0x7f10022a;

        public static final int min_capture_duration_spacer = 0x7f100237;

        public static final int video_tailor_frame = 0x7f10080e;

        public static final int close_first_guide_step = 0x7f10042f;
        public static final int lv_music_layout = 0x7f10060c;

        public static final int video_file_count = 0x7f100733;
        public static final int lin_videoview = 0x7f100600;
        public static final int toast_layout_failed_root = 0x7f10070e;
        public static final int video_tailor_dir_name = 0x7f100163;
        public static final int btn_playback = 0x7f10060a;

        public static final int music_btn_image = 0x7f100611;

        public static final int viewStubLayout = 0x7f100605;
        public static final int record_guide_bottom_layout = 0x7f10080b;

        public static final int musicViewStub = 0x7f100607;
        public static final int first_video_guide_root = 0x7f10042d;
        public static final int filterName = 0x7f10042b;
        public static final int video_dir_name = 0x7f100731;

        public static final int selectImg = 0x7f10042c;

        public static final int go_first_guide_step = 0x7f10042e;
        public static final int surfaceview = 0x7f1001f0;

        public static final int filterViewStub = 0x7f100606;
        public static final int rotateImgBtn = 0x7f100604;
        public static final int sort_video_list = 0x7f100802;

        public static final int music_layout = 0x7f100610;

        public static final int btn_delete_last_clip = 0x7f100239;

        public static final int saveBtn = 0x7f100608;
        public static final int first_delete_guide = 0x7f100234;
        public static final int closeBtn = 0x7f100162;
        public static final int lv_layout = 0x7f10060d;
        public static final int save_toast_text = 0x7f10070f;
        public static final int horizontalLayout = 0x7f10049e;
        public static final int video_left_brachet = 0x7f100732;

        public static final int music_btn_txt = 0x7f100612;
        public static final int cancelBtn = 0x7f100164;
        public static final int video_tailor_img_item = 0x7f10080f;

        public static final int toast_layout_root = 0x7f100710;
        public static final int video_right_brachet = 0x7f100734;

        public static final int lv_btn_txt = 0x7f10060f;
        public static final int video_tailor_image_list = 0x7f10080c;

        public static final int video_title_music = 0x7f100602;

        public static final int lv_btn_image = 0x7f10060e;

        public static final int gallery_group_note_view = 0x7f100498;

        public static final int record_guide_top_layout = 0x7f10080a;

        public static final int camera_frame = 0x7f10022b;

        public static final int imageview01 = 0x7f100233;
        public static final int video_list = 0x7f10072d;
        public static final int thuimb_image = 0x7f100730;

        public static final int textview01 = 0x7f100232;

        public static final int gallery_group_empty_view = 0x7f10072e;

        public static final int video_title = 0x7f100601;

        public static final int gallery_note_layout = 0x7f100497;

        public static final int gallery_grid_item_desc = 0x7f10049a;

        public static final int sort_video_layout = 0x7f10072f;

        public static final int action_title_save_btn = 0x7f10010e;

        public static final int camera_surface = 0x7f10022c;
        public static final int record_guide_layout = 0x7f10022e;

        /**
         * At 0x0877 this is the highest low half in the group.
         */
        public static final int action_settings = 0x7f100877;

        public static final int gallery_grid_item_thumbnail = 0x7f100499;

        public static final int camera_curtain_up = 0x7f10022f;

        public static final int gallery_group_item_grid = 0x7f10049c;

        public static final int camera_curtain_down = 0x7f100230;
        public static final int filtersLayout = 0x7f10049f;

        public static final int timeline_underlay = 0x7f100236;

        public static final int filterImg = 0x7f10042a;

        public static final int gallery_group_list_view = 0x7f100165;

        public static final int gallery_group_item_text = 0x7f10049b;
        public static final int action_title_back_btn = 0x7f10010c;

        /**
         * This constant and btn_toggle_flashlight hold 0x0006 and 0x0007, the two lowest values in
         * the group, well apart from the other button ids.
         */
        public static final int btn_gallery = 0x7f100006;
        public static final int btn_toggle_flashlight = 0x7f100007;

        public static final int action_title_text = 0x7f10010d;

        public static final int videomerge_progressbar = 0x7f100803;

        public static final int branding = 0x7f100231;
        public static final int btn_gallery_text = 0x7f10023b;
        public static final int btn_rotate = 0x7f10060b;
        public static final int clip_list = 0x7f100238;
        public static final int first_tailor_save_guide = 0x7f100609;
        public static final int record_timeline = 0x7f100235;
        public static final int surfaceLayout = 0x7f100603;
    }

    /**
     * Every value starts with 0x7f02, with low halves from 0x00c0 to 0x065d. The declarations are
     * not in value order, so related names can be spread far apart in the source.
     */
    public static final class Drawable2 {
        public static final int filter_item_bg = 0x7f02027a;

        public static final int logo = 0x7f0203ec;

        public static final int video_tailor_scroll_top = 0x7f02065d;

        public static final int next = 0x7f0204df;

        public static final int first_video_guide_line = 0x7f020284;

        public static final int import_btn = 0x7f020365;

        public static final int import_default_icon = 0x7f020367;

        /**
         * The music_bg_ constants together fill the low halves 0x04b6 (music_bg_0) to 0x04c7
         * (music_bg_zhenh), in name order. For example, music_bg_yy is 0x04c5 and music_bg_yy_c is
         * 0x04c6.
         */
        public static final int music_bg_shuaiq = 0x7f0204c1;
        public static final int sweep_left = 0x7f0205ef;

        public static final int kuang = 0x7f0203dc;

        public static final int save_btn = 0x7f02055b;
        public static final int tab_lvj = 0x7f0205f5;
        public static final int recorder_timeline_clip_selector_2 = 0x7f020545;

        public static final int lv_select_btn = 0x7f0203fe;
        public static final int music_bg_shenm = 0x7f0204c0;
        public static final int lv_btn = 0x7f0203fd;

        public static final int first_record_guide_press = 0x7f020281;

        public static final int import_btn_a = 0x7f020366;

        public static final int first_video_guide_bar = 0x7f020282;

        public static final int music_bg_anj = 0x7f0204b7;

        /**
         * The luzhi_icon_ constants run through 0x03f5 to 0x03fc in name order. Delete,
         * delete_normal, delete_selector and delete_touch take 0x03f6 to 0x03f9, and trash,
         * trash_normal and trash_touch take 0x03fa to 0x03fc. lv_btn and lv_select_btn follow at
         * 0x03fd and 0x03fe.
         */
        public static final int luzhi_icon_trash = 0x7f0203fa;

        public static final int music_btn = 0x7f0204c9;

        public static final int play_position = 0x7f0204fb;

        public static final int music_bg_wenx = 0x7f0204c2;

        public static final int music_bg_0 = 0x7f0204b6;

        public static final int music_bg_huanl = 0x7f0204ba;

        public static final int music_bg_yy = 0x7f0204c5;

        public static final int new_user_guide_bg = 0x7f0204db;

        public static final int pic_bg = 0x7f0204ef;

        public static final int music_bg_youm = 0x7f0204c3;

        public static final int music_bg_yuk = 0x7f0204c4;
        public static final int tab_py = 0x7f0205fd;

        public static final int music_bg_qings = 0x7f0204bf;

        public static final int music_bg_liux = 0x7f0204bd;

        public static final int music_bg_huol = 0x7f0204bb;

        public static final int video = 0x7f020647;

        public static final int first_record_guide_fear = 0x7f02027f;

        public static final int music_select_btn = 0x7f0204cc;

        public static final int kuang_1 = 0x7f0203dd;

        /**
         * This constant is 0x051d, one above progress_drawable at 0x051c. Underscore sorts before
         * b, so progress_drawable comes first.
         */
        public static final int progressbar_drawable = 0x7f02051d;

        public static final int music_bg_jings = 0x7f0204bc;

        public static final int music_bg_beis = 0x7f0204b8;

        public static final int tab_lvj_1 = 0x7f0205f6;

        public static final int sweep_right = 0x7f0205f0;

        public static final int luzhi_icon_delete = 0x7f0203f6;
        public static final int video_recode_pop = 0x7f020657;

        public static final int music_bg_meih = 0x7f0204be;

        public static final int video_recode_pop_bg = 0x7f020658;

        public static final int first_record_guide_loose = 0x7f020280;

        public static final int progress_drawable = 0x7f02051c;

        /**
         * This one (0x0544) and recorder_timeline_clip_selector_2 (0x0545) are adjacent, and
         * red_color_shape follows at 0x0546.
         */
        public static final int recorder_timeline_clip_selector = 0x7f020544;

        public static final int tab_py_1 = 0x7f0205fe;

        public static final int music_bg_zhenh = 0x7f0204c7;

        public static final int luzhi_icon_trash_touch = 0x7f0203fc;

        public static final int music_bg_yy_c = 0x7f0204c6;
        public static final int next_1 = 0x7f0204e0;
        public static final int black_color_shape = 0x7f0200c0;

        public static final int orange_color_shape = 0x7f0204ea;

        public static final int music_bg_huaij = 0x7f0204b9;

        public static final int video_first_save_guide = 0x7f020652;

        public static final int luzhi_icon_delete_touch = 0x7f0203f9;

        public static final int red_color_shape = 0x7f020546;

        public static final int face_edit_border = 0x7f02026a;

        public static final int btn_rotate = 0x7f020103;

        /**
         * The btn_camera_ entries interleave by name: mute 0x00cd, mute_disable 0x00ce,
         * mute_enable 0x00cf, this one at 0x00d0, then unmute_disable 0x00d1 and unmute_enable
         * 0x00d2.
         */
        public static final int btn_camera_shoot = 0x7f0200d0;

        public static final int luzhi_icon_back = 0x7f0203f5;

        public static final int btn_camera_mute = 0x7f0200cd;
        public static final int btn_camera_mute_disable = 0x7f0200ce;
        public static final int btn_camera_mute_enable = 0x7f0200cf;
        public static final int btn_camera_unmute_disable = 0x7f0200d1;
        public static final int btn_camera_unmute_enable = 0x7f0200d2;
        public static final int btn_next_selector = 0x7f0200ff;
        public static final int btn_rotate_hover = 0x7f020104;
        public static final int btn_rotate_selector = 0x7f020105;
        public static final int fanzhuang = 0x7f02026b;
        public static final int first_video_guide_bar_2 = 0x7f020283;
        public static final int luzhi_button = 0x7f0203f3;
        public static final int luzhi_button_a = 0x7f0203f4;
        public static final int luzhi_icon_delete_normal = 0x7f0203f7;
        public static final int luzhi_icon_delete_selector = 0x7f0203f8;
        public static final int luzhi_icon_trash_normal = 0x7f0203fb;
        /**
         * The twelve lvj_bg_ constants from here on take the consecutive low halves 0x03ff to
         * 0x040a, in name order.
         */
        public static final int lvj_bg_8_a = 0x7f0203ff;
        public static final int lvj_bg_hb = 0x7f020400;
        public static final int lvj_bg_hj = 0x7f020401;
        public static final int lvj_bg_jp = 0x7f020402;
        public static final int lvj_bg_ljr = 0x7f020403;
        public static final int lvj_bg_lomo = 0x7f020404;
        public static final int lvj_bg_meh = 0x7f020405;
        public static final int lvj_bg_mf = 0x7f020406;
        public static final int lvj_bg_mh = 0x7f020407;
        public static final int lvj_bg_sm = 0x7f020408;
        public static final int lvj_bg_wy = 0x7f020409;
        public static final int lvj_bg_yt = 0x7f02040a;
        public static final int new_user_guide_msg_box_frame = 0x7f0204dc;
        public static final int save_video_failed = 0x7f02055f;
        public static final int save_video_success = 0x7f020560;
        public static final int video_back = 0x7f020648;
        /**
         * The three video_edit_play_ constants run 0x064a, 0x064b and 0x064c, in name order.
         */
        public static final int video_edit_play_normal = 0x7f02064a;
        public static final int video_edit_play_selector = 0x7f02064b;
        public static final int video_edit_play_touch = 0x7f02064c;
        public static final int video_first_delete_guide = 0x7f020650;
        public static final int video_first_delete_guide_right = 0x7f020651;
        public static final int video_guide_pause = 0x7f020653;
        /**
         * The three video_tailor_scroll constants take 0x065b, 0x065c and 0x065d. The one declared
         * near the top of this class, video_tailor_scroll_top, is the highest of them.
         */
        public static final int video_tailor_scroll = 0x7f02065b;
        public static final int video_tailor_scroll_left = 0x7f02065c;
    }

    /**
     * Every value starts with 0x7f0a, and the low halves run from 0x0017 to 0x0120. Like every
     * constant in R2, each value is a fixed 32-bit identifier, not a measurement to calculate
     * with.
     */
    public static final class Dimens {
        public static final int activity_vertical_margin = 0x7f0a004d;

        public static final int grid_normal = 0x7f0a00ba;

        public static final int seekbar_default_margin = 0x7f0a0103;
        public static final int activity_horizontal_margin = 0x7f0a0017;

        public static final int seekbar_playbar_margin = 0x7f0a0104;

        public static final int title_height = 0x7f0a0120;

        /**
         * The move-area pair are consecutive at 0x004e and 0x004f, directly after
         * activity_vertical_margin at 0x004d.
         */
        public static final int area_move_height = 0x7f0a004e;
        public static final int area_move_width = 0x7f0a004f;
        public static final int bottom_edit_height = 0x7f0a0054;
        public static final int media_edit_pic_wh = 0x7f0a00d7;
        public static final int one_dip = 0x7f0a00fe;
        public static final int progress_height = 0x7f0a00ff;
        /**
         * recordVideoheight and recordVideowidth hold the adjacent values 0x0100 and 0x0101. The
         * two seekbar margins nearby hold 0x0103 and 0x0104.
         */
        public static final int recordVideoheight = 0x7f0a0100;
        public static final int recordVideowidth = 0x7f0a0101;

    }

    /**
     * Every value starts with 0x7f0f, and the low halves range from 0x0028 to 0x0155. Declaration
     * order is unrelated to value.
     */
    public static final class Colors {
        public static final int bbbbbb_color = 0x7f0f003d;

        public static final int transparent = 0x7f0f0137;

        public static final int comment_name_color = 0x7f0f0062;

        public static final int red = 0x7f0f0107;

        public static final int progressbar_color = 0x7f0f00fe;
        public static final int video_edit_background = 0x7f0f013b;

        /**
         * The message_ colors run consecutively in name order: item_bg 0x00c9, item_bg_new 0x00ca,
         * read_color 0x00cb, unread_color 0x00cc.
         */
        public static final int message_item_bg = 0x7f0f00c9;

        public static final int aaaaaa_color = 0x7f0f0028;

        public static final int yellow11 = 0x7f0f0155;

        public static final int semitransparent = 0x7f0f0113;

        public static final int create_share_hint = 0x7f0f0064;

        public static final int background = 0x7f0f0034;

        public static final int register_choosed = 0x7f0f0108;

        public static final int settings_gray_item = 0x7f0f0119;

        public static final int list_name_color = 0x7f0f00b7;

        public static final int navi_text_color = 0x7f0f00ea;

        public static final int message_unread_color = 0x7f0f00cc;

        public static final int record_button_choosed = 0x7f0f0106;

        /**
         * This is 0x0136, between translucent at 0x0135 and transparent at 0x0137.
         */
        public static final int translucent2 = 0x7f0f0136;

        public static final int video_edit_lv_music = 0x7f0f013c;

        public static final int first_guide_background = 0x7f0f0090;

        public static final int yellow = 0x7f0f0154;

        public static final int save_video_background = 0x7f0f010b;

        public static final int black = 0x7f0f003f;

        public static final int translucent = 0x7f0f0135;

        public static final int orange = 0x7f0f00f1;

        /**
         * This one (0x00fd) sits between progress_background (0x00fc) and progressbar_color
         * (0x00fe).
         */
        public static final int progress_background1 = 0x7f0f00fd;

        public static final int progress_background = 0x7f0f00fc;

        public static final int settings_gray_title = 0x7f0f011a;

        public static final int eeeeee_color = 0x7f0f007d;
        public static final int dark_black = 0x7f0f0065;

        public static final int white = 0x7f0f0148;
        public static final int message_read_color = 0x7f0f00cb;

        public static final int gray = 0x7f0f0098;

        public static final int green = 0x7f0f009b;

        public static final int message_item_bg_new = 0x7f0f00ca;
    }

    /**
     * Every value starts with 0x7f04. The four constants hold 0x004e, 0x0050, 0x0051 and 0x0052,
     * and their order by value matches the alphabetical order of their names.
     */
    public static final class Animations {
        public static final int view_down = 0x7f040051;
        public static final int translate_down = 0x7f04004e;


        public static final int translate_up = 0x7f040050;

        /**
         * At 0x0052 this is the highest value in the group, one above view_down at 0x0051.
         */
        public static final int view_up = 0x7f040052;

    }
}
