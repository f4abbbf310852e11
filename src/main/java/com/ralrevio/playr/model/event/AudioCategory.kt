/*
 * Integer constants for audio categories, plus a source-only annotation limiting values to them.
 */
package com.ralrevio.playr.model.event

import androidx.annotation.IntDef

object AudioCategory {
    const val GENERIC = 0
    const val COUNTDOWN = 1

    @Retention(AnnotationRetention.SOURCE)
    @IntDef(
        GENERIC,
        COUNTDOWN
    )
    annotation class AudioCategoryTypeEnum
}
