/*
 * Exposes a FIT message's developer fields and its data as an array of boxed Byte values.
 */
package com.ralrevio.crux.fit;

public interface ICruxFitAntTxMesg extends ICruxFitMesg {
    Iterable<ICruxFitDeveloperField> getCruxFitDeveloperFields();

    Byte[] getData();
}
