/*
 * Wraps a native map pack and its tile packs and tile sets behind the IStdElemntMapPack,
 * IStdElemntMapTilePack and IStdElemntMapTileSet interfaces. None of the wrappers stores a native
 * pointer. Each one re-resolves its pointer on every call through a shared
 * CruxBoltMapPackProvider: the map pack pointer comes from the provider, a tile pack pointer from
 * the map pack plus the tile pack id, and a tile set pointer from that tile pack plus an index.
 * loadMapPackSync builds the whole chain from a bundled asset file and then writes installed
 * versions into it. The factory methods return null whenever the resolved pointer is 0.
 */
package com.ralrevio.support.elemnt.maps;

import android.content.Context;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.utility.CruxVectorUtils;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltTilePackStatus;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.map.CruxBoltMapPack;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.map.CruxBoltTilePack;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.map.CruxBoltTileSet;
import com.ralrevio.support.database.StdFileManager;

import java.io.File;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class StdElemntMapPackCrux {
    private static final Log.LogTag TAG = new Log.LogTag("StdElemntMapPackCrux", "MAP");

    /**
     * Source of the native map pack handle. Every wrapper calls getMapPack on each access instead
     * of caching the result, so all wrappers follow whatever handle the provider returns at that
     * moment.
     */
    public interface CruxBoltMapPackProvider {
        long getMapPack();
    }

    public static IStdElemntMapPack createMapPack(@NonNull CruxBoltMapPackProvider mapPackProvider) {
        CruxMapPack cruxMapPack = new CruxMapPack(mapPackProvider);

        // A 0 handle means there is no native map pack behind the provider, so the caller gets
        // null rather than a wrapper whose every call would use a 0 pointer.
        if (cruxMapPack.cPtr() == 0) {
            Log.e(TAG, "createMapPack CruxMapPack FAILED");
            return null;
        } else {
            return cruxMapPack;
        }
    }

    /**
     * Blocking load. It copies the map pack asset to a temp file, loads that file into a native
     * map pack, wraps it, and then applies the caller's installed tile pack versions. Each stage
     * is timed, and the total is logged at the end.
     */
    @WorkerThread
    public static IStdElemntMapPack loadMapPackSync(@NonNull final Context context,
                                                    @Nullable SparseIntArray tilePackVersions) {
        long start = TimePeriod.upTimeMs();

        String assetMapPackPath = StdElemntMapUtils.getMapPackAssetPath();

        StdFileManager fileManager = StdFileManager.get();
        // Without a temp file there is nowhere to copy the asset, so the load stops and returns
        // null.
        File mapPackFile = fileManager.getTmpFile(TAG.tag, "map-pack.json");

        if (mapPackFile == null) {
            Log.e(TAG, "loadMapPackSync no tmpFile");
            return null;
        }

        long t = TimePeriod.upTimeMs();

        // The native loader below is given a filesystem path, so the asset is first copied out to
        // a real file.
        FileHelper.copyAssetFile(context, assetMapPackPath, mapPackFile);

        Log.v(TAG, "loadMapPackSync copyAssetFile took", TimePeriod.upTimeElapsedMs(t), "ms");

        t = TimePeriod.upTimeMs();

        final CruxBoltMapPack mapPackCruxRaw = CruxBoltMapPack.createWrapper();
        mapPackCruxRaw.load(mapPackFile.getPath());

        // The anonymous provider captures mapPackCruxRaw. Because the returned map pack keeps this
        // provider in a field, it also keeps the loaded native wrapper reachable for as long as
        // the map pack is referenced.
        CruxBoltMapPackProvider mapPackProvider = new CruxBoltMapPackProvider() {
            @Override
            public long getMapPack() {
                return mapPackCruxRaw.getBorrowedInstance();
            }
        };

        IStdElemntMapPack mapPack = createMapPack(mapPackProvider);

        Log.v(TAG, "loadMapPackSync load took", TimePeriod.upTimeElapsedMs(t), "ms");

        if (mapPack == null) {
            Log.e(TAG, "loadMapPackSync createMapPack FAILED");
            return null;
        }

        // The array maps tile pack id to installed version. For example, {5 -> 3} calls
        // setVersion(3) on tile pack 5. Ids the map pack cannot resolve are logged and skipped, so
        // one bad entry does not stop the rest. When the array is null, this whole step is
        // skipped.
        if (tilePackVersions != null) {
            t = TimePeriod.upTimeMs();

            for (int i = 0; i < tilePackVersions.size(); i++) {
                int tilePackId = tilePackVersions.keyAt(i);
                int version = tilePackVersions.valueAt(i);

                IStdElemntMapTilePack tilePack = mapPack.getTilePack(tilePackId);

                if (tilePack == null) {
                    Log.e(TAG, "loadMapPackSync no tilePack", tilePackId);
                    continue;
                }

                tilePack.setVersion(version);
            }

            Log.v(TAG, "loadMapPackSync set versions took", TimePeriod.upTimeElapsedMs(t), "ms");
        }

        Log.v(TAG, "loadMapPackSync took", TimePeriod.upTimeElapsedMs(start), "ms");

        return mapPack;
    }

    private static IStdElemntMapTilePack createTilePack(@NonNull CruxBoltMapPackProvider mapPackProvider,
                                                        long mapTileId) {
        // The wrapper is created before the check because cPtr() resolves the id through the
        // current map pack. An id unknown to the map pack resolves to 0 and yields null.
        CruxTilePack cruxTilePack = new CruxTilePack(mapPackProvider, mapTileId);

        if (cruxTilePack.cPtr() == 0) {
            Log.e(TAG, "createTilePack CruxTilePack FAILED tilePackId=" + mapTileId);
            return null;
        } else {
            return cruxTilePack;
        }
    }

    /**
     * Map pack view with no state of its own beyond the provider. Every query goes straight to the
     * native object that the provider currently returns.
     */
    private static class CruxMapPack implements IStdElemntMapPack {

        final CruxBoltMapPackProvider mMapPackProvider;

        CruxMapPack(@NonNull CruxBoltMapPackProvider mapPackProvider) {
            mMapPackProvider = mapPackProvider;
        }

        @NonNull
        @Override
        public Set<Long> getAllTilePackIds() {
            return CruxVectorUtils.convertUint32Set(CruxBoltMapPack.clone_all_tile_pack_ids(cPtr()), true);
        }

        @Nullable
        @Override
        public IStdElemntMapTilePack getTilePack(long tilePackId) {
            // Each call creates a fresh wrapper. Two wrappers for the same id still compare equal,
            // because CruxTilePack equality uses only the id.
            return createTilePack(mMapPackProvider, tilePackId);
        }

        @Override
        public int getVersion() {
            return CruxBoltMapPack.get_version(cPtr());
        }

        @Override
        public boolean isElemntMapUpgradeRequired() {
            return CruxBoltMapPack.is_elemnt_map_upgrade_required(cPtr());
        }

        @Override
        public int getElemntWifiNwCount() {
            return CruxBoltMapPack.get_elemnt_wifi_nw_count(cPtr());
        }

        @Override
        public void setElemntVersionInfo(int offset,
                                         long gps_week_number,
                                         int version) {
            CruxBoltMapPack.set_elemnt_version_info(cPtr(), offset, gps_week_number, version);
        }

        @Nullable
        @Override
        public Long getElemntAvailableSize() {
            // The native call reports "unknown" as a negative number, and this method maps that to
            // null. For example, -1 becomes null, while 0 stays 0.
            long elemnt_available_size = CruxBoltMapPack.get_elemnt_available_space_bytes(cPtr());

            if (elemnt_available_size < 0) {
                return null;
            } else {
                return elemnt_available_size;
            }
        }

        @Override
        public int getElemntSyncState() {
            return CruxBoltMapPack.get_elemnt_sync_state(cPtr());
        }

        @Override
        @NonNull
        public Set<IStdElemntMapTilePack> getTopTilePacks() {
            // Walks the native top-level list from index 0 to count-1 and drops ids that do not
            // resolve. The HashSet removes duplicate ids through CruxTilePack.equals and hashCode.
            Set<IStdElemntMapTilePack> children = new HashSet<>();

            long cPtr = cPtr();

            int topTilePackCount = CruxBoltMapPack.get_top_tile_pack_count(cPtr);
            for (int i = 0; i < topTilePackCount; ++i) {
                long tilePackId = CruxBoltMapPack.get_top_tile_pack_id(cPtr, i);
                IStdElemntMapTilePack tilePack = getTilePack(tilePackId);
                if (tilePack != null) {
                    children.add(tilePack);
                }
            }

            return children;
        }

        @Override
        public boolean isEnhancedMapsSupported() {
            return CruxBoltMapPack.is_enhanced_maps_supported(cPtr());
        }

        @Override
        public boolean isOnBoardRoutingSupported() {
            return CruxBoltMapPack.is_on_board_routing_supported(cPtr());
        }

        @Override
        public boolean isRoutingElevationSupported() {
            return CruxBoltMapPack.is_routing_elevation_supported(cPtr());
        }

        @Override
        public String toString() {
            return "CruxMapPack[]";
        }

        /**
         * Read again on every call, so a change in the provider's handle is seen immediately.
         */
        long cPtr() {
            return mMapPackProvider.getMapPack();
        }

        @Override
        public void toJson(JsonWriter jw, boolean includeFolders) {

        }
    }

    /**
     * Tile pack view identified only by its id. The provider is kept so that the native tile pack
     * can be looked up again on each call.
     */
    private static class CruxTilePack implements IStdElemntMapTilePack {

        final long mTilePackId;
        final CruxBoltMapPackProvider mMapPackProvider;

        CruxTilePack(@NonNull CruxBoltMapPackProvider mapPackProvider, long tilePackId) {
            mTilePackId = tilePackId;
            mMapPackProvider = mapPackProvider;
        }

        /**
         * Only the id is compared, not the provider, so wrappers with the same id from different
         * map packs are equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (obj != null && getClass().equals(obj.getClass())) {
                CruxTilePack that = (CruxTilePack) obj;
                return mTilePackId == that.mTilePackId;
            } else {
                return false;
            }
        }

        @Override
        @Nullable
        public IStdElemntMapTilePack getChildAt(int index) {
            // The native child id at this index is wrapped through createTilePack, so a child that
            // does not resolve comes back as null.
            long childId = CruxBoltTilePack.get_child_id(cPtr(), index);
            return createTilePack(mMapPackProvider, childId);
        }

        @Override
        public int getChildCount() {
            return CruxBoltTilePack.get_child_count(cPtr());
        }

        @Override
        @NonNull
        public Set<IStdElemntMapTilePack> getChildren() {
            Set<IStdElemntMapTilePack> children = new HashSet<>();
            // getChildCount is a native call and is evaluated again on each loop iteration. Null
            // children are skipped.
            for (int i = 0; i < getChildCount(); ++i) {
                IStdElemntMapTilePack child = getChildAt(i);
                if (child != null) {
                    children.add(child);
                }
            }
            return children;
        }

        @Override
        public long getId() {
            return mTilePackId;
        }

        @Override
        public long getMapTileSize() {
            return CruxBoltTilePack.get_map_tile_size(cPtr());
        }

        @Override
        public long getMapTileSizeSimple() {
            return CruxBoltTilePack.get_map_tile_size_simple(cPtr());
        }

        @Override
        public long getMapTileSizeEnhanced() {
            return CruxBoltTilePack.get_map_tile_size_enhanced(cPtr());
        }

        /**
         * Recursive count: the map tile counts of all child packs plus the distinct map tile ids
         * in each of this pack's own tile sets. For example, children with 10 and 4 tiles and one
         * tile set holding 6 ids give 20. Ids repeated inside one set count once, because
         * getMapTileIds returns a Set.
         */
        @Override
        public long getMapTileCount() {
            long mapTileCount = 0;
            for (IStdElemntMapTilePack child : getChildren()) {
                mapTileCount += child.getMapTileCount();
            }
            for (int i = 0; i < getTileSetCount(); ++i) {
                IStdElemntMapTileSet tileSet = getTileSetAt(i);
                if (tileSet != null) {
                    mapTileCount += tileSet.getMapTileIds().size();
                }
            }
            return mapTileCount;
        }

        @Override
        public String getName() {
            return CruxBoltTilePack.get_name(cPtr());
        }

        /**
         * Same recursion as getMapTileCount, but it sums route tile ids.
         */
        @Override
        public long getRouteTileCount() {
            long routeTileCount = 0;
            for (IStdElemntMapTilePack child : getChildren()) {
                routeTileCount += child.getRouteTileCount();
            }
            for (int i = 0; i < getTileSetCount(); ++i) {
                IStdElemntMapTileSet tileSet = getTileSetAt(i);
                if (tileSet != null) {
                    routeTileCount += tileSet.getRouteTileIds().size();
                }
            }
            return routeTileCount;
        }

        @Override
        public long getRouteTileSize() {
            return CruxBoltTilePack.get_route_tile_size(cPtr());
        }

        @Override
        public long getRouteTileSizeWithElevation() {
            return CruxBoltTilePack.get_route_tile_size_with_elevation(cPtr());
        }

        @Override
        public long getRouteTileSizeNoElevation() {
            return CruxBoltTilePack.get_route_tile_size_no_elevation(cPtr());
        }

        @Override
        @Nullable
        public IStdElemntMapTileSet getTileSetAt(int index) {
            // A new wrapper is built for each index. When the index does not resolve under this
            // tile pack, the result is null and the failure is logged.
            CruxTileSet cruxTileSet = new CruxTileSet(mMapPackProvider, mTilePackId, index);

            if (cruxTileSet.cPtr() == 0) {
                Log.e(TAG, "getTileSetAt CruxTileSet FAILED tilePackId=" + mTilePackId, "index=" + index);
                return null;
            } else {
                return cruxTileSet;
            }
        }

        @Override
        public int getTileSetCount() {
            return CruxBoltTilePack.get_tile_set_count(cPtr());
        }

        @Override
        public int getVersion() {
            return CruxBoltTilePack.get_installed_version(cPtr());
        }

        @Override
        public void setVersion(int version) {
            CruxBoltTilePack.set_installed_version(cPtr(), version);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mTilePackId);
        }

        @Override
        public boolean isFolder() {
            // A pack counts as a folder exactly when the native object reports at least one child.
            return getChildCount() > 0;
        }

        @Override
        public long getTotalSize() {
            return CruxBoltTilePack.get_total_size(cPtr());
        }

        /**
         * Route tiles are added only when this pack's native flag reports on-board routing. For
         * example, with 20 map tiles and 8 route tiles, the result is 28 when the flag is set and
         * 20 when it is not.
         */
        @Override
        public long getTotalTileCount() {
            boolean on_board_routing = CruxBoltTilePack.is_on_board_routing_supported(cPtr());
            long mapTileCount = getMapTileCount();
            long routeTileCount = on_board_routing ? getRouteTileCount() : 0;
            return mapTileCount + routeTileCount;
        }

        @Override
        @Nullable
        public CruxBoltTilePackStatus getElemntTilePackStatus() {
            // The native call returns a cloned status. A non-zero result is handed to
            // createWrapperFromOwnedInstance, and 0 means there is no status, so null is returned.
            long cCruxBoltTilePackStatus = CruxBoltTilePack.clone_elemnt_tile_pack_status(cPtr());

            if (cCruxBoltTilePackStatus == 0) {
                return null;
            } else {
                return CruxBoltTilePackStatus.createWrapperFromOwnedInstance(cCruxBoltTilePackStatus);
            }
        }

        @Override
        public String toString() {
            return "CruxTilePack[" + mTilePackId + ":" + getName() + "]";
        }

        /**
         * Resolves the pack from the current map pack handle and the stored id each time.
         * createTilePack treats a 0 result as failure.
         */
        long cPtr() {
            return CruxBoltMapPack.get_tile_pack(mMapPackProvider.getMapPack(), mTilePackId);
        }

        @Override
        public void toJson(JsonWriter jw, boolean includeFolders) {

        }
    }

    /**
     * Tile set view identified by its parent tile pack id and its index within that pack. Equality
     * and hashing use both values.
     */
    private static class CruxTileSet implements IStdElemntMapTileSet {

        final long mTilePackId;
        final int mIndex;
        final CruxBoltMapPackProvider mMapPackProvider;

        private CruxTileSet(@NonNull CruxBoltMapPackProvider mapPackProvider, long tilePackId, int index) {
            mTilePackId = tilePackId;
            mIndex = index;
            mMapPackProvider = mapPackProvider;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (obj != null && getClass().equals(obj.getClass())) {
                CruxTileSet that = (CruxTileSet) obj;
                return mTilePackId == that.mTilePackId
                        && mIndex == that.mIndex;
            } else {
                return false;
            }
        }

        @Override
        @NonNull
        public Set<Integer> getMapTileIds() {
            // cPtr() is resolved again for each id, which means two native lookups per element.
            // The HashSet collapses any duplicate ids.
            Set<Integer> mapTileIds = new HashSet<>();
            int mapTileCount = CruxBoltTileSet.get_map_tile_count(cPtr());
            for (int i = 0; i < mapTileCount; ++i) {
                mapTileIds.add(CruxBoltTileSet.get_map_tile_id(cPtr(), i));
            }
            return mapTileIds;
        }

        @Override
        @NonNull
        public Set<Integer> getRouteTileIds() {
            Set<Integer> routeTileIds = new HashSet<>();
            int routeTileCount = CruxBoltTileSet.get_route_tile_count(cPtr());
            for (int i = 0; i < routeTileCount; ++i) {
                // Each native route tile id is cast to int so that it fits the Set<Integer>
                // result.
                routeTileIds.add((int) CruxBoltTileSet.get_route_tile_id(cPtr(), i));
            }
            return routeTileIds;
        }

        @Override
        public byte getZoom() {
            // The native zoom value is narrowed to a byte.
            return (byte) CruxBoltTileSet.get_zoom(cPtr());
        }

        @Override
        public int hashCode() {
            return Objects.hash(mTilePackId, mIndex);
        }

        @Override
        public String toString() {
            return "CruxTileSet[" + mTilePackId + ":" + mIndex + "]";
        }

        long cPtr() {
            // Two-step lookup: first the map pack and tile pack id give the tile pack, then the
            // tile pack and index give the tile set.
            long tilePack = CruxBoltMapPack.get_tile_pack(mMapPackProvider.getMapPack(), mTilePackId);
            return CruxBoltTilePack.get_tile_set(tilePack, mIndex);
        }
    }

}
