/*
 * Reports battery details for one device, named by its app token, by reading the battery percent
 * and the charging status from StdCfgElemnt on every call. The list, per-index data, level and
 * voltage queries return fixed values.
 */
package com.ralrevio.support.stdsensors;

import com.ralrevio.connector.capabilities.Battery;
import com.ralrevio.support.database.StdCfgElemnt;

import java.util.ArrayList;
import java.util.Collection;

public class StdSensorElemntBatteryInfo implements StdSensorBatteryInfo {

    private final String mElemntAppToken;

    public StdSensorElemntBatteryInfo(String elemntAppToken) {
        mElemntAppToken = elemntAppToken;
    }

    //
    // StdSensorBatteryInfo
    //

    @Override
    public Collection<Battery.Data> getBatteries() {
        return new ArrayList<>();
    }

    @Override
    public Battery.Data getBattery(int i) {
        return null;
    }

    @Override
    public int getBatteryCount() {
        return 1;
    }

    @Override
    public Battery.BatteryLevel getBatteryLevel() {
        return Battery.BatteryLevel.UNKNOWN;
    }

    @Override
    public int getBatteryPercent() {
        int battery = StdCfgElemnt.getBatteryPercent(mElemntAppToken);
        // A stored value outside 0 to 100 reads as -1, so 150 and -5 both give -1, while 0 and 100
        // pass through unchanged.
        return (battery < 0 || battery > 100) ? -1 : battery;
    }

    @Override
    public Float getBatteryVoltage() {
        return null;
    }

    @Override
    public boolean isBatteryCharging() {
        return StdCfgElemnt.getBatteryStatus(mElemntAppToken) == 1;
    }
}
