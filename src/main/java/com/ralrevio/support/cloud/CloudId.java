/*
 * Identifies a signed-in cloud user by an int user id, an access token and a server type, and
 * keeps a KCloudAuth built once from the same three values in the constructor. All fields are
 * final, and equals and hashCode use only the three source values, so the derived auth plays no
 * part in equality. toJson and toString expose only the id and server type. Static helpers read
 * the current id from StdCloudIdManager and build the header map for requests.
 */
package com.ralrevio.support.cloud;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth;
import com.ralrevio.kotlin_common.cloud.request.KCloudServerType;
import com.ralrevio.support.database.StdDeviceIdManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A Cloud identifier which consists of a userId, an access token and a serverType.
 */
public class CloudId implements JsonWriter.IJsonWriter
{
    private static final String TAG = "CloudId";

    private final int mUserClId;

    @NonNull
    private final String mAccessToken;

    @NonNull
    private final KCloudServerType mCloudServerType;
    
    @NonNull
    private final KCloudAuth mKCloudAuth;

    public CloudId(int mUserClId, @NonNull String accessToken, @NonNull KCloudServerType cloudServerType)
    {
        // The parameter shares the field's name, so the this. prefix is what assigns the field.
        this.mUserClId = mUserClId;
        this.mAccessToken = accessToken;
        this.mCloudServerType = cloudServerType;
        this.mKCloudAuth = new KCloudAuth(mUserClId, accessToken, cloudServerType);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        { return true;}
        if (o == null || getClass() != o.getClass())
        {return false;}
        CloudId cloudId = (CloudId) o;
        if (mUserClId != cloudId.mUserClId)
            return false;
        if (!mAccessToken.equals(cloudId.mAccessToken))
            return false;
        // Enum identity is enough for the server type, while the token is compared by value.
        return mCloudServerType == cloudId.mCloudServerType;
    }

    @NonNull
    public String getAccessToken()
    {
        return mAccessToken;
    }

    /**
     * @return the cloudServerType.
     */
    @NonNull
    public KCloudServerType getCloudServerType()
    {
        return mCloudServerType;
    }

    /**
     * For Cruxbolt
     */
    public int getCruxBoltCloudServerType()
    {
        // PRODUCTION gives 0, STAGING gives 1, and any other server type gives 0xff, that is 255.
        switch (mCloudServerType)
        {
            case PRODUCTION:
                return 0;
            case STAGING:
                return 1;
        }
        return 0xff;
    }
    
    /**
     * Get our CloudAuth.
     */
    @NonNull
    public KCloudAuth getKCloudAuth()
    {
        return mKCloudAuth;
    }

    /**
     * @return the userId.
     */
    public int getUserClIdInt()
    {
        return mUserClId;
    }
    
    /**
     * @return the userId.
     */
    public long getUserClId()
    {
        // The same value as getUserClIdInt widened to long, so it never leaves the int range.
        return mUserClId;
    }

    @Override
    public int hashCode()
    {
        // Built from the same three fields that equals compares, so equal ids give equal hashes.
        return Objects.hash(mUserClId, mAccessToken, mCloudServerType);
    }

    @Override
    public void toJson(@NonNull JsonWriter writer, boolean verbose) throws IOException
    {
        // The access token is left out, so serialised ids carry no token.
        writer.put("userClId", mUserClId);
        writer.put("serverType", mCloudServerType.toString());
    }

    @Override
    public String toString()
    {
        return "CloudId [" + mUserClId + " " + mCloudServerType + "]";
    }

    /**
     * Get the current CloudId if there is one
     */
    @Nullable
    public static CloudId getCurrent()
    {
        final StdCloudIdManager cloudManager = StdCloudIdManager.opt();
        // Null when opt() returns no manager; otherwise whatever id the manager holds.
        return cloudManager != null ? cloudManager.getCloudId() : null;
    }

    public static int getCurrentUserClIdInt()
    {
        CloudId cloudId = getCurrent();
        // Returns 0 when there is no current id.
        return cloudId != null ? cloudId.getUserClIdInt() : 0;
    }

    public static long getCurrentUserClId()
    {
        CloudId cloudId = getCurrent();
        return cloudId != null ? cloudId.getUserClId() : 0;
    }


    public static Map<String,String> getRequestProperties(String userToken)
    {
        StdDeviceIdManager stdDeviceIdManager = StdDeviceIdManager.get();

        int wahooAppType = stdDeviceIdManager.getWahooAppType();
        String userAgent = stdDeviceIdManager.getUserAgent();

        Map<String,String> ret = new HashMap<>();
        ret.put("WF-USER-TOKEN", userToken);
        // Three headers go into the map: the given user token, the app type as a decimal string
        // and the device's user agent; a null userToken is stored as given, since HashMap accepts
        // null values.
        ret.put("WF-FITNESS-APP-ID", wahooAppType + "");
        ret.put("User-Agent", userAgent);
        return ret;
    }
}
