/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant.message;

public enum LowPrioritySearchTimeout {
    DISABLED, TWO_AND_A_HALF_SECONDS, FIVE_SECONDS, TEN_SECONDS, TWENTY_FIVE_SECONDS
}
