/*
 * Names a period to summarise over: a period type plus an index code. Non-negative codes are
 * absolute indexes, negative codes count back from the end, and LOWEST and HIGHEST are reserved
 * codes. Common periods are shared constants built in the static block. encode and
 * createStdPeriod(Decoder) write and read a binary form, while toJson() and
 * createStdPeriod(JSONObject) write and read a JSON form that uses the numeric period type code.
 * equals and hashCode both use the type and the index code.
 */
package com.ralrevio.crux.track;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Standard periods
 */
public class CruxPeriodDefn implements JsonWriter.IJsonWriter {

    private final CruxPeriodType periodType;

    private final int indexCode;

    public static final CruxPeriodDefn CURRENT_LAP;

    public static final CruxPeriodDefn LAST_LAP;

    public static final CruxPeriodDefn WORKOUT;

    public static final CruxPeriodDefn CURRENT_SESSION;

    public static final CruxPeriodDefn TOTAL;

    public static final CruxPeriodDefn LOWEST_LAP;

    public static final CruxPeriodDefn HIGHEST_LAP;

    public static final CruxPeriodDefn CURRENT_LENGTH;

    public static final CruxPeriodDefn LAST_LENGTH;

    /**
     * These reserved codes sit at the top of the int range, well away from small real indexes and
     * from the negative from-end codes.
     */
    public static final int LOWEST = Integer.MAX_VALUE;

    public static final int HIGHEST = Integer.MAX_VALUE - 1;

    static {
        CURRENT_LAP = new CruxPeriodDefn(CruxPeriodType.LAP, -1);
        LAST_LAP = new CruxPeriodDefn(CruxPeriodType.LAP, -2);
        WORKOUT = new CruxPeriodDefn(CruxPeriodType.WORKOUT, 0);
        CURRENT_SESSION = new CruxPeriodDefn(CruxPeriodType.SESSION, -1);
        TOTAL = new CruxPeriodDefn(CruxPeriodType.TOTAL, 0);
        LOWEST_LAP = new CruxPeriodDefn(CruxPeriodType.LAP, LOWEST);
        HIGHEST_LAP = new CruxPeriodDefn(CruxPeriodType.LAP, HIGHEST);
        CURRENT_LENGTH = new CruxPeriodDefn(CruxPeriodType.LENGTH, -1);
        LAST_LENGTH = new CruxPeriodDefn(CruxPeriodType.LENGTH, -2);
    }

    public CruxPeriodDefn(CruxPeriodType periodType, int indexCode) {
        this.periodType = periodType;
        this.indexCode = indexCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!getClass().equals(obj.getClass())) {
            return false;
        }
        CruxPeriodDefn other = (CruxPeriodDefn) obj;
        if (indexCode != other.indexCode) {
            return false;
        }
        if (periodType != other.periodType) {
            return false;
        }
        return true;
    }

    /**
     * @param len number of periods
     * @return the actual index of the period after converting any indexCode <0 to an index in the range <0..len-1>
     */
    public int getIndex(int len) {
        // Example: with len 5, -1 gives 4 and -2 gives 3. Non-negative codes, including LOWEST and
        // HIGHEST, come back unchanged. A code below -len gives a negative result.
        return (indexCode >= 0) ? indexCode : indexCode + len;
    }

    @Override
    public void toJson(JsonWriter writer, boolean debug) throws IOException {
        writer.put("periodType", periodType);
        writer.put("indexCode", indexCode);
    }

    public CruxPeriodType getStdPeriodType() {
        return periodType;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + indexCode;
        result = prime * result + periodType.hashCode();
        return result;
    }

    /**
     * Writes periodType.getCode(), which is the integer form that createStdPeriod(JSONObject)
     * expects to read back.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("periodType", periodType.getCode());
        json.put("indexCode", indexCode);
        return json;
    }

    @Override
    public String toString() {
        switch (periodType) {
            case LAP:
            case SESSION:
                // SESSION is formatted the same way as LAP. For example, index code -2 prints as
                // "2 from end", and -1 as "1 from end".
                if (indexCode == HIGHEST) {
                    return "StdPeriod [" + periodType + " HIGHEST]";
                } else if (indexCode == LOWEST) {
                    return "StdPeriod [" + periodType + " LOWEST]";
                } else if (indexCode >= 0) {
                    return "StdPeriod [" + periodType + " " + indexCode + "]";
                } else {
                    return "StdPeriod [" + periodType + " " + -indexCode + " from end]";
                }

            case WORKOUT:
            case TOTAL:
            case LENGTH:
            case DAY:
                return "StdPeriod [" + periodType + "]";

            default:
                // Any other period type is passed to Log.assert_ and then formatted the same way
                // as WORKOUT.
                Log.assert_(periodType);
                return "StdPeriod [" + periodType + "]";
        }
    }

    //===========================================================================
    // Factory methods
    //===========================================================================

    public static CruxPeriodDefn createStdPeriod(Decoder decoder) throws Exception {
        // Reads the layout that encode writes: a format byte that must be 0, the period type code,
        // a sign flag, and the index magnitude as a uint32.
        int format = decoder.uint8();
        if (format != 0) {
            throw new Exception("Invalid format " + format);
        }

        int periodTypeCode = decoder.uint8();
        CruxPeriodType periodType = CruxPeriodType.fromCode(periodTypeCode);
        if (periodType == null) {
            throw new Exception("Invalid periodTypeCode " + periodTypeCode);
        }

        boolean bHasIndexCode = decoder.bool();
        long indexCodeMag = decoder.uint32();

        // A false flag negates the magnitude, so a magnitude of 0 gives 0 whichever way the flag
        // reads. The long is then narrowed to int.
        long indexCode = bHasIndexCode ? indexCodeMag : -indexCodeMag;
        return new CruxPeriodDefn(periodType, (int) indexCode);
    }

    public int getIndexCode() {
        return indexCode;
    }

    public static CruxPeriodDefn createStdPeriod(JSONObject json) throws JSONException {
        int ptc = json.getInt("periodType");
        CruxPeriodType pt = CruxPeriodType.fromCode(ptc);
        if (pt == null) {
            throw new JSONException("Invalid periodTypeCode " + ptc);
        }
        int ic = json.getInt("indexCode");
        return new CruxPeriodDefn(pt, ic);
    }

    public void encode(Encoder encoder) {
        encoder.uint8(0);  // Format
        encoder.uint8(periodType.getCode());
        // The flag is true only for positive codes. Index code 0 writes false, which
        // createStdPeriod still reads back as 0. Example: LAST_LAP (-2) writes false, then 2.
        encoder.bool(indexCode > 0);
        encoder.uint32(Math.abs(indexCode));
    }

}
