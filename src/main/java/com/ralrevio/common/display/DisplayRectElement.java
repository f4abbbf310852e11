package com.ralrevio.common.display;

/**
 * A rect element of a display page.
 */
public class DisplayRectElement extends DisplayElement {

    @Override
    public String getTypeName() {
        return "rect";
    }

    @Override
    protected DisplayElementType getElementType() {
        return DisplayElementType.WF_DISPLAY_ELEMENT_RECT;
    }
}
