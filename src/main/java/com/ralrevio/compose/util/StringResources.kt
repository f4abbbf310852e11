/*
 * Fetches string, string-array and plural resources inside Compose and passes each result through
 * sentenceCased. That extension lowercases the whole text with the root locale, then title-cases
 * only the first character with the default locale, so the wrappers just look up and delegate.
 */
package com.ralrevio.compose.util

import androidx.annotation.ArrayRes
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import java.util.Locale

@Composable
fun stringResourceSentenceCased(
    @StringRes id: Int
): String {
    return stringResource(id = id).sentenceCased()
}

@Composable
fun stringResourceSentenceCased(
    @StringRes id: Int,
    vararg formatArgs: Any
): String {
    return stringResource(id = id, formatArgs = *formatArgs).sentenceCased()
}

@Composable
fun stringArrayResourceSentenceCased(
    @ArrayRes id: Int
): Array<String> {
    return stringArrayResource(id = id).map { it.sentenceCased() }.toTypedArray()
}

@Composable
fun pluralStringResourceSentenceCased(
    @PluralsRes id: Int,
    count: Int
): String {
    return pluralStringResource(
        id = id,
        count = count
    ).sentenceCased()
}

@Composable
fun pluralStringResourceSentenceCased(
    @PluralsRes id: Int,
    count: Int,
    vararg formatArgs: Any
): String {
    return pluralStringResource(
        id = id,
        count = count,
        formatArgs = *formatArgs
    ).sentenceCased()
}

fun String.sentenceCased(): String {
    // Every later capital is lost too: "HELLO World" becomes "Hello world".
    val str = this.lowercase(Locale.ROOT)
    return if (str.isNotEmpty()) {
        buildString {
            append(
                if (str[0].isLowerCase()) {
                    str[0].titlecase(Locale.getDefault())
                } else {
                    str[0].toString()
                }
            )
            append(str.substring(1))
        }
    } else {
        // An empty string is returned unchanged.
        str
    }
}
