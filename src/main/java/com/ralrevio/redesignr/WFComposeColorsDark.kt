/*
 * Supplies the dark theme's fixed palette as one Kotlin object whose every member overrides a
 * token of WFComposeColorsBase, so code that reads colors through that interface gets these values
 * when this object is the one in use. Each value is a Compose Color built from a 32-bit AARRGGBB
 * hex literal, where the top byte is alpha: 0xFF is opaque and smaller bytes give translucent
 * overlays. Many tokens reuse one RGB at several alphas, or repeat another token's value exactly,
 * so changing one shade often means changing its copies by hand. The object holds only constants,
 * so there is no state to share and no call order to respect.
 */
package com.ralrevio.redesignr

import androidx.compose.ui.graphics.Color

/**
 * Color tokens for the dark theme.
 */
object WFComposeColorsDark : WFComposeColorsBase {
    /**
     * Actions
     */
    override val actionActive = Color(0x8FFFFFFF)
    /**
     * actionActive above is white at alpha 0x8F (143/255, about 56%), while this Channel variant
     * is the same white fully opaque; actionSelected and actionSelectedChannel below split the
     * same way.
     */
    override val actionActiveChannel = Color(0xFFFFFFFF)
    override val actionDisabled = Color(0x33FFFFFF)
    /**
     * Literals up to 0x7FFFFFFF, such as this 0x1FFFFFFF, are Kotlin Ints and go to the Color(Int)
     * overload, while larger ones like 0xFFFFFFFF are Longs and go to Color(Long). Both read the
     * value as AARRGGBB, so the leading byte is alpha either way: here 0x1F = 31/255, about 12%.
     */
    override val actionDisabledBackground = Color(0x1FFFFFFF)
    override val actionFocus = Color(0x1FFFFFFF)
    /**
     * Hover, focus and selected are white at 0x14, 0x1F and 0x29 (about 8%, 12% and 16%).
     * primaryStates and the inherit groups use the same three alphas, so overlay strength matches
     * across these groups only while all of them are edited together.
     */
    override val actionHover = Color(0x14FFFFFF)
    override val actionSelected = Color(0x29FFFFFF)
    override val actionSelectedChannel = Color(0xFFFFFFFF)

    /**
     * Alert
     */
    override val alertErrorContent = Color(0xFFEF9A9A)
    /**
     * Each alert kind pairs an opaque Content color with a near-black opaque Fill. The Content
     * values equal the Light shades of the matching groups below: EF9A9A errorLight, 99DAFF
     * infoLight, 99FFDA successLight, FFCC80 warningLight.
     */
    override val alertErrorFill = Color(0xFF150505)
    override val alertInfoContent = Color(0xFF99DAFF)
    override val alertInfoFill = Color(0xFF000E15)
    override val alertSuccessContent = Color(0xFF99FFDA)
    override val alertSuccessFill = Color(0xFF050D05)
    override val alertWarningContent = Color(0xFFFFCC80)
    override val alertWarningFill = Color(0xFF180B00)

    /**
     * Appbar
     */
    override val appbarDefaultFill = Color(0xFF2E3032)

    /**
     * Avatar
     */
    override val avatarFill = Color(0xFF5C5F61)

    /**
     * Backdrop
     */
    override val backdropFill = Color(0x80000000)

    /**
     * Background
     */
    override val backgroundDefault = Color(0xFF000000)
    /**
     * Same opaque black as backgroundDefault; the two are separate tokens, so changing one leaves
     * the other as it is.
     */
    override val backgroundDefaultRB = Color(0xFF000000)
    /**
     * Paper elevations 0 to 24 grow lighter or stay equal as the level rises: every step keeps or
     * raises each RGB channel. For example, level 0 is 191C1E and level 1 is 242729. Level 0
     * equals backgroundSheet, and level 4 equals appbarDefaultFill.
     */
    override val backgroundPaperElevation0 = Color(0xFF191C1E)
    override val backgroundPaperElevation1 = Color(0xFF242729)
    override val backgroundPaperElevation2 = Color(0xFF292C2E)
    override val backgroundPaperElevation3 = Color(0xFF2B2E30)
    override val backgroundPaperElevation4 = Color(0xFF2E3032)
    override val backgroundPaperElevation5 = Color(0xFF303334)
    override val backgroundPaperElevation6 = Color(0xFF323537)
    /**
     * Neighbouring levels share one value in runs: 6 and 7, 8 and 9, 10 and 11, 12 to 15, 16 to
     * 19, and 20 to 24 (3E4042, the lightest). Moving up a level within a run gives no visible
     * change.
     */
    override val backgroundPaperElevation7 = Color(0xFF323537)
    override val backgroundPaperElevation8 = Color(0xFF353739)
    override val backgroundPaperElevation9 = Color(0xFF353739)
    override val backgroundPaperElevation10 = Color(0xFF37393B)
    override val backgroundPaperElevation11 = Color(0xFF37393B)
    override val backgroundPaperElevation12 = Color(0xFF393C3D)
    override val backgroundPaperElevation13 = Color(0xFF393C3D)
    override val backgroundPaperElevation14 = Color(0xFF393C3D)
    override val backgroundPaperElevation15 = Color(0xFF393C3D)
    override val backgroundPaperElevation16 = Color(0xFF3B3E40)
    override val backgroundPaperElevation17 = Color(0xFF3B3E40)
    override val backgroundPaperElevation18 = Color(0xFF3B3E40)
    override val backgroundPaperElevation19 = Color(0xFF3B3E40)
    override val backgroundPaperElevation20 = Color(0xFF3E4042)
    override val backgroundPaperElevation21 = Color(0xFF3E4042)
    override val backgroundPaperElevation22 = Color(0xFF3E4042)
    override val backgroundPaperElevation23 = Color(0xFF3E4042)
    override val backgroundPaperElevation24 = Color(0xFF3E4042)
    /**
     * Same value as backgroundPaperElevation0, 191C1E.
     */
    override val backgroundSheet = Color(0xFF191C1E)

    /**
     * Breadcrumbs
     */
    override val breadcrumbsCollapseFill = Color(0xFF5C5F61)

    /**
     * Chip
     */
    override val chipDefaultCloseFill = Color(0xFFFFFFFF)
    /**
     * The enabled chip border is secondaryMain's 454749, opaque. The hover fill below is white at
     * 0x1F, the same value as actionFocus and dividerDivider.
     */
    override val chipDefaultEnabledBorder = Color(0xFF454749)
    override val chipDefaultHoverFill = Color(0x1FFFFFFF)

    /**
     * Data
     */
    override val dataAngiContrastText = Color(0xFF000000)
    /**
     * Each data type has a Main color and a ContrastText color. Many types, like this one, pair
     * opaque white Main with opaque black ContrastText.
     */
    override val dataAngiMain = Color(0xFFFFFFFF)
    /**
     * Where Main is a tint rather than white, ContrastText is often a very dark color that is not
     * pure black, here 220029 against E580FA. Power (150700) and speed (001729) follow the same
     * pattern.
     */
    override val dataCadenceContrastText = Color(0xFF220029)
    override val dataCadenceMain = Color(0xFFE580FA)
    override val dataEbikeBatteryContrastText = Color(0xFF000000)
    override val dataEbikeBatteryMain = Color(0xFFFFFFFF)
    override val dataEbikeModeContrastText = Color(0xFF000000)
    override val dataEbikeModeMain = Color(0xFFFFFFFF)
    override val dataEbikeRangeContrastText = Color(0xFF000000)
    override val dataEbikeRangeMain = Color(0xFFFFFFFF)
    override val dataElevationContrastText = Color(0xFF000000)
    override val dataElevationMain = Color(0xFFFFFFFF)
    override val dataGlucoseContrastText = Color(0xFF000000)
    /**
     * Glucose, heart rate and muscle oxygen all use EF5350, the same value as errorMain. Changing
     * errorMain does not move them, so each must be edited on its own. Heart rate's ContrastText
     * is 230606; the other two use 000000.
     */
    override val dataGlucoseMain = Color(0xFFEF5350)
    override val dataGroundContactTimeContrastText = Color(0xFF000000)
    override val dataGroundContactTimeMain = Color(0xFFFFFFFF)
    override val dataHeartRateContrastText = Color(0xFF230606)
    override val dataHeartRateMain = Color(0xFFEF5350)
    override val dataMuscleOxygenContrastText = Color(0xFF000000)
    override val dataMuscleOxygenMain = Color(0xFFEF5350)
    override val dataPowerContrastText = Color(0xFF150700)
    override val dataPowerMain = Color(0xFFFFB74D)
    override val dataRadarContrastText = Color(0xFF000000)
    override val dataRadarMain = Color(0xFFFFFFFF)
    override val dataSpeedContrastText = Color(0xFF001729)
    override val dataSpeedMain = Color(0xFF4FC3F7)
    /**
     * The three temperature types share one Main, 43A047, each with opaque black ContrastText.
     */
    override val dataTemperatureBodyCoreContrastText = Color(0xFF000000)
    override val dataTemperatureBodyCoreMain = Color(0xFF43A047)
    override val dataTemperatureBodySurfaceContrastText = Color(0xFF000000)
    override val dataTemperatureBodySurfaceMain = Color(0xFF43A047)
    override val dataTemperatureEnvironmentContrastText = Color(0xFF000000)
    override val dataTemperatureEnvironmentMain = Color(0xFF43A047)
    override val dataTirePressureContrastText = Color(0xFF000000)
    override val dataTirePressureMain = Color(0xFFFFFFFF)
    /**
     * Torque and the two heavy wind entries are the only data entries whose ContrastText is opaque
     * white. Every other data entry uses black or a very dark ContrastText.
     */
    override val dataTorqueContrastText = Color(0xFFFFFFFF)
    override val dataTorqueMain = Color(0xFF088F8F)
    override val dataVerticalOscillationContrastText = Color(0xFF000000)
    override val dataVerticalOscillationMain = Color(0xFFFFFFFF)
    /**
     * The wind entries reuse grade and zone colors. Heavy headwind DD0000 equals gradeGrade4Main,
     * light headwind FB8B04 equals gradeGrade3Main, light tailwind 4ECD00 equals gradeGrade1Main,
     * and neutral air 5FDFFF appears in the zone sets. Heavy tailwind 276700 is used nowhere else.
     */
    override val dataWindSpeedHeavyHeadWindContrastText = Color(0xFFFFFFFF)
    override val dataWindSpeedHeavyHeadWindMain = Color(0xFFDD0000)
    override val dataWindSpeedHeavyTailWindContrastText = Color(0xFFFFFFFF)
    override val dataWindSpeedHeavyTailWindMain = Color(0xFF276700)
    override val dataWindSpeedLightHeadWindContrastText = Color(0xFF000000)
    override val dataWindSpeedLightHeadWindMain = Color(0xFFFB8B04)
    override val dataWindSpeedLightTailWindContrastText = Color(0xFF000000)
    override val dataWindSpeedLightTailWindMain = Color(0xFF4ECD00)
    override val dataWindSpeedNeutralAirContrastText = Color(0xFF000000)
    override val dataWindSpeedNeutralAirMain = Color(0xFF5FDFFF)

    /**
     * Divider
     */
    override val dividerDivider = Color(0x1FFFFFFF)
    /**
     * Divider strength rises with alpha over white: subtle 0x0F (about 6%), default 0x1F (about
     * 12%), strong 0x3d (61/255, about 24%).
     */
    override val dividerDividerStrong = Color(0x3dFFFFFF)
    override val dividerDividerSubtle = Color(0x0FFFFFFF)

    /**
     * Error
     */
    override val errorContrast = Color(0xFFFFFFFF)
    /**
     * errorDark C62828 and errorLight EF9A9A sit on either side of errorMain EF5350, and
     * errorContrast is opaque white.
     */
    override val errorDark = Color(0xFFC62828)
    override val errorLight = Color(0xFFEF9A9A)
    override val errorMain = Color(0xFFEF5350)
    /**
     * The four error state colors are errorMain's RGB EF5350 at alphas 0x4D (about 30%), 0x14
     * (8%), 0x80 (50%) and 0x29 (16%). Info, success and warning follow the same recipe with their
     * own Main, so a new Main needs all four states recomputed. Unlike primary and secondary,
     * these groups have no StatesFocus token.
     */
    override val errorStatesFocusVisible = Color(0x4DEF5350)
    override val errorStatesHover = Color(0x14EF5350)
    override val errorStatesOutlinedBorder = Color(0x80EF5350)
    override val errorStatesSelected = Color(0x29EF5350)

    /**
     * Grade
     */
    override val gradeGrade1ContrastText = Color(0xFF173D00)
    /**
     * Grades 1 to 4 share their Main values with the zone sets (4ECD00, FFC500, FB8B04, DD0000),
     * each paired with a very dark ContrastText. Grade 6 is the exception: its gray Main 676F76
     * takes opaque white.
     */
    override val gradeGrade1Main = Color(0xFF4ECD00)
    override val gradeGrade2ContrastText = Color(0xFF4C3B00)
    override val gradeGrade2Main = Color(0xFFFFC500)
    override val gradeGrade3ContrastText = Color(0xFF321C01)
    override val gradeGrade3Main = Color(0xFFFB8B04)
    override val gradeGrade4ContrastText = Color(0xFF420000)
    override val gradeGrade4Main = Color(0xFFDD0000)
    override val gradeGrade5ContrastText = Color(0xFF461C4C)
    override val gradeGrade5Main = Color(0xFFE85CFF)
    override val gradeGrade6ContrastText = Color(0xFFFFFFFF)
    override val gradeGrade6Main = Color(0xFF676F76)

    /**
     * Info
     */
    override val infoContrast = Color(0xFF000000)
    override val infoDark = Color(0xFF0081CC)
    override val infoLight = Color(0xFF99DAFF)
    override val infoMain = Color(0xFF66C7FF)
    /**
     * Same state recipe as the error group, built on infoMain 66C7FF.
     */
    override val infoStatesFocusVisible = Color(0x4D66C7FF)
    override val infoStatesHover = Color(0x1466C7FF)
    override val infoStatesOutlinedBorder = Color(0x8066C7FF)
    override val infoStatesSelected = Color(0x2966C7FF)

    /**
     * Inherit
     */
    override val inheritTextPrimaryFocus = Color(0x1FFFFFFF)
    /**
     * inheritTextPrimary and inheritWhite hold identical values pair by pair: white at 0x1F focus,
     * 0x4D focus-visible, 0x14 hover and 0x29 selected, plus opaque white Main. They also match
     * primaryStates, so all three groups have to be kept in step by hand if they should stay
     * equal.
     */
    override val inheritTextPrimaryFocusVisible = Color(0x4DFFFFFF)
    override val inheritTextPrimaryHover = Color(0x14FFFFFF)
    override val inheritTextPrimaryMain = Color(0xFFFFFFFF)
    override val inheritTextPrimarySelected = Color(0x29FFFFFF)
    /**
     * Copies of the inheritTextPrimary values above.
     */
    override val inheritWhiteFocus = Color(0x1FFFFFFF)
    override val inheritWhiteFocusVisible = Color(0x4DFFFFFF)
    override val inheritWhiteHover = Color(0x14FFFFFF)
    override val inheritWhiteMain = Color(0xFFFFFFFF)
    override val inheritWhiteSelected = Color(0x29FFFFFF)

    /**
     * Input
     */
    override val inputFilledEnabledFill = Color(0x17FFFFFF)
    /**
     * Filled inputs go from white at 0x17 (about 9%) when enabled to 0x1F (about 12%) on hover.
     */
    override val inputFilledHoverFill = Color(0x1FFFFFFF)
    override val inputOutlinedEnabledBorder = Color(0x3BFFFFFF)
    /**
     * Outlined and standard borders are translucent white when enabled (0x3B, about 23%, and 0x6B,
     * about 42%) and opaque white on hover. ratingEnabledBorder reuses the outlined value
     * 0x3BFFFFFF.
     */
    override val inputOutlinedHoverBorder = Color(0xFFFFFFFF)
    override val inputStandardEnabledBorder = Color(0x6BFFFFFF)
    override val inputStandardHoverBorder = Color(0xFFFFFFFF)

    /**
     * Primary
     */
    override val primaryContrast = Color(0xFF000000)
    /**
     * In this palette primaryMain and primaryLight are both opaque white, and primaryDark F0F1F3
     * is only slightly darker, while primaryContrast is opaque black.
     */
    override val primaryDark = Color(0xFFF0F1F3)
    override val primaryLight = Color(0xFFFFFFFF)
    override val primaryMain = Color(0xFFFFFFFF)
    /**
     * The primary states are white at 0x1F, 0x4D, 0x14, 0x80 and 0x29. The outlined border at 0x80
     * is 128/255, about 50%.
     */
    override val primaryStatesFocus = Color(0x1FFFFFFF)
    override val primaryStatesFocusVisible = Color(0x4DFFFFFF)
    override val primaryStatesHover = Color(0x14FFFFFF)
    override val primaryStatesOutlinedBorder = Color(0x80FFFFFF)
    override val primaryStatesSelected = Color(0x29FFFFFF)

    /**
     * Rating
     */
    override val ratingEnabledBorder = Color(0x3BFFFFFF)

    /**
     * Rider Type
     */
    override val riderTypeAttackerContrastText = Color(0xFF000000)
    /**
     * Each rider type has an opaque Main, a SemiTransparent copy of that Main at alpha 0x4D
     * (77/255, about 30%), and opaque black ContrastText. Editing a Main means editing its
     * SemiTransparent twin to match.
     */
    override val riderTypeAttackerMain = Color(0xFFFF8400)
    override val riderTypeAttackerSemiTransparent = Color(0x4DFF8400)
    override val riderTypeClimberContrastText = Color(0xFF000000)
    override val riderTypeClimberMain = Color(0xFFA568FF)
    override val riderTypeClimberSemiTransparent = Color(0x4DA568FF)
    override val riderTypePursuiterContrastText = Color(0xFF000000)
    /**
     * The pursuiter Main FFD149 equals zones4dpMapMain. Likewise, the time trialist and sprinter
     * Mains equal zones4dpFtpMain and zones4dpNmMain, and FF8400 at the top of this group equals
     * zones4dpAcMain.
     */
    override val riderTypePursuiterMain = Color(0xFFFFD149)
    override val riderTypePursuiterSemiTransparent = Color(0x4DFFD149)
    override val riderTypeRouleurContrastText = Color(0xFF000000)
    override val riderTypeRouleurMain = Color(0xFFFF255C)
    override val riderTypeRouleurSemiTransparent = Color(0x4DFF255C)
    override val riderTypeSprinterContrastText = Color(0xFF000000)
    override val riderTypeSprinterMain = Color(0xFFFF48AC)
    override val riderTypeSprinterSemiTransparent = Color(0x4DFF48AC)
    override val riderTypeTimeTrialistContrastText = Color(0xFF000000)
    override val riderTypeTimeTrialistMain = Color(0xFF1EC5EE)
    override val riderTypeTimeTrialistSemiTransparent = Color(0x4D1EC5EE)

    /**
     * Secondary
     */
    override val secondaryContrast = Color(0xFFFFFFFF)
    /**
     * Secondary runs from secondaryDark 2E3133 through secondaryMain 454749 to secondaryLight
     * 5C5F61, with opaque white contrast. secondaryLight is also the value of avatarFill and
     * breadcrumbsCollapseFill, and secondaryMain is the value of chipDefaultEnabledBorder.
     */
    override val secondaryDark = Color(0xFF2E3133)
    override val secondaryLight = Color(0xFF5C5F61)
    override val secondaryMain = Color(0xFF454749)
    /**
     * Secondary states put secondaryMain's RGB 454749 at the same five alphas that primary uses.
     */
    override val secondaryStatesFocus = Color(0x1F454749)
    override val secondaryStatesFocusVisible = Color(0x4D454749)
    override val secondaryStatesHover = Color(0x14454749)
    override val secondaryStatesOutlinedBorder = Color(0x80454749)
    override val secondaryStatesSelected = Color(0x29454749)

    /**
     * Success
     */
    override val successContrast = Color(0xDE000000)
    /**
     * successContrast is 0xDE000000: black at 222/255 (about 87%) alpha rather than opaque, so a
     * little of whatever lies beneath shows through. warningContrast uses the same value, while
     * infoContrast is opaque black and errorContrast opaque white.
     */
    override val successDark = Color(0xFF00CC81)
    override val successLight = Color(0xFF99FFDA)
    override val successMain = Color(0xFF47FFBD)
    /**
     * Same state recipe as error and info, built on successMain 47FFBD.
     */
    override val successStatesFocusVisible = Color(0x4D47FFBD)
    override val successStatesHover = Color(0x1447FFBD)
    override val successStatesOutlinedBorder = Color(0x8047FFBD)
    override val successStatesSelected = Color(0x2947FFBD)

    /**
     * Switch
     */
    override val switchKnobFill = Color(0xFFAAABAE)
    /**
     * The switch knob is opaque gray AAABAE, while the slide is white at 0x61 (97/255, about 38%).
     */
    override val switchSlideFill = Color(0x61FFFFFF)

    /**
     * Text
     */
    override val textDisabled = Color(0x33FFFFFF)
    /**
     * textPrimary is opaque white and textSecondary is white at 0xB3 (about 70%). textDisabled, at
     * 0x33 (about 20%), is the same value as actionDisabled.
     */
    override val textPrimary = Color(0xFFFFFFFF)
    override val textSecondary = Color(0xB3FFFFFF)

    /**
     * Warning
     */
    override val warningContrast = Color(0xDE000000)
    /**
     * warningDark EF6C00 and warningLight FFCC80 sit on either side of warningMain FFA726, and
     * warningLight is also alertWarningContent.
     */
    override val warningDark = Color(0xFFEF6C00)
    override val warningLight = Color(0xFFFFCC80)
    override val warningMain = Color(0xFFFFA726)
    /**
     * Same state recipe as the error group, built on warningMain FFA726.
     */
    override val warningStatesFocusVisible = Color(0x4DFFA726)
    override val warningStatesHover = Color(0x14FFA726)
    override val warningStatesOutlinedBorder = Color(0x80FFA726)
    override val warningStatesSelected = Color(0x29FFA726)

    /**
     * Zones 10 Zones Zone 10
     */
    override val zones10zonesZone10Contrast = Color(0xFF000000)
    /**
     * The numbered zone sets draw on one small shared palette. In these sets, Mains DD0000 and
     * 307080 always take opaque white Contrast, and every other Main takes opaque black. Zone 10
     * is declared before zone 1, but declaration order has no effect on the values.
     */
    override val zones10zonesZone10Main = Color(0xFFEF8DFF)

    /**
     * Zones 10 Zones Zone 1
     */
    override val zones10zonesZone1Contrast = Color(0xFF000000)
    /**
     * Zone 1 is B3B3B3 with black Contrast in every zone set from 3 to 10.
     */
    override val zones10zonesZone1Main = Color(0xFFB3B3B3)

    /**
     * Zones 10 Zones Zone 2
     */
    override val zones10zonesZone2Contrast = Color(0xFFFFFFFF)
    /**
     * The 10-zone set runs B3B3B3, 307080, 5FDFFF, 46B900, 4ECD00, 83DC4D, FFC500, FB8B04, DD0000,
     * EF8DFF. It is the 9-zone set with 46B900 inserted as zone 4, and 46B900 appears in no other
     * set.
     */
    override val zones10zonesZone2Main = Color(0xFF307080)

    /**
     * Zones 10 Zones Zone 3
     */
    override val zones10zonesZone3Contrast = Color(0xFF000000)
    override val zones10zonesZone3Main = Color(0xFF5FDFFF)

    /**
     * Zones 10 Zones Zone 4
     */
    override val zones10zonesZone4Contrast = Color(0xFF000000)
    override val zones10zonesZone4Main = Color(0xFF46B900)

    /**
     * Zones 10 Zones Zone 5
     */
    override val zones10zonesZone5Contrast = Color(0xFF000000)
    override val zones10zonesZone5Main = Color(0xFF4ECD00)

    /**
     * Zones 10 Zones Zone 6
     */
    override val zones10zonesZone6Contrast = Color(0xFF000000)
    override val zones10zonesZone6Main = Color(0xFF83DC4D)

    /**
     * Zones 10 Zones Zone 7
     */
    override val zones10zonesZone7Contrast = Color(0xFF000000)
    override val zones10zonesZone7Main = Color(0xFFFFC500)

    /**
     * Zones 10 Zones Zone 8
     */
    override val zones10zonesZone8Contrast = Color(0xFF000000)
    override val zones10zonesZone8Main = Color(0xFFFB8B04)

    /**
     * Zones 10 Zones Zone 9
     */
    override val zones10zonesZone9Contrast = Color(0xFFFFFFFF)
    override val zones10zonesZone9Main = Color(0xFFDD0000)

    /**
     * Zones 3 Zones Zone 1
     */
    override val zones3zonesZone1Contrast = Color(0xFF000000)
    /**
     * The 3-zone set is B3B3B3, 4ECD00, DD0000.
     */
    override val zones3zonesZone1Main = Color(0xFFB3B3B3)

    /**
     * Zones 3 Zones Zone 2
     */
    override val zones3zonesZone2Contrast = Color(0xFF000000)
    override val zones3zonesZone2Main = Color(0xFF4ECD00)

    /**
     * Zones 3 Zones Zone 3
     */
    override val zones3zonesZone3Contrast = Color(0xFFFFFFFF)
    override val zones3zonesZone3Main = Color(0xFFDD0000)

    /**
     * Zones 4DP Ac
     */
    override val zones4dpAcContrast = Color(0xFF000000)
    /**
     * Each 4DP group has Main, Contrast and a GradientStart/GradientEnd pair. For Ac, Ftp and Nm,
     * GradientStart equals Main and GradientEnd raises every channel, for example FF8400 to FFCEA1
     * here.
     */
    override val zones4dpAcGradientEnd = Color(0xFFFFCEA1)
    override val zones4dpAcGradientStart = Color(0xFFFF8400)
    override val zones4dpAcMain = Color(0xFFFF8400)

    /**
     * Zones 4DP Ftp
     */
    override val zones4dpFtpContrast = Color(0xFF000000)
    override val zones4dpFtpGradientEnd = Color(0xFFA7EDFF)
    override val zones4dpFtpGradientStart = Color(0xFF1EC5EE)
    override val zones4dpFtpMain = Color(0xFF1EC5EE)

    /**
     * Zones 4DP Map
     */
    override val zones4dpMapContrast = Color(0xFF000000)
    /**
     * Map differs from the other 4DP groups: GradientStart FECF12 is not Main FFD149, so a
     * gradient built from these two tokens does not begin at the Main color.
     */
    override val zones4dpMapGradientEnd = Color(0xFFFEF39B)
    override val zones4dpMapGradientStart = Color(0xFFFECF12)
    override val zones4dpMapMain = Color(0xFFFFD149)

    /**
     * Zones 4DP Nm
     */
    override val zones4dpNmContrast = Color(0xFF000000)
    override val zones4dpNmGradientEnd = Color(0xFFFFC2E4)
    override val zones4dpNmGradientStart = Color(0xFFFF48AC)
    override val zones4dpNmMain = Color(0xFFFF48AC)

    /**
     * Zones 4 Zones Zone 1
     */
    override val zones4zonesZone1Contrast = Color(0xFF000000)
    /**
     * The 4-zone set is B3B3B3, 5FDFFF, FFC500, DD0000.
     */
    override val zones4zonesZone1Main = Color(0xFFB3B3B3)

    /**
     * Zones 4 Zones Zone 2
     */
    override val zones4zonesZone2Contrast = Color(0xFF000000)
    override val zones4zonesZone2Main = Color(0xFF5FDFFF)

    /**
     * Zones 4 Zones Zone 3
     */
    override val zones4zonesZone3Contrast = Color(0xFF000000)
    override val zones4zonesZone3Main = Color(0xFFFFC500)

    /**
     * Zones 4 Zones Zone 4
     */
    override val zones4zonesZone4Contrast = Color(0xFFFFFFFF)
    override val zones4zonesZone4Main = Color(0xFFDD0000)

    /**
     * Zones 5 Zones Zone 1
     */
    override val zones5zonesZone1Contrast = Color(0xFF000000)
    /**
     * The 5-zone set is the 4-zone set with 4ECD00 added between 5FDFFF and FFC500.
     */
    override val zones5zonesZone1Main = Color(0xFFB3B3B3)

    /**
     * Zones 5 Zones Zone 2
     */
    override val zones5zonesZone2Contrast = Color(0xFF000000)
    override val zones5zonesZone2Main = Color(0xFF5FDFFF)

    /**
     * Zones 5 Zones Zone 3
     */
    override val zones5zonesZone3Contrast = Color(0xFF000000)
    override val zones5zonesZone3Main = Color(0xFF4ECD00)

    /**
     * Zones 5 Zones Zone 4
     */
    override val zones5zonesZone4Contrast = Color(0xFF000000)
    override val zones5zonesZone4Main = Color(0xFFFFC500)

    /**
     * Zones 5 Zones Zone 5
     */
    override val zones5zonesZone5Contrast = Color(0xFFFFFFFF)
    override val zones5zonesZone5Main = Color(0xFFDD0000)

    /**
     * Zones 6 Zones Zone 1
     */
    override val zones6zonesZone1Contrast = Color(0xFF000000)
    /**
     * The 6-zone set is the 5-zone set with FB8B04 added before DD0000.
     */
    override val zones6zonesZone1Main = Color(0xFFB3B3B3)

    /**
     * Zones 6 Zones Zone 2
     */
    override val zones6zonesZone2Contrast = Color(0xFF000000)
    override val zones6zonesZone2Main = Color(0xFF5FDFFF)

    /**
     * Zones 6 Zones Zone 3
     */
    override val zones6zonesZone3Contrast = Color(0xFF000000)
    override val zones6zonesZone3Main = Color(0xFF4ECD00)

    /**
     * Zones 6 Zones Zone 4
     */
    override val zones6zonesZone4Contrast = Color(0xFF000000)
    override val zones6zonesZone4Main = Color(0xFFFFC500)

    /**
     * Zones 6 Zones Zone 5
     */
    override val zones6zonesZone5Contrast = Color(0xFF000000)
    override val zones6zonesZone5Main = Color(0xFFFB8B04)

    /**
     * Zones 6 Zones Zone 6
     */
    override val zones6zonesZone6Contrast = Color(0xFFFFFFFF)
    override val zones6zonesZone6Main = Color(0xFFDD0000)

    /**
     * Zones 7 Zones Zone 1
     */
    override val zones7zonesZone1Contrast = Color(0xFF000000)
    /**
     * The 7-zone set is the 6-zone set with 307080, which takes white Contrast, inserted as zone
     * 2.
     */
    override val zones7zonesZone1Main = Color(0xFFB3B3B3)

    /**
     * Zones 7 Zones Zone 2
     */
    override val zones7zonesZone2Contrast = Color(0xFFFFFFFF)
    override val zones7zonesZone2Main = Color(0xFF307080)

    /**
     * Zones 7 Zones Zone 3
     */
    override val zones7zonesZone3Contrast = Color(0xFF000000)
    override val zones7zonesZone3Main = Color(0xFF5FDFFF)

    /**
     * Zones 7 Zones Zone 4
     */
    override val zones7zonesZone4Contrast = Color(0xFF000000)
    override val zones7zonesZone4Main = Color(0xFF4ECD00)

    /**
     * Zones 7 Zones Zone 5
     */
    override val zones7zonesZone5Contrast = Color(0xFF000000)
    override val zones7zonesZone5Main = Color(0xFFFFC500)

    /**
     * Zones 7 Zones Zone 6
     */
    override val zones7zonesZone6Contrast = Color(0xFF000000)
    override val zones7zonesZone6Main = Color(0xFFFB8B04)

    /**
     * Zones 7 Zones Zone 7
     */
    override val zones7zonesZone7Contrast = Color(0xFFFFFFFF)
    override val zones7zonesZone7Main = Color(0xFFDD0000)

    /**
     * Zones 8 Zones Zone 1
     */
    override val zones8zonesZone1Contrast = Color(0xFF000000)
    /**
     * The 8-zone set is the 7-zone set plus EF8DFF as zone 8, above DD0000.
     */
    override val zones8zonesZone1Main = Color(0xFFB3B3B3)

    /**
     * Zones 8 Zones Zone 2
     */
    override val zones8zonesZone2Contrast = Color(0xFFFFFFFF)
    override val zones8zonesZone2Main = Color(0xFF307080)

    /**
     * Zones 8 Zones Zone 3
     */
    override val zones8zonesZone3Contrast = Color(0xFF000000)
    override val zones8zonesZone3Main = Color(0xFF5FDFFF)

    /**
     * Zones 8 Zones Zone 4
     */
    override val zones8zonesZone4Contrast = Color(0xFF000000)
    override val zones8zonesZone4Main = Color(0xFF4ECD00)

    /**
     * Zones 8 Zones Zone 5
     */
    override val zones8zonesZone5Contrast = Color(0xFF000000)
    override val zones8zonesZone5Main = Color(0xFFFFC500)

    /**
     * Zones 8 Zones Zone 6
     */
    override val zones8zonesZone6Contrast = Color(0xFF000000)
    override val zones8zonesZone6Main = Color(0xFFFB8B04)

    /**
     * Zones 8 Zones Zone 7
     */
    override val zones8zonesZone7Contrast = Color(0xFFFFFFFF)
    override val zones8zonesZone7Main = Color(0xFFDD0000)

    /**
     * Zones 8 Zones Zone 8
     */
    override val zones8zonesZone8Contrast = Color(0xFF000000)
    override val zones8zonesZone8Main = Color(0xFFEF8DFF)

    /**
     * Zones 9 Zones Zone 1
     */
    override val zones9zonesZone1Contrast = Color(0xFF000000)
    /**
     * The 9-zone set is the 8-zone set with 83DC4D inserted as zone 5, between 4ECD00 and FFC500.
     */
    override val zones9zonesZone1Main = Color(0xFFB3B3B3)

    /**
     * Zones 9 Zones Zone 2
     */
    override val zones9zonesZone2Contrast = Color(0xFFFFFFFF)
    override val zones9zonesZone2Main = Color(0xFF307080)

    /**
     * Zones 9 Zones Zone 3
     */
    override val zones9zonesZone3Contrast = Color(0xFF000000)
    override val zones9zonesZone3Main = Color(0xFF5FDFFF)

    /**
     * Zones 9 Zones Zone 4
     */
    override val zones9zonesZone4Contrast = Color(0xFF000000)
    override val zones9zonesZone4Main = Color(0xFF4ECD00)

    /**
     * Zones 9 Zones Zone 5
     */
    override val zones9zonesZone5Contrast = Color(0xFF000000)
    override val zones9zonesZone5Main = Color(0xFF83DC4D)

    /**
     * Zones 9 Zones Zone 6
     */
    override val zones9zonesZone6Contrast = Color(0xFF000000)
    override val zones9zonesZone6Main = Color(0xFFFFC500)

    /**
     * Zones 9 Zones Zone 7
     */
    override val zones9zonesZone7Contrast = Color(0xFF000000)
    override val zones9zonesZone7Main = Color(0xFFFB8B04)

    /**
     * Zones 9 Zones Zone 8
     */
    override val zones9zonesZone8Contrast = Color(0xFFFFFFFF)
    override val zones9zonesZone8Main = Color(0xFFDD0000)

    /**
     * Zones 9 Zones Zone 9
     */
    override val zones9zonesZone9Contrast = Color(0xFF000000)
    /**
     * As in the 8-zone and 10-zone sets, the top zone here is EF8DFF with black Contrast, placed
     * above DD0000.
     */
    override val zones9zonesZone9Main = Color(0xFFEF8DFF)
}
