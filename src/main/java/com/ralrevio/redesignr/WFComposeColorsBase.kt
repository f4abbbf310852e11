/*
 * Declares the complete set of named Compose colour tokens a palette must supply, as read-only
 * Color properties with no default getters. UI code reads colours through this type, and the
 * implementing object decides every actual value, so one palette can replace another without
 * changing callers. Members are in plain string order rather than numeric order, which is why
 * Elevation10 sits before Elevation2 and zones10zones before zones3zones. Since no member has a
 * body, adding one here stops every implementing class from compiling until it supplies that
 * colour too.
 */
package com.ralrevio.redesignr

import androidx.compose.ui.graphics.Color

/**
 * An implementer may back each val with a stored field or compute it in a getter, and callers
 * cannot tell which.
 */
public interface WFComposeColorsBase {
    /**
     * Only actionActive and actionSelected have a companion ending in Channel. The disabled, focus
     * and hover entries have none, so code that looks up a Channel variant must stay within those
     * two.
     */
    public val actionActive: Color

    public val actionActiveChannel: Color

    public val actionDisabled: Color

    public val actionDisabledBackground: Color

    public val actionFocus: Color

    public val actionHover: Color

    public val actionSelected: Color

    public val actionSelectedChannel: Color

    /**
     * Each of the four alert severities (error, info, success and warning) has exactly two
     * members, one ending in Content and one in Fill, with Content listed first.
     */
    public val alertErrorContent: Color

    public val alertErrorFill: Color

    public val alertInfoContent: Color

    public val alertInfoFill: Color

    public val alertSuccessContent: Color

    public val alertSuccessFill: Color

    public val alertWarningContent: Color

    public val alertWarningFill: Color

    public val appbarDefaultFill: Color

    public val avatarFill: Color

    public val backdropFill: Color

    /**
     * backgroundDefault and backgroundDefaultRB are separate members, so an implementer may return
     * different colours for them. Neither is derived from the other here.
     */
    public val backgroundDefault: Color

    public val backgroundDefaultRB: Color

    /**
     * Paper elevation has one member for each level from 0 to 24, 25 in all. Because of string
     * order, levels 10–19 follow level 1 and levels 20–24 follow level 2. To find level 3, for
     * example, look after Elevation24, not after Elevation2.
     */
    public val backgroundPaperElevation0: Color

    public val backgroundPaperElevation1: Color

    public val backgroundPaperElevation10: Color

    public val backgroundPaperElevation11: Color

    public val backgroundPaperElevation12: Color

    public val backgroundPaperElevation13: Color

    public val backgroundPaperElevation14: Color

    public val backgroundPaperElevation15: Color

    public val backgroundPaperElevation16: Color

    public val backgroundPaperElevation17: Color

    public val backgroundPaperElevation18: Color

    public val backgroundPaperElevation19: Color

    public val backgroundPaperElevation2: Color

    public val backgroundPaperElevation20: Color

    public val backgroundPaperElevation21: Color

    public val backgroundPaperElevation22: Color

    public val backgroundPaperElevation23: Color

    public val backgroundPaperElevation24: Color

    public val backgroundPaperElevation3: Color

    public val backgroundPaperElevation4: Color

    public val backgroundPaperElevation5: Color

    public val backgroundPaperElevation6: Color

    public val backgroundPaperElevation7: Color

    public val backgroundPaperElevation8: Color

    public val backgroundPaperElevation9: Color

    public val backgroundSheet: Color

    /**
     * The chip tokens are split by part and state: a fill for the close control, a border for the
     * enabled state and a fill for hover.
     */
    public val breadcrumbsCollapseFill: Color

    public val chipDefaultCloseFill: Color

    public val chipDefaultEnabledBorder: Color

    public val chipDefaultHoverFill: Color

    /**
     * Each data metric from Angi through VerticalOscillation has exactly one ContrastText and one
     * Main member, with ContrastText listed first. Adding a metric therefore means adding two
     * members.
     */
    public val dataAngiContrastText: Color

    public val dataAngiMain: Color

    public val dataCadenceContrastText: Color

    public val dataCadenceMain: Color

    public val dataEbikeBatteryContrastText: Color

    public val dataEbikeBatteryMain: Color

    public val dataEbikeModeContrastText: Color

    public val dataEbikeModeMain: Color

    public val dataEbikeRangeContrastText: Color

    public val dataEbikeRangeMain: Color

    public val dataElevationContrastText: Color

    public val dataElevationMain: Color

    public val dataGlucoseContrastText: Color

    public val dataGlucoseMain: Color

    public val dataGroundContactTimeContrastText: Color

    public val dataGroundContactTimeMain: Color

    public val dataHeartRateContrastText: Color

    public val dataHeartRateMain: Color

    public val dataMuscleOxygenContrastText: Color

    public val dataMuscleOxygenMain: Color

    public val dataPowerContrastText: Color

    public val dataPowerMain: Color

    public val dataRadarContrastText: Color

    public val dataRadarMain: Color

    public val dataSpeedContrastText: Color

    public val dataSpeedMain: Color

    public val dataTemperatureBodyCoreContrastText: Color

    public val dataTemperatureBodyCoreMain: Color

    public val dataTemperatureBodySurfaceContrastText: Color

    public val dataTemperatureBodySurfaceMain: Color

    public val dataTemperatureEnvironmentContrastText: Color

    public val dataTemperatureEnvironmentMain: Color

    public val dataTirePressureContrastText: Color

    public val dataTirePressureMain: Color

    public val dataTorqueContrastText: Color

    public val dataTorqueMain: Color

    public val dataVerticalOscillationContrastText: Color

    public val dataVerticalOscillationMain: Color

    /**
     * Wind speed has five conditions: heavy and light head wind, heavy and light tail wind, and
     * neutral air. Each is again a ContrastText and Main pair.
     */
    public val dataWindSpeedHeavyHeadWindContrastText: Color

    public val dataWindSpeedHeavyHeadWindMain: Color

    public val dataWindSpeedHeavyTailWindContrastText: Color

    public val dataWindSpeedHeavyTailWindMain: Color

    public val dataWindSpeedLightHeadWindContrastText: Color

    public val dataWindSpeedLightHeadWindMain: Color

    public val dataWindSpeedLightTailWindContrastText: Color

    public val dataWindSpeedLightTailWindMain: Color

    public val dataWindSpeedNeutralAirContrastText: Color

    public val dataWindSpeedNeutralAirMain: Color

    /**
     * Dividers come in three strengths: the plain one, Strong and Subtle.
     */
    public val dividerDivider: Color

    public val dividerDividerStrong: Color

    public val dividerDividerSubtle: Color

    /**
     * Error, info, success and warning share one shape: Contrast, Dark, Light and Main, then four
     * states (FocusVisible, Hover, OutlinedBorder and Selected). Primary and secondary also have
     * StatesFocus, so code that is generic over these families cannot assume a Focus member exists
     * for every one of them.
     */
    public val errorContrast: Color

    public val errorDark: Color

    public val errorLight: Color

    public val errorMain: Color

    public val errorStatesFocusVisible: Color

    public val errorStatesHover: Color

    public val errorStatesOutlinedBorder: Color

    public val errorStatesSelected: Color

    /**
     * Grades 1 to 6 each have a ContrastText and Main pair. The zone sets below use the suffix
     * Contrast instead, so the two families are not interchangeable by name.
     */
    public val gradeGrade1ContrastText: Color

    public val gradeGrade1Main: Color

    public val gradeGrade2ContrastText: Color

    public val gradeGrade2Main: Color

    public val gradeGrade3ContrastText: Color

    public val gradeGrade3Main: Color

    public val gradeGrade4ContrastText: Color

    public val gradeGrade4Main: Color

    public val gradeGrade5ContrastText: Color

    public val gradeGrade5Main: Color

    public val gradeGrade6ContrastText: Color

    public val gradeGrade6Main: Color

    public val infoContrast: Color

    public val infoDark: Color

    public val infoLight: Color

    public val infoMain: Color

    public val infoStatesFocusVisible: Color

    public val infoStatesHover: Color

    public val infoStatesOutlinedBorder: Color

    public val infoStatesSelected: Color

    /**
     * Both inherit groups, TextPrimary and White, carry the same five members: Focus,
     * FocusVisible, Hover, Main and Selected.
     */
    public val inheritTextPrimaryFocus: Color

    public val inheritTextPrimaryFocusVisible: Color

    public val inheritTextPrimaryHover: Color

    public val inheritTextPrimaryMain: Color

    public val inheritTextPrimarySelected: Color

    public val inheritWhiteFocus: Color

    public val inheritWhiteFocusVisible: Color

    public val inheritWhiteHover: Color

    public val inheritWhiteMain: Color

    public val inheritWhiteSelected: Color

    /**
     * Each of the three input variants has an Enabled member and a Hover member. The filled
     * variant calls them Fill, while outlined and standard call them Border.
     */
    public val inputFilledEnabledFill: Color

    public val inputFilledHoverFill: Color

    public val inputOutlinedEnabledBorder: Color

    public val inputOutlinedHoverBorder: Color

    public val inputStandardEnabledBorder: Color

    public val inputStandardHoverBorder: Color

    /**
     * Primary and secondary list StatesFocus separately from StatesFocusVisible, so an implementer
     * can give the two focus tokens different colours.
     */
    public val primaryContrast: Color

    public val primaryDark: Color

    public val primaryLight: Color

    public val primaryMain: Color

    public val primaryStatesFocus: Color

    public val primaryStatesFocusVisible: Color

    public val primaryStatesHover: Color

    public val primaryStatesOutlinedBorder: Color

    public val primaryStatesSelected: Color

    public val ratingEnabledBorder: Color

    /**
     * There are six rider types, each with ContrastText, Main and SemiTransparent. This is the
     * only family with a SemiTransparent member. Whether that value actually carries alpha is up
     * to the implementer, since Color accepts any alpha.
     */
    public val riderTypeAttackerContrastText: Color

    public val riderTypeAttackerMain: Color

    public val riderTypeAttackerSemiTransparent: Color

    public val riderTypeClimberContrastText: Color

    public val riderTypeClimberMain: Color

    public val riderTypeClimberSemiTransparent: Color

    public val riderTypePursuiterContrastText: Color

    public val riderTypePursuiterMain: Color

    public val riderTypePursuiterSemiTransparent: Color

    public val riderTypeRouleurContrastText: Color

    public val riderTypeRouleurMain: Color

    public val riderTypeRouleurSemiTransparent: Color

    public val riderTypeSprinterContrastText: Color

    public val riderTypeSprinterMain: Color

    public val riderTypeSprinterSemiTransparent: Color

    public val riderTypeTimeTrialistContrastText: Color

    public val riderTypeTimeTrialistMain: Color

    public val riderTypeTimeTrialistSemiTransparent: Color

    public val secondaryContrast: Color

    public val secondaryDark: Color

    public val secondaryLight: Color

    public val secondaryMain: Color

    public val secondaryStatesFocus: Color

    public val secondaryStatesFocusVisible: Color

    public val secondaryStatesHover: Color

    public val secondaryStatesOutlinedBorder: Color

    public val secondaryStatesSelected: Color

    public val successContrast: Color

    public val successDark: Color

    public val successLight: Color

    public val successMain: Color

    public val successStatesFocusVisible: Color

    public val successStatesHover: Color

    public val successStatesOutlinedBorder: Color

    public val successStatesSelected: Color

    public val switchKnobFill: Color

    public val switchSlideFill: Color

    public val textDisabled: Color

    public val textPrimary: Color

    public val textSecondary: Color

    public val warningContrast: Color

    public val warningDark: Color

    public val warningLight: Color

    public val warningMain: Color

    public val warningStatesFocusVisible: Color

    public val warningStatesHover: Color

    public val warningStatesOutlinedBorder: Color

    public val warningStatesSelected: Color

    /**
     * The numbered zone sets cover 3 to 10 zones. The set zonesN holds N zones, each a Contrast
     * and Main pair, so the 7-zone set has 14 members. Zone3 of zones5zones and Zone3 of
     * zones7zones are separate members and may differ. In string order zones10zones comes first,
     * and within it Zone10 comes before Zone1.
     */
    public val zones10zonesZone10Contrast: Color

    public val zones10zonesZone10Main: Color

    public val zones10zonesZone1Contrast: Color

    public val zones10zonesZone1Main: Color

    public val zones10zonesZone2Contrast: Color

    public val zones10zonesZone2Main: Color

    public val zones10zonesZone3Contrast: Color

    public val zones10zonesZone3Main: Color

    public val zones10zonesZone4Contrast: Color

    public val zones10zonesZone4Main: Color

    public val zones10zonesZone5Contrast: Color

    public val zones10zonesZone5Main: Color

    public val zones10zonesZone6Contrast: Color

    public val zones10zonesZone6Main: Color

    public val zones10zonesZone7Contrast: Color

    public val zones10zonesZone7Main: Color

    public val zones10zonesZone8Contrast: Color

    public val zones10zonesZone8Main: Color

    public val zones10zonesZone9Contrast: Color

    public val zones10zonesZone9Main: Color

    public val zones3zonesZone1Contrast: Color

    public val zones3zonesZone1Main: Color

    public val zones3zonesZone2Contrast: Color

    public val zones3zonesZone2Main: Color

    public val zones3zonesZone3Contrast: Color

    public val zones3zonesZone3Main: Color

    /**
     * zones4dp is not a numbered zone set. It names four entries (Ac, Ftp, Map and Nm), each with
     * Contrast, Main, GradientStart and GradientEnd, so drawing one entry's gradient means reading
     * both ends together. It sorts between zones3zones and zones4zones only because 'd' comes
     * before 'z'.
     */
    public val zones4dpAcContrast: Color

    public val zones4dpAcGradientEnd: Color

    public val zones4dpAcGradientStart: Color

    public val zones4dpAcMain: Color

    public val zones4dpFtpContrast: Color

    public val zones4dpFtpGradientEnd: Color

    public val zones4dpFtpGradientStart: Color

    public val zones4dpFtpMain: Color

    public val zones4dpMapContrast: Color

    public val zones4dpMapGradientEnd: Color

    public val zones4dpMapGradientStart: Color

    public val zones4dpMapMain: Color

    public val zones4dpNmContrast: Color

    public val zones4dpNmGradientEnd: Color

    public val zones4dpNmGradientStart: Color

    public val zones4dpNmMain: Color

    /**
     * The real 4-zone set starts here, after the zones4dp block. Keep the two apart when choosing
     * colours for four zones.
     */
    public val zones4zonesZone1Contrast: Color

    public val zones4zonesZone1Main: Color

    public val zones4zonesZone2Contrast: Color

    public val zones4zonesZone2Main: Color

    public val zones4zonesZone3Contrast: Color

    public val zones4zonesZone3Main: Color

    public val zones4zonesZone4Contrast: Color

    public val zones4zonesZone4Main: Color

    public val zones5zonesZone1Contrast: Color

    public val zones5zonesZone1Main: Color

    public val zones5zonesZone2Contrast: Color

    public val zones5zonesZone2Main: Color

    public val zones5zonesZone3Contrast: Color

    public val zones5zonesZone3Main: Color

    public val zones5zonesZone4Contrast: Color

    public val zones5zonesZone4Main: Color

    public val zones5zonesZone5Contrast: Color

    public val zones5zonesZone5Main: Color

    public val zones6zonesZone1Contrast: Color

    public val zones6zonesZone1Main: Color

    public val zones6zonesZone2Contrast: Color

    public val zones6zonesZone2Main: Color

    public val zones6zonesZone3Contrast: Color

    public val zones6zonesZone3Main: Color

    public val zones6zonesZone4Contrast: Color

    public val zones6zonesZone4Main: Color

    public val zones6zonesZone5Contrast: Color

    public val zones6zonesZone5Main: Color

    public val zones6zonesZone6Contrast: Color

    public val zones6zonesZone6Main: Color

    public val zones7zonesZone1Contrast: Color

    public val zones7zonesZone1Main: Color

    public val zones7zonesZone2Contrast: Color

    public val zones7zonesZone2Main: Color

    public val zones7zonesZone3Contrast: Color

    public val zones7zonesZone3Main: Color

    public val zones7zonesZone4Contrast: Color

    public val zones7zonesZone4Main: Color

    public val zones7zonesZone5Contrast: Color

    public val zones7zonesZone5Main: Color

    public val zones7zonesZone6Contrast: Color

    public val zones7zonesZone6Main: Color

    public val zones7zonesZone7Contrast: Color

    public val zones7zonesZone7Main: Color

    public val zones8zonesZone1Contrast: Color

    public val zones8zonesZone1Main: Color

    public val zones8zonesZone2Contrast: Color

    public val zones8zonesZone2Main: Color

    public val zones8zonesZone3Contrast: Color

    public val zones8zonesZone3Main: Color

    public val zones8zonesZone4Contrast: Color

    public val zones8zonesZone4Main: Color

    public val zones8zonesZone5Contrast: Color

    public val zones8zonesZone5Main: Color

    public val zones8zonesZone6Contrast: Color

    public val zones8zonesZone6Main: Color

    public val zones8zonesZone7Contrast: Color

    public val zones8zonesZone7Main: Color

    public val zones8zonesZone8Contrast: Color

    public val zones8zonesZone8Main: Color

    public val zones9zonesZone1Contrast: Color

    public val zones9zonesZone1Main: Color

    public val zones9zonesZone2Contrast: Color

    public val zones9zonesZone2Main: Color

    public val zones9zonesZone3Contrast: Color

    public val zones9zonesZone3Main: Color

    public val zones9zonesZone4Contrast: Color

    public val zones9zonesZone4Main: Color

    public val zones9zonesZone5Contrast: Color

    public val zones9zonesZone5Main: Color

    public val zones9zonesZone6Contrast: Color

    public val zones9zonesZone6Main: Color

    public val zones9zonesZone7Contrast: Color

    public val zones9zonesZone7Main: Color

    public val zones9zonesZone8Contrast: Color

    public val zones9zonesZone8Main: Color

    public val zones9zonesZone9Contrast: Color

    /**
     * This is the last member by string order, not the newest. A new member belongs at its sorted
     * position.
     */
    public val zones9zonesZone9Main: Color
}
