/*
 * Writes a route as a FIT course file in a fixed order: a file id, a course message with the name
 * and sport, one lap with start and end positions and total distance, one record per crumb with
 * its route distance, then any course points. The record pass stores each crumb's distance in
 * crumbDistM, and the course point pass reuses it to give each point the distance of its nearest
 * crumb. The result is true once all messages are written. Errors are logged and give false, and
 * once the encoder is open it is closed on every path.
 */
package com.ralrevio.support.export;

import com.garmin.fit.CourseMesg;
import com.garmin.fit.CoursePointMesg;
import com.garmin.fit.DateTime;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Fit;
import com.garmin.fit.LapMesg;
import com.garmin.fit.Sport;
import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.ReadOnlyArray;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;
import com.ralrevio.support.routes.StdCrumb;
import com.ralrevio.support.routes.model.CoursePoint;
import com.ralrevio.support.stdworkout.StdFitUtils;

import java.io.File;
import java.util.Date;
import java.util.List;

public class ExporterFit {

    private static final String TAG = "ExporterFit";

    /**
     * crumbs must not be null; when it is empty this returns false before any encoder or file is
     * created. The first and last crumbs, read up front, fix the lap's end points.
     */
    public static boolean exportRouteSync(String name,
                                          int workoutTypeGroup,
                                          Double distanceM,
                                          ReadOnlyArray<StdCrumb> crumbs,
                                          List<CoursePoint> coursePoints,
                                          File f) {
        if (crumbs.isEmpty()) {
            Log.e(TAG, "exportRouteSync no crumbs");
            return false;
        }

        final int numCrumbs = crumbs.size();
        final StdCrumb firstCrumb = crumbs.get(0);
        final StdCrumb lastCrumb = crumbs.get(numCrumbs - 1);

        FileEncoder encode = null;
        try {
            // Creating the encoder opens f; from here on every return, true or false, passes
            // through the finally block that closes it.
            encode = new FileEncoder(f, Fit.ProtocolVersion.V2_0);

            {
                //  -------------- Write the File ID

                FileIdMesg fileIdMesg = new FileIdMesg();
                // Fixed manufacturer, product and serial values; the creation time is the moment
                // of export.
                fileIdMesg.setManufacturer(32);
                fileIdMesg.setProduct(0);
                fileIdMesg.setSerialNumber(0L);
                fileIdMesg.setTimeCreated(new DateTime(new Date()));
                // Marks the file as a course, so the messages that follow describe a route rather
                // than a recorded activity.
                fileIdMesg.setType(com.garmin.fit.File.COURSE);

                encode.write(fileIdMesg);
            }

            Sport sport;
            {
                //  -------------- Write the Course Metadata

                CourseMesg courseMesg = new CourseMesg();
                courseMesg.setName(name);
                courseMesg.setCapabilities(0L);

                // Maps the group to a workout type and then to a FIT sport. When that yields no
                // sport, cycling is used, and the same sport is copied into the lap below.
                int crux_workout_type = CruxWorkoutType_.from_workout_type_group(workoutTypeGroup);
                sport = StdFitUtils.encodeSportMesg(crux_workout_type).getSport();
                if (sport == null) {
                    sport = Sport.CYCLING;
                }
                courseMesg.setSport(sport);
                encode.write(courseMesg);
            }

            {
                //  -------------- Write the Lap (start/end positions and total distance)

                if ((firstCrumb != null) && (lastCrumb != null)) {
                    LapMesg lapMesg = new LapMesg();

                    lapMesg.setTimestamp(new DateTime(new Date()));
                    lapMesg.setStartPositionLat(Angle.deg_to_semi(firstCrumb.getLatDeg()));
                    lapMesg.setStartPositionLong(Angle.deg_to_semi(firstCrumb.getLonDeg()));

                    lapMesg.setEndPositionLat(Angle.deg_to_semi(lastCrumb.getLatDeg()));
                    lapMesg.setEndPositionLong(Angle.deg_to_semi(lastCrumb.getLonDeg()));

                    lapMesg.setSport(sport);

                    // With no distance given, the lap's total distance field stays unset.
                    if (distanceM != null) {
                        lapMesg.setTotalDistance(distanceM.floatValue());
                    }

                    encode.write(lapMesg);
                } else {
                    return false;
                }
            }

            // Filled by the record loop and read by the course point loop, which is why records
            // must be written first.
            final double[] crumbDistM = new double[numCrumbs];
            {
                //  -------------- Write the Records

                GeoLocation routeLoc;
                GeoLocation prevLoc = null;

                // Running sum of straight-line distances between consecutive crumbs; it is 0 at
                // the first crumb.
                double lastDistM = 0;

                for (int i = 0; i < numCrumbs; i++) {
                    final StdCrumb crumb = crumbs.get(i);

                    routeLoc = crumb.getGeoLocation();
                    if (prevLoc != null) {
                        lastDistM += routeLoc.distanceToM(prevLoc);
                    }

                    // Fall back to the accumulated crumb-to-crumb distance
                    double distM = crumb.getDistanceM(0);
                    // A stored distance of 0 is treated as absent and replaced by the running sum.
                    // Example: three crumbs 100 m apart with no stored distances get 0, 100 and
                    // 200 m. If only some crumbs carry stored distances, the others take the
                    // geometric sum, not an offset from the last stored value.
                    if (distM == 0) {
                        distM = lastDistM;
                    }
                    crumbDistM[i] = distM;

                    // Elevation and the chosen distance are narrowed to float for the record
                    // message.
                    encode.write(StdFitUtils.encodeRecordMesg(0,
                            crumb.getLatDeg(),
                            crumb.getLonDeg(),
                            (float) crumb.getElevationM(0),
                            (float) distM));

                    prevLoc = routeLoc;
                }
            }

            // Course points are optional: null or an empty list writes none and the export still
            // returns true.
            if (coursePoints != null && !coursePoints.isEmpty()) {
                //  -------------- Write the Course Points

                double lastCpDistM = 0;
                GeoLocation routeLoc;

                for (CoursePoint cp : coursePoints) {
                    routeLoc = cp.getLocation();

                    // Use the route distance of the nearest crumb.
                    double bestM = Double.MAX_VALUE;
                    for (int i = 0; i < numCrumbs; i++) {
                        double dM = routeLoc.distanceToM(crumbs.get(i).getGeoLocation());
                        if (dM < bestM) {
                            bestM = dM;
                            lastCpDistM = crumbDistM[i];
                        }
                    }

                    CoursePointMesg coursePointMesg = new CoursePointMesg();
                    // Course points carry a fixed DateTime(0) timestamp rather than a time along
                    // the route.
                    coursePointMesg.setTimestamp(new DateTime(0));
                    coursePointMesg.setPositionLat(Angle.deg_to_semi(routeLoc.getLatDeg()));
                    coursePointMesg.setPositionLong(Angle.deg_to_semi(routeLoc.getLonDeg()));
                    coursePointMesg.setDistance((float) lastCpDistM);
                    coursePointMesg.setType(convertWahooCoursePointTypeToFitCoursePointType(cp.getType()));

                    String cpName = cp.createName();
                    // A null name leaves the field unset.
                    if (cpName != null) {
                        coursePointMesg.setName(cpName);
                    }

                    encode.write(coursePointMesg);
                }
            }

            return true;
        } catch (Exception e) {
            Log.e(TAG, "exportRouteSync Exception", e);
            e.printStackTrace();
            return false;
        } finally {
            if (encode != null)
                encode.close();
        }
    }

    /**
     * Codes 0, 8 to 11, 25, 26 and any value outside 0 to 26 all become GENERIC, so several codes
     * collapse into the same FIT type.
     */
    private static com.garmin.fit.CoursePoint convertWahooCoursePointTypeToFitCoursePointType(int wahooType) {
        switch (wahooType) {
            case 0:
                return com.garmin.fit.CoursePoint.GENERIC;
            case 1:
                return com.garmin.fit.CoursePoint.SLIGHT_RIGHT;
            case 2:
                return com.garmin.fit.CoursePoint.RIGHT;
            case 3:
                return com.garmin.fit.CoursePoint.SHARP_RIGHT;
            case 4:
                return com.garmin.fit.CoursePoint.U_TURN;
            case 5:
                return com.garmin.fit.CoursePoint.SLIGHT_LEFT;
            case 6:
                return com.garmin.fit.CoursePoint.LEFT;
            case 7:
                return com.garmin.fit.CoursePoint.SHARP_LEFT;
            case 8:
                return com.garmin.fit.CoursePoint.GENERIC;
            case 9:
                return com.garmin.fit.CoursePoint.GENERIC;
            case 10:
                return com.garmin.fit.CoursePoint.GENERIC;
            case 11:
                return com.garmin.fit.CoursePoint.GENERIC;
            case 12:
                return com.garmin.fit.CoursePoint.STRAIGHT;
            case 13:
                return com.garmin.fit.CoursePoint.DANGER;
            case 14:
                return com.garmin.fit.CoursePoint.SUMMIT;
            case 15:
                return com.garmin.fit.CoursePoint.VALLEY;
            case 16:
                return com.garmin.fit.CoursePoint.WATER;
            case 17:
                return com.garmin.fit.CoursePoint.FOOD;
            case 18:
                return com.garmin.fit.CoursePoint.FIRST_AID;
            case 19:
                return com.garmin.fit.CoursePoint.FOURTH_CATEGORY;
            case 20:
                return com.garmin.fit.CoursePoint.THIRD_CATEGORY;
            case 21:
                return com.garmin.fit.CoursePoint.SECOND_CATEGORY;
            case 22:
                return com.garmin.fit.CoursePoint.FIRST_CATEGORY;
            case 23:
                return com.garmin.fit.CoursePoint.HORS_CATEGORY;
            case 24:
                return com.garmin.fit.CoursePoint.SPRINT;
            case 25:
                return com.garmin.fit.CoursePoint.GENERIC;
            case 26:
                return com.garmin.fit.CoursePoint.GENERIC;
            default:
                return com.garmin.fit.CoursePoint.GENERIC;
        }
    }
}
