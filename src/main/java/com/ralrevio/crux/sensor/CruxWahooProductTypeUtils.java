/*
 * Translates device identifiers from three numbering schemes (bolt types, bolt app types, and the
 * integer codes carried by ProductType) into one shared product-code space. The bolt methods
 * return a primitive int and give 0 for unknown input. The product-type methods return Integer and
 * give null for unknown input, so callers must handle the two failure values differently. The
 * two-argument product-type overload checks one variant case first and then falls through to the
 * single-argument table. All methods are static and keep no state between calls.
 */
package com.ralrevio.crux.sensor;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.cruxjni.crux.data_types.CruxWahooProductType;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltAppType_;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltType;

/**
 * Holds only static lookups and is never instantiated by the shown code.
 */
public class CruxWahooProductTypeUtils {

    /**
     * Maps a bolt type to this module's product code. ROAM and ROAM_1_1 both give ELEMNT_ROAM. Any
     * other input trips Log.assert_ and yields 0, so callers see 0 rather than an exception.
     */
    public static int fromBoltType(int boltType) {
        // Case labels use the library constants, so the mapping follows whatever numbers those
        // constants carry rather than fixed literals.
        switch (boltType) {
            case CruxBoltType.ELEMNT:
                return CruxWahooProductType.ELEMNT;
            case CruxBoltType.BOLT:
                return CruxWahooProductType.ELEMNT_BOLT;
            case CruxBoltType.MINI:
                return CruxWahooProductType.ELEMNT_MINI;
            case CruxBoltType.RIVAL:
                return CruxWahooProductType.ELEMNT_RIVAL;
            case CruxBoltType.ROAM:
            case CruxBoltType.ROAM_1_1:
                return CruxWahooProductType.ELEMNT_ROAM;
            case CruxBoltType.BOLT_2:
                return CruxWahooProductType.ELEMNT_BOLT2;
            case CruxBoltType.ROAM_2:
                return CruxWahooProductType.ELEMNT_ROAM2;
            case CruxBoltType.ACE:
                return CruxWahooProductType.ELEMNT_ACE;
            case CruxBoltType.ROAM_3:
                return CruxWahooProductType.ELEMNT_ROAM3;
            case CruxBoltType.BOLT_3:
                return CruxWahooProductType.ELEMNT_BOLT3;
            default:
                Log.assert_("fromBoltType unhandled", boltType);
                return 0;
        }
    }

    /**
     * Same scheme for bolt app types, with ROAM_1_1 and ROAM_2 both giving ELEMNT_ROAM2. From code
     * 2 on the table differs from fromBoltType (code 2 is the app type ROAM, giving ELEMNT_ROAM,
     * but the bolt type MINI there, giving ELEMNT_MINI), so the two methods are not
     * interchangeable.
     */
    public static int fromBoltAppType(int boltAppType) {
        switch (boltAppType) {
            case CruxBoltAppType_.CruxBoltAppType.ELEMNT:
                return CruxWahooProductType.ELEMNT;
            case CruxBoltAppType_.CruxBoltAppType.BOLT:
                return CruxWahooProductType.ELEMNT_BOLT;
            case CruxBoltAppType_.CruxBoltAppType.ROAM:
                return CruxWahooProductType.ELEMNT_ROAM;
            case CruxBoltAppType_.CruxBoltAppType.BOLT_2:
                return CruxWahooProductType.ELEMNT_BOLT2;
            case CruxBoltAppType_.CruxBoltAppType.ROAM_1_1:
            case CruxBoltAppType_.CruxBoltAppType.ROAM_2:
                return CruxWahooProductType.ELEMNT_ROAM2;
            case CruxBoltAppType_.CruxBoltAppType.ACE:
                return CruxWahooProductType.ELEMNT_ACE;
            case CruxBoltAppType_.CruxBoltAppType.ROAM_3:
                return CruxWahooProductType.ELEMNT_ROAM3;
            case CruxBoltAppType_.CruxBoltAppType.BOLT_3:
                return CruxWahooProductType.ELEMNT_BOLT3;
            default:
                Log.assert_("fromBoltappType unhandled", boltAppType);
                return 0;
        }
    }

    /**
     * Unwraps the code and uses the plain int table, so a null productType throws
     * NullPointerException at getCode rather than returning null.
     */
    public static Integer fromProductType(ProductType productType) {
        return fromProductType(productType.getCode());
    }

    /**
     * Fixed literal table from input code to output code, with no ordering between the two sides
     * (for example 7 gives 15 but 8 gives 14). The return type is Integer so that a miss can be
     * null, and callers that unbox the result without checking will throw on an unmapped code.
     */
    public static Integer fromProductType(int antplusProductType) {
        switch (antplusProductType) {
            case 7:
                return 15;
            case 8:
                return 14;
            case 26:
                return 11;
            case 27:
                return 28;
            case 28:
                return 1;
            case 29:
                return 3;
            case 30:
                return 9;
            case 31:
                return 6;
            case 32:
                return 7;
            case 33:
                return 10;
            case 34:
                return 8;
            case 46:
                return 16;
            case 51:
                return 26;
            case 55:
                return 30;
            case 56:
                return 31;
            case 60:
                return 33;
            case 63:
                return 35;
            case 65:
                return 34;
            case 70:
                return 39;
            case 71:
                return 40;
            case 74:
                return 32;
            case 75:
                return 37;
            // Two inputs share one output here, so the table cannot be inverted to recover the
            // input.
            case 83:
            case 86:
                return 41;
            case 87:
                return 42;
            case 89:
                return 44;
            case 90:
                return 46;
            case 92:
                return 45;
            case 102:
                return 49;
            case 103:
                return 50;
            case 104:
                return 51;
            case 105:
                return 55;
            case 106:
                return 56;
            case 111:
                return 57;
            case 114:
                return 58;
            case 117:
                return 60;
            case 118:
                return 61;
            case 122:
                return 54;
            case 123:
                return 65;
            // Unlike the bolt methods, an unmapped code is not logged; it just yields null.
            default:
                return null;
        }
    }

    /**
     * The variant matters only for type 103: (103, 89) gives 52, and (103, any other variant)
     * gives 50, the same as the single-argument table. Every other type ignores productVariant and
     * delegates, so (7, 89) still gives 15.
     */
    public static Integer fromProductType(int antplusProductType, int productVariant) {
        // Product type 103 maps differently depending on the product variant
        if ((antplusProductType == 103)) {
            if (productVariant == 89) {
                return 52;
            }
            return 50;
        }

        return fromProductType(antplusProductType);
    }
}
