/*
 * Gives each speed-zone field a fixed int code, maps a code to its field name and to a small type
 * code, and lists every code in VALUES. getKey and getDataType switch over the same constants, so
 * adding a field needs a new constant, an IntDef entry and a case in each switch, or the new code
 * falls through to the default branches.
 */
package com.ralrevio.support.cloud;

import androidx.annotation.IntDef;

import com.ralrevio.common.util.EnumUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltSpeedZoneValueType {
    public static final int age = 0;
    public static final int algorithm_version = 1;
    public static final int fitness_app_id = 2;
    public static final int name = 3;
    public static final int originator_type_id = 4;
    public static final int participant_id = 5;
    public static final int primary = 6;
    public static final int threshold_speed = 7;
    public static final int zone_1 = 8;
    public static final int zone_2 = 9;
    public static final int zone_3 = 10;
    public static final int zone_4 = 11;
    public static final int zone_5 = 12;
    public static final int zone_6 = 13;
    public static final int zone_7 = 14;
    public static final int zone_8 = 15;
    public static final int zone_9 = 16;
    /**
     * Codes run from 0 to 16 and then resume at 18; no constant has the value 17, so getKey(17)
     * returns "UNKNOWN" and getDataType(17) returns 255.
     */
    public static final int zone_count = 18;
    public static final int deleted = 19;
    public static final int user_id = 20;
    public static final int id = 21;

    /**
     * The annotation has SOURCE retention, so only lint checks that callers pass one of these
     * constants; at run time any int can reach getKey and getDataType, which is why both switches
     * end in a default case.
     */
    @IntDef(value = {
            age,
            algorithm_version,
            fitness_app_id,
            name,
            originator_type_id,
            participant_id,
            primary,
            threshold_speed,
            zone_1,
            zone_2,
            zone_3,
            zone_4,
            zone_5,
            zone_6,
            zone_7,
            zone_8,
            zone_9,
            zone_count,
            deleted,
            user_id,
            id
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxBoltSpeedZoneValueTypeEnum {}

    /**
     * Computed once when the class is first initialised, by EnumUtils from this class itself
     * rather than from a hand-written list.
     */
    public static final int[] VALUES = EnumUtils.getIntDefEnumValues(CruxBoltSpeedZoneValueType.class);

    /**
     * Returns the constant's own name as text, for example getKey(7) gives "threshold_speed"; any
     * code outside the set, including negatives and 17, gives "UNKNOWN".
     */
    public static String getKey(@CruxBoltSpeedZoneValueTypeEnum int valueType) {
        switch (valueType) {
            case age:
                return "age";
            case algorithm_version:
                return "algorithm_version";
            case fitness_app_id:
                return "fitness_app_id";
            case name:
                return "name";
            case originator_type_id:
                return "originator_type_id";
            case participant_id:
                return "participant_id";
            case primary:
                return "primary";
            case threshold_speed:
                return "threshold_speed";
            case zone_1:
                return "zone_1";
            case zone_2:
                return "zone_2";
            case zone_3:
                return "zone_3";
            case zone_4:
                return "zone_4";
            case zone_5:
                return "zone_5";
            case zone_6:
                return "zone_6";
            case zone_7:
                return "zone_7";
            case zone_8:
                return "zone_8";
            case zone_9:
                return "zone_9";
            case zone_count:
                return "zone_count";
            case deleted:
                return "deleted";
            case user_id:
                return "user_id";
            case id:
                return "id";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Sorts the fields into type codes by shared case labels: threshold_speed and the nine zones
     * give 3, fitness_app_id, participant_id, user_id and id give 2, primary and deleted give 0,
     * name gives 4, and an unlisted code gives 255. For example, getDataType(zone_count) walks to
     * the first group and returns 1.
     */
    public static int getDataType(@CruxBoltSpeedZoneValueTypeEnum int valueType) {
        switch (valueType) {
            case age:
            case algorithm_version:
            case originator_type_id:
            case zone_count:
                return 1;
            case fitness_app_id:
            case participant_id:
            case user_id:
            case id:
                return 2;
            case name:
                return 4;
            case primary:
            case deleted:
                return 0;
            case threshold_speed:
            case zone_1:
            case zone_2:
            case zone_3:
            case zone_4:
            case zone_5:
            case zone_6:
            case zone_7:
            case zone_8:
            case zone_9:
                return 3;
            default:
                return 255;
        }
    }
}
