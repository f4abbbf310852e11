package com.ralrevio.kotlin_common.platform

import android.app.Application
import android.content.Context

object KAppContext {
     private var application: Application? = null

     /// Must be called once to setup application context.
     fun setUp(context: Context) : KAppContext {
          // Throws ClassCastException unless an Application is passed. A later call replaces the
          // stored one.
          application = context as Application
          return this
     }

     /// Android platform implementation to get current application context
     fun get(): Context {
          // Calling get before setUp always throws.
          val application = application ?: throw Exception("Application context isn't initialized")
          return application.applicationContext
     }
}
