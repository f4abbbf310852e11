package com.ralrevio.support.routes;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.crux_route.CruxRoute;
import com.ralrevio.support.cloud.KRouteUtils;
import com.ralrevio.support.routes.model.StdRoute;

import java.io.File;

/**
 * Takes an StdRoute and returns a StdRoute with the necessary reversal and turn-by-turn.
 */
public class StdRouteCache {

    /**
     * Single-element array so the anonymous listener below can count deletions; a plain local int
     * would have to be effectively final and could not be incremented.
     */
    private final static String TAG = "StdRouteCache";

    /**
     * Guards access to the cached route files
     */
    private static final Object sRouteCacheLock = new Object();

    /**
     * Deletes all cached route files from the routes folder.
     */
    public static void clearCachedRouteFiles() {
        final File routesFolder = KRouteUtils.getRoutesFolder();
        if (routesFolder == null) {
            Log.e(TAG, "clearCachedRouteFiles no routesFolder");
            return;
        }

        final long msStart = TimePeriod.upTimeMs();

        final int[] filesDeleted = new int[]{0};
        // Held for the whole scan so files are not deleted while getRoute is reading or writing a
        // cached copy under the same lock.
        synchronized (sRouteCacheLock) {
            FileHelper.listFilesRecursive(routesFolder, new FileHelper.ListFilesRecursiveListener() {
                @Override
                public void onDir(File dir) {

                }

                @Override
                public void onFile(File file) {
                    final String name = file.getName();
                    // Only the derived copies written by getRoute carry this marker; the source
                    // route files in the same folder are kept.
                    if (name.contains(".wahoo.fixed.")) {
                        Log.v(TAG, "clearCachedRouteFiles clearing cached route", file);
                        FileHelper.deleteFile(file);
                        filesDeleted[0]++;
                    }
                }
            });
        }

        Log.v(TAG, "clearCachedRouteFiles", filesDeleted[0], "files took", TimePeriod.upTimeElapsedMs(msStart), "ms");
    }


    /**
     * Returns the route reversed and/or with turn-by-turn and street names added, using a cached copy when available.
     *
     * @param stdRoute  return route will be refer to the same object if reverse and turnByTurn not specified
     * @param reverse   if true reverses the route
     * @param generator adds turn-by-turn and street names to the route
     * @return StdRouteTaskResult containing an StdRoute null if an error occurred
     */
    protected static StdRouteTaskResult getRoute(StdRoute stdRoute, boolean reverse, StdRouteTurnByTurnGenerator generator) {
        final long msStart = TimePeriod.upTimeMs();

        final CruxRoute cruxRoute = stdRoute.getCruxRoute();
        final boolean isValid = cruxRoute.validateCoursePoints();
        final String valid = isValid ? "valid" : "invalid";
        final int coursePointCount = (int) cruxRoute.getCoursePointCount();
        final int streetNameCount = (int) cruxRoute.getStreetNameCount();
        // Turn-by-turn is generated only when the route has no course points yet, and street names
        // only when the generator supports them and the route has none.
        final boolean isTurnByTurn = (generator != null && coursePointCount == 0);
        final boolean isStreetName = (generator != null && generator.supportsStreetNameGeneration() && streetNameCount == 0);

        Log.v(TAG, "getRoute", stdRoute, "rev=" + reverse, "tbt=" + isTurnByTurn, "streets=" + isStreetName + " cps=" + coursePointCount + " (" + valid + ") sns=" + streetNameCount);

        // With nothing to change, the caller's own object is returned, not a copy, and no cache
        // file is touched.
        if (!reverse && !isTurnByTurn && !isStreetName) {
            Log.v(TAG, "getRoute reverse/tbt/streets un-necessary");
            return new StdRouteTaskResult(0, 0, stdRoute);
        }

        // If we get this far then this route needs to be manipulated in some way
        // First we check to see if a cached route already exists

        StdRoute tmpStdRoute = null;
        StdRoute routeToInject = stdRoute;

        File cachedFitFile = null;

        // The cache lookup and read happen under the lock so clearCachedRouteFiles cannot delete
        // the file part way through.
        synchronized (sRouteCacheLock) {
            final File fitFile = KRouteUtils.getRouteFile(stdRoute.getKRouteId(), true);

            if (fitFile != null) {
                String cachedFile = fitFile.getPath();
                // replaceAll takes a regex, so "$" anchors the match to a trailing ".fit". With
                // turn-by-turn and reverse, "abc.fit" becomes "abc.wahoo.fixed.tbt.rev.fit". The
                // fixed tbt, rev, streets order gives each combination exactly one name.
                cachedFile = cachedFile.replaceAll(".fit$", "");
                cachedFile += ".wahoo.fixed.";
                if (isTurnByTurn) cachedFile += "tbt.";
                if (reverse) cachedFile += "rev.";
                if (isStreetName) cachedFile += "streets.";
                cachedFile += "fit";
                cachedFitFile = new File(cachedFile);

                // The cached copy is used only if it was written after the source file. An equal
                // or older timestamp counts as stale, and the route is rebuilt and overwritten.
                if (cachedFitFile.isFile() && (cachedFitFile.lastModified() > fitFile.lastModified())) {
                    tmpStdRoute = StdRoute.loadFromFit(stdRoute.getKRouteId(), cachedFitFile);
                    final StdRouteTaskResult result = new StdRouteTaskResult(0, 0, tmpStdRoute);
                    Log.v(TAG, "getRoute (cached) took", TimePeriod.upTimeElapsedMs(msStart), "ms");
                    return result;
                }
            }
        }

        // If we arrive here then we need to reverse, and add turn-by-turn

        if (reverse) {
            final long msStart2 = TimePeriod.upTimeMs();
            Log.v(TAG, "getRoute reverse...");
            tmpStdRoute = StdRouteReverser.reverseRoute(stdRoute);
            if (tmpStdRoute == null) {
                Log.e(TAG, "getRoute (reverse failed) took", TimePeriod.upTimeElapsedMs(msStart), "ms");
                // When reversal fails, the result carries code 2 and no route, and nothing is
                // cached.
                return new StdRouteTaskResult(2, 0, null);
            }
            Log.v(TAG, "getRoute reverse took", TimePeriod.upTimeElapsedMs(msStart2), "ms");
            routeToInject = tmpStdRoute;
        }

        StdRouteTaskResult routeTaskResult;

        if (generator != null) {
            final long msStart2 = TimePeriod.upTimeMs();
            Log.v(TAG, "getRoute injectTbtAndStreets...");
            routeTaskResult = generator.injectTbtAndStreets(routeToInject, isTurnByTurn, isStreetName);
            Log.v(TAG, "getRoute injectTbtAndStreets took", TimePeriod.upTimeElapsedMs(msStart2), "ms");
        } else {
            // Without a generator, the reversed route passes through unchanged.
            routeTaskResult = new StdRouteTaskResult(0, 0, routeToInject);
        }

        routeToInject = routeTaskResult.getRoute();

        // A cache file is written only when a cache path was derived and a route was produced, so
        // a failed injection leaves the previous cache state as it was.
        if ((cachedFitFile != null) && (routeToInject != null)) {
            Log.v(TAG, "getRoute caching", routeToInject);

            // Save the route to the cache folder
            final StdRoute fStdRoute = routeToInject;
            synchronized (sRouteCacheLock) {
                fStdRoute.saveToFit(cachedFitFile.getPath());
            }
        }

        Log.v(TAG, "getRoute took", TimePeriod.upTimeElapsedMs(msStart), "ms");

        return routeTaskResult;
    }
}
