/*
 * Decodes an ANT+ common battery status page: the constructor reads every field from the payload
 * once, and the getters derive voltage, total operating time and a formatted time string from
 * those stored values. Several fields use sentinels instead of exceptions: -1 for an absent
 * battery count and identifier, and 15 for an invalid coarse voltage, while formatOperatingTime
 * prints <Invalid> for a negative total.
 */
package com.ralrevio.connector.pages.antplus;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dsi.ant.message.f;
import com.dsi.ant.plugins.antplus.pcc.defines.BatteryStatus;
import com.ralrevio.connector.pages.ANTDataPage;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ANTDataPageCommonBattStatus extends ANTDataPage {

    /**
     * The boolean flag picks the tick length of the operating time count: true gives 2 seconds,
     * false gives 16.
     */
    public enum CumulativeOperatingTimeResolution {
        SIXTEEN_SECONDS(16),
        TWO_SECONDS(2);
        private final int seconds;

        CumulativeOperatingTimeResolution(int seconds) {
            this.seconds = seconds;
        }

        public int getSeconds() {
            return this.seconds;
        }

        public static CumulativeOperatingTimeResolution fromFlag(boolean flag) {
            if (flag) {
                return TWO_SECONDS;
            } else {
                return SIXTEEN_SECONDS;
            }
        }
    }

    /**
     * Set when the count-and-identifier value is present; this is separate from batteryStatus2,
     * which is what getBatteryStatus returns.
     */
    private final boolean batteryStatus;
    private final int numBatteries;
    private final int batteryIdentifier;
    private final int operatingTimeCount;
    private final int fractionalVoltage;
    private final int coarseVoltage;
    private final BatteryStatus batteryStatus2;
    private final CumulativeOperatingTimeResolution resolution;

    public ANTDataPageCommonBattStatus(@NonNull byte[] payload) {
        super(payload);

        final int countAndIdent = (int) f.a(payload, 2, 1);
        // 255 means the page gives no count and identifier, so both become -1 and
        // isBatteryCountValid returns false.
        if (countAndIdent == 255) {
            batteryStatus = false;
            numBatteries = -1;
            batteryIdentifier = -1;
        } else {
            batteryStatus = true;
            numBatteries = f.a(countAndIdent, 15, 0);
            batteryIdentifier = f.a(countAndIdent, 240, 4);
        }

        operatingTimeCount = (int) f.a(payload, 3, 3);
        fractionalVoltage = (int) f.a(payload, 6, 1);
        final int coarseVolt = (int) f.a(payload, 7, 1);

        // Coarse voltage, battery status and time resolution are all taken from the single value
        // coarseVolt.
        coarseVoltage = f.a(coarseVolt, 15, 0);
        batteryStatus2 = BatteryStatus.a(f.a(coarseVolt, 112, 4));
        resolution = CumulativeOperatingTimeResolution.fromFlag(f.a(f.a(coarseVolt, 128, 7)));
    }

    @Nullable
    public BatteryStatus getBatteryStatus() {
        return batteryStatus2;
    }

    /**
     * Whole volts plus fractional/256, so coarse 3 and fractional 128 give 3.5; returns -1 when
     * the coarse voltage is the invalid marker 15.
     */
    public double getVoltage() {
        if (isCoarseVoltageValid())
            return coarseVoltage + ((double) fractionalVoltage / 256);
        else
            return -1;
    }

    public int getCoarseVoltage() {
        return coarseVoltage;
    }

    public int getOperatingTimeCount() {
        return operatingTimeCount;
    }

    public int getResolutionSeconds() {
        return resolution.getSeconds();
    }

    /**
     * Count times tick length, so 100 ticks at 16 seconds give 1600 seconds.
     */
    public int getTotalOperatingSeconds() {
        return operatingTimeCount * getResolutionSeconds();
    }

    public String formatOperatingTime() {
        long seconds = getTotalOperatingSeconds();
        if (seconds < 0) {
            return "<Invalid>";
        }
        // Peels off days, hours and minutes in turn, so 90061 seconds becomes "1 days, 1:01:01";
        // Locale.US keeps the digits ASCII on any device locale.
        long days = TimeUnit.SECONDS.toDays(seconds);
        seconds -= TimeUnit.DAYS.toSeconds(days);
        long hours = TimeUnit.SECONDS.toHours(seconds);
        seconds -= TimeUnit.HOURS.toSeconds(hours);
        long minutes = TimeUnit.SECONDS.toMinutes(seconds);
        seconds -= TimeUnit.MINUTES.toSeconds(minutes);
        return String.format(Locale.US, "%d days, %d:%02d:%02d", days, hours, minutes, seconds);
    }

    public int getFractionalVoltage() {
        return fractionalVoltage;
    }

    /**
     * Battery identifier (0-15), or -1 if the page gives no battery count and identifier.
     */
    public int getBatteryIdentifier() {
        return batteryIdentifier;
    }

    /**
     * Number of batteries (0-15), or -1 if the page gives no battery count and identifier.
     */
    public int getNumBatteries() {
        return numBatteries;
    }

    public boolean isBatteryCountValid() {
        return batteryStatus;
    }

    public boolean isCoarseVoltageValid() {
        return coarseVoltage != 15;
    }

    @Override
    public String toString() {
        return "ANTDataPageCommonBattStatus [ numBatt=" + numBatteries + " status="
                + batteryStatus2 + "]";
    }

}
