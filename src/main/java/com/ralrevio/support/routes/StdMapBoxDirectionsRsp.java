/*
 * Holds a polyline string, a list of course points and a total distance. The constructor copies
 * the given points into its own list, and getCoursePoints returns that internal list itself, so
 * changes a caller makes to it show in this object.
 */
package com.ralrevio.support.routes;

import androidx.annotation.NonNull;

import com.ralrevio.support.routes.model.CoursePoint;

import java.util.ArrayList;
import java.util.List;

public class StdMapBoxDirectionsRsp {

    @NonNull
    private final List<CoursePoint> mCoursePoints = new ArrayList<>();

    @NonNull
    private final String mPolyline;

    private final double mTotalDistance;

    public StdMapBoxDirectionsRsp(@NonNull String polyline, @NonNull List<CoursePoint> coursePoints, double totalDistance) {
        mPolyline = polyline;
        mCoursePoints.addAll(coursePoints);
        mTotalDistance = totalDistance;
    }

    @NonNull
    public List<CoursePoint> getCoursePoints() {
        return mCoursePoints;
    }

    @NonNull
    public String getPolyline() {
        return mPolyline;
    }

    public double getTotalDistance() {
        return mTotalDistance;
    }
}
