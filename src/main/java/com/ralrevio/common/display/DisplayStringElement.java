package com.ralrevio.common.display;

/**
 * A string element of a display page.
 */
public class DisplayStringElement extends DisplayElement {

    @Override
    public String getTypeName() {
        return "string";
    }

    @Override
    protected DisplayElementType getElementType() {
        return DisplayElementType.WF_DISPLAY_ELEMENT_STRING;
    }
}
