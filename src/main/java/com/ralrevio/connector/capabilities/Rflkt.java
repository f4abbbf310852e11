/*
 * Declares the capability for a configurable display unit. It loads display configurations, sets
 * mode, options, values, alerts, named flags and vibration, and reads back status flags and
 * settings. Most setters return a boolean, and loadConfig returns a nullable LoadConfigResult.
 * RflktListener receives load results, button presses, alarms, mode and value updates, and display
 * options.
 */
package com.ralrevio.connector.capabilities;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.connector.packets.dcp.response.DCPR_DateDisplayOptionsPacket;

import java.util.Calendar;

public interface Rflkt extends Capability {

    public interface RflktListener {
        void onAlarm(int i);

        void onButtonPress(int i, ButtonPressType buttonPressType);

        void onComplete();

        /**
         * Delivers the four display option parts in the same order that setDisplayOptions takes
         * them.
         */
        void onDisplayOptions(DCPR_DateDisplayOptionsPacket.DisplayDateFormat displayDateFormat, DCPR_DateDisplayOptionsPacket.DisplayTimeFormat displayTimeFormat, DCPR_DateDisplayOptionsPacket.DisplayDayOfWeek displayDayOfWeek, DCPR_DateDisplayOptionsPacket.DisplayWatchFaceStyle displayWatchFaceStyle);

        void onEnabled(boolean z);

        void onLoadResult(LoadConfigResult loadConfigResult);

        void onMode(int i);

        void onStateChanged(boolean z);

        void onStart();

        /**
         * Deprecated together with getTime and setTime.
         */
        @Deprecated
        void onTime(Calendar calendar);

        void onValue(int i);

        void onValues(int[] iArr);
    }

    public static enum LoadConfigResult {
        BUSY,
        CONFIG_ERROR,
        CONNECTION_ERROR,
        DEVICE_ERROR,
        LOAD_ALREADY_IN_PROGRESS,
        SUCCESS,
        TIMEOUT;

        /**
         * Only SUCCESS reports success; BUSY and LOAD_ALREADY_IN_PROGRESS count as failures.
         */
        public boolean isSuccess() {
            return this == SUCCESS;
        }
    }

    /**
     * Kind of press, passed with an int to onButtonPress.
     */
    public static enum ButtonPressType {
        DOUBLE,
        LONG,
        SINGLE
    }

    DCPR_DateDisplayOptionsPacket.DisplayDateFormat getDateFormat();

    com.ralrevio.common.display.DisplayConfiguration getCurrentConfig();

    int getFirmwareVersion();

    /**
     * Nullable, like the return of loadConfig, so callers must check before calling isSuccess.
     */
    @Nullable
    LoadConfigResult getLoadResult();

    int getMaxLevel();

    int getMode();

    boolean isModeSet(int i);

    @Deprecated
    Calendar getTime();

    com.ralrevio.common.display.DisplayPage getUnits();

    int getVersion();

    int[] getValues();

    void addListener(@NonNull RflktListener rflktListener);

    void removeListener(@NonNull RflktListener rflktListener);

    boolean hasAlarm();

    boolean isActive();

    boolean isCharging();

    boolean isDirty();

    boolean isLocked();

    boolean isPaired();

    boolean isReady();

    boolean isRunning();

    boolean isSynced();

    boolean isVisible();

    @Nullable
    LoadConfigResult loadConfig(com.ralrevio.common.display.DisplayConfiguration fVar);

    boolean setAlert(int i);

    boolean setConfig(com.ralrevio.common.display.DisplayElement dVar);

    boolean setDisplayMode(int i);

    /**
     * Sets all four date and time display parts in one call, while separate getters return each
     * part individually.
     */
    boolean setDisplayOptions(DCPR_DateDisplayOptionsPacket.DisplayDateFormat displayDateFormat, DCPR_DateDisplayOptionsPacket.DisplayTimeFormat displayTimeFormat, DCPR_DateDisplayOptionsPacket.DisplayDayOfWeek displayDayOfWeek, DCPR_DateDisplayOptionsPacket.DisplayWatchFaceStyle displayWatchFaceStyle);

    boolean setEnabled(boolean z);

    boolean setName(String str);

    /**
     * Takes string keys and values, unlike setNamedFlag, which pairs a key with a boolean.
     */
    boolean setNameAndValue(String key, String value);

    boolean setNamedFlag(String key, boolean value);

    boolean setRange(int i, int i2);

    @Deprecated
    boolean setTime(Calendar calendar);

    boolean setVibration(boolean z);

    boolean setOption(int page, boolean hidden);

    DCPR_DateDisplayOptionsPacket.DisplayDayOfWeek getDayOfWeek();

    DCPR_DateDisplayOptionsPacket.DisplayTimeFormat getTimeFormat();

    DCPR_DateDisplayOptionsPacket.DisplayWatchFaceStyle getWatchFace();
}
