package com.ralrevio.support.elemnt;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.connector.util.net.Downloader;
import com.ralrevio.crux.product_specific.bolt.CruxBoltGpsPosAssistSm;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltGpsPosAssistSmType;
import com.ralrevio.support.analytics.StdAnalyticsEvent_ElemntGpsPosAssistDownload;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.cloud.CloudGpsPosAssFile;

import java.io.File;
import java.util.List;

public class StdElemntGpsPosAssistUtils {
    private static final Log.LogTag TAG = new Log.LogTag("StdElemntGpsPosAssistUtils", "POSASS");

    /**
     * Download LLE from url and store it as file.
     * 
     * @param lleUrl - where to download the LLE data from
     * @param file - where to store the LLE
     * @param smType - used for analytics and logging
     * @param downloadCallback - optional
     * @return Returns true if succeeded
     */
    public static boolean downloadSonyLle(String lleUrl, File file, int smType,
            Downloader.DownloadCallback downloadCallback) {
        final String smTypeStr = CruxBoltGpsPosAssistSmType.toString(smType);
        final Downloader.DownloadResult downloadResult = Downloader.downloadSync(lleUrl, file, null, downloadCallback);
        final String failReason = downloadResult.toString();

        // Analytics Event : ELEMNT_GPS_POS_ASSIST_DOWNLOAD
        StdAnalyticsManager.trackEvent(new StdAnalyticsEvent_ElemntGpsPosAssistDownload(smType, failReason, true));

        final boolean downloaded = downloadResult.success();
        Log.ve(TAG, downloaded, "downloadSonyLle " + smTypeStr + " downloadSync", file, "from", lleUrl,
                downloadResult);

        if (!downloaded) {
            // On failure the target file is removed, so no partial or older file stays at that
            // path.
            final boolean deleteResult = file.delete();
            Log.ve(TAG, deleteResult, "downloadSonyLle", smTypeStr, "delete", ToString.ok(deleteResult), file);
        }
        return downloaded;
    }

    public static String getGpsEpoFolderBtleStr() {
        return "epo/btle";
    }

    /**
     * @param assetUrl -
     * @return integer representing the assist sm type, or null if not recognized
     */
    public static Integer getGpsPosAssistSmType(String assetUrl) {
        // The first match wins, so if one type's filename occurs inside another's url, this order
        // decides the type.
        if (assetUrl.contains(CruxBoltGpsPosAssistSm.getLleFilename(5))) {
            return 5;
        } else if (assetUrl.contains(CruxBoltGpsPosAssistSm.getLleFilename(2))) {
            return 2;
        } else if (assetUrl.contains(CruxBoltGpsPosAssistSm.getLleFilename(1))) {
            return 1;
        } else if (assetUrl.contains(CruxBoltGpsPosAssistSm.getLleFilename(6))) {
            return 6;
        } else if (assetUrl.contains(CruxBoltGpsPosAssistSm.getLleFilename(3))) {
            return 3;
        } else if (assetUrl.contains(getGpsEpoFolderBtleStr())) {
            return 0;
        } else {
            return null;
        }
    }

    // For example if posAssetList contains an posAssFile with url="https://<sony file>sonybleext_2017_11_28.lle"
    // If filename="sonybleext_2017_11_28.lle" then url = "https://<sony file>sonybleext_2017_11_28.lle" is returned
    // if filename="sonybleext_2017_11_21.lle" then null is returned
    public static String getLleUrlForName(List<CloudGpsPosAssFile> posAssFileList, String filename) {
        // filename must contain a '.'; otherwise lastIndexOf returns -1 and substring throws. Only
        // the last extension is dropped: "a.b.lle" gives "a.b".
        final String nameToMatch = filename.substring(0, filename.lastIndexOf(".")); // Drop the extension

        for (CloudGpsPosAssFile posAssFile : posAssFileList) {
            final String posAssFileName = posAssFile.getString("name");
            if (posAssFileName == null)
                continue;
            final String posAssFileUrl = posAssFile.getPosAssFileUrl();
            // Entries without a url are skipped even when the name matches. The first matching
            // entry wins.
            if (posAssFileUrl != null) {
                if (posAssFileName.equals(nameToMatch)) {
                    // We found a match
                    return posAssFileUrl;
                }
            }
        }
        // No match found
        return null;
    }
}
