/*
 * Gives read access to optional developer fields and a boxed byte payload; either may be null.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

public interface ICruxFitAntRxMesg extends ICruxFitMesg {

    @Nullable
    Iterable<ICruxFitDeveloperField> getCruxFitDeveloperFields();

    @Nullable
    Byte[] getData();
}
