package com.dortavia.xingzhan;

public final class R {
  private R() {}

  public static final class anim {
    public static final int cbg_sdk_splash_in = 0x7f010000;

    public static final int cbg_sdk_splash_out = 0x7f010001;

    private anim() {}
  }

  public static final class attr {
    public static final int minTextSize = 0x7f02000c;

    public static final int precision = 0x7f02000e;

    public static final int sizeToFit = 0x7f020011;

    private attr() {}
  }

  public static final class color {
    public static final int wdxm_black = 0x7f030005;

    public static final int wdxm_lightgray = 0x7f030006;

    public static final int wdxm_transparent = 0x7f030007;

    public static final int wdxm_white = 0x7f030008;

    private color() {}
  }

  public static final class dimen {
    public static final int act_return_btn_height = 0x7f040000;

    public static final int act_return_btn_width = 0x7f040001;

    public static final int app_tool_bar_height = 0x7f040002;

    public static final int cbg_sdk_dp_10 = 0x7f040003;

    public static final int cbg_sdk_dp_15 = 0x7f040004;

    private dimen() {}
  }

  public static final class drawable {
    public static final int btn_close_activity = 0x7f050001;

    public static final int cbg_btn_agree_shape = 0x7f050002;

    public static final int cbg_btn_disagree_shape = 0x7f050003;

    public static final int cbg_layout_shape = 0x7f050004;

    public static final int cbg_sdk_cancel_btn = 0x7f050005;

    public static final int cbg_sdk_confirm_btn = 0x7f050006;

    public static final int cbg_sdk_frame = 0x7f050007;

    public static final int cbg_sdk_loading = 0x7f050008;

    public static final int cbg_sdk_progress = 0x7f050009;

    public static final int huchi_back = 0x7f05000a;

    public static final int huchi_enter_game = 0x7f05000b;

    public static final int huchi_icon = 0x7f05000c;

    public static final int huchi_layout_shape = 0x7f05000d;

    public static final int huchi_register = 0x7f05000e;

    public static final int huchi_security_setting = 0x7f05000f;

    public static final int huchi_textbox_shape = 0x7f050010;

    public static final int huchi_tourist = 0x7f050011;

    public static final int notice_small_icon = 0x7f050012;

    private drawable() {}
  }

  public static final class id {
    public static final int activity_splash = 0x7f060026;

    public static final int btnLogout = 0x7f060029;

    public static final int btnPay = 0x7f06002a;

    public static final int btnStart = 0x7f06002b;

    public static final int btnVerify = 0x7f06002c;

    public static final int button = 0x7f06002d;

    public static final int cbg_dialog_web = 0x7f06002e;

    public static final int cbg_progressBar1 = 0x7f06002f;

    public static final int cbg_sdk_cancel = 0x7f060030;

    public static final int cbg_sdk_confirm = 0x7f060031;

    public static final int cbg_sdk_msg = 0x7f060032;

    public static final int cbg_sdk_progress_msg = 0x7f060033;

    public static final int cbg_sdk_splash = 0x7f060034;

    public static final int cbg_sdk_video = 0x7f060035;

    public static final int cbg_web_view = 0x7f060036;

    public static final int etAmount = 0x7f060039;

    public static final int huchi_btnBack = 0x7f06003b;

    public static final int huchi_btnLogin = 0x7f06003c;

    public static final int huchi_btnQuickLogin = 0x7f06003d;

    public static final int huchi_editTextAccount = 0x7f06003e;

    public static final int huchi_editTextPwd = 0x7f06003f;

    public static final int huchi_editTextPwd1 = 0x7f060040;

    public static final int huchi_editTextPwd2 = 0x7f060041;

    public static final int huchi_icon = 0x7f060042;

    public static final int huchi_imageView3 = 0x7f060043;

    public static final int huchi_imageView4 = 0x7f060044;

    public static final int huchi_login_enter = 0x7f060045;

    public static final int huchi_login_tourist = 0x7f060046;

    public static final int huchi_prl_contentt = 0x7f060047;

    public static final int huchi_register_title = 0x7f060048;

    public static final int huchi_relativeLayout1 = 0x7f060049;

    public static final int huchi_rl_login = 0x7f06004a;

    public static final int huchi_tv_tourist = 0x7f06004b;

    public static final int huchi_web_view = 0x7f06004c;

    public static final int main_webview_activity = 0x7f060053;

    public static final int my_close_btn = 0x7f060054;

    public static final int my_title = 0x7f060055;

    public static final int my_webview = 0x7f060056;

    public static final int relativeLayout1 = 0x7f06005b;

    public static final int toolbar = 0x7f060075;

    public static final int unity_container = 0x7f060077;

    private id() {}
  }

  public static final class layout {
    public static final int cbg_activity_webview = 0x7f080000;

    public static final int cbg_privacy_web_dialog = 0x7f080001;

    public static final int cbg_sdk_activity_splash = 0x7f080002;

    public static final int cbg_sdk_dialog = 0x7f080003;

    public static final int cbg_sdk_progress_dialog = 0x7f080004;

    public static final int huchi_activity_start = 0x7f080006;

    public static final int huchi_activity_webview = 0x7f080007;

    public static final int huchi_dialog_login = 0x7f080008;

    public static final int huchi_dialog_register = 0x7f080009;

    public static final int main_webview_activity = 0x7f08000a;

    public static final int unity_activity = 0x7f080011;

    private layout() {}
  }

  public static final class string {
    public static final int app_name = 0x7f0a0005;

    public static final int back_txt_name = 0x7f0a0006;

    public static final int cbg_help = 0x7f0a0007;

    public static final int cbg_quit = 0x7f0a0008;

    private string() {}
  }

  public static final class style {
    public static final int cbg_sdk_dialog = 0x7f0b000a;

    public static final int huchi_ui_dialog = 0x7f0b000b;

    private style() {}
  }

  public static final class styleable {
    public static final int CbgautofitTextView_minTextSize = 0;

    public static final int CbgautofitTextView_precision = 1;

    public static final int CbgautofitTextView_sizeToFit = 2;

    public static final int[] CbgautofitTextView = {
      0x7f02000c, 0x7f02000e, 0x7f020011
    };

    private styleable() {}
  }

  public static final class xml {
    public static final int file_paths = 0x7f0d0000;

    public static final int network_security_config = 0x7f0d0001;

    private xml() {}
  }
}
