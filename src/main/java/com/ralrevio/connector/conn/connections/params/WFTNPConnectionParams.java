/*
 * Describes a connection to a device reached over the network through a discovered WFTNPService.
 * The connection name, by default the service name, drives the id, the product type lookup and the
 * ANT device number parsed by parseAntDeviceNumber. On restore from JSON, the service is rebuilt
 * from the stored NsdServiceInfo type, name, host and port. Equality and hashing rest on the
 * service together with the superclass fields.
 */
package com.ralrevio.connector.conn.connections.params;

import android.net.nsd.NsdServiceInfo;

import androidx.annotation.NonNull;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.devices.tnp.WFTNPService;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public class WFTNPConnectionParams extends ConnectionParams {
    private static final String TAG = "WFTNPConnectionParams";

    @NonNull
    private final WFTNPService mService;

    /**
     * Keys of the JSONObject form; toJson and the JSON constructor must use the same strings for a
     * restore to work.
     */
    private static final String KEY_TNPDEVICE_TYPE = "tnpDevice_type";
    private static final String KEY_TNPDEVICE_NAME = "tnpDevice_name";
    private static final String KEY_TNPDEVICE_HOST = "tnpDevice_host";
    private static final String KEY_TNPDEVICE_PORT = "tnpDevice_port";

    public WFTNPConnectionParams(@NonNull WFTNPService service, @NonNull HardwareConnectorTypes.SensorType sensorType) {
        // Uses the service's own name as the connection name.
        this(service.getName(), service, sensorType);
    }

    public WFTNPConnectionParams(@NonNull String name, @NonNull WFTNPService service, @NonNull HardwareConnectorTypes.SensorType sensorType) {
        super(HardwareConnectorTypes.NetworkType.TNP, sensorType, name);
        mService = service;
    }

    protected WFTNPConnectionParams(@NonNull JSONObject params) throws JSONException {
        super(params);
        String type = params.getString(KEY_TNPDEVICE_TYPE);
        String name = params.getString(KEY_TNPDEVICE_NAME);
        String host = params.getString(KEY_TNPDEVICE_HOST);
        int port = params.getInt(KEY_TNPDEVICE_PORT);
        NsdServiceInfo nsd = new NsdServiceInfo();
        nsd.setServiceName(name);
        nsd.setServiceType(type);
        try {
            // Host resolution and port are set together, so if the host cannot be resolved the
            // port is left unset too and the failure is only logged.
            InetAddress addr = InetAddress.getByName(host);
            nsd.setHost(addr);
            nsd.setPort(port);
        } catch (Exception e) {
            Log.e(TAG, "unable to parse host address and port", e);
        }
        // The rebuilt service gets a no-op poll discovery callback and receives this params
        // instance.
        mService = new WFTNPService(nsd, this) {
            @Override
            public void onPollDiscovery(WFTNPConnectionParams params) {}
        };
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!super.equals(o)) return false;
        // Uses instanceof, unlike the exact class checks of the other params, so subclass
        // instances pass this check.
        if (!(o instanceof WFTNPConnectionParams)) return false;

        WFTNPConnectionParams that = (WFTNPConnectionParams) o;

        if (!mService.equals(that.mService)) return false;

        return true;
    }

    @Override
    public int getAntId() {
        // Parses the number out of the connection name for the current product type, yielding -1
        // when the name does not fit.
        return parseAntDeviceNumber(this.getName(), this.getProductType());
    }

    @NonNull
    @Override
    public String getId() {
        return "WFTNP-" + getName();
    }

    @Override
    public ProductType getProductType() {
        // A product type recognised from the name takes priority; only when it gives null is the
        // sensor type consulted, and that result may also be null.
        ProductType p = getProductTypeFromName();
        if (p != null) return p;
        p = getProductTypeFromSensorType();
        return p;
    }

    @NonNull
    public WFTNPService getService() {
        return mService;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + mService.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Strips spaces from the name, so "Tacx Neo 1234" prints as "Wftnp:TacxNeo1234".
        return "Wftnp:" + getName().replaceAll(" ", "");
    }

    @Override
    public void toJson(@NonNull JsonWriter writer, boolean isPreset) throws IOException {
        super.toJson(writer, isPreset);
        WFTNPService service = getService();
        // Uses serviceType-style keys here, while the JSONObject form uses the tnpDevice_ keys the
        // constructor reads.
        writer.put("serviceType", service.getType());
        writer.put("serviceName", service.getName());
        writer.put("serviceHost", service.getHostAddress());
        writer.put("servicePort", service.getPort());
    }

    //***********************************************************************************************
    // Protected
    //***********************************************************************************************

    @NonNull
    @Override
    protected Collection<Capability.CapabilityType> getExpectedCapabilities() {
        return BTLEProductCapabilityLookup.getCapabilities(getProductType());
    }

    @NonNull
    protected JSONObject toJson() throws JSONException {
        WFTNPService service = getService();
        JSONObject params = super.toJson();
        params.put(KEY_TNPDEVICE_TYPE, service.getType());
        params.put(KEY_TNPDEVICE_NAME, service.getName());
        params.put(KEY_TNPDEVICE_HOST, service.getHostAddress());
        params.put(KEY_TNPDEVICE_PORT, service.getPort());
        return params;
    }

    //**********************************************************************
    // Extracts the ANT device number from the device name, -1 if unknown
    //**********************************************************************
    public static int parseAntDeviceNumber(@NonNull String deviceName, @NonNull ProductType productType) {
        int id = -1;
        try {
            // Splits on spaces and underscores and keeps the last token, e.g. "Stages Power 12345"
            // yields "12345".
            String[] tokens = deviceName.split("[ _]");
            String deviceNumber = tokens[tokens.length - 1];
            switch (productType) {
                case STAGES_POWER:
                case _2INPOWER:
                case POWER2MAX_NG:
                case TACX_NEO:
                    // These types need the last token to be a plain decimal number; anything else
                    // throws and ends as -1.
                    id = Integer.parseInt(deviceNumber);
                    break;
                case ASSIOMA_PM_UNO:
                case ASSIOMA_PM_LEFT:
                case ASSIOMA_PM_RIGHT:
                    // Keeps only the digits and dots from the whole name, e.g. "Assioma 12345U"
                    // becomes 12345; a leftover dot makes parseInt throw, giving -1.
                    id = Integer.parseInt(deviceName.replaceAll("[^\\d.]", ""));
                    break;
                case GARMIN_HRM_PRO:
                case GARMIN_HRM_DUAL:
                case GARMIN_VECTOR_3:
                case GARMIN_RALLY:
                    // Takes the part after the colon in the last token, e.g. "HRM-Pro:123456"
                    // gives 123456; a token without a colon leaves -1.
                    String[] tokens1 = deviceNumber.split(":");
                    if (tokens1.length > 1) {
                        id = Integer.parseInt(tokens1[1]);
                    }
                    break;
                default:
                    // Only a last token of exactly four hex digits is parsed, e.g. "1A2F" gives
                    // 4096+2560+32+15 = 6703; other tokens leave -1.
                    if (deviceNumber.matches("[0-9a-fA-F]{4}$")) {
                        id = Integer.parseInt(deviceNumber, 16);
                    }
                    break;
            }
        } catch (NumberFormatException e) {
            // Any number that cannot be parsed is logged and reported as -1, the same value as an
            // unrecognised name.
            Log.e(TAG, "parseAntDeviceNumber NumberFormatException", e);
            e.printStackTrace();
            id = -1;
        }
        return id;
    }
}
