/*
 * Android binding of the shared app core: it wraps the Application through KAppContext.setUp
 * before the base constructor runs, registers itself as the single global instance, and supplies
 * file access, named preferences and random UUID strings to the base class.
 */
package com.ralrevio.kotlin_common

import android.app.Application
import com.ralrevio.kotlin_common.adapter.KAdapter
import com.ralrevio.kotlin_common.manager.KManager
import com.ralrevio.kotlin_common.platform.KAPrefs
import com.ralrevio.kotlin_common.platform.KAppContext
import com.ralrevio.kotlin_common.platform.KPrefs
import com.ralrevio.kotlin_common.platform.file.KAFileManager
import com.ralrevio.kotlin_common.platform.file.KFileManager
import java.util.UUID

class KAApp private constructor(
    application: Application,
    appInfo: KAppInfo,
    managers: List<KManager>,
    adapters: List<KAdapter>
) : KApp(KAppContext.setUp(application), appInfo, managers, adapters) {

    companion object {
        fun init(application: Application,
                 appInfo: KAppInfo,
                 managers: List<KManager>,
                 adapters: List<KAdapter>
        ): KAApp {
            // The private constructor makes init the only way to build one, and each call replaces
            // the instance stored by KApp.init.
            return KApp.init(KAApp(application, appInfo, managers, adapters)) as KAApp
        }

        fun get(): KAApp {
            return KApp.get() as KAApp
        }
    }

    override val fileManager: KFileManager = KAFileManager(application)

    override fun createPrefs(name: String): KPrefs = KAPrefs(appContext.get(), name)

    override fun createUuid() = UUID.randomUUID().toString()
}
