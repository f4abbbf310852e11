/*
 * A group of tiles at one zoom, exposing its route tile ids and map tile ids as integer sets.
 */
package com.ralrevio.support.elemnt.maps;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import java.util.Set;

public interface IStdElemntMapTileSet {

    byte getZoom();

    @NonNull
    @CheckResult
    Set<Integer> getRouteTileIds();

    @NonNull
    @CheckResult
    Set<Integer> getMapTileIds();

}
