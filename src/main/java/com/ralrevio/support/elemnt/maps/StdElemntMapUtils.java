/*
 * Static helpers for map packs and the tiles they cover, built on a 256 by 256 Web Mercator tile
 * grid. Tile packs form a tree: a container yields top packs, each pack yields children, and each
 * pack holds indexed tile sets of packed tile ids. The list and size queries walk that tree with
 * filterDeep and a status filter, then most of them drop folder packs with removeFolders. The
 * geometry helpers turn latitude and longitude into a tile id and back into edge coordinates, and
 * use those edges to measure how far a point lies from a tile, a tile set or a whole pack.
 * getNameId and getLocalizedName turn a numeric map pack id into a display name.
 */
package com.ralrevio.support.elemnt.maps;

import android.content.Context;
import android.util.SparseIntArray;

import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltTilePackStatus;
import com.ralrevio.support.R;
import com.ralrevio.support.database.StdFileManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Holds only static members and is never instantiated by the code here; the one piece of shared
 * state is the public static sAssetVersionOverride, which every asset path built afterwards reads.
 */
public class StdElemntMapUtils {

    /**
     * Log tag used by the error logs in getTileSets and getTileSetsDeep when they are given a null
     * pack.
     */
    private static final Log.LogTag TAG = new Log.LogTag("StdElemntMapUtils", "MAP");

    /**
     * Predicate over a single tile pack. filter and filterDeep take it, and INSTALLED,
     * UNINSTALLED, ACTIVE, DOWNLOADING and the UPGRADE factory all implement it.
     */
    public interface IStdElemntMapTilePackFilter {
        boolean accept(IStdElemntMapTilePack pack);
    }

    /**
     * Passes the context and the version map straight to StdElemntMapPackCrux.loadMapPackSync and
     * returns whatever pack it produces, with no change and no caching here.
     */
    public static IStdElemntMapPack loadMapPackSync(Context context, SparseIntArray versions) {
        return StdElemntMapPackCrux.loadMapPackSync(context, versions);
    }

    /**
     * Null means no override. It is public and mutable, so a value set through
     * setAssetVersionOverride or by direct assignment changes every later result of
     * getMapAssetFolderName and getMapPackAssetPath.
     */
    public static Integer sAssetVersionOverride = null;

    /**
     * Returns "maps" when there is no override, or "maps-v" followed by the number when there is
     * one, so an override of 3 gives "maps-v3".
     */
    public static String getMapAssetFolderName() {
        return (sAssetVersionOverride != null) ? ("maps-v" + sAssetVersionOverride) : "maps";
    }

    /**
     * Passing null restores the plain "maps" folder. The value is not checked, so zero or a
     * negative number is used as given.
     */
    public static void setAssetVersionOverride(Integer version) {
        sAssetVersionOverride = version;
    }

    /**
     * Joins the current folder name to the data file name from StdFileManager with a slash. With
     * an override of 3 the result is "maps-v3/" followed by that file name, and with no override
     * it is "maps/" followed by the file name.
     */
    public static String getMapPackAssetPath() {
        return getMapAssetFolderName() + "/" + StdFileManager.get().getMapPackDataFileName();
    }

    /**
     * Collects every pack below the container's top packs whose status passes ACTIVE, together
     * with the ancestors that filterDeep keeps for them. Folders are then dropped, so the caller
     * gets a flat set of non-folder packs.
     */
    public static Set<IStdElemntMapTilePack> getElemntActiveTilePacks(IStdElemntMapPack mapContainer) {
        Set<IStdElemntMapTilePack> topTilePacks = mapContainer.getTopTilePacks();
        Set<IStdElemntMapTilePack> rval = StdElemntMapUtils.filterDeep(topTilePacks, ACTIVE);
        // filterDeep also keeps each ancestor of a matching pack, and those ancestors can be
        // folders. This removal leaves only non-folder packs in the set that is returned.
        removeFolders(rval);
        return rval;
    }

    /**
     * Unlike the sibling methods, this one starts from one pack's children rather than a
     * container's top packs. The pack passed in is never tested or returned itself; only its
     * descendants that pass INSTALLED, or that have such descendants, are kept, and folders among
     * them are then dropped.
     */
    public static Set<IStdElemntMapTilePack> getElemntInstalledTilePacks(IStdElemntMapTilePack mapTilePack) {
        Set<IStdElemntMapTilePack> children = mapTilePack.getChildren();
        Set<IStdElemntMapTilePack> rval = StdElemntMapUtils.filterDeep(children, INSTALLED);
        removeFolders(rval);
        return rval;
    }

    /**
     * Same walk as getElemntActiveTilePacks but with the DOWNLOADING filter. A pack can be in both
     * results, because states 2 to 5 pass both filters.
     */
    public static Set<IStdElemntMapTilePack> getElemntDownloadingTilePacks(IStdElemntMapPack mapContainer) {
        Set<IStdElemntMapTilePack> topTilePacks = mapContainer.getTopTilePacks();
        Set<IStdElemntMapTilePack> rval = StdElemntMapUtils.filterDeep(topTilePacks, DOWNLOADING);
        removeFolders(rval);
        return rval;
    }

    /**
     * Same walk with the UNINSTALLED filter. A pack with no status object counts as state 0, so it
     * shows up here.
     */
    public static Set<IStdElemntMapTilePack> getElemntUninstalledTilePacks(IStdElemntMapPack mapContainer) {
        Set<IStdElemntMapTilePack> topTilePacks = mapContainer.getTopTilePacks();
        Set<IStdElemntMapTilePack> rval = StdElemntMapUtils.filterDeep(topTilePacks, UNINSTALLED);
        removeFolders(rval);
        return rval;
    }

    /**
     * Sums getTotalSize over the non-folder packs that filterDeep returns from the top pack and
     * all of its descendants. activeOnly chooses ACTIVE instead of INSTALLED. For example, a
     * folder holding two installed packs of 10 and 5 bytes gives 15; the folder adds nothing.
     */
    public static long getElemntInstalledSize(IStdElemntMapTilePack topMapTilePack, boolean activeOnly) {
        Set<IStdElemntMapTilePack> children = topMapTilePack.getChildren();
        // Puts the top pack into the same set as its children, so filterDeep tests the top pack
        // too and its own size is counted when it is not a folder.
        children.add(topMapTilePack);
        Set<IStdElemntMapTilePack> packs = StdElemntMapUtils.filterDeep(children, (activeOnly) ? ACTIVE : INSTALLED);
        long rval = 0;
        for (IStdElemntMapTilePack pack : packs) {
            // Folder packs are skipped, so only packs that are not folders add to the total. That
            // includes a non-folder pack kept only because one of its descendants matched.
            if (pack.isFolder())
                continue;
            rval += pack.getTotalSize();
        }
        return rval;
    }

    /**
     * Same walk as getElemntInstalledSize, using UPGRADE(targetVersion), so it adds up the sizes
     * of installed non-folder packs whose version is below the target. For a pack of 20 bytes at
     * version 3 and a target of 5, it adds 20; at version 5 it adds nothing.
     */
    public static long getElemntUpgradeSize(IStdElemntMapTilePack topMapTilePack, int targetVersion) {
        Set<IStdElemntMapTilePack> children = topMapTilePack.getChildren();
        children.add(topMapTilePack);
        Set<IStdElemntMapTilePack> packs = StdElemntMapUtils.filterDeep(children, UPGRADE(targetVersion));
        long size = 0;
        for (IStdElemntMapTilePack pack : packs) {
            if (pack.isFolder())
                continue;
            size += pack.getTotalSize();
        }
        return size;
    }

    /**
     * Formats the pack's own total size with ToString.getSizeString. Only this pack is counted,
     * not its children.
     */
    public static String getReadableTotalSize(IStdElemntMapTilePack pack) {
        return ToString.getSizeString(pack.getTotalSize(), "");
    }

    /**
     * Looks up the string resource for the id through getNameId and returns defaultName when no
     * case matches, so unknown ids never hit the resources.
     */
    public static String getLocalizedName(Context context, long mappackId, String defaultName) {
        int nameId = getNameId(mappackId);
        // R.string.UNKNOWN serves as the no-match marker from getNameId, so that resource itself
        // is never read here.
        return (nameId == R.string.UNKNOWN) ? defaultName : context.getString(nameId);
    }

    /**
     * Projects a point onto the 256 by 256 Web Mercator grid and packs the column and row into one
     * id. For lat 0 and lon 0, the column is floor(180 / 360 * 256) = 128 and the row is floor((1
     * - ln(1) / PI) / 2 * 256) = 128, so the id is 128 * 256 + 128 = 32896.
     */
    public static int getTileId(double lat, double lon) {
        // Longitude maps linearly onto columns: -180 gives column 0 and each column spans 360 /
        // 256 = 1.40625 degrees. getTileX and getTileY only recover the column when it stays
        // within 0 to 255, which requires lon below 180.
        int wax = (int) Math.floor((lon + 180) / 360 * GRID_COLUMNS);
        double latRad = lat * Math.PI / 180;
        // Uses the Mercator y formula ln(tan(lat) + sec(lat)), scaled so the row grows going
        // south. Row 0 starts near 85.05 degrees north and row 255 ends near 85.05 degrees south.
        // Latitudes further toward the poles give rows below 0 or above 255.
        int way = (int) Math.floor((1 - Math.log(Math.tan(latRad) + 1 / Math.cos(latRad)) / Math.PI) / 2 * GRID_COLUMNS);
        return getTileId(wax, way);
    }

    /**
     * Row-major packing, 256 columns per row. It can be reversed by getTileX and getTileY only
     * when both values lie in 0 to 255. The literal 256 must stay equal to GRID_COLUMNS.
     */
    public static int getTileId(int waMapX, int waMapY) {
        return (waMapY * 256) + waMapX;
    }

    /**
     * Inverse of the packing for non-negative ids: 32896 % 256 = 128.
     */
    public static int getTileX(int tileId) {
        return tileId % 256;
    }

    /**
     * Integer division drops the column: 32896 / 256 = 128.
     */
    public static int getTileY(int tileId) {
        return tileId / 256;
    }

    /**
     * @param waMapY tile row
     * @return the latitude in decimal degrees of the NORTH edge of the tile row
     */
    public static double getTileNorthEdgeLatDeg(int waMapY) {
        // waMapY * 2 is an int, but dividing by the double GRID_COLUMNS makes the division
        // floating point. Row 0 gives PI, which comes to about 85.05 degrees. Row 128 gives 0,
        // which is the equator. Row 256 gives -PI, the south edge of the last row.
        double rad = Math.PI * (1 - waMapY * 2 / GRID_COLUMNS);
        return Math.toDegrees(Math.atan(Math.sinh(rad)));
    }

    /**
     * @param waMapX tile column
     * @return the longitude in decimal degrees of the WEST edge of the tile column
     */
    public static double getTileWestEdgeLonDeg(int waMapX) {
        // Integer column divided by the double GRID_COLUMNS, so column 128 gives 0.5 * 360 - 180 =
        // 0 degrees and column 0 gives -180.
        return waMapX / GRID_COLUMNS * 360 - 180;
    }

    /**
     * Rebuilds the packed id the same way getTileId does and looks it up in the tile set's id
     * collection. The boxed Integer makes contains compare by value.
     */
    private static boolean containsTile(IStdElemntMapTileSet tileSet, int waMapX, int waMapY) {
        Integer tileId = getTileId(waMapX, waMapY);
        return tileSet.getMapTileIds().contains(tileId);
    }

    /**
     * Builds the tile's bounds from its own north and west edges and the north and west edges of
     * the next row and column. It returns 0 when the point is strictly inside. Otherwise it
     * returns the smallest of the four corner distances from GeoLocation.distanceBetweenM. For a
     * point beside the middle of an edge, that is the distance to the nearer corner of that edge,
     * not the straight-line distance to the edge.
     */
    public static double getClosestDistanceM(int waMapX, int waMapY, double lat, double lon) {
        double north = getTileNorthEdgeLatDeg(waMapY);
        double west = getTileWestEdgeLonDeg(waMapX);
        double south = getTileNorthEdgeLatDeg(waMapY + 1);
        double east = getTileWestEdgeLonDeg(waMapX + 1);
        // The comparisons are strict, so a point lying exactly on an edge is not taken as inside
        // and gets the corner distance instead.
        if (lat < north && lat > south && lon > west && lon < east)
            return 0;
        // One distance for each corner: north-west, north-east, south-west and south-east, each
        // measured from the given point.
        double northWest = GeoLocation.distanceBetweenM(lat, lon, north, west);
        double northEast = GeoLocation.distanceBetweenM(lat, lon, north, east);
        double southWest = GeoLocation.distanceBetweenM(lat, lon, south, west);
        double southEast = GeoLocation.distanceBetweenM(lat, lon, south, east);
        return Math.min(northWest, Math.min(northEast, Math.min(southWest, southEast)));
    }

    /**
     * @param tileSet tile set
     * @param lat     latitude degrees
     * @param lon     longitude degrees
     * @return the closest distance in meters - 0 if the point is in the tile set
     */
    public static double getClosestDistanceM(IStdElemntMapTileSet tileSet, double lat, double lon) {
        // Starts from 4.0075E7 metres, so an empty tile set returns that value and any tile that
        // comes out nearer replaces it.
        double closest = 4.0075E7;
        for (int tileId : tileSet.getMapTileIds()) {
            closest = Math.min(closest, getClosestDistanceM(getTileX(tileId), getTileY(tileId), lat, lon));
            // Zero is the smallest result possible, so once a tile contains the point there is no
            // need to check the rest of the set.
            if (closest == 0)
                return closest;
        }
        return closest;
    }

    /**
     * Returns a pair of the nearest distance and the average distance in metres from the point to
     * the pack's direct tile sets; child packs are not visited. A pack with id -1 gives (0, 0). A
     * pack with no tile sets gives (Double.MAX_VALUE, 0).
     */
    public static PairNonNull<Double, Double> getDistanceInfo(IStdElemntMapTilePack topPack, double lat, double lng) {
        // The id -1 is checked before any tile set is read, so such a pack is reported as zero
        // metres away on both counts.
        if (topPack.getId() == -1) {
            return new PairNonNull<>(0.0, 0.0);
        } else {
            double closest = Double.MAX_VALUE;
            double total = 0.0D;

            double closestRval;
            double avgRval;
            int tileSetCount = topPack.getTileSetCount();
            // Returning early here keeps the average from dividing by zero. The closest value
            // stays at Double.MAX_VALUE, so the pack sorts as the farthest.
            if (tileSetCount <= 0) {
                closestRval = Double.MAX_VALUE;
                avgRval = 0.0D;
                return new PairNonNull<>(closestRval, avgRval);
            } else {
                for (int i = 0; i < tileSetCount; ++i) {
                    IStdElemntMapTileSet tileSet = topPack.getTileSetAt(i);
                    // Null tile sets are skipped, but they still count in tileSetCount, which is
                    // the divisor below.
                    if (tileSet != null) {
                        double distance = getClosestDistanceM(tileSet, lat, lng);
                        total += distance;
                        closest = Math.min(closest, distance);
                    }
                }

                closestRval = closest;
                // Divides by every slot, nulls included. Take three slots, one of them null, with
                // distances 100 and 300: the total is 400, the average is 400 / 3 ≈ 133.3, and the
                // closest is 100. If every slot is null, closest stays Double.MAX_VALUE and the
                // average is 0.
                avgRval = total / tileSetCount;
                return new PairNonNull<>(closestRval, avgRval);
            }
        }
    }

    /**
     * Lists the direct children first and then, for each child in set order, that child's own
     * descendants. The pack passed in is not included. A pack that can be reached through two
     * parents is listed once for each path.
     */
    public static List<IStdElemntMapTilePack> getChildrenDeep(IStdElemntMapTilePack mapTilePack) {
        Array<IStdElemntMapTilePack> rval = new Array<>();
        Set<IStdElemntMapTilePack> children = mapTilePack.getChildren();
        rval.addAll(children);
        for (IStdElemntMapTilePack child : children) {
            rval.addAll(getChildrenDeep(child));
        }
        return rval;
    }

    /**
     * Copies the non-null tile sets in index order. A null pack is logged and gives an empty array
     * rather than an exception.
     */
    public static Array<IStdElemntMapTileSet> getTileSets(IStdElemntMapTilePack mapTilePack) {
        if (mapTilePack == null) {
            Log.e(TAG, "getTileSets no tilePack");
            return new Array<>();
        }

        Array<IStdElemntMapTileSet> rval = new Array<>();
        int n = mapTilePack.getTileSetCount();
        for (int i = 0; i < n; i++) {
            IStdElemntMapTileSet tileSet = mapTilePack.getTileSetAt(i);
            if (tileSet != null) {
                rval.add(tileSet);
            }
        }
        return rval;
    }

    /**
     * Lists the pack's own tile sets first and then each child's, going down the tree. Children
     * are visited in set order, so that part of the order is not fixed. A null pack is logged and
     * gives an empty array.
     */
    public static Array<IStdElemntMapTileSet> getTileSetsDeep(IStdElemntMapTilePack mapTilePack) {
        if (mapTilePack == null) {
            Log.e(TAG, "getTileSetsDeep no tilePack");
            return new Array<>();
        }

        Array<IStdElemntMapTileSet> rval = getTileSets(mapTilePack);
        Set<IStdElemntMapTilePack> children = mapTilePack.getChildren();
        for (IStdElemntMapTilePack child : children) {
            rval.addAll(getTileSetsDeep(child));
        }
        return rval;
    }

    /**
     * Returns the outermost packs on each branch whose own tile sets list the tile. If this pack
     * lists it, only this pack is returned and any matches found lower down are thrown away.
     * Otherwise the matches from its children are returned, which may be none.
     */
    public static Array<IStdElemntMapTilePack> getTilePacksContainingTile(IStdElemntMapTilePack mapTilePack, int waMapX, int waMapY) {
        Array<IStdElemntMapTilePack> rval = new Array<>();

        // The children are searched before this pack's own tile sets are checked, so that
        // recursion runs even when its result ends up discarded.
        Set<IStdElemntMapTilePack> children = mapTilePack.getChildren();
        for (IStdElemntMapTilePack child : children) {
            rval.addAll(getTilePacksContainingTile(child, waMapX, waMapY));
        }

        // A match at this level replaces everything gathered from the children. So when a parent
        // and its child both list the tile, only the parent is returned.
        for (int i = 0; i < mapTilePack.getTileSetCount(); i++) {
            IStdElemntMapTileSet tileSet = mapTilePack.getTileSetAt(i);
            if (tileSet != null && containsTile(tileSet, waMapX, waMapY)) {
                Array<IStdElemntMapTilePack> one = new Array<>();
                one.add(mapTilePack);
                return one;
            }
        }

        return rval;
    }

    /**
     * Runs the per-pack search on each top pack and merges the results into a HashSet, so a pack
     * reached from more than one top pack is listed once.
     */
    public static Set<IStdElemntMapTilePack> getTilePacksContainingTile(IStdElemntMapPack mapContainer,
                                                                        int tileX, int tileY) {
        Set<IStdElemntMapTilePack> rval = new HashSet<>();
        Set<IStdElemntMapTilePack> topTilePacks = mapContainer.getTopTilePacks();
        for (IStdElemntMapTilePack topTilePack : topTilePacks) {
            rval.addAll(getTilePacksContainingTile(topTilePack, tileX, tileY));
        }
        return rval;
    }

    /**
     * Shallow filter: tests only the packs in the given set, not their children, and returns a new
     * set. The input set is left unchanged.
     */
    public static Set<IStdElemntMapTilePack> filter(Set<IStdElemntMapTilePack> tilePacks,
                                                    IStdElemntMapTilePackFilter filter) {
        Set<IStdElemntMapTilePack> rval = new HashSet<>();
        // A null filter is replaced by one that accepts everything, so the result then holds every
        // pack of the input.
        if (filter == null)
            filter = new IStdElemntMapTilePackFilter() {
                @Override
                public boolean accept(IStdElemntMapTilePack pack) {
                    return true;
                }
            };
        for (IStdElemntMapTilePack pack : tilePacks) {
            if (filter.accept(pack)) {
                rval.add(pack);
            }
        }
        return rval;
    }

    /**
     * Deep filter: a pack is kept when it passes the filter or when any of its descendants does.
     * When a descendant matches, the pack is kept together with all the matching descendants, even
     * if the pack itself fails the filter. A null filter accepts everything.
     */
    public static Set<IStdElemntMapTilePack> filterDeep(Set<IStdElemntMapTilePack> tilePacks,
                                                        IStdElemntMapTilePackFilter filter) {
        Set<IStdElemntMapTilePack> rval = new HashSet<>();
        if (filter == null)
            filter = new IStdElemntMapTilePackFilter() {
                @Override
                public boolean accept(IStdElemntMapTilePack pack) {
                    return true;
                }
            };
        for (IStdElemntMapTilePack pack : tilePacks) {
            // Children are filtered before the pack itself, so each subtree is searched to the
            // bottom whatever the pack's own status is.
            Set<IStdElemntMapTilePack> filterDeep = filterDeep(pack.getChildren(), filter);
            if (!filterDeep.isEmpty()) { // keep a parent whose descendants match
                rval.add(pack);
                rval.addAll(filterDeep);
            } else if (filter.accept(pack)) {
                rval.add(pack);
            }
        }
        return rval;
    }

    /**
     * Accepts states 1, 3 and 4. A pack with a null status object is treated as state 0 and
     * rejected.
     */
    public static final IStdElemntMapTilePackFilter INSTALLED = new IStdElemntMapTilePackFilter() {

        @Override
        public boolean accept(IStdElemntMapTilePack pack) {
            CruxBoltTilePackStatus status = pack.getElemntTilePackStatus();
            // Reading a null status as 0 lets every filter handle packs with no status without
            // throwing. State 0 passes only UNINSTALLED.
            int state = (status != null) ? status.getState() : 0;
            return state == 1 || state == 3 || state == 4;
        }
    };

    /**
     * Accepts states 0, 2 and 101, so a null status counts as uninstalled. State 2 also passes
     * ACTIVE and DOWNLOADING.
     */
    public static final IStdElemntMapTilePackFilter UNINSTALLED = new IStdElemntMapTilePackFilter() {

        @Override
        public boolean accept(IStdElemntMapTilePack pack) {
            CruxBoltTilePackStatus status = pack.getElemntTilePackStatus();
            int state = (status != null) ? status.getState() : 0;
            return state == 0 || state == 2 || state == 101;
        }
    };

    /**
     * Accepts states 1 to 5. This covers all INSTALLED states and all DOWNLOADING states, and is
     * the only one of these filters that accepts 5 besides DOWNLOADING.
     */
    public static final IStdElemntMapTilePackFilter ACTIVE = new IStdElemntMapTilePackFilter() {

        @Override
        public boolean accept(IStdElemntMapTilePack pack) {
            CruxBoltTilePackStatus status = pack.getElemntTilePackStatus();
            int state = (status != null) ? status.getState() : 0;
            return state == 1 || state == 2 || state == 3 || state == 4 || state == 5;
        }
    };

    /**
     * Accepts states 2 to 5. States 3 and 4 also pass INSTALLED, so a pack can be downloading and
     * installed at once.
     */
    public static final IStdElemntMapTilePackFilter DOWNLOADING = new IStdElemntMapTilePackFilter() {

        @Override
        public boolean accept(IStdElemntMapTilePack pack) {
            CruxBoltTilePackStatus status = pack.getElemntTilePackStatus();
            int state = (status != null) ? status.getState() : 0;
            return state == 2 || state == 3 || state == 4 || state == 5;
        }
    };


    /**
     * Builds a new filter each call, holding the target version.
     */
    public static IStdElemntMapTilePackFilter UPGRADE(final int ratMapPackVersion) {
        return new IStdElemntMapTilePackFilter() {

            @Override
            public boolean accept(IStdElemntMapTilePack pack) {
                // The status check runs first, so getVersion is read only for installed packs. For
                // a pack at version 3 and a target of 5 it returns true; at version 5 it returns
                // false, because the comparison is strictly less than.
                return INSTALLED.accept(pack)
                        && pack.getVersion() < ratMapPackVersion;
            }
        };
    }

    /**
     * Removes every folder pack from the given set in place and returns nothing, so the caller's
     * set is the result.
     */
    private static void removeFolders(Set<IStdElemntMapTilePack> packSet) {
        // An explicit iterator lets entries be removed while looping. Calling Set.remove inside a
        // for-each loop would throw ConcurrentModificationException.
        for (Iterator<IStdElemntMapTilePack> iterator = packSet.iterator(); iterator.hasNext(); ) {
            IStdElemntMapTilePack pack = iterator.next();
            if (pack.isFolder())
                iterator.remove();
        }
    }

    /**
     * Fixed table from map pack id to a string resource, with ids 1 to 371 covered. Several ids
     * share one resource: 60 and 61, 80 and 222, 201 and 252, 212 and 268, and 223 and 273. This
     * means a resource cannot be mapped back to a single id.
     */
    public static int getNameId(long mapPackId) {
        // The cast keeps only the low 32 bits of the long, so an id beyond the int range is
        // matched by those low bits, not by its full value.
        switch ((int) mapPackId) {
            case 1:
                return R.string.mappack_Africa;
            case 2:
                return R.string.mappack_Algeria;
            case 3:
                return R.string.mappack_Angola;
            case 4:
                return R.string.mappack_Benin;
            case 5:
                return R.string.mappack_Botswana;
            case 6:
                return R.string.mappack_Burkina_Faso;
            case 7:
                return R.string.mappack_Burundi;
            case 8:
                return R.string.mappack_Cameroon;
            case 9:
                return R.string.mappack_Cape_Verde;
            case 10:
                return R.string.mappack_Central_African_Republic;
            case 11:
                return R.string.mappack_Chad;
            case 12:
                return R.string.mappack_Comoros;
            case 13:
                return R.string.mappack_Cote_d_Ivoire;
            case 14:
                return R.string.mappack_Democratic_Republic_of_the_Congo;
            case 15:
                return R.string.mappack_Djibouti;
            case 16:
                return R.string.mappack_Egypt;
            case 17:
                return R.string.mappack_Equatorial_Guinea;
            case 18:
                return R.string.mappack_Eritrea;
            case 19:
                return R.string.mappack_Ethiopia;
            case 20:
                return R.string.mappack_French_Southern_Territories;
            case 21:
                return R.string.mappack_Gabon;
            case 22:
                return R.string.mappack_Gambia;
            case 23:
                return R.string.mappack_Ghana;
            case 24:
                return R.string.mappack_Guinea;
            case 25:
                return R.string.mappack_Guinea_Bissau;
            case 26:
                return R.string.mappack_Kenya;
            case 27:
                return R.string.mappack_Lesotho;
            case 28:
                return R.string.mappack_Liberia;
            case 29:
                return R.string.mappack_Libya;
            case 30:
                return R.string.mappack_Madagascar;
            case 31:
                return R.string.mappack_Malawi;
            case 32:
                return R.string.mappack_Mali;
            case 33:
                return R.string.mappack_Mauritania;
            case 34:
                return R.string.mappack_Mauritius;
            case 35:
                return R.string.mappack_Mayotte;
            case 36:
                return R.string.mappack_Morocco;
            case 37:
                return R.string.mappack_Mozambique;
            case 38:
                return R.string.mappack_Namibia;
            case 39:
                return R.string.mappack_Niger;
            case 40:
                return R.string.mappack_Nigeria;
            case 41:
                return R.string.mappack_Republic_of_Congo;
            case 42:
                return R.string.mappack_Reunion;
            case 43:
                return R.string.mappack_Rwanda;
            case 44:
                return R.string.mappack_Saint_Helena;
            case 45:
                return R.string.mappack_Sao_Tome_and_Principe;
            case 46:
                return R.string.mappack_Senegal;
            case 47:
                return R.string.mappack_Seychelles;
            case 48:
                return R.string.mappack_Sierra_Leone;
            case 49:
                return R.string.mappack_Somalia;
            case 50:
                return R.string.mappack_South_Africa;
            case 51:
                return R.string.mappack_Sudan;
            case 52:
                return R.string.mappack_Swaziland;
            case 53:
                return R.string.mappack_Tanzania;
            case 54:
                return R.string.mappack_Togo;
            case 55:
                return R.string.mappack_Tunisia;
            case 56:
                return R.string.mappack_Uganda;
            case 57:
                return R.string.mappack_Western_Sahara;
            case 58:
                return R.string.mappack_Zambia;
            case 59:
                return R.string.mappack_Zimbabwe;
            case 60:
                return R.string.mappack_Antarctica;
            case 61:
                return R.string.mappack_Antarctica;
            case 62:
                return R.string.mappack_Bouvet_Island;
            case 63:
                return R.string.mappack_Heard_Island_and_McDonald_Islands;
            case 64:
                return R.string.mappack_South_Georgia_and_the_South_Sandwich_Islands;
            case 65:
                return R.string.mappack_Asia;
            case 66:
                return R.string.mappack_Afghanistan;
            case 67:
                return R.string.mappack_Armenia;
            case 68:
                return R.string.mappack_Azerbaijan;
            case 69:
                return R.string.mappack_Bahrain;
            case 70:
                return R.string.mappack_Bangladesh;
            case 71:
                return R.string.mappack_Bhutan;
            case 72:
                return R.string.mappack_British_Indian_Ocean_Territory;
            case 73:
                return R.string.mappack_Brunei;
            case 74:
                return R.string.mappack_Cambodia;
            case 75:
                return R.string.mappack_China;
            case 76:
                return R.string.mappack_Christmas_Island;
            case 77:
                return R.string.mappack_Cocos_Islands;
            case 78:
                return R.string.mappack_Cyprus;
            case 79:
                return R.string.mappack_East_Timor;
            case 80:
                return R.string.mappack_Georgia;
            case 81:
                return R.string.mappack_Hong_Kong;
            case 82:
                return R.string.mappack_India;
            case 83:
                return R.string.mappack_Indonesia;
            case 84:
                return R.string.mappack_Iran;
            case 85:
                return R.string.mappack_Iraq;
            case 86:
                return R.string.mappack_Israel;
            case 87:
                return R.string.mappack_Japan;
            case 88:
                return R.string.mappack_Jordan;
            case 89:
                return R.string.mappack_Kazakhstan;
            case 90:
                return R.string.mappack_Kuwait;
            case 91:
                return R.string.mappack_Kyrgyzstan;
            case 92:
                return R.string.mappack_Laos;
            case 93:
                return R.string.mappack_Lebanon;
            case 94:
                return R.string.mappack_Macao;
            case 95:
                return R.string.mappack_Malaysia;
            case 96:
                return R.string.mappack_Maldives;
            case 97:
                return R.string.mappack_Mongolia;
            case 98:
                return R.string.mappack_Myanmar;
            case 99:
                return R.string.mappack_Nepal;
            case 100:
                return R.string.mappack_North_Korea;
            case 101:
                return R.string.mappack_Oman;
            case 102:
                return R.string.mappack_Pakistan;
            case 103:
                return R.string.mappack_Palestina;
            case 104:
                return R.string.mappack_Paracel_Islands;
            case 105:
                return R.string.mappack_Philippines;
            case 106:
                return R.string.mappack_Qatar;
            case 107:
                return R.string.mappack_Saudi_Arabia;
            case 108:
                return R.string.mappack_Singapore;
            case 109:
                return R.string.mappack_South_Korea;
            case 110:
                return R.string.mappack_Spratly_islands;
            case 111:
                return R.string.mappack_Sri_Lanka;
            case 112:
                return R.string.mappack_Syria;
            case 113:
                return R.string.mappack_Taiwan;
            case 114:
                return R.string.mappack_Tajikistan;
            case 115:
                return R.string.mappack_Thailand;
            case 116:
                return R.string.mappack_Turkey;
            case 117:
                return R.string.mappack_Turkmenistan;
            case 118:
                return R.string.mappack_United_Arab_Emirates;
            case 119:
                return R.string.mappack_Uzbekistan;
            case 120:
                return R.string.mappack_Vietnam;
            case 121:
                return R.string.mappack_Yemen;
            case 122:
                return R.string.mappack_Europe;
            case 123:
                return R.string.mappack_Albania;
            case 124:
                return R.string.mappack_Andorra;
            case 125:
                return R.string.mappack_Austria;
            case 126:
                return R.string.mappack_Belarus;
            case 127:
                return R.string.mappack_Belgium;
            case 128:
                return R.string.mappack_Bosnia_and_Herzegovina;
            case 129:
                return R.string.mappack_Bulgaria;
            case 130:
                return R.string.mappack_Croatia;
            case 131:
                return R.string.mappack_Czech_Republic;
            case 132:
                return R.string.mappack_Denmark;
            case 133:
                return R.string.mappack_Estonia;
            case 134:
                return R.string.mappack_Faroe_Islands;
            case 135:
                return R.string.mappack_Finland;
            case 136:
                return R.string.mappack_France;
            case 137:
                return R.string.mappack_Germany;
            case 138:
                return R.string.mappack_Gibraltar;
            case 139:
                return R.string.mappack_Greece;
            case 140:
                return R.string.mappack_Guernsey;
            case 141:
                return R.string.mappack_Hungary;
            case 142:
                return R.string.mappack_Iceland;
            case 143:
                return R.string.mappack_Ireland;
            case 144:
                return R.string.mappack_Isle_of_Man;
            case 145:
                return R.string.mappack_Italy;
            case 146:
                return R.string.mappack_Jersey;
            case 147:
                return R.string.mappack_Latvia;
            case 148:
                return R.string.mappack_Liechtenstein;
            case 149:
                return R.string.mappack_Lithuania;
            case 150:
                return R.string.mappack_Luxembourg;
            case 151:
                return R.string.mappack_Macedonia;
            case 152:
                return R.string.mappack_Malta;
            case 153:
                return R.string.mappack_Moldova;
            case 154:
                return R.string.mappack_Monaco;
            case 155:
                return R.string.mappack_Montenegro;
            case 156:
                return R.string.mappack_Netherlands;
            case 157:
                return R.string.mappack_Norway;
            case 158:
                return R.string.mappack_Poland;
            case 159:
                return R.string.mappack_Portugal;
            case 160:
                return R.string.mappack_Romania;
            case 161:
                return R.string.mappack_Russia;
            case 162:
                return R.string.mappack_San_Marino;
            case 163:
                return R.string.mappack_Serbia;
            case 164:
                return R.string.mappack_Slovakia;
            case 165:
                return R.string.mappack_Slovenia;
            case 166:
                return R.string.mappack_Spain;
            case 167:
                return R.string.mappack_Svalbard_and_Jan_Mayen;
            case 168:
                return R.string.mappack_Sweden;
            case 169:
                return R.string.mappack_Switzerland;
            case 170:
                return R.string.mappack_Ukraine;
            case 171:
                return R.string.mappack_United_Kingdom;
            case 172:
                return R.string.mappack_Vatican_City;
            case 173:
                return R.string.mappack_Aland;
            case 174:
                return R.string.mappack_North_America;
            case 175:
                return R.string.mappack_Anguilla;
            case 176:
                return R.string.mappack_Antigua_and_Barbuda;
            case 177:
                return R.string.mappack_Bahamas;
            case 178:
                return R.string.mappack_Barbados;
            case 179:
                return R.string.mappack_Belize;
            case 180:
                return R.string.mappack_Bermuda;
            case 181:
                return R.string.mappack_British_Virgin_Islands;
            case 182:
                return R.string.mappack_Canada;
            case 183:
                return R.string.mappack_Cayman_Islands;
            case 184:
                return R.string.mappack_Costa_Rica;
            case 185:
                return R.string.mappack_Cuba;
            case 186:
                return R.string.mappack_Dominica;
            case 187:
                return R.string.mappack_Dominican_Republic;
            case 188:
                return R.string.mappack_El_Salvador;
            case 189:
                return R.string.mappack_Greenland;
            case 190:
                return R.string.mappack_Grenada;
            case 191:
                return R.string.mappack_Guadeloupe;
            case 192:
                return R.string.mappack_Guatemala;
            case 193:
                return R.string.mappack_Haiti;
            case 194:
                return R.string.mappack_Honduras;
            case 195:
                return R.string.mappack_Jamaica;
            case 196:
                return R.string.mappack_Martinique;
            case 197:
                return R.string.mappack_Mexico;
            case 198:
                return R.string.mappack_Montserrat;
            case 199:
                return R.string.mappack_Nicaragua;
            case 200:
                return R.string.mappack_Panama;
            case 201:
                return R.string.mappack_Puerto_Rico;
            case 202:
                return R.string.mappack_Saint_Kitts_and_Nevis;
            case 203:
                return R.string.mappack_Saint_Lucia;
            case 204:
                return R.string.mappack_Saint_Vincent_and_the_Grenadines;
            case 205:
                return R.string.mappack_Saint_Barthelemy;
            case 206:
                return R.string.mappack_Saint_Martin;
            case 207:
                return R.string.mappack_Sint_Maarten;
            case 208:
                return R.string.mappack_Turks_and_Caicos_Islands;
            case 209:
                return R.string.mappack_United_States;
            case 210:
                return R.string.mappack_Alabama;
            case 211:
                return R.string.mappack_Alaska;
            case 212:
                return R.string.mappack_American_Samoa;
            case 213:
                return R.string.mappack_Arizona;
            case 214:
                return R.string.mappack_Arkansas;
            case 215:
                return R.string.mappack_California;
            case 216:
                return R.string.mappack_Colorado;
            case 217:
                return R.string.mappack_Commonwealth_of_the_Northern_Mariana_Islands;
            case 218:
                return R.string.mappack_Connecticut;
            case 219:
                return R.string.mappack_Delaware;
            case 220:
                return R.string.mappack_District_of_Columbia;
            case 221:
                return R.string.mappack_Florida;
            case 222:
                return R.string.mappack_Georgia;
            case 223:
                return R.string.mappack_Guam;
            case 224:
                return R.string.mappack_Hawaii;
            case 225:
                return R.string.mappack_Idaho;
            case 226:
                return R.string.mappack_Illinois;
            case 227:
                return R.string.mappack_Indiana;
            case 228:
                return R.string.mappack_Iowa;
            case 229:
                return R.string.mappack_Kansas;
            case 230:
                return R.string.mappack_Kentucky;
            case 231:
                return R.string.mappack_Louisiana;
            case 232:
                return R.string.mappack_Maine;
            case 233:
                return R.string.mappack_Maryland;
            case 234:
                return R.string.mappack_Massachusetts;
            case 235:
                return R.string.mappack_Michigan;
            case 236:
                return R.string.mappack_Minnesota;
            case 237:
                return R.string.mappack_Mississippi;
            case 238:
                return R.string.mappack_Missouri;
            case 239:
                return R.string.mappack_Montana;
            case 240:
                return R.string.mappack_Nebraska;
            case 241:
                return R.string.mappack_Nevada;
            case 242:
                return R.string.mappack_New_Hampshire;
            case 243:
                return R.string.mappack_New_Jersey;
            case 244:
                return R.string.mappack_New_Mexico;
            case 245:
                return R.string.mappack_New_York;
            case 246:
                return R.string.mappack_North_Carolina;
            case 247:
                return R.string.mappack_North_Dakota;
            case 248:
                return R.string.mappack_Ohio;
            case 249:
                return R.string.mappack_Oklahoma;
            case 250:
                return R.string.mappack_Oregon;
            case 251:
                return R.string.mappack_Pennsylvania;
            case 252:
                return R.string.mappack_Puerto_Rico;
            case 253:
                return R.string.mappack_Rhode_Island;
            case 254:
                return R.string.mappack_South_Carolina;
            case 255:
                return R.string.mappack_South_Dakota;
            case 256:
                return R.string.mappack_Tennessee;
            case 257:
                return R.string.mappack_Texas;
            case 258:
                return R.string.mappack_United_States_Virgin_Islands;
            case 259:
                return R.string.mappack_Utah;
            case 260:
                return R.string.mappack_Vermont;
            case 261:
                return R.string.mappack_Virginia;
            case 262:
                return R.string.mappack_Washington;
            case 263:
                return R.string.mappack_West_Virginia;
            case 264:
                return R.string.mappack_Wisconsin;
            case 265:
                return R.string.mappack_Wyoming;
            case 266:
                return R.string.mappack_Virgin_Islands_US;
            case 267:
                return R.string.mappack_Oceania;
            case 268:
                return R.string.mappack_American_Samoa;
            case 269:
                return R.string.mappack_Australia;
            case 270:
                return R.string.mappack_Cook_Islands;
            case 271:
                return R.string.mappack_Fiji;
            case 272:
                return R.string.mappack_French_Polynesia;
            case 273:
                return R.string.mappack_Guam;
            case 274:
                return R.string.mappack_Kiribati;
            case 275:
                return R.string.mappack_Marshall_Islands;
            case 276:
                return R.string.mappack_Micronesia;
            case 277:
                return R.string.mappack_Nauru;
            case 278:
                return R.string.mappack_New_Caledonia;
            case 279:
                return R.string.mappack_New_Zealand;
            case 280:
                return R.string.mappack_Niue;
            case 281:
                return R.string.mappack_Norfolk_Island;
            case 282:
                return R.string.mappack_Northern_Mariana_Islands;
            case 283:
                return R.string.mappack_Palau;
            case 284:
                return R.string.mappack_Papua_New_Guinea;
            case 285:
                return R.string.mappack_Pitcairn_Islands;
            case 286:
                return R.string.mappack_Samoa;
            case 287:
                return R.string.mappack_Solomon_Islands;
            case 288:
                return R.string.mappack_Tokelau;
            case 289:
                return R.string.mappack_Tonga;
            case 290:
                return R.string.mappack_Tuvalu;
            case 291:
                return R.string.mappack_United_States_Minor_Outlying_Islands;
            case 292:
                return R.string.mappack_Vanuatu;
            case 293:
                return R.string.mappack_Wallis_and_Futuna;
            case 294:
                return R.string.mappack_South_America;
            case 295:
                return R.string.mappack_Argentina;
            case 296:
                return R.string.mappack_Aruba;
            case 297:
                return R.string.mappack_Bolivia;
            case 298:
                return R.string.mappack_Bonaire;
            case 299:
                return R.string.mappack_Brazil;
            case 300:
                return R.string.mappack_Chile;
            case 301:
                return R.string.mappack_Clipperton_Island;
            case 302:
                return R.string.mappack_Colombia;
            case 303:
                return R.string.mappack_Curacao;
            case 304:
                return R.string.mappack_Ecuador;
            case 305:
                return R.string.mappack_Falkland_Islands;
            case 306:
                return R.string.mappack_French_Guiana;
            case 307:
                return R.string.mappack_Guyana;
            case 308:
                return R.string.mappack_Paraguay;
            case 309:
                return R.string.mappack_Peru;
            case 310:
                return R.string.mappack_Saint_Pierre_and_Miquelon;
            case 311:
                return R.string.mappack_Suriname;
            case 312:
                return R.string.mappack_Trinidad_and_Tobago;
            case 313:
                return R.string.mappack_Uruguay;
            case 314:
                return R.string.mappack_Venezuela;
            case 315:
                return R.string.mappack_Alsace;
            case 316:
                return R.string.mappack_Aquitaine;
            case 317:
                return R.string.mappack_Auvergne;
            case 318:
                return R.string.mappack_Ile_de_France;
            case 319:
                return R.string.mappack_Basse_Normandie;
            case 320:
                return R.string.mappack_Bourgogne;
            case 321:
                return R.string.mappack_Bretagne;
            case 322:
                return R.string.mappack_Centre;
            case 323:
                return R.string.mappack_Champagne_Ardenne;
            case 324:
                return R.string.mappack_Corse;
            case 325:
                return R.string.mappack_Franche_Comte;
            case 326:
                return R.string.mappack_Haute_Normandie;
            case 327:
                return R.string.mappack_Languedoc_Roussillon;
            case 328:
                return R.string.mappack_Limousin;
            case 329:
                return R.string.mappack_Lorraine;
            case 330:
                return R.string.mappack_Midi_Pyrenees;
            case 331:
                return R.string.mappack_Nord_Pas_de_Calais;
            case 332:
                return R.string.mappack_Pays_de_la_Loire;
            case 333:
                return R.string.mappack_Picardie;
            case 334:
                return R.string.mappack_Poitou_Charentes;
            case 335:
                return R.string.mappack_Provence_Alpes_Cote_d_Azur;
            case 336:
                return R.string.mappack_Rhone_Alpes;
            case 337:
                return R.string.mappack_Baden_Wurttemberg;
            case 338:
                return R.string.mappack_Bavaria;
            case 339:
                return R.string.mappack_Berlin;
            case 340:
                return R.string.mappack_Brandenburg;
            case 341:
                return R.string.mappack_Bremen;
            case 342:
                return R.string.mappack_Hamburg;
            case 343:
                return R.string.mappack_Hesse;
            case 344:
                return R.string.mappack_Lower_Saxony;
            case 345:
                return R.string.mappack_Mecklenburg_Vorpommern;
            case 346:
                return R.string.mappack_North_Rhine_Westphalia;
            case 347:
                return R.string.mappack_Rhineland_Palatinate;
            case 348:
                return R.string.mappack_Saarland;
            case 349:
                return R.string.mappack_Saxony;
            case 350:
                return R.string.mappack_Saxony_Anhalt;
            case 351:
                return R.string.mappack_Schleswig_Holstein;
            case 352:
                return R.string.mappack_Thuringia;
            case 353:
                return R.string.mappack_England;
            case 354:
                return R.string.mappack_Northern_Ireland;
            case 355:
                return R.string.mappack_Scotland;
            case 356:
                return R.string.mappack_Wales;
            case 357:
                return R.string.mappack_Chubu_Region;
            case 358:
                return R.string.mappack_Chugoku_Region;
            case 359:
                return R.string.mappack_Hokkaido_Region;
            case 360:
                return R.string.mappack_Kanto;
            case 361:
                return R.string.mappack_Kinki_Region;
            case 362:
                return R.string.mappack_Kyushu_Region;
            case 363:
                return R.string.mappack_Shikoku_Region;
            case 364:
                return R.string.mappack_Tohoku;
            case 365:
                return R.string.mappack_Auvergne_Rhone_Alpes;
            case 366:
                return R.string.mappack_Bourgogne_Franche_Comte;
            case 367:
                return R.string.mappack_Grand_Est;
            case 368:
                return R.string.mappack_Hauts_de_France;
            case 369:
                return R.string.mappack_Normandy;
            case 370:
                return R.string.mappack_Nouvelle_Aquitaine;
            case 371:
                return R.string.mappack_Occitanie;
            // Any id not listed, including zero and negative ids, gives R.string.UNKNOWN.
            // getLocalizedName treats that value as the cue to use its default name.
            default:
                return R.string.UNKNOWN;
        }
    }

    /**
     * Grid size in tiles per side. Because it is a double, the divisions in the edge and
     * projection methods are done in floating point even when the tile index is an int. It must
     * match the literal 256 used to pack and unpack tile ids.
     */
    public static final double GRID_COLUMNS = 256.0;

}
