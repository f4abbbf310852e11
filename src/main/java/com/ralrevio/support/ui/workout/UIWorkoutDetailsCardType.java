package com.ralrevio.support.ui.workout;

/**
 * The cards of the workout details screen that show one metric: a line graph over the workout, or
 * the time spent in each zone.
 */
public enum UIWorkoutDetailsCardType {
    LINE_GRAPH_SPEED,
    LINE_GRAPH_POWER,
    LINE_GRAPH_POWER_BIKE_LR_BALANCE,
    LINE_GRAPH_HEARTRATE,
    LINE_GRAPH_CADENCE,
    LINE_GRAPH_MOXY,
    LINE_GRAPH_ELEVATION,
    LINE_GRAPH_TEMPERATURE,
    LINE_GRAPH_GEAR,
    LINE_GRAPH_VERTICAL_OSCILLATION,
    LINE_GRAPH_GROUND_CONTACT_TIME,
    LINE_GRAPH_RUNNING_SMOOTHNESS,
    METRIC_ZONE_HR,
    METRIC_ZONE_PWR
}
