/*
 * Represents one device backup entry from the cloud and handles moving backup files both ways.
 * getBackupDate and getBackupFileUrl read the entry's JSON. downloadBackupFile fetches the file
 * asynchronously with the account's auth headers. The static send reads a local file, embeds it
 * base64 in a data URI and uploads it synchronously to the backup URL for a product type.
 */
package com.ralrevio.support.cloud;

import android.util.Base64;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.net.NetRequest;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.support.database.StdFileManager;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;
import com.ralrevio.kotlin_common.cloud.request.KCloudServerType;

public class CloudDeviceBackup extends CloudObject {

    private static final String TAG = "CloudDeviceBackup";

    protected CloudDeviceBackup(CloudId cloudId, JSONObject json) {
        super(cloudId, json);
    }

    /**
     * A missing "backup_date" is passed on as an empty string, and getTimeInstantFromTimeStr
     * decides the result. CloudDevice's sort handles a null date.
     */
    public TimeInstant getBackupDate() {
        String backup_date = getString("backup_date", "");
        return getTimeInstantFromTimeStr(backup_date);
    }

    /**
     * Reads with the query "file:url" and gives "" when it is absent.
     */
    public String getBackupFileUrl() {
        JSONObject jBackup = getJson();
        return JsonHelper.queryString(jBackup, "file:url", "");
    }

    /**
     * The request writes through the temp file from StdFileManager and names appDownloadFile as
     * its output. It sends the access token's request properties. The result arrives through
     * callback.
     */
    public void downloadBackupFile(final File appDownloadFile, NetResult.NetResultCallback callback) {
        // 3 = GET, 2 = log level
        NetRequest netRequest = new NetRequest(3, getBackupFileUrl(), 2, TAG) {

            @Override
            protected File getOutputFile() {
                return appDownloadFile;
            }

            @Override
            protected File getOutputTmpFile() {
                return StdFileManager.get().getTmpFile("CloudDeviceBackupTmpDownloadFile", true);
            }

            @Override
            protected Map<String, String> getRequestProperties() {
                return CloudId.getRequestProperties(getCloudId().getAccessToken());
            }
        };

        netRequest.executeAsync(callback);
    }

    public static CloudDeviceBackup create(CloudId cloudId, JSONObject jDevice) {
        return new CloudDeviceBackup(cloudId, jDevice);
    }

    /**
     * Must run on a worker thread. The whole file is read into memory, base64-encoded without line
     * breaks as "data:application/x-binary;base64,...", and sent under "device_backup" with
     * request method code 1.
     */
    public static NetResult send(CloudId cloudId, int product_type, File backup_file, String backup_date) {
        ThreadChecker.assertWorker();

        // ---------------------------------
        // Set the contents
        // ---------------------------------

        JsonObject jBackupContents = new JsonObject();
        {
            jBackupContents.put("backup_date", backup_date);

            final String dataType = "application/x-binary";

            byte[] file_bytes = FileHelper.readBytes(backup_file);
            String file_data = "data:" + dataType + ";base64," + Base64.encodeToString(file_bytes, Base64.NO_WRAP);
            jBackupContents.put("file", file_data);
        }

        JsonObject jBackup = new JsonObject();
        {
            jBackup.put("device_backup", jBackupContents.getRaw());
        }

        // ---------------------------------
        // Send the contents to the cloud
        // ---------------------------------

        KCloudServerType cst = cloudId.getCloudServerType();
        // The upload URL depends on both the product type and the account's server type.
        CloudUrl url = CloudServerType.getDeviceBackupUrl(product_type, cst);

        CloudRequest cr = new CloudRequest(url, 1, cloudId.getAccessToken(), TAG);
        cr.set(jBackup.getRaw());

        return cr.executeSync();
    }

}
