/*
 * Holds four groups of int constants, one nested class per kind of entry, which other code reads
 * by qualified name such as AppResources2.DrawableRes.abc_ic_clear_mtrl_alpha; there are no
 * methods or state, so nothing here runs and no call order applies. Each field is static final
 * with a constant initializer, so javac copies its value into every class that reads it, and a
 * changed value only reaches those classes once they are recompiled as well. Within each group,
 * all values share the same upper 16 bits and differ in the lower bits.
 */
package unnamed;

/**
 * Being final with only static members, the class cannot be subclassed and is used through its
 * nested classes; Java still gives it an implicit public no-argument constructor, but an instance
 * would carry nothing.
 */
public final class AppResources2 {
    /**
     * Values here run from 0x7f020006 to 0x7f02057e and rise in the same order as the alphabetical
     * names, with gaps between them, e.g. 0x7f020008 is followed by 0x7f02000b and 0x7f020014 by
     * 0x7f020018.
     */
    public static final class DrawableRes {
        /**
         * As compile-time constants, these fields may also appear as case labels in a switch,
         * which accepts only constant expressions.
         */
        public static final int abc_btn_check_material = 0x7f020006;
        public static final int abc_btn_check_to_on_mtrl_000 = 0x7f020007;
        public static final int abc_btn_check_to_on_mtrl_015 = 0x7f020008;
        public static final int abc_btn_radio_material = 0x7f02000b;
        public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f02000c;
        public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f02000d;
        public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f020010;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f020011;
        public static final int abc_cab_background_internal_bg = 0x7f020012;
        public static final int abc_cab_background_top_material = 0x7f020013;
        public static final int abc_cab_background_top_mtrl_alpha = 0x7f020014;
        public static final int abc_edit_text_material = 0x7f020018;
        public static final int abc_ic_ab_back_mtrl_am_alpha = 0x7f020019;
        public static final int abc_ic_clear_mtrl_alpha = 0x7f02001a;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f02001b;
        public static final int abc_ic_go_search_api_mtrl_alpha = 0x7f02001c;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f02001d;
        public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f02001e;
        public static final int abc_ic_menu_moreoverflow_mtrl_alpha = 0x7f02001f;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f020020;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f020021;
        public static final int abc_ic_menu_share_mtrl_alpha = 0x7f020022;
        public static final int abc_ic_search_api_mtrl_alpha = 0x7f020023;
        public static final int abc_ic_voice_search_api_mtrl_alpha = 0x7f020024;
        public static final int abc_item_background_holo_dark = 0x7f020025;
        public static final int abc_item_background_holo_light = 0x7f020026;
        public static final int abc_list_divider_mtrl_alpha = 0x7f020027;
        public static final int abc_list_focused_holo = 0x7f020028;
        public static final int abc_list_longpressed_holo = 0x7f020029;
        public static final int abc_list_pressed_holo_dark = 0x7f02002a;
        public static final int abc_list_pressed_holo_light = 0x7f02002b;
        public static final int abc_list_selector_background_transition_holo_dark = 0x7f02002c;
        public static final int abc_list_selector_background_transition_holo_light = 0x7f02002d;
        public static final int abc_list_selector_disabled_holo_dark = 0x7f02002e;
        public static final int abc_list_selector_disabled_holo_light = 0x7f02002f;
        public static final int abc_list_selector_holo_dark = 0x7f020030;
        public static final int abc_list_selector_holo_light = 0x7f020031;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f020032;
        public static final int abc_popup_background_mtrl_mult = 0x7f020033;
        public static final int abc_spinner_mtrl_am_alpha = 0x7f02003c;
        public static final int abc_switch_thumb_material = 0x7f02003e;
        public static final int abc_switch_track_mtrl_alpha = 0x7f02003f;
        public static final int abc_tab_indicator_material = 0x7f020040;
        public static final int abc_tab_indicator_mtrl_alpha = 0x7f020041;
        public static final int abc_textfield_activated_mtrl_alpha = 0x7f020043;
        public static final int abc_textfield_default_mtrl_alpha = 0x7f020044;
        public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f020045;
        public static final int abc_textfield_search_default_mtrl_alpha = 0x7f020046;
        public static final int abc_textfield_search_material = 0x7f020047;
        /**
         * The album_ entries take the four consecutive values 0x7f02006a to 0x7f02006d, while the
         * abc_ entries above end at 0x7f020047.
         */
        public static final int album_back = 0x7f02006a;
        public static final int album_back_default = 0x7f02006b;
        public static final int album_back_pressed = 0x7f02006c;
        public static final int album_back_text_color = 0x7f02006d;
        public static final int btn_crop_operator = 0x7f0200d3;
        public static final int btn_crop_pressed = 0x7f0200d4;
        /**
         * The two camera_crop_ entries are consecutive, 0x7f020116 and 0x7f020117, like the pairs
         * btn_crop_ and ic_rotate_ around them.
         */
        public static final int camera_crop_height = 0x7f020116;
        public static final int camera_crop_width = 0x7f020117;
        public static final int ic_rotate_left = 0x7f0202c8;
        public static final int ic_rotate_right = 0x7f0202c9;
        public static final int indicator_autocrop = 0x7f020368;
        public static final int selector_crop_button = 0x7f02057e;
    }
    
    /**
     * Unlike DrawableRes, the declaration order here does not follow the values: action_bar is
     * 0x7f1000a1 while action_bar_activity_content just below is 0x7f100001, so code must not
     * assume this list is sorted by value. Values span 0x7f100001 to 0x7f100216.
     */
    public static final class IdRes {
        /**
         * An int field holds the full value, and because the values here sit between 0x7f100001
         * and 0x7f100216, they all stay positive and fit in the signed 32-bit range.
         */
        public static final int action_bar = 0x7f1000a1;
        public static final int action_bar_activity_content = 0x7f100001;
        public static final int action_bar_container = 0x7f1000a0;
        public static final int action_bar_root = 0x7f10009c;
        public static final int action_bar_spinner = 0x7f100002;
        public static final int action_bar_subtitle = 0x7f100082;
        public static final int action_bar_title = 0x7f100081;
        public static final int action_context_bar = 0x7f1000a2;
        public static final int action_menu_divider = 0x7f100003;
        public static final int action_menu_presenter = 0x7f100004;
        public static final int action_mode_bar = 0x7f10009e;
        public static final int action_mode_bar_stub = 0x7f10009d;
        public static final int action_mode_close_button = 0x7f100083;
        public static final int activity_chooser_view_content = 0x7f100084;
        public static final int always = 0x7f10005d;
        public static final int beginning = 0x7f10005b;
        public static final int btn_complete = 0x7f100005;
        public static final int checkbox = 0x7f100099;
        public static final int collapseActionView = 0x7f10005e;
        public static final int decor_content_parent = 0x7f10009f;
        public static final int default_activity_button = 0x7f100087;
        public static final int disableHome = 0x7f100032;
        public static final int edit_query = 0x7f1000a3;
        public static final int end = 0x7f100048;
        public static final int expand_activities_button = 0x7f100085;
        public static final int expanded_menu = 0x7f100098;
        public static final int home = 0x7f100011;
        public static final int homeAsUp = 0x7f100033;
        public static final int icon = 0x7f100089;
        public static final int ifRoom = 0x7f10005f;
        public static final int image = 0x7f100086;
        /**
         * imgv_back at 0x7f100216 is the largest value in this group, and title_layout at
         * 0x7f100115 is the only other one above 0x7f1000ff.
         */
        public static final int imgv_back = 0x7f100216;
        public static final int listMode = 0x7f10002f;
        public static final int list_item = 0x7f100088;
        public static final int middle = 0x7f10005c;
        public static final int never = 0x7f100060;
        public static final int none = 0x7f100034;
        public static final int normal = 0x7f100030;
        public static final int progress_circular = 0x7f10001c;
        public static final int progress_horizontal = 0x7f10001d;
        public static final int radio = 0x7f10009b;
        public static final int search_badge = 0x7f1000a5;
        public static final int search_bar = 0x7f1000a4;
        public static final int search_button = 0x7f1000a6;
        public static final int search_close_btn = 0x7f1000ab;
        public static final int search_edit_frame = 0x7f1000a7;
        public static final int search_go_btn = 0x7f1000ad;
        public static final int search_mag_icon = 0x7f1000a8;
        public static final int search_plate = 0x7f1000a9;
        public static final int search_src_text = 0x7f1000aa;
        public static final int search_voice_btn = 0x7f1000ae;
        public static final int shortcut = 0x7f10009a;
        public static final int showCustom = 0x7f100035;
        public static final int showHome = 0x7f100036;
        public static final int showTitle = 0x7f100037;
        public static final int split_action_bar = 0x7f100023;
        public static final int submit_area = 0x7f1000ac;
        public static final int tabMode = 0x7f100031;
        public static final int title = 0x7f10008a;
        public static final int title_layout = 0x7f100115;
        public static final int tv_title = 0x7f1000ca;
        public static final int up = 0x7f100029;
        public static final int useLogo = 0x7f100038;
        public static final int withText = 0x7f100061;
        public static final int wrap_content = 0x7f100071;
    }
    
    /**
     * Values rise with the alphabetical names from 0x7f030005 to 0x7f030260, with gaps such as the
     * jump from 0x7f03000d to 0x7f030011 and from 0x7f03001c to 0x7f030062.
     */
    public static final class LayoutRes {
        public static final int abc_action_bar_title_item = 0x7f030005;
        public static final int abc_action_bar_up_container = 0x7f030006;
        public static final int abc_action_bar_view_list_nav_layout = 0x7f030007;
        public static final int abc_action_menu_item_layout = 0x7f030008;
        public static final int abc_action_menu_layout = 0x7f030009;
        public static final int abc_action_mode_bar = 0x7f03000a;
        public static final int abc_action_mode_close_item_material = 0x7f03000b;
        public static final int abc_activity_chooser_view = 0x7f03000c;
        public static final int abc_activity_chooser_view_list_item = 0x7f03000d;
        public static final int abc_expanded_menu_layout = 0x7f030011;
        public static final int abc_list_menu_item_checkbox = 0x7f030012;
        public static final int abc_list_menu_item_icon = 0x7f030013;
        public static final int abc_list_menu_item_layout = 0x7f030014;
        public static final int abc_list_menu_item_radio = 0x7f030015;
        public static final int abc_popup_menu_item_layout = 0x7f030016;
        public static final int abc_screen_content_include = 0x7f030017;
        public static final int abc_screen_simple = 0x7f030018;
        public static final int abc_screen_simple_overlay_action_mode = 0x7f030019;
        public static final int abc_screen_toolbar = 0x7f03001a;
        public static final int abc_search_dropdown_item_icons_2line = 0x7f03001b;
        public static final int abc_search_view = 0x7f03001c;
        public static final int album_title = 0x7f030062;
        public static final int cropimage = 0x7f0300d1;
        public static final int main = 0x7f0301bb;
        public static final int support_simple_spinner_dropdown_item = 0x7f030260;
    }
    
    /**
     * Names are alphabetical but values are not monotonic: cancel takes 0x7f080000, and
     * no_storage_card through saving_image take 0x7f080001 to 0x7f080005, all below the abc_
     * entries that start at 0x7f080006.
     */
    public static final class StringRes {
        public static final int abc_action_bar_home_description = 0x7f080006;
        public static final int abc_action_bar_home_description_format = 0x7f080007;
        public static final int abc_action_bar_home_subtitle_description_format = 0x7f080008;
        public static final int abc_action_bar_up_description = 0x7f080009;
        public static final int abc_action_menu_overflow_description = 0x7f08000a;
        public static final int abc_action_mode_done = 0x7f08000b;
        public static final int abc_activity_chooser_view_see_all = 0x7f08000c;
        public static final int abc_activitychooserview_choose_application = 0x7f08000d;
        /**
         * The abc_ entries leave 0x7f08000e to 0x7f080010 unused, jumping from 0x7f08000d to
         * 0x7f080011.
         */
        public static final int abc_searchview_description_clear = 0x7f080011;
        public static final int abc_searchview_description_query = 0x7f080012;
        public static final int abc_searchview_description_search = 0x7f080013;
        public static final int abc_searchview_description_submit = 0x7f080014;
        public static final int abc_searchview_description_voice = 0x7f080015;
        public static final int abc_shareactionprovider_share_with = 0x7f080016;
        public static final int abc_shareactionprovider_share_with_application = 0x7f080017;
        public static final int abc_toolbar_collapse_description = 0x7f080018;
        public static final int album_selector_title = 0x7f0800a7;
        public static final int cancel = 0x7f080000;
        /**
         * create_tmpfile_error and crop_text are consecutive at 0x7f08016b and 0x7f08016c, while
         * file_is_null at 0x7f08024f is the largest value in this group.
         */
        public static final int create_tmpfile_error = 0x7f08016b;
        public static final int crop_text = 0x7f08016c;
        public static final int file_is_null = 0x7f08024f;
        public static final int no_storage_card = 0x7f080001;
        public static final int not_enough_space = 0x7f080002;
        public static final int preparing_card = 0x7f080003;
        public static final int save = 0x7f080004;
        public static final int saving_image = 0x7f080005;
    }
}
