/*
 * Applies a string of edits to the local entity found by type and token, logs the outcome, and
 * reports success or failure to the plugin call. Only the resolution switches to the main
 * dispatcher; the edit itself runs before that switch.
 */
package com.ralrevio.kotlin_common.plugin

import com.ralrevio.kotlin_common.database.entity.KCloudEntity
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KStringify
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun KPluginManager.loadEditLocalEntity(entityType: KEntityType, token: String, edits: String, call: KPluginCall) {
    val ok = KCloudEntity.Local.editToken(entityType, token, edits.toString())
    KLog.ve("KPluginManager", ok, "editLocalEntity $entityType token=$token", KStringify.ok(ok))

    // Resolve the call on the main thread
    withContext(Dispatchers.Main) {
        call.resolveCompleted(ok)
    }
}
