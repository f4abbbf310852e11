/*
 * Binds a native event holding a row token string and an int table type through static JNI
 * methods. get_row_token fetches UTF-8 bytes and decodes them in Java, whereas set_row_token
 * passes the Java String to native code. The caller keeps the handle from create and passes it to
 * destroy.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

public class CruxSensorBoltCfgEventStartBtleSync {
    
    public static native long create();
    public static native void destroy(long instance);


    /**
     * @see CruxSensorBoltCfgEventStartBtleSync::get_row_token() const
     */
    public static String get_row_token(long instance) {
        try {
            byte[] bytes = get_row_token_as_bytes(instance);
            // Null from native code maps to an empty string; a decoding or native exception is
            // printed and also yields an empty string.
            if (bytes == null) { return ""; }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    public static native byte[] get_row_token_as_bytes(long instance);

    /**
     * @see CruxSensorBoltCfgEventStartBtleSync::set_row_token(const std::string &row_token)
     */
    public static native void set_row_token(long instance, String rowToken);

    /**
     * @see CruxSensorBoltCfgEventStartBtleSync::get_table_type() const
     */
    public static native int get_table_type(long instance);

}
