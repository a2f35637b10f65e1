/*
 * Groups integer resource ids by kind in nested classes (strings, styles, layouts, view ids and
 * drawables) so code can name a resource instead of writing its number. Each field is a static
 * final int compile-time constant, so javac copies its value into every class that reads it. A
 * changed value therefore takes effect only after those readers are recompiled. Each value has to
 * match the id the app's resource table gives the same resource, or a lookup finds another
 * resource or none.
 */
package unnamed;

/**
 * Only static constants; it is never instantiated for use.
 */
public final class ResourceIds2 {
	/**
	 * String ids, for Context.getString and related calls.
	 */
	public static final class string {
		/**
		 * Order within a class carries no meaning; these are read by field name only.
		 */
		public static final int chat_all_pics = 2131230960;
		public static final int album_selector_title = 2131230887;
		public static final int selector_image = 2131231934;
		public static final int camara_take = 2131230949;
		public static final int crop_text = 2131231084;
		public static final int choose_picture_reach_max = 2131231029;
		public static final int chat_pic_preview = 2131230993;
		public static final int origin_image = 2131231620;

		/**
		 * These values are lower than the group above, which matters nothing since only the name
		 * is used to reach them.
		 */
		public static final int preparing_card = 2131230723;
		public static final int no_storage_card = 2131230721;
		public static final int not_enough_space = 2131230722;
		public static final int saving_image = 2131230725;
		/**
		 * Entries with the __leak_canary prefix form their own group in each class and are kept
		 * beside the app's own ids.
		 */
		public static final int __leak_canary_class_has_leaked = 2131230853;
		public static final int __leak_canary_notification_message = 2131230859;
		public static final int __leak_canary_display_activity_label = 2131230856;
		public static final int __leak_canary_delete = 2131230854;
		public static final int __leak_canary_share_heap_dump = 2131230860;
		public static final int __leak_canary_toast_heap_dump = 2131230863;
		public static final int __leak_canary_analysis_failed = 2131230852;
		public static final int __leak_canary_failure_report = 2131230857;
		public static final int __leak_canary_leak_list_title = 2131230858;
		public static final int __leak_canary_delete_all = 2131230855;
		public static final int __leak_canary_share_with = 2131230862;
		public static final int __leak_canary_share_leak = 2131230861;
	}

	/**
	 * Style ids, used where a theme or dialog animation style is passed by id.
	 */
	public static final class style {
		public static final int Theme_ImageFolderDialog = 2131427676;
		public static final int TransparentActivity = 2131427684;
		public static final int DialogAnimation = 2131427539;
		public static final int __LeakCanary_Base = 2131427767;
	}

	/**
	 * Layout ids for inflating views. Extra spaces before some values are only formatting.
	 */
	public static final class layout {
		public static final int activity_albums = 2130903087;
		public static final int pic_folder_item  = 2130903561;
		public static final int fragment_album  = 2130903344;
		public static final int item_album_media   = 2130903416;
		public static final int  item_album_media_camera = 2130903417;
		public static final int activity_single_picture = 2130903126;
		public static final int album_title = 2130903138;
		public static final int activity_picture_pager  = 2130903117;
		public static final int new_activity_album = 2130903548;
		public static final int dialog_iamge_folder  = 2130903267;
		/**
		 * The __leak_canary layouts sit at the low end of this range, before the app's own
		 * layouts.
		 */
		public static final int __leak_canary_display_leak = 2130903040;
		public static final int __leak_canary_heap_dump_toast = 2130903041;
		public static final int __leak_canary_leak_row = 2130903042;
		public static final int __leak_canary_ref_row = 2130903043;
		public static final int __leak_canary_ref_top_row = 2130903044;
	}

	/**
	 * View ids for findViewById. A name may appear in more than one nested class with different
	 * values, as fragment_album does here and in layout, because each class is its own namespace.
	 */
	public static final class id {
		public static final int lv_folder_list = 2131755852;
		public static final int imgv_photo = 2131755475;
		public static final int top_bar = 2131755476;
		public static final int ib_back = 2131755477;
		public static final int imgv_back = 2131755542;
		public static final int tv_preview = 2131755543;
		public static final int bottom_bar = 2131755448;
		public static final int tv_indicator = 2131755478;
		public static final int btn_complete = 2131755013;
		public static final int tv_selector = 2131755450;
		public static final int tv_image_original = 2131755449;
		public static final int vp_album = 2131755447;
		public static final int iv_thumbnail = 2131756734;
		public static final int radio_button = 2131756736;
		public static final int tv_folder_name = 2131756735;
		public static final int tv_image_folder = 2131756086;

		/**
		 * These __leak_canary view ids form a consecutive run, one apart each.
		 */
		public static final int __leak_canary_display_leak_list = 2131755130;
		public static final int __leak_canary_display_leak_failure = 2131755131;
		public static final int __leak_canary_action = 2131755132;
		public static final int __leak_canary_row_text = 2131755133;
		public static final int __leak_canary_row_time = 2131755134;
		public static final int __leak_canary_row_connector = 2131755135;
		public static final int __leak_canary_row_more = 2131755136;

		/**
		 * View ids used within the album media item layout, grouped together here.
		 */
		public static final int tv_album_item_media = 2131756334;
		public static final int album_item_media_cbx = 2131756332;
		public static final int album_item_media_iv =  2131756330;
		public static final int ll_selector = 2131756331;
		public static final int gv_album =   2131756088;
		public static final int iv_camera_overlay = 2131756333;

		public static final int tv_burn = 2131756087;

		/**
		 * Short generic names such as bottom and title are still distinct fields from tv_title;
		 * each refers only to its own value.
		 */
		public static final int bottom = 2131755076;
		public static final int title = 2131755146;
		public static final int tv_title = 2131755210;

		public static final int fragment_album = 2131755297;
	}

	/**
	 * Drawable ids, named Drawable2, unlike the lowercase nested classes above, and referenced by
	 * that name. Some names here end in _color or _style but are still listed under this class.
	 */
	public static final class Drawable2 {
		public static final int pic_btn_press = 2130838768;
		public static final int spinner_bg = 2130838971;
		public static final int album_bg = 2130837614;

		public static final int preview_line = 2130838801;
		public static final int album_back = 2130837610;
		public static final int album_back_text_color = 2130837613;
		public static final int album_back_pressed = 2130837612;
		public static final int selector_back_color = 2130838909;
		public static final int album_checkbox_album_pressed = 2130837616;
		public static final int album_checkbox_album_normal = 2130837615;
		public static final int album_checkbox_album_style = 2130837617;
		public static final int album_failure = 2130837625;
		public static final int album_default = 2130837624;
		public static final int album_back_default = 2130837611;
		public static final int selector_preview_text_color = 2130838913;
		public static final int album_origin_image_style = 2130837630;
		public static final int album_origin_image_pressed = 2130837629;
		public static final int album_origin_image_normal = 2130837628;
		public static final int selector_origin_image_text_color = 2130838912;

		/**
		 * Icons and overlays used by the album screens and launcher.
		 */
		public static final int ic_launcher = 2130838214;
		public static final int icon_all_icon = 2130838261;
		public static final int ic_cameraalbum_overlay = 2130838213;

		public static final int default_divider = 2130839352;
		public static final int background_view_rounded_middle = 2130837674;

		/**
		 * The __leak_canary drawables hold the lowest values in this class.
		 */
		public static final int __leak_canary_toast_background = 2130837506;
		public static final int __leak_canary_icon = 2130837504;
		public static final int __leak_canary_notification = 2130837505;
	}
}
