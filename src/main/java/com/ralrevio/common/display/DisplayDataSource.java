/*
 * Gives each data source a one-byte value; 0xFF narrows to -1 in the constructor.
 */
package com.ralrevio.common.display;

enum DisplayDataSource {
    WF_DISPLAY_DATA_SOURCE_DEFAULT (0x00),
    WF_DISPLAY_DATA_SOURCE_SYSTEM  (0x01),
    WF_DISPLAY_DATA_SOURCE_GLOBAL  (0x02),
    WF_DISPLAY_DATA_SOURCE_INVALID (0xFF),  	
	;
    
    private byte value;
    
    private DisplayDataSource(int value) {
    	this.value = (byte)value;
    }
    
    public byte getValue() {
		return value;
	}

	/**
	 * The value lives on the shared constant, so any change is seen by every user of it.
	 */
	public void setValue(byte value) {
		this.value = value;
	}

}
