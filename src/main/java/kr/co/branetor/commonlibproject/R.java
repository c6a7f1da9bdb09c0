package kr.co.branetor.commonlibproject;

public final class R {
	private R() {}

	public static final class drawable {
		private drawable() {}

		public static final int kbscommon_arrow_back = 2131165491;

		public static final int kbscommon_arrow_back_2 = 2131165492;

		public static final int kbscommon_arrow_back_2_on = 2131165493;

		public static final int kbscommon_arrow_back_2_selector = 2131165494;

		public static final int kbscommon_arrow_lin = 2131165495;

		public static final int kbscommon_arrow_next = 2131165496;

		public static final int kbscommon_arrow_next_2 = 2131165497;

		public static final int kbscommon_arrow_next_2_on = 2131165498;

		public static final int kbscommon_arrow_next_2_selector = 2131165499;

		public static final int kbscommon_bg_header = 2131165500;

		public static final int kbscommon_btn_back = 2131165501;

		public static final int kbscommon_btn_back_on = 2131165502;

		public static final int kbscommon_btn_back_selector = 2131165503;

		public static final int kbscommon_btn_close = 2131165504;

		public static final int kbscommon_btn_close_dn = 2131165505;

		public static final int kbscommon_btn_close_on = 2131165506;

		public static final int kbscommon_btn_close_selector = 2131165507;

		public static final int kbscommon_btn_close_up = 2131165508;

		public static final int kbscommon_ch_bg = 2131165509;

		public static final int kbscommon_ch_lin = 2131165510;

		public static final int kbscommon_dialog_background = 2131165511;

		public static final int kbscommon_dialog_background_no_padding = 2131165512;

		public static final int kbscommon_ic_launcher = 2131165513;

		public static final int kbscommon_img_prog_popup_bottom = 2131165514;

		public static final int kbscommon_popup_button = 2131165515;

		public static final int kbscommon_popup_header_bg = 2131165516;

		public static final int kbscommon_popup_line = 2131165517;

		public static final int kbscommon_web_view_progress_bg = 2131165518;

		public static final int kbscommonloading = 2131165519;
	}
	public static final class dimen {
		private dimen() {}

		public static final int kbscommonactivity_horizontal_margin = 2131099756;

		public static final int kbscommonactivity_vertical_margin = 2131099757;

		public static final int kbscommonintro_popup_padding = 2131099758;

		public static final int kbscommonpopupButtonTextSize = 2131099759;

		public static final int kbscommonpopupIconMargin = 2131099760;

		public static final int kbscommonpopupMessageTextSize = 2131099761;

		public static final int kbscommonpopupTitleTextSize = 2131099762;

		public static final int kbscommontext_size_content = 2131099763;

		public static final int kbscommontext_size_navi_title = 2131099764;

		public static final int kbscommontitle_btn_margin_left_right = 2131099765;

		public static final int kbscommontitle_text_height = 2131099766;
	}
	public static final class color {
		private color() {}

		public static final int kbscommonblack = 2131034173;

		public static final int kbscommongray = 2131034174;

		public static final int kbscommongray_line = 2131034175;

		public static final int kbscommonpopupButtonColor = 2131034176;

		public static final int kbscommonpopupTextColor = 2131034177;

		public static final int kbscommonwhite = 2131034178;
	}
	public static final class string {
		private string() {}

		public static final int kbscommonalert_title = 2131558486;
		public static final int kbscommonapp_name = 2131558487;

		public static final int kbscommonhello = 2131558488;

		public static final int kbscommonmyk_play_list = 2131558489;

		public static final int kbscommonuploading = 2131558490;
	}
	public static final class id {
		private id() {}

		public static final int ImageView01 = 2131296259;

		public static final int back = 2131296323;

		public static final int backButton = 2131296325;

		public static final int buttonlayout = 2131296336;

		public static final int closeButton = 2131296359;

		public static final int content = 2131296388;

		public static final int dialogContainer = 2131296400;

		public static final int layout = 2131296454;

		public static final int line = 2131296456;

		public static final int message = 2131296480;

		public static final int negButton = 2131296485;

		public static final int neuButton = 2131296488;

		public static final int next = 2131296490;

		public static final int posButton = 2131296551;

		public static final int progress = 2131296555;

		public static final int progressBar = 2131296556;

		public static final int progressLayout = 2131296557;

		public static final int title = 2131296640;

		public static final int titleBar = 2131296641;

		public static final int titleLayout = 2131296643;

		public static final int web = 2131296675;

		public static final int webLayout = 2131296676;

		public static final int webView = 2131296677;
	}
	public static final class layout {
		private layout() {}

		public static final int activity_main = 2131492894;

		public static final int kbscommon_alert_dialog = 2131492919;

		public static final int kbscommon_notice_web = 2131492920;

		public static final int kbscommon_progress_dialog = 2131492921;

		public static final int kbscommon_setting_event = 2131492922;
	}
	public static final class style {
		private style() {}

		public static final int kbscommonpopupButton = 2131624295;

		public static final int kbscommonpopupTitle = 2131624296;
	}
}
