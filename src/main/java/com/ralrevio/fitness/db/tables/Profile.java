/*
 * Persists a workout profile as an ORMLite row in the WorkoutProfile table, holding its name,
 * workout type and foreign links to a page configuration and devices. setName,
 * setPageConfiguration and the full constructor mark the profile dirty. commit2 writes it only
 * when dirty, and finalize and refresh log when a dirty profile was not committed. Announcement
 * options are not columns; they live in a per-profile SharedPreferences file keyed by the row id.
 * The selected profile's id lives in a shared file read by getCurrent and written by setCurrent.
 */
package com.ralrevio.fitness.db.tables;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralrevio.common.log.TaggedLogger;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.fitness.base.Identifiable;
import com.ralrevio.fitness.db.DatabaseManager;
import com.ralrevio.fitness.db.pages.PageConfiguration;
import com.ralrevio.fitness.managers.migration.uber10.WorkoutMapping;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "WorkoutProfile")
public class Profile implements TaggedLogger.Named, Identifiable, Cloneable {
	private static final TaggedLogger LOG = new TaggedLogger("Profile");
	
    public static final String COLUMN_ID = "_ID";
    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    private int rowId;
    
    @NonNull @DatabaseField(columnName = "Name")
    private String name = "";
    
    public static final String COLUMN_WORKOUT_TYPE = "WorkoutType";
    @NonNull @DatabaseField(columnName = COLUMN_WORKOUT_TYPE)
    private WorkoutType workoutType = WorkoutType.BIKING;
    
    public static final String COLUMN_PAGE_CONFIGURATION_ID = "PageConfigurationID";
    @DatabaseField(columnName = COLUMN_PAGE_CONFIGURATION_ID, foreign = true, foreignAutoRefresh = true)
    private PageConfiguration pageConfiguration;
    
    @DatabaseField(columnName = "GPSEnabled")
    @Deprecated
    private boolean gpsEnabled = true;
    
    public static final String COLUMN_DISTANCE_SOURCE_DEVICE = "DistanceDataSourceDevice";
    @DatabaseField(columnName = COLUMN_DISTANCE_SOURCE_DEVICE, foreign = true, foreignAutoRefresh = true) 
    private Device distanceDevice;

    public static final String COLUMN_CADENCE_SOURCE_DEVICE = "CadenceDataSourceDevice";
    @DatabaseField(columnName = COLUMN_CADENCE_SOURCE_DEVICE, foreign = true, foreignAutoRefresh = true)
    private Device cadenceDevice;

    /**
     * The prefix comes from getLogPrefix, which is the name; getById and queryAll also set it
     * explicitly.
     */
    private final TaggedLogger logger = new TaggedLogger("Profile").setPrefixProvider(this);
    
    /**
     * Not a column; tracks unsaved changes to the name or page configuration.
     */
    private boolean dirty = false;

    /**
     * Used by ORMLite when loading rows. Such profiles start clean, unlike those from the full
     * constructor, which marks the new profile dirty.
     */
    public Profile() {
    }

    public Profile(@NonNull WorkoutType workoutType, @NonNull String profileName, @Nullable PageConfiguration pageConfiguration) {
    	this.workoutType = workoutType;
    	this.name = profileName;
    	this.pageConfiguration = pageConfiguration;
    	this.dirty = true;
    }
    
    public enum SpeedDisplayFormat {
    	NONE,
    	PACE,
    	PER_HOUR;
    	public boolean isPace() { return this == PACE; }
    }
    
    public enum WorkoutTypeGroup {
    	CYCLING,
    	FE,
    	GYM,
		OTHER,
    	RUNNING,
		SKATING,
		SNOW_SPORTS,
    	SWIMMING,
		WATER_SPORTS
    }
    
    /**
     * Shallow copy from Object.clone: the copy shares the logger, name and foreign objects, and
     * keeps the same rowId.
     */
    @Override
	@Nullable
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Runs only when the garbage collector finalizes the object, so the missing-commit error may
	 * appear late or not at all.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (dirty) {
			logger.error("Forgot to call commit on WorkoutProfile");
		}
	}

	/**
	 * The file name uses getId. While rowId is 0, as on a profile built but not yet saved, the
	 * file is "WorkoutProfile-0".
	 */
	@NonNull
    private SharedPreferences getPreferences(@NonNull Context context) {
    	return context.getSharedPreferences("WorkoutProfile-" + getId(), Context.MODE_PRIVATE);
    }
    
	public boolean isAnnounceOnConnection(@NonNull Context context) {
    	return getPreferences(context).getBoolean("AnnounceOnConnection", true);
	}

	public boolean isAnnounceOnDistance(@NonNull Context context) {
    	return getPreferences(context).getBoolean("AnnounceOnDistance", true);
	}

	/**
	 * @return The distance announcement period code
	 */
	public int getAnnounceOnDistancePeriod(@NonNull Context context) {
    	// Defaults to code 2; setAnnounceOnDistancePeriod accepts only 1, 2 or 3.
    	return getPreferences(context).getInt("AnnounceOnDistancePeriod", 2);
	}
	
	/**
	 * @return The distance announcement type
	 */
	@NonNull
	public String getAnnounceOnDistanceType(@NonNull Context context) {
    	// Defaults to "sincelast" when never set.
    	return getPreferences(context).getString("AnnounceOnDistanceType", "sincelast");
	}

	public boolean isAnnounceOnLap(@NonNull Context context) {
    	return getPreferences(context).getBoolean("AnnounceOnLap" , true);
	}

	public boolean isAnnounceOnStateChange(@NonNull Context context) {
    	return getPreferences(context).getBoolean("AnnounceOnStateChange", true);
	}

	public boolean isAnnounceOnTime(@NonNull Context context) {
    	// Unlike the other announcement switches, time announcements default to off.
    	return getPreferences(context).getBoolean("AnnounceOnTime", false);
	}
	
	/**
	 * @return The time announcement period in mins
	 */
	public int getAnnounceOnTimePeriod(@NonNull Context context) {
    	// Defaults to 5 minutes.
    	return getPreferences(context).getInt("AnnounceOnTimePeriod", 5);
	}
	
	/**
	 * @return The time announcement type
	 */
	@NonNull
	public String getAnnounceOnTimeType(@NonNull Context context) {
    	return getPreferences(context).getString("AnnounceOnTimeType", "sincelast");
	}
	
	@Override
	public int getId() {
		return rowId;
	}
	
	/**
	 * Keeps the devices from getDevices whose params' network type reports capable; each device is
	 * expected to have params.
	 */
	@NonNull 
	public List<Device> getCapableDevices() {
		final List<Device> capableDevices = new ArrayList<>();
		for (Device device : getDevices()) {
			final ConnectionParams connectionParams = device.getConnectionParams();
			assert connectionParams != null;
			if (connectionParams.getNetworkType().isCapable()) {
				capableDevices.add(device);
			}
		}
		return capableDevices;
	}
	
	@NonNull
	public List<Device> getDevices() {
		return queryDevices(true);
	}
	
	@NonNull
	public List<Device> queryDevices(boolean didPair) {
		return DatabaseManager.getInstance().queryDevices(this, didPair);
	}
	
	//
	// Named / Identifiable
	//
	
	@NonNull
	@Override
	public String getLogPrefix() {
		return getName();
	}
	
	@NonNull
	@Override
	public String getName() {
		return name;
	}

	/**
	 * Marks the profile dirty so commit2 will write the new name.
	 */
	@Override
	public void setName(@NonNull String name) {
		logger.debug("setName from", this.name, "to", name);
		this.name = name;
		dirty = true;
	}
	
	//
	// PageConfiguration
	//
	
	@Nullable
	public PageConfiguration getPageConfiguration() {
		return pageConfiguration;
	}
	
	/**
	 * Marks the profile dirty so commit2 writes the change; null is accepted.
	 */
	public void setPageConfiguration(PageConfiguration pageConfiguration) {
		this.pageConfiguration = pageConfiguration;
		dirty = true;
	}
	
	//
	// WorkoutType
	//
	
	@NonNull
	public WorkoutType getWorkoutType() {
		return workoutType;
	}
	
	/**
	 * Hashing only the name keeps profiles that equals treats as equal, by name alone, in the same
	 * bucket. Renaming a profile held in a hash set changes its hash.
	 */
	@Override
	public int hashCode() {
		return 31 + name.hashCode(); // only rely on name, like equals()
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		} else if (o == this) {
			return true;
		} else if (!(o instanceof Profile)) {
			return false;
		} else {
			final Profile peer = (Profile) o;

			return name.equals(peer.name);
		}
	}
	
	/**
	 * Delegates straight to DatabaseManager and does not mark the profile dirty.
	 */
	public void addDevice(@NonNull Device device) {
		DatabaseManager.getInstance().addDevice(this, device);
	}

	/**
	 * Skips the write when nothing changed. dirty is cleared only after the DatabaseManager write
	 * returns, so a throwing write leaves it dirty.
	 */
	public void commit2() {
		if (!dirty) {
			logger.debug("commit not required");
			return;
		}
		logger.debug("commit");
		final long ms = System.currentTimeMillis();
		DatabaseManager.getInstance().createOrUpdate(this);
		dirty = false;
		logger.debug("commit took", System.currentTimeMillis() - ms, "ms");
	}
	
	/**
	 * Clears this profile's preference file, then deletes each device and workout mapping queried
	 * through this profile, and deletes the profile row last.
	 */
	public void delete(@NonNull Context context) {
		logger.debug("delete");
		
		// Clear the profile's preferences
		final SharedPreferences preferences = getPreferences(context);
		// apply writes the cleared preferences asynchronously.
		preferences.edit().clear().apply();
		
		// Delete device mappings
		final List<DeviceMapping> deviceMappings = DeviceMapping.queryByProfile(this);
		logger.debug("delete deleting", deviceMappings.size(), "device mappings");
		for (DeviceMapping deviceMapping : deviceMappings) {
			deviceMapping.delete();
		}

		// Delete workout mappings
		final List<WorkoutMapping> workoutMappings = WorkoutMapping.queryByProfile(this);
		logger.debug("delete deleting", workoutMappings.size(), "workout mappings");
		for (WorkoutMapping workoutMapping : workoutMappings) {
			workoutMapping.delete();
		}

		DatabaseManager.getInstance().deleteProfile(this);
	}
	
	/**
	 * Only a warning is logged for a dirty profile; dirty itself is not reset here.
	 */
	public void refresh() {
		if (dirty) {
			logger.warning("refresh forgot to call commit");
		}
		DatabaseManager.getInstance().refresh(this);
	}
	
	//
	// Shared Preferences
	//
	
	public void setAnnounceOnConnection(@NonNull Context context, boolean state) {
    	getPreferences(context).edit().putBoolean("AnnounceOnConnection", state).apply();
	}

	public void setAnnounceOnDistance(@NonNull Context context, boolean state) {
    	getPreferences(context).edit().putBoolean("AnnounceOnDistance", state).apply();
	}

	/**
	 * Only codes 1, 2 and 3 are stored. Any other code throws AssertionError and leaves the stored
	 * value unchanged.
	 */
	public void setAnnounceOnDistancePeriod(Context context, int distCode) {
		logger.debug("setAnnounceOnDistancePeriod distCode=", distCode);
		if (distCode == 1
				|| distCode == 2
				|| distCode == 3) {
			getPreferences(context).edit().putInt("AnnounceOnDistancePeriod", distCode).apply();
		} else {
			throw new AssertionError("Invalid distCode=" + distCode);
		}
	}
	
	public void setAnnounceOnDistanceType(@NonNull Context context, String type) {
		logger.debug("setAnnounceOnDistancePeriod type=", type);
		getPreferences(context).edit().putString("AnnounceOnDistanceType", type).apply();
	}

	public void setAnnounceOnLap(@NonNull Context context, boolean state) {
    	getPreferences(context).edit().putBoolean("AnnounceOnLap" , state).apply();
	}

	public void setAnnounceOnStateChange(@NonNull Context context, boolean state) {
    	getPreferences(context).edit().putBoolean("AnnounceOnStateChange", state).apply();
	}

	public void setAnnounceOnTime(@NonNull Context context, boolean state) {
    	getPreferences(context).edit().putBoolean("AnnounceOnTime", state).apply();
	}

	/**
	 * Stores any int, with no range check, unlike the distance period.
	 */
	public void setAnnounceOnTimePeriod(@NonNull Context context, int mins) {
		logger.debug("setAnnounceOnTimePeriod mins=", mins);
    	getPreferences(context).edit().putInt("AnnounceOnTimePeriod", mins).apply();
	}
	
	public void setAnnounceOnTimeType(@NonNull Context context, String type) {
		logger.debug("setAnnounceOnTimePeriod type=", type);
		getPreferences(context).edit().putString("AnnounceOnTimeType", type).apply();
	}
	
	@Override
	public String toString() {
		return name;
	}


	//
	// Profile
	//

	@NonNull
	private static SharedPreferences getGlobalPreferences(@NonNull Context context) {
    	// Shared file holding the selected profile id under "selectedProfile".
    	return context.getSharedPreferences("WorkoutProfile", Context.MODE_PRIVATE);
	}

	@Nullable
	public static Profile getCurrent(@NonNull Context context) {
    	// -1 marks no selection. An id whose row no longer exists makes getById return null.
    	int id = getGlobalPreferences(context).getInt("selectedProfile", -1);
    	return id >= 0 ? getById(id) : null;
	}
	
	@Nullable
	public static Profile getById(int id) {
		// The logger prefix is set only on a found profile.
		final Profile profile = DatabaseManager.getInstance().queryProfileById(id);
		if (profile != null)
			profile.logger.setPrefix(profile.getName());
		return profile;
	}
	
	@NonNull
	public static List<Profile> queryAll() {
		// Each returned profile gets its name as logger prefix.
		final List<Profile> profiles = DatabaseManager.getInstance().queryAllProfiles();
    	for (Profile profile : profiles) {
    		assert profile != null;
			profile.logger.setPrefix(profile.getName());
    	}
		return profiles;
	}
	
	@Nullable
	public static Profile queryByName(@NonNull String profileName) {
    	// Loads all profiles and returns the first with exactly this name, or null.
    	for (Profile profile : queryAll()) {
    		if (profile.getName().equals(profileName)) {
    			return profile;
    		}
    	}
    	return null;
	}
	
	public static void setCurrent(@NonNull Context context, @Nullable Profile profile) {
    	// A null profile stores -1, clearing the selection; an id of 0 is still stored after the
    	// warning.
    	int id = -1;
     	if (profile != null) {
     		id = profile.getId();
     		if (id == 0) {
     			LOG.warning("setCurrent profile with id 0, did you forget to call commit()");
     		}
     	}
     	LOG.debug("setCurrent", id, profile);
     	getGlobalPreferences(context).edit().putInt("selectedProfile", id).apply();
	}

}
