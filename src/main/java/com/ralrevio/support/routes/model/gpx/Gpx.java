/*
 * Holds parsed GPX data as plain objects. A named document owns tracks and course points, each
 * track owns named segments, and each segment owns points with latitude, longitude and an optional
 * elevation. Constructors keep the lists they are given without copying them, while the getters
 * hand back lists built fresh from the stored ones.
 */
package com.ralrevio.support.routes.model.gpx;

import com.ralrevio.common.util.Array;
import com.ralrevio.support.routes.model.CoursePoint;

import java.util.ArrayList;
import java.util.List;

public class Gpx {

    public static class TrackPoint {

        private final double mLatitude;

        private final double mLongitude;

        /**
         * Boxed so that null can mean the point has no elevation; GpxParser leaves it null when no
         * ele value is read.
         */
        private final Double mElevation;

        public Double getElevation() {
            return mElevation;
        }

        public double getLatitude() {
            return mLatitude;
        }

        public double getLongitude() {
            return mLongitude;
        }

        public TrackPoint(double latitude, double longitude, Double elevation) {
            mLatitude = latitude;
            mLongitude = longitude;
            mElevation = elevation;
        }
    }

    public static class TrackSegment {

        private final List<TrackPoint> mTrackPoints;

        public TrackSegment(List<TrackPoint> trackPoints) {
            mTrackPoints = trackPoints;
        }

        public List<TrackPoint> getTrackPoints() {
            return new Array<>(mTrackPoints);
        }
    }

    public static class Track {

        private final List<TrackSegment> mSegments;
        private final String mName;

        public Track(String name, List<TrackSegment> segments) {
            mSegments = segments;
            mName = name;
        }

        public List<TrackSegment> getSegments() {
            return new Array<>(mSegments);
        }

        public String getName() {
            return mName;
        }
    }

    private final String mName;
    private final List<Track> mTracks;
    private final List<CoursePoint> mCoursePoints;

    public Gpx(String name, List<Track> tracks, List<CoursePoint> coursePoints) {
        mName = name;
        mTracks = tracks;
        mCoursePoints = coursePoints;
    }

    public List<Track> getTracks() {
        // A new ArrayList is returned, so adding to or removing from it leaves the stored list
        // unchanged; a null tracks list given to the constructor makes this throw
        // NullPointerException.
        return new ArrayList<>(mTracks);
    }

    public List<CoursePoint> getCoursePoints() {
        return new ArrayList<>(mCoursePoints);
    }

    public String getName() {
        return mName;
    }
}
