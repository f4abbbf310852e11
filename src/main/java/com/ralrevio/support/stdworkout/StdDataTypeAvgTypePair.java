/*
 * Immutable key pairing a data type with an averaging type. It has value equality, so it can key
 * hash maps such as override tables. VALUES lists every combination the data type supports and is
 * built once when the class is initialized.
 */
package com.ralrevio.support.stdworkout;

import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class StdDataTypeAvgTypePair {

    public static final Collection<StdDataTypeAvgTypePair> VALUES;

    static {
        List<StdDataTypeAvgTypePair> list = new ArrayList<>();
        // Ordered by data type first, then by averaging type, following the order of each VALUES
        // collection.
        for (CruxDataType cdt : CruxDataType.VALUES) {
            for (CruxAvgType cat : CruxAvgType.VALUES) {
                if (cdt.supportsAvgType(cat)) {
                    list.add(new StdDataTypeAvgTypePair(cdt, cat));
                }
            }
        }
        VALUES = Collections.unmodifiableList(list);
    }

    public final CruxDataType cdt;
    public final CruxAvgType cat;

    public StdDataTypeAvgTypePair(CruxDataType cdt, CruxAvgType cat) {
        this.cdt = cdt;
        this.cat = cat;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        StdDataTypeAvgTypePair that = (StdDataTypeAvgTypePair) o;

        if (cdt != that.cdt)
            return false;
        return cat == that.cat;

    }

    @Override
    public int hashCode() {
        // Combines both fields, matching equals, so equal pairs land in the same hash bucket.
        return 31 * cdt.hashCode() + cat.hashCode();
    }

    @Override
    public String toString() {
        return "StdDataTypeAvgTypePair [" + cdt + " " + cat + "]";
    }
}
