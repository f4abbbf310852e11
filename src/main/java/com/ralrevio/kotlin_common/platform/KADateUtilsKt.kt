package com.ralrevio.kotlin_common.platform

actual fun getDateUtils(): KDateUtils = KADateUtils()
