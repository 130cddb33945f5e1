package com.mg.sdkplugin;

public final class R {
	private R() {}

	public static final class anim {
		private anim() {}

		public static final int widget_half_left = 1627455488;

		public static final int widget_half_right = 1627455489;

		public static final int widget_re_half_left = 1627455490;
	}

	public static final class color {
		private color() {}

		public static final int mg_plugin_1f1e1e = 1627521024;

		public static final int mg_plugin_222222 = 1627521025;

		public static final int mg_plugin_24252e = 1627521026;

		public static final int mg_plugin_2e2727 = 1627521027;

		public static final int mg_plugin_33FFFFFF = 1627521028;

		public static final int mg_plugin_55222222 = 1627521029;

		public static final int mg_plugin_70000000 = 1627521030;

		public static final int mg_plugin_80FF7700 = 1627521031;

		public static final int mg_plugin_80FFFFFF = 1627521032;

		public static final int mg_plugin_8e8e93 = 1627521033;

		public static final int mg_plugin_E6141414 = 1627521034;

		public static final int mg_plugin_e1e1e1 = 1627521035;

		public static final int mg_plugin_ff6400 = 1627521036;

		public static final int mg_plugin_ff8800 = 1627521037;

		public static final int mg_plugin_ffb800 = 1627521038;

		public static final int mg_plugin_ffffff = 1627521039;
	}

	public static final class drawable {
		private drawable() {}

		public static final int mg_plugin_drawable_progress = 1627586560;

		public static final int mg_plugin_float_window_bg = 1627586561;

		public static final int mg_plugin_ic_back_black = 1627586562;

		public static final int mg_plugin_ic_bind_phone = 1627586563;

		public static final int mg_plugin_ic_checkbox_def = 1627586564;

		public static final int mg_plugin_ic_checkbox_pre = 1627586565;

		public static final int mg_plugin_ic_close = 1627586566;

		public static final int mg_plugin_ic_close_black = 1627586567;

		public static final int mg_plugin_ic_down = 1627586568;

		public static final int mg_plugin_ic_edit_psw = 1627586569;

		public static final int mg_plugin_ic_idcard = 1627586570;

		public static final int mg_plugin_ic_login_account = 1627586571;

		public static final int mg_plugin_ic_login_btn = 1627586572;

		public static final int mg_plugin_ic_login_cansee = 1627586573;

		public static final int mg_plugin_ic_login_code = 1627586574;

		public static final int mg_plugin_ic_login_fast = 1627586575;

		public static final int mg_plugin_ic_login_id = 1627586576;

		public static final int mg_plugin_ic_login_nosee = 1627586577;

		public static final int mg_plugin_ic_login_phone = 1627586578;

		public static final int mg_plugin_ic_login_phone_orange = 1627586579;

		public static final int mg_plugin_ic_login_psw = 1627586580;

		public static final int mg_plugin_ic_lxkf = 1627586581;

		public static final int mg_plugin_ic_myrp = 1627586582;

		public static final int mg_plugin_ic_photocode = 1627586583;

		public static final int mg_plugin_ic_progress = 1627586584;

		public static final int mg_plugin_ic_qhzh = 1627586585;

		public static final int mg_plugin_ic_smrz = 1627586586;

		public static final int mg_plugin_ic_suspend = 1627586587;

		public static final int mg_plugin_ic_suspend2 = 1627586588;

		public static final int mg_plugin_ic_suspend_close = 1627586589;

		public static final int mg_plugin_ic_suspend_rp = 1627586590;

		public static final int mg_plugin_ic_suspend_rp_close = 1627586591;

		public static final int mg_plugin_ic_up = 1627586592;

		public static final int mg_plugin_ic_ysxy = 1627586593;

		public static final int mg_plugin_permison_stortage = 1627586594;

		public static final int mg_plugin_permission_button_bg = 1627586595;

		public static final int mg_plugin_permission_button_bg_cancel = 1627586596;

		public static final int mg_plugin_permission_imei = 1627586597;

		public static final int mg_plugin_permission_tips_bg = 1627586598;

		public static final int mg_plugin_selector_fast_register_checkbox = 1627586599;

		public static final int mg_plugin_shape_solid_25_e6141414 = 1627586600;

		public static final int mg_plugin_shape_solid_4_efefef = 1627586601;

		public static final int mg_plugin_shape_solid_4_ff24252e_ff2e2727 = 1627586602;

		public static final int mg_plugin_shape_solid_4_white = 1627586603;

		public static final int mg_plugin_shape_solid_70000000 = 1627586604;
	}

	public static final class id {
		private id() {}

		public static final int btn_bind = 1627652096;

		public static final int btn_contact = 1627652097;

		public static final int btn_enter = 1627652098;

		public static final int btn_play = 1627652099;

		public static final int btn_register = 1627652100;

		public static final int btn_submit = 1627652101;

		public static final int cb_check = 1627652102;

		public static final int et_account = 1627652103;

		public static final int et_card = 1627652104;

		public static final int et_image_code = 1627652105;

		public static final int et_name = 1627652106;

		public static final int et_old_passwrod = 1627652107;

		public static final int et_password = 1627652108;

		public static final int et_password1 = 1627652109;

		public static final int et_password2 = 1627652110;

		public static final int et_phone = 1627652111;

		public static final int et_verify_code = 1627652112;

		public static final int image_code_line = 1627652113;

		public static final int img_sa_close = 1627652114;

		public static final int iv_account_down = 1627652115;

		public static final int iv_back = 1627652116;

		public static final int iv_close = 1627652117;

		public static final int iv_eye = 1627652118;

		public static final int iv_hide_psw1 = 1627652119;

		public static final int iv_hide_psw2 = 1627652120;

		public static final int iv_image_code = 1627652121;

		public static final int ll_login = 1627652122;

		public static final int progressBar = 1627652123;

		public static final int rl_image_code = 1627652124;

		public static final int tv_account_register = 1627652125;

		public static final int tv_agreement = 1627652126;

		public static final int tv_back = 1627652127;

		public static final int tv_bind_id = 1627652128;

		public static final int tv_bind_phone = 1627652129;

		public static final int tv_cancel = 1627652130;

		public static final int tv_change_account = 1627652131;

		public static final int tv_change_psw = 1627652132;

		public static final int tv_debug = 1627652133;

		public static final int tv_enter = 1627652134;

		public static final int tv_exit = 1627652135;

		public static final int tv_fast_register = 1627652136;

		public static final int tv_forget_psw = 1627652137;

		public static final int tv_id_no = 1627652138;

		public static final int tv_message = 1627652139;

		public static final int tv_msg = 1627652140;

		public static final int tv_name = 1627652141;

		public static final int tv_ncu_name = 1627652142;

		public static final int tv_oneclick_login = 1627652143;

		public static final int tv_phone = 1627652144;

		public static final int tv_phone_register = 1627652145;

		public static final int tv_policy = 1627652146;

		public static final int tv_real_name = 1627652147;

		public static final int tv_redpacket = 1627652148;

		public static final int tv_sa_title = 1627652149;

		public static final int tv_sbii_close = 1627652150;

		public static final int tv_sbii_title = 1627652151;

		public static final int tv_sbpi_close = 1627652152;

		public static final int tv_sbpi_title = 1627652153;

		public static final int tv_scu_close = 1627652154;

		public static final int tv_send_code = 1627652155;

		public static final int tv_service = 1627652156;

		public static final int tv_tips = 1627652157;

		public static final int tv_title = 1627652158;

		public static final int tv_trip = 1627652159;

		public static final int tv_update = 1627652160;

		public static final int tv_username = 1627652161;

		public static final int tv_weixin_login = 1627652162;

		public static final int webview = 1627652163;
	}

	public static final class layout {
		private layout() {}

		public static final int mg_plugin_activity_pay = 1627717632;

		public static final int mg_plugin_activity_webview = 1627717633;

		public static final int mg_plugin_dialog_account_register = 1627717634;

		public static final int mg_plugin_dialog_announcement = 1627717635;

		public static final int mg_plugin_dialog_bind_id = 1627717636;

		public static final int mg_plugin_dialog_bind_id_info = 1627717637;

		public static final int mg_plugin_dialog_bind_phone = 1627717638;

		public static final int mg_plugin_dialog_bind_phone_info = 1627717639;

		public static final int mg_plugin_dialog_change_password = 1627717640;

		public static final int mg_plugin_dialog_contact_us = 1627717641;

		public static final int mg_plugin_dialog_download = 1627717642;

		public static final int mg_plugin_dialog_exit = 1627717643;

		public static final int mg_plugin_dialog_fast_register = 1627717644;

		public static final int mg_plugin_dialog_forget_password = 1627717645;

		public static final int mg_plugin_dialog_login = 1627717646;

		public static final int mg_plugin_dialog_login_weixin = 1627717647;

		public static final int mg_plugin_dialog_notify = 1627717648;

		public static final int mg_plugin_dialog_permision_tip = 1627717649;

		public static final int mg_plugin_dialog_phone_register = 1627717650;

		public static final int mg_plugin_dialog_progress = 1627717651;

		public static final int mg_plugin_dialog_switch_account = 1627717652;

		public static final int mg_plugin_float_windows_trip = 1627717653;

		public static final int mg_plugin_popup_float_left = 1627717654;

		public static final int mg_plugin_popup_float_left_rp = 1627717655;

		public static final int mg_plugin_popup_float_right = 1627717656;

		public static final int mg_plugin_popup_float_right_rp = 1627717657;

		public static final int mg_plugin_popup_item_account_list = 1627717658;
	}
}
