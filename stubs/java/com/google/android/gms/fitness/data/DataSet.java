/* Stand-in for Google Fit (com.google.android.gms.fitness), a service that is not to be had here: its data objects keep what is set, and every request to it fails. */
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

/** The data points of one data source. */
public final class DataSet {

    private final DataSource dataSource;
    private final List<DataPoint> dataPoints = new ArrayList<>();

    private DataSet(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public static DataSet create(DataSource dataSource) {
        return new DataSet(dataSource);
    }

    public static Builder builder(DataSource dataSource) {
        return new Builder(dataSource);
    }

    public DataPoint createDataPoint() {
        return new DataPoint(dataSource);
    }

    public void add(DataPoint dataPoint) {
        dataPoints.add(dataPoint);
    }

    public boolean isEmpty() {
        return dataPoints.isEmpty();
    }

    public static final class Builder {
        private final DataSet dataSet;

        private Builder(DataSource dataSource) {
            dataSet = new DataSet(dataSource);
        }

        public Builder add(DataPoint dataPoint) {
            dataSet.add(dataPoint);
            return this;
        }

        public DataSet build() {
            return dataSet;
        }
    }
}
