/*
 * Supplies KACrypto as the Android KCrypto implementation.
 */
package com.ralrevio.kotlin_common.platform

fun getCrypto(): KCrypto = KACrypto()
