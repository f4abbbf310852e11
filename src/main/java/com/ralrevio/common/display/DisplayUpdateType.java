package com.ralrevio.common.display;

public enum DisplayUpdateType {
    
    VALUE(0),
    FRAME(1),
    ALIGN(2),
    FONT(3),
    FORMAT(4),
    MASK(5),
    SCROLL(6),
    DELAY(7),
    ENABLED(8),
    HIDDEN(9),
    VALUE_UINT8(10),
    VALUE_DECIMAL8(11);
    
    private final byte code;
    
    /**
     * The code is stored as a byte and widened back by getCode, so codes must stay within
     * -128..127.
     */
    private DisplayUpdateType(int code) {
        this.code = (byte) code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The name of the type with this code, or the code itself when no type has it.
     */
    public static String toString(int code) {
        for (DisplayUpdateType type : values()) {
            if (type.code == code) {
                return type.name();
            }
        }
        return String.valueOf(code);
    }
}
