/*
 * Lists the one-byte element type codes that serialize writes first; 0xFF narrows to -1.
 */
package com.ralrevio.common.display;

enum DisplayElementType {
    /**
     * The PAGE, RECT, STRING and BITMAP codes equal those in DisplayElement.Type.
     */
    WF_DISPLAY_ELEMENT_PAGE               (0x01),  
    WF_DISPLAY_ELEMENT_RECT               (0x03),          	
    WF_DISPLAY_ELEMENT_STRING             (0x04),          	
    WF_DISPLAY_ELEMENT_BITMAP             (0x06),     	
    WF_DISPLAY_ELEMENT_GLOBAL_SOUND       (0x08),         	
    WF_DISPLAY_ELEMENT_GLOBAL_STRING      (0x09),         	
    WF_DISPLAY_ELEMENT_GLOBAL_BITMAP      (0x0A),        	
    WF_DISPLAY_ELEMENT_INVALID            (0xFF),  	
	;
    
    private final byte code;

    private DisplayElementType(int code) {
        this.code = (byte)code;
    }

    public byte getCode() {
        return code;
    }
}
