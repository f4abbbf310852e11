/*
 * Supplies KAAppLifecycleListener as the Android KAppLifecycleListener implementation.
 */
package com.ralrevio.kotlin_common.platform

fun getAppLifecycleListener(): KAppLifecycleListener = KAAppLifecycleListener()
