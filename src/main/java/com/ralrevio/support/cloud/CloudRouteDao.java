/*
 * Maps one cloud route row to an ORMLite table and turns it into a CruxBoltRoute for the native
 * layer. The getters turn nulls and the UNSETD distance into empty strings and zero. createCRoute
 * uses those getters, and when asked it also checks the route's local file and records its CRC. A
 * route id is derived from the provider type, provider id and fitness app id, and getToken falls
 * back to that id's token when no token is stored.
 */
package com.ralrevio.support.cloud;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRoute;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRouteProviderType;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltTableType;
import com.ralrevio.kotlin_common.database.entity.KCloudRoute;

import java.io.File;
import java.util.HashMap;

@DatabaseTable(tableName = "CloudRouteDao")
public class CloudRouteDao extends CloudDao implements JsonWriter.IJsonWriter {

    private static final String TAG = "CloudRouteDao";

    /**
     * Marker for a distance that has not been set; getDistanceM reports 0 when mDistanceM holds
     * it.
     */
    public static final double UNSETD = Double.MAX_VALUE;

    @DatabaseField(columnName = "startLatDeg")
    protected double mStartLatDeg;

    @DatabaseField(columnName = "startLonDeg")
    protected double mStartLonDeg;

    @DatabaseField(columnName = "ascentM")
    protected double mAscentM;

    @DatabaseField(columnName = "distanceM")
    protected double mDistanceM;

    @DatabaseField(columnName = "name")
    protected String mName;

    /**
     * The column is named isStarred but holds the pinned flag; createCRoute treats any value above
     * 0 as starred.
     */
    @DatabaseField(columnName = "isStarred")
    protected int mIsPinned;

    @DatabaseField(columnName = "workoutTypeGroup")
    protected int mWorkoutTypeGroup;

    @DatabaseField(columnName = "routeToken")
    protected String mToken;

    /**
     * Stored as an int; isDeleted treats any nonzero value as deleted.
     */
    @DatabaseField(columnName = "isDeleted")
    protected int mIsDeleted;

    @DatabaseField(columnName = "publicShareExpiryTimeMs")
    protected long mPublicShareExpiryTimeMs;

    @DatabaseField(columnName = "polyline")
    protected String mPolyline;

    /**
     * The whole map is stored as one serialized value in a single column, so entries cannot be
     * queried one by one.
     */
    @DatabaseField(columnName = "custom", dataType = DataType.SERIALIZABLE)
    protected HashMap<String, String> mCustom = new HashMap<>();

    // ProviderType

    @DatabaseField(columnName = "providerId")
    protected String mProviderId;

    /**
     * Default kept until a stored value is loaded; it is none of 12, 14 or 15, so
     * getProviderUpdateTimeMs returns the stored provider time for it.
     */
    @DatabaseField(columnName = "providerType")
    protected int mProviderType = 65535;

    // ProviderUpdateTimeMs

    @DatabaseField(columnName = "providerUpdateTimeMs")
    protected long mProviderUpdateTimeMs;

    // FitnessAppId

    @DatabaseField(columnName = "fitnessAppId")
    protected int mFitAppClId = 14;

    // -----------------------------------------------------------------------------------------------------------------
    // Dto

    public CruxBoltRoute createCRoute(boolean hasFile) {
        // The setters below set the user id, provider type, provider id and fitness app id again
        // with the same values. Provider id goes through getProviderId, so a null becomes "".
        CruxBoltRoute cRoute = CruxBoltRoute.createWrapperV2(getUserClIdInt(), mProviderType, getProviderId(),
                mFitAppClId);
        cRoute.setAscentM((float) mAscentM);
        cRoute.setCloudUserId(getUserClIdInt());
        cRoute.setDeleted(isDeleted());
        // Goes through the getter so the UNSETD marker becomes 0; the double-to-float casts here
        // and below drop precision.
        cRoute.setDistanceM((float) getDistanceM());
        cRoute.setFitnessAppId(mFitAppClId);
        cRoute.setName(getName());
        cRoute.setProviderId(getProviderId());
        cRoute.setProviderType(mProviderType);
        // For some provider types this is the row's own update time rather than the provider's,
        // see getProviderUpdateTimeMs.
        cRoute.setProviderUpdateAbsTimeMs(getProviderUpdateTimeMs());
        cRoute.setStarred(mIsPinned > 0);
        cRoute.setStartLatLonDeg((float) mStartLatDeg, (float) mStartLonDeg);
        cRoute.setUpdateAbsTimeMs(getUpdateTimeMs());
        cRoute.setWorkoutTypeGroup(mWorkoutTypeGroup);
        cRoute.setPublicShareExpiryAbsTimeMs(mPublicShareExpiryTimeMs);

        // The file lookup and CRC pass run only when the caller asks; otherwise the file fields of
        // cRoute are left untouched.
        if (hasFile) {
            File routeFile = KRouteUtils.getRouteFile(getRouteId(), true);
            // A missing file or a failed CRC read gives null, which sets fileOk to false and the
            // CRC to 0xffffffffL; a readable file sets fileOk to true with its CRC.
            Long crc32 = (routeFile != null) ? FileHelper.getCrc32(routeFile) : null;
            cRoute.setFileOk(crc32 != null);
            cRoute.setFileCrc(crc32 != null ? crc32 : 0xffffffffL);
        }

        return cRoute;
    }

    public double getDistanceM() {
        // Example: a row whose distance was never set holds UNSETD and reports 0, while 1523.5 is
        // returned as is.
        return mDistanceM == UNSETD ? 0 : mDistanceM;
    }

    public String getName() {
        return mName == null ? "" : mName;
    }

    public String getProviderId() {
        return mProviderId == null ? "" : mProviderId;
    }

    public long getProviderUpdateTimeMs() {
        // Provider types 12, 14 and 15 report mUpdateTimeMs, kept by the base class, instead of
        // the stored provider time; every other type, including the default 65535, reports
        // mProviderUpdateTimeMs.
        switch (mProviderType) {
            case 12:
            case 14:
            case 15:
                return mUpdateTimeMs;
            default:
                return mProviderUpdateTimeMs;
        }
    }

    public KCloudRoute.KRouteId getRouteId() {
        // Built from the same three values passed to createWrapperV2, with a null provider id read
        // as "".
        return KRouteIdUtils.create(mProviderType, getProviderId(), mFitAppClId);
    }

    @Override
    public String getToken() {
        // The fallback token is not stored, so every call on a row without a token logs this error
        // again and rebuilds the route id.
        if (mToken == null) {
            Log.e(TAG, "getToken no token, use default");
            return getRouteId().getToken();
        }
        return mToken;
    }

    @Override
    public boolean isDeleted() {
        // Any nonzero value counts as deleted, including negative ones.
        return mIsDeleted != 0;
    }

    @Override
    public String toString() {
        // Reads the raw fields, so a null provider id or name prints as "null" rather than the ""
        // the getters give.
        return "CloudRouteDao [" + CruxBoltRouteProviderType.toString(mProviderType) + ":" + mProviderId + " " + mName + " " + mUpdateTimeMs + " del=" + mIsDeleted + "]";
    }

    // -------------------------------------------------------------------------------------------------

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public int getCruxBoltTableType() {
        // Marks these rows as belonging to the routes table.
        return CruxBoltTableType.ROUTES;
    }
}
