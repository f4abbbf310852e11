package com.ralrevio.support.map;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;

import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.datatypes.GeoLocationBounds;
import com.ralrevio.common.log.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves the camera of a StdMapView. While it follows the current location, the camera stays
 * centred on it; otherwise it frames all paths and markers when objects are added or removed.
 * Scrolling the map stops the following; the "Go To" button starts it again.
 */
public abstract class StdMapViewCameraManager {

    private static final String TAG = "StdMapViewCameraManager";

    /** Markers of nearby riders move all the time and are not framed. */
    private static final String NEARBY_RIDER_TAG_PREFIX = "NearbyRider-";

    /** Zoom used when there is a single point to show. */
    private static final float SINGLE_POINT_ZOOM = 15f;

    boolean mIsFollowCurrentLocation = false;

    @NonNull
    private Insets mMapInsets = Insets.NONE;

    @Nullable
    protected abstract GeoLocation getLocation();

    @Nullable
    protected abstract StdMapInterface getMapInterface();

    @NonNull
    protected abstract StdMapViewObjectManager getObjectManager();

    @NonNull
    public Insets getMapInsets() {
        return mMapInsets;
    }

    /**
     * @param mapInsets room kept clear at the map's edges when objects are framed
     */
    public void setMapInsets(@NonNull Insets mapInsets) {
        mMapInsets = mapInsets;
    }

    public void setFollowCurrentLocation(boolean isFollowCurrentLocation) {
        Log.v(TAG, "setFollowCurrentLocation", isFollowCurrentLocation);
        mIsFollowCurrentLocation = isFollowCurrentLocation;
        if (isFollowCurrentLocation) {
            moveToCurrentLocation(SINGLE_POINT_ZOOM);
        }
    }

    /** The user moved the map, so it stops following the current location. */
    void onMapScroll() {
        if (mIsFollowCurrentLocation) {
            Log.v(TAG, "onMapScroll stop following");
            mIsFollowCurrentLocation = false;
        }
    }

    /**
     * Follows the current location again when it is shown, else frames the paths.
     */
    void onGoToClicked(boolean isShowCurrentLocationMarker, int stdMapPathCount) {
        Log.v(TAG, "onGoToClicked", isShowCurrentLocationMarker, stdMapPathCount);
        if (isShowCurrentLocationMarker) {
            setFollowCurrentLocation(true);
        } else if (stdMapPathCount > 0) {
            showAllObjects();
        }
    }

    void onObjectsAddRemoved() {
        if (mIsFollowCurrentLocation) {
            moveToCurrentLocation(null);
        } else {
            showAllObjects();
        }
    }

    void onObjectsUpdated() {
        if (mIsFollowCurrentLocation) {
            moveToCurrentLocation(null);
        }
    }

    /**
     * @param zoom the zoom to take, or null to keep the current one
     */
    private void moveToCurrentLocation(@Nullable Float zoom) {
        StdMapInterface map = getMapInterface();
        GeoLocation location = getLocation();
        if (map == null || location == null) {
            return;
        }
        map.updateCamera(new StdMapCameraParameters.Update(location, zoom, null, null), true);
    }

    private void showAllObjects() {
        StdMapInterface map = getMapInterface();
        if (map == null) {
            return;
        }
        List<GeoLocation> locations = new ArrayList<>();
        for (StdMapPath stdMapPath : getObjectManager().copyPolylines()) {
            locations.addAll(stdMapPath.getLocations());
        }
        for (StdMapMarker marker : getObjectManager().copyMarkers(NEARBY_RIDER_TAG_PREFIX)) {
            locations.add(marker.getLocation());
        }
        if (locations.size() == 1) {
            map.updateCamera(StdMapCameraParameters.Companion.createUpdate(locations.get(0), SINGLE_POINT_ZOOM), true);
        } else if (locations.size() > 1) {
            GeoLocationBounds bounds = new GeoLocationBounds.Builder().include(locations).build();
            map.showBoundedArea(bounds, true, mMapInsets);
        }
    }
}
