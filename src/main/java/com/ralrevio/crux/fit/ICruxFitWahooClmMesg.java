/*
 * A raw byte payload together with its time in milliseconds, which is a primitive value and so
 * cannot be null.
 */
package com.ralrevio.crux.fit;

public interface ICruxFitWahooClmMesg {
    byte[] getClmData();

    long getTimeMs();
}
