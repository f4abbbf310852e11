/*
 * Describes a simulated device connection identified by a product type and a free-form id string,
 * with the sensor type taken from the product type. The JSONObject form stores both under
 * ProductType and ID so the JSON constructor can rebuild them, and capabilities come from
 * BTLEProductCapabilityLookup for that product type. The ANT id is a mutable extra set after
 * construction and is neither serialized nor compared.
 */
package com.ralrevio.connector.conn.connections.params;

import androidx.annotation.NonNull;

import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.Capability;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public class SIMConnectionParams extends ConnectionParams {
    private static final String TAG = "SIMConnectionParams";

    private static final String KEY_ID = "ID";
    protected static final String KEY_PRODUCT_TYPE_NAME = "ProductType";

    private final ProductType mProductType;
    private final String mID;
    /**
     * Stays -1 until setAntId is called; it is left out of equals, hashCode and toJson, so a
     * restored copy reports -1.
     */
    private int mAntId = -1;

    public SIMConnectionParams(@NonNull ProductType productType, @NonNull String id) {
        // The id also serves as the name passed to ConnectionParams.
        super(HardwareConnectorTypes.NetworkType.SIM, productType.getSensorType(), id);
        mProductType = productType;
        mID = id;
        setRssi(-55); // Simulate ok signal level
    }

    protected SIMConnectionParams(@NonNull JSONObject params) throws JSONException {
        super(params);
        // Enum.valueOf throws IllegalArgumentException when the stored name matches no ProductType
        // constant.
        mProductType = Enum.valueOf(ProductType.class, params.getString(KEY_PRODUCT_TYPE_NAME));
        mID = params.getString(KEY_ID);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!super.equals(o)) return false;
        // Exact class match after the superclass check, so subclasses never compare equal to this
        // class.
        if (!getClass().equals(o.getClass())) return false;

        SIMConnectionParams that = (SIMConnectionParams) o;

        if (!mID.equals(that.mID)) return false;
        if (mProductType != that.mProductType) return false;

        return true;
    }

    @Override
    public int getAntId() {
        return mAntId ;
    }

    /**
     * Returns this so the call can be chained straight after the constructor.
     */
    public SIMConnectionParams setAntId(int antId) {
        mAntId = antId ;
        return this ;
    }

    @NonNull
    @Override
    public String getId() {
        return mID;
    }

    @NonNull
    @Override
    public ProductType getProductType() {
        return mProductType;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Combines the same two fields that equals compares using the usual 31 multiplier.
        result = 31 * result + mID.hashCode();
        result = 31 * result + mProductType.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Sim:" + mProductType + ":" + mID;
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
        JSONObject params = super.toJson();
        // Stores the enum constant name, which is what Enum.valueOf in the JSON constructor parses
        // back.
        params.put(KEY_PRODUCT_TYPE_NAME, mProductType.name());
        params.put(KEY_ID, mID);
        return params;
    }
}
