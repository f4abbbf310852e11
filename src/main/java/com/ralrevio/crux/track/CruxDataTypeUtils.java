/*
 * Declares an empty public class with no fields or methods.
 */
package com.ralrevio.crux.track;

public class CruxDataTypeUtils {
}
