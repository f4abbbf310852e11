/*
 * Exposes the fitness-equipment model code from a capability on demand; getValue returns null for
 * every definition.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.connector.capabilities.fitequip.FEType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.stdworkout.StdValue;

public class StdFETypeProcessor extends StdProcessor {

    private final FEType mCap;

    public StdFETypeProcessor(Parent parent,
                              FEType cap) {
        super(parent, "StdFETypeProcessor");
        this.mCap = cap;
    }


    public FEType.FETypeModelCode getFEModelCode() {
        FEType.Data data = mCap.getFETypeData();
        if (data != null) {
            // Null when the capability has no type data yet.
            return data.getFEModelCode();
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
