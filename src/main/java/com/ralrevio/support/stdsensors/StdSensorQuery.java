/*
 * Holds sensor filter criteria that are set through chained builder calls, tests them against
 * either one connection's parameters or a whole sensor, and converts them to and from a versioned
 * binary layout. Empty sets, empty strings, a device number of -1, a null trainer flag and RSSI
 * bounds equal to their sentinels all mean "no constraint". encode always writes format 6, while
 * decode accepts formats 0 to 6 and reads only the fields each format appends, so the field order
 * in the two methods must stay in step. The Wahoo product type sets and isPairedToAny live in
 * memory only, because encode does not write them.
 */
package com.ralrevio.support.stdsensors;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encode;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.HardwareConnectorTypes.SensorType;
import com.ralrevio.connector.conn.connections.params.BTLEConnectionParams;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.crux.sensor.CruxWahooProductTypeUtils;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

/**
 * Specify a group of StdSensors.
 */
public class StdSensorQuery {

    private static final String TAG = "StdSensorQuery";

    /**
     * These sentinels disable the RSSI bounds. They equal the sint16 range that encode writes, so
     * an unset bound decodes back to the same sentinel.
     */
    private static final int RSSI_MIN = Short.MIN_VALUE;

    private static final int RSSI_MAX = Short.MAX_VALUE;

    /**
     * EnumSet keeps one entry per enum constant, so repeated allow or deny calls with the same
     * type have no further effect.
     */
    private final Set<ProductType> allowedProductTypes = EnumSet.noneOf(ProductType.class);

    /**
     * Holds integer codes that are compared with CruxWahooProductTypeUtils.fromProductType. A
     * product type that maps to null skips both Wahoo checks and is neither allowed nor denied by
     * them.
     */
    private final Set<Integer> allowedWahooProductTypes = new HashSet<>();

    private final Set<ProductType> deniedProductTypes = EnumSet.noneOf(ProductType.class);

    private final Set<Integer> deniedWahooProductTypes = new HashSet<>();

    private final Set<SensorType> allowedSensorTypes = EnumSet.noneOf(SensorType.class);

    private final Set<SensorType> deniedSensorTypes = EnumSet.noneOf(SensorType.class);

    private final Set<NetworkType> allowedNetworkTypes = EnumSet.noneOf(NetworkType.class);

    /**
     * Holds profile ids. A sensor passes if it is paired to at least one of them, and an empty set
     * disables the check.
     */
    private final Set<Integer> onlyPairedToProfiles = new HashSet<>();

    private boolean onlyConnected;

    private boolean onlyAvailable;

    private boolean onlyPairedToDefaultProfile;

    private boolean onlyNewlyDiscovered;

    private boolean onlyRequested;

    private int onlyRssi_gte = RSSI_MIN;

    private int onlyRssi_lte = RSSI_MAX;

    /**
     * Set by isPairedToAny() and onlyPaired(). Only passes(StdSensor) checks it.
     */
    private boolean isPairedToAny;

    /**
     * An empty string means no name, address or token filter. The passes methods and toString test
     * isEmpty rather than null, so these fields are expected to be non-null.
     */
    private String nameEquals = "";

    private String nameContains1 = "";

    private String btAddressEquals = "";

    private String appTokenEquals = "";

    /**
     * -1 means no ANT device number filter.
     */
    private int antDeviceNumberEquals = -1;

    /**
     * Tri-state trainer filter: null leaves trainers unfiltered, true keeps only trainers and
     * false excludes them.
     */
    private Boolean trainers;

    public StdSensorQuery() {
    }

    /**
     * Each allow and deny overload adds to its set and returns this for chaining, so calls
     * accumulate. For example, allow(A) followed by allow(B) accepts A or B.
     */
    public StdSensorQuery allow(ProductType... productTypes) {
        for (ProductType productType : productTypes)
            allowedProductTypes.add(productType);
        return this;
    }

    public StdSensorQuery allow(Integer... wahooProductTypes) {
        for (Integer productType : wahooProductTypes)
            allowedWahooProductTypes.add(productType);
        return this;
    }

    public StdSensorQuery allow(SensorType... sensorTypes) {
        for (SensorType sensorType : sensorTypes) {
            allowedSensorTypes.add(sensorType);
        }
        return this;
    }

    public StdSensorQuery allow(NetworkType... networkTypes) {
        for (NetworkType networkType : networkTypes) {
            allowedNetworkTypes.add(networkType);
        }
        return this;
    }

    /**
     * Passing -1 clears the filter, because both the passes methods and toString treat -1 as
     * unset.
     */
    public StdSensorQuery antDeviceNumberEquals(int deviceNumber) {
        antDeviceNumberEquals = deviceNumber;
        return this;
    }

    public StdSensorQuery btAddressEquals(String btAddress) {
        btAddressEquals = btAddress;
        return this;
    }

    public StdSensorQuery appTokenEquals(String appToken) {
        appTokenEquals = appToken;
        return this;
    }

    public StdSensorQuery deny(ProductType... productTypes) {
        for (ProductType productType : productTypes) {
            deniedProductTypes.add(productType);
        }
        return this;
    }

    public StdSensorQuery deny(Integer... wahooProductTypes) {
        for (Integer productType : wahooProductTypes)
            deniedWahooProductTypes.add(productType);
        return this;
    }

    public StdSensorQuery deny(SensorType... sensorTypes) {
        for (SensorType sensorType : sensorTypes) {
            deniedSensorTypes.add(sensorType);
        }
        return this;
    }

    public void encode(Encoder encoder) {
        // Marks the payload as format 6. decode relies on this number to know that every optional
        // trailing field up to appTokenEquals is present.
        encoder.format(6);
        // Flag positions 0 to 4 must match the flags[0] to flags[4] order that decode reads, and
        // the last three bits are always written false.
        encoder.flags(
                onlyConnected, onlyAvailable, onlyPairedToDefaultProfile, onlyNewlyDiscovered, onlyRequested,
                false, false, false); // flag bits reserved
        // The trainer filter is encoded as 0 for none, 1 for only trainers and 2 for no trainers,
        // the same mapping decode uses.
        if (trainers != null) {
            if (trainers) {
                encoder.uint8(1); // only
            } else {
                encoder.uint8(2); // none
            }
        } else {
            encoder.uint8(0);
        }
        encoder.sint16(Encode.latch_sint16(onlyRssi_gte));
        encoder.sint16(Encode.latch_sint16(onlyRssi_lte));
        // Each type list is written as a uint16 count followed by one uint16 code per entry, and
        // decode reads them back with the same count-then-codes pattern.
        encoder.uint16(allowedProductTypes.size());
        for (ProductType productType : allowedProductTypes) {
            encoder.uint16(productType.getCode());
        }
        encoder.uint16(allowedSensorTypes.size());
        for (SensorType sensorType : allowedSensorTypes) {
            encoder.uint16(sensorType.getCode());
        }
        encoder.uint16(allowedNetworkTypes.size());
        for (NetworkType networkType : allowedNetworkTypes) {
            encoder.uint16(networkType.getCode());
        }
        encoder.stringWithNull(nameEquals);
        encoder.stringWithNull(nameContains1);
        encoder.stringWithNull(btAddressEquals);
        // The ANT device number travels as a decimal string, and only numbers of 0 or more are
        // written; otherwise an empty string is sent. For example, 1234 is written as "1234".
        encoder.stringWithNull(antDeviceNumberEquals >= 0 ? ("" + antDeviceNumberEquals) : "");
        // Paired profiles form the format 3 block, denied product types the format 4 block, denied
        // sensor types the format 5 block and the app token the format 6 field, all in this order.
        encoder.uint16(onlyPairedToProfiles.size());
        for (Integer profile : onlyPairedToProfiles) {
            encoder.uint16(profile);
        }
        encoder.uint16(deniedProductTypes.size());
        for (ProductType productType : deniedProductTypes) {
            encoder.uint16(productType.getCode());
        }
        encoder.uint16(deniedSensorTypes.size());
        for (SensorType sensorType : deniedSensorTypes) {
            encoder.uint16(sensorType.getCode());
        }
        encoder.stringWithNull(appTokenEquals);
    }

    public String getBtAddressEquals() {
        return btAddressEquals;
    }

    public String getAppTokenEquals() {
        return appTokenEquals;
    }

    public String getNameEquals() {
        return nameEquals;
    }

    public StdSensorQuery isPairedToAny() {
        this.isPairedToAny = true;
        return this;
    }

    public StdSensorQuery nameContains(String name) {
        nameContains1 = name;
        return this;
    }

    public StdSensorQuery nameEquals(String name) {
        nameEquals = name;
        return this;
    }

    public StdSensorQuery noTrainers() {
        trainers = false;
        return this;
    }

    public StdSensorQuery only(ProductType... productTypes) {
        return allow(productTypes);
    }

    public StdSensorQuery only(SensorType... sensorTypes) {
        return allow(sensorTypes);
    }

    public StdSensorQuery only(NetworkType... networkTypes) {
        return allow(networkTypes);
    }

    public StdSensorQuery onlyAvailable() {
        this.onlyAvailable = true;
        return this;
    }

    public StdSensorQuery onlyConnected() {
        this.onlyConnected = true;
        return this;
    }

    public StdSensorQuery onlyNewlyDiscovered() {
        this.onlyNewlyDiscovered = true;
        return this;
    }

    public StdSensorQuery onlyPaired() {
        return isPairedToAny();
    }

    public StdSensorQuery onlyPairedToDefaultProfile() {
        this.onlyPairedToDefaultProfile = true;
        return this;
    }

    public StdSensorQuery onlyPairedToProfiles(Integer... profiles) {
        for (Integer profile : profiles) {
            onlyPairedToProfiles.add(profile);
        }
        return this;
    }

    public StdSensorQuery onlyRequested() {
        this.onlyRequested = true;
        return this;
    }

    public StdSensorQuery onlyRssi_gte(int rssi) {
        this.onlyRssi_gte = rssi;
        return this;
    }

    public StdSensorQuery onlyRssi_lte(int rssi) {
        this.onlyRssi_lte = rssi;
        return this;
    }

    public StdSensorQuery onlyTrainers() {
        trainers = true;
        return this;
    }

    /**
     * Tests one connection's parameters. Connection state, pairing, RSSI, app token and profile
     * criteria are not checked here, so a query that uses only those passes every connection.
     */
    public boolean passes(ConnectionParams connectionParams) {
        ProductType productType = connectionParams.getProductType();
        Integer wahooProductType = CruxWahooProductTypeUtils.fromProductType(productType);
        SensorType sensorType = connectionParams.getSensorType();

        if (trainers != null) {
            // For a single connection, a Kickr product also counts as a trainer, and so does any
            // FITNESS_EQUIP sensor type. With onlyTrainers set, a connection that is none of these
            // is rejected.
            boolean isTrainer = (productType.isKickr(true) || productType.isTrainer());
            if (!isTrainer && sensorType == SensorType.FITNESS_EQUIP)
                isTrainer = true;

            if (trainers != isTrainer)
                return false;
        }

        // Allow lists are checked before deny lists and both must be satisfied, so a type that
        // appears in both is rejected.
        if (!allowedProductTypes.isEmpty()) {
            if (!allowedProductTypes.contains(productType))
                return false;
        }
        if (!allowedWahooProductTypes.isEmpty() && wahooProductType != null) {
            if (!allowedWahooProductTypes.contains(wahooProductType))
                return false;
        }
        if (!deniedProductTypes.isEmpty() && deniedProductTypes.contains(productType))
            return false;

        if (!deniedWahooProductTypes.isEmpty() && wahooProductType != null &&
                deniedWahooProductTypes.contains(wahooProductType)) {
            return false;
        }
        if (!allowedSensorTypes.isEmpty()) {
            if (!allowedSensorTypes.contains(sensorType))
                return false;
        }

        if (!deniedSensorTypes.isEmpty() && deniedSensorTypes.contains(sensorType))
            return false;

        if (!allowedNetworkTypes.isEmpty()) {
            if (!allowedNetworkTypes.contains(connectionParams.getNetworkType()))
                return false;
        }

        String name = connectionParams.getName();
        if (!nameEquals.isEmpty()) {
            if (!name.equals(nameEquals))
                return false;
        }

        if (!nameContains1.isEmpty()) {
            if (!name.contains(nameContains1))
                return false;
        }

        // The address filter applies only to BTLE connection parameters, so connections of other
        // kinds pass this check whatever address is set.
        if (!btAddressEquals.isEmpty() && connectionParams instanceof BTLEConnectionParams) {
            String btAddress = ((BTLEConnectionParams) connectionParams).getBluetoothDevice().getBtAddress();
            if (!btAddress.equals(btAddressEquals))
                return false;
        }

        // A connection whose ANT id is -1 passes even when a device number is requested. Only a
        // known, different id rejects it.
        if (antDeviceNumberEquals != -1) {
            int antId = connectionParams.getAntId();
            if (antId != -1 && antDeviceNumberEquals != antId) {
                return false;
            }
        }

        return true;
    }

    /**
     * Tests a whole sensor. Cheap state and pairing checks run first, then type, network, RSSI,
     * name, address, token, ANT and profile checks. The result is the AND of every active
     * criterion.
     */
    public boolean passes(StdSensor stdSensor) {

        final StdSensorProfileManager profileManager = StdSensorProfileManager.get();

        if (onlyNewlyDiscovered) {
            // Newly discovered means not paired to profile 65535 (the same id that
            // onlyPairedToDefaultProfile checks), not connected and still available. Failing any
            // of these three rejects the sensor.
            final boolean notNewlyDiscovered = profileManager.isPaired(stdSensor, 65535) ||
                    stdSensor.isConnected() || !stdSensor.isAvailable();

            if (notNewlyDiscovered) {
                return false;
            }
        }

        if (onlyConnected && !stdSensor.isConnected()) {
            return false;
        }

        if (onlyAvailable && !stdSensor.isAvailable()) {
            return false;
        }
        if (isPairedToAny && !profileManager.isPairedToAny(stdSensor)) {
            return false;
        }
        if (onlyPairedToDefaultProfile && !profileManager.isPaired(stdSensor, 65535)) {
            return false;
        }
        if (onlyRequested && !stdSensor.isRequested()) {
            return false;
        }

        ProductType productType = stdSensor.getProductType();
        Integer wahooProductType = CruxWahooProductTypeUtils.fromProductType(productType);
        SensorType sensorType = stdSensor.getSensorType();

        if (trainers != null) {
            // Unlike the connection overload, this check does not include isKickr, so only
            // isTrainer or a FITNESS_EQUIP sensor type marks the sensor as a trainer.
            boolean isTrainer = productType.isTrainer();
            if (!isTrainer && sensorType == SensorType.FITNESS_EQUIP)
                isTrainer = true;

            if (trainers != isTrainer)
                return false;
        }

        if (!allowedProductTypes.isEmpty()) {
            if (!allowedProductTypes.contains(productType))
                return false;
        }
        if (!allowedWahooProductTypes.isEmpty() && wahooProductType != null) {
            if (!allowedWahooProductTypes.contains(wahooProductType))
                return false;
        }
        if (!deniedProductTypes.isEmpty() && deniedProductTypes.contains(productType))
            return false;

        if (!deniedWahooProductTypes.isEmpty() && wahooProductType != null &&
                deniedWahooProductTypes.contains(wahooProductType)) {
            return false;
        }
        if (!allowedSensorTypes.isEmpty()) {
            if (!allowedSensorTypes.contains(sensorType))
                return false;
        }

        if (!deniedSensorTypes.isEmpty() && deniedSensorTypes.contains(sensorType))
            return false;

        if (!allowedNetworkTypes.isEmpty()) {
            // every connection of the sensor must use an allowed network type
            for (ConnectionParams connectionParams : stdSensor.getConnectionParamsSet().getConnectionParams()) {
                if (!allowedNetworkTypes.contains(connectionParams.getNetworkType()))
                    return false;
            }
        }

        // Integer.MIN_VALUE marks an unknown RSSI, and an unknown RSSI passes both bounds. For
        // example, with onlyRssi_gte(-70), a reading of -80 is rejected, -60 passes and an unknown
        // reading passes.
        int rssi = stdSensor.getRssi(Integer.MIN_VALUE);
        // A bound left at its sentinel is skipped, so setting onlyRssi_gte(Short.MIN_VALUE) has
        // the same effect as setting no lower bound.
        if (rssi != Integer.MIN_VALUE && onlyRssi_gte != RSSI_MIN) {
            if (rssi < onlyRssi_gte)
                return false;
        }
        if (rssi != Integer.MIN_VALUE && onlyRssi_lte != RSSI_MAX) {
            if (rssi > onlyRssi_lte)
                return false;
        }

        String name = stdSensor.getName();
        if (!nameEquals.isEmpty()) {
            if (!name.equals(nameEquals))
                return false;
        }

        if (!nameContains1.isEmpty()) {
            if (!name.contains(nameContains1))
                return false;
        }
        if (!btAddressEquals.isEmpty()) {
            // The address matches if any of the sensor's connections carries it, not necessarily
            // every connection.
            if (!stdSensor.getConnectionParamsSet().containsBtAddress(btAddressEquals)) {
                return false;
            }
        }
        if (!appTokenEquals.isEmpty()) {
            String appToken = stdSensor.getAppToken();
            // When a token filter is set, a sensor with a null app token is rejected rather than
            // treated as a match.
            if (appToken == null || !appToken.equals(appTokenEquals)) {
                return false;
            }
        }
        if (antDeviceNumberEquals != -1) {
            // Unlike the connection overload, an unknown ANT id here is not a pass. Some
            // connection must contain exactly the requested number.
            if (!stdSensor.getConnectionParamsSet().containsAntId(antDeviceNumberEquals)) {
                return false;
            }
        }

        if (!onlyPairedToProfiles.isEmpty()) {
            boolean passes = false;
            for (Integer profile : onlyPairedToProfiles) {
                // The loop stops at the first profile the sensor is paired to, so one match among
                // the ids is enough.
                if (StdSensorProfileManager.get().isPaired(stdSensor, profile)) {
                    passes = true;
                    break;
                }
            }
            if (!passes)
                return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Only criteria that are actually set are appended, so an unconstrained query prints as
        // "StdSensorQuery []".
        StringBuilder sb = new StringBuilder("StdSensorQuery [");
        if (!allowedProductTypes.isEmpty()) {
            sb.append(" AllowedProductTypes=").append(ToString.obj(allowedProductTypes));
        }
        if (!deniedProductTypes.isEmpty()) {
            sb.append(" DeniedProductTypes=").append(ToString.obj(deniedProductTypes));
        }
        if (!allowedSensorTypes.isEmpty()) {
            sb.append(" AllowedSensorTypes=").append(ToString.obj(allowedSensorTypes));
        }
        if (!deniedSensorTypes.isEmpty()) {
            sb.append(" DeniedSensorTypes=").append(ToString.obj(deniedSensorTypes));
        }
        if (!allowedNetworkTypes.isEmpty()) {
            sb.append(" AllowedNetworkTypes=").append(ToString.obj(allowedNetworkTypes));
        }
        if (onlyConnected) {
            sb.append(" onlyConnected");
        }
        if (onlyRequested) {
            sb.append(" onlyRequested");
        }
        if (onlyAvailable) {
            sb.append(" onlyAvailable");
        }
        if (onlyPairedToDefaultProfile) {
            sb.append(" onlyPairedToDefaultProfile");
        }
        if (onlyNewlyDiscovered) {
            sb.append(" onlyNewlyDiscovered");
        }
        if (trainers != null) {
            sb.append(trainers ? "onlyTrainers" : "excludeTrainers");
        }
        if (onlyRssi_gte != RSSI_MIN) {
            sb.append(" onlyRssi_gte=").append(onlyRssi_gte);
        }
        if (onlyRssi_lte != RSSI_MAX) {
            sb.append(" onlyRssi_lte=").append(onlyRssi_lte);
        }
        if (!nameEquals.isEmpty()) {
            sb.append(" name=").append(nameEquals);
        }
        if (!nameContains1.isEmpty()) {
            sb.append(" nameContains=").append(nameContains1);
        }
        if (!btAddressEquals.isEmpty()) {
            sb.append(" btle=").append(btAddressEquals);
        }
        if (!appTokenEquals.isEmpty()) {
            sb.append(" appToken=").append(appTokenEquals);
        }
        if (antDeviceNumberEquals != -1) {
            sb.append(" antId=").append(antDeviceNumberEquals);
        }
        return sb.append(']').toString();
    }

    // ///////////////////////////////////////////
    // Decode
    // ///////////////////////////////////////////

    public static StdSensorQuery decode(Decoder decoder) {
        // Builds a fresh query from the decoder stream and returns null after logging when any
        // exception is thrown, so callers must handle a null result.
        try {
            final StdSensorQuery stdSensorQuery = new StdSensorQuery();

            // The returned format number gates each trailing block below. For example, a format 2
            // payload stops after the ANT number, leaving profiles, denied types and the app token
            // empty.
            final int format = decoder.format(0, 1, 2, 3, 4, 5, 6);

            final boolean[] flags = decoder.flags();
            // Positions 0 to 4 map to the same flags, in the same order, that encode writes.
            if (flags[0])
                stdSensorQuery.onlyConnected();
            if (flags[1])
                stdSensorQuery.onlyAvailable();
            if (flags[2])
                stdSensorQuery.onlyPairedToDefaultProfile();
            if (flags[3])
                stdSensorQuery.onlyNewlyDiscovered();
            if (flags[4])
                stdSensorQuery.onlyRequested();
            // Values other than 1 or 2, including 0, leave the trainer filter null.
            int trainerFlag = decoder.uint8();
            if (trainerFlag == 1)
                stdSensorQuery.onlyTrainers();
            else if (trainerFlag == 2)
                stdSensorQuery.noTrainers();

            // Decoded RSSI values go straight into the bounds. A payload written from sentinel
            // bounds restores the sentinels, so the bounds stay disabled.
            stdSensorQuery.onlyRssi_gte(decoder.sint16());
            stdSensorQuery.onlyRssi_lte(decoder.sint16());

            int productTypeCount = decoder.uint16();
            for (int i = 0; i < productTypeCount; i++) {
                int productTypeCode = decoder.uint16();
                ProductType productType = ProductType.fromCode(productTypeCode);
                // An unknown code is logged and skipped, while the rest of the list is still read
                // because the count already fixed how many codes to consume. The same applies to
                // the sensor and network type lists below.
                if (productType != null)
                    stdSensorQuery.allow(productType);
                else
                    Log.e(TAG, "decode invalid productTypeCode", productTypeCode);
            }
            int sensorTypeCount = decoder.uint16();
            for (int i = 0; i < sensorTypeCount; i++) {
                int sensorTypeCode = decoder.uint16();
                SensorType sensorType = SensorType.fromCode(sensorTypeCode);
                if (sensorType != null)
                    stdSensorQuery.allow(sensorType);
                else
                    Log.e(TAG, "decode invalid sensorTypeCode", sensorTypeCode);
            }
            int networkTypeCount = decoder.uint16();
            for (int i = 0; i < networkTypeCount; i++) {
                int networkTypeCode = decoder.uint16();
                NetworkType networkType = NetworkType.fromCode(networkTypeCode);
                if (networkType != null)
                    stdSensorQuery.allow(networkType);
                else
                    Log.e(TAG, "decode invalid networkTypeCode", networkTypeCode);
            }
            String nameEquals = decoder.stringWithNull();

            stdSensorQuery.nameEquals(nameEquals);

            if (format >= 1) {
                String nameContains = decoder.stringWithNull();

                stdSensorQuery.nameContains(nameContains);
            }
            if (format >= 2) {
                String btleAddress = decoder.stringWithNull();
                stdSensorQuery.btAddressEquals(btleAddress);

                String antdeviceNumberString = decoder.stringWithNull();
                // The number is applied only when Convert.toInt yields a non-null value; otherwise
                // the filter keeps its -1 default.
                Integer antDeviceNumber = Convert.toInt(antdeviceNumberString);
                if (antDeviceNumber != null)
                    stdSensorQuery.antDeviceNumberEquals(antDeviceNumber);
            }

            if (format >= 3) {
                int pairedProfileCount = decoder.uint16();
                for (int i = 0; i < pairedProfileCount; i++) {
                    int onlyPairedToProfile = decoder.uint16();
                    // Each profile id is added on its own through the varargs setter, so duplicate
                    // ids collapse in the set.
                    stdSensorQuery.onlyPairedToProfiles(onlyPairedToProfile);
                }
            }

            if (format >= 4) {
                int deniedProductTypeCount = decoder.uint16();
                for (int i = 0; i < deniedProductTypeCount; i++) {
                    int productTypeCode = decoder.uint16();
                    ProductType productType = ProductType.fromCode(productTypeCode);
                    // Denied product codes follow the same skip-and-log rule as the allowed list,
                    // so one bad code does not discard the whole query.
                    if (productType != null)
                        stdSensorQuery.deny(productType);
                    else
                        Log.e(TAG, "decode invalid productTypeCode", productTypeCode);
                }
            }

            if (format >= 5) {
                int deniedSensorTypeCount = decoder.uint16();
                for (int i = 0; i < deniedSensorTypeCount; i++) {
                    int sensorTypeCode = decoder.uint16();
                    SensorType sensorType = SensorType.fromCode(sensorTypeCode);
                    if (sensorType != null)
                        stdSensorQuery.deny(sensorType);
                    else
                        Log.e(TAG, "decode invalid sensorTypeCode", sensorTypeCode);
                }
            }
            if (format >= 6) {
                // The app token is the last field of format 6, the final thing encode writes.
                stdSensorQuery.appTokenEquals(decoder.stringWithNull());
            }

            return stdSensorQuery;
        } catch (Exception e) {
            Log.e(TAG, "decode Exception", e);
            e.printStackTrace();
            return null;
        }
    }

}
