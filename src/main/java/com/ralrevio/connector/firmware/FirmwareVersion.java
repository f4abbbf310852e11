/*
 * Holds one firmware release entry parsed from a JSON list, and works out where its file lives on
 * the device and where it is downloaded from. fromJson is the only way to build an instance. It
 * strips trailing commas, reads each array element into the private constructor, drops entries
 * whose path would step out of its folder, and returns the rest sorted by version name. The
 * constructor trims the strings, shortens four-part version names and fixes the download URL
 * prefix once. getUrl and getFile then add the extension for the chosen file type, and
 * matchesVersion checks a reported version against either the full name or the simple number.
 */
package com.ralrevio.connector.firmware;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.log.Logger2;
import com.ralrevio.common.util.Convert;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains details of a single version of firmware for one vendor for one platform.
 */
public class FirmwareVersion {
    /**
     * Being true, it turns every null check in fromJson guarded by !assertionsOff into dead code,
     * so those checks never throw.
     */
    static private final boolean assertionsOff = true;

    /**
     * Picks the extension in both getFile and getUrl: BIN gives ".bin" and WFFIRMWARE gives
     * ".WFFirmware".
     */
    static public enum FirmwareFileType {BIN, WFFIRMWARE}

    @NonNull
    static private final String updateBaseUrl = "http://update.example/";

    @NonNull
    static private final String logTag = "FirmwareVersion";

    @NonNull
    static private Logger2 logger = new Logger2(logTag);

    @NonNull
    private final String name;

    @NonNull
    private final String directory;

    @NonNull
    private final String vendor;

    @NonNull
    private final String versionName;

    /** Simple version number, or -1 if not available */
    private final int versionSimple;

    @NonNull
    private final String comment;

    private final boolean isCurrentVersion;

    private final boolean isBetaVersion;

    /**
     * Only its presence matters to the URL: any non-null value, even an empty one, adds the
     * "private/" segment.
     */
    @Nullable
    private final String password;

    /**
     * Download URL without extension, computed once from the already trimmed values; getUrl
     * appends the extension.
     */
    private final String url;

    private FirmwareVersion(@NonNull String name, @NonNull String directory, @NonNull String vendor, @NonNull String versionName,
        int versionSimple, String comment, boolean isCurrentVersion, boolean isBetaVersion,
        @Nullable String password) {
        this.name = name.trim();
        this.directory = directory.trim();
        this.vendor = vendor.trim();
        this.versionName = trimVersionName(versionName);
        this.versionSimple = versionSimple;
        this.comment = comment.trim();
        this.isCurrentVersion = isCurrentVersion;
        this.isBetaVersion = isBetaVersion;
        this.password = password;

        String privative = password != null ? "private/" : "";

        // For directory "d", name "n", vendor "v" and version "2.3.4" this gives the base plus
        // "d/n_v.2.3.4", or "d/private/n_v.2.3.4" when a password is set.
        this.url = updateBaseUrl + this.directory + "/" + privative + this.name + "_" +
                this.vendor + "." + this.versionName;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public String getDirectory() {
        return directory;
    }

    @NonNull
    public String getVendor() {
        return vendor;
    }

    @NonNull
    public String getVersionName() {
        return versionName;
    }

    public int getVersionSimple() {
        return versionSimple;
    }

    @NonNull
    public String getComment() {
        return comment;
    }

    public boolean isCurrent() {
        return isCurrentVersion;
    }

    public boolean isBeta() {
        return isBetaVersion;
    }

    @Nullable
    public String getPassword() {
        return password;
    }

    /**
     * Builds dataDir/directory/name_vendor.versionName plus the extension. Unlike the URL, this
     * path never has a "private/" segment, and the file is only named here, not created or
     * checked.
     */
    @NonNull
    public File getFile(@NonNull Context context, @NonNull FirmwareFileType firmwareFileType) {
        StringBuilder sb = new StringBuilder();
        sb.append(context.getApplicationInfo().dataDir);
        sb.append("/");
        sb.append(directory);
        sb.append("/");
        sb.append(name);
        sb.append("_");
        sb.append(vendor);
        sb.append(".");
        sb.append(versionName);

        switch (firmwareFileType) {
        case BIN:
            sb.append(".bin");
            break;
        case WFFIRMWARE:
            sb.append(".WFFirmware");
            break;
        default:
            // Reached only if a constant is added to FirmwareFileType without a case here.
            throw new AssertionError("Unexpected enum constant " + firmwareFileType);
        }

        return new File(sb.toString());
    }

    @NonNull
    public String getUrl(@NonNull FirmwareFileType firmwareFileType) {
        switch (firmwareFileType) {
        case BIN:
            return url + ".bin";
        case WFFIRMWARE:
            return url + ".WFFirmware";
        default:
            throw new AssertionError("Unexpected enum constant " + firmwareFileType);
        }
    }

    /**
     * An exact match on the already shortened version name wins; otherwise both sides need a
     * simple number, and those numbers are compared. For example, with versionName "2.3.4" and
     * versionSimple 17, both "2.3.4" and "17" match but "2.3.5" does not.
     */
    public boolean matchesVersion(@NonNull String version) {
        if (versionName.equals(version)) {
            return true;
        }

        // fall back to comparing the simple version number
        if (versionSimple == -1) {
            return false;
        }

        // A -1 from the conversion is taken as no number, so the result is false whenever either
        // side is -1.
        int simple = Convert.toInt(version, -1);

        if (simple == -1) {
            return false;
        }

        return simple == versionSimple;
    }

    /**
     * Whether the relative file path built from directory, name, vendor and version stays below its base folder.
     */
    private boolean hasContainedPath() {
        String relativePath = directory + "/" + name + "_" + vendor + "." + versionName;
        // Splits on both '/' and '\' and rejects any segment that is exactly "..". So directory
        // "fw/.." fails, while "fw..x" passes.
        for (String segment : relativePath.split("[/\\\\]")) {
            if (segment.equals("..")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Should it have four parts, drop the first one.
     */
    @NonNull
    static private String trimVersionName(@NonNull String versionName) {
        // split takes a regex, so the dot is escaped. Names such as "1.2" or "1.2.3.4.5" are
        // returned unchanged; only names with exactly four parts lose the first part.
        String[] parts = versionName.split("\\.");

        if (parts.length == 4) {
            return parts[1] + "." + parts[2] + "." + parts[3];
        }

        return versionName;
    }

    @Override
    public String toString() {
        // Leaves out url, password and versionSimple, so logging an entry never prints the
        // password.
        return "FirmwareVersion [mName=" + name + ", mDirectory=" + directory + ", mVendor=" + vendor +
                ", mVersionName=" + versionName + ", mComment=" + comment + ", mIsCurrentVersion=" +
                isCurrentVersion + ", mIsBetaVersion=" + isBetaVersion + "]";
    }

    /**
     * Returns null only when the whole text is not a JSON array. A bad element is logged and
     * skipped, and an empty array gives an empty list.
     */
    @Nullable
    static public List<FirmwareVersion> fromJson(String jsonString) {
        // Remove trailing commas from JSON data to make it valid
        jsonString = jsonString.replaceAll(",\\s*?\\}", "\\}")
                               .replaceAll(",\\s*?\\]", "\\]");

        try {
            // After the regexes, a comma followed only by whitespace before } or ] is gone, so
            // "[{"a":1,}]" reaches the parser as "[{"a":1}]".
            JSONArray array = new JSONArray(jsonString);

            List<FirmwareVersion> firmwareVersions = new ArrayList<>();

            for (int i = 0, arrayLength = array.length(); i < arrayLength; i++) {
                try {
                    JSONObject object = array.getJSONObject(i);

                    if (!assertionsOff) if (object == null) throw new AssertionError();

                    // getString throws JSONException for a missing key, which skips just this
                    // element, so these five keys are required.
                    String name = object.getString("firmware_name");
                    String directory = object.getString("firmware_directory");
                    String vendor = object.getString("firmware_vendor");
                    String version = object.getString("firmware_version");
                    String comment = object.getString("firmware_comment");

                    // Optional fields: a missing simple version becomes -1, missing flags become
                    // false, and a missing password leaves the entry public.
                    int versionSimple = object.optInt("firmware_version_simple", -1);

                    boolean isCurrentVersion = object.has("firmware_current_version") &&
                            object.getBoolean("firmware_current_version");

                    boolean isBetaVersion = object.has("firmware_beta_version") &&
                            object.getBoolean("firmware_beta_version");

                    String password = object.has("firmware_password") ? object.getString("firmware_password") : null;

                    if (!assertionsOff) if (name == null) throw new AssertionError();
                    if (!assertionsOff) if (directory == null) throw new AssertionError();
                    if (!assertionsOff) if (vendor == null) throw new AssertionError();
                    if (!assertionsOff) if (version == null) throw new AssertionError();
                    if (!assertionsOff) if (comment == null) throw new AssertionError();

                    FirmwareVersion firmwareVersion = new FirmwareVersion(name, directory, vendor, version,
                            versionSimple, comment, isCurrentVersion, isBetaVersion, password);

                    // Entries with an invalid path are logged and dropped instead of failing the
                    // whole list.
                    if (!firmwareVersion.hasContainedPath()) {
                        logger.error("fromJson invalid firmware path", firmwareVersion.toString());
                        continue;
                    }

                    firmwareVersions.add(firmwareVersion);

                } catch (JSONException e) {
                    logger.error("fromJson failed to parse JSON element", e.getMessage());
                    e.printStackTrace();
                }
            }

            // Sorts by versionName alone in String order, character by character. So "10.0.0"
            // comes before "9.0.0", and the current and beta flags play no part.
            Collections.sort(firmwareVersions, new Comparator<FirmwareVersion>() {
                @Override
                public int compare(@NonNull FirmwareVersion lhs, @NonNull FirmwareVersion rhs) {
                    return compareByVersionName(lhs, rhs);
                }

                /**
                 * Simple comparison of only the versionName, the rest presumed equal.
                 */
                public int compareByVersionName(@NonNull FirmwareVersion lhs, @NonNull FirmwareVersion rhs) {
                    return lhs.getVersionName().compareTo(rhs.getVersionName());
                }
            });

            return firmwareVersions;

        } catch (JSONException e) {
            logger.error("fromJson failed to parse JSON array", e.getMessage());
            e.printStackTrace();
        }

        return null;
    }
}
