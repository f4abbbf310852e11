package com.ralrevio.fitness

import android.content.pm.PackageInfo
import org.robolectric.shadows.ShadowWebView

/**
 * A device has a WebView package; Robolectric reports none unless told. The screens that show a portal build a
 * Capacitor bridge, which reads it: tests that start them call this first.
 */
fun installWebViewPackage() =
    ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.google.android.webview"; versionName = "120.0" })
