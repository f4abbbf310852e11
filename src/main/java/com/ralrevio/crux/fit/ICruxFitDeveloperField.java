/*
 * A named developer field whose value can be read as a float, integer, long, indexed long or
 * string, each boxed and so possibly null.
 */
package com.ralrevio.crux.fit;

public interface ICruxFitDeveloperField {
    Float getFloatValue();

    Integer getIntegerValue();

    Long getLongValue();

    Long getLongValue(int index);

    String getName();

    String getStringValue();
}
