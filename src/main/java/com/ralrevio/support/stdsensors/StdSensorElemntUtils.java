package com.ralrevio.support.stdsensors;

import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.conn.connections.params.ProductType;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class StdSensorElemntUtils {

    private static final String TAG = "StdSensorElemntUtils";

    /**
     * Get the app token from the full BTLE name.
     *
     * @param fullBtleName the full BTLE name
     * @return the full BTLE name with a 6 character last part cut down to its first 4 characters
     */
    public static String getAppTokenFromFullBtleName(String fullBtleName) {
        String[] strings = fullBtleName.trim().split(" ");

        // A 6 character last part is cut down to its first 4 characters
        String lastPart = strings[strings.length - 1];
        if (lastPart.length() == 6) {
            lastPart = lastPart.substring(0, 4);
            strings[strings.length - 1] = lastPart;
        }

        StringBuilder sb = new StringBuilder();
        for (String str : strings) {
            sb.append(str).append(" ");
        }

        return sb.toString().trim();
    }

    public static String getBoltServerVersionRomUrl(int productType, String version) {
        String url;

        switch (productType) {
            default:
            case 0:
                url = "http://updates.vendor.example/boltapp/firmware.json";
                break;
            case 1:
                url = "http://updates.vendor.example/boltapp/firmware.json-bolt";
                break;
            case 2:
            case 4:
                url = "http://updates.vendor.example/boltapp/firmware.json-roam";
                break;
            case 3:
                url = "http://updates.vendor.example/boltapp/firmware.json-bolt2";
                break;
            case 5:
                url = "http://updates.vendor.example/boltapp/firmware.json-roam2";
                break;
            case 6:
                url = "http://updates.vendor.example/boltapp/firmware.json-ace";
                break;
            case 7:
                url = "http://updates.vendor.example/boltapp/firmware.json-roam3";
                break;
            case 8:
                url = "http://updates.vendor.example/boltapp/firmware.json-bolt3";
                break;
        }

        if (version != null && !version.isEmpty()) {
            url += "-" + version;
        }

        return url;
    }

    /**
     * Look up the elemnt's hex key given the full BTLE name.
     *
     * @param fullBtleName the full BTLE name
     * @return the last part of the name parsed as hex, 0 if the name has fewer than two parts
     */
    public static long getElemntHexKey(String fullBtleName) {
        String[] strings = fullBtleName.trim().split(" ");
        if (strings.length >= 2) {
            return Long.parseLong(strings[strings.length - 1], 16);
        }
        return 0;
    }

    /**
     * Get the full BTLE name of the Elemnt corresponding the QR code.
     *
     * @param qr from QR code, either a ProductType name or a URL with the full BTLE name as an encoded arg
     * @return the full BTLE name, null if the QR code could not be used
     */
    public static String getFullBtleNameFromQr(String qr) {
        ProductType productType = ProductType.fromName(qr);

        if (productType != null && productType.isElemnt()) {
            // This is a product type - we're all good
            return qr;
        }

        // Not a product type - maybe it's an encoded URL
        try {
            URL url = new URL(qr);
            Log.d(TAG, "getFullBtleNameFromQr url", url);

            String host = url.getHost();

            if (host != null && host.equals("www.vendor.example")) {
                String path = url.getPath();

                if (path != null && path.equals("/ELEMNT")) {
                    String query = url.getQuery();
                    if (query != null) {
                        String[] arr = query.split("=");
                        if (arr.length >= 2 && arr[0].equals("id")) {
                            return arr[1].replaceAll("%20", " ");
                        } else {
                            Log.e(TAG, "getFullBtleNameFromQr invalid query", query);
                        }
                    } else {
                        Log.e(TAG, "getFullBtleNameFromQr no query");
                    }
                } else {
                    Log.e(TAG, "getFullBtleNameFromQr invalid path", path);
                }

            } else {
                Log.e(TAG, "getFullBtleNameFromQr invalid host", host);
            }

        } catch (MalformedURLException e) {
            Log.e(TAG, "getFullBtleNameFromQr MalformedURLException", e, "qr=" + qr);
        }

        return null;
    }

    /**
     * Extract the rom download URL for the user type from the remote version file JSON.
     */
    public static String getRecommendedApkVersionUrl(int elemUserType, JSONObject boltVersionFile) {
        String apkDownloadUrl = null;

        switch (elemUserType) {
            case 0:
                Log.v(TAG, "user is STD");
                apkDownloadUrl = JsonHelper.queryString(boltVersionFile, "std-url");
                break;

            case 1:
                Log.v(TAG, "user is BETA");
                apkDownloadUrl = JsonHelper.queryString(boltVersionFile, "beta-url");
                break;

            case 2:
                Log.v(TAG, "user is ALPHA");
                apkDownloadUrl = JsonHelper.queryString(boltVersionFile, "alpha-url");
                break;

            case 3:  // DEV
            case 4:  // FACTORY
                Log.v(TAG, "user DEV/FACTORY, nothing to do");
                break;

            default:
                break;
        }

        return apkDownloadUrl;
    }

    /**
     * Extract the rom version for the user type from the remote version file JSON.
     */
    public static Integer getRecommendedVersion(int elemUserType, JSONObject boltVersionFile) {
        switch (elemUserType) {
            case 0:
                return JsonHelper.queryInt(boltVersionFile, "std-version");
            case 1:
                return JsonHelper.queryInt(boltVersionFile, "beta-version");
            case 2:
                return JsonHelper.queryInt(boltVersionFile, "alpha-version");
            default:
                return null;
        }
    }
}
