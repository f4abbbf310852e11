/*
 * Read-only view of a course point: nullable distance, name and integer latitude/longitude, plus a
 * type code returned as a non-null int.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

public interface ICruxFitCoursePointMesg {

    @Nullable
    Float getDistance();

    @Nullable
    String getName();

    /**
     * As per {@link com.ralrevio.fit.parser.blocks.CPCoursePoint.CPCoursePointType}
     */
    int getCoursePointTypeCode();

    @Nullable
    Integer getPositionLat();

    @Nullable
    Integer getPositionLong();
}
