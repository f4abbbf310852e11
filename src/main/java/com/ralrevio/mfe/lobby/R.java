package com.ralrevio.mfe.lobby;

public final class R {
  private R() {}

  public static final class attr {
    public static int exampleColor = 0x7f0401f1;
    public static int exampleDimension = 0x7f0401f2;
    public static int exampleDrawable = 0x7f0401f3;
    public static int exampleString = 0x7f0401f4;

    private attr() {}
  }

  public static final class color {
    public static int gray_400 = 0x7f0600ca;
    public static int gray_600 = 0x7f0600cb;
    public static int light_blue_400 = 0x7f0600d7;
    public static int light_blue_600 = 0x7f0600d8;

    private color() {}
  }

  public static final class style {
    public static int Widget_Theme_LobbyMFEDemo_MyView = 0x7f1404cc;

    private style() {}
  }

  public static final class styleable {
    public static int[] LobbyView = { 0x7f0401f1, 0x7f0401f2, 0x7f0401f3, 0x7f0401f4 };
    public static int LobbyView_exampleColor = 0;
    public static int LobbyView_exampleDimension = 1;
    public static int LobbyView_exampleDrawable = 2;
    public static int LobbyView_exampleString = 3;

    private styleable() {}
  }
}
