/*
 * Joins a sensor element and a finder query into one entry, either of which may be null, and
 * answers identity questions such as the app token, full BTLE name, product type, sensor id and
 * bolt type. Each getter asks the element first and falls back to the query's id string. When both
 * are missing, the getter logs an assertion and returns a placeholder: "", null or -1.
 * getCruxBoltType relies on getProductType when there is no element, and getSortScore ranks
 * entries by how live the element is.
 */
package com.ralrevio.support.stdsensors;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltType;

public class StdSensorPairedElemnt {

    private final StdSensorElemnt mElemnt;

    private final StdSensorFinderQuery mStdSensorFinderQuery;

    public StdSensorPairedElemnt(StdSensorElemnt elemnt) {
        this.mElemnt = elemnt;
        // The one-argument form leaves the query null, so when the element is also null every
        // getter ends at its assertion fallback.
        this.mStdSensorFinderQuery = null;
    }

    public StdSensorPairedElemnt(StdSensorFinderQuery query, StdSensorElemnt elemnt) {
        this.mElemnt = elemnt;
        this.mStdSensorFinderQuery = query;
    }

    public int getCruxBoltType() {
        StdSensorElemnt elemnt = mElemnt;
        if (elemnt != null)
            return elemnt.getCruxBoltType();

        ProductType productType = getProductType();
        // Without an element the bolt type is derived from the product type's code, and 255 is
        // returned whenever getProductType yields null.
        return productType != null ? CruxBoltType.from_product_type(productType.getCode()) : 255;
    }

    public StdSensorElemnt getElemnt() {
        return mElemnt;
    }

    public String getElemntAppToken() {
        StdSensorElemnt elemnt = mElemnt;
        if (elemnt != null) {
            return elemnt.getAppToken();
        }

        StdSensorFinderQuery query = mStdSensorFinderQuery;
        if (query != null) {
            // The query id is used as the full BTLE name, the same value getFullBtleName returns,
            // and the app token is extracted from it.
            String fullBtleName = query.getId();
            return StdSensorElemntUtils.getAppTokenFromFullBtleName(fullBtleName);
        }

        Log.assert_();
        return "";
    }

    public String getFullBtleName() {
        StdSensorElemnt elemnt = mElemnt;
        if (elemnt != null)
            return elemnt.getFullBtleName();

        StdSensorFinderQuery query = mStdSensorFinderQuery;
        if (query != null)
            return query.getId();

        Log.assert_();
        return "";
    }

    public ProductType getProductType() {
        StdSensorElemnt elemnt = mElemnt;
        if (elemnt != null)
            return elemnt.getProductType();

        StdSensorFinderQuery query = mStdSensorFinderQuery;
        if (query != null)
            return ProductType.fromName(query.getId());

        Log.assert_();
        return null;
    }

    public int getSensorId() {
        StdSensorElemnt elemnt = mElemnt;
        if (elemnt != null)
            return elemnt.getSensorId();

        StdSensorFinderQuery query = mStdSensorFinderQuery;
        if (query != null)
            return query.getSensorId();

        Log.assert_();
        return -1;
    }

    public int getSortScore() {
        StdSensorElemnt elemnt = mElemnt;

        // Connected element scores 2, unconnected element 1, query-only entry 0, so higher scores
        // mark more live entries.
        if (elemnt != null)
            return elemnt.isConnected() ? 2 : 1;

        return 0;
    }

    public StdSensorFinderQuery getStdSensorFinderQuery() {
        return mStdSensorFinderQuery;
    }

    public boolean isConnected() {
        StdSensorElemnt elemnt = mElemnt;
        return elemnt != null && elemnt.isConnected();
    }

    @Override
    public String toString() {
        return "StdSensorPairedElemnt [" + mElemnt + " " + mStdSensorFinderQuery + "]";
    }
}
