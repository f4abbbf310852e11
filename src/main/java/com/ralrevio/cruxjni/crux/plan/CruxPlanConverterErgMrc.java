/*
 * Native check of whether the file at the given path has the expected format.
 */
package com.ralrevio.cruxjni.crux.plan;

public class CruxPlanConverterErgMrc {
    public native static boolean is_format(String xPath);
}
