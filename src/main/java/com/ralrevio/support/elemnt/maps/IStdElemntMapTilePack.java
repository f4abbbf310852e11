/*
 * A node in a tree of map tile packs that can be written as JSON. Folder nodes hold child packs,
 * reached as a set or by index; other nodes hold tile sets reached by index. Each node reports its
 * sizes and tile counts split into map and route tiles, plus its status on the device, and its
 * version can be set.
 */
package com.ralrevio.support.elemnt.maps;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltTilePackStatus;

import java.util.Set;

public interface IStdElemntMapTilePack extends JsonWriter.IJsonWriter {

    long getId();

    @Nullable
    String getName();

    int getVersion();

    void setVersion(int version);

    boolean isFolder();

    long getTotalSize();

    long getTotalTileCount();

    @NonNull
    CruxBoltTilePackStatus getElemntTilePackStatus();

    /**
     * Map and route tile sizes are exposed both overall and per variant: simple or enhanced map
     * tiles, and route tiles with or without elevation.
     */
    long getMapTileSize();

    long getMapTileSizeSimple();

    long getMapTileSizeEnhanced();

    long getMapTileCount();

    long getRouteTileSize();

    long getRouteTileSizeNoElevation();

    long getRouteTileSizeWithElevation();

    long getRouteTileCount();

    /**
     * @return tileSetCount for this pack, 0 if this is a folder.
     */
    int getTileSetCount();

    /**
     * @return tileSet at index for this pack, null if index invalid.
     */
    @CheckResult
    @Nullable
    IStdElemntMapTileSet getTileSetAt(int index);

    @CheckResult
    @NonNull
    Set<IStdElemntMapTilePack> getChildren();

    int getChildCount();

    /**
     * Index-based access alongside getChildren(); may return null.
     */
    @CheckResult
    @Nullable
    IStdElemntMapTilePack getChildAt(int index);

}
