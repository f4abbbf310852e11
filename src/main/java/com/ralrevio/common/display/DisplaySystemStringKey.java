/*
 * Gives each system string the display can show an int code, covering startup text, alerts, day
 * and month names and measurement units. fromName maps a text name back to a key and falls back to
 * UNKNOWN when nothing matches.
 */
package com.ralrevio.common.display;

import java.util.Locale;

/**
 * Keys of the display's system strings.
 */
enum DisplaySystemStringKey {
    
    /**
     * Codes are fixed per constant and do not follow declaration order:
     * systemStringAlertAutoPowerDownInform takes 45 between neighbours holding 11 and 12, and
     * systemStringSystemTime resumes at 46 after 44. A code can therefore never be derived from
     * ordinal().
     */
    systemStringStartupCopyright(1),
    systemStringStartupRights(2),
    systemStringInitialURL(3),
    systemStringSearchInform(4),
    systemStringFactoryResetAsk(5),
    systemStringAlertConnectionFoundInform(6),
    systemStringAlertConnectionLostInform(7),
    systemStringSyncInform(8),
    systemStringSoftwareUpdateInform(9),
    systemStringAlertBatteryLowInform(10),
    systemStringAlertAutoPowerDownTap(11),
    systemStringAlertAutoPowerDownInform(45),
    systemStringCalendarDayOfWeekFullSun(12),
    systemStringCalendarDayOfWeekFullMon(13),
    systemStringCalendarDayOfWeekFullTue(14),
    systemStringCalendarDayOfWeekFullWed(15),
    systemStringCalendarDayOfWeekFullThu(16),
    systemStringCalendarDayOfWeekFullFri(17),
    systemStringCalendarDayOfWeekFullSat(18),
    systemStringCalendarDayOfWeekAbbrSun(19),
    systemStringCalendarDayOfWeekAbbrMon(20),
    systemStringCalendarDayOfWeekAbbrTue(21),
    systemStringCalendarDayOfWeekAbbrWed(22),
    systemStringCalendarDayOfWeekAbbrThu(23),
    systemStringCalendarDayOfWeekAbbrFri(24),
    systemStringCalendarDayOfWeekAbbrSat(25),
    systemStringCalendarMonthAbbrJan(26),
    systemStringCalendarMonthAbbrFeb(27),
    systemStringCalendarMonthAbbrMar(28),
    systemStringCalendarMonthAbbrApr(29),
    systemStringCalendarMonthAbbrMay(30),
    systemStringCalendarMonthAbbrJun(31),
    systemStringCalendarMonthAbbrJul(32),
    systemStringCalendarMonthAbbrAug(33),
    systemStringCalendarMonthAbbrSep(34),
    systemStringCalendarMonthAbbrOct(35),
    systemStringCalendarMonthAbbrNov(36),
    systemStringCalendarMonthAbbrDec(37),
    systemStringTotalWeeklyVariableName(38),
    systemStringTotalWeeklyVariableValue(39),
    systemStringTotalWeeklyVariableUnits(40),
    systemStringLanguageLocale(41),
    systemStringLanguageName(42),
    systemStringDeviceSerialNumber(43),
    systemStringSoftwareVersion(44),
    systemStringSystemTime(46),
    systemStringSystemDate(47),
    systemStringSoftwareUpdateSuccessfulInform(48),
    systemStringSoftwareUpdateFailedInform(49),
    systemStringAlertCloseInstruct(50),
    systemStringInitialInform(51),
    systemStringGoal(52),
    systemStringWeekAverge(53),
    systemStringMeasurementSteps(54),
    systemStringMeasurementMeters(55),
    systemStringMeasurementMeterAbbrU(56),
    systemStringMeasurementMeterAbbrL(57),
    systemStringMeasurementKilometers(58),
    systemStringMeasurementKilometerAbbrU(59),
    systemStringMeasurementKilometerAbbrL(60),
    systemStringMeasurementFeet(61),
    systemStringMeasurementFeetAbbr(62),
    systemStringMeasurementMile(63),
    systemStringMeasurementMileAbbr(64),
    systemStringMeasurementCalories(65),
    systemStringMeasurementSleep(66),
    systemStringMeasurementTotal(67),
    systemStringMeasurementLap(68),
    systemStringActivitySavingInform(69),
    systemStringInstructTap(70),
    systemStringContinueAsk(71),
    systemStringMeasurementHours(72),
    
    /**
     * These two sit apart from the 1 to 72 run, with codes 241 and 242.
     */
    systemStringMobileDeviceName(241),
    systemStringApplicationName(242),
    
    /**
     * Code 0 is the fallback fromName returns for unmatched text. It can also be matched by its
     * own name, as fromName("unknown") shows.
     */
    UNKNOWN(0);
	
	/**
	 * Taken once from values(), which builds a new array on every call, so fromName can loop
	 * without allocating.
	 */
	public static final DisplaySystemStringKey[] ALL_VALUES = DisplaySystemStringKey.values();
    
    ////////////////////////////////////////////////////////////////////////////////////
    //
    //  Instance
    //
    ////////////////////////////////////////////////////////////////////////////////////
    
    private final int code;
    
    private DisplaySystemStringKey(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
    /**
     * Compares the trimmed, lower-cased input with each constant's trimmed, lower-cased enum name
     * under Locale.US, so the result does not depend on the device locale. For example, "
     * SystemStringGoal " yields systemStringGoal. The code value plays no part, and the first
     * match in declaration order wins. A null argument throws NullPointerException, and unmatched
     * text yields UNKNOWN, never null.
     */
    public static DisplaySystemStringKey fromName(String string) {
        for (DisplaySystemStringKey key : ALL_VALUES) {
            if (key.toString().toLowerCase(Locale.US).trim().equals(string.toLowerCase(Locale.US).trim()))
                return key;
        }
        return UNKNOWN;
    }
}
