/*
 * Manages the app's SQLite database through ORMLite. On first install it creates the workout, lap,
 * interval, lap data, profile and page tables, then seeds default pages, page configurations,
 * their ordered page mappings and four workout profiles. On older databases, onUpgrade runs each
 * version step in turn. The generic helpers wrap DAO calls: on SQLException they log it, report it
 * to analytics and return null, an empty list, zero or nothing, so callers never see that
 * exception. The typed getters, deleteProfile and the refresh methods delegate to those helpers,
 * and WorkoutChangedReceiver carries workout-change notifications between components as
 * broadcasts.
 */
package com.ralrevio.fitness.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ralrevio.common.intents.IntentHelper;
import com.ralrevio.common.log.Logger;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.db.pages.WFWorkoutPage;
import com.ralrevio.fitness.db.pages.WFWorkoutPage.PageType;
import com.ralrevio.fitness.db.pages.WFWorkoutPageBase;
import com.ralrevio.fitness.db.pages.WFWorkoutPageCfg;
import com.ralrevio.fitness.db.pages.WFWorkoutPageMapping;
import com.ralrevio.fitness.db.samples.Sample;
import com.ralrevio.fitness.db.tables.WFProfile;
import com.ralrevio.fitness.db.tables.WorkoutProfile;
import com.ralrevio.fitness.managers.ProfileManager;
import com.ralrevio.fitness.managers.migration.uber10.WFWorkoutDao;
import com.ralrevio.fitness.managers.migration.uber10.WFWorkoutIntervalDao;
import com.ralrevio.fitness.managers.migration.uber10.WFWorkoutLapDao;
import com.ralrevio.fitness.managers.migration.uber10.WFWorkoutLapDataDao;
import com.ralrevio.support.analytics.AnalyticsTracker;
import com.ralrevio.support.intents.IntentReceiver;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class will manage the SQLite database for persisting {@link WFWorkoutDao}'s, and {@link WFProfile}'s.
 */
@SuppressLint("UseSparseArrays")
public class WFDatabase extends OrmLiteSqliteOpenHelper {

	/**
	 * TAG labels ordinary log, warning and error calls; LOG_PREFIX is used only by logDebug's
	 * trace output.
	 */
	private static final String TAG = "WFDatabase";
	private static final String LOG_PREFIX = "[DB] WFDatabase";

	/**
	 * Passed to the open helper: a stored database with a lower version is handed to onUpgrade
	 * with its old number. The last step onUpgrade checks is "oldVersion < 22", so a database
	 * already at 22 runs no step when moving to 23.
	 */
	private static final int DATABASE_VERSION = 23;
	private static final String DATABASE_NAME = "RalreVio.sqlite";

	/**
	 * Set once in the constructor and read only to load localized string resources for the names
	 * of seeded page configurations and profiles.
	 */
	@NonNull
	private Context ctx;

	/**
	 * One column/value pair for an equality clause in queryAllWhereAnd; its toString form exists
	 * only for log text.
	 */
	private static class QueryCondition {

		@NonNull
		final String column;
		@NonNull
		final Object value;

		public QueryCondition(@NonNull String column, @NonNull Object value) {
			this.column = column;
			this.value = value;
		}

		@NonNull
		@Override
		public String toString() {
			// Produces text such as "[StartTime=5]" from the column name and the value's own
			// toString.
			return "[" + column + "=" + value + "]";
		}

		@NonNull
		static String toConditionString(@NonNull QueryCondition... filterConditions) {
			StringBuilder sb = new StringBuilder();
			for (QueryCondition p : filterConditions) {
				sb.append(p).append(" ");
			}
			return sb.toString().trim();
		}
	}

	/**
	 * Callback contract that delivers one Sample together with an int passed as dropped.
	 */
	public interface SampleListener {
		void onSampleReceived(Sample sample, int dropped);
	}

	/**
	 * Sender and receiver pair for workout-change broadcasts: the static method sends the action
	 * with the workout id as an int extra, and subclasses override onWorkoutChanged to react when
	 * the broadcast arrives.
	 */
	public static class WorkoutChangedReceiver extends IntentReceiver {

		/**
		 * The same constant is used for sending and for the receiver's filter, so the two only
		 * meet if this string stays identical on both sides.
		 */
		private static final String ACTION_WORKOUT_CHANGED = "com.ralrevio.fitness.intents.WorkoutUpdateListener.WORKOUT_CHANGED";

		public static void broadcastWorkoutChanged(@NonNull Context ctx, int id) {
			// The id travels as the single int extra that onIntentReceived later reads back at
			// index 0.
			send(ctx, ACTION_WORKOUT_CHANGED, id);
		}

		@Override
		protected void addActions(@NonNull IntentFilter filter) {
			// Registers only this action, so the receiver ignores every other broadcast.
			filter.addAction(ACTION_WORKOUT_CHANGED);
		}

		@Override
		protected void onIntentReceived(@NonNull String action, @NonNull Intent extras) {
			// Checks the action before reading extras, so an unexpected action never reaches the
			// index-0 read below.
			if (action.equals(ACTION_WORKOUT_CHANGED)) {
				// Reads the first int extra, which matches the single id passed by
				// broadcastWorkoutChanged.
				int id = IntentHelper.getIntExtras(extras)[0];
				onWorkoutChanged(id);
			}
		}

		/**
		 * Empty by default; a subclass overrides it to get the id of the workout that changed.
		 */
		protected void onWorkoutChanged(int id) {
		}
	}

	public WFDatabase(@NonNull Context context) {
		// No cursor factory is supplied. The database name and DATABASE_VERSION decide whether
		// onCreate or onUpgrade runs when the database is first opened.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		ctx = context;
	}

	private static void logDebug(@NonNull Object... msgs) {
		// Tracing depends on the debug-logging flag in the ProfileSettingsStore singleton; the
		// arguments are still evaluated when the flag is off.
		if (ProfileSettingsStore.getInstance().isDebugLogging()) {
			Logger.trace(LOG_PREFIX, msgs);
		}
	}

	/**
	 * Sends every caught SQLException to three places: the error log tagged with the calling
	 * operation's label, the analytics tracker (with null as the second argument) and the stack
	 * trace output.
	 */
	private void logSqlException(@NonNull String where, @NonNull SQLException e) {
		Logger.error(TAG, "trackSQLException", where, e);
		AnalyticsTracker.trackException(e, null);
		e.printStackTrace();
	}

	@NonNull
	private <T> List<T> queryAllWhereAnd(@NonNull Class<T> clazz, @NonNull QueryCondition... wherePairs) {
		try {
			QueryBuilder<T, ?> qb = getDao(clazz).queryBuilder();
			Where<T, ?> where = qb.where();
			// isFirst stops a leading and() from being emitted before the first clause.
			boolean isFirst = true;
			for (QueryCondition p : wherePairs) {
				if (isFirst) {
					where.eq(p.column, p.value);
				} else {
					where.and().eq(p.column, p.value);
				}
				isFirst = false;
			}
			List<T> result = qb.query();
			// The log line records the entity class, the conditions as text and how many rows came
			// back.
			logDebug("selectEqAnd", clazz.getSimpleName(), QueryCondition.toConditionString(wherePairs), "retured", result.size(), "results");
			return result;
		} catch (SQLException e) {
			logSqlException("selectEqAnd", e);
            return new ArrayList<>();
		}
	}

	@Override
	public void onCreate(@NonNull SQLiteDatabase database, @NonNull ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, WFWorkoutDao.class);
			TableUtils.createTable(connectionSource, WFWorkoutLapDao.class);
			TableUtils.createTable(connectionSource, WFWorkoutIntervalDao.class);
			TableUtils.createTable(connectionSource, WFWorkoutLapDataDao.class);
			TableUtils.createTable(connectionSource, WFProfile.class);
			TableUtils.createTable(connectionSource, WFWorkoutPageBase.class);
			TableUtils.createTable(connectionSource, WFWorkoutPage.class);
			TableUtils.createTable(connectionSource, WFWorkoutPageCfg.class);
			TableUtils.createTable(connectionSource, WFWorkoutPageMapping.class);

			populateInitialData();
		} catch (SQLException e) {
			logSqlException("onCreate", e);
		}
	}

	/**
	 * Seeds a fresh database with 11 page rows, 4 page configurations (cycling, running, indoor
	 * trainer, treadmill), their ordered mappings and one profile per configuration. The first
	 * profile created, cycling, also becomes the selected profile. A SQLException part way through
	 * stops seeding and keeps the rows written so far.
	 */
	private void populateInitialData() {
		try {
			Dao<WFWorkoutPage, Integer> pageDao = getDao(WFWorkoutPage.class);
			WFWorkoutPage simplePage = new WFWorkoutPage(PageType.SIMPLE);
			// The page objects are kept in variables because the mappings below refer to them
			// after create. DETAILED and BIKE_POWER are created inline because no default mapping
			// uses them.
			pageDao.create(simplePage);
			WFWorkoutPage mediumPage = new WFWorkoutPage(PageType.MEDIUM);
			pageDao.create(mediumPage);
			pageDao.create(new WFWorkoutPage(PageType.DETAILED));
			WFWorkoutPage mapPage = new WFWorkoutPage(PageType.MAP);
			pageDao.create(mapPage);
			WFWorkoutPage hrPage = new WFWorkoutPage(PageType.HEART_RATE);
			pageDao.create(hrPage);
			pageDao.create(new WFWorkoutPage(PageType.BIKE_POWER));
			WFWorkoutPage spPage = new WFWorkoutPage(PageType.SIMPLE_POWER);
			pageDao.create(spPage);
			WFWorkoutPage kickrPage = new WFWorkoutPage(PageType.KICKR);
			pageDao.create(kickrPage);
			WFWorkoutPage smoothnessPage = new WFWorkoutPage(PageType.RUNNING_SMOOTHNESS);
			pageDao.create(smoothnessPage);
			WFWorkoutPage smoothnessDetailPage = new WFWorkoutPage(PageType.RUNNING_SMOOTHNESS_DETAIL);
			pageDao.create(smoothnessDetailPage);
			WFWorkoutPage elevationPage = new WFWorkoutPage(PageType.ELEVATION);
			pageDao.create(elevationPage);

			// Each configuration name is "<workout type name> <suffix>", with both parts taken
			// from localized resources.
			String pageSuffix = ctx.getString(R.string.page_configuration_default_name_suffix);

			Dao<WFWorkoutPageCfg, Integer> pageCfgDao = getDao(WFWorkoutPageCfg.class);
			String cyclingName = ctx.getString(R.string.workout_type_cycling);
			// The second constructor argument is 1 for the cycling and running configurations and
			// 0 for the indoor and treadmill ones.
			WFWorkoutPageCfg cyclingCfg = new WFWorkoutPageCfg(cyclingName + " " + pageSuffix, 1);
			pageCfgDao.create(cyclingCfg);
			String runningName = ctx.getString(R.string.workout_type_running);
			WFWorkoutPageCfg runningCfg = new WFWorkoutPageCfg(runningName + " " + pageSuffix, 1);
			pageCfgDao.create(runningCfg);
			String indoorName = ctx.getString(R.string.KICKR);
			WFWorkoutPageCfg indoorCfg = new WFWorkoutPageCfg(indoorName + " " + pageSuffix, 0);
			pageCfgDao.create(indoorCfg);
			String treadmillName = ctx.getString(R.string.workout_type_running_treadmill);
			WFWorkoutPageCfg treadmillCfg = new WFWorkoutPageCfg(treadmillName + " " + pageSuffix, 0);
			pageCfgDao.create(treadmillCfg);

			// The third argument is the page's position inside its configuration, counting from 0.
			// Cycling gets positions 0 to 4, running 0 to 6, indoor 0 to 4 and treadmill 0 to 2.
			Dao<WFWorkoutPageMapping, Integer> mappingDao = getDao(WFWorkoutPageMapping.class);
			mappingDao.create(new WFWorkoutPageMapping(cyclingCfg, mapPage, 0));
			mappingDao.create(new WFWorkoutPageMapping(cyclingCfg, simplePage, 1));
			mappingDao.create(new WFWorkoutPageMapping(cyclingCfg, mediumPage, 2));
			mappingDao.create(new WFWorkoutPageMapping(cyclingCfg, hrPage, 3));
			mappingDao.create(new WFWorkoutPageMapping(cyclingCfg, elevationPage, 4));
			mappingDao.create(new WFWorkoutPageMapping(runningCfg, mapPage, 0));
			mappingDao.create(new WFWorkoutPageMapping(runningCfg, simplePage, 1));
			mappingDao.create(new WFWorkoutPageMapping(runningCfg, mediumPage, 2));
			mappingDao.create(new WFWorkoutPageMapping(runningCfg, hrPage, 3));
			mappingDao.create(new WFWorkoutPageMapping(runningCfg, smoothnessPage, 4));
			mappingDao.create(new WFWorkoutPageMapping(runningCfg, smoothnessDetailPage, 5));
			mappingDao.create(new WFWorkoutPageMapping(runningCfg, elevationPage, 6));
			mappingDao.create(new WFWorkoutPageMapping(indoorCfg, simplePage, 0));
			mappingDao.create(new WFWorkoutPageMapping(indoorCfg, mediumPage, 1));
			mappingDao.create(new WFWorkoutPageMapping(indoorCfg, hrPage, 2));
			mappingDao.create(new WFWorkoutPageMapping(indoorCfg, spPage, 3));
			mappingDao.create(new WFWorkoutPageMapping(indoorCfg, kickrPage, 4));
			mappingDao.create(new WFWorkoutPageMapping(treadmillCfg, simplePage, 0));
			mappingDao.create(new WFWorkoutPageMapping(treadmillCfg, mediumPage, 1));
			mappingDao.create(new WFWorkoutPageMapping(treadmillCfg, hrPage, 2));

			// Besides storing the row, each profile is registered with the ProfileManager
			// singleton by its id, name and a per-profile int (0, 1, 61 and 5 here).
			ProfileManager dataController = ProfileManager.getInstance();

			WFProfile cyclingProfile = new WFProfile(
					WorkoutProfile.BIKING,
					cyclingName,
					cyclingCfg);
			// The profile is saved before getId() is read for addProfile, which keeps the id
			// passed to the manager the same as the stored row's id.
			cyclingProfile.save();
			dataController.addProfile(cyclingProfile.getId(), cyclingName, 0);
			// Only the cycling profile is selected, so it is the active profile right after first
			// install.
			dataController.selectProfile(cyclingProfile);

			WFProfile runningProfile = new WFProfile(
					WorkoutProfile.RUNNING,
					runningName,
					runningCfg);
			runningProfile.save();
			dataController.addProfile(runningProfile.getId(), runningName, 1);

			WFProfile indoorProfile = new WFProfile(
					WorkoutProfile.BIKING_INDOOR_TRAINER,
					indoorName,
					indoorCfg);
			indoorProfile.save();
			dataController.addProfile(indoorProfile.getId(), indoorName, 61);

			WFProfile treadmillProfile = new WFProfile(
					WorkoutProfile.RUNNING_TREADMILL,
					treadmillName,
					treadmillCfg);
			treadmillProfile.save();
			dataController.addProfile(treadmillProfile.getId(), treadmillName, 5);
		} catch (SQLException e) {
			logSqlException("populateInitialData", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

		if (oldVersion < 4) {
			Logger.i(TAG, "onUpgrade-4");
			List<String> sqls = new ArrayList<>();
			// Adds the BikeType column to UserProfile. Existing rows get NULL for it.
			sqls.add("ALTER TABLE UserProfile ADD COLUMN `BikeType` INTEGER;");

			for (String sql : sqls) {
				database.execSQL(sql);
				Logger.info(TAG, "Executing:", sql);
			}
		}

		if (oldVersion < 5) {
			Logger.i(TAG, "onUpgrade-5");
		}

		if (oldVersion < 8) {
			Logger.i(TAG, "onUpgrade-8");
		}

		if (oldVersion < 9) {
			// Rebuilds five tables to match their current entity classes. Each table is renamed to
			// tmp, recreated from the class definition, filled from tmp with the old key column
			// copied into _ID, and then tmp is dropped. All five reuse the name tmp, so each DROP
			// must come before the next RENAME, and each table has its own BEGIN/COMMIT pair.
			Logger.i(TAG, "onUpgrade-9");
			try {
				List<String> sqls = new ArrayList<>();
				sqls.add("BEGIN TRANSACTION;");
				sqls.add("ALTER TABLE SegmentData RENAME TO tmp;");
				// getCreateTableStatements builds DDL from the entity class as it is when the
				// upgrade runs, so the rebuilt table takes that class's current column set.
				sqls.addAll(TableUtils.getCreateTableStatements(connectionSource, WFWorkoutLapDataDao.class));
				sqls.add("INSERT INTO SegmentData(_ID, WorkoutSegment) SELECT n, WorkoutSegment FROM tmp;");
				sqls.add("DROP TABLE tmp;");
				sqls.add("COMMIT;");
				sqls.add("BEGIN TRANSACTION;");
				sqls.add("ALTER TABLE TimeInterval RENAME TO tmp;");
				sqls.addAll(TableUtils.getCreateTableStatements(connectionSource, WFWorkoutIntervalDao.class));
				sqls.add("INSERT INTO TimeInterval(_ID, WorkoutSegment, WorkoutActive, StartTime, EndTime) SELECT e, WorkoutSegment, WorkoutActive, StartTime, EndTime FROM tmp;");
				sqls.add("DROP TABLE tmp;");
				sqls.add("COMMIT;");
				sqls.add("BEGIN TRANSACTION;");
				sqls.add("ALTER TABLE Workout RENAME TO tmp;");
				sqls.addAll(TableUtils.getCreateTableStatements(connectionSource, WFWorkoutDao.class));
				sqls.add("INSERT INTO Workout(_ID, SensorsPresent, SensorForCadence, SensorForDistance, WorkoutProfile, StrideSpeedAvg, StrideSpeedMin, StrideSpeedMax, StrideDist, GPSSpeedAvg, GPSSpeedMin, GPSSpeedMax, GPSDist, TotalDistance, AverageSpeed, Calories, CalBurnRate, HRTimeInZone1, HRTimeInZone2, HRTimeInZone3, HRTimeInZone4, HRTimeInZone5, StrideMin, StrideAvg, BikeSpeedDist, BikeSpeedMin, PwrDist, BikeSpeedMax, BikeSpeedAvg, PwrCadenceMax, PwrCadenceMin, StrideMax, PwrCadenceAvg, StartTime, PausedDuration, TotalDuration, BatteryAtStart, BatteryAtEnd, CadenceAvg, CadenceMax, CadenceMin, HeartrateAvg, HeartrateMax, HeartrateMin, PwrNormalizedPower, PwrPowerAvg, PwrPowerMax, PwrPowerMin, PwrTorqueAvg, PwrTorqueMax, PwrTorqueMin, PwrWork, PwrWSS, PwrSpeedAvg, PwrSpeedMin, PwrSpeedMax) SELECT ag, SensorsPresent, SensorForCadence, SensorForDistance, WorkoutProfile, StrideSpeedAvg, StrideSpeedMin, StrideSpeedMax, StrideDist, GPSSpeedAvg, GPSSpeedMin, GPSSpeedMax, GPSDist, TotalDistance, AverageSpeed, Calories, CalBurnRate, HRTimeInZone1, HRTimeInZone2, HRTimeInZone3, HRTimeInZone4, HRTimeInZone5, StrideMin, StrideAvg, BikeSpeedDist, BikeSpeedMin, PwrDist, BikeSpeedMax, BikeSpeedAvg, PwrCadenceMax, PwrCadenceMin, StrideMax, PwrCadenceAvg, StartTime, PausedDuration, TotalDuration, BatteryAtStart, BatteryAtEnd, CadenceAvg, CadenceMax, CadenceMin, HeartrateAvg, HeartrateMax, HeartrateMin, PwrNormalizedPower, PwrPowerAvg, PwrPowerMax, PwrPowerMin, PwrTorqueAvg, PwrTorqueMax, PwrTorqueMin, PwrWork, PwrWSS, PwrSpeedAvg, PwrSpeedMin, PwrSpeedMax FROM tmp;");
				sqls.add("DROP TABLE tmp;");
				sqls.add("COMMIT;");
				sqls.add("BEGIN TRANSACTION;");
				sqls.add("ALTER TABLE WorkoutProfile RENAME TO tmp;");
				sqls.addAll(TableUtils.getCreateTableStatements(connectionSource, WFProfile.class));
				sqls.add("INSERT INTO WorkoutProfile(_ID, Name, WorkoutType, DistanceDataSource, CadenceDataSource, SensorsUsedArray, GPSEnabled) SELECT b, Name, WorkoutType, DistanceDataSource, CadenceDataSource, SensorsUsedArray, GPSEnabled FROM tmp;");
				sqls.add("DROP TABLE tmp;");
				sqls.add("COMMIT;");
				sqls.add("BEGIN TRANSACTION;");
				sqls.add("ALTER TABLE WorkoutSegment RENAME TO tmp;");
				sqls.addAll(TableUtils.getCreateTableStatements(connectionSource, WFWorkoutLapDao.class));
				sqls.add("INSERT INTO WorkoutSegment(_ID, Data, Workout, StrideSpeedMin, StrideSpeedMax, StrideDist, GPSSpeedAvg, GPSSpeedMin, GPSSpeedMax, GPSDist, Calories, CalBurnRate, TotalDistance, AverageSpeed, StrideSpeedAvg, StrideMax, StartTime, StrideMin, StrideAvg, BikeSpeedDist, BikeSpeedMax, BikeSpeedMin, PausedDuration, TotalDuration, CadenceAvg, CadenceMax, CadenceMin, HeartrateAvg, HeartrateMax, HeartrateMin, PwrNormalizedPower, PwrPowerAvg, PwrPowerMax, PwrPowerMin, PwrTorqueAvg, PwrTorqueMax, PwrTorqueMin, PwrWork, PwrWSS, PwrSpeedAvg, PwrSpeedMin, PwrSpeedMax, PwrDist, PwrCadenceAvg, PwrCadenceMin, PwrCadenceMax, BikeSpeedAvg) SELECT X, Data, Workout, StrideSpeedMin, StrideSpeedMax, StrideDist, GPSSpeedAvg, GPSSpeedMin, GPSSpeedMax, GPSDist, Calories, CalBurnRate, TotalDistance, AverageSpeed, StrideSpeedAvg, StrideMax, StartTime, StrideMin, StrideAvg, BikeSpeedDist, BikeSpeedMax, BikeSpeedMin, PausedDuration, TotalDuration, CadenceAvg, CadenceMax, CadenceMin, HeartrateAvg, HeartrateMax, HeartrateMin, PwrNormalizedPower, PwrPowerAvg, PwrPowerMax, PwrPowerMin, PwrTorqueAvg, PwrTorqueMax, PwrTorqueMin, PwrWork, PwrWSS, PwrSpeedAvg, PwrSpeedMin, PwrSpeedMax, PwrDist, PwrCadenceAvg, PwrCadenceMin, PwrCadenceMax, BikeSpeedAvg FROM tmp;");
				sqls.add("DROP TABLE tmp;");
				sqls.add("COMMIT;");

				// Every statement is collected before any is executed. If generating DDL throws
				// SQLException, the catch below is reached with nothing yet run against the
				// database.
				for (String sql : sqls) {
					database.execSQL(sql);
					Logger.info(TAG, "Executing:", sql);
				}
			} catch (SQLException e) {
				logSqlException("onUpgrade-9", e);
			}
		}

		if (oldVersion < 10) {
			Logger.i(TAG, "onUpgrade-10");
			try {
				List<String> sql = new ArrayList<>();
				// The new page tables and their seed rows are written through ORMLite DAOs
				// immediately, before the SQL list below exists, so the rows are in place when the
				// UPDATE looks up PageConfiguration names.
				TableUtils.createTable(connectionSource, WFWorkoutPageBase.class);
				TableUtils.createTable(connectionSource, WFWorkoutPage.class);
				TableUtils.createTable(connectionSource, WFWorkoutPageCfg.class);
				TableUtils.createTable(connectionSource, WFWorkoutPageMapping.class);
				// seedPageConfigs may throw; in that case the catch skips all of this step's SQL.
				seedPageConfigs();

				sql.add("BEGIN TRANSACTION;");
				sql.add("ALTER TABLE WorkoutProfile ADD COLUMN `PageConfigurationID` INTEGER;");
				// Each profile gets the id of the configuration whose Name equals the profile name
				// followed by ' Pages'. For example, profile "Running" links to configuration
				// "Running Pages", and a profile with no matching name gets NULL.
				sql.add("UPDATE WorkoutProfile SET PageConfigurationID = (SELECT _ID FROM PageConfiguration WHERE PageConfiguration.Name = WorkoutProfile.Name||' Pages');");
				sql.add("COMMIT;");

				sql.add("BEGIN TRANSACTION;");
				sql.add("ALTER TABLE Workout ADD COLUMN `Name` VARCHAR;");
				sql.add("ALTER TABLE Workout ADD COLUMN `WorkoutType` VARCHAR;");
				// Copies the name and type from each workout's profile, joined through the
				// Workout.WorkoutProfile column, into the two new Workout columns.
				sql.add("UPDATE Workout SET Name = (SELECT Name FROM WorkoutProfile WHERE WorkoutProfile._ID = Workout.WorkoutProfile);");
				sql.add("UPDATE Workout SET WorkoutType = (SELECT WorkoutType FROM WorkoutProfile WHERE WorkoutProfile._ID = Workout.WorkoutProfile);");
				sql.add("COMMIT;");

				sql.add("BEGIN TRANSACTION;");
				sql.add("ALTER TABLE Workout RENAME TO tmp;");
				sql.addAll(TableUtils.getCreateTableStatements(connectionSource, WFWorkoutDao.class));
				// Both column lists name the same columns in the same order. Any column the
				// rebuilt table defines but this list omits gets its column default.
				sql.add("INSERT INTO Workout(" +
						"SensorForDistance, SensorForCadence, SensorsPresent, Calories, GPSDist, GPSSpeedAvg, GPSSpeedMax, GPSSpeedMin, " +
						"HeartrateAvg, HeartrateMax, HeartrateMin, HRTimeInZone1, HRTimeInZone2, HRTimeInZone3, HRTimeInZone4, HRTimeInZone5, " +
						"StrideSpeedMin, CadenceMin, AverageSpeed, CadenceMax, CadenceAvg, CalBurnRate, PausedDuration, BikeSpeedMin, BikeSpeedMax, BikeSpeedDist, " +
						"StartTime, TotalDistance, TotalDuration, BikeSpeedAvg, " +
						"PwrCadenceAvg, PwrCadenceMax, PwrCadenceMin, PwrDist, PwrNormalizedPower, PwrPowerAvg, PwrPowerMax, PwrPowerMin, " +
						"PwrSpeedAvg, PwrSpeedMax, PwrSpeedMin, PwrTorqueAvg, PwrTorqueMax, PwrTorqueMin, PwrWSS, PwrWork, " +
						"BatteryAtStart, BatteryAtEnd, StrideAvg, StrideDist, StrideMax, StrideMin, StrideSpeedAvg, StrideSpeedMax, " +
						"_ID, Name, WorkoutType)" +
						"SELECT SensorForDistance, SensorForCadence, SensorsPresent, Calories, GPSDist, GPSSpeedAvg, GPSSpeedMax, GPSSpeedMin, " +
						"HeartrateAvg, HeartrateMax, HeartrateMin, HRTimeInZone1, HRTimeInZone2, HRTimeInZone3, HRTimeInZone4, HRTimeInZone5, " +
						"StrideSpeedMin, CadenceMin, AverageSpeed, CadenceMax, CadenceAvg, CalBurnRate, PausedDuration, BikeSpeedMin, BikeSpeedMax, BikeSpeedDist, " +
						"StartTime, TotalDistance, TotalDuration, BikeSpeedAvg, " +
						"PwrCadenceAvg, PwrCadenceMax, PwrCadenceMin, PwrDist, PwrNormalizedPower, PwrPowerAvg, PwrPowerMax, PwrPowerMin, " +
						"PwrSpeedAvg, PwrSpeedMax, PwrSpeedMin, PwrTorqueAvg, PwrTorqueMax, PwrTorqueMin, PwrWSS, PwrWork, " +
						"BatteryAtStart, BatteryAtEnd, StrideAvg, StrideDist, StrideMax, StrideMin, StrideSpeedAvg, StrideSpeedMax, " +
						"_ID, Name, WorkoutType FROM tmp;");
				sql.add("DROP TABLE tmp;");
				sql.add("COMMIT;");

				// The statements run in list order, and each one is logged after it executes.
				for (String s : sql) {
					database.execSQL(s);
					Logger.info(TAG, "Executing:", s);
				}

			} catch (SQLException e) {
				logSqlException("onUpgrade-10", e);
			}
		}

		if (oldVersion < 11) {
			Logger.i(TAG, "onUpgrade-11");
			try {
				List<String> sqls = new ArrayList<>();
				// Adds the burn and burst zone columns to UserProfile and Workout, and creates a
				// BURN_BURST page row through the DAO before this SQL runs.
				sqls.add("ALTER TABLE UserProfile ADD COLUMN `HRZoneBurn` INTEGER;");
				sqls.add("ALTER TABLE UserProfile ADD COLUMN `HRZoneBurst` INTEGER;");
				sqls.add("ALTER TABLE Workout ADD COLUMN `HRTimeInBurnZone` INTEGER;");
				sqls.add("ALTER TABLE Workout ADD COLUMN `HRTimeInBurstZone` INTEGER;");
				sqls.add("ALTER TABLE Workout ADD COLUMN `HRZoneBurn` INTEGER;");
				sqls.add("ALTER TABLE Workout ADD COLUMN `HRZoneBurst` INTEGER;");
				Dao<WFWorkoutPage, Integer> pageDao = getDao(WFWorkoutPage.class);
				pageDao.create(new WFWorkoutPage(PageType.BURN_BURST));
				for (String sql : sqls) {
					database.execSQL(sql);
					Logger.info(TAG, "Executing:", sql);
				}
			} catch (SQLException e) {
				logSqlException("onUpgrade-11", e);
			}
		}

		// Appends the BURN_BURST page after the last page of every configuration. Example: a
		// configuration mapped at indexes 0, 1 and 3 gets the new page at 4. Configurations
		// seeded by version 10 already map it, so this runs only for databases at 10 or 11.
		if (oldVersion >= 10 && oldVersion < 12) {
			Logger.i(TAG, "onUpgrade-12");
			try {
				// pageConfigId -> maxPageIndex
				SparseArray<Integer> maxPageIndexes = new SparseArray<>();

				// Scans every mapping to find the highest page index per configuration. The
				// running maximum starts at 0, so a configuration whose only mapping sits at index
				// 0 keeps 0.
				for (WFWorkoutPageMapping mapping : WFWorkoutPageMapping.queryAll()) {
					int pageConfig = mapping.getPageConfiguration().getId();
					Integer pageIndex = maxPageIndexes.get(pageConfig);
					// A null entry means this is the first mapping seen for that configuration.
					if (pageIndex == null) {
						pageIndex = 0;
					}
					pageIndex = Math.max(pageIndex, mapping.getPageIndex());
					maxPageIndexes.put(pageConfig, pageIndex);
					Logger.verbose(TAG, "onUpgrade-12 pageConfig", pageConfig, "pageIndex=", pageIndex);
				}

				WFWorkoutPage burnBurstPage = null;
				// Takes the first BURN_BURST page in query order and stops there.
				List<WFWorkoutPage> pages = getAll(WFWorkoutPage.class);
				for (WFWorkoutPage page : pages) {
					if (page.getPageType() == PageType.BURN_BURST) {
						burnBurstPage = page;
						break;
					}
				}

				if (burnBurstPage != null) {
					Dao<WFWorkoutPageMapping, Integer> mappingsDao = getDao(WFWorkoutPageMapping.class);
					List<WFWorkoutPageCfg> pageConfigurations = getAll(WFWorkoutPageCfg.class);
					for (WFWorkoutPageCfg pageConfig : pageConfigurations) {
						int pageConfigId = pageConfig.getId();
						Integer pageIndex = maxPageIndexes.get(pageConfigId);
						// A configuration with no mappings never entered maxPageIndexes, so it is
						// logged as an error and left without the new page. Otherwise, for
						// example, a maximum of 4 places the new page at 5.
						if (pageIndex != null) {
							pageIndex++;
							Logger.verbose(TAG, "onUpgrade-12 adding burn&burst to", pageConfigId, "@", pageIndex);
							mappingsDao.create(new WFWorkoutPageMapping(pageConfig, burnBurstPage, pageIndex));
						} else {
							Logger.error(TAG, "onUpgrade-12 pageConfig", pageConfig, "not found in WFWorkoutPageMapping table");
						}
					}
				} else {
					Logger.warning(TAG, "onUpgrade-12 burnBurstPage was not found");
				}
			} catch (SQLException e) {
				logSqlException("onUpgrade-12", e);
			}
		}

		if (oldVersion < 13) {
			Logger.i(TAG, "onUpgrade-13");
			try {
				List<String> sqls = new ArrayList<>();

				// Creates the two running smoothness page rows; step 14 below appends only
				// RUNNING_SMOOTHNESS to configurations. The same ten running-dynamics columns are
				// then added to Workout and to WorkoutSegment.
				Dao<WFWorkoutPage, Integer> pageDao = getDao(WFWorkoutPage.class);
				pageDao.create(new WFWorkoutPage(PageType.RUNNING_SMOOTHNESS));
				pageDao.create(new WFWorkoutPage(PageType.RUNNING_SMOOTHNESS_DETAIL));

				sqls.add("ALTER TABLE Workout ADD COLUMN `GroundContactTimeAvg` REAL;");
				sqls.add("ALTER TABLE Workout ADD COLUMN `GroundContactTimeMin` REAL;");
				sqls.add("ALTER TABLE Workout ADD COLUMN `GroundContactTimeMax` REAL;");
				sqls.add("ALTER TABLE Workout ADD COLUMN `VerticalOscillationAvg` REAL;");
				sqls.add("ALTER TABLE Workout ADD COLUMN `VerticalOscillationMin` REAL;");
				sqls.add("ALTER TABLE Workout ADD COLUMN `VerticalOscillationMax` REAL;");
				sqls.add("ALTER TABLE Workout ADD COLUMN `SmoothnessAvg` REAL;");
				sqls.add("ALTER TABLE Workout ADD COLUMN `SmoothnessMin` REAL;");
				sqls.add("ALTER TABLE Workout ADD COLUMN `SmoothnessMax` REAL;");
				sqls.add("ALTER TABLE Workout ADD COLUMN `MotionCount` INTEGER;");

				sqls.add("ALTER TABLE WorkoutSegment ADD COLUMN `GroundContactTimeAvg` REAL;");
				sqls.add("ALTER TABLE WorkoutSegment ADD COLUMN `GroundContactTimeMin` REAL;");
				sqls.add("ALTER TABLE WorkoutSegment ADD COLUMN `GroundContactTimeMax` REAL;");
				sqls.add("ALTER TABLE WorkoutSegment ADD COLUMN `VerticalOscillationAvg` REAL;");
				sqls.add("ALTER TABLE WorkoutSegment ADD COLUMN `VerticalOscillationMin` REAL;");
				sqls.add("ALTER TABLE WorkoutSegment ADD COLUMN `VerticalOscillationMax` REAL;");
				sqls.add("ALTER TABLE WorkoutSegment ADD COLUMN `SmoothnessAvg` REAL;");
				sqls.add("ALTER TABLE WorkoutSegment ADD COLUMN `SmoothnessMin` REAL;");
				sqls.add("ALTER TABLE WorkoutSegment ADD COLUMN `SmoothnessMax` REAL;");
				sqls.add("ALTER TABLE WorkoutSegment ADD COLUMN `MotionCount` INTEGER;");

				for (String sql : sqls) {
					database.execSQL(sql);
					Logger.info(TAG, "Executing:", sql);
				}
				sqls.clear();
			} catch (SQLException e) {
				logSqlException("onUpgrade-13", e);
			}
		}

		if (oldVersion < 14) {
			// Appends RUNNING_SMOOTHNESS after the last page of each configuration used by a
			// profile whose type category is RUNNING. Configurations used by other categories, or
			// by no profile, are left unchanged.
			Logger.i(TAG, "onUpgrade-14");
			try {
				// The profiles are loaded once and scanned for every mapping, so the work grows
				// with mappings times profiles.
				List<WFProfile> profiles = getAll(WFProfile.class);

				SparseArray<Integer> maxPageIndexes = new SparseArray<>();
				for (WFWorkoutPageMapping mapping : WFWorkoutPageMapping.queryAll()) {
					int pageConfig = mapping.getPageConfiguration().getId();

					// The flag starts false, so a mapping whose configuration belongs to no
					// profile is never counted.
					boolean pagesAreForRunningProfile = false;
					for (WFProfile profile : profiles) {
						WFWorkoutPageCfg profilePageCfg = profile.getPageConfig();
						if (profilePageCfg != null) {
							if (profilePageCfg.getId() == pageConfig) {
								WFProfile.Category profileType = profile.getType().getCategory();
								Logger.debug(TAG, "onUpgrade-14 profile is", profile.getName(), profileType);
								// only the first profile using this page configuration decides
								pagesAreForRunningProfile = profileType == WFProfile.Category.RUNNING;
								break;
							}
						}
					}
					// Only running configurations get an entry, and that entry is what the loop
					// below uses to decide where to add the page.
					if (pagesAreForRunningProfile) {
						Integer pageIndex = maxPageIndexes.get(pageConfig);
						if (pageIndex == null) {
							pageIndex = 0;
						}
						pageIndex = Math.max(pageIndex, mapping.getPageIndex());
						maxPageIndexes.put(pageConfig, pageIndex);
						Logger.verbose(TAG, "onUpgrade-14 pageConfig", pageConfig, "pageIndex=", pageIndex);
					}
				}

				WFWorkoutPage smoothnessPage = null;
				// Takes the first RUNNING_SMOOTHNESS page in query order; step 13 has created one
				// by this point unless it failed.
				List<WFWorkoutPage> pages = getAll(WFWorkoutPage.class);
				for (WFWorkoutPage page : pages) {
					if (page.getPageType() == PageType.RUNNING_SMOOTHNESS) {
						smoothnessPage = page;
						break;
					}
				}

				if (smoothnessPage != null) {
					Dao<WFWorkoutPageMapping, Integer> mappingsDao = getDao(WFWorkoutPageMapping.class);
					List<WFWorkoutPageCfg> pageConfigurations = getAll(WFWorkoutPageCfg.class);
					for (WFWorkoutPageCfg pageConfig : pageConfigurations) {
						int pageConfigId = pageConfig.getId();
						Integer pageIndex = maxPageIndexes.get(pageConfigId);
						// For example, a running configuration whose highest index is 4 gets the
						// smoothness page at index 5.
						if (pageIndex != null) {
							pageIndex++;
							Logger.verbose(TAG, "onUpgrade-14 adding Smoothness to", pageConfigId, "@", pageIndex);
							mappingsDao.create(new WFWorkoutPageMapping(pageConfig, smoothnessPage, pageIndex));
						} else {
							Logger.notice(TAG, "onUpgrade-14 pageConfig", pageConfig, "not updated as its not a RUNNING workout");
						}
					}
				} else {
					Logger.warning(TAG, "onUpgrade-14 Smoothness was not found");
				}
			} catch (SQLException e) {
				logSqlException("onUpgrade-14", e);
			}
		}

		if (oldVersion < 15) {
			Logger.i(TAG, "onUpgrade-15");
		}

		if (oldVersion < 16) {
			Logger.i(TAG, "onUpgrade-16");
		}

		if (oldVersion < 17) {
			Logger.i(TAG, "onUpgrade-17");
		}

		if (oldVersion < 18) {
			Logger.i(TAG, "onUpgrade-18");

			// Adds temperature, elevation, grade, pressure and climb columns to both Workout and
			// WorkoutSegment; ElevationType is added only to Workout. No java.sql.SQLException is
			// declared on this path, so there is no try/catch here.
			List<String> sqls = new ArrayList<>();

			sqls.add("ALTER TABLE Workout ADD COLUMN `TempAvg` REAL;");
			sqls.add("ALTER TABLE Workout ADD COLUMN `TempMin` REAL;");
			sqls.add("ALTER TABLE Workout ADD COLUMN `TempMax` REAL;");

			sqls.add("ALTER TABLE Workout ADD COLUMN `DeviceElevationAvg` REAL;");
			sqls.add("ALTER TABLE Workout ADD COLUMN `DeviceElevationMin` REAL;");
			sqls.add("ALTER TABLE Workout ADD COLUMN `DeviceElevationMax` REAL;");

			sqls.add("ALTER TABLE Workout ADD COLUMN `GpsElevationAvg` REAL;");
			sqls.add("ALTER TABLE Workout ADD COLUMN `GpsElevationMin` REAL;");
			sqls.add("ALTER TABLE Workout ADD COLUMN `GpsElevationMax` REAL;");

			sqls.add("ALTER TABLE Workout ADD COLUMN `DeviceGradeAvg` REAL;");
			sqls.add("ALTER TABLE Workout ADD COLUMN `DeviceGradeMax` REAL;");
			sqls.add("ALTER TABLE Workout ADD COLUMN `DeviceGradeMin` REAL;");

			sqls.add("ALTER TABLE Workout ADD COLUMN `GpsGradeAvg` REAL;");
			sqls.add("ALTER TABLE Workout ADD COLUMN `GpsGradeMax` REAL;");
			sqls.add("ALTER TABLE Workout ADD COLUMN `GpsGradeMin` REAL;");

			sqls.add("ALTER TABLE Workout ADD COLUMN `PressureAvg` REAL;");
			sqls.add("ALTER TABLE Workout ADD COLUMN `PressureMin` REAL;");
			sqls.add("ALTER TABLE Workout ADD COLUMN `PressureMax` REAL;");

			sqls.add("ALTER TABLE Workout ADD COLUMN `DeviceClimb` REAL;");
			sqls.add("ALTER TABLE Workout ADD COLUMN `GpsClimb` REAL;");
			sqls.add("ALTER TABLE Workout ADD COLUMN `ElevationType` INTEGER;");

			sqls.add("ALTER TABLE WorkoutSegment ADD COLUMN `TempAvg` REAL;");
			sqls.add("ALTER TABLE WorkoutSegment ADD COLUMN `TempMin` REAL;");
			sqls.add("ALTER TABLE WorkoutSegment ADD COLUMN `TempMax` REAL;");

			sqls.add("ALTER TABLE WorkoutSegment ADD COLUMN `DeviceElevationAvg` REAL;");
			sqls.add("ALTER TABLE WorkoutSegment ADD COLUMN `DeviceElevationMin` REAL;");
			sqls.add("ALTER TABLE WorkoutSegment ADD COLUMN `DeviceElevationMax` REAL;");

			sqls.add("ALTER TABLE WorkoutSegment ADD COLUMN `GpsElevationAvg` REAL;");
			sqls.add("ALTER TABLE WorkoutSegment ADD COLUMN `GpsElevationMin` REAL;");
			sqls.add("ALTER TABLE WorkoutSegment ADD COLUMN `GpsElevationMax` REAL;");

			sqls.add("ALTER TABLE WorkoutSegment ADD COLUMN `DeviceGradeAvg` REAL;");
			sqls.add("ALTER TABLE WorkoutSegment ADD COLUMN `DeviceGradeMax` REAL;");
			sqls.add("ALTER TABLE WorkoutSegment ADD COLUMN `DeviceGradeMin` REAL;");

			sqls.add("ALTER TABLE WorkoutSegment ADD COLUMN `GpsGradeAvg` REAL;");
			sqls.add("ALTER TABLE WorkoutSegment ADD COLUMN `GpsGradeMax` REAL;");
			sqls.add("ALTER TABLE WorkoutSegment ADD COLUMN `GpsGradeMin` REAL;");

			sqls.add("ALTER TABLE WorkoutSegment ADD COLUMN `PressureAvg` REAL;");
			sqls.add("ALTER TABLE WorkoutSegment ADD COLUMN `PressureMin` REAL;");
			sqls.add("ALTER TABLE WorkoutSegment ADD COLUMN `PressureMax` REAL;");

			sqls.add("ALTER TABLE WorkoutSegment ADD COLUMN `DeviceClimb` REAL;");
			sqls.add("ALTER TABLE WorkoutSegment ADD COLUMN `GpsClimb` REAL;");

			for (String sql : sqls) {
				database.execSQL(sql);
				Logger.info(TAG, "Executing:", sql);
			}
			sqls.clear();
		}

		if (oldVersion < 19) {
			// Creates a new ELEVATION page and appends it after the last page of every
			// configuration used by an outdoor profile.
			Logger.i(TAG, "onUpgrade-19");

			try {

				Dao<WFWorkoutPage, Integer> pageDao = getDao(WFWorkoutPage.class);
				WFWorkoutPage elevationPage = new WFWorkoutPage(PageType.ELEVATION);
				// The new row is kept and linked directly below, instead of being searched for as
				// in steps 12 and 14.
				pageDao.create(elevationPage);

				List<WFProfile> profiles = getAll(WFProfile.class);

				SparseArray<Integer> maxPageIndexes = new SparseArray<>();
				for (WFWorkoutPageMapping mapping : WFWorkoutPageMapping.queryAll()) {
					int pageConfig = mapping.getPageConfiguration().getId();

					boolean pagesAreForOutdoorProfile = false;
					for (WFProfile profile : profiles) {
						WFWorkoutPageCfg profilePageCfg = profile.getPageConfig();
						if (profilePageCfg != null) {
							if (profilePageCfg.getId() == pageConfig) {
								boolean isOutdoor = profile.getType().isOutdoor();
								Logger.verbose(TAG, "onUpgrade-19 profile is", profile.getName(), "pagesIsOutdoor=", isOutdoor);
								// only the first profile using this page configuration decides
								pagesAreForOutdoorProfile = isOutdoor;
								break;
							}
						}
					}
					// The maximum index is tracked only for configurations whose first matching
					// profile reports isOutdoor(); every other configuration keeps no entry and is
					// skipped below.
					if (pagesAreForOutdoorProfile) {
						Integer pageIndex = maxPageIndexes.get(pageConfig);
						if (pageIndex == null) {
							pageIndex = 0;
						}
						pageIndex = Math.max(pageIndex, mapping.getPageIndex());
						maxPageIndexes.put(pageConfig, pageIndex);
						Logger.verbose(TAG, "onUpgrade-19 pageConfig", pageConfig, "pageIndex=", pageIndex);
					}
				}

				Dao<WFWorkoutPageMapping, Integer> mappingsDao = getDao(WFWorkoutPageMapping.class);
				List<WFWorkoutPageCfg> pageConfigurations = getAll(WFWorkoutPageCfg.class);
				for (WFWorkoutPageCfg pageConfig : pageConfigurations) {
					int pageConfigId = pageConfig.getId();
					Integer pageIndex = maxPageIndexes.get(pageConfigId);
					// For example, an outdoor configuration whose highest index is 6 gets the
					// elevation page at 7.
					if (pageIndex != null) {
						pageIndex++;
						Logger.verbose(TAG, "onUpgrade-19 adding Elevation to", pageConfigId, "@", pageIndex);
						mappingsDao.create(new WFWorkoutPageMapping(pageConfig, elevationPage, pageIndex));
					} else {
						Logger.notice(TAG, "onUpgrade-19 pageConfig", pageConfig, "not updated as its not an outdoor workout profile");
					}
				}
			} catch (SQLException e) {
				logSqlException("onUpgrade-19", e);
			}
		}

		if (oldVersion < 20) {
			Logger.i(TAG, "onUpgrade-20");
		}

		if (oldVersion < 22) {
			Logger.i(TAG, "onUpgrade-22");
		}
	}

	/**
	 * Public alias that passes straight through to getById.
	 */
	@Deprecated
	@Nullable
	public <T> T getEntity(@NonNull Class<T> clazz, int id) {
		return getById(clazz, id);
	}

	@Nullable
	private <T> T getById(@NonNull Class<T> clazz, int id) {
		T r = null;
		try {
			Dao<T, Integer> dao = getDao(clazz);
			r = dao.queryForId(id);
			logDebug("get", id, clazz.getSimpleName(), r);
		} catch (SQLException e) {
			logSqlException("get", e);
		}
		return r;
	}

	@NonNull
	public <T> List<T> getAll(@NonNull Class<T> clazz) {
		return getAllOrdered(clazz, null, false);
	}

	@NonNull
	public <T> List<T> getAllOrdered(@NonNull Class<T> clazz, @Nullable String col, boolean isAscending) {
		List<T> r;
		try {
			if (col == null) {
				r = getDao(clazz).queryForAll();
			} else {
				r = getDao(clazz).queryBuilder().orderBy(col, isAscending).query();
			}
		} catch (SQLException e) {
			logSqlException("getAll", e);
			r = new ArrayList<>();
		}
		return r;
	}

	@NonNull
	public <T> List<T> getWhereEq(@NonNull Class<T> clazz, @NonNull String column, @NonNull Object value) {
		return queryAllWhereAnd(clazz, new QueryCondition(column, value));
	}

	public <T> int getCount(@NonNull Class<T> clazz) {
		// countOf returns a long, which is narrowed to int. Returns 0 when the count fails.
		try {
			return (int) getDao(clazz).countOf();
		} catch (SQLException e) {
			logSqlException("getCount", e);
			return 0;
		}
	}

	@Nullable
	public WFWorkoutDao getWorkout(int id) {
		return getById(WFWorkoutDao.class, id);
	}

	@NonNull
	public List<WFWorkoutDao> getWorkouts() {
		// Sorted by StartTime descending, so the most recently started workout is first.
		return getAllOrdered(WFWorkoutDao.class, "StartTime", false);
	}

	@Nullable
	public WFWorkoutDao getLastWorkout() {
		try {
			Dao<WFWorkoutDao, Integer> dao = getDao(WFWorkoutDao.class);
			QueryBuilder<WFWorkoutDao, Integer> qb = dao.queryBuilder().orderBy("_ID", false).limit(1L);
			List<WFWorkoutDao> workouts = dao.query(qb.prepare());
			return workouts == null || workouts.isEmpty() ? null : workouts.get(0);
		} catch (SQLException e) {
			logSqlException("queryLastWorkout", e);
			return null;
		}
	}

	@Nullable
	public WFProfile getProfile(int id) {
		return getById(WFProfile.class, id);
	}

	@NonNull
	public List<WFProfile> getProfiles() {
		return getAll(WFProfile.class);
	}

	@Nullable
	public WFWorkoutPageCfg getPageConfig(int id) {
		return getById(WFWorkoutPageCfg.class, id);
	}

	@Nullable
	public WFWorkoutPage getPage(int id) {
		return getById(WFWorkoutPage.class, id);
	}

    @NonNull
    public Map<PageType, WFWorkoutPage> getPagesByType() {
        List<WFWorkoutPage> pages = getAll(WFWorkoutPage.class);
        Map<PageType, WFWorkoutPage> result = new HashMap<>();
        for (WFWorkoutPage page : pages) {
            result.put(page.getPageType(), page);
        }
        return result;
    }

	@NonNull
	public List<WFWorkoutPageMapping> getPageMappings() {
		return getAll(WFWorkoutPageMapping.class);
	}

	public <T> void updateObject(@NonNull T object) {
		// The DAO is picked by the object's runtime class, so an instance of a subclass goes to
		// that subclass's DAO. The count of changed rows is only logged, not returned.
		try {
			Dao<T, Integer> dao = getDao((Class<T>) object.getClass());
			int i = dao.update(object);
			logDebug("update", object.getClass().getSimpleName(), object, "result", i);
		} catch (SQLException e) {
			logSqlException("update", e);
		}
	}

	public <T> void createObject(@NonNull T object) {
		// Inserts through the DAO of the object's runtime class. The result count goes only to the
		// debug log.
		try {
			Dao<T, Integer> dao = getDao((Class<T>) object.getClass());
			int i = dao.create(object);
			logDebug("create", object.getClass().getSimpleName(), object, "result", i);
		} catch (SQLException e) {
			logSqlException("create", e);
		}
	}

	public <T> void createOrUpdateObject(@NonNull T object) {
		// The log text says whether the DAO inserted, updated or made no change to the row.
		try {
			Dao<T, Integer> dao = getDao((Class<T>) object.getClass());
			Dao.CreateOrUpdateStatus status = dao.createOrUpdate(object);
			String doneText = status.isCreated() ? "created" : status.isUpdated() ? "updated" : "no change";
			logDebug("createOrUpdate", object.getClass().getSimpleName(), object, doneText);
		} catch (SQLException e) {
			logSqlException("createOrUpdate", e);
		}
	}

	public <T> void deleteObject(@NonNull T object) {
		// Deletes the row matching this object. The number of rows removed is only logged, and
		// failures are logged without being rethrown.
		try {
			Dao<T, Integer> dao = getDao((Class<T>) object.getClass());
			int i = dao.delete(object);
			logDebug("delete", object.getClass().getSimpleName(), object, "result", i);
		} catch (SQLException e) {
			logSqlException("delete", e);
		}
	}

	/**
	 * Seeds the page tables during upgrade step 10. It creates 11 pages, including BURN_BURST but
	 * not ELEVATION, plus three configurations with their mappings. It throws SQLException to its
	 * caller, so that step's catch handles the failure.
	 */
	private void seedPageConfigs() throws SQLException {
		Dao<WFWorkoutPage, Integer> pageDao = getDao(WFWorkoutPage.class);
		WFWorkoutPage simplePage = new WFWorkoutPage(PageType.SIMPLE);
		pageDao.create(simplePage);
		WFWorkoutPage mediumPage = new WFWorkoutPage(PageType.MEDIUM);
		pageDao.create(mediumPage);
		pageDao.create(new WFWorkoutPage(PageType.DETAILED));
		WFWorkoutPage mapPage = new WFWorkoutPage(PageType.MAP);
		pageDao.create(mapPage);
		WFWorkoutPage hrPage = new WFWorkoutPage(PageType.HEART_RATE);
		pageDao.create(hrPage);
		WFWorkoutPage burnBurstPage = new WFWorkoutPage(PageType.BURN_BURST);
		pageDao.create(burnBurstPage);
		pageDao.create(new WFWorkoutPage(PageType.BIKE_POWER));
		WFWorkoutPage spPage = new WFWorkoutPage(PageType.SIMPLE_POWER);
		pageDao.create(spPage);
		WFWorkoutPage kickrPage = new WFWorkoutPage(PageType.KICKR);
		pageDao.create(kickrPage);
		pageDao.create(new WFWorkoutPage(PageType.RUNNING_SMOOTHNESS));
		pageDao.create(new WFWorkoutPage(PageType.RUNNING_SMOOTHNESS_DETAIL));

		// Configuration names are built the same way as in populateInitialData, but here the
		// indoor configuration takes its name from the workout_type_cycling_indoor resource.
		String pageSuffix = ctx.getString(R.string.page_configuration_default_name_suffix);

		Dao<WFWorkoutPageCfg, Integer> pageCfgDao = getDao(WFWorkoutPageCfg.class);
		WFWorkoutPageCfg cyclingCfg = new WFWorkoutPageCfg(ctx.getString(R.string.workout_type_cycling) + " " + pageSuffix, 1);
		pageCfgDao.create(cyclingCfg);
		WFWorkoutPageCfg runningCfg = new WFWorkoutPageCfg(ctx.getString(R.string.workout_type_running) + " " + pageSuffix, 1);
		pageCfgDao.create(runningCfg);
		WFWorkoutPageCfg indoorCfg = new WFWorkoutPageCfg(ctx.getString(R.string.workout_type_cycling_indoor) + " " + pageSuffix, 0);
		pageCfgDao.create(indoorCfg);

		// The page order per configuration is cycling 0 to 3, running 0 to 4 and indoor 0 to 4,
		// with the burn and burst page in each.
		Dao<WFWorkoutPageMapping, Integer> mappingDao = getDao(WFWorkoutPageMapping.class);
		mappingDao.create(new WFWorkoutPageMapping(cyclingCfg, mapPage, 0));
		mappingDao.create(new WFWorkoutPageMapping(cyclingCfg, simplePage, 1));
		mappingDao.create(new WFWorkoutPageMapping(cyclingCfg, mediumPage, 2));
		mappingDao.create(new WFWorkoutPageMapping(cyclingCfg, burnBurstPage, 3));
		mappingDao.create(new WFWorkoutPageMapping(runningCfg, mapPage, 0));
		mappingDao.create(new WFWorkoutPageMapping(runningCfg, simplePage, 1));
		mappingDao.create(new WFWorkoutPageMapping(runningCfg, mediumPage, 2));
		mappingDao.create(new WFWorkoutPageMapping(runningCfg, hrPage, 3));
		mappingDao.create(new WFWorkoutPageMapping(runningCfg, burnBurstPage, 4));
		mappingDao.create(new WFWorkoutPageMapping(indoorCfg, simplePage, 0));
		mappingDao.create(new WFWorkoutPageMapping(indoorCfg, mediumPage, 1));
		mappingDao.create(new WFWorkoutPageMapping(indoorCfg, burnBurstPage, 2));
		mappingDao.create(new WFWorkoutPageMapping(indoorCfg, spPage, 3));
		mappingDao.create(new WFWorkoutPageMapping(indoorCfg, kickrPage, 4));
	}

	public void deleteProfile(@NonNull WFProfile profile) {
		// Removes only the profile row, through deleteObject.
		deleteObject(profile);
	}

	private <T> void refreshEntity(@NonNull T object) {
		// Reloads the given object's fields from its stored row by id, using the DAO of its
		// runtime class. A failure is logged and leaves the object as it was.
		try {
			Dao<T, Integer> dao = getDao((Class<T>) object.getClass());
			dao.refresh(object);
		} catch (SQLException e) {
			logSqlException("refresh", e);
		}
	}

	public void refreshPageConfig(@NonNull WFWorkoutPageCfg pageConfig) {
		// Re-reads the configuration's stored state into the same instance through refreshEntity.
		refreshEntity(pageConfig);
	}

	public void refreshProfile(@NonNull WFProfile profile) {
		// Re-reads the profile's stored state into the same instance through refreshEntity.
		refreshEntity(profile);
	}
}
