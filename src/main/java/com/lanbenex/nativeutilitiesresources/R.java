package com.lanbenex.nativeutilitiesresources;

public final class R {
  private R() {}

  public static final class drawable {
    public static final int webview_close_button = 0x7f060082;
    public static final int webview_close_button_press = 0x7f060083;

    private drawable() {}
  }

  public static final class id {
    public static final int webview = 0x7f0700c2;
    public static final int webview_btnClose = 0x7f0700c3;

    private id() {}
  }

  public static final class layout {
    public static final int webview_image_button_selector = 0x7f0a0029;
    public static final int webviewtheme = 0x7f0a002a;

    private layout() {}
  }

  public static final class string {
    public static final int app_name = 0x7f0d0020;

    private string() {}
  }
}
