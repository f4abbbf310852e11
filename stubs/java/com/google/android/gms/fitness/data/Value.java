/* Stand-in for Google Fit (com.google.android.gms.fitness), a service that is not to be had here: its data objects keep what is set, and every request to it fails. */
package com.google.android.gms.fitness.data;

/** The value of one field of a data point. */
public final class Value {

    private Object value;

    public void setFloat(float value) {
        this.value = value;
    }

    public void setInt(int value) {
        this.value = value;
    }

    public void setActivity(String activity) {
        value = activity;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
