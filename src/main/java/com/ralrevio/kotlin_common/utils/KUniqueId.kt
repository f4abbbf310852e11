package com.ralrevio.kotlin_common.utils

import java.util.Locale
import kotlin.random.Random

object KUniqueId {

    /**
     * Generates an 4 digit hex int unique id
     *
     * This is not a GUID and could in fact be a duplicate.
     * Be sure to keep this int in memory for as long as the object it identifies.
     */
    fun generate(): Int {
        // The bound is exclusive, so results lie in 0..0xFFFE.
        return Random.nextInt(0xffff)
    }

    /**
     * Generates a hex string unique id of [width] digits.
     *
     * This is not a GUID and could in fact be a duplicate.
     * Be sure to keep this String in memory for as long as the object it identifies.
     */
    fun generate(width: Int): String {
        // The value is below 0x10000, so a width above 4 gives leading zeros.
        return formatHex(generate(), width)
    }

    fun formatHex(value: Int, width: Int): String {
        val sb = StringBuilder()
        var rem = value
        (1..width).forEach { _ ->
            sb.insert(0, (rem and 0x0F).toString(16).uppercase(Locale.ROOT))
            // ushr shifts in zeros, so negative values still end in zero digits.
            rem = rem ushr 4
        }
        return sb.toString().padStart(width, '0')
    }
}
