package com.ralrevio.common.test.valuegenerators;

/** Made-up values over time, for simulated sensors and generated workouts. */
public interface IValueGenerator {

    /** The value at the given time in ms. */
    double get(double tMs);
}
