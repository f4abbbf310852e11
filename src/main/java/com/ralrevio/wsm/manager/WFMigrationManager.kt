/*
 * Migration manager whose registerTasks adds nothing to the given task array, so this class
 * contributes no migration tasks; TAG() supplies its log tag.
 */
package com.ralrevio.wsm.manager

import android.content.Context
import com.ralrevio.common.util.Array
import com.ralrevio.support.migration.StdMigrationManager
import com.ralrevio.support.migration.StdMigrationTask

class WFMigrationManager(context: Context)
    : StdMigrationManager(context) {

    companion object {
        private const val TAG = "WFMigrationManager"
    }

    override fun TAG(): String {
        return WFMigrationManager.TAG
    }

    override fun registerTasks(stdMigrationTasks: Array<StdMigrationTask>) {
    }
}
