/*
 * Exposes the latest fitness-equipment measurement from a capability on demand. getValue returns
 * null for every definition, so these values are reached only through getFEMeasurementValue.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.connector.capabilities.fitequip.FEMeasurement;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.stdworkout.StdValue;

public class StdFEMeasurementProcessor extends StdProcessor {

    private final FEMeasurement mCap;

    public StdFEMeasurementProcessor(Parent parent,
                                     FEMeasurement cap) {
        super(parent, "StdFEMeasurementProcessor");
        this.mCap = cap;
    }

    public Object getFEMeasurementValue(FEMeasurement.FEMeasurementDataType dataType) {
        FEMeasurement.Data data = mCap.getFEMeasurementData();
        if (data != null) {
            // Null when the capability has no data yet; otherwise the value stored for the
            // requested type.
            return data.getValue(dataType);
        }
        return null;
    }

    // StdProcessor
    // ------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public StdValue getValue(CruxDefn defn) {
        return null;
    }
}
