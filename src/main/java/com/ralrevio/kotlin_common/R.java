package com.ralrevio.kotlin_common;

public final class R {
  private R() {}
}
