/*
 * Describes a device map pack that can be written as JSON: a versioned tree of tile packs
 * reachable by id or from its top level, plus the device's reported available size, Wi-Fi network
 * count, sync state and feature support flags.
 */
package com.ralrevio.support.elemnt.maps;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.io.JsonWriter;

import java.util.Set;

public interface IStdElemntMapPack extends JsonWriter.IJsonWriter {

    int getVersion();

    void setElemntVersionInfo(int elemntMapsVersion, long elemntAvailableSize, int elemntWifiNwCount);


    @CheckResult
    @Nullable
    IStdElemntMapTilePack getTilePack(long mapPackId);


    @CheckResult
    @NonNull
    Set<Long> getAllTilePackIds();

    @CheckResult
    @NonNull
    Set<IStdElemntMapTilePack> getTopTilePacks();

    /**
     * Boxed, so an implementation can return null instead of a size.
     */
    @Nullable
    Long getElemntAvailableSize();

    int getElemntWifiNwCount();

    int getElemntSyncState();

    boolean isEnhancedMapsSupported();

    boolean isRoutingElevationSupported();

    boolean isOnBoardRoutingSupported();

    boolean isElemntMapUpgradeRequired();

}
