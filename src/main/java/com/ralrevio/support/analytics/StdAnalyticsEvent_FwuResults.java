/*
 * Records a firmware update outcome. It includes the app type code name from the
 * StdDeviceIdManager singleton, the device type's display name resolved through the given context,
 * and the result code's text.
 */
package com.ralrevio.support.analytics;

import android.content.Context;

import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.cruxjni.crux.data_types.CruxWahooAppType;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxFirmwareUpdateResultType;
import com.ralrevio.support.database.StdDeviceIdManager;
import com.ralrevio.support.resources.ProductTypeResources;

public class StdAnalyticsEvent_FwuResults extends StdAnalyticsEvent {

    public StdAnalyticsEvent_FwuResults(
            final Context context,
            final ProductType productType,
            int result,
            String deviceVersion) {
        super("FwuResults");
        String productTypeApp = CruxWahooAppType.get_code_name(StdDeviceIdManager.get().getCruxWahooProductTypeApp());
        putProperty("ProductTypeApp", productTypeApp);
        String productTypeDevice = ProductTypeResources.getName(context, productType);
        putProperty("ProductTypeDevice", productTypeDevice);
        String firmwareUpdateResult = CruxFirmwareUpdateResultType.toString(result);
        putProperty("FwuResult", firmwareUpdateResult);
        // The version is recorded only when non-null, suffixed with the device name in
        // parentheses, such as "1.2.3 (name)". This lets one property distinguish versions across
        // device types.
        if (deviceVersion != null) {
            putProperty("FwuResultVersion", deviceVersion + " (" + productTypeDevice + ")");
        }
    }
}
