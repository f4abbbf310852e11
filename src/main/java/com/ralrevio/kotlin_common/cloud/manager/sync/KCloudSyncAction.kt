package com.ralrevio.kotlin_common.cloud.manager.sync

/**
 * Outcome of comparing one local entity with its remote copy. NONE_ values transfer nothing, PUSH_
 * values go from local to cloud, and PULL_ values go from cloud to local.
 */
enum class KCloudSyncAction {
    NONE_MATCH,             // local & remote match, in sync
    NONE_SKIP_DELETED,      // deleted entity, no action
    NONE_ERROR,             // unexpected error

    NONE_PULL_DISABLED,     // downloading from cloud disabled
    NONE_PUSH_DISABLED,     // uploading to cloud disabled

    NONE_SKIP_DUP_PUSH,     // local entity already pushed

    PUSH_UPDATE_TIME,       // local entity is newer
    PUSH_NO_FILE,           // no remote file - only applicable for Plan & Route   (local file is good)
    PUSH_CREATE,            // entity only exists in local device, create in cloud
    PUSH_DELETION,          // local item has been deleted, delete in cloud

    PULL_UPDATE_TIME,       // remote entity is newer
    PULL_NO_FILE,           // no local file - only applicable for Plan & Route   (remote file is good)
    PULL_CREATE,            // entity only exists in cloud, create in local device
    PULL_DELETION,          // remote item has been deleted, delete in local device

    NONE_MATCH_DELETED;     // local and remote both show item is deleted, no action

    /**
     * Only the four PULL_ values are pulls, and only the four PUSH_ values are pushes. Every NONE_
     * value, including NONE_MATCH_DELETED, is neither.
     */
    fun isPull(): Boolean = when(this) {
        PULL_UPDATE_TIME,
        PULL_NO_FILE,
        PULL_CREATE,
        PULL_DELETION -> true
        else -> false
    }

    fun isPush(): Boolean = when(this) {
        PUSH_UPDATE_TIME,
        PUSH_NO_FILE,
        PUSH_CREATE,
        PUSH_DELETION -> true
        else -> false
    }
}
