/*
 * Builds one change event for a bike profile as flat JSON and uploads it. The first constructor
 * copies a profile config into keys for its names, front and rear gear tooth counts, shifting and
 * brake types, frame dimensions and fit errors. It also stamps the change time and derives a
 * timestamped file in dir, named from the profile token. The second constructor wraps JSON that
 * was read back, with an optional file, and the fit-input setters add more keys afterwards. save
 * posts the JSON nested under one key and blocks until the result is in, and equality compares the
 * rendered JSON text.
 */
package com.ralrevio.support.cloud;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.crux.data_types.CruxBikeGearCfg;
import com.ralrevio.crux.product_specific.kickr_bike.CruxKickrBikeDimensions;
import com.ralrevio.crux.product_specific.kickr_bike.CruxKickrBikeProfileCfg;
import com.ralrevio.support.database.StdFileManager;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudKickrBikeProfileEvent extends CloudObject
{
    private static final String TAG = "CloudKickrBikeProfileEvent";

    private final File mFile;

    public CloudKickrBikeProfileEvent(@NonNull CloudId cloudId, @NonNull File dir,
                                      int changeType, String kickrBikeProfileToken, @NonNull TimeInstant changeTime,
                                      @NonNull CruxKickrBikeProfileCfg cfg)
    {
        super(cloudId);

        put("change_type", changeType);
        put("kickr_bike_profile_token", kickrBikeProfileToken);

        final CruxKickrBikeDimensions dimensions = cfg.getDimensions();

        String nameLong = cfg.getName(true);
        // A null name becomes an empty string, so the key always holds a string.
        nameLong = (nameLong == null) ? "" : nameLong;
        put("profile_name_long", nameLong);

        String nameShort = cfg.getName(false);
        nameShort = (nameShort == null) ? "" : nameShort;
        put("profile_name_short", nameShort);

        {
            // front

            CruxBikeGearCfg gearCfg = cfg.getGearCfg(true);

            int cogCount = gearCfg.getCogCount();
            put("profile_gear_cfg_front_name", "front");
            put("profile_gear_cfg_front_cog_count", cogCount);
            // Tooth counts are listed in cog index order, one per cog; for example, a cog count of
            // 2 with 50 and 34 teeth gives [50,34], and a count of 0 gives an empty array.
            JSONArray jsonArray = new JSONArray();
            for (int toothIdx = 0; toothIdx < cogCount; toothIdx++)
            {
                jsonArray.put(gearCfg.getCogToothCount(toothIdx));
            }
            put("profile_gear_cfg_front_cog_tooth_counts", jsonArray);
        }

        {
            // rear

            CruxBikeGearCfg gearCfg = cfg.getGearCfg(false);

            int cogCount = gearCfg.getCogCount();
            put("profile_gear_cfg_rear_name", "rear");
            put("profile_gear_cfg_rear_cog_count", cogCount);
            JSONArray jsonArray = new JSONArray();
            for (int toothIdx = 0; toothIdx < cogCount; toothIdx++)
            {
                jsonArray.put(gearCfg.getCogToothCount(toothIdx));
            }
            put("profile_gear_cfg_rear_cog_tooth_counts", jsonArray);
        }

        // The shifting and brake values are stored as the config returns them, with no conversion.
        put("profile_shifting_cfg_type", cfg.getShiftingCfgType());
        put("profile_brake_location_type", cfg.getBrakeLocation());

        put("profile_dimensions_frame", dimensions.getFrame());
        put("profile_dimensions_seat_post_mm", dimensions.getSeatPostMm());
        put("profile_dimensions_setback_mm", dimensions.getSetbackMm());
        put("profile_dimensions_reach_mm", dimensions.getReachMm());
        put("profile_dimensions_stack_mm", dimensions.getStackMm());
        put("profile_dimensions_crank_length_mm", dimensions.getCrankLengthMm());
        put("profile_dimensions_top_tube_offset_deg", dimensions.getTopTubeOffsetDeg());
        put("profile_dimensions_top_tube_offset_delta_deg", dimensions.getTopTubeOffsetDeltaDeg());

        // The fit errors come from the dimensions object and go under out_fit keys, apart from the
        // profile_dimensions inputs above.
        put("out_fit_reach_error_mm", dimensions.getReachErrorMm());
        put("out_fit_seat_post_error_mm", dimensions.getSeatPostErrorMm());
        put("out_fit_setback_error_mm", dimensions.getSetbackErrorMm());
        put("out_fit_stack_error_mm", dimensions.getStackErrorMm());

        // Saddle height and stem length come from the adjusted getters, not from the raw seat post
        // value stored above.
        put("profile_dimensions_saddle_height_mm", dimensions.getAdjustedSeatPostMm());
        put("profile_dimensions_stem_length_mm", dimensions.getAdjustedStemMm());

        putTimeInstant("change_time", changeTime);

        // Must run after the token has been put, because getProfileId reads it back from the JSON;
        // run earlier, it would use the empty default instead. The name combines changeTime with
        // the token plus .json.
        final String fileName = StdFileManager.getTimeStampedFilename(changeTime, getProfileId() + ".json");
        this.mFile = new File(dir, fileName);
    }

    public CloudKickrBikeProfileEvent(@NonNull CloudId cloudId, @Nullable File mFile, @NonNull JSONObject json)
    {
        // mFile may be null for events that have no local file.
        super(cloudId, json);
        this.mFile = mFile;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        { return true;}
        if (o == null || getClass() != o.getClass())
        {return false;}
        CloudKickrBikeProfileEvent pair = (CloudKickrBikeProfileEvent) o;
        // Compares only the rendered JSON text; the file and the cloud id take no part.
        if (!this.getRaw().toString().equals(pair.getRaw().toString()))
            return false;
        return true;
    }

    @NonNull
    public TimeInstant getChangeTime()
    {
        TimeInstant ti = getTimeInstant("change_time");
        // Without a stored time this returns the current instant, so repeated calls can differ.
        return ti != null ? ti : TimeInstant.now();
    }

    /**
     * The change type, 5 when not set.
     */
    public int getChangeType()
    {
        return getInteger("change_type", 5);
    }

    @Nullable
    public File getFile()
    {
        return mFile;
    }

    @NonNull
    public String getJsonString()
    {
        return getRaw().toString();
    }

    @NonNull
    public String getProfileId()
    {
        // Empty when no token is stored.
        return getString("kickr_bike_profile_token", "");
    }

    @Override
    public int hashCode()
    {
        return this.getRaw().hashCode();
    }

    public NetResult save()
    {
        final CloudId cloudId = getCloudId();

        CloudUrl url = CloudServerType.getKickrBikeProfileEventsUrl(cloudId.getCloudServerType());

        CloudRequest request = new CloudRequest(url, 1, cloudId.getAccessToken(), TAG);

        JsonObject jsonObject = new JsonObject();
        // The body is a wrapper object holding the event JSON under its single event key.
        jsonObject.put("kickr_bike_profile_event", getJson());

        request.set(jsonObject.getRaw());
        // executeSync blocks the calling thread until the request finishes, then returns its
        // NetResult.
        return request.executeSync();
    }

    /**
     * These fit-input setters add keys after construction, so they must run before save for their
     * values to be part of the upload.
     */
    public void setInFitBikeHandleBarXMm(double in_fit_bike_handlebar_x_mm)
    {
        put("in_fit_bike_handlebar_x_mm", in_fit_bike_handlebar_x_mm);
    }

    public void setInFitBikeHandleBarYMm(double in_fit_bike_handlebar_y_mm)
    {
        put("in_fit_bike_handlebar_y_mm", in_fit_bike_handlebar_y_mm);
    }

    public void setInFitBikeSeatXMm(double in_fit_bike_seat_x_mm)
    {
        put("in_fit_bike_seat_x_mm", in_fit_bike_seat_x_mm);
    }

    public void setInFitBikeSeatYMm(double in_fit_bike_seat_y_mm)
    {
        put("in_fit_bike_seat_y_mm", in_fit_bike_seat_y_mm);
    }

    public void setInFitUserHeightCm(double in_fit_user_height_cm)
    {
        put("in_fit_user_height_cm", in_fit_user_height_cm);
    }

    public void setInFitUserInseamLengthCm(double in_fit_user_inseam_length_cm)
    {
        put("in_fit_user_inseam_length_cm", in_fit_user_inseam_length_cm);
    }

    public void setInFitUserPosition(double in_fit_user_position)
    {
        put("in_fit_user_position", in_fit_user_position);
    }

    public void setOutFitResultCode(int out_fit_result_code)
    {
        put("out_fit_result_code", out_fit_result_code);
    }

    @Override
    public String toString()
    {
        // Uses getChangeTime, so an event without a stored time shows the current time.
        return "CloudKickrBikeProfileEvent [" + getChangeType() + " " + getProfileId() + " " + getChangeTime() + "]";
    }
}
