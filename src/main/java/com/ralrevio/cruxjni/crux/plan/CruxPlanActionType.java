/*
 * Static native queries on plan action codes, plus UTF-8 decoding for the text form of a code.
 */
package com.ralrevio.cruxjni.crux.plan;

public class CruxPlanActionType {
    public native static byte[] to_string_as_bytes(int em_plan_action);
    public native static boolean reset_on_interval(int em_plan_action);
    public native static boolean is_scalable(int em_plan_action);
    public native static int parse(String em_plan_action_enum_name);

    /**
     * Null bytes or any exception give "", so failures look the same as an empty name.
     */
    public static String to_string(int em_plan_action) {
        try {
            byte[] bytes = to_string_as_bytes(em_plan_action);
            return bytes != null ? new String(bytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
