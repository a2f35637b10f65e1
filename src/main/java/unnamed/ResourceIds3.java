/*
 * Holds integer resource IDs, grouped by the lookup they feed: views for findViewById, icons,
 * layouts for inflation, colors for getColor and strings for getString. Every field is a static
 * final int with a literal value, so the compiler copies the values into the using classes, and a
 * changed value reaches them only after they are recompiled. Each value must equal the ID the
 * app's resources assign, or the lookup returns a different resource or fails with
 * Resources.NotFoundException.
 */
package unnamed;

public final class ResourceIds3 {
    public final static class WatermarkIds {
        public static final int watermark = 2131165203;
    }

    /**
     * FilterAdapter looks up filter_icon, filter_icon2 and filter_name inside each inflated filter
     * item. If one of these is missing from that layout, findViewById returns null for it.
     */
    public static final class ViewIds {
        public static final int color_bar = 2131756286;
        public static final int color_cursor = 2131756287;
        public static final int filter_icon = 2131756277;
        public static final int filter_icon2 = 2131756278;
        public static final int filter_layout = 2131756276;
        public static final int filter_name = 2131756279;
        public static final int font_size_button_1 = 2131756288;
        public static final int font_size_button_2 = 2131756289;
        public static final int font_size_button_3 = 2131756290;
        public static final int font_size_button_4 = 2131756291;
        public static final int font_size_button_5 = 2131756292;
        public static final int glsurfaceview = 2131756271;
        public static final int graffiti_layout = 2131756285;
        public static final int hint_imageview = 2131756299;
        public static final int image_edit_graffiti_clear_button = 2131756283;
        public static final int image_edit_graffiti_color_button = 2131756282;
        public static final int image_edit_graffiti_font_size_button = 2131756281;
        public static final int image_edit_graffiti_pre_step_button = 2131756284;
        public static final int menu_bar_layout = 2131756280;
        public static final int scroll_view = 2131756293;
        public static final int watermark_container = 2131756298;
        public static final int watermark_image = 2131756300;
        public static final int watermark_imageview = 2131756296;
        public static final int watermark_location_image = 2131756303;
        public static final int watermark_location_layout = 2131756302;
        public static final int watermark_location_text = 2131756304;
        public static final int watermark_selector_imageview = 2131756297;
        public static final int watermark_text = 2131756301;
    }

    /**
     * FilterRepository passes the filter_* entries as the first FilterItem argument, and
     * FilterAdapter sets each item's getIconResId() on both of its icons.
     */
    public static final class DrawableIds {
        public static final int filter_0 = 2130838130;
        public static final int filter_1 = 2130838131;
        public static final int filter_3 = 2130838132;
        public static final int filter_4 = 2130838133;
        public static final int filter_5 = 2130838134;
        public static final int filter_6 = 2130838135;
        public static final int filter_8 = 2130838136;
        public static final int filter_black = 2130838137;
        /**
         * filter_normal goes with the entry whose integer is 0, and filter_black with the one
         * whose integer is 8.
         */
        public static final int filter_normal = 2130838139;

        public static final int graffiti_clear_button = 2130838173;

        public static final int graffiti_clear_button_push = 2130838174;

        public static final int graffiti_pre_step_button = 2130838176;
        public static final int graffiti_pre_step_button_push = 2130838177;
        public static final int ic_launcher = 2130838214;
        public static final int image_edit_graffiti_button_bg = 2130838334;
        public static final int image_edit_graffiti_button_bg_selector = 2130838335;
        public static final int image_edit_graffiti_button_text_color = 2130838336;
        public static final int image_edit_graffiti_clear_button = 2130838337;
        public static final int image_edit_graffiti_color_bar = 2130838338;
        public static final int image_edit_graffiti_color_cursor = 2130838339;
        public static final int image_edit_graffiti_font_size_button_bg = 2130838340;
        public static final int image_edit_graffiti_font_size_button_bg_push = 2130838341;
        public static final int image_edit_graffiti_font_size_button_bg_selector = 2130838342;
        public static final int image_edit_graffiti_pre_step_button = 2130838343;
        public static final int image_edit_watermark_editable_hint = 2130838349;
        public static final int image_edit_watermark_editable_hint_selector = 2130838350;
        public static final int image_edit_watermark_item_pic_selector = 2130838351;
        public static final int image_edit_watermark_item_select_pic = 2130838352;
        public static final int image_edit_watermark_item_unselect_pic = 2130838353;
        public static final int watermark_2 = 2130839203;
        public static final int watermark_3 = 2130839204;
        public static final int watermark_4 = 2130839205;
        public static final int watermark_5 = 2130839206;
        public static final int watermark_dragable_hint = 2130839207;
        public static final int watermark_map_point = 2130839208;
        public static final int watermark_special = 2130839209;
        public static final int watermark_thumbnail_1 = 2130839210;
        public static final int watermark_thumbnail_2 = 2130839211;
        public static final int watermark_thumbnail_3 = 2130839212;
        public static final int watermark_thumbnail_4 = 2130839213;
        public static final int watermark_thumbnail_5 = 2130839214;
        public static final int watermark_thumbnail_default = 2130839215;
        public static final int watermark_thumbnail_none = 2130839216;
        public static final int watermark_thumbnail_special = 2130839217;
    }

    /**
     * image_edit_footer_filter_item is the layout FilterAdapter inflates, with no parent, for
     * every filter row.
     */
    public static final class EditLayoutIds {
        public static final int image_edit_filter_layout = 2130903393;
        public static final int image_edit_footer_filter_item = 2130903399;
        public static final int image_edit_footer_graffiti_panel = 2130903400;
        public static final int image_edit_footer_graffiti_panel_color_layout = 2130903401;
        public static final int image_edit_footer_graffiti_panel_fontsize_layout = 2130903402;
        public static final int image_edit_footer_panel = 2130903403;
        public static final int image_edit_footer_watermark_item = 2130903405;
        public static final int image_edit_footer_watermark_panel = 2130903406;
        public static final int image_edit_watermark_hint_layout = 2130903407;
        public static final int image_edit_watermark_layout = 2130903408;
    }

    /**
     * FilterAdapter passes C15 and colorUnselected to getColor as the name background for the
     * selected row and for all other rows.
     */
    public static final class ColorIds {
        public static final int black = 2131689535;
        public static final int C1 = 2131689472;
        public static final int C10 = 2131689473;
        public static final int C2 = 2131689488;
        public static final int C15 = 2131689480;
        /**
         * Defined as C15, so it always equals C15 and follows any change to it.
         */
        public static final int colorSelected = C15;
        public static final int colorUnselected = 2131689495;
        public static final int transparent = 2131689783;
        public static final int watermark_hint_bg_color = 2131689799;
        public static final int white = 2131689800;
    }

    /**
     * FilterRepository reads these with Context.getString for the filter names, using the Context
     * given to the first getInstance call.
     */
    public static final class ImageFilterIds {
        public static final int image_filter_beauty = 2131231368;
        public static final int image_filter_bw = 2131231369;
        public static final int image_filter_colorful = 2131231370;
        public static final int image_filter_excellent = 2131231371;
        public static final int image_filter_failed = 2131231372;
        public static final int image_filter_film = 2131231373;
        public static final int image_filter_lomo = 2131231374;
        public static final int image_filter_oldtime = 2131231375;
        /**
         * image_filter_ori names the entry whose integer is 0, and image_filter_bw the one whose
         * integer is 8.
         */
        public static final int image_filter_ori = 2131231376;
        public static final int image_filter_sunrise = 2131231377;
    }
}
