/*
 * Turns route data from several sources into stored routes. Crumbs and course points are encoded
 * into a temporary FIT file, and activity FIT files are loaded, decimated and re-saved; both then
 * go through importInternalRouteFile, which builds a StdRoute from the file and commits it to the
 * database. Public routes are either handed to KRouteUtils by cloud id or copied to a new route id
 * and rebuilt from their cloud record. The async entry points run the sync work on a background
 * task and report the route, possibly null, through ImportCallback.
 */
package com.ralrevio.support.routes;

import android.util.Pair;

import com.ralrevio.common.android.AsyncTaskV2;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.Convert;
import com.ralrevio.common.util.ReadOnlyArray;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRoute;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRouteProviderType;
import com.ralrevio.cruxjni.crux_route.CruxRoute;
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutTypeGroup;
import com.ralrevio.kotlin_common.database.entity.KCloudRoute;
import com.ralrevio.support.analytics.StdAnalyticsEvent;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.cloud.KRouteIdUtils;
import com.ralrevio.support.cloud.KRouteUtils;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.export.ExporterFit;
import com.ralrevio.support.routes.factory.StdRouteFactory;
import com.ralrevio.support.routes.model.CoursePoint;
import com.ralrevio.support.routes.model.StdRoute;
import com.ralrevio.support.stdworkout.StdFitFile;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class StdRouteImportUtils {

    private final static String TAG = "StdRouteImportUtils";

    /**
     * @param distance      in metres
     */
    public static void createImportTmpRouteAsync(final double distance,
                                                 final ReadOnlyArray<StdCrumb> crumbs,
                                                 final List<CoursePoint> coursePoints,
                                                 final String name,
                                                 final ImportCallback importCallback) {

        // The task runs createImportTmpRouteSync off the caller's thread and hands its result,
        // null on any failure, to the callback; the task's success flag is not used.
        AsyncTaskV2<Void, Void, StdRoute> task = new AsyncTaskV2<Void, Void, StdRoute>(TAG, "createImportTmpRouteAsync") {

            @Override
            public StdRoute onBackground(Void[] params) {
                return createImportTmpRouteSync(distance, crumbs, coursePoints, name);
            }

            @Override
            public void onComplete(StdRoute stdRoute, boolean success) {
                importCallback.onComplete(stdRoute);
            }

        };

        task.start();
    }

    /**
     * @param distance      in metres
     * @return {@link StdRoute} or null.
     */
    public static StdRoute createImportTmpRouteSync(double distance, ReadOnlyArray<StdCrumb> crumbs, List<CoursePoint> coursePoints, String name) {
        // The assertion requires a worker thread because this method writes and parses files;
        // createImportTmpRouteAsync meets this by calling it from its background step.
        ThreadChecker.assertWorker();

        // [1] Generate a FIT file route in the FS.

        final KCloudRoute.KRouteId kRouteId = KRouteIdUtils.create(CruxBoltRouteProviderType.WAHOO_TMP, TimeInstant.now().format("yyyyMMdd.HHmmss") + ".tmp");
        final File tmpRouteFile = KRouteUtils.getRouteFile(kRouteId, false);

        if (tmpRouteFile == null) {
            Log.e(TAG, "createImportTmpRouteSync FS error");
            return null;
        }

        // Any leftover file at that path is removed first so the export writes a fresh file.
        FileHelper.deleteFile(tmpRouteFile);

        Log.v(TAG, "createImportTmpRouteSync encoding FIT route", tmpRouteFile);
        // Encodes the name, distance in metres, crumbs and course points as a FIT route at the
        // temp path; a false result ends the import with null.
        final boolean ok = ExporterFit.exportRouteSync(name, 0, distance, crumbs, coursePoints, tmpRouteFile);

        if (!ok) {
            Log.e(TAG, "createImportTmpRouteSync encode FAILED", tmpRouteFile);
            return null;
        }

        // [2] Import the FIT route

        Log.v(TAG, "createImportTmpRouteSync importing FIT route", tmpRouteFile);

        final StdRouteFactory.StdRouteFileType type = StdRouteFactory.StdRouteFileType.FIT; // the file was just written as FIT

        final StdRoute importedRoute = importInternalRouteFile(tmpRouteFile, type);

        if (importedRoute == null) {
            Log.e(TAG, "createImportTmpRouteSync importInternalRouteFile FAILED", tmpRouteFile);
            return null;
        }

        return importedRoute;
    }

    // ---------------- Internal Domain Routes ----------------

    /**
     * Returns the KRouteTag of the {@link KCloudRoute} that owns the specified File
     */
    private static int fromRouteFile(File routeFile) {
        // The route tag is read from the name of the file's parent folder, so for a path ending in
        // 7/x.fit the result is 7; a missing parent returns 65535, and 65535 is also passed to
        // Convert.toInt as its fallback.
        File parent = routeFile.getParentFile();
        if (parent == null) return 65535;
        return Convert.toInt(parent.getName(), 65535);
    }

    /**
     * Used to import a Wahoo Domain Route (eg from an import tmp file) and commit it to the database.
     *
     * @return An valid {@link StdRoute} representing the imported route or null (eg import failed).
     */
    public static StdRoute importInternalRouteFile(File routeFile, StdRouteFactory.StdRouteFileType type) {
        Log.v(TAG, "importInternalRouteFile", routeFile, type);

        final int fromKRouteTag = fromRouteFile(routeFile);
        // The folder tag, the fixed 14L and the caller's file type go to the factory; a null route
        // means the file could not be turned into a route.
        final StdRoute stdRoute = StdRouteFactory.fromFile(routeFile, fromKRouteTag, 14L, type);

        if (stdRoute == null) {
            Log.e(TAG, "importInternalRouteFile StdRouteFactory.fromFile FAILED", routeFile);
            return null;
        }

        // Points loading is marked complete before the route is committed.
        stdRoute.addPointsComplete();

        // Save to the database
        Log.v(TAG, "importInternalRouteFile committing", stdRoute);

        // A failed commit drops the built route and returns null, so a non-null result is only
        // returned after a successful commit.
        boolean commit = stdRoute.commit();

        if (!commit) {
            Log.e(TAG, "importInternalRouteFile route.commit FAILED", routeFile);
            return null;
        }

        Log.v(TAG, "importInternalRouteFile route.commit OK", stdRoute);

        return stdRoute;
    }

    // ---------------- Public Routes V2 ----------------

    /**
     * @param publicRoute {@link KCloudRoute} whose clId is imported
     * @return the imported {@link KCloudRoute}
     */
    public static KCloudRoute importPublicRouteV2(KCloudRoute publicRoute) {
        // Only the cloud id is read from the passed route; the rest of the import is done by
        // KRouteUtils.importPublicRoute.
        long clId = publicRoute.getClId();
        return KRouteUtils.importPublicRoute(clId);
    }

    // ---------------- Public Routes ----------------

    /**
     * Copies the route file of the specified public route to a new route id and builds and saves a route from it.
     *
     * @param publicRoute {@link KCloudRoute} that refers to a public route
     * @return If null the import failed, else the imported route
     */
    public static KCloudRoute importPublicRoute(KCloudRoute publicRoute) {
        Log.v(TAG, "importPublicRoute", publicRoute);

        final KCloudRoute.KRouteId srcRouteId = publicRoute.getRouteId();
        final File srcRouteFile = KRouteUtils.getRouteFile(srcRouteId, true);

        if (srcRouteFile == null) {
            Log.e(TAG, "importPublicRoute no srcFile", publicRoute);
            return null;
        }

        // [2] Get the local destination path

        final int fitAppClId = publicRoute.getFitAppClIdInt();
        // The owner key is 12 when the route's fit app id is 14 and 14 otherwise; a random UUID
        // becomes the new cloud id so each import gets its own route id and file.
        final int ownerKey = (fitAppClId == 14) ? 12 : 14;
        final String clId = UUID.randomUUID().toString();
        final KCloudRoute.KRouteId dstRouteId = KRouteIdUtils.create(ownerKey, clId, fitAppClId);
        final File dstFile = KRouteUtils.getRouteFile(dstRouteId, false);

        if (dstFile == null) {
            Log.e(TAG, "importPublicRoute no dstFile", dstRouteId);
            return null;
        }

        // [3] Copy src route FIT file to dst route FIT file location

        if (!FileHelper.copy(srcRouteFile, dstFile).success()) {
            // If the copy fails, null is returned before any cloud record is fetched for the new
            // id.
            Log.e(TAG, "importPublicRoute failed to copy srcRouteFile", srcRouteFile, "to dstFile", dstFile);
            return null;
        }

        // Generate the KRoute
        final KCruxWorkoutTypeGroup workoutTypeGroup = publicRoute.getWorkoutTypeGroup();
        // Gets the cloud record for the new id, passing the public route's name and workout type
        // group; the copied file is then built into a route from that record.
        final KCloudRoute cloudRouteDao = KRouteUtils.queryOrCreate(dstRouteId, publicRoute.getName(), workoutTypeGroup);

        StdRouteTaskResult taskResult = StdRouteTask_BuildRouteFromCloudRouteDao.build(cloudRouteDao, false, null);

        StdRoute stdRoute = taskResult.getRoute();

        // When no route is built, the result type is logged using the bolt route select-result
        // names and null is returned.
        if (stdRoute == null) {
            Log.e(TAG, "importPublicRoute buildRouteFromCloudRouteDao FAILED", CruxBoltRoute.CruxBoltRouteSelectRouteResult.toString(taskResult.getResultType()));
            return null;
        }

        // Save the public route to the database.

        boolean ok = stdRoute.commit();
        // The commit outcome is only logged; the route's KRoute is returned whether or not the
        // save succeeded.
        Log.ve(TAG, ok, "importPublicRoute save", ToString.ok(ok), publicRoute);
        return stdRoute.getKRoute();
    }

    // ---------------- Routes From Activities ----------------

    public static void importRouteFromActivity(final StdFitFile stdFitFile,
                                               final String routeName,
                                               final int workoutTypeGroup,
                                               final ImportCallback importCallback) {
        // The background step returns a route paired with a short status string; onComplete sends
        // that string as the result property of an analytics event and then passes the route, or
        // null, to the callback.
        AsyncTaskV2<Void, Void, Pair<StdRoute, String>> task = new AsyncTaskV2<Void, Void, Pair<StdRoute, String>>(TAG, "importRouteFromActivity") {

            @Override
            public Pair<StdRoute, String> onBackground(Void[] params) {
                return importRouteFromActivity(stdFitFile, routeName, workoutTypeGroup);
            }

            @Override
            public void onComplete(Pair<StdRoute, String> pair, boolean success) {
                StdAnalyticsEvent track = StdAnalyticsEvent.create("ImportRouteFromActivity");
                // A null pair or a null status string is reported as the text null.
                String result = pair != null && pair.second != null ? pair.second : "null";
                track.putProperty("result", result);
                StdAnalyticsManager.trackEvent(track);

                StdRoute stdRoute = (pair != null) ? pair.first : null;
                importCallback.onComplete(stdRoute);
            }

        };

        task.start();
    }

    /**
     * Imports a route based on a {@link StdFitFile}.
     */
    private static Pair<StdRoute, String> importRouteFromActivity(StdFitFile stdFitFile, String routeName, int workoutTypeGroup) {
        long msStart = TimePeriod.upTimeMs();
        long msStart2 = TimePeriod.upTimeMs();

        // The CruxRoute wraps native memory, so every exit path below calls destroy on whichever
        // wrapper is live before returning.
        CruxRoute cruxRoute = CruxRoute.createWrapper();

        if (!cruxRoute.loadFromFit(stdFitFile.getFile().getPath())) {
            Log.e(TAG, "importRouteFromActivity", routeName, "loadFromFit FAILED");
            cruxRoute.destroy();
            return new Pair<>(null, "loadFromFit");
        }

        long points = cruxRoute.getLocationPointCount();

        // At least two location points are required; a file with fewer is rejected with the status
        // locationPointCount.
        if (points < 2) {
            Log.e(TAG, "importRouteFromActivity", routeName, "locationPointCount=" + points);
            cruxRoute.destroy();
            return new Pair<>(null, "locationPointCount");
        }

        Log.v(TAG, "importRouteFromActivity", routeName, "loadFromFit took", TimePeriod.upTimeElapsedMs(msStart2), "ms");

        // Get the decimated route

        msStart2 = TimePeriod.upTimeMs();

        // decimate is given 1.0F and returns a pointer to a new native route, or 0 on failure; the
        // source wrapper is destroyed straight after because only the decimated route is used from
        // here.
        long decimatedRoutePtr = cruxRoute.decimate(1.0F);

        cruxRoute.destroy();

        if (decimatedRoutePtr == 0) {
            Log.e(TAG, "importRouteFromActivity", routeName, "decimate FAILED");
            return new Pair<>(null, "decimate");
        }

        // The decimated instance is wrapped here, and this wrapper is destroyed on each later path
        // before returning.
        cruxRoute = CruxRoute.createWrapperFromOwnedInstance(decimatedRoutePtr);

        Log.v(TAG, "importRouteFromActivity", routeName, "decimate took", TimePeriod.upTimeElapsedMs(msStart2), "ms");

        // Set the name and workout type group

        cruxRoute.setName(routeName);
        cruxRoute.setWorkoutTypeGroup(workoutTypeGroup);

        // Get the output file

        final String routeFilename = StdFileManager.getTimeStampedFilename(stdFitFile.getAppToken() + "_" + stdFitFile.getWorkoutNum()).replaceAll(" ", "_").replaceAll(":", "_");
        // The route id uses a time-stamped name built from the app token and workout number, with
        // spaces and colons replaced by underscores.
        final KCloudRoute.KRouteId routeId = KRouteIdUtils.create(CruxBoltRouteProviderType.WAHOO, routeFilename);
        File routeFile = KRouteUtils.getRouteFile(routeId, false);

        if (routeFile == null) {
            Log.e(TAG, "importRouteFromActivity", routeName, "no routeFile");
            cruxRoute.destroy();
            return new Pair<>(null, "getRouteFitFileForWriting");
        }

        // An existing file at the path is deleted first; if that fails only a warning is logged
        // and saveToFit still runs.
        if (routeFile.isFile() && !routeFile.delete()) {
            Log.w(TAG, "importRouteFromActivity", routeName, "delete FAILED", routeFile);
        }

        msStart2 = TimePeriod.upTimeMs();

        final boolean saved = cruxRoute.saveToFit(routeFile.getPath(), 0L);
        cruxRoute.destroy();

        if (!saved) {
            Log.e(TAG, "importRouteFromActivity", routeName, "saveToFit FAILED");
            return new Pair<>(null, "saveToFit");
        }

        // A save that reports success but leaves a zero-length file is treated as a failure too.
        if (routeFile.length() == 0) {
            Log.e(TAG, "importRouteFromActivity", routeName, "saveToFit FAILED (empty)");
            return new Pair<>(null, "saveToFit (length)");
        }

        Log.v(TAG, "importRouteFromActivity", routeName, "saveToFit took", TimePeriod.upTimeElapsedMs(msStart2), "ms");

        msStart2 = TimePeriod.upTimeMs();

        final StdRouteFactory.StdRouteFileType type = StdRouteFactory.StdRouteFileType.FIT; // the file was just written as FIT

        StdRoute stdRoute = importInternalRouteFile(routeFile, type);

        if (stdRoute == null) {
            Log.e(TAG, "importRouteFromActivity", routeName, "importInternalRouteFile FAILED");
            return new Pair<>(null, "importInternalRouteFile");
        }

        Log.v(TAG, "importRouteFromActivity", routeName, "import took", TimePeriod.upTimeElapsedMs(msStart2), "ms");

        Log.v(TAG, "importRouteFromActivity", routeName, "took", TimePeriod.upTimeElapsedMs(msStart), "ms");

        // The status ok marks success; each failure returns a null route paired with the name of
        // the step that failed.
        return new Pair<>(stdRoute, "ok");
    }

    /**
     * Receives the imported route, or null when any step of the import failed.
     */
    public interface ImportCallback {

        void onComplete(StdRoute stdRoute);
    }
}
