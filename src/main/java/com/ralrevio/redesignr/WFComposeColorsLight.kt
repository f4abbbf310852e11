/*
 * Holds the fixed light-theme palette as one singleton object that implements the
 * WFComposeColorsBase interface, so code typed against that interface can read every named color
 * from it without creating instances. Each value is a Compose Color built from a 32-bit ARGB
 * literal 0xAARRGGBB, where the top byte is alpha: 0xff is opaque and 0x14 is 20/255, about 8
 * percent. Many translucent entries reuse the RGB of a main color at a lower alpha, and several
 * hues repeat across groups by value, not by reference. Changing one shade therefore usually means
 * changing its copies too. Properties are declared in string order of their names, not grouped by
 * use.
 */
package com.ralrevio.redesignr

import androidx.compose.ui.graphics.Color

/**
 * Fixed color palette of the light theme.
 */
object WFComposeColorsLight : WFComposeColorsBase {
    /**
     * Interaction overlays are black with falling alpha: active 0x8f (143/255, about 56 percent),
     * disabled 0x33 (20 percent), disabled background and focus 0x1f (31/255, about 12 percent),
     * hover 0x14 (about 8 percent) and selected 0x29 (41/255, about 16 percent). The same alpha
     * steps recur in the inherit, primary and status state groups further down.
     */
    override val actionActive: Color = Color(0x8f000000)
    /**
     * Both Channel entries carry the same black RGB as actionActive and actionSelected but at full
     * alpha; editing the hue of one without the others makes them diverge.
     */
    override val actionActiveChannel: Color = Color(0xff000000)
    override val actionDisabled: Color = Color(0x33000000)
    override val actionDisabledBackground: Color = Color(0x1f000000)
    override val actionFocus: Color = Color(0x1f000000)
    override val actionHover: Color = Color(0x14000000)
    override val actionSelected: Color = Color(0x29000000)
    override val actionSelectedChannel: Color = Color(0xff000000)
    /**
     * Each alert pair mirrors its status group below: Content equals that group's Dark color
     * (b71c1c here, the same as errorDark), and Fill is its Main RGB at alpha 0x4d, 77/255 or
     * about 30 percent. The info, success and warning alerts follow the same rule, so the four
     * alert kinds track those groups by copied value only.
     */
    override val alertErrorContent: Color = Color(0xffb71c1c)
    override val alertErrorFill: Color = Color(0x4dd32f2f)
    override val alertInfoContent: Color = Color(0xff006199)
    override val alertInfoFill: Color = Color(0x4d007bc3)
    override val alertSuccessContent: Color = Color(0xff388e3c)
    override val alertSuccessFill: Color = Color(0x4d66bb6a)
    override val alertWarningContent: Color = Color(0xffef6c00)
    override val alertWarningFill: Color = Color(0x4dff9800)
    override val appbarDefaultFill: Color = Color(0xffffffff)
    override val avatarFill: Color = Color(0xff5c5f61)
    /**
     * The backdrop is black at alpha 0x80, 128/255, just over 50 percent, so about half of
     * whatever lies beneath it shows through.
     */
    override val backdropFill: Color = Color(0x80000000)
    /**
     * backgroundDefault, backgroundSheet and secondaryLight all hold f0f1f3, while the RB variant
     * is the darker opaque a5a6a9.
     */
    override val backgroundDefault: Color = Color(0xfff0f1f3)
    override val backgroundDefaultRB: Color = Color(0xffa5a6a9)
    /**
     * All twenty-five paper elevation levels, 0 through 24, are opaque white, so elevation gives
     * no tonal change in this palette. The levels are listed in string order (0, 1, 10 to 19, 2,
     * 20 to 24, 3 to 9) rather than numeric order, which matters when searching for one level.
     */
    override val backgroundPaperElevation0: Color = Color(0xffffffff)
    override val backgroundPaperElevation1: Color = Color(0xffffffff)
    override val backgroundPaperElevation10: Color = Color(0xffffffff)
    override val backgroundPaperElevation11: Color = Color(0xffffffff)
    override val backgroundPaperElevation12: Color = Color(0xffffffff)
    override val backgroundPaperElevation13: Color = Color(0xffffffff)
    override val backgroundPaperElevation14: Color = Color(0xffffffff)
    override val backgroundPaperElevation15: Color = Color(0xffffffff)
    override val backgroundPaperElevation16: Color = Color(0xffffffff)
    override val backgroundPaperElevation17: Color = Color(0xffffffff)
    override val backgroundPaperElevation18: Color = Color(0xffffffff)
    override val backgroundPaperElevation19: Color = Color(0xffffffff)
    override val backgroundPaperElevation2: Color = Color(0xffffffff)
    override val backgroundPaperElevation20: Color = Color(0xffffffff)
    override val backgroundPaperElevation21: Color = Color(0xffffffff)
    override val backgroundPaperElevation22: Color = Color(0xffffffff)
    override val backgroundPaperElevation23: Color = Color(0xffffffff)
    override val backgroundPaperElevation24: Color = Color(0xffffffff)
    override val backgroundPaperElevation3: Color = Color(0xffffffff)
    override val backgroundPaperElevation4: Color = Color(0xffffffff)
    override val backgroundPaperElevation5: Color = Color(0xffffffff)
    override val backgroundPaperElevation6: Color = Color(0xffffffff)
    override val backgroundPaperElevation7: Color = Color(0xffffffff)
    override val backgroundPaperElevation8: Color = Color(0xffffffff)
    override val backgroundPaperElevation9: Color = Color(0xffffffff)
    override val backgroundSheet: Color = Color(0xfff0f1f3)
    /**
     * The breadcrumbs collapse fill repeats avatarFill's 5c5f61.
     */
    override val breadcrumbsCollapseFill: Color = Color(0xff5c5f61)
    override val chipDefaultCloseFill: Color = Color(0xffffffff)
    /**
     * The chip enabled border reuses secondaryDark's c5c6c9, and the chip hover fill is white at
     * 0x1f, about 12 percent, unlike the black-based hover overlays elsewhere.
     */
    override val chipDefaultEnabledBorder: Color = Color(0xffc5c6c9)
    override val chipDefaultHoverFill: Color = Color(0x1fffffff)
    /**
     * Each data metric has a Main color and a ContrastText for content drawn on it. Nine metrics,
     * Angi among them, use 191c1e, the same as primaryMain, with white contrast text; only the
     * remaining metrics get their own hue.
     */
    override val dataAngiContrastText: Color = Color(0xffffffff)
    override val dataAngiMain: Color = Color(0xff191c1e)
    override val dataCadenceContrastText: Color = Color(0xffffffff)
    override val dataCadenceMain: Color = Color(0xffad02cf)
    override val dataEbikeBatteryContrastText: Color = Color(0xffffffff)
    override val dataEbikeBatteryMain: Color = Color(0xff191c1e)
    override val dataEbikeModeContrastText: Color = Color(0xffffffff)
    override val dataEbikeModeMain: Color = Color(0xff191c1e)
    override val dataEbikeRangeContrastText: Color = Color(0xffffffff)
    override val dataEbikeRangeMain: Color = Color(0xff191c1e)
    override val dataElevationContrastText: Color = Color(0xffffffff)
    override val dataElevationMain: Color = Color(0xff191c1e)
    /**
     * Glucose pairs its red c62828 with black contrast text, one of the few data entries whose
     * ContrastText is black rather than white.
     */
    override val dataGlucoseContrastText: Color = Color(0xff000000)
    override val dataGlucoseMain: Color = Color(0xffc62828)
    override val dataGroundContactTimeContrastText: Color = Color(0xffffffff)
    override val dataGroundContactTimeMain: Color = Color(0xff191c1e)
    override val dataHeartRateContrastText: Color = Color(0xffffffff)
    override val dataHeartRateMain: Color = Color(0xffe53935)
    /**
     * Muscle oxygen shares heart rate's e53935 Main but uses black contrast text where heart rate
     * uses white, so the two pairs are not interchangeable even though their Main values match.
     */
    override val dataMuscleOxygenContrastText: Color = Color(0xff000000)
    override val dataMuscleOxygenMain: Color = Color(0xffe53935)
    override val dataPowerContrastText: Color = Color(0xffffffff)
    override val dataPowerMain: Color = Color(0xfffb8c00)
    override val dataRadarContrastText: Color = Color(0xffffffff)
    override val dataRadarMain: Color = Color(0xff191c1e)
    override val dataSpeedContrastText: Color = Color(0xffffffff)
    override val dataSpeedMain: Color = Color(0xff039be5)
    /**
     * The three temperature metrics, body core, body surface and environment, all use 2e7d32 with
     * white contrast text.
     */
    override val dataTemperatureBodyCoreContrastText: Color = Color(0xffffffff)
    override val dataTemperatureBodyCoreMain: Color = Color(0xff2e7d32)
    override val dataTemperatureBodySurfaceContrastText: Color = Color(0xffffffff)
    override val dataTemperatureBodySurfaceMain: Color = Color(0xff2e7d32)
    override val dataTemperatureEnvironmentContrastText: Color = Color(0xffffffff)
    override val dataTemperatureEnvironmentMain: Color = Color(0xff2e7d32)
    override val dataTirePressureContrastText: Color = Color(0xffffffff)
    override val dataTirePressureMain: Color = Color(0xff191c1e)
    override val dataTorqueContrastText: Color = Color(0xffffffff)
    override val dataTorqueMain: Color = Color(0xff088f8f)
    override val dataVerticalOscillationContrastText: Color = Color(0xffffffff)
    override val dataVerticalOscillationMain: Color = Color(0xff191c1e)
    /**
     * The wind speed scale reuses hues from the grade and zone groups: heavy head wind dd0000
     * (grade 4), light head wind fb8b04 (grade 3), light tail wind 4ecd00 (grade 1) and neutral
     * air 5fdfff (a zone hue); only heavy tail wind's 276700 appears nowhere else. The three
     * lighter ones get black contrast text, the two heavy ones white.
     */
    override val dataWindSpeedHeavyHeadWindContrastText: Color = Color(0xffffffff)
    override val dataWindSpeedHeavyHeadWindMain: Color = Color(0xffdd0000)
    override val dataWindSpeedHeavyTailWindContrastText: Color = Color(0xffffffff)
    override val dataWindSpeedHeavyTailWindMain: Color = Color(0xff276700)
    override val dataWindSpeedLightHeadWindContrastText: Color = Color(0xff000000)
    override val dataWindSpeedLightHeadWindMain: Color = Color(0xfffb8b04)
    override val dataWindSpeedLightTailWindContrastText: Color = Color(0xff000000)
    override val dataWindSpeedLightTailWindMain: Color = Color(0xff4ecd00)
    override val dataWindSpeedNeutralAirContrastText: Color = Color(0xff000000)
    override val dataWindSpeedNeutralAirMain: Color = Color(0xff5fdfff)
    /**
     * Dividers are black at three strengths: subtle 0x0f (15/255, about 6 percent), default 0x1f
     * (about 12 percent) and strong 0x3d (61/255, about 24 percent).
     */
    override val dividerDivider: Color = Color(0x1f000000)
    override val dividerDividerStrong: Color = Color(0x3d000000)
    override val dividerDividerSubtle: Color = Color(0x0f000000)
    /**
     * The status groups share one layout: Contrast, Dark, Light, Main, then states built from
     * Main's RGB at hover 0x14, selected 0x29, focus visible 0x4d and outlined border 0x80 alpha.
     * For error, Main d32f2f gives hover 0x14d32f2f, red at about 8 percent, and outlined border
     * 0x80d32f2f, about 50 percent.
     */
    override val errorContrast: Color = Color(0xffffffff)
    override val errorDark: Color = Color(0xffb71c1c)
    override val errorLight: Color = Color(0xffe57373)
    override val errorMain: Color = Color(0xffd32f2f)
    override val errorStatesFocusVisible: Color = Color(0x4dd32f2f)
    override val errorStatesHover: Color = Color(0x14d32f2f)
    override val errorStatesOutlinedBorder: Color = Color(0x80d32f2f)
    override val errorStatesSelected: Color = Color(0x29d32f2f)
    /**
     * Grades 1 to 6 pair a bright Main with a very dark ContrastText. Grades 1 to 4 reuse the zone
     * hues 4ecd00, ffc500, fb8b04 and dd0000 in that order, grade 5 is e85cff and grade 6 is
     * c7d1d9.
     */
    override val gradeGrade1ContrastText: Color = Color(0xff173d00)
    override val gradeGrade1Main: Color = Color(0xff4ecd00)
    override val gradeGrade2ContrastText: Color = Color(0xff4c3b00)
    override val gradeGrade2Main: Color = Color(0xffffc500)
    override val gradeGrade3ContrastText: Color = Color(0xff321c01)
    override val gradeGrade3Main: Color = Color(0xfffb8b04)
    override val gradeGrade4ContrastText: Color = Color(0xff420000)
    override val gradeGrade4Main: Color = Color(0xffdd0000)
    override val gradeGrade5ContrastText: Color = Color(0xff461c4c)
    override val gradeGrade5Main: Color = Color(0xffe85cff)
    override val gradeGrade6ContrastText: Color = Color(0xff170000)
    override val gradeGrade6Main: Color = Color(0xffc7d1d9)
    /**
     * Info follows the status layout with Main 007bc3 between Light 66c7ff and Dark 006199, and
     * opaque white as its contrast.
     */
    override val infoContrast: Color = Color(0xffffffff)
    override val infoDark: Color = Color(0xff006199)
    override val infoLight: Color = Color(0xff66c7ff)
    override val infoMain: Color = Color(0xff007bc3)
    override val infoStatesFocusVisible: Color = Color(0x4d007bc3)
    override val infoStatesHover: Color = Color(0x14007bc3)
    override val infoStatesOutlinedBorder: Color = Color(0x80007bc3)
    override val infoStatesSelected: Color = Color(0x29007bc3)
    /**
     * inheritTextPrimary and inheritWhite hold identical values: an opaque black Main plus black
     * overlays at focus 0x1f, focus visible 0x4d, hover 0x14 and selected 0x29. inheritWhiteMain
     * is 0xff000000, opaque black, in this palette, so the two sets only stay equal if both are
     * edited together.
     */
    override val inheritTextPrimaryFocus: Color = Color(0x1f000000)
    override val inheritTextPrimaryFocusVisible: Color = Color(0x4d000000)
    override val inheritTextPrimaryHover: Color = Color(0x14000000)
    override val inheritTextPrimaryMain: Color = Color(0xff000000)
    override val inheritTextPrimarySelected: Color = Color(0x29000000)
    override val inheritWhiteFocus: Color = Color(0x1f000000)
    override val inheritWhiteFocusVisible: Color = Color(0x4d000000)
    override val inheritWhiteHover: Color = Color(0x14000000)
    override val inheritWhiteMain: Color = Color(0xff000000)
    override val inheritWhiteSelected: Color = Color(0x29000000)
    /**
     * Input colors step up on hover: the filled fill goes from black 0x17 (23/255, about 9
     * percent) to 0x1f (about 12 percent), while the outlined border from 0x3b (about 23 percent)
     * and the standard border from 0x6b (107/255, about 42 percent) both jump to opaque black.
     */
    override val inputFilledEnabledFill: Color = Color(0x17000000)
    override val inputFilledHoverFill: Color = Color(0x1f000000)
    override val inputOutlinedEnabledBorder: Color = Color(0x3b000000)
    override val inputOutlinedHoverBorder: Color = Color(0xff000000)
    override val inputStandardEnabledBorder: Color = Color(0x6b000000)
    override val inputStandardHoverBorder: Color = Color(0xff000000)
    /**
     * Primary is near-black: Dark is pure black, Main 191c1e and Light the slightly lighter
     * 2e3133, with white contrast. Besides secondary, primary is the only status-style group here
     * with a plain Focus state, at 0x1f or about 12 percent.
     */
    override val primaryContrast: Color = Color(0xffffffff)
    override val primaryDark: Color = Color(0xff000000)
    override val primaryLight: Color = Color(0xff2e3133)
    override val primaryMain: Color = Color(0xff191c1e)
    override val primaryStatesFocus: Color = Color(0x1f191c1e)
    override val primaryStatesFocusVisible: Color = Color(0x4d191c1e)
    override val primaryStatesHover: Color = Color(0x14191c1e)
    override val primaryStatesOutlinedBorder: Color = Color(0x80191c1e)
    override val primaryStatesSelected: Color = Color(0x29191c1e)
    /**
     * The rating border is white at 0x3b, about 23 percent, the same alpha as the outlined input
     * border but on white.
     */
    override val ratingEnabledBorder: Color = Color(0x3bffffff)
    /**
     * Each rider type has an opaque Main, black ContrastText and a SemiTransparent copy of Main at
     * alpha 0x4d, about 30 percent. Four Main hues equal zones4dp Mains: ff8400 as Ac, f5b700 as
     * Map, ff36a4 as Nm and 02c4f5 as Ftp; the climber's 8f45fc and the rouleur's f0054b appear
     * nowhere else.
     */
    override val riderTypeAttackerContrastText: Color = Color(0xff000000)
    override val riderTypeAttackerMain: Color = Color(0xffff8400)
    override val riderTypeAttackerSemiTransparent: Color = Color(0x4dff8400)
    override val riderTypeClimberContrastText: Color = Color(0xff000000)
    override val riderTypeClimberMain: Color = Color(0xff8f45fc)
    override val riderTypeClimberSemiTransparent: Color = Color(0x4d8f45fc)
    override val riderTypePursuiterContrastText: Color = Color(0xff000000)
    override val riderTypePursuiterMain: Color = Color(0xfff5b700)
    override val riderTypePursuiterSemiTransparent: Color = Color(0x4df5b700)
    override val riderTypeRouleurContrastText: Color = Color(0xff000000)
    override val riderTypeRouleurMain: Color = Color(0xfff0054b)
    override val riderTypeRouleurSemiTransparent: Color = Color(0x4df0054b)
    override val riderTypeSprinterContrastText: Color = Color(0xff000000)
    override val riderTypeSprinterMain: Color = Color(0xffff36a4)
    override val riderTypeSprinterSemiTransparent: Color = Color(0x4dff36a4)
    override val riderTypeTimeTrialistContrastText: Color = Color(0xff000000)
    override val riderTypeTimeTrialistMain: Color = Color(0xff02c4f5)
    override val riderTypeTimeTrialistSemiTransparent: Color = Color(0x4d02c4f5)
    /**
     * Secondary is a light gray scale, Light f0f1f3, Main e1e2e5 and Dark c5c6c9, with black
     * contrast; its states apply the usual focus, focus visible, hover, outlined and selected
     * alphas to e1e2e5.
     */
    override val secondaryContrast: Color = Color(0xff000000)
    override val secondaryDark: Color = Color(0xffc5c6c9)
    override val secondaryLight: Color = Color(0xfff0f1f3)
    override val secondaryMain: Color = Color(0xffe1e2e5)
    override val secondaryStatesFocus: Color = Color(0x1fe1e2e5)
    override val secondaryStatesFocusVisible: Color = Color(0x4de1e2e5)
    override val secondaryStatesHover: Color = Color(0x14e1e2e5)
    override val secondaryStatesOutlinedBorder: Color = Color(0x80e1e2e5)
    override val secondaryStatesSelected: Color = Color(0x29e1e2e5)
    /**
     * Success and warning use black at 0xde, 222/255 or about 87 percent, as Contrast, while error
     * and info use opaque white.
     */
    override val successContrast: Color = Color(0xde000000)
    override val successDark: Color = Color(0xff388e3c)
    override val successLight: Color = Color(0xffa5d6a7)
    override val successMain: Color = Color(0xff66bb6a)
    override val successStatesFocusVisible: Color = Color(0x4d66bb6a)
    override val successStatesHover: Color = Color(0x1466bb6a)
    override val successStatesOutlinedBorder: Color = Color(0x8066bb6a)
    override val successStatesSelected: Color = Color(0x2966bb6a)
    /**
     * The switch knob is opaque white and the slide is black at 0x61, 97/255, about 38 percent.
     */
    override val switchKnobFill: Color = Color(0xffffffff)
    override val switchSlideFill: Color = Color(0x61000000)
    /**
     * Text alphas run disabled 0x33 (20 percent, equal to actionDisabled), secondary 0xb3
     * (179/255, about 70 percent) and primary opaque black.
     */
    override val textDisabled: Color = Color(0x33000000)
    override val textPrimary: Color = Color(0xff000000)
    override val textSecondary: Color = Color(0xb3000000)
    override val warningContrast: Color = Color(0xde000000)
    /**
     * Warning runs Light ffb74d, Main ff9800 and Dark ef6c00; the alertWarning entries copy its
     * Main and Dark.
     */
    override val warningDark: Color = Color(0xffef6c00)
    override val warningLight: Color = Color(0xffffb74d)
    override val warningMain: Color = Color(0xffff9800)
    override val warningStatesFocusVisible: Color = Color(0x4dff9800)
    override val warningStatesHover: Color = Color(0x14ff9800)
    override val warningStatesOutlinedBorder: Color = Color(0x80ff9800)
    override val warningStatesSelected: Color = Color(0x29ff9800)
    /**
     * Zone scales exist for 3 to 10 zones, each zone with a Main and a Contrast. Zone 1 is always
     * b3b3b3, and every scale takes its hues in order from one ramp: b3b3b3, 307080, 5fdfff,
     * 46b900, 4ecd00, 83dc4d, ffc500, fb8b04, dd0000, ef8dff. The 10-zone set uses all ten;
     * smaller sets drop steps. Names sort as strings, so Zone10 is listed before Zone1.
     */
    override val zones10zonesZone10Contrast: Color = Color(0xff000000)
    override val zones10zonesZone10Main: Color = Color(0xffef8dff)
    override val zones10zonesZone1Contrast: Color = Color(0xff000000)
    override val zones10zonesZone1Main: Color = Color(0xffb3b3b3)
    /**
     * In every zone set Contrast is white exactly where Main is 307080 or dd0000, and black for
     * all other hues.
     */
    override val zones10zonesZone2Contrast: Color = Color(0xffffffff)
    override val zones10zonesZone2Main: Color = Color(0xff307080)
    override val zones10zonesZone3Contrast: Color = Color(0xff000000)
    override val zones10zonesZone3Main: Color = Color(0xff5fdfff)
    override val zones10zonesZone4Contrast: Color = Color(0xff000000)
    override val zones10zonesZone4Main: Color = Color(0xff46b900)
    override val zones10zonesZone5Contrast: Color = Color(0xff000000)
    override val zones10zonesZone5Main: Color = Color(0xff4ecd00)
    override val zones10zonesZone6Contrast: Color = Color(0xff000000)
    override val zones10zonesZone6Main: Color = Color(0xff83dc4d)
    override val zones10zonesZone7Contrast: Color = Color(0xff000000)
    override val zones10zonesZone7Main: Color = Color(0xffffc500)
    override val zones10zonesZone8Contrast: Color = Color(0xff000000)
    override val zones10zonesZone8Main: Color = Color(0xfffb8b04)
    override val zones10zonesZone9Contrast: Color = Color(0xffffffff)
    override val zones10zonesZone9Main: Color = Color(0xffdd0000)
    /**
     * The 3-zone set keeps only the gray, 4ecd00 and dd0000.
     */
    override val zones3zonesZone1Contrast: Color = Color(0xff000000)
    override val zones3zonesZone1Main: Color = Color(0xffb3b3b3)
    override val zones3zonesZone2Contrast: Color = Color(0xff000000)
    override val zones3zonesZone2Main: Color = Color(0xff4ecd00)
    override val zones3zonesZone3Contrast: Color = Color(0xffffffff)
    override val zones3zonesZone3Main: Color = Color(0xffdd0000)
    /**
     * Each zones4dp group (Ac, Ftp, Map, Nm) has a Main, black Contrast and a gradient from a
     * saturated start to a pale end. The start equals Main for Ac, Ftp and Nm; Map alone starts at
     * fecf12 while its Main is f5b700.
     */
    override val zones4dpAcContrast: Color = Color(0xff000000)
    override val zones4dpAcGradientEnd: Color = Color(0xffffcea1)
    override val zones4dpAcGradientStart: Color = Color(0xffff8400)
    override val zones4dpAcMain: Color = Color(0xffff8400)
    override val zones4dpFtpContrast: Color = Color(0xff000000)
    override val zones4dpFtpGradientEnd: Color = Color(0xffa7edff)
    override val zones4dpFtpGradientStart: Color = Color(0xff02c4f5)
    override val zones4dpFtpMain: Color = Color(0xff02c4f5)
    override val zones4dpMapContrast: Color = Color(0xff000000)
    override val zones4dpMapGradientEnd: Color = Color(0xfffef39b)
    override val zones4dpMapGradientStart: Color = Color(0xfffecf12)
    override val zones4dpMapMain: Color = Color(0xfff5b700)
    override val zones4dpNmContrast: Color = Color(0xff000000)
    override val zones4dpNmGradientEnd: Color = Color(0xffffc2e4)
    override val zones4dpNmGradientStart: Color = Color(0xffff36a4)
    override val zones4dpNmMain: Color = Color(0xffff36a4)
    /**
     * The 4-zone set is gray, 5fdfff, ffc500 and dd0000, with no green step.
     */
    override val zones4zonesZone1Contrast: Color = Color(0xff000000)
    override val zones4zonesZone1Main: Color = Color(0xffb3b3b3)
    override val zones4zonesZone2Contrast: Color = Color(0xff000000)
    override val zones4zonesZone2Main: Color = Color(0xff5fdfff)
    override val zones4zonesZone3Contrast: Color = Color(0xff000000)
    override val zones4zonesZone3Main: Color = Color(0xffffc500)
    override val zones4zonesZone4Contrast: Color = Color(0xffffffff)
    override val zones4zonesZone4Main: Color = Color(0xffdd0000)
    /**
     * The 5-zone set adds 4ecd00 between 5fdfff and ffc500.
     */
    override val zones5zonesZone1Contrast: Color = Color(0xff000000)
    override val zones5zonesZone1Main: Color = Color(0xffb3b3b3)
    override val zones5zonesZone2Contrast: Color = Color(0xff000000)
    override val zones5zonesZone2Main: Color = Color(0xff5fdfff)
    override val zones5zonesZone3Contrast: Color = Color(0xff000000)
    override val zones5zonesZone3Main: Color = Color(0xff4ecd00)
    override val zones5zonesZone4Contrast: Color = Color(0xff000000)
    override val zones5zonesZone4Main: Color = Color(0xffffc500)
    override val zones5zonesZone5Contrast: Color = Color(0xffffffff)
    override val zones5zonesZone5Main: Color = Color(0xffdd0000)
    /**
     * The 6-zone set adds fb8b04 just before the final dd0000.
     */
    override val zones6zonesZone1Contrast: Color = Color(0xff000000)
    override val zones6zonesZone1Main: Color = Color(0xffb3b3b3)
    override val zones6zonesZone2Contrast: Color = Color(0xff000000)
    override val zones6zonesZone2Main: Color = Color(0xff5fdfff)
    override val zones6zonesZone3Contrast: Color = Color(0xff000000)
    override val zones6zonesZone3Main: Color = Color(0xff4ecd00)
    override val zones6zonesZone4Contrast: Color = Color(0xff000000)
    override val zones6zonesZone4Main: Color = Color(0xffffc500)
    override val zones6zonesZone5Contrast: Color = Color(0xff000000)
    override val zones6zonesZone5Main: Color = Color(0xfffb8b04)
    override val zones6zonesZone6Contrast: Color = Color(0xffffffff)
    override val zones6zonesZone6Main: Color = Color(0xffdd0000)
    /**
     * From 7 zones on, 307080 enters as zone 2 with white contrast, shifting every later hue up by
     * one zone.
     */
    override val zones7zonesZone1Contrast: Color = Color(0xff000000)
    override val zones7zonesZone1Main: Color = Color(0xffb3b3b3)
    override val zones7zonesZone2Contrast: Color = Color(0xffffffff)
    override val zones7zonesZone2Main: Color = Color(0xff307080)
    override val zones7zonesZone3Contrast: Color = Color(0xff000000)
    override val zones7zonesZone3Main: Color = Color(0xff5fdfff)
    override val zones7zonesZone4Contrast: Color = Color(0xff000000)
    override val zones7zonesZone4Main: Color = Color(0xff4ecd00)
    override val zones7zonesZone5Contrast: Color = Color(0xff000000)
    override val zones7zonesZone5Main: Color = Color(0xffffc500)
    override val zones7zonesZone6Contrast: Color = Color(0xff000000)
    override val zones7zonesZone6Main: Color = Color(0xfffb8b04)
    override val zones7zonesZone7Contrast: Color = Color(0xffffffff)
    override val zones7zonesZone7Main: Color = Color(0xffdd0000)
    /**
     * The 8-zone set appends ef8dff after dd0000, so red is no longer the last zone.
     */
    override val zones8zonesZone1Contrast: Color = Color(0xff000000)
    override val zones8zonesZone1Main: Color = Color(0xffb3b3b3)
    override val zones8zonesZone2Contrast: Color = Color(0xffffffff)
    override val zones8zonesZone2Main: Color = Color(0xff307080)
    override val zones8zonesZone3Contrast: Color = Color(0xff000000)
    override val zones8zonesZone3Main: Color = Color(0xff5fdfff)
    override val zones8zonesZone4Contrast: Color = Color(0xff000000)
    override val zones8zonesZone4Main: Color = Color(0xff4ecd00)
    override val zones8zonesZone5Contrast: Color = Color(0xff000000)
    override val zones8zonesZone5Main: Color = Color(0xffffc500)
    override val zones8zonesZone6Contrast: Color = Color(0xff000000)
    override val zones8zonesZone6Main: Color = Color(0xfffb8b04)
    override val zones8zonesZone7Contrast: Color = Color(0xffffffff)
    override val zones8zonesZone7Main: Color = Color(0xffdd0000)
    override val zones8zonesZone8Contrast: Color = Color(0xff000000)
    override val zones8zonesZone8Main: Color = Color(0xffef8dff)
    /**
     * The 9-zone set inserts 83dc4d between 4ecd00 and ffc500; the 10-zone set further adds 46b900
     * before 4ecd00.
     */
    override val zones9zonesZone1Contrast: Color = Color(0xff000000)
    override val zones9zonesZone1Main: Color = Color(0xffb3b3b3)
    override val zones9zonesZone2Contrast: Color = Color(0xffffffff)
    override val zones9zonesZone2Main: Color = Color(0xff307080)
    override val zones9zonesZone3Contrast: Color = Color(0xff000000)
    override val zones9zonesZone3Main: Color = Color(0xff5fdfff)
    override val zones9zonesZone4Contrast: Color = Color(0xff000000)
    override val zones9zonesZone4Main: Color = Color(0xff4ecd00)
    override val zones9zonesZone5Contrast: Color = Color(0xff000000)
    override val zones9zonesZone5Main: Color = Color(0xff83dc4d)
    override val zones9zonesZone6Contrast: Color = Color(0xff000000)
    override val zones9zonesZone6Main: Color = Color(0xffffc500)
    override val zones9zonesZone7Contrast: Color = Color(0xff000000)
    override val zones9zonesZone7Main: Color = Color(0xfffb8b04)
    override val zones9zonesZone8Contrast: Color = Color(0xffffffff)
    override val zones9zonesZone8Main: Color = Color(0xffdd0000)
    override val zones9zonesZone9Contrast: Color = Color(0xff000000)
    override val zones9zonesZone9Main: Color = Color(0xffef8dff)
}
