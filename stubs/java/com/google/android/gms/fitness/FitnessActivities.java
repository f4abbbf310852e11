/* Stand-in for Google Fit (com.google.android.gms.fitness), a service that is not to be had here: its data objects keep what is set, and every request to it fails. */
package com.google.android.gms.fitness;

/** Names of activities. */
public final class FitnessActivities {

    public static final String UNKNOWN = "unknown";
}
