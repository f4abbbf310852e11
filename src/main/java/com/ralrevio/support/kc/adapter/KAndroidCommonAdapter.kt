/*
 * Contract for adapters that are started with a Context, stopped, and add KApp event subscriptions
 * to a caller-owned list.
 */
package com.ralrevio.support.kc.adapter

import android.content.Context
import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.KAppEventBusSubscriber

interface KAndroidCommonAdapter {

    fun onStart(context: Context)

    fun onStop()

    fun subscribeKApp(kApp: KApp, subscribers: MutableList<KAppEventBusSubscriber>)
}
