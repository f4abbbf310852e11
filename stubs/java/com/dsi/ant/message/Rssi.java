/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant.message;

/** A signal strength reading and its unit. */
public class Rssi {

    public enum RssiMeasurementType {
        AGC, DBM
    }

    private final RssiMeasurementType measurementType;
    private final int rssiValue;

    public Rssi(RssiMeasurementType measurementType, int rssiValue) {
        this.measurementType = measurementType;
        this.rssiValue = rssiValue;
    }

    public RssiMeasurementType getMeasurementType() {
        return measurementType;
    }

    public int getRssiValue() {
        return rssiValue;
    }

    public RssiMeasurementType b() {
        return measurementType;
    }

    public int c() {
        return rssiValue;
    }
}
