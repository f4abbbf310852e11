/*
 * Chooses which map engine a device app uses, from its device type, hardware and software
 * versions, and a force flag. The three codes are MAP_FORGE, VTM and VTM_WITH_PAN_ZOOM.
 * fromCruxBoltType checks the force flag first, then UNKNOWN, then the type switch. toString and
 * isVtm turn a code into a display name or a yes/no test for the VTM family.
 */
package com.ralrevio.crux.product_specific.bolt;

import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltFeature;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltAppMapType {

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxBoltAppMapTypeEnum {
    }

    public static final int MAP_FORGE = 0;
    public static final int VTM = 1;
    public static final int VTM_WITH_PAN_ZOOM = 2;

    @CruxBoltAppMapTypeEnum
    public static int fromCruxBoltType(int cruxBoltType, int hwVersion, int swVersion, boolean forceVtm) {
        // forceVtm takes priority over everything else and gives plain VTM, even for a type that
        // would have qualified for pan and zoom.
        if (forceVtm)
            return VTM;

        // UNKNOWN is handled before the switch so that it gives MAP_FORGE without reaching the
        // assert in the default branch.
        if (cruxBoltType == CruxBoltType.UNKNOWN)
            return MAP_FORGE;

        switch (cruxBoltType) {
            case CruxBoltType.BOLT_2:
            case CruxBoltType.ROAM_2:
            case CruxBoltType.ACE:
            case CruxBoltType.ROAM_3:
            case CruxBoltType.BOLT_3:
                // The pan/zoom variant is returned only when MAP_PAN_AND_ZOOM is supported for this
                // type and these hardware and software versions. Otherwise plain VTM.
                if (CruxBoltFeature.is_supported(CruxBoltFeature.MAP_PAN_AND_ZOOM, cruxBoltType, hwVersion, swVersion))
                    return VTM_WITH_PAN_ZOOM;
                else
                    return VTM;

            case CruxBoltType.ELEMNT:
            case CruxBoltType.BOLT:
            case CruxBoltType.MINI:
            case CruxBoltType.RIVAL:
            case CruxBoltType.ROAM:
            case CruxBoltType.ROAM_1_1:
                return MAP_FORGE;

            // A type that is neither UNKNOWN nor listed raises an assert with its name and still
            // falls back to MAP_FORGE.
            default:
                Log.assert_("boltType", CruxBoltType.toString(cruxBoltType));
                return MAP_FORGE;
        }
    }

    /**
     * Unlisted codes give "UNKNOWN" without an assert.
     */
    public static String toString(@CruxBoltAppMapTypeEnum int mapType) {
        switch (mapType) {
            case MAP_FORGE:
                return "MAP FORGE";
            case VTM:
                return "VTM";
            case VTM_WITH_PAN_ZOOM:
                return "VTM WITH PAN ZOOM";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Both VTM codes count as VTM. Any code outside the three raises an assert and is treated as
     * not VTM.
     */
    public static boolean isVtm(@CruxBoltAppMapTypeEnum int mapType) {
        switch (mapType) {
            case VTM:
            case VTM_WITH_PAN_ZOOM:
                return true;

            case MAP_FORGE:
                return false;

            default:
                Log.assert_("mapType", toString(mapType));
                return false;
        }
    }
}
