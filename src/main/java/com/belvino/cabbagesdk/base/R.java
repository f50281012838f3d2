package com.belvino.cabbagesdk.base;

public final class R {
  private R() {}

  public static final class drawable {
    public static final int cbg_layout_shape = 0x7f060067;

    public static final int cbg_sdk_cancel_btn = 0x7f060068;

    public static final int cbg_sdk_confirm_btn = 0x7f060069;

    public static final int cbg_sdk_loading = 0x7f06006b;

    public static final int cbg_sdk_progress = 0x7f06006c;

    private drawable() {}
  }

  public static final class id {
    public static final int cbg_sdk_cancel = 0x7f070051;

    public static final int cbg_sdk_confirm = 0x7f070052;

    public static final int cbg_sdk_msg = 0x7f070053;

    public static final int cbg_sdk_title = 0x7f070056;

    public static final int huchi_progressBar1 = 0x7f070081;

    public static final int huchi_sdk_progress_msg = 0x7f070082;

    private id() {}
  }

  public static final class layout {
    public static final int cbg_sdk_dialog = 0x7f0a0026;

    public static final int cbg_sdk_progress_dialog = 0x7f0a0027;

    private layout() {}
  }

  public static final class string {
    public static final int cbg_help = 0x7f0b001c;

    public static final int cbg_quit = 0x7f0b001d;

    private string() {}
  }

  public static final class style {
    public static final int cbg_sdk_dialog = 0x7f0c015f;

    private style() {}
  }
}
