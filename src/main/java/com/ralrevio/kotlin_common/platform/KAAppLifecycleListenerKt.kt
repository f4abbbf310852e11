package com.ralrevio.kotlin_common.platform

actual fun getAppLifecycleListener(): KAppLifecycleListener = KAAppLifecycleListener()
