package com.ralrevio.playr;

public final class R {
  private R() {}

  public static final class drawable {
    public static int ic_action_maximize = 0x7f080137;
    public static int ic_action_minimize = 0x7f080139;
    public static int ic_action_pip = 0x7f08013f;

    private drawable() {}
  }
}
