/*
 * Provides a base for app SQLite databases built on OrmLite, where each subclass supplies its
 * table classes and a log tag, and onCreate builds one table per class. The generic create,
 * update, delete and query methods fetch a Dao for the record's class with getDao. Optional
 * SortDefn and ColVal filters are turned into a QueryBuilder and Where clause. An SQLException is
 * never thrown to callers: it goes to trackSQLException and the method returns an empty list,
 * null, 0, false or FAILED. A per-class row count cache, guarded by ML, is kept in step by the
 * write methods, and two static flags switch database access and verbose logging for every
 * instance at once.
 */
package com.ralrevio.support.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.support.cloud.CloudParticipantDao;
import com.ralrevio.support.cloud.CloudWorkoutDao;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base implementation for all ORM databases.
 */
public abstract class StdDatabase extends OrmLiteSqliteOpenHelper {
	
	// ===========================================================================================
	// Statics
	// =========================================================================================== 
	
	private static final String TAG = "StdDatabase";
	
	/**
	 * Static, so it is shared by every database instance; it only gates the Log.v lines and the
	 * createTableIfNotExists warning, while Log.d and Log.e calls are still made.
	 */
	private static boolean sLoggingEnabled = true;
	
	/**
	 * The change itself is always logged, whatever the current flag value.
	 */
	public static void enableLogging(boolean enabled) {
		Log.d(TAG, "enableLogging", enabled);
		sLoggingEnabled = enabled;
	}
	
	/**
	 * When false, most methods return at once with their empty result (empty list, null, 0, false
	 * or FAILED) without touching the database; getCount has no check of its own but its
	 * queryCount call returns 0, which would then be cached for that class.
	 */
	private static boolean sDatabaseAccessEnabled = true;
	
	public static void enableDatabaseAccess(boolean enabled) {
		Log.d(TAG, "enableDatabaseAccess", enabled);
		sDatabaseAccessEnabled = enabled;
	}
	
	// ===========================================================================================
	// Interfaces To Be Implemented
	// ===========================================================================================
	
	protected abstract Collection<Class<?>> getDatabaseClasses();
	
	/**
	 * Log tag for most instance logging; the static TAG is used instead by the static methods,
	 * getCount and populateWhere.
	 */
	protected abstract String TAG();
	
	// ===========================================================================================
	// Data Types
	// ===========================================================================================	
	
	/**
	 * Cached table counts, guarded by synchronizing on this object.
	 */
	private static class MustLock {
		/**
		 * Keyed by record class; a missing key means the count is unknown and is read from the
		 * database on the next getCount or incrementCount.
		 */
		final Map<Class<? extends StdDao>, Integer> counts = new HashMap<Class<? extends StdDao>, Integer>();
	}
	
	/**
	 * One lock object per database instance, so counts are never shared between two StdDatabase
	 * objects.
	 */
	private final MustLock ML = new MustLock();

	// ===========================================================================================
	// Methods
	// ===========================================================================================

	private final Context mContext;

	/**
	 * The context is kept only so getContext can return it; everything else is handed to
	 * OrmLiteSqliteOpenHelper.
	 */
	public StdDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		mContext = context;
	}

	/**
	 * Deletes every row but keeps the table; the cached count is dropped only after the clear
	 * succeeds, so after a failure the old count stays cached.
	 */
	public void clearTable(Class<?> classz) {
		if (!sDatabaseAccessEnabled) return;
		
		Log.d(TAG(), "clearTable", classz.getSimpleName());
		
		try {
			TableUtils.clearTable(connectionSource, classz);
			clearCount(classz);
		} catch (SQLException e) {
			trackSQLException("clearTable", e);
		}
	}

	/**
	 * Fails if the record already exists.
	 */
	@SuppressWarnings("unchecked")
	public <T extends StdDao> void create(final T stdDao) {
		// Raw Dao types are used because the record class is only known at runtime; dao.create
		// returns the number of rows inserted, and the count cache is bumped only when that number
		// is exactly 1. A failed insert, such as a duplicate, is logged and swallowed.
		if (!sDatabaseAccessEnabled) return;
		
		try {
			Class<? extends StdDao> classz = stdDao.getClass();
			Dao dao = getDao(classz);
			int insert = dao.create(stdDao);
			if (insert == 1) incrementCount(classz);
			
			if (sLoggingEnabled) Log.v(TAG(), "create", stdDao, (insert == 1) ? "ok" : "failed");
		} catch (SQLException e) {
			trackSQLException("createOrUpdate", e);
		}
	}

	/**
	 * Returns true for CREATED or UPDATED and false for FAILED, which also covers the no-change
	 * case.
	 */
	public <T extends StdDao> boolean createOrUpdate(final T stdDao) {
		@StdDatabaseCreateOrUpdateResult.StdDatabaseCreateOrUpdateResultEnum
		int result =  createOrUpdateWithResult(stdDao);
		
		return StdDatabaseCreateOrUpdateResult.isChanged(result);
	}

	@SuppressWarnings("unchecked")
	@StdDatabaseCreateOrUpdateResult.StdDatabaseCreateOrUpdateResultEnum
	public <T extends StdDao> int createOrUpdateWithResult(final T stdDao) {
		if (!sDatabaseAccessEnabled) return StdDatabaseCreateOrUpdateResult.FAILED;
		
		try {
			Class<? extends StdDao> classz = stdDao.getClass();
			Dao dao = getDao(classz);
			// OrmLite inserts when no row has the object's id and updates the row otherwise,
			// reporting which one happened in the status.
			Dao.CreateOrUpdateStatus createOrUpdate = dao.createOrUpdate(stdDao);
			
			if (sLoggingEnabled) {
				String status = createOrUpdate.isCreated() ? "created" : createOrUpdate.isUpdated() ? "updated" : "no change";
				Log.v(TAG(), "createOrUpdate", stdDao, status);
			}
			
			// Only an insert changes the row count, so updates leave the cache untouched.
			if (createOrUpdate.isCreated()) {
				incrementCount(classz);
				return StdDatabaseCreateOrUpdateResult.CREATED;
			} else if (createOrUpdate.isUpdated()) {
				return StdDatabaseCreateOrUpdateResult.UPDATED;
			} else {
				// A status that is neither created nor updated is reported as FAILED, so a
				// no-change result and an error look the same to callers.
				return StdDatabaseCreateOrUpdateResult.FAILED;
			}
		} catch (SQLException e) {
			trackSQLException("createOrUpdate", e);
			return StdDatabaseCreateOrUpdateResult.FAILED;
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends StdDao> boolean delete(final T stdDao) {
		// Any deletion drops the cached count rather than decrementing it, so the next getCount
		// runs a real COUNT. The result is true only when exactly one row went: two deleted rows
		// give false, though the cache is still cleared.
		if (!sDatabaseAccessEnabled) return false;
		
		try {
			Dao dao = getDao(stdDao.getClass());
			int delete = dao.delete(stdDao);
			if (delete > 0) clearCount(stdDao.getClass());

			boolean deleted = (delete == 1);
			if (sLoggingEnabled) Log.v(TAG(), "delete", stdDao, deleted ? "ok" : "not found");
			return deleted;
		} catch (SQLException e) {
			trackSQLException("delete", e);
			return false;
		}
	}

	public Context getContext() {
		return mContext;
	}
	
	public boolean isLoggingEnabled() {
		return sLoggingEnabled;
	}

	/**
	 * Runs when the database file is first created; each class from getDatabaseClasses gets a
	 * table in iteration order, and because createTable catches its own errors a failing table
	 * does not stop the rest.
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		if (!sDatabaseAccessEnabled) return;
		
		Log.d(TAG(), "onCreate");
		
		Collection<Class<?>> databaseClasses = getDatabaseClasses();
		for (Class<?> classz : databaseClasses) {
			createTable(classz);
		}
	}

	/**
	 * Only logs; a subclass that needs schema changes can override this and call the update
	 * helpers below.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		if (!sDatabaseAccessEnabled) return;
		
		Log.d(TAG(), "onUpgrade", oldVersion, "to", newVersion);
	}
	
	/**
	 * A null sortDefn leaves the order to the database. The WHERE clause is added only if at least
	 * one ColVal is non-null, so filters that are all null return every row.
	 */
	public <T extends StdDao> List<T> query(Class<T> classz, SortDefn sortDefn, ColVal... colVals) {
		if (!sDatabaseAccessEnabled) return new ArrayList<T>();
		
		try {
			Dao<T, Integer> dao = getDao(classz);
			
			QueryBuilder<T,Integer> qb = dao.queryBuilder();
			if (sortDefn != null)
				qb.orderBy(sortDefn.column, sortDefn.ascending);
			
			if (hasAtLeastOneNonNullColVal(colVals)) {
				Where<T,Integer> where = qb.where();
				populateWhere(where, colVals);
			}
			
			List<T> query = qb.query();
			if (sLoggingEnabled) Log.v(TAG(), "query", classz.getSimpleName(), ColVal.str(colVals), "returned " + query.size() + " results");
			return query;
		} catch (SQLException e) {
			trackSQLException("query", e);
			return new ArrayList<T>();
		}
	}
	
	/**
	 * No filter, sort or logging; every row of the table is loaded.
	 */
	public <T extends StdDao> List<T> queryAll(Class<T> classz) {
		if (!sDatabaseAccessEnabled) return new ArrayList<T>();
		
		try {
			Dao<T, Integer> dao = getDao(classz);
			return dao.queryForAll();
		} catch (SQLException e) {
			trackSQLException("queryAll", e);
			return new ArrayList<T>();
		}
	}
	
	/**
	 * Unlike query, sortDefn is used without a null check, so callers must pass one.
	 */
	public <T extends StdDao> List<T> queryAll(Class<T> classz, SortDefn sortDefn) {
		if (!sDatabaseAccessEnabled) return new ArrayList<T>();
		
		try {
			Dao<T, Integer> dao = getDao(classz);
			
			QueryBuilder<T,Integer> qb = dao.queryBuilder();
			qb.orderBy(sortDefn.column, sortDefn.ascending);
			return qb.query();
		} catch (SQLException e) {
			trackSQLException("queryAll", e);
			return new ArrayList<T>();
		}
	}

	/**
	 * SQL BETWEEN includes both ends: with min 10 and max 20, rows holding 10 and 20 both match.
	 * Extra ColVal filters are joined to the range with AND.
	 */
	public <T extends StdDao> List<T> queryBetween(Class<T> classz, SortDefn sortDefn, String column, Object min, Object max, ColVal... colVals) {
		if (!sDatabaseAccessEnabled) return new ArrayList<T>();
		
		try {
			Dao<T, Integer> dao = getDao(classz);
			
			QueryBuilder<T,Integer> qb = dao.queryBuilder();
			if (sortDefn != null)
				qb.orderBy(sortDefn.column, sortDefn.ascending);
			
			Where<T,Integer> where = qb.where();
			where.between(column, min, max);
			
			if (hasAtLeastOneNonNullColVal(colVals)) {
				where.and();
				populateWhere(where, colVals);
			}
			
			List<T> query = qb.query();
			if (sLoggingEnabled) Log.v(TAG(), "queryBetween", classz.getSimpleName(), column, "returned " + query.size() + " results");
			return query;
		} catch (SQLException e) {
			trackSQLException("queryBetween", e);
			return new ArrayList<T>();
		}
	}
	
	/**
	 * With no usable filter the Dao counts the whole table; otherwise a filtered COUNT is built.
	 * The long result is narrowed to int by a plain cast.
	 */
	public <T extends StdDao> int queryCount(Class<T> classz, ColVal... colVals) {
		if (!sDatabaseAccessEnabled) return 0;
		
		try {
			Dao<T, Integer> dao = getDao(classz);
			long count;
			if (hasAtLeastOneNonNullColVal(colVals)) {
				QueryBuilder<T,Integer> qb = dao.queryBuilder();
				Where<T,Integer> where = qb.where();
				populateWhere(where, colVals);
				count = qb.countOf();
			} else {
				count = dao.countOf();
			}
			int countInt = (int) count;
			
			if (sLoggingEnabled) Log.v(TAG(), "queryCount", classz.getSimpleName(), ColVal.str(colVals), "returned", countInt); 
			return countInt;
		} catch (SQLException e) {
			trackSQLException("queryCount", e);
			return 0;
		}
	}
	
	/**
	 * OrmLite's queryForId returns null when no row has that id, the same value used for a
	 * disabled database or an error.
	 */
	public <T extends StdDao> T queryDbId(Class<T> classz, int id) {
		if (!sDatabaseAccessEnabled) return null;
		
		try {
			Dao<T, Integer> dao = getDao(classz);
			return dao.queryForId(id);
		} catch (SQLException e) {
			trackSQLException("queryDbId", e);
			return null;
		}
	}
	
	/**
	 * Without a sortDefn, which matching row counts as first is left to the database.
	 */
	public <T extends StdDao> T queryForFirst(Class<T> classz, SortDefn sortDefn, ColVal... colVals) {
		if (!sDatabaseAccessEnabled) return null;
		
		ThreadChecker.warnWorker(TAG(), "queryForFirst");
		
		try {
			Dao<T, Integer> dao = getDao(classz);
			
			QueryBuilder<T,Integer> qb = dao.queryBuilder();
			if (sortDefn != null)
				qb.orderBy(sortDefn.column, sortDefn.ascending);
			
			if (hasAtLeastOneNonNullColVal(colVals)) {
				Where<T,Integer> where = qb.where();
				populateWhere(where, colVals);
			}
			
			return qb.queryForFirst();
		} catch (SQLException e) {
			trackSQLException("queryForFirst", e);
			return null;
		}
	}
	
	/**
	 * Flips the sort direction and takes the first row: SortDefn("time", true) becomes a
	 * descending query whose first row has the largest time. sortDefn is read without a null
	 * check.
	 */
	public <T extends StdDao> T queryForLast(Class<T> classz, SortDefn sortDefn, ColVal... colVals) {
		if (!sDatabaseAccessEnabled) return null;
		
		ThreadChecker.warnWorker(TAG(), "queryForLast");
		SortDefn reverseSortDefn = new SortDefn(sortDefn.column, !sortDefn.ascending);
		return queryForFirst(classz, reverseSortDefn, colVals);
	}
	
	/**
	 * Loads every match through query and then keeps the first; more than one match is logged as
	 * an error but the first row by the given sort is still returned.
	 */
	public <T extends StdDao> T queryUnique(Class<T> classz, SortDefn sortDefn, ColVal... colVals) {
		if (!sDatabaseAccessEnabled) return null;
		
		List<T> found = query(classz, sortDefn, colVals);
		if (found.isEmpty()) return null;
		if (found.size() > 1) 
			Log.e(TAG(), "queryUnique multiple found", classz.getSimpleName(), "using first"); 
		return found.get(0);
	}

	/**
	 * dropTable is told to ignore errors, so a missing table does not stop the re-create; the
	 * count is cleared between drop and create, and if create fails the table stays absent.
	 */
	public void recreateTable(Class<?> classz) {
		if (!sDatabaseAccessEnabled) return;
		
		Log.d(TAG(), "recreateTable", classz.getSimpleName());
		
		try {
			TableUtils.dropTable(connectionSource, classz, true);
			clearCount(classz);
			TableUtils.createTable(connectionSource, classz);
		} catch (SQLException e) {
			trackSQLException("recreateTable", e);
		}
	}
	
	/**
	 * Reloads the given object's fields from its row by id; true only when exactly one row was
	 * read back.
	 */
	@SuppressWarnings("unchecked")
	public <T extends StdDao> boolean refresh(final T stdDao) {
		if (!sDatabaseAccessEnabled) return false;
		
		try {
			Dao dao = getDao(stdDao.getClass());
			int refresh = dao.refresh(stdDao);

			boolean refreshed = (refresh == 1);		
			if (sLoggingEnabled) Log.v(TAG(), "refresh", stdDao, refreshed ? "ok" : "not found");
			return refreshed;
		} catch (SQLException e) {
			trackSQLException("refresh", e);
			return false;
		}
	}
	
	/**
	 * @deprecated use {@link #query(Class, SortDefn, ColVal...)}
	 */
	@Deprecated
	public <T extends StdDao> List<T> select(Class<T> classz, SortDefn sortDefn, ColVal... colVals) {
		// Same early return as query, which is then called with unchanged arguments.
		if (!sDatabaseAccessEnabled) return new ArrayList<T>();
		
		return query(classz, sortDefn, colVals);
	}

	/**
	 * A plain CREATE TABLE, which fails with a logged SQLException if the table already exists;
	 * createTableIfNotExists below does not fail in that case.
	 */
	protected void createTable(Class<?> classz) {
		if (!sDatabaseAccessEnabled) return;
		
		Log.d(TAG(), "createTable", classz.getSimpleName());
		
		try {
			TableUtils.createTable(connectionSource, classz);
		} catch (SQLException e) {
			trackSQLException("createTable", e);
		}
	}
	
	protected void createTableIfNotExists(Class<?> classz) {
		if (!sDatabaseAccessEnabled) return;
		
		if (sLoggingEnabled) Log.w(TAG(), "<< createTableIfNotExists " + classz.getSimpleName());

		try {
			TableUtils.createTableIfNotExists(connectionSource, classz);
		} catch (SQLException e) {
			trackSQLException("createTableIfNotExists", e);
		}
	}

	/**
	 * Any exception is caught, not just SQLException, so an ALTER TABLE on a table that already
	 * has the column is logged and the upgrade keeps going.
	 */
	protected void execSqlSafe(SQLiteDatabase database, String sql) {
		if (!sDatabaseAccessEnabled) return;
		
		try {
			database.execSQL(sql);		
		} catch (Exception e) {
			Log.e(TAG(), "execSqlSafe Exception", e, sql);		
			e.printStackTrace();
		}
	}

	/**
	 * Every catch block in the data methods routes here; a subclass can override it to handle
	 * errors in one place.
	 */
	protected void trackSQLException(String method, SQLException sqlException) {
		Log.e(TAG(), "trackSQLException", method, sqlException);
		sqlException.printStackTrace();
	}

	/**
	 * Each helper below adds columns with ALTER TABLE ADD COLUMN; SQLite fills existing rows with
	 * the stated DEFAULT, and each statement runs on its own, so one failing column does not stop
	 * the next.
	 */
	protected void updateCloud247DaySummaryDaoAddSource(SQLiteDatabase database) {
		Log.v(TAG(), "updateCloud247DaySummaryDaoAddSource");
		execSqlSafe(database, "ALTER TABLE Cloud247DaySummaryDao ADD COLUMN `source` INTEGER DEFAULT 255");
	}
	
	protected void updateCloudConnectedAppDaoAddIconUrls(SQLiteDatabase database) {
		Log.v(TAG(), "updateCloudRouteDaoAddFitnessAppId");
		execSqlSafe(database, "ALTER TABLE CloudConnectedAppDao ADD COLUMN 'iconUrl' VARCHAR DEFAULT ''");
		execSqlSafe(database, "ALTER TABLE CloudConnectedAppDao ADD COLUMN 'iconThumbnailUrl' VARCHAR DEFAULT ''");
	}
	
	protected void updateCloudConnectedAppDaoAddPlans(SQLiteDatabase database) {
		Log.v(TAG(), "updateCloudConnectedAppDaoAddPlans");
		execSqlSafe(database, "ALTER TABLE CloudConnectedAppDao ADD COLUMN `importPlans` INTEGER DEFAULT 0");
		execSqlSafe(database, "ALTER TABLE CloudConnectedAppUserDao ADD COLUMN `importPlans` INTEGER DEFAULT 0");
		execSqlSafe(database, "ALTER TABLE CloudConnectedAppUserDao ADD COLUMN `shareSummaries` INTEGER DEFAULT 0");
	}
	
	protected void updateCloudConnectedAppsDaoAddLocalImageData(SQLiteDatabase database) {
		Log.v(TAG(), "updateCloudConnectedAppsDaoAddLocalImageData");
		execSqlSafe(database, "ALTER TABLE CloudConnectedAppDao ADD COLUMN `iconImageDataString` VARCHAR DEFAULT ''");
	}
	
	protected void updateCloudPlanDaoAddFitnessAppId(SQLiteDatabase database) {
		Log.v(TAG(), "updateCloudPlanDaoAddFitnessAppId");
		execSqlSafe(database, "ALTER TABLE CloudPlanDao ADD COLUMN `fitnessAppId` INTEGER DEFAULT 14");
		execSqlSafe(database, "ALTER TABLE CloudPlanDao ADD COLUMN `locationType` INTEGER DEFAULT 255");
	}
	
	protected void updateCloudPlanDaoAddIsWahooPremium(SQLiteDatabase database) {
		Log.v(TAG(), "updateCloudPlanDaoAddIsWahooPremium");
		execSqlSafe(database, "ALTER TABLE CloudPlanDao ADD COLUMN `isWahooPremium` INTEGER DEFAULT 0");
	}

	protected void updateCloudPlanDaoAddPlanType(SQLiteDatabase database) {
		Log.v(TAG(), "updateCloudPlanDaoAddPlanType");
		execSqlSafe(database, "ALTER TABLE CloudPlanDao ADD COLUMN `planType` INTEGER DEFAULT 0;");
	}

	protected void updateCloudPlanDaoAddWorkoutType(SQLiteDatabase database) {
		Log.v(TAG(), "updateCloudPlanDaoAddWorkoutType");
		execSqlSafe(database, "ALTER TABLE CloudPlanDao ADD COLUMN `planWorkoutType` INTEGER DEFAULT 0;");
	}
	
	protected void updateCloudPowerZoneCfgDaoAddFields(SQLiteDatabase database) {
		Log.v(TAG(), "updateCloudPowerZoneCfgDaoAddFields");
		execSqlSafe(database, "ALTER TABLE CloudPowerZoneCfgDao ADD COLUMN `workoutType` INTEGER DEFAULT 0");
		execSqlSafe(database, "ALTER TABLE CloudPowerZoneCfgDao ADD COLUMN `workoutTypeFamily` INTEGER DEFAULT 0");
		execSqlSafe(database, "ALTER TABLE CloudPowerZoneCfgDao ADD COLUMN `workoutTypeLocation` INTEGER DEFAULT 0");
		execSqlSafe(database, "ALTER TABLE CloudPowerZoneCfgDao ADD COLUMN `originatorType` INTEGER DEFAULT 0");
		execSqlSafe(database, "ALTER TABLE CloudPowerZoneCfgDao ADD COLUMN `fitnessApp` INTEGER DEFAULT 0");
	}
	
	protected void updateCloudPowerZoneCfgDaoAddFieldsV2(SQLiteDatabase database) {
		Log.v(TAG(), "updateCloudPowerZoneCfgDaoAddFields");
		execSqlSafe(database, "ALTER TABLE CloudPowerZoneCfgDao ADD COLUMN `name` VARCHAR DEFAULT ''");
		execSqlSafe(database, "ALTER TABLE CloudPowerZoneCfgDao ADD COLUMN `primary` INTEGER DEFAULT 0");
		execSqlSafe(database, "ALTER TABLE CloudPowerZoneCfgDao ADD COLUMN `ceiling9` INTEGER DEFAULT 0");
		execSqlSafe(database, "ALTER TABLE CloudPowerZoneCfgDao ADD COLUMN `ceiling10` INTEGER DEFAULT 0");
		execSqlSafe(database, "ALTER TABLE CloudPowerZoneCfgDao ADD COLUMN `map` INTEGER DEFAULT 0");
		execSqlSafe(database, "ALTER TABLE CloudPowerZoneCfgDao ADD COLUMN `ac` INTEGER DEFAULT 0");
		execSqlSafe(database, "ALTER TABLE CloudPowerZoneCfgDao ADD COLUMN `nm` INTEGER DEFAULT 0");
		execSqlSafe(database, "ALTER TABLE CloudPowerZoneCfgDao ADD COLUMN `criticalPower` INTEGER DEFAULT 0");
	}
	
	/**
	 * Uses createTable rather than createTableIfNotExists, so if the two tables already exist the
	 * errors are logged and the column additions still run.
	 */
	protected void updateCloudSync(SQLiteDatabase database) {
		Log.d(TAG(), "updateCloudSync");
		createTable(CloudWorkoutDao.class);
		createTable(CloudParticipantDao.class);
		execSqlSafe(database, "ALTER TABLE StdPeriodDao ADD COLUMN `userCloudId` INTEGER DEFAULT 0;");
		execSqlSafe(database, "ALTER TABLE StdPeriodDao ADD COLUMN `summaryCloudId` INTEGER DEFAULT 0;");
		execSqlSafe(database, "ALTER TABLE StdPeriodDao ADD COLUMN `participantDbId` INTEGER DEFAULT 0;");
	}
	
	protected void updateCloudWorkoutDaoAddPlanId(SQLiteDatabase database) {
		Log.v(TAG(), "updateCloudWorkoutDaoAddPlanId");
		execSqlSafe(database, "ALTER TABLE CloudWorkoutDao ADD COLUMN `planGroupCloudId` INTEGER DEFAULT -1");
		execSqlSafe(database, "ALTER TABLE CloudWorkoutDao ADD COLUMN `planCloudId` INTEGER DEFAULT -1");
		execSqlSafe(database, "ALTER TABLE CloudParticipantDao ADD COLUMN `planGroupCloudId` INTEGER DEFAULT -1");
		execSqlSafe(database, "ALTER TABLE CloudParticipantDao ADD COLUMN `planCloudId` INTEGER DEFAULT -1");
	}
	
	/**
	 * Calls execSQL directly rather than execSqlSafe, so an error here reaches the caller and the
	 * access flag is not checked.
	 */
	protected void updateStdPeriodDaoDeleted(SQLiteDatabase database) {
		database.execSQL("ALTER TABLE StdPeriodDao ADD COLUMN `deleted` INTEGER DEFAULT 0;");
	}
	
	protected void updateStdPeriodElemntHasCloudId(SQLiteDatabase database) {
		Log.v(TAG(), "updateStdPeriodElemntHasSummaryCloudId");
		execSqlSafe(database, "ALTER TABLE StdPeriodDao ADD COLUMN `elemntHasSummaryCloudId` INTEGER DEFAULT 0;");
	}

	protected void updateStdPeriodSessionIndex(SQLiteDatabase database) {
		Log.v(TAG(), "updateStdPeriodSessionIndex");
		execSqlSafe(database, "ALTER TABLE StdPeriodDao ADD COLUMN `sessionIndex` INTEGER DEFAULT 0;");
	}
	
	/**
	 * Get the length of the table (possibly cached)
	 */
	<T extends StdDao> int getCount(Class<? extends StdDao> classz) {
		// startMs is used only to time the first-time count in the log line.
		long startMs = TimePeriod.upTimeMs(); 
		// The lock is held while the COUNT runs, so a second caller waits and then finds the
		// cached value. Example: a table with 5 rows is counted once and cached as 5; a later
		// create makes it 6 with no query.
		synchronized(ML) {
			Integer count = ML.counts.get(classz);
			if (count == null) {
				count = queryCount(classz);
				ML.counts.put(classz, count);
				Log.v(TAG, "getCount init", classz, count, "took", TimePeriod.upTimeElapsedMs(startMs) + "ms");
			}
			return count;
		}
	}
	
	/**
	 * A new record has assumedly been added to the table, increase the count.
	 */
	private <T extends StdDao> void incrementCount(Class<? extends StdDao> classz) {
		// If no count is cached yet, the table is counted outright; that count already includes
		// the new row, so adding 1 would count it twice.
		synchronized(ML) {
			Integer count = ML.counts.get(classz);
			if (count == null) {
				ML.counts.put(classz, queryCount(classz));
			} else {
				ML.counts.put(classz, count + 1);
			}
		}
	}
	
	/**
	 * Rows have been removed from the table, so the cached count is dropped and read again later.
	 */
	private void clearCount(Class<?> classz) {
		// Dropping the entry is enough: the next getCount or incrementCount re-reads the true
		// count.
		synchronized(ML) {
			ML.counts.remove(classz);
		}
	}
	
	// ===========================================================================================
	// Query Builder Methods
	// ===========================================================================================
	
	private static boolean hasAtLeastOneNonNullColVal(ColVal... colVals) {
		// An empty array or one holding only nulls gives false, and callers then build no WHERE
		// clause at all.
		for (ColVal colVal : colVals) {
			if (colVal != null)
				return true;
		}
		return false;
	}
	
	private static <T extends StdDao> void populateWhere(Where<T,Integer> where, ColVal[] colVals) throws SQLException {
		// first ensures and() goes only between clauses, with null entries skipped: [a, null, b]
		// becomes a AND b, as OrmLite's and() joins the clause before it with the one after.
		boolean first = true;
		
		for (ColVal colVal : colVals) {
			if (colVal == null) continue;
			 
			if (!first) {
				where.and();
			}
			
			switch (colVal.type) {
			case ge: where.ge(colVal.column, colVal.value); break;
			case gt: where.gt(colVal.column, colVal.value); break;
			case le: where.le(colVal.column, colVal.value); break;
			case lt: where.lt(colVal.column, colVal.value); break;
			case eq: where.eq(colVal.column, colVal.value); break;
			case like: where.like(colVal.column, colVal.value); break;
			case ne: where.ne(colVal.column, colVal.value); break;
			// An in filter needs an Iterable value; any other value is logged and no clause is
			// added for that entry.
			case in: {
				Object value = colVal.value;
				if (value instanceof Iterable) {
					@SuppressWarnings("unchecked")
					Iterable<Object> objs = (Iterable<Object>) value;
					where.in(colVal.column, objs);
				} else {
					Log.e(TAG, "populateWhere colVal.value not Iterable", value);
				}
			} break;
			}
			
			first = false;
		}
	}

	// ===========================================================================================
	// StdDatabaseCreateOrUpdateResult
	// ===========================================================================================

	public static class StdDatabaseCreateOrUpdateResult {
		
		/**
		 * The three result codes are plain ints, tagged with the annotation below where they are
		 * returned or accepted.
		 */
		public static final int CREATED = 0;

		public static final int UPDATED = 1;
		
		public static final int FAILED  = 2;
		
		/**
		 * Kept only in source, so it marks the allowed ints for readers and source tools; nothing
		 * checks it at runtime.
		 */
		@Retention(RetentionPolicy.SOURCE)
		public @interface StdDatabaseCreateOrUpdateResultEnum {}
		
		/**
		 * CREATED and UPDATED count as a change; any other int goes to Log.assert_ and is treated
		 * as no change.
		 */
		public static boolean isChanged(@StdDatabaseCreateOrUpdateResultEnum int result) {
			switch (result) {
			case CREATED: return true;
			case UPDATED: return true;
			case FAILED: return false;
			default:
				Log.assert_(result);
				return false;
			}
		}
		
	}
	
	// ===========================================================================================
	// SortDefn
	// ===========================================================================================

	public static class SortDefn {

		/**
		 * Passed as given to orderBy; the enclosing class reads these private fields directly, as
		 * Java allows for nested classes.
		 */
		private final String column;
		
		private final boolean ascending;

		public SortDefn(String column, boolean ascending) {
			this.column = column;
			this.ascending = ascending;
		}
		
		@Override
		public String toString() {
			return "SortDefn [column=" + column + " ascending=" + ascending + "]";
		}
		
	}
	
	// ===========================================================================================
	// ColVal
	// ===========================================================================================

	public static class ColVal {
		
		/**
		 * Each constant maps to the Where method of the same name in populateWhere.
		 */
		public static enum ColValCompareType {
			/** greater than or equal to */
			ge,
			/** greater than */
			gt,
			/** less than or equal to */
			le,
			/** less than */
			lt,
			/** equal to */
			eq,
			/** like */
			like,
			/** NOT equal to */
			ne,
			/** one of the values of an Iterable */
			in;
		}
		
		/**
		 * Read directly by populateWhere; value may already be quote-escaped by the constructor.
		 */
		private final String column;
		private final Object value;
		private final ColValCompareType type;
		
		/**
		 * Default to 'equal to' comparison type. String values have single quotes escaped.
		 */
		public ColVal(String column, Object colValue) {
			this(column, colValue, ColValCompareType.eq);
		}
		
		public ColVal(String column, Object value, ColValCompareType type) {
			this.column = column;
			// Only String values are changed: "O'Neil" is stored as "O''Neil", while numbers and
			// Iterables for in are kept as given.
			if (value instanceof String) {
				value = ((String)value).replace("'", "''");
			}
			this.value = value; 
			this.type = type;
		}
		
		@Override
		public String toString() {
			return "[" + column + " " + type + " " + value + "]";
		}
		
		/**
		 * Null entries print as "null"; trim removes the trailing space, so two filters give "[a
		 * eq 1] [b gt 2]".
		 */
		private static String str(ColVal... colVals) {
			StringBuilder sb = new StringBuilder();
			for (ColVal colVal : colVals) {
				sb.append(colVal).append(" ");
			}
			return sb.toString().trim();
		}
	}
}
