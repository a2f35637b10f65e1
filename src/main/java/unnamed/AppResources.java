/*
 * Mirrors generated R resource values as static int constants, grouped by resource kind into
 * nested IdRes, LayoutRes, DrawableRes and StringRes classes, so callers can reference resources
 * through this class instead of R. Each constant holds exactly the value of the R field it is
 * assigned from, and nothing here adds logic or checks.
 */
package unnamed;

/**
 * 资源
 */
public final class AppResources {
	/**
	 * View ids as declared in layout XML, for lookups such as findViewById. The values are
	 * generated by the build and can differ between builds, so they should not be persisted or
	 * compared across app versions.
	 */
	public final static class IdRes{
		public final static int progressBar_pm = R.id.progressBar_pm;
		public final static int search = R.id.search;
		public final static int loading = R.id.loading;
		public final static int mapnavi_nogps=R.id.mapnavi_nogps;
		public final static int nogps_lock = R.id.nogps_lock;
		public final static int nogps_tip = R.id.nogps_tip;
		public final static int nogps_tip_detail = R.id.nogps_tip_detail;
		public final static int mapnavi_title = R.id.mapnavi_title;
		public final static int map_navi_menu = R.id.map_navi_menu;
		public final static int map = R.id.map;
		public final static int map_location = R.id.map_location;
		public final static int list_poi_search_datas = R.id.list_poi_search_datas;
		public final static int txt_poi_search_no_result = R.id.txt_poi_search_no_result;
		public final static int auto_complete = R.id.auto_complete;
		public final static int map_menu_navi_des_text = R.id.map_menu_navi_des_text;
		public final static int map_menu_navi_tencent_btn=R.id.map_menu_navi_tencent_btn;
		public final static int map_menu_navi_baidu_btn=R.id.map_menu_navi_baidu_btn;
		public final static int map_menu_navi_autonavi_btn=R.id.map_menu_navi_autonavi_btn;
		public final static int map_menu_navi_google_btn=R.id.map_menu_navi_google_btn;
		public final static int map_menu_navi_show_route_btn=R.id.map_menu_navi_show_route_btn;
		public final static int map_menu_navi_cancel=R.id.map_menu_navi_cancel;
		public final static int map_menu_navi_cancel_btn=R.id.map_menu_navi_cancel_btn;
		public final static int map_navi_menu_send=R.id.map_navi_menu_send;
		public final static int map_menu_send_sendtofriend=R.id.map_menu_send_sendtofriend;
		public final static int map_menu_send_cancel_btn=R.id.map_menu_send_cancel_btn;
		public final static int map_sendpoi_name=R.id.map_sendpoi_name;
		public final static int map_sendpoi_addr=R.id.map_sendpoi_addr;
		public final static int map_sendpoi_navi=R.id.map_sendpoi_navi;
		public final static int find_cancle=R.id.find_cancle;
		public final static int ll_search=R.id.ll_search;
		
		// -- Header
		public final static int header        = R.id.header;
		public final static int header_left   = R.id.header_left;
		public final static int header_title  = R.id.header_title;
		public final static int header_right  = R.id.header_right;
		public final static int left_button   = R.id.left_button;
		public final static int right_button  = R.id.right_button;
		public final static int right_textButton  = R.id.right_textButton;
		public final static int right_button_sperator1  = R.id.right_button_sperator1;
		/**
		 * Like every constant here, this is only a copy of the R value, so renaming or deleting
		 * the resource breaks compilation of this class.
		 */
		public final static int line1  = R.id.line1;
		
		public final static int view_flipper             = R.id.view_flipper;
		public final static int map_menu_navi_des=R.id.map_menu_navi_des;
		public final static int map_menu_savefav=R.id.map_menu_savefav;
		public final static int poiitem_name=R.id.poiitem_name;
		public final static int poiitem_addr=R.id.poiitem_addr;
		public final static int poiitem_sign=R.id.poiitem_sign;
		public final static int map_sendpoi_content = R.id.map_sendpoi_content;

	}
	
	/**
	 * Layout resource ids, suitable for passing to a layout inflater or to setContentView.
	 */
	public final static class LayoutRes{
		public final static int activity_navi_map=R.layout.activity_navi_map;
		public final static int common_cant_location = R.layout.common_cant_location;
		public final static int ac_poi_search_layout = R.layout.ac_poi_search_layout;
		public final static int list_item_map_poi = R.layout.list_item_map_poi;
		public final static int map_sendpoi_info = R.layout.map_sendpoi_info;
		
		// 头部Layout
		public final static int common_navigatorbar              = R.layout.common_navigatorbar;

		// 搜索控件
		public final static int map_control_search_input        = R.layout.map_control_search_input;

	}
	
	/**
	 * Drawable resource ids, resolved through Resources or set directly as view backgrounds and
	 * images.
	 */
	public final static class DrawableRes{
		public final static int poi_item_icon=R.drawable.poi_item_icon;
		public final static int map_back_default=R.drawable.map_back_default;
		public final static int map_info_bubble=R.drawable.map_info_bubble;
		public final static int poi_check=R.drawable.poi_check;
		public final static int navi_btn=R.drawable.navi_btn;
		public final static int map_search_icon=R.drawable.map_search_icon;
		public final static int map_search_clear=R.drawable.map_search_clear;
		public final static int map_location_bg=R.drawable.map_location_bg;
		public final static int icon_empty_tip_1 = R.drawable.icon_empty_tip_1;
		public final static int search_lbs_location = R.drawable.search_lbs_location;
		public final static int search_lbs_location_select = R.drawable.search_lbs_location_select;
		public final static int search_locked = R.drawable.search_locked;
		public final static int search_more = R.drawable.search_more;
		public final static int search_btn_disabled = R.drawable.search_btn_disabled;
		public final static int search_btn_pressed = R.drawable.search_btn_pressed;
		public final static int search_btn_default = R.drawable.search_btn_default;
		public final static int search_edit_bg = R.drawable.search_edit_bg;
		public final static int blue_ball = R.drawable.blue_ball;
		public final static int search_round_corner_top=R.drawable.search_round_corner_top;
	}

	/**
	 * String resource ids. The text is read with Context.getString, so it follows the device
	 * locale's resource qualifiers rather than being fixed here.
	 */
	public final static class StringRes{
		public final static int position=R.string.position;
		public final static int map_sendpoi_navi_target=R.string.map_sendpoi_navi_target;
		public final static int map_request_route_error=R.string.map_request_route_error;
		public final static int map_ok=R.string.map_ok;
		public final static int map_name=R.string.map_name;
		public final static int map_company_name=R.string.map_company_name;
		public final static int lbs_location_error=R.string.lbs_location_error;
		public final static int lbs_location_gps_error=R.string.lbs_location_gps_error;
		public final static int map_search_hint = R.string.map_search_hint;
		public final static int map_search_btn_text = R.string.map_search_btn_text;
		public final static int map_sendpoi_navi = R.string.map_sendpoi_navi;
		public final static int map_sendpoi_navi_show_route=R.string.map_sendpoi_navi_show_route;
		public final static int map_sendpoi_savefav=R.string.map_sendpoi_savefav;
		public final static int map_sendpoi_navi_cancel=R.string.map_sendpoi_navi_cancel;
		public final static int map_sendpoi_sendtofriend=R.string.map_sendpoi_sendtofriend;
		public final static int map_sendpoi_navi_with_baidu=R.string.map_sendpoi_navi_with_baidu;
		public final static int map_sendpoi_navi_with_autonavi=R.string.map_sendpoi_navi_with_autonavi;
		public final static int map_sendpoi_navi_with_google=R.string.map_sendpoi_navi_with_google;
		public final static int map_sendpoi_navi_with_tencent=R.string.map_sendpoi_navi_with_tencent;
		public final static int map_tip=R.string.map_tip;
		public final static int map_tip_detail = R.string.map_tip_detail;
		public final static int map_sendpoi_google_pkgname = R.string.map_sendpoi_google_pkgname;
		public final static int map_sendpoi_autonavi_pkgname = R.string.map_sendpoi_autonavi_pkgname;
		public final static int map_sendpoi_baidu_pkgname = R.string.map_sendpoi_baidu_pkgname;
		public final static int map_sendpoi_default_name = R.string.map_sendpoi_default_name;
		public final static int map_sendpoi_default_addr=R.string.map_sendpoi_default_addr;
		public final static int get_location_timeout = R.string.get_location_timeout;
		public final static int get_location_failed = R.string.get_location_failed;
	}


}
