package com.ralrevio.kotlin_common.logging;

public final class R {
  private R() {}
}
