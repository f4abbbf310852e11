/*
 * Keeps each cloud-backed record as a JSON object, which typed getters and setters read and
 * rewrite, and copies selected keys to and from the typed fields that subclasses declare. Incoming
 * JSON enters through updateFrom: it is merged into the current object, a token is assigned, and
 * hydrate copies the keys into the fields. commitLocal runs the reverse path: dehydrate writes the
 * fields back into the JSON, the entity is stored through KDatabaseManager, and a
 * CLOUD_ENTITY_CHANGED event goes to subscribers. The setters change only the cached json object,
 * so jsonStr catches up at the next updateFrom or commitLocal. Local dispatches queries by
 * KEntityType to each subclass and removes duplicates by token, while Remote fetches records with
 * GET requests and builds entities from the responses through create.
 */
package com.ralrevio.kotlin_common.database.entity

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.KAppEventType
import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.request.KCloudEndpoint
import com.ralrevio.kotlin_common.cloud.request.KCloudRequest
import com.ralrevio.kotlin_common.cloud.request.KCloudUrl
import com.ralrevio.kotlin_common.cloud.request.net.KNetRequestMethod
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltTableType
import com.ralrevio.kotlin_common.database.KDatabaseManager
import com.ralrevio.kotlin_common.datatypes.KTimeInstant
import com.ralrevio.kotlin_common.datatypes.KTimePeriod
import com.ralrevio.kotlin_common.manager.KDeviceIdManager
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KStringify
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/**
 * Keys that start with "#" are local-only. getJsonForRemoteCommit removes all of them except
 * "#display_cfg", so they live in the local database but never reach a remote body.
 */
abstract class KCloudEntity : KEntity() {

    /** Number of failed commits of this entity to the remote cloud. */
    internal var remoteCommitFailureCount: Int
        get() = getInt("#remoteCommitFailureCount", 0)
        set(n) {
            // Stored under a "#" key, so it survives local commits but is left out of remote
            // bodies. Like every setter, it only replaces the cached json; it reaches the database
            // at the next commitLocal.
            setNum("#remoteCommitFailureCount", n)
        }

    /**
     * Serialized form of the entity's JSON. json() parses it only while the cached object is null,
     * and updateFrom and commitLocal rewrite it from that object.
     */
    abstract var jsonStr: String
    /**
     * Parsed cache of jsonStr, where null means not parsed yet. Every setter replaces it with a
     * new object returned by KJsonObject.
     */
    protected open var json: JsonObject? = null
    /**
     * Assigned by fixToken on every updateFrom and commitLocal. dedupe uses it as the identity key
     * and the change events carry it.
     */
    abstract var token: String?
        internal set
    /** The id of the instance on the cloud that this local entity refers to. */
    abstract var clId: Long
        /**
         * Filled by hydrate from "id", with 0 when the key is absent, and written back by
         * dehydrate. dedupe leaves entities with 0 untouched.
         */
        internal set
    /**
     * Read from "user_id" by hydrate, defaulting to 0, and written back under the same key by
     * dehydrate.
     */
    abstract var userClId: Long
        internal set
    /**
     * Set from "updated_at" by hydrate and by setUpdateTimeMs during commitLocal. dedupe keeps the
     * entity with the larger value.
     */
    abstract var updateTimeMs: Long
        internal set
    /**
     * Read from "deleted" or "#deleted" depending on supportsCloudSoftDelete. When the key is
     * missing, the current value is kept.
     */
    abstract var deleted: Boolean

    /**
     * Used as the log tag, as the first field of every change event and as the prefix of toString.
     */
    abstract fun TAG(): String

    /**
     * When true, the deleted flag travels under the cloud key "deleted". Otherwise it stays under
     * "#deleted", which remote commits strip.
     */
    open val supportsCloudSoftDelete: Boolean
        get() = false

    /**
     * When true, fixToken reads the token from "external_id" and dehydrate writes it back there,
     * so the token stays stable across commits.
     */
    open val supportsCloudExternalId: Boolean
        get() = false

    /**
     * Passed into every change event; null unless a subclass overrides it.
     */
    open val cruxBoltTableType: KCruxBoltTableType?
        get() = null

    /**
     * Raw server string, or empty when absent. getJsonForRemoteCommit drops "created_at" and
     * "updated_at" so the server keeps managing them.
     */
    val createdAt: String
        get() = getStr("created_at", "")

    val updatedAt: String
        get() = getStr("updated_at", "")

    /** Only the entity types listed here report their deleted state. */
    val isDeleted2: Boolean
        get() = when (this) {
            is KCloudHeartRateZone -> deleted
            is KCloudPlan -> deleted
            is KCloudPowerZone -> deleted
            is KCloudProductConfiguration -> deleted
            is KCloudRoute -> deleted
            is KCloudSegment -> deleted
            is KCloudSpeedZone -> deleted
            is KCloudSummary -> deleted
            is KCloudWorkout -> deleted
            is KCloudWorkoutProfile -> deleted
            is KCloudWorkoutAlert -> deleted
            else -> false
        }

    /**
     * Input that parses to anything other than an object, such as an array or a primitive, is
     * logged and ignored, and the entity is left unchanged.
     */
    open fun updateFrom(jsonStr: String) {
        val jElement = KJsonObject.parseJsonElement(jsonStr)
        if (jElement is JsonObject) {
            updateFrom(jElement)
        } else {
            KLog.e(TAG(), "updateFrom no JsonObject")
        }
    }

    fun updateFrom(json: JsonObject) {
        // Merges the incoming object onto the current json(), parsing jsonStr first if needed, so
        // keys the incoming object lacks still come from the existing JSON. The text form is then
        // refreshed immediately.
        this.json = KJsonObject.mergeJsonObjects(this.json(), json)
        this.jsonStr = this.json.toString()

        // Both fixToken and hydrate read the merged JSON, so they see the incoming "id",
        // "external_id", "updated_at" and deleted keys.
        fixToken()
        hydrate()
    }

    /** @return true if changed */
    fun setUpdateTimeMs(updateTimeMsArg: Long?): Boolean {
        // A null or negative argument means the current time. For example, null or -5 both become
        // KTimeInstant.nowMs(), while 0 is kept as 0.
        val updateTimeMs = if (updateTimeMsArg == null || updateTimeMsArg < 0L)
            KTimeInstant.nowMs()
        else
            updateTimeMsArg

        // The comparison is taken before the assignment, so the result reports whether the stored
        // time actually moved.
        val changed = this.updateTimeMs != updateTimeMs
        this.updateTimeMs = updateTimeMs
        return changed
    }

    /**
     * Wraps the current object in a new KJsonObject on every call. All the getters and setters
     * below work on this wrapper.
     */
    fun kJson(): KJsonObject {
        return KJsonObject(json())
    }

    /**
     * Lazily parses jsonStr on first use and keeps the result in json.
     */
    fun json(): JsonObject {
        val localJson = json
        if (localJson != null) {
            return localJson
        } else {
            // kotlinx .jsonObject throws IllegalArgumentException when jsonStr parses to a
            // non-object, for example an array.
            json = KJsonObject.parseJsonElement(jsonStr ?: "{}").jsonObject
            return json ?: KJsonObject.parseJsonElement("{}").jsonObject
        }
    }

    /**
     * Every getter pair reads through kJson(). The one-argument form returns null when KJsonObject
     * yields no value, and the form with def returns def in that case.
     */
    fun getStr(key: String): String? {
        return kJson().getStr(key)
    }

    fun getStr(key: String, def: String): String {
        return kJson().getStr(key, def)
    }

    fun getBoolean(key: String): Boolean? {
        return kJson().getBoolean(key)
    }

    fun getBoolean(key: String, def: Boolean): Boolean {
        return kJson().getBoolean(key, def)
    }

    fun getInt(key: String): Int? {
        return kJson().getInt(key)
    }

    fun getInt(key: String, def: Int): Int {
        return kJson().getInt(key, def)
    }

    fun getIntList(key: String): List<Int>? {
        return kJson().getIntList(key)
    }

    fun getIntList(key: String, def: List<Int>): List<Int> {
        return kJson().getIntList(key, def)
    }

    fun getDouble(key: String): Double? {
        return kJson().getDouble(key)
    }

    fun getDouble(key: String, def: Double): Double {
        return kJson().getDouble(key, def)
    }

    fun getNum(key: String): Number? {
        return kJson().getNum(key)
    }

    fun getNum(key: String, def: Number): Number {
        return kJson().getNum(key, def)
    }

    /**
     * Reads any number and truncates it toward zero, so a stored 12.9 is returned as 12.
     */
    fun getLong(key: String): Long? {
        return kJson().getNum(key)?.toLong()
    }

    /**
     * Passes the Long default through getNum as a Number, then converts the result to Long.
     */
    fun getLong(key: String, def: Long): Long {
        return kJson().getNum(key, def).toLong()
    }

    fun getFloat(key: String): Float? {
        return kJson().getFloat(key)
    }

    fun getFloat(key: String, def: Float): Float {
        return kJson().getFloat(key, def)
    }

    fun getJsonArray(key: String): JsonArray? {
        return kJson().getJsonArray(key)
    }

    /**
     * hydrate reads "updated_at" through this; the value there is the string that dehydrate writes
     * with msToCloudStr.
     */
    fun getTimeMs(key: String): Long? {
        return kJson().getTimeMs(key)
    }

    fun getTimeMs(key: String, def: Long): Long {
        return kJson().getTimeMs(key, def)
    }

    fun setTimeMs(key: String, value: Long?): Boolean {
        // The original time defaults to -1, so writing 0 to an absent key still reports a change
        // (-1 != 0).
        val origValue = getTimeMs(key, -1)
        json = kJson().setTimeMs(key, value).jsonObject
        // Clearing with null always reports a change, even when the key was already absent.
        return if (value == null) true else origValue != value
    }

    fun setBoolean(key: String, value: Boolean): Boolean {
        // The original is nullable, so setting false on an absent key reports a change (null !=
        // false).
        val origValue = getBoolean(key)
        json = kJson().setBoolean(key, value).jsonObject
        return value != origValue
    }

    fun setStr(key: String, value: String?): Boolean {
        val origValue = getStr(key)
        json = kJson().setStr(key, value).jsonObject
        // Setting null on an absent key reports no change, because both sides are null.
        return origValue != value
    }

    fun setNum(key: String, value: Number?): Boolean {
        val origValue = getNum(key)
        json = kJson().setNum(key, value).jsonObject
        return value != origValue
    }

    /**
     * Unlike the scalar setters, the JSON setters return no change flag.
     */
    fun setJson(key: String, value: KJsonObject?) {
        json = kJson().setJson(key, value).jsonObject
    }

    fun setJson(key: String, value: JsonObject?) {
        json = kJson().setJson(key, value).jsonObject
    }

    fun setJsonArray(key: String, value: List<JsonObject>?) {
        // Each element is wrapped in a KJsonObject; a null list stays null and is passed through
        // to KJsonObject.setJsonArray.
        val list = value?.map { KJsonObject(it) }
        json = kJson().setJsonArray(key, list).jsonObject
    }

    /** Commits this entity to the LOCAL database. */
    suspend fun commitLocal(updateTimeMs: Long?, intentTag: String?) {
        // Order matters: the time and updater stamps go in first, then the token, then dehydrate,
        // so that the stored text contains all three.
        val startMs = KTimePeriod.upTimeMs()

        // Local.editDbId and Local.editToken pass null here, so local edits are stamped with the
        // current time.
        setUpdateTimeMs(updateTimeMs)
        // Records who committed under the local-only "#updater" key; a null tag is handed to
        // setStr as null.
        setStr("#updater", intentTag)

        // Must run before dehydrate, because dehydrate copies the token into "token" and, for
        // external-id types, into "external_id".
        fixToken()

        // dehydrate needs a mutable map. Its writes overwrite any stale JSON keys, so the typed
        // fields win in the stored text.
        val json = json().toMutableMap()
        dehydrate(json)
        this.json = JsonObject(json)
        this.jsonStr = this.json.toString()

        val db = KDatabaseManager.get()
        // The status reports whether anything changed and whether a new row was created; the event
        // below depends on both.
        val status = db.createOrUpdate(this)

        KLog.v(TAG(), "commitLocal $this took ${KTimePeriod.upTimeElapsedMs(startMs)} ms changed=${status.changed} [$intentTag]")
        // Unchanged commits publish no event. Changed ones are reported as CREATED or UPDATED
        // according to status.isCreated.
        if (status.changed) {
            KApp.get().notifySubscribers(KAppEventType.CLOUD_ENTITY_CHANGED, eventObject = KCloudEntityChangeEvent(
                    TAG(),
                    entityType,
                    cruxBoltTableType,
                    id,
                    clId,
                    token, if (status.isCreated) KEntityChangeType.CREATED else KEntityChangeType.UPDATED,
                    intentTag))
        }
    }

    /**
     * The token comes from "external_id", falling back to the "id" text, for external-id types, or
     * from "id" alone otherwise. For example, "id": 42 yields "42". This runs on every updateFrom
     * and commitLocal. For a type without external ids whose JSON has no non-zero "id", each run
     * therefore generates a new token and replaces the previous one.
     */
    protected open fun fixToken() {
        // Guarantee a token is set
        var token: String = if (supportsCloudExternalId) {
            // Use external_id as the token
            getStr("external_id", getLong("id", 0L).toString())
        } else {
            // Use clId as the token
            getLong("id", 0L).toString()
        }

        // An absent id gives "0" and an empty external_id gives "". Both lead to a generated value
        // of the form code name, "-", current milliseconds, for example "MyApp-<nowMs>".
        if (token.isEmpty() || token == "0") {
            // Falls back to a fixed code name when KDeviceIdManager.opt() returns null. Whitespace
            // is removed so that "My App" becomes "MyApp".
            val appCodeNameNoSpace = (KDeviceIdManager.opt()?.appCodeName ?: "KC").filterNot { it.isWhitespace() }
            val appCodeName = appCodeNameNoSpace.replace("WAHOOAPP", "WA")
            token = "$appCodeName-${KTimeInstant.nowMs()}"
        }

        // These branches only decide whether to log. The assignment below happens in every case,
        // and a warning appears only when a non-empty token is replaced by a different one.
        if (this.token.isNullOrEmpty()) {
            // token not set yet
        } else if (this.token == token) {
            // token not changing
        } else {
            KLog.w(TAG(), "fixToken token changing from [${this.token}] to [$token]")
        }
        this.token = token
    }

    /** This HARD deletes an entity permanently from the LOCAL database. */
    suspend fun hardDelete(intentTag: String?) {
        val startMs = KTimePeriod.upTimeMs()
        val db = KDatabaseManager.get()
        // The result of db.delete is not checked, so the HARD_DELETED event below is sent in every
        // case.
        db.delete(this)

        KApp.get().notifySubscribers(KAppEventType.CLOUD_ENTITY_CHANGED,
                eventObject = KCloudEntityChangeEvent(
                        TAG(),
                        entityType,
                        cruxBoltTableType,
                        id,
                        clId,
                        token,
                        KEntityChangeType.HARD_DELETED,
                        intentTag))

        KLog.v(TAG(), "hardDelete took ${KTimePeriod.upTimeElapsedMs(startMs)} ms [$intentTag]")
    }

    /** Hydrate the entity fields from its JSON object. */
    protected open fun hydrate() {
        // A missing "id" or "user_id" becomes 0.
        clId = getLong("id", 0L)
        userClId = getLong("user_id", 0L)

        val remoteUpdateTimeMs = getTimeMs("updated_at", 0L)
        // An older remote time still replaces the local one; it is only logged. For example, local
        // 2000 and remote 1000 leave updateTimeMs at 1000, and a missing "updated_at" gives 0.
        if (remoteUpdateTimeMs < updateTimeMs) {
            KLog.w(TAG(), "hydrate backwards updateTimeMs local=$updateTimeMs remote=$remoteUpdateTimeMs")
        }
        updateTimeMs = remoteUpdateTimeMs

        // The current deleted value serves as the default, so JSON without the key keeps the flag
        // as it is.
        deleted = if (supportsCloudSoftDelete) {
            getBoolean("deleted", deleted)
        } else {
            getBoolean("#deleted", deleted)
        }
    }

    /** Dehydrate the entity fields into a JSON map. */
    protected open fun dehydrate(map: MutableMap<String, JsonElement>) {
        // Writes the typed fields back into the JSON map, so the stored text always matches them
        // after commitLocal.
        map["id"] = JsonPrimitive(clId)
        map["user_id"] = JsonPrimitive(userClId)
        // Stored as a cloud time string, which hydrate reads back through getTimeMs.
        map["updated_at"] = JsonPrimitive(KTimeInstant.msToCloudStr(updateTimeMs))
        // A null token becomes JSON null, since kotlinx JsonPrimitive(null as String?) returns
        // JsonNull.
        map["token"] = JsonPrimitive(token)

        // Kept under a "#" key, so it stays local.
        map["#dbId"] = JsonPrimitive(dbId)

        if (supportsCloudSoftDelete) {
            map["deleted"] = JsonPrimitive(deleted)
        } else {
            map["#deleted"] = JsonPrimitive(deleted)
        }

        if (supportsCloudExternalId) {
            // Mirroring the token here lets fixToken read the same value back on the next call,
            // which keeps external-id tokens stable.
            map["external_id"] = JsonPrimitive(token)
        }
    }

    /**
     * Builds the body for a remote commit from a copy of json(), so the entity's own JSON is not
     * altered. Examples: "#updater" is dropped and "#display_cfg" kept. "route_id": 0 is dropped
     * and "route_id": 7 kept. "external_id" and the workout type ids are always kept. "id" does
     * not end in "_id", so it is kept even when 0. "includes", "created_at" and "updated_at" are
     * always dropped.
     */
    protected open fun getJsonForRemoteCommit(): KJsonObject {
        // shallow copy of original json
        val jCopy = KJsonObject(json())

        // make sure to NOT commit local-only keys, unset "_id" values or server-managed keys
        for (key in jCopy.keys.toList()) {
            // The keys are iterated over a toList snapshot, which lets remove run inside the loop.
            when {
                key.startsWith("#") && key != "#display_cfg" -> jCopy.remove(key)
                key.endsWith("_id") && key != "external_id" && key != "workout_type_id" && key != "workout_type_location_id" && key != "workout_type_family_id" -> {
                    // A key whose value getLong cannot read as a number is treated like 0 and
                    // removed.
                    val n = jCopy.getLong(key)
                    if (n == null || n == 0L) {
                        jCopy.remove(key)
                    }
                }
                key == "includes" -> jCopy.remove(key)
                key == "created_at" -> jCopy.remove(key)
                key == "updated_at" -> jCopy.remove(key)
            }
        }

        return jCopy
    }

    final override fun toString(): String {
        // The local id is not in scope inside its own initializer, so "db$id" uses the entity's
        // id. An empty toStringExtras leaves a trailing space, for example "<TAG>[db5 u9 cl42
        // tok=42 1000 ]".
        val id = "db$id u$userClId cl$clId tok=$token $updateTimeMs ${toStringExtras()}"
        // Only the types listed in isDeleted2 are ever shown struck through.
        val idStrikeThru = if (isDeleted2) KStringify.strikeThru(id) else id
        return TAG() + "[" + idStrikeThru + "]"
    }

    /**
     * Subclasses may override this to append fields after the update time in toString.
     */
    open fun toStringExtras(): String {
        return ""
    }

    /**
     * Returns def only when the token is null; an empty token is returned as it is.
     */
    fun getToken(def: String): String {
        return token ?: def
    }

    @Deprecated("Do not use. This only exists temporarily to help Android Common migrate to Kotlin Common")
    fun getClIdInt(): Int {
        // Long.toInt keeps the low 32 bits, so ids above Int.MAX_VALUE wrap.
        return clId.toInt()
    }

    @Deprecated("Do not use. This only exists temporarily to help Android Common migrate to Kotlin Common")
    fun getDbIdInt(): Int {
        // Same narrowing as getClIdInt, applied to the entity's id.
        return id.toInt()
    }

    companion object {

        /**
         * Null text, or text that parses to a non-object, leaves json null. createEntity is still
         * called, so an entity is returned either way, and only the non-object case is logged.
         */
        fun <T : KCloudEntity> create(entityType: KEntityType, jsonStr: String?): T {
            var json: JsonObject? = null
            if (jsonStr != null) {
                val jElement = KJsonObject.parseJsonElement(jsonStr)
                if (jElement is JsonObject) {
                    json = jElement
                } else {
                    KLog.e(entityType.toString(), "create no json", jsonStr)
                }
            }
            return KDatabaseManager.get().createEntity(
                    entityType,
                    json)
        }

        /**
         * T is inferred from the caller's expected type and handed to createEntity unchecked here.
         */
        fun <T : KCloudEntity> create(entityType: KEntityType, json: JsonObject?): T {
            return KDatabaseManager.get().createEntity(entityType, json)
        }

    }

    /**
     * Type-dispatching helpers for the local database. Each of them delegates to the subclass's
     * own Local object.
     */
    object Local {

        private const val TAG = "KCloudEntity:Local"

        /**
         * Returns false when no row has that dbId. Otherwise it merges the JSON, stamps the
         * current time and commits with the intent tag "KCloudEntity:Local-editDbId".
         */
        suspend fun editDbId(entityType: KEntityType, dbId: Long, jsonStr: String): Boolean {
            KLog.v(TAG, "editLocalEntity $entityType dbId=$dbId $jsonStr")

            val entity = queryDbId(entityType, dbId)
            if (entity == null) {
                KLog.e(TAG, "editLocalEntity no entity dbId=$dbId")
                return false
            }
            entity.updateFrom(jsonStr)
            entity.commitLocal(null, "$TAG-editDbId")
            return true
        }

        /**
         * Same flow as editDbId, but the entity is found by token.
         */
        suspend fun editToken(entityType: KEntityType, token: String, jsonStr: String): Boolean {
            KLog.v(TAG, "editLocalEntity $entityType token=$token $jsonStr")

            val entity = Local.queryToken(entityType, token)
            if (entity == null) {
                KLog.e(TAG, "editLocalEntity no entity token=$token")
                return false
            }
            entity.updateFrom(jsonStr)
            entity.commitLocal(null, "$TAG-editToken")
            return true
        }

        /**
         * Groups the entities by token and keeps the one with the largest updateTimeMs. Each loser
         * is deleted from the database and removed from the result. For example, with token A,
         * clId 5 at time 100 and clId 6 at time 200, clId 5 is deleted. When times are equal, the
         * entity later in the list loses, because the comparison is strict. Entities with no token
         * or with clId 0 pass through untouched. An empty input is returned as is; otherwise the
         * result is a new mutable list.
         */
        internal suspend fun <T : KCloudEntity> dedupe(jLocals: List<T>): List<T> {
            if (jLocals.isEmpty()) {
                return jLocals
            }

            val entityTypeStr = jLocals[0].entityType.toString()
            val keepers = jLocals.toMutableList()
            val keepersByToken = mutableMapOf<String, T>()
            val losers = mutableListOf<T>()
            for (entity in keepers) {
                val token = entity.token
                if (token.isNullOrEmpty()) {
                    KLog.w(TAG, "dedupe [$entityTypeStr] no token for ${entity.clId}")
                    continue
                }

                if (entity.clId == 0L) {
                    // Entities without a clId are not deduped
                    continue
                }

                val current = keepersByToken[token]
                if (current == null) {
                    keepersByToken[token] = entity
                } else {
                    if (entity.updateTimeMs > current.updateTimeMs) {
                        keepersByToken[token] = entity
                        losers.add(current)
                    } else {
                        losers.add(entity)
                    }
                }
            }

            if (losers.isEmpty()) {
                return keepers
            }

            KLog.e(TAG, "dedupe [$entityTypeStr] deleting ${losers.size} duplicate entities")

            val db = KDatabaseManager.get()
            for (loser in losers) {
                KLog.e(TAG, "dedupe [$entityTypeStr] deleting $loser")
                db.delete(loser)
                keepers.remove(loser)
            }
            return keepers
        }

        /**
         * Builds a seed JSON holding only "user_id", for use with create.
         */
        internal fun createJsonWithUserClId(userClId: Long): JsonObject {
            return JsonObject(mapOf(
                "user_id" to JsonPrimitive(userClId)
            ))
        }

        /**
         * None of the four dispatch functions has an else branch, so they compile only while they
         * cover every KEntityType. A new type needs a branch in each of them.
         */
        suspend fun queryAll(entityType: KEntityType): List<KCloudEntity> {
            return when (entityType) {
                KEntityType.AUTO_SPINDOWN_RESULT -> KCloudAutoSpindownResult.Local.queryAll()
                KEntityType.BIKING_PROFILE -> KCloudBikingProfile.Local.queryAll()
                KEntityType.CONNECTED_APP -> KCloudConnectedApp.Local.queryAll()
                KEntityType.CONNECTED_APP_USER -> KCloudConnectedAppUser.Local.queryAll()
                KEntityType.DEVICE_AGREEMENT -> KCloudDeviceAgreement.Local.queryAll()
                KEntityType.DEVICE_ODOMETER_LOG -> KCloudDeviceOdometerLog.Local.queryAll()
                KEntityType.FITNESS_APP -> KCloudFitnessApp.Local.queryAll()
                KEntityType.FITNESS_PROFILE -> KCloudFitnessProfile.Local.queryAll()
                KEntityType.FWU_RESULT -> KCloudFwuResult.Local.queryAll()
                KEntityType.HEART_RATE_ZONE -> KCloudHeartRateZone.Local.queryAll()
                KEntityType.SAVED_LOCATION -> KCloudSavedLocation.Local.queryAll()
                KEntityType.LOG -> KCloudLog.Local.queryAll()
                KEntityType.PLAN -> KCloudPlan.Local.queryAll()
                KEntityType.POWER_ZONE -> KCloudPowerZone.Local.queryAll()
                KEntityType.PRODUCT_CONFIGURATION -> KCloudProductConfiguration.Local.queryAll()
                KEntityType.ROUTE -> KCloudRoute.Local.queryAll()
                KEntityType.SEGMENT -> KCloudSegment.Local.queryAll()
                KEntityType.SPEED_ZONE -> KCloudSpeedZone.Local.queryAll()
                KEntityType.SPINDOWN_RESULT -> KCloudSpindownResult.Local.queryAll()
                KEntityType.SUMMARY -> KCloudSummary.Local.queryAll()
                KEntityType.WORKOUT_ALERT -> KCloudWorkoutAlert.Local.queryAll()
                KEntityType.WORKOUT_PROFILE -> KCloudWorkoutProfile.Local.queryAll()
                KEntityType.WORKOUT -> KCloudWorkout.Local.queryAll()
            }
        }

        /**
         * Returns null when the subclass query finds no row; editDbId relies on this.
         */
        suspend fun queryDbId(entityType: KEntityType, dbId: Long): KCloudEntity? {
            return when (entityType) {
                KEntityType.AUTO_SPINDOWN_RESULT -> KCloudAutoSpindownResult.Local.queryDbId(dbId)
                KEntityType.BIKING_PROFILE -> KCloudBikingProfile.Local.queryDbId(dbId)
                KEntityType.CONNECTED_APP -> KCloudConnectedApp.Local.queryDbId(dbId)
                KEntityType.CONNECTED_APP_USER -> KCloudConnectedAppUser.Local.queryDbId(dbId)
                KEntityType.DEVICE_AGREEMENT -> KCloudDeviceAgreement.Local.queryDbId(dbId)
                KEntityType.DEVICE_ODOMETER_LOG -> KCloudDeviceOdometerLog.Local.queryDbId(dbId)
                KEntityType.FITNESS_APP -> KCloudFitnessApp.Local.queryDbId(dbId)
                KEntityType.FITNESS_PROFILE -> KCloudFitnessProfile.Local.queryDbId(dbId)
                KEntityType.FWU_RESULT -> KCloudFwuResult.Local.queryDbId(dbId)
                KEntityType.HEART_RATE_ZONE -> KCloudHeartRateZone.Local.queryDbId(dbId)
                KEntityType.SAVED_LOCATION -> KCloudSavedLocation.Local.queryDbId(dbId)
                KEntityType.LOG -> KCloudLog.Local.queryDbId(dbId)
                KEntityType.PLAN -> KCloudPlan.Local.queryDbId(dbId)
                KEntityType.POWER_ZONE -> KCloudPowerZone.Local.queryDbId(dbId)
                KEntityType.PRODUCT_CONFIGURATION -> KCloudProductConfiguration.Local.queryDbId(dbId)
                KEntityType.ROUTE -> KCloudRoute.Local.queryDbId(dbId)
                KEntityType.SEGMENT -> KCloudSegment.Local.queryDbId(dbId)
                KEntityType.SPEED_ZONE -> KCloudSpeedZone.Local.queryDbId(dbId)
                KEntityType.SPINDOWN_RESULT -> KCloudSpindownResult.Local.queryDbId(dbId)
                KEntityType.SUMMARY -> KCloudSummary.Local.queryDbId(dbId)
                KEntityType.WORKOUT_ALERT -> KCloudWorkoutAlert.Local.queryDbId(dbId)
                KEntityType.WORKOUT_PROFILE -> KCloudWorkoutProfile.Local.queryDbId(dbId)
                KEntityType.WORKOUT -> KCloudWorkout.Local.queryDbId(dbId)
            }
        }

        /**
         * Returns null when no row has this token; editToken relies on this.
         */
        suspend fun queryToken(entityType: KEntityType, token: String): KCloudEntity? {
            return when (entityType) {
                KEntityType.AUTO_SPINDOWN_RESULT -> KCloudAutoSpindownResult.Local.queryToken(token)
                KEntityType.BIKING_PROFILE -> KCloudBikingProfile.Local.queryToken(token)
                KEntityType.CONNECTED_APP -> KCloudConnectedApp.Local.queryToken(token)
                KEntityType.CONNECTED_APP_USER -> KCloudConnectedAppUser.Local.queryToken(token)
                KEntityType.DEVICE_AGREEMENT -> KCloudDeviceAgreement.Local.queryToken(token)
                KEntityType.DEVICE_ODOMETER_LOG -> KCloudDeviceOdometerLog.Local.queryToken(token)
                KEntityType.FITNESS_APP -> KCloudFitnessApp.Local.queryToken(token)
                KEntityType.FITNESS_PROFILE -> KCloudFitnessProfile.Local.queryToken(token)
                KEntityType.FWU_RESULT -> KCloudFwuResult.Local.queryToken(token)
                KEntityType.HEART_RATE_ZONE -> KCloudHeartRateZone.Local.queryToken(token)
                KEntityType.SAVED_LOCATION -> KCloudSavedLocation.Local.queryToken(token)
                KEntityType.LOG -> KCloudLog.Local.queryToken(token)
                KEntityType.PLAN -> KCloudPlan.Local.queryToken(token)
                KEntityType.POWER_ZONE -> KCloudPowerZone.Local.queryToken(token)
                KEntityType.PRODUCT_CONFIGURATION -> KCloudProductConfiguration.Local.queryToken(token)
                KEntityType.ROUTE -> KCloudRoute.Local.queryToken(token)
                KEntityType.SEGMENT -> KCloudSegment.Local.queryToken(token)
                KEntityType.SPEED_ZONE -> KCloudSpeedZone.Local.queryToken(token)
                KEntityType.SPINDOWN_RESULT -> KCloudSpindownResult.Local.queryToken(token)
                KEntityType.SUMMARY -> KCloudSummary.Local.queryToken(token)
                KEntityType.WORKOUT_ALERT -> KCloudWorkoutAlert.Local.queryToken(token)
                KEntityType.WORKOUT_PROFILE -> KCloudWorkoutProfile.Local.queryToken(token)
                KEntityType.WORKOUT -> KCloudWorkout.Local.queryToken(token)
            }
        }

        /**
         * Looks up by cloud id through the subclass's Local object.
         */
        suspend fun queryClId(entityType: KEntityType, clId: Long): KCloudEntity? {
            return when (entityType) {
                KEntityType.AUTO_SPINDOWN_RESULT -> KCloudAutoSpindownResult.Local.queryClId(clId)
                KEntityType.BIKING_PROFILE -> KCloudBikingProfile.Local.queryClId(clId)
                KEntityType.CONNECTED_APP -> KCloudConnectedApp.Local.queryClId(clId)
                KEntityType.CONNECTED_APP_USER -> KCloudConnectedAppUser.Local.queryClId(clId)
                KEntityType.DEVICE_AGREEMENT -> KCloudDeviceAgreement.Local.queryClId(clId)
                KEntityType.DEVICE_ODOMETER_LOG -> KCloudDeviceOdometerLog.Local.queryClId(clId)
                KEntityType.FITNESS_APP -> KCloudFitnessApp.Local.queryClId(clId)
                KEntityType.FITNESS_PROFILE -> KCloudFitnessProfile.Local.queryClId(clId)
                KEntityType.FWU_RESULT -> KCloudFwuResult.Local.queryClId(clId)
                KEntityType.HEART_RATE_ZONE -> KCloudHeartRateZone.Local.queryClId(clId)
                KEntityType.SAVED_LOCATION -> KCloudSavedLocation.Local.queryClId(clId)
                KEntityType.LOG -> KCloudLog.Local.queryClId(clId)
                KEntityType.PLAN -> KCloudPlan.Local.queryClId(clId)
                KEntityType.POWER_ZONE -> KCloudPowerZone.Local.queryClId(clId)
                KEntityType.PRODUCT_CONFIGURATION -> KCloudProductConfiguration.Local.queryClId(clId)
                KEntityType.ROUTE -> KCloudRoute.Local.queryClId(clId)
                KEntityType.SEGMENT -> KCloudSegment.Local.queryClId(clId)
                KEntityType.SPEED_ZONE -> KCloudSpeedZone.Local.queryClId(clId)
                KEntityType.SPINDOWN_RESULT -> KCloudSpindownResult.Local.queryClId(clId)
                KEntityType.SUMMARY -> KCloudSummary.Local.queryClId(clId)
                KEntityType.WORKOUT_ALERT -> KCloudWorkoutAlert.Local.queryClId(clId)
                KEntityType.WORKOUT_PROFILE -> KCloudWorkoutProfile.Local.queryClId(clId)
                KEntityType.WORKOUT -> KCloudWorkout.Local.queryClId(clId)
            }
        }

    }

    /**
     * Reads cloud records over GET requests using the access token from KCloudAuth. Every failure
     * is logged and returns null rather than throwing.
     */
    object Remote {

        private const val TAG = "KCloudEntity:Remote"

        /**
         * Only the types listed here have a single-record URL. The others are logged and return
         * null without sending a request. The argument order differs between endpoint helpers, and
         * WORKOUT also needs the user's cloud id.
         */
        suspend fun <T : KCloudEntity> queryClId(entityType: KEntityType, cloudAuth: KCloudAuth, clId: Long): T? {
            val url: KCloudUrl? = when (entityType) {
                KEntityType.FITNESS_PROFILE -> KCloudEndpoint.getFitnessProfilesUrl(cloudAuth.cloudServerType, clId)
                KEntityType.HEART_RATE_ZONE -> KCloudEndpoint.getHrZoneCfgUrl(clId, cloudAuth.cloudServerType)
                KEntityType.PLAN -> KCloudEndpoint.getPlanUrl(clId, cloudAuth.cloudServerType)
                KEntityType.POWER_ZONE -> KCloudEndpoint.getPwrZoneCfgUrl(clId, cloudAuth.cloudServerType)
                KEntityType.ROUTE -> KCloudEndpoint.getRouteUrl(clId, cloudAuth.cloudServerType)
                KEntityType.SAVED_LOCATION -> KCloudEndpoint.getSavedLocationsUrl(cloudAuth.cloudServerType, clId)
                KEntityType.SPEED_ZONE -> KCloudEndpoint.getSpdZoneCfgUrl(clId, cloudAuth.cloudServerType)
                KEntityType.WORKOUT_PROFILE -> KCloudEndpoint.getWorkoutProfileUrl(clId, cloudAuth.cloudServerType)
                KEntityType.SEGMENT -> KCloudEndpoint.getSegmentUrl(clId, cloudAuth.cloudServerType)
                KEntityType.FITNESS_APP -> KCloudEndpoint.getFitnessAppUrl(clId, cloudAuth.cloudServerType)
                KEntityType.SUMMARY -> KCloudEndpoint.getSummaryUrl(clId, cloudAuth.cloudServerType)
                KEntityType.WORKOUT -> KCloudEndpoint.getWorkoutUrl(cloudAuth.userClId, clId, cloudAuth.cloudServerType)
                else -> {
                    KLog.e(TAG, "queryClId [$entityType] not supported (yet)")
                    null
                }
            }
            // Also reached when an endpoint helper itself returns null.
            if (url == null) {
                KLog.e(TAG, "queryClId [$entityType] no url")
                return null
            } else {
                return queryClId(entityType, cloudAuth, url)
            }
        }

        /**
         * Returns null on a failed request, on missing content, or when the body is not a JSON
         * object. Otherwise the entity is built through create with the type the caller expects.
         */
        suspend fun <T : KCloudEntity> queryClId(entityType: KEntityType, cloudAuth: KCloudAuth, url: KCloudUrl): T? {
            val request = KCloudRequest(url, KNetRequestMethod.GET, cloudAuth.accessToken, TAG)
            val result = request.execute()
            if (!result.success) {
                KLog.e(TAG, "queryClId FAILED", result)
                return null
            }
            if (result.content == null) {
                KLog.e(TAG, "queryClId no content", result)
                return null
            }
            val jRemote = KJsonObject.parseJsonElement(result.content)
            if (jRemote !is JsonObject) {
                KLog.e(TAG, "queryClId no jRemote", result)
                return null
            }

            KLog.d(TAG, "queryClId [$entityType]", jRemote.jsonObject)

            return create(entityType, jRemote.jsonObject)
        }

        /**
         * Only SEGMENT is paged, with 50 per page; every other supported type gets maxResults 0
         * and a single request. For example, segment pages of 50, 50 and 12 take three requests
         * and yield 112 entities. A failure on any page returns null and discards the pages
         * already fetched.
         */
        suspend fun <T : KCloudEntity> queryAll(entityType: KEntityType, cloudAuth: KCloudAuth): MutableList<T>? {
            var page = 1

            var all: MutableList<T>? = null

            while (true) {
                val maxResults = when (entityType) {
                    KEntityType.BIKING_PROFILE,
                    KEntityType.CONNECTED_APP,
                    KEntityType.FITNESS_PROFILE,
                    KEntityType.HEART_RATE_ZONE,
                    KEntityType.PLAN,
                    KEntityType.POWER_ZONE,
                    KEntityType.ROUTE,
                    KEntityType.SAVED_LOCATION,
                    KEntityType.SPEED_ZONE,
                    KEntityType.WORKOUT_PROFILE -> 0
                    KEntityType.SEGMENT -> 50
                    else -> {
                        // Unsupported types are logged here and then return null from the URL
                        // branch below.
                        KLog.e(TAG, "queryAll unsupported entityType=$entityType")
                        0
                    }
                }
                val url = when (entityType) {
                    KEntityType.BIKING_PROFILE -> KCloudEndpoint.getBikingProfilesUrl(cloudAuth.cloudServerType)
                    KEntityType.CONNECTED_APP -> KCloudEndpoint.getConnectedAppsUrl(cloudAuth.cloudServerType)
                    KEntityType.FITNESS_PROFILE -> KCloudEndpoint.getFitnessProfilesUrl(cloudAuth.cloudServerType, null)
                    KEntityType.HEART_RATE_ZONE -> KCloudEndpoint.getHrZoneCfgsUrl(cloudAuth.cloudServerType)
                    KEntityType.PLAN -> KCloudEndpoint.getPlansUrl(cloudAuth.cloudServerType)
                    KEntityType.POWER_ZONE -> KCloudEndpoint.getPowerZoneCfgsUrl(cloudAuth.cloudServerType)
                    KEntityType.ROUTE -> KCloudEndpoint.getRoutesUrl(cloudAuth.cloudServerType, true)
                    KEntityType.SAVED_LOCATION -> KCloudEndpoint.getSavedLocationsUrl(cloudAuth.cloudServerType, null)
                    KEntityType.SPEED_ZONE -> KCloudEndpoint.getSpeedZoneCfgsUrl(cloudAuth.cloudServerType)
                    KEntityType.WORKOUT_PROFILE -> KCloudEndpoint.getWorkoutProfilesUrl(cloudAuth.cloudServerType)
                    // page starts at 1 and increases only after a full page.
                    KEntityType.SEGMENT -> KCloudEndpoint.getSegmentsUrl(cloudAuth.cloudServerType, page, maxResults)
                    else -> {
                        KLog.e(TAG, "queryAll [$entityType] no url", entityType)
                        return null
                    }
                }
                val fetched = queryAll<T>(entityType, cloudAuth, url)
                if (fetched == null) {
                    return null
                } else if (all == null) {
                    all = fetched
                } else {
                    all.addAll(fetched)
                }

                // An exact multiple of 50 costs one more request, whose empty page then stops the
                // loop.
                if (maxResults == 0 || fetched.size < maxResults) {
                    break
                } else {
                    page++
                }
            }

            return all
        }

        /**
         * Fetches one page. A body that is not a JSON array is logged at verbose level and returns
         * null.
         */
        suspend fun <T : KCloudEntity> queryAll(entityType: KEntityType, cloudAuth: KCloudAuth, url: KCloudUrl): MutableList<T>? {
            val request = KCloudRequest(url, KNetRequestMethod.GET, cloudAuth.accessToken, TAG)
            val result = request.execute()
            if (!result.success) {
                KLog.e(TAG, "queryAll [$entityType] FAILED", result)
                return null
            }
            if (result.content == null) {
                KLog.e(TAG, "queryAll [$entityType] no content", result)
                return null
            }
            val jRemote = KJsonObject.parseJsonElement(result.content)
            if (jRemote !is JsonArray) {
                KLog.v(TAG, "queryAll [$entityType] no jRemotes", result)
                return null
            }

            val entities = mutableListOf<T>()
            for (jElement in jRemote) {
                // kotlinx .jsonObject throws if an array element is not an object, so a single bad
                // element fails the whole call.
                entities.add(create(entityType, jElement.jsonObject))
            }

            KLog.v(TAG, "queryAll [$entityType] ${entities.size} entities")

            return entities
        }

    }

}
