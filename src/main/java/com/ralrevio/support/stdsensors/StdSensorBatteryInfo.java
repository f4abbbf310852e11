/*
 * Declares the battery readings a sensor exposes, from overall level and percent to per-battery
 * data, plus an UNKNOWN instance for sensors with no battery information.
 */
package com.ralrevio.support.stdsensors;

import com.ralrevio.connector.capabilities.Battery;

import java.util.ArrayList;
import java.util.Collection;

public interface StdSensorBatteryInfo {

    Battery.BatteryLevel getBatteryLevel();

    int getBatteryPercent();

    Float getBatteryVoltage();

    boolean isBatteryCharging();

    Battery.Data getBattery(int battery);

    int getBatteryCount();

    Collection<Battery.Data> getBatteries();

    /**
     * Shared placeholder for when no battery data exists: percent is -1, voltage is null, the
     * count is zero and any index gives null. getBatteries builds a new empty list on each call,
     * so a caller adding to it changes nothing shared.
     */
    StdSensorBatteryInfo UNKNOWN = new StdSensorBatteryInfo() {
        @Override
        public Battery.BatteryLevel getBatteryLevel() {
            return Battery.BatteryLevel.UNKNOWN;
        }

        @Override
        public int getBatteryPercent() {
            return -1;
        }

        @Override
        public Float getBatteryVoltage() {
            return null;
        }

        @Override
        public boolean isBatteryCharging() {
            return false;
        }

        @Override
        public Battery.Data getBattery(int battery) {
            return null;
        }

        @Override
        public int getBatteryCount() {
            return 0;
        }

        @Override
        public Collection<Battery.Data> getBatteries() {
            return new ArrayList<>();
        }

        @Override
        public String toString() {
            return "UNKNOWN";
        }
    };
}
