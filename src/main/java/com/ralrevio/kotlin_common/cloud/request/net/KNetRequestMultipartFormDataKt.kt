/*
 * Makes one byte per character from the low 8 bits of its code.
 */
package com.ralrevio.kotlin_common.cloud.request.net

internal fun String.toBytes(): ByteArray {
    var array = ByteArray(0)
    for (element in this) {
        array += element.code.toByte()
    }
    return array
}
