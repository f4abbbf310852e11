/*
 * Wraps a JSON array of firmware entries from the cloud and turns it into a list of
 * CruxSensorFirmwareVersion objects. The static create factory is the only way to build one. It
 * stores the array, while the JSONObject handed to the CloudObject base is empty, so base-class
 * queries find no fields. getFirmwareVersions walks the array on each call and keeps only entries
 * that carry a version, a product type and a file with a non-empty url. For each of these it
 * derives a file name from the product type, hardware version and product name.
 */
package com.ralrevio.support.cloud;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorFirmwareVersion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudFetchFirmwareResultV2 extends CloudObject {

    private static final String TAG = "CloudFetchFirmwareResultV2";

    /**
     * The raw array from the cloud; this class only reads it, so each getFirmwareVersions call
     * parses it again from the start.
     */
    private final JSONArray mJsonArray;

    private CloudFetchFirmwareResultV2(final CloudId cloudId, final JSONArray jsonArray) {
        super(cloudId, new JSONObject());
        mJsonArray = jsonArray;
    }

    public List<CruxSensorFirmwareVersion> getFirmwareVersions() {
        // An empty array yields null rather than an empty list, so callers must check for null
        // here as well as in the parse-failure case below.
        if (mJsonArray.length() == 0)
            return null;

        final ArrayList<CruxSensorFirmwareVersion> fwList = new ArrayList<>();

        for (int i = 0; i < mJsonArray.length(); i++) {
            try {
                final JSONObject fwUpdateGroup = (JSONObject) mJsonArray.get(i);
                if (fwUpdateGroup != null
                        && fwUpdateGroup.has("version")
                        && fwUpdateGroup.has("product_type")
                        && fwUpdateGroup.has("file")) {
                    final JSONObject file = fwUpdateGroup.getJSONObject("file");
                    if (file.has("url")) {
                        final String url = file.getString("url");
                        if (!url.isEmpty()) {
                            final int product_type = fwUpdateGroup.getInt("product_type");
                            final String product_type_name = fwUpdateGroup.optString("product_type_name", "unknown");
                            final int hw_version = fwUpdateGroup.optInt("hardware_version", 0);
                            final boolean hw_version_unknown = hw_version == 0;

                            // Unknown hardware versions get a timestamp prefix
                            String fwFileName = hw_version_unknown ?
                                    new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(TimeInstant.nowMs()) + "-" : "";

                            // For product type 7, hardware version 2 and product name "Foo Bar"
                            // this builds P00007-HW002-Foo-Bar; with hardware version 0 the name
                            // starts with the formatted current time and a dash, then
                            // P00007-HW000-Foo-Bar.
                            fwFileName += "P" + String.format(Locale.ENGLISH, "%05d", product_type);
                            fwFileName += "-HW" + String.format(Locale.ENGLISH, "%03d", hw_version);
                            fwFileName += "-" + product_type_name.replaceAll(" ", "-");

                            fwList.add(CruxSensorFirmwareVersion.createWrapperV2(url, fwFileName, "",
                                    "wahoo", fwUpdateGroup.getString("version"), 0, "",
                                    fwUpdateGroup.optString("comments", "no comments"), fwUpdateGroup.optString("release_notes", ""),
                                    false, false, ""));
                        }
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "convertToFirmwareVersionList JSONException thrown");
                // One malformed entry discards every entry parsed so far, because the whole result
                // becomes null.
                return null;
            }
        }

        return fwList;
    }

    public static CloudFetchFirmwareResultV2 create(final CloudId cloudId,
                                                    final JSONArray jsonArray) {
        return new CloudFetchFirmwareResultV2(cloudId, jsonArray);
    }
}
