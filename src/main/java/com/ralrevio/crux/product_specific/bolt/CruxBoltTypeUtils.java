/*
 * Maps device identity values to CruxBoltType codes and answers per-type capability questions.
 * getCruxBoltTypeFromConnectionParamsSet takes the type from the advertised product id and
 * hardware version when the connection's Bluetooth LE advertisement data carries them. Otherwise
 * it falls back to the connection's product type code. The isWatch and supports* switches list
 * each known type explicitly and log an assertion and answer false for anything else.
 */
package com.ralrevio.crux.product_specific.bolt;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.connector.conn.connections.params.ConnectionParamsSet;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothLeAdvData;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltType;

public class CruxBoltTypeUtils {
    private static final String TAG = CruxBoltTypeUtils.class.getSimpleName();

    // Maps a CruxBoltAppType value to the matching AppType value, 255 being unknown
    public static int fromCruxBoltAppType(int cruxBoltAppType) {
        // Ten inputs are known, 0 through 8 and 255; 0 and 1 map to themselves but 2 maps to 4, so
        // outputs 2 and 3 never occur. Example: input 5 returns 7, while input 9 hits the default,
        // is reported through Log.assert_, and returns 255 like an explicit unknown.
        switch (cruxBoltAppType) {
            case 0: return 0;
            case 1: return 1;
            case 2: return 4;
            case 3: return 5;
            case 4: return 6;
            case 5: return 7;
            case 6: return 8;
            case 7: return 9;
            case 8: return 10;
            case 255: return 255;
            default:
                Log.assert_(cruxBoltAppType);
                return 255;
        }
    }

    public static PairNonNull<Integer /* CruxBoltType */, Integer /* HwVersion */>
    getCruxBoltTypeFromConnectionParamsSet(ConnectionParamsSet connectionParamsSet) {
        final ProductType productType = connectionParamsSet.getProductType();
        final BluetoothLeAdvData bluetoothLeAdvData = connectionParamsSet.getBluetoothLeAdvData();

        // With no advertisement data there is no hardware version, so the type comes from the
        // product type code and the pair's second element is 0.
        if (bluetoothLeAdvData == null) {
            final int cruxBoltType = CruxBoltType.from_product_type(productType.getCode());
            Log.v(TAG, "getCruxBoltTypeFromConnectionParamsSet no advData", connectionParamsSet);
            return new PairNonNull<>(cruxBoltType, 0);
        }

        final BluetoothLeAdvData.BluetoothLeAdvDataWahoo advDataWahoo = bluetoothLeAdvData.getAdvDataWahoo();

        // Advertisement data lacking its nested product block takes the same fallback: product
        // type code and hardware version 0.
        if (advDataWahoo == null) {
            final int cruxBoltType = CruxBoltType.from_product_type(productType.getCode());
            Log.v(TAG, "getCruxBoltTypeFromConnectionParamsSet no advDataWahoo", connectionParamsSet);
            return new PairNonNull<>(cruxBoltType, 0);
        }

        final int productId = advDataWahoo.getProductId();
        final int hwVersion = advDataWahoo.getHwVersion();

        // Only on this path do both the product id and hwVersion feed the lookup, and only here
        // does the caller get a real hardware version back.
        final int cruxBoltType = CruxBoltType.from_product_id(productId, hwVersion);

        Log.v(TAG, "getCruxBoltTypeFromConnectionParamsSet", productType, "productId="+productId, "hwVersion="+hwVersion, CruxBoltType.toString(cruxBoltType));
        return new PairNonNull<>(cruxBoltType, hwVersion);
    }

    // CruxBoltType

    public static boolean isBikeComputer(int cruxBoltType) {
        // The answer comes from CruxBoltType itself, so unlike the switches below there is no
        // local table to update.
        return CruxBoltType.is_bike_computer(cruxBoltType);
    }

    public static boolean isWatch(int cruxBoltType) {
        // RIVAL is the only type answering true. Because each known constant is listed, a type
        // added to CruxBoltType but not here hits the default, logs an assertion and counts as not
        // a watch.
        switch (cruxBoltType) {
            case CruxBoltType.ELEMNT: return false;
            case CruxBoltType.BOLT: return false;
            case CruxBoltType.MINI: return false;

            case CruxBoltType.RIVAL: return true;

            case CruxBoltType.ROAM: return false;
            case CruxBoltType.BOLT_2: return false;
            case CruxBoltType.ROAM_1_1: return false;
            case CruxBoltType.ROAM_2: return false;
            case CruxBoltType.ACE: return false;
            case CruxBoltType.ROAM_3: return false;
            case CruxBoltType.BOLT_3: return false;

            default:
                Log.assert_(cruxBoltType);
                return false;
        }
    }

    public static boolean supportsAls(int cruxBoltType) {
        // ELEMNT, BOLT and MINI answer false and every later listed type true; a new type needs
        // its own case here too.
        switch (cruxBoltType) {
            case CruxBoltType.ELEMNT: return false;
            case CruxBoltType.BOLT: return false;
            case CruxBoltType.MINI: return false;
            case CruxBoltType.RIVAL: return true;
            case CruxBoltType.ROAM: return true;
            case CruxBoltType.BOLT_2: return true;
            case CruxBoltType.ROAM_1_1: return true;
            case CruxBoltType.ROAM_2: return true;
            case CruxBoltType.ACE: return true;
            case CruxBoltType.ROAM_3: return true;
            case CruxBoltType.BOLT_3: return true;

            default:
                Log.assert_(cruxBoltType);
                return false;
        }
    }

    public static boolean supportsSonyGps(int cruxBoltType) {
        // Matches supportsAls case for case except ROAM, which answers false here.
        switch (cruxBoltType) {
            case CruxBoltType.ELEMNT: return false;
            case CruxBoltType.BOLT: return false;
            case CruxBoltType.MINI: return false;

            case CruxBoltType.RIVAL: return true;

            case CruxBoltType.ROAM: return false;
            case CruxBoltType.BOLT_2: return true;
            case CruxBoltType.ROAM_1_1: return true;
            case CruxBoltType.ROAM_2: return true;
            case CruxBoltType.ACE: return true;
            case CruxBoltType.ROAM_3: return true;
            case CruxBoltType.BOLT_3: return true;

            default:
                Log.assert_(cruxBoltType);
                return false;
        }
    }
}
