/*
 * Gives each section of the display data a one-byte code, numbered 0x00 to 0x04 in declaration
 * order.
 */
package com.ralrevio.common.display;

enum DisplaySection {
    WF_DISPLAY_SECTION_PAGES          (0x00),
    WF_DISPLAY_SECTION_SOUNDS         (0x01),
    WF_DISPLAY_SECTION_STRINGS        (0x02),
    WF_DISPLAY_SECTION_BUTTONS        (0x03),
    WF_DISPLAY_SECTION_BITMAPS        (0x04),
	;
    
    private final byte code;

    private DisplaySection(int code) {
        this.code = (byte)code;
    }

    public byte getCode() {
        return code;
    }
}
