/*
 * A custom numeric value with a type and a subtype; of its getters, only getTimeMs cannot return
 * null.
 */
package com.ralrevio.crux.fit;

public interface ICruxFitWahooCustomNumMesg {
    Integer getSubType();

    long getTimeMs();

    Integer getType();

    Double getValue();
}
