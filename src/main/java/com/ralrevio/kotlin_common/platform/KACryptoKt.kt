package com.ralrevio.kotlin_common.platform

actual fun getCrypto(): KCrypto = KACrypto()
