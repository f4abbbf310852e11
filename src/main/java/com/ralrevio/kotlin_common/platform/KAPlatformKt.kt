package com.ralrevio.kotlin_common.platform

actual fun getPlatform(): KPlatform = KAPlatform()
