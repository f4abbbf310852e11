/*
 * Reads a value by data type and average type, as a nullable Double or as a double given a scale.
 */
package com.ralrevio.crux.track;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface CruxDataTypeProviderPeriod {

    @Keep
    @Nullable Double getValue(@NonNull CruxDataType dataType, @NonNull CruxAvgType avgType);

    @Keep
    double getValue(@NonNull CruxDataType dataType, @NonNull CruxAvgType avgType, double scale);
}
