/* Stand-in for Google Fit (com.google.android.gms.fitness), a service that is not to be had here: its data objects keep what is set, and every request to it fails. */
package com.google.android.gms.fitness.data;

/** A kind of fitness data, known by its name. */
public final class DataType {

    public static final DataType TYPE_DISTANCE_DELTA = new DataType("distance.delta");
    public static final DataType TYPE_HEART_RATE_BPM = new DataType("heart_rate.bpm");
    public static final DataType TYPE_LOCATION_SAMPLE = new DataType("location.sample");
    public static final DataType TYPE_POWER_SAMPLE = new DataType("power.sample");
    public static final DataType TYPE_SPEED = new DataType("speed");
    public static final DataType TYPE_ACTIVITY_SEGMENT = new DataType("activity.segment");
    public static final DataType TYPE_CYCLING_PEDALING_CADENCE = new DataType("cycling.pedaling.cadence");
    public static final DataType TYPE_CALORIES_EXPENDED = new DataType("calories.expended");
    public static final DataType AGGREGATE_HEART_RATE_SUMMARY = new DataType("heart_rate.summary");
    public static final DataType AGGREGATE_POWER_SUMMARY = new DataType("power.summary");
    public static final DataType AGGREGATE_SPEED_SUMMARY = new DataType("speed.summary");
    public static final DataType AGGREGATE_LOCATION_BOUNDING_BOX = new DataType("location.bounding_box");
    public static final DataType AGGREGATE_STEP_COUNT_DELTA = new DataType("step_count.delta");
    public static final DataType AGGREGATE_CALORIES_EXPENDED = TYPE_CALORIES_EXPENDED;
    public static final DataType AGGREGATE_DISTANCE_DELTA = TYPE_DISTANCE_DELTA;

    private final String name;

    private DataType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
