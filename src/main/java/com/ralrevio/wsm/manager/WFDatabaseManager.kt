/*
 * Exposes the app's database, built from WFDatabase2, as a StdDatabaseManager that StdApp holds;
 * get() fetches that registered instance, and both lifecycle overrides only defer to the
 * superclass.
 */
package com.ralrevio.wsm.manager

import android.content.Context
import com.ralrevio.support.database.StdDatabaseManager
import com.ralrevio.support.managers.StdApp
import com.ralrevio.wsm.db.WFDatabase2

class WFDatabaseManager(context: Context)
    : StdDatabaseManager(context, WFDatabase2(context)) {

    companion object {
        fun get(): WFDatabaseManager {
            return StdApp.getManager(WFDatabaseManager::class.java) as WFDatabaseManager
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

}
