package com.ralrevio.kotlin_common.database.entity

import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.model.KCloudAvatar
import com.ralrevio.kotlin_common.cloud.request.KFileDownloader
import com.ralrevio.kotlin_common.database.KDatabaseManager
import com.ralrevio.kotlin_common.database.dao.KCloudConnectedAppDao
import com.ralrevio.kotlin_common.database.dao.KDao
import com.ralrevio.kotlin_common.utils.KLog
import kotlinx.serialization.json.JsonObject

@kotlinx.serialization.ExperimentalSerializationApi
abstract class KCloudConnectedApp : KCloudEntity() {

    companion object {

        private const val sTAG = "KCloudConnectedApp"
    }

    ////////////////////// Database Properties //////////////////////

    /**
     * Connected apps are never marked as deleted.
     */
    override var deleted: Boolean
        get() = false
        set(value) {}

    ////////////////////// Additional Database Properties //////////////////////

    abstract var iconImageDataString: String

    ////////////////////// Overrides //////////////////////

    override fun TAG(): String = "${sTAG}:${clId}"

    override val entityType: KEntityType get() = KEntityType.CONNECTED_APP

    ////////////////////// getProperty Methods //////////////////////

    val authorizeUrl get() = getStr("authorize_url", "")

    val deauthorizeUrl get() = getStr("deauthorize_url", "")

    val name get() = getStr("name", "")

    val isImportPlans get() = getBoolean("import_plans", false)

    @Deprecated("Use isImportRoutes", ReplaceWith("isImportRoutes"))
    val isImportRoute get() = getBoolean("import_route", false)

    /**
     * Reads the same "import_route" key as the deprecated property, so both always agree.
     */
    val isImportRoutes get() = getBoolean("import_route", false)

    val isImportSummaries get() = getBoolean("import_summaries", false)

    val isPublished get() = getBoolean("published", false)

    val isShareSummaries get() = getBoolean("share_summaries", false)

    /**
     * Returns -1 when "fitness_app_id" is absent.
     */
    val fitAppClId get() = getLong("fitness_app_id", -1)

    /**
     * An avatar objects consist of a full sized image and a thumbnail image. This is the full sized image.
     */
    fun getIcon(): KCloudAvatar? {
        val value = json()["icon"]
        // Returns null when "icon" is missing, JSON null or not an object.
        return if (value is JsonObject) KCloudAvatar.fromJson(value) else null
    }

    /**
     * Returns the icon's URL, or an empty string if there is none.
     */
    fun getIconUrl(): String = getIcon()?.url ?: ""

    /**
     * Returns the icon thumbnail's URL, or an empty string if there is none.
     */
    fun getIconThumbnailUrl(): String = getIcon()?.thumb?.url ?: ""

    fun getAuthApp(): KCloudConnectedAppUser? {
        val value = json()["connected_app_user"]
        // Returns null when "connected_app_user" is missing or is not an object. This is the only
        // entry point KCloudConnectedAppUser.Remote uses.
        return if (value is JsonObject) KCloudConnectedAppUser.Local.create(value) else null
    }

    ////////////////////// Local Methods //////////////////////

    suspend fun checkDownloadThumbnail(oldThumbnailUrl: String?, newThumbnailUrl: String?): Boolean {
        var storedIcon = false
        // Downloads only when the URL changed or nothing is cached. The same URL with cached data
        // skips the network.
        if (oldThumbnailUrl != newThumbnailUrl || iconImageDataString.isEmpty()) {
            if (newThumbnailUrl != null) {
                KLog.v(TAG(), "checkDownloadThumbnail downloading thumbnail for $clId")
                val base64 = KFileDownloader.downloadBase64(newThumbnailUrl)
                // A null or empty download counts as failure, so a good cached icon is never
                // overwritten with an empty one.
                if (!base64.isNullOrEmpty()) {
                    storedIcon = true
                    iconImageDataString = base64
                }
            }
            // No new thumbnail could be stored, so drop any stale one
            if (!storedIcon && iconImageDataString.isNotEmpty()) {
                // True here means the cached icon changed by being cleared, so the return value
                // signals that the entity needs saving, not that an icon exists.
                storedIcon = true
                iconImageDataString = ""
            }
        }
        // Returns false when nothing changed, including when the URL changed to null and no icon
        // was cached.
        return storedIcon
    }

    object Local {

        /**
         * Creates a local ConnectedApp entity from a JSON string.
         */
        fun create(jsonStr: String): KCloudConnectedApp {
            return create(KEntityType.CONNECTED_APP, jsonStr) as KCloudConnectedApp
        }

        /**
         * Creates a local ConnectedApp entity from a JSON object.
         */
        fun create(json: JsonObject): KCloudConnectedApp = create(KEntityType.CONNECTED_APP, json) as KCloudConnectedApp

        /**
         * Gets all local ConnectedApp entity objects.
         */
        suspend fun queryAll(): List<KCloudConnectedApp> {
            // Results are deduped, unlike the single-row queries below.
            return KCloudEntity.Local.dedupe(getDao().queryAll())
        }

        /**
         * Gets a local ConnectedApp entity object, given its clId.
         */
        suspend fun queryClId(clId: Long): KCloudConnectedApp? {
            return getDao().queryClId(clId)
        }

        /**
         * Gets a local ConnectedApp entity object, given its dbId.
         */
        suspend fun queryDbId(dbId: Long): KCloudConnectedApp? {
            return getDao().queryDbId(dbId)
        }

        /**
         * Gets a local ConnectedApp entity object, given its token.
         */
        suspend fun queryToken(token: String): KCloudConnectedApp? {
            return getDao().queryToken(token)
        }

        private fun getDao(): KCloudConnectedAppDao<KCloudConnectedApp> {
            val kDao: KDao<out KEntity> = KDatabaseManager.get().getDao(KEntityType.CONNECTED_APP)
            // The generic cast is unchecked. Only the DAO's class is verified, and any other DAO
            // registered for this type throws here.
            return kDao as? KCloudConnectedAppDao<KCloudConnectedApp> ?:
                throw IllegalStateException("Unable to get KCloudConnectedAppDao")
        }

    }

    ////////////////////// Cloud Methods //////////////////////

    object Remote {

        @JvmStatic
        suspend fun queryAll(cloudAuth: KCloudAuth): List<KCloudConnectedApp>? {
            // Returns null on failure, which callers keep distinct from an empty list.
            return KCloudEntity.Remote.queryAll(KEntityType.CONNECTED_APP, cloudAuth)
        }

    }

}
