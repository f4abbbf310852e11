/*
 * Maps a workout profile to a row of the WorkoutProfile table: a generated id, a name, a workout
 * type and a foreign page configuration loaded with the profile. Reads and writes go through the
 * DatabaseManager singleton; getById and getAll also set each loaded profile's log prefix to its
 * name. Equality and hashing use the name alone, so profiles with the same name compare equal
 * whatever their ids.
 */
package com.ralrevio.fitness.db.tables;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.fitness.base.DbRecordBase;
import com.ralrevio.fitness.db.DatabaseManager;
import com.ralrevio.fitness.db.pages.PageConfiguration;
import com.ralrevio.support.database.SupportDatabase;

import java.util.List;

@DatabaseTable(tableName = "WorkoutProfile")
public class WFProfile implements Logger2.NamedLoggable, DbRecordBase, Cloneable {

	/**
	 * The logger is bound to this instance at construction; clone copies the reference, so a clone
	 * logs through the original's logger.
	 */
	private final Logger2 log = new Logger2("WFProfile").setNamedLoggable(this);

	public static enum WorkoutTypeGroup {
		CYCLING, FE, GYM, OTHER, RUNNING, SKATING, SNOW_SPORTS, SWIMMING, WATER_SPORTS
	};
	
	public static enum SpeedDisplayFormat {
		NONE, PACE, PER_HOUR
	};

	public static final String ID_COLUMN = "_ID";
	public static final String WORKOUT_TYPE_COLUMN = "WorkoutType";
	public static final String PAGE_CONFIG_ID_COLUMN = "PageConfigurationID";

	/**
	 * Stays 0 until the database assigns it when the row is first created.
	 */
	@DatabaseField(columnName = ID_COLUMN, generatedId = true)
	private int id;

	@SuppressWarnings("unused") // Deprecated
	@DatabaseField(columnName = "GPSEnabled")
	@Deprecated
	private boolean gpsEnabled = true;

	@DatabaseField(columnName = "Name")
	@NonNull
	private String name = "";
	
	@DatabaseField(columnName = "WorkoutType")
	@NonNull
	private WorkoutType workoutType = WorkoutType.BIKING;

	/**
	 * foreignAutoRefresh makes ORMLite load the full PageConfiguration row whenever a profile is
	 * read, not only its id.
	 */
	@DatabaseField(columnName = PAGE_CONFIG_ID_COLUMN, foreign = true, foreignAutoRefresh = true)
	private PageConfiguration pageConfiguration;

	public WFProfile() {
		// No-arg constructor required by ORMLite
	}
	
	public WFProfile(@NonNull WorkoutType workoutType, @NonNull String name, @Nullable PageConfiguration pageConfiguration) {
		this.workoutType = workoutType;
		this.name = name;
		this.pageConfiguration = pageConfiguration;
	}

	@Nullable
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone gives a shallow copy: name, workout type, page configuration and logger are
		// shared with the original, not copied.
		return super.clone();
	}

	public void commit() {
		log.d("commit");

		long timestamp = System.currentTimeMillis();

		DatabaseManager.getInstance().saveObject((Object) this);

		log.d("commit took", System.currentTimeMillis() - timestamp, "ms");
	}



	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else if (obj == this) {
			return true;
		} else if (!(obj instanceof WFProfile)) {
			return false;
		} else {
			WFProfile other = (WFProfile) obj;
			// Only the name is compared, matching hashCode; two saved profiles with different ids
			// but the same name are equal and collapse into one HashSet entry.
			return this.name.equals(other.name);
		}
	}

	@Override
	public int getId() {
		return id;
	}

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

	@Override
	public void setName(@NonNull String name) {
        log.d("setName from", this.name, "to", name);
		this.name = name;
		// Only the field and the SupportDatabase copy keyed by id change here; the WorkoutProfile
		// row keeps the old name until save or commit runs.
		SupportDatabase.getInstance().setProfileName(getId(), name);
	}

	@Nullable
	public PageConfiguration getPageConfiguration() {
		return pageConfiguration;
	}
	public void setPageConfiguration(PageConfiguration pageConfiguration) {
		this.pageConfiguration = pageConfiguration;
	}
	
	@NonNull
	public WorkoutType getWorkoutType() {
		return workoutType;
	}

	@Override
	public int hashCode() {
		int hash = 31;
		// Adds the name's hash to 31, so equal names always give equal hashes, as equals requires.
		hash = hash + this.name.hashCode();
		return hash;
	}

	public void save() {
		DatabaseManager.getInstance().saveProfile(this);
	}

	@Override
	public String toString() {
		return name;
	}

	public void delete() {
		log.e("delete");
		DatabaseManager.getInstance().deleteProfile(this);
	}

	@Nullable
	public static WFProfile getById(int id) {
		WFProfile p = DatabaseManager.getInstance().getProfile(id);
		if (p != null) {
			p.log.setPrefix(p.getName());
		}
		return p;
	}

	private final static boolean ASSERTS_ON = false;

	@NonNull
	public static List<WFProfile> getAll() {
		List<WFProfile> list = DatabaseManager.getInstance().getProfiles();

		for (WFProfile p : list) {
			// ASSERTS_ON is a false compile-time constant, so this null check never runs.
			if (ASSERTS_ON && p == null) {
				throw new AssertionError();
			}
			p.log.setPrefix(p.getName());
		}

		return list;
	}
}
