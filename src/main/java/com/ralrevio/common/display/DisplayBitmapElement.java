package com.ralrevio.common.display;

/**
 * A bitmap element of a display page.
 */
public class DisplayBitmapElement extends DisplayElement {

    @Override
    public String getTypeName() {
        return "bitmap";
    }

    @Override
    protected DisplayElementType getElementType() {
        return DisplayElementType.WF_DISPLAY_ELEMENT_BITMAP;
    }
}
