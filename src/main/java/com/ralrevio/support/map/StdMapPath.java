package com.ralrevio.support.map;

import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.crux.location.CruxCheapBreadcrumb;
import com.ralrevio.support.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A path drawn on the map: its points, the breadcrumb that tells where the recording was paused,
 * the line's colour and width, and the drawables of its start and finish markers (0 for none).
 * Built with {@link Builder}; the map sets its id when it adds the path.
 */
public class StdMapPath {

    public static final int DEFAULT_COLOR = Color.DKGRAY;
    public static final double DEFAULT_WIDTH = 4.0;

    /**
     * Collects points in order. Points with a time and recording state also go to the
     * breadcrumb.
     */
    public static class Builder {
        private final List<GeoLocation> mLocations = new ArrayList<>();
        private final CruxCheapBreadcrumb mCruxCheapBreadcrumb = new CruxCheapBreadcrumb();

        public void add(double latDeg, double lonDeg) {
            mLocations.add(new GeoLocation(latDeg, lonDeg));
        }

        /**
         * @param activeRecording false for a point taken while the recording was paused
         */
        public void add(long timeMs, boolean activeRecording, double latDeg, double lonDeg) {
            add(latDeg, lonDeg);
            mCruxCheapBreadcrumb.add(timeMs, activeRecording, latDeg, lonDeg);
        }

        @Nullable
        public GeoLocation getLastLocation() {
            return mLocations.isEmpty() ? null : mLocations.get(mLocations.size() - 1);
        }

        /**
         * @return the path of the points added so far, or null if there are none
         */
        @Nullable
        public StdMapPath build() {
            if (mLocations.isEmpty()) {
                return null;
            }
            return new StdMapPath(new ArrayList<>(mLocations), mCruxCheapBreadcrumb);
        }
    }

    @NonNull private final List<GeoLocation> mLocations;
    @NonNull private final CruxCheapBreadcrumb mCruxCheapBreadcrumb;
    @Nullable private String mMapId;
    @ColorInt private int mColor = DEFAULT_COLOR;
    private final double mWidth = DEFAULT_WIDTH;
    @DrawableRes private int mStartMarker = R.drawable.map_marker_start;
    @DrawableRes private int mEndMarker = R.drawable.map_marker_finish;

    private StdMapPath(@NonNull List<GeoLocation> locations, @NonNull CruxCheapBreadcrumb cruxCheapBreadcrumb) {
        mLocations = Collections.unmodifiableList(locations);
        mCruxCheapBreadcrumb = cruxCheapBreadcrumb;
    }

    @NonNull
    public List<GeoLocation> getLocations() {
        return mLocations;
    }

    @NonNull
    public CruxCheapBreadcrumb getCruxCheapBreadcrumb() {
        return mCruxCheapBreadcrumb;
    }

    @Nullable
    public String getMapId() {
        return mMapId;
    }

    public void setMapId(@Nullable String mapId) {
        mMapId = mapId;
    }

    @ColorInt
    public int getColor() {
        return mColor;
    }

    public void setPolylineColor(@ColorInt int color) {
        mColor = color;
    }

    public double getWidth() {
        return mWidth;
    }

    @DrawableRes
    public int getStartMarker() {
        return mStartMarker;
    }

    public void setStartMarker(@DrawableRes int startMarker) {
        mStartMarker = startMarker;
    }

    @DrawableRes
    public int getEndMarker() {
        return mEndMarker;
    }

    public void setEndMarker(@DrawableRes int endMarker) {
        mEndMarker = endMarker;
    }

    @Override
    public String toString() {
        return "StdMapPath [" + mMapId + " size=" + mLocations.size() + "]";
    }
}
