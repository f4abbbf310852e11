/* Stand-in for Google Fit (com.google.android.gms.fitness), a service that is not to be had here: its data objects keep what is set, and every request to it fails. */
package com.google.android.gms.fitness.data;

/** A field of a data point. */
public final class Field {

    public static final Field FIELD_DISTANCE = new Field("distance");
    public static final Field FIELD_BPM = new Field("bpm");
    public static final Field FIELD_LATITUDE = new Field("latitude");
    public static final Field FIELD_LONGITUDE = new Field("longitude");
    public static final Field FIELD_ACCURACY = new Field("accuracy");
    public static final Field FIELD_ALTITUDE = new Field("altitude");
    public static final Field FIELD_WATTS = new Field("watts");
    public static final Field FIELD_SPEED = new Field("speed");
    public static final Field FIELD_ACTIVITY = new Field("activity");
    public static final Field FIELD_RPM = new Field("rpm");
    public static final Field FIELD_CALORIES = new Field("calories");
    public static final Field FIELD_STEPS = new Field("steps");
    public static final Field FIELD_AVERAGE = new Field("average");
    public static final Field FIELD_MAX = new Field("max");
    public static final Field FIELD_MIN = new Field("min");
    public static final Field FIELD_LOW_LATITUDE = new Field("low_latitude");
    public static final Field FIELD_LOW_LONGITUDE = new Field("low_longitude");
    public static final Field FIELD_HIGH_LATITUDE = new Field("high_latitude");
    public static final Field FIELD_HIGH_LONGITUDE = new Field("high_longitude");

    private final String name;

    private Field(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
