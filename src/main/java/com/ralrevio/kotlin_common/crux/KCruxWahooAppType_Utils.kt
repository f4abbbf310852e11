/*
 * Extension functions that classify each KCruxWahooAppType and turn it into display labels, short
 * code tokens and a log file name prefix. isCloudApp, niceName and codeName each use an exhaustive
 * when over the enum with no else branch. Adding a constant to KCruxWahooAppType therefore stops
 * compilation until the new constant is placed in all three. getLogFileNamePrefix instead switches
 * on the ordinal and falls through to an empty string, so it keeps compiling when the enum
 * changes, but its result follows declaration order. The functions share no state and can be
 * called in any order.
 */
package com.ralrevio.kotlin_common.crux

import com.ralrevio.kotlin_common.crux.gen.KCruxWahooAppType

/**
 * Returns true only for the constants in the first group. Every other constant, including UNKNOWN,
 * falls into the false group, and the compiler checks that the two groups together cover the enum.
 */
fun KCruxWahooAppType.isCloudApp() : Boolean {
    return when (this) {
        KCruxWahooAppType.BACA,
        KCruxWahooAppType.UBERDROID,
        KCruxWahooAppType.BICA,
        KCruxWahooAppType.UBER,
        KCruxWahooAppType.SYSTM_IOS,
        KCruxWahooAppType.SYSTM_ANDROID,
        KCruxWahooAppType.SYSTM_MACOS,
        KCruxWahooAppType.SYSTM_WEB,
        KCruxWahooAppType.SYSTM_WINDOWS,
        KCruxWahooAppType.RGT_ANDROID,
        KCruxWahooAppType.RGT_IOS,
        KCruxWahooAppType.RGT_MACOS,
        KCruxWahooAppType.RGT_TVOS,
        KCruxWahooAppType.RGT_WINDOWS,
        KCruxWahooAppType.RGT_CONTROLLER_ANDROID,
        KCruxWahooAppType.RGT_CONTROLLER_IOS,
        KCruxWahooAppType.RGT_WEB,
        KCruxWahooAppType.WAHOO_APP_ANDROID,
        KCruxWahooAppType.WAHOO_APP_IOS,
        KCruxWahooAppType.WAHOO_APP_MACOS -> true

        // Constants listed here are not cloud apps; moving one to the group above is all it takes
        // to change its classification.
        KCruxWahooAppType.UNKNOWN,
        KCruxWahooAppType.ELEMNT,
        KCruxWahooAppType.ELEMNT_RIVAL,
        KCruxWahooAppType.ELEMNT_BOLT,
        KCruxWahooAppType.ELEMNT_ROAM,
        KCruxWahooAppType.ELEMNT_MINI,
        KCruxWahooAppType.ELEMNT_ACE,
        KCruxWahooAppType.RUNFITDROID,
        KCruxWahooAppType._7MWDROID,
        KCruxWahooAppType.RUNFIT,
        KCruxWahooAppType._7MW,
        KCruxWahooAppType.TICKR,
        KCruxWahooAppType.UTILDROID,
        KCruxWahooAppType.PLAYRDEMO_IOS,
        KCruxWahooAppType.PLAYRDEMO_ANDROID,
        KCruxWahooAppType.PLAYRDEMO_WEB,
        KCruxWahooAppType.APPLE_WATCH,
        KCruxWahooAppType.APPLE_TV,
        KCruxWahooAppType.WORKOUT_BUILDER -> false
    }
    
}

/**
 * Gives a display label in which platform variants collapse to one family name. For example,
 * SYSTM_IOS and SYSTM_WINDOWS both give "SYSTM", so a label cannot be mapped back to a single
 * constant.
 */
fun KCruxWahooAppType.niceName() : String {
    return when (this) {
        KCruxWahooAppType.BACA           -> "ELEMNT APP"
        KCruxWahooAppType.BICA           -> "ELEMNT APP"
        KCruxWahooAppType.UBERDROID      -> "FITNESS"
        KCruxWahooAppType.UBER           -> "FITNESS"
        KCruxWahooAppType.RUNFITDROID    -> "RUNFIT"
        KCruxWahooAppType.RUNFIT         -> "RUNFIT"
        KCruxWahooAppType._7MWDROID      -> "7MW"
        KCruxWahooAppType._7MW           -> "7MW"
        KCruxWahooAppType.UTILDROID      -> "UTILITY"
        KCruxWahooAppType.ELEMNT_BOLT    -> "ELEMNT BOLT"
        KCruxWahooAppType.ELEMNT_MINI    -> "ELEMNT MINI"
        KCruxWahooAppType.ELEMNT_RIVAL   -> "ELEMNT RIVAL"
        KCruxWahooAppType.ELEMNT_ROAM    -> "ELEMNT ROAM"
        KCruxWahooAppType.ELEMNT_ACE     -> "ELEMNT ACE"
        KCruxWahooAppType.ELEMNT         -> "ELEMNT"
        KCruxWahooAppType.TICKR          -> "TICKR"

        KCruxWahooAppType.SYSTM_IOS         -> "SYSTM"
        KCruxWahooAppType.SYSTM_ANDROID     -> "SYSTM"
        KCruxWahooAppType.SYSTM_MACOS       -> "SYSTM"
        KCruxWahooAppType.SYSTM_WEB         -> "SYSTM"
        KCruxWahooAppType.SYSTM_WINDOWS     -> "SYSTM"

        KCruxWahooAppType.RGT_ANDROID           -> "RGT"
        KCruxWahooAppType.RGT_IOS               -> "RGT"
        KCruxWahooAppType.RGT_MACOS             -> "RGT"
        KCruxWahooAppType.RGT_TVOS              -> "RGT"
        KCruxWahooAppType.RGT_WINDOWS           -> "RGT"
        KCruxWahooAppType.RGT_CONTROLLER_ANDROID-> "RGT"
        KCruxWahooAppType.RGT_CONTROLLER_IOS    -> "RGT"
        KCruxWahooAppType.RGT_WEB               -> "RGT"

        KCruxWahooAppType.WAHOO_APP_ANDROID         -> "WAHOO APP"
        KCruxWahooAppType.WAHOO_APP_IOS             -> "WAHOO APP"
        KCruxWahooAppType.WAHOO_APP_MACOS           -> "WAHOO APP"

        KCruxWahooAppType.UNKNOWN           -> "UNKNOWN"

        KCruxWahooAppType.PLAYRDEMO_IOS     -> "PLAYR DEMO"
        KCruxWahooAppType.PLAYRDEMO_ANDROID -> "PLAYR DEMO"
        // PLAYRDEMO_WEB and WORKOUT_BUILDER return the same "UNKNOWN" label as UNKNOWN itself, so
        // a caller comparing labels treats the three alike.
        KCruxWahooAppType.PLAYRDEMO_WEB     -> "UNKNOWN"

        KCruxWahooAppType.APPLE_WATCH       -> "APPLE WATCH"
        KCruxWahooAppType.APPLE_TV          -> "APPLE TV"

        KCruxWahooAppType.WORKOUT_BUILDER   -> "UNKNOWN"
    }
    
}

/**
 * Gives a compact token that mostly keeps the platform in the name, for example SYSTM_MACOS gives
 * "SYSTMMAC". The ELEMNT device tokens keep a space, unlike the rest.
 */
fun KCruxWahooAppType.codeName() : String {
    return when (this) {
        KCruxWahooAppType.BACA              -> "BACA"
        KCruxWahooAppType.UBERDROID         -> "UBERDROID"
        KCruxWahooAppType.BICA              -> "BICA"
        KCruxWahooAppType.UBER              -> "UBER"
        KCruxWahooAppType.RUNFITDROID       -> "RUNFITDROID"
        KCruxWahooAppType.RUNFIT            -> "RUNFIT"
        KCruxWahooAppType._7MWDROID         -> "7MWDROID"
        KCruxWahooAppType._7MW              -> "7MW"
        KCruxWahooAppType.UTILDROID         -> "UTILDROID"
        KCruxWahooAppType.ELEMNT_BOLT       -> "ELEMNT BOLT"
        KCruxWahooAppType.ELEMNT_MINI       -> "ELEMNT MINI"
        KCruxWahooAppType.ELEMNT_RIVAL      -> "ELEMNT RIVAL"
        KCruxWahooAppType.ELEMNT_ROAM       -> "ELEMNT ROAM"
        KCruxWahooAppType.ELEMNT_ACE        -> "ELEMNT ACE"
        KCruxWahooAppType.ELEMNT            -> "ELEMNT"
        KCruxWahooAppType.TICKR             -> "TICKR"

        KCruxWahooAppType.SYSTM_IOS         -> "SYSTMIOS"
        KCruxWahooAppType.SYSTM_ANDROID     -> "SYSTMDROID"
        KCruxWahooAppType.SYSTM_MACOS       -> "SYSTMMAC"
        KCruxWahooAppType.SYSTM_WEB         -> "SYSTMWEB"
        KCruxWahooAppType.SYSTM_WINDOWS     -> "SYSTMWIN"

        KCruxWahooAppType.RGT_ANDROID           -> "RGTDROID"
        KCruxWahooAppType.RGT_IOS               -> "RGTIOS"
        KCruxWahooAppType.RGT_MACOS             -> "RGTMAC"
        KCruxWahooAppType.RGT_TVOS              -> "RGTATV"
        KCruxWahooAppType.RGT_WINDOWS           -> "RGTWIN"
        KCruxWahooAppType.RGT_WEB               -> "RGTWEB"
        // The RGT controller types reuse the tokens of RGT_ANDROID and RGT_IOS, so codeName is not
        // one-to-one and cannot serve as a unique key.
        KCruxWahooAppType.RGT_CONTROLLER_ANDROID-> "RGTDROID"
        KCruxWahooAppType.RGT_CONTROLLER_IOS    -> "RGTIOS"

        KCruxWahooAppType.WAHOO_APP_ANDROID         -> "WAHOOAPPDROID"
        KCruxWahooAppType.WAHOO_APP_IOS             -> "WAHOOAPPIOS"
        KCruxWahooAppType.WAHOO_APP_MACOS           -> "WAHOOAPPMAC"

        KCruxWahooAppType.UNKNOWN           -> "UNKNOWN"
                
        KCruxWahooAppType.PLAYRDEMO_IOS     -> "PLAYRDEMO"
        KCruxWahooAppType.PLAYRDEMO_ANDROID -> "PLAYRDEMO"
        // As in niceName, PLAYRDEMO_WEB and WORKOUT_BUILDER fall back to "UNKNOWN".
        KCruxWahooAppType.PLAYRDEMO_WEB     -> "UNKNOWN"

        KCruxWahooAppType.APPLE_WATCH       -> "APPLEWATCH"
        KCruxWahooAppType.APPLE_TV          -> "APPLETV"

        KCruxWahooAppType.WORKOUT_BUILDER   -> "UNKNOWN"
    }
    
}

/**
 * Picks a log file name prefix by the constant's position in the enum declaration. Reordering or
 * inserting constants in KCruxWahooAppType therefore changes which types get which prefix.
 */
fun KCruxWahooAppType.getLogFileNamePrefix() : String {
    // Keyed by the enum ordinal of the app type
    return when (ordinal) {
        5                   -> "BACA"
        7, 8                -> "RalreVio"
        17                  -> "SYSTM"
        13                  -> "WahooUtility"
        // Several ordinals can share one prefix, as four do here. Any ordinal not listed, such as
        // 2 or 3, takes the else branch and gets an empty string.
        0, 1, 4, 34         -> "BoltApp"
        29, 30, 31          -> "WahooApp"
        9                   -> "RunFit"
        15                  -> "Tickr"
        else                -> ""
    }
}
