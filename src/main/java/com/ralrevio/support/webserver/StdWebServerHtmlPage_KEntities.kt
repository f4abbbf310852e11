/*
 * Serves a web page that lists the cloud-synced entities of one selected type, with local rows
 * from Room or KDatabaseCache shown beside remote rows taken either from the cloud or from a
 * connected device's BTLE sync table. onWebRequest routes ajax actions to handler methods that
 * change page state (selected type, sort, visible columns, remote source) or change entities. Any
 * request without an ajax action rebuilds the whole HTML page from that state. Cloud rows are
 * cached in mCloudRemotes and change only when a fetch action runs, while device rows are re-read
 * from the sync processor on every render. Each table carries per-row and whole-table CRC16 values
 * over its visible columns, and the page also acts as a KCloudSyncPermission whose answer follows
 * an on-page toggle.
 */
package com.ralrevio.support.webserver

import android.content.Context
import com.ralrevio.common.codecs.Crc16
import com.ralrevio.common.io.FileHelper
import com.ralrevio.common.log.Log
import com.ralrevio.common.util.Convert
import com.ralrevio.crux.display.CruxDisplayCfg
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutLocationType
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_
import com.ralrevio.cruxjni.crux.plan.CruxPlanType
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltAlert
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltBikingProfile
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltFitnessApp
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltFitnessProfile
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltHeartrateZoneCfg
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPlan
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPlanProviderType
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPowerZoneCfg
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRoute
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRouteProviderType
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltSavedLocation
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltSegment
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltWorkout
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltWorkoutProfile
import com.ralrevio.cruxjni.crux.utility.CruxVector
import com.ralrevio.kotlin_common.cloud.manager.KCloudConnectedAppSyncManager
import com.ralrevio.kotlin_common.cloud.manager.KCloudDeviceAgreementSyncManager
import com.ralrevio.kotlin_common.cloud.manager.KCloudFitnessAppSyncManager
import com.ralrevio.kotlin_common.cloud.manager.KCloudFitnessProfileSyncManager
import com.ralrevio.kotlin_common.cloud.manager.KCloudPlanSyncManager
import com.ralrevio.kotlin_common.cloud.manager.KCloudProductConfigurationSyncManager
import com.ralrevio.kotlin_common.cloud.manager.KCloudRouteSyncManager
import com.ralrevio.kotlin_common.cloud.manager.KCloudSavedLocationSyncManager
import com.ralrevio.kotlin_common.cloud.manager.KCloudSegmentSyncManager
import com.ralrevio.kotlin_common.cloud.manager.KCloudSyncPermission
import com.ralrevio.kotlin_common.cloud.manager.KCloudUserSyncManager
import com.ralrevio.kotlin_common.cloud.manager.KCloudWorkoutProfileSyncManager
import com.ralrevio.kotlin_common.cloud.manager.KCloudWorkoutSyncManager
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.request.KCloudServerType
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltAlertIntervalUnit
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltAlertIntervalUnitType
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltAlertTriggerType
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltTableType
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutLocationType
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutType
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutTypeGroup
import com.ralrevio.kotlin_common.database.KDatabaseCache
import com.ralrevio.kotlin_common.database.entity.KCloudBikingProfile
import com.ralrevio.kotlin_common.database.entity.KCloudEntity
import com.ralrevio.kotlin_common.database.entity.KCloudFitnessApp
import com.ralrevio.kotlin_common.database.entity.KCloudFitnessProfile
import com.ralrevio.kotlin_common.database.entity.KCloudHeartRateZone
import com.ralrevio.kotlin_common.database.entity.KCloudPlan
import com.ralrevio.kotlin_common.database.entity.KCloudPowerZone
import com.ralrevio.kotlin_common.database.entity.KCloudProductConfiguration
import com.ralrevio.kotlin_common.database.entity.KCloudRoute
import com.ralrevio.kotlin_common.database.entity.KCloudSavedLocation
import com.ralrevio.kotlin_common.database.entity.KCloudSegment
import com.ralrevio.kotlin_common.database.entity.KCloudSpeedZone
import com.ralrevio.kotlin_common.database.entity.KCloudSummary
import com.ralrevio.kotlin_common.database.entity.KCloudWorkout
import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutAlert
import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutProfile
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.support.cloud.CloudId
import com.ralrevio.support.database.StdFileManager
import com.ralrevio.support.stdprocessors.StdBoltSyncProcessor
import com.ralrevio.support.stdsensors.StdSensorManager
import fi.iki.elonen.NanoHTTPD.IHTTPSession
import fi.iki.elonen.NanoHTTPD.Method
import fi.iki.elonen.NanoHTTPD.Response
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Fields of this instance hold the page state between requests, so each request both reads and
 * changes the same sort, column, type and source settings.
 */
class StdWebServerHtmlPage_KEntities(private val mContext: Context) :
    StdWebServerHtmlPage("KC Entities", "kc"), KCloudSyncPermission {

    /**
     * Holds the JSON key that rows are sorted by, or dbId for the numeric id. While it is empty
     * every row gets the same empty key, so both stable sorts keep query order.
     */
    private var mSortBy: String = ""
    /**
     * Starts false, so rows are first shown in descending order. Only the SetSortColumn action
     * changes it, setting it true when sortMode is asc.
     */
    private var mSortAscending: Boolean = false

    /**
     * Holds the column names found in entity JSON in display order, including nested keys written
     * as parent/child. It is filled once per entity type and cleared together with mEnabledColumns
     * when the type changes.
     */
    private val mColumns: MutableList<String> = mutableListOf()
    /**
     * Maps each column name to whether it is visible. An empty map signals that columns have not
     * yet been found for the current type, and onWebRequest checks that before rendering.
     */
    private val mEnabledColumns: MutableMap<String, Boolean> = mutableMapOf()

    private var mUseCache: Boolean = false // false=use Room, true=use KDatabaseCache
    private var mSelectedEntityType = KEntityType.ROUTE
    /**
     * Holds the last cloud query results and keeps them between renders. Only ajaxRefreshRemotes
     * and ajaxFetchClId replace it, and selecting another entity type empties it.
     */
    private var mCloudRemotes: List<KCloudEntity> = listOf()
    /**
     * Holds either CLOUD or the app token of a device whose sync processor supplies the Remotes
     * table.
     */
    private var mRemoteSrc: String = "CLOUD"
    /**
     * Backs isPermitted. It starts true, and in that state no custom permission is registered with
     * any sync manager.
     */
    private var mIsHttpSyncPermitted: Boolean = true

    /**
     * Runs on the server thread and blocks it while suspend handlers finish. Ajax actions return
     * their own reply at once. SetSortColumn only updates the sort state and then falls through,
     * so the whole page is rebuilt, as it is for a request with no action id or an unknown one.
     */
    override fun onWebRequest(
        method: Method, path: String, session: IHTTPSession
    ): Response = runBlocking {
        when (getActionId(session)) {
            "ajaxCreateProfile" -> {
                return@runBlocking ajaxCreateProfile(session)
            }
            "ajaxAction" -> {
                return@runBlocking ajaxAction(session)
            }
            "ajaxHttpSync" -> {
                return@runBlocking ajaxHttpSync(session)
            }
            "ajaxFetchClId" -> {
                return@runBlocking ajaxFetchClId(session)
            }
            "ajaxSetStr" -> {
                return@runBlocking ajaxSetStr(session)
            }
            "ajaxToggleHttpSyncEnabled" -> {
                return@runBlocking ajaxToggleHttpSyncEnabled(session)
            }
            "ajaxSelectEntityType" -> {
                return@runBlocking ajaxSelectEntityType(session)
            }
            "ajaxSetRemoteSrc" -> {
                return@runBlocking ajaxSetRemoteSrc(session)
            }
            "SetSortColumn" -> {
                // An empty parameter leaves the current setting alone, so one request can change
                // only the column or only the direction.
                getParam(session, "sortBy").apply {
                    if (isNotEmpty()) {
                        mSortBy = this
                        Log.v(TAG, "onWebRequest mSortBy=$mSortBy")
                    }
                }
                getParam(session, "sortMode").apply {
                    if (isNotEmpty()) {
                        mSortAscending = (this == "asc")
                        Log.v(TAG, "onWebRequest mSortAscending=$mSortAscending")
                    }
                }
            }
            "ajaxRefreshRemotes" -> {
                return@runBlocking ajaxRefreshRemotes()
            }
            "ajaxBtleSync" -> {
                return@runBlocking ajaxBtleSync(session)
            }
            "ajaxToggleColumn" -> {
                return@runBlocking ajaxToggleColumn(session)
            }
            "ajaxToggleBool" -> {
                return@runBlocking ajaxToggleBool(session)
            }
            "ajaxSelectDbType" -> {
                return@runBlocking ajaxSelectDbType(session)
            }
        }

        // Rendering starts from a cleared buffer, and everything below is built from the current
        // field state.
        resetHtml()

        val cloudId = CloudId.getCurrent()
        val cloudAuth = cloudId?.kCloudAuth

        // trim only affects the unticked label, where it strips the leading space.
        addAjaxButton(
            addTick(" Room", !mUseCache).trim(), "ajaxSelectDbType", "dbType", "room"
        )
        addAjaxButton(
            addTick(" Cache", mUseCache), "ajaxSelectDbType", "dbType", "cache"
        )
        addNewLine()
        addNewLine()

        // Adds one button per entity type. The parameter is the ordinal, which
        // ajaxSelectEntityType maps back through KEntityType.entries.
        KEntityType.entries.forEach { entityType ->
            addAjaxButton(
                addTick(entityType, mSelectedEntityType),
                "ajaxSelectEntityType",
                "entityType", "${entityType.ordinal}"
            )
        }
        addNewLine()
        addNewLine()

        // full=0 asks for a delta sync and full=1 for a full one. Managers whose syncSoon takes no
        // full flag get the same call either way.
        addAjaxButton("HTTP Sync (delta)", "ajaxHttpSync", "full", "0")
        addAjaxButton("HTTP Sync (full)", "ajaxHttpSync", "full", "1")
        addAjaxButton(
            addTickOrCross("HTTP Sync Enabled", mIsHttpSyncPermitted),
            "ajaxToggleHttpSyncEnabled",
        )
        // Shows the names of the sync managers that ajaxHttpSync triggers for the selected type.
        addHtml(getSyncerTag())

        // Locals are queried again on every render. Remotes come from the cloud cache, or are
        // re-read from the device table.
        val locals = if (mUseCache) queryCached() else queryLocals()
        val remotes = getRemotes()

        // Columns are found only while the map is empty, from the union of keys across all local
        // and remote rows. Only id, user_id, updated_at, deleted and name start visible, and each
        // key of a nested JSON object adds a hidden parent/child column. If both lists are empty
        // nothing is added, and the search runs again on the next render.
        if (mEnabledColumns.isEmpty()) {
            (locals + remotes).forEach { entity ->
                val json = entity.json()
                json.keys.forEach { column ->
                    val enabled = when (column) {
                        "id" -> true
                        "user_id" -> true
                        "updated_at" -> true
                        "deleted" -> true
                        "name" -> true
                        else -> false
                    }
                    // A key seen again in a later entity is overwritten with the same default, so
                    // duplicates collapse into one entry.
                    mEnabledColumns[column] = enabled
                    json[column].let { element ->
                        if (element is JsonObject) {
                            element.keys.forEach { subKey ->
                                mEnabledColumns["${column}/${subKey}"] = false
                            }
                        }
                    }
                }
            }

            // The keys are copied once, then sorted alphabetically before the fixed columns are
            // pulled forward.
            mColumns.addAll(mEnabledColumns.keys)
            mColumns.sort()
            // Each moveToFront inserts at index 0, so the calls run in the reverse of the wanted
            // order. For example, sorted columns a, deleted, id, updated_at, user_id end as id,
            // user_id, updated_at, a, deleted, with dbId first when it is present.
            moveToFront("updated_at", mColumns)
            moveToFront("user_id", mColumns)
            moveToFront("id", mColumns)
            moveToFront("dbId", mColumns) // special key rendered automatically by addRows()
        }

        addH3("Columns")
        // Every known column gets a button, ticked when visible. A column that has no entry in the
        // map counts as hidden.
        mColumns.forEach { column ->
            val enabled = mEnabledColumns[column] ?: false
            addAjaxButton(
                addTick(column, enabled), "ajaxToggleColumn", "column", column
            )
        }

        addH3("Locals")
        // Only workout profiles offer creation buttons. The wlt parameter carries the location
        // type code that ajaxCreateProfile reads back.
        when (mSelectedEntityType) {
            KEntityType.WORKOUT_PROFILE -> {
                addAjaxButton(
                    "New Outdoor",
                    "ajaxCreateProfile",
                    "wlt", "${KCruxWorkoutLocationType.OUTDOOR.code}"
                )
                addAjaxButton(
                    "New Indoor",
                    "ajaxCreateProfile",
                    "wlt", "${KCruxWorkoutLocationType.INDOOR.code}"
                )
            }
            else -> {}
        }
        // Passing isLocal=true enables the toggle and text-box cells for these rows; the Remotes
        // table passes false.
        addRows(locals, true)

        addH3("Remotes")

        addAjaxButton(addTick("CLOUD", mRemoteSrc), "ajaxSetRemoteSrc", "src", "CLOUD")

        // Adds a source button for each device from getElemnts(true), keyed by its app token,
        // which getProcessor later uses to find that device's sync processor.
        StdSensorManager.get().getElemnts(true).forEach { elemnt ->
            val appToken = elemnt.appToken
            addAjaxButton(addTick(appToken, mRemoteSrc), "ajaxSetRemoteSrc", "src", appToken)
        }

        addNewLine()
        // Cloud mode offers a portal link, a fetch of one entity by cloud id and a fetch of all
        // entities. Device mode instead offers the table fetch and the BTLE sync buttons.
        if (mRemoteSrc == "CLOUD") {
            addPortalLink(cloudAuth)
            addTextBox("txtFetchClId", "")
            // Posts the text box content as the request body, which ajaxFetchClId reads with
            // getPostData.
            addAjaxButtonPostValue("Fetch", "ajaxFetchClId", "txtFetchClId")
            addNewLine(2)
            addAjaxButton("Fetch All", "ajaxRefreshRemotes")
        } else {
            addNewLine()
            addAjaxButton("Fetch All", "ajaxRefreshRemotes")
            addAjaxButton("BTLE Sync (delta)", "ajaxBtleSync", "full", "0")
            addAjaxButton("BTLE Sync (full)", "ajaxBtleSync", "full", "1")
        }

        addRows(remotes, false)

        return@runBlocking getHtmlResponse()
    }

    /**
     * Adds nothing when there is no cloud auth. Otherwise it links to the user's page on the
     * server type in use, with a tab chosen from the selected entity type; types that have no
     * matching tab leave the tab value empty.
     */
    private fun addPortalLink(authData: KCloudAuth?) {
        if (authData == null) {
            return
        }

        var url = when (authData.cloudServerType) {
            KCloudServerType.PRODUCTION -> "https://org.cloudportal.example/users/${authData.userClId}?tab="
            KCloudServerType.STAGING -> "https://org.staging.cloudportal.example/users/${authData.userClId}?tab="
        }

        url += when (mSelectedEntityType) {
            KEntityType.ROUTE -> "routes"
            KEntityType.SEGMENT -> "segments"
            KEntityType.PLAN -> "plans"

            KEntityType.WORKOUT_PROFILE -> "workout_profiles"
            KEntityType.PRODUCT_CONFIGURATION -> "product_configurations"

            KEntityType.SPEED_ZONE,
            KEntityType.POWER_ZONE,
            KEntityType.HEART_RATE_ZONE -> "zones"

            else -> ""
        }

        addLink("Cloud Portal", url, true)
    }

    /**
     * Renders one table of entities, sorted by the current key, with dbId, the enabled columns, an
     * action cell and a row CRC, followed by a heading with the CRC of the whole table. A null
     * list renders nothing, not even the heading.
     */
    private fun addRows(
        kEntitiesUnsorted: List<KCloudEntity>?,
        isLocal: Boolean
    ) {
        if (kEntitiesUnsorted == null) {
            return
        }

        Log.v(TAG, "addRows mSortAscending=$mSortAscending mSortBy=$mSortBy")

        // Sorting compares the strings that sortBy returns, so values are ordered as text. Both
        // sorts are stable, so rows with equal keys keep the order of the query.
        val kEntities = if (mSortAscending) {
            kEntitiesUnsorted.sortedBy { sortBy(it) }
        } else {
            kEntitiesUnsorted.sortedByDescending { sortBy(it) }
        }

        // Follows the order of mColumns, and keeps a column only if its map entry is exactly true.
        val columns = mColumns.filter { column -> mEnabledColumns[column] == true }
        val isDescending = !(mSortAscending)
        // The header names must match the cells added per row: dbId, then each enabled column,
        // then the action cell, then the row CRC.
        startTableWithSortV2(
            "SetSortColumn",
            isDescending,
            "dbId", *columns.toTypedArray(), "More", "Crc"
        )

        // Accumulates over every live row of this table, while rowCcrc starts again for each row.
        val tableCrc = Crc16()

        for (kEntity in kEntities) {
            val rowCcrc = Crc16()

            val json = kEntity.json()
            val dbId = kEntity.id
            val clId = kEntity.clId
            // A deleted row is flagged when the row starts, loses its editing controls and adds
            // nothing to either CRC.
            val isDeletedAfter = kEntity.isDeleted2

            startTableRow(isDeletedAfter)

            // dbId is always the first cell, to match the fixed first header.
            addTableCellToRow(
                dbId
            )

            columns.forEach { column ->

                val columnElements = column.split("/")
                // A column named parent/child reads the child key inside the parent object. If the
                // parent is not an object, or the name has any other number of slashes, the whole
                // name is looked up as a top-level key. For example, x/y on {"x":{"y":3}} yields
                // 3.
                val columnElement =
                    if (columnElements.size == 2 && json[columnElements[0]] is JsonObject) {
                        json[columnElements[0]]?.jsonObject?.get(columnElements[1])
                    } else {
                        json[column]
                    }
                // fix turns the element into a Boolean, a number or a String for the checks below;
                // a missing key becomes the empty string.
                val value = fix(columnElement)

                // valueCooked is used only for display and the CRC. The editing checks below still
                // look at the raw value.
                var valueCooked = value
                // Integer code columns are shown as the result of that column's fromCode or
                // toString call followed by the code in brackets. For example, trigger_type 2
                // shows the fromCode result then (2). Other Int values and other columns are left
                // unchanged.
                if (value is Int) {
                    when (column) {
                        "interval_unit" -> valueCooked =
                            "${KCruxBoltAlertIntervalUnit.fromCode(value)}($value)"

                        "interval_unit_type" -> valueCooked =
                            "${KCruxBoltAlertIntervalUnitType.fromCode(value)}($value)"

                        "trigger_type" -> valueCooked =
                            "${KCruxBoltAlertTriggerType.fromCode(value)}($value)"

                        "workout_type_id" -> valueCooked =
                            "${CruxWorkoutType_.CruxWorkoutType.toString(value)}($value)"

                        "workout_type_family_id" -> valueCooked =
                            "${CruxWorkoutType_.CruxWorkoutTypeGroup.toString(value)}($value)"

                        "workout_type_location_id" -> valueCooked =
                            "${CruxWorkoutLocationType.toString(value)}($value)"

                        "#planType" -> valueCooked =
                            "${CruxPlanType.toString(value)}($value)"

                        "route_provider_type_id" -> valueCooked =
                            "${CruxBoltRouteProviderType.toString(value)}($value)"

                        "route_provider_type" -> valueCooked =
                            "${CruxBoltRouteProviderType.toString(value)}($value)"

                        "plan_provider_type_id" -> valueCooked =
                            "${CruxBoltPlanProviderType.toString(value)}($value)"
                    }
                }

                // Boolean cells of live local rows become a T or F button that sends the row id
                // and column to ajaxToggleBool, which flips the stored value.
                if (!isDeletedAfter && isLocal && value is Boolean) {
                    addTableCellToRow_AjaxButton(
                        if (value) "T" else "F",
                        "ajaxToggleBool", "dbId", "$dbId", "column", column
                    )
                } else if (!isDeletedAfter && isLocal && value is String && isStringEditable(column)) {
                    // Editable string columns of live local rows get a text box whose id is unique
                    // per row and column, and its Set button posts the content to ajaxSetStr.
                    startTableCellInRow()
                    val textBoxId = "txt-${dbId}-${column}"
                    addTextBox(textBoxId, value)
                    addAjaxButtonPostValue(
                        "Set",
                        "ajaxSetStr",
                        textBoxId,
                        "dbId", "$dbId",
                        "column", column
                    )
                    endTableCellInRow()
                } else {
                    // Every other cell, including all cells of remote and deleted rows, is shown
                    // as plain text of the cooked value.
                    addTableCellToRow(valueCooked)
                }

                // Only live rows feed the CRCs, and columns named dbId or starting with # are
                // skipped. Because cooked values are hashed, a code column shown as name(code)
                // adds that whole string.
                if (!isDeletedAfter && column != "dbId" && !column.startsWith("#")) {
                    when (valueCooked) {
                        is Number -> {
                            rowCcrc.add(valueCooked)
                            tableCrc.add(valueCooked)
                        }

                        is Boolean -> {
                            rowCcrc.add(valueCooked)
                            tableCrc.add(valueCooked)
                        }

                        is String -> {
                            // updated_at is hashed as the whole seconds of updateTimeMs, not as
                            // its text. For example, 12345678 ms adds 12345, so two rows that fall
                            // in the same second match.
                            if (column == "updated_at") {
                                val seconds =
                                    (kEntity.updateTimeMs / 1000).apply { rowCcrc.add(this) }
                                tableCrc.add(seconds)
                            } else {
                                rowCcrc.add(valueCooked)
                                tableCrc.add(valueCooked)
                            }
                        }
                    }
                }
            }

            // The action cell sends touch, soft delete, hard delete and JSON download to
            // ajaxAction with both ids. The display config link is added only for workout
            // profiles.
            startTableCellInRow()
            addAjaxButton(
                HtmlIcons.Touch24,
                "ajaxAction",
                "action", "touch",
                "dbId", "$dbId",
                "clId", "$clId"
            )
            addAjaxButton(
                HtmlIcons.Delete24,
                "ajaxAction",
                "action", "soft",
                "dbId", "$dbId",
                "clId", "$clId"
            )
            addAjaxButton(
                HtmlIcons.Skull24,
                "ajaxAction",
                "action", "hard",
                "dbId", "$dbId",
                "clId", "$clId"
            )
            // These two are plain links rather than ajax buttons, because ajaxAction answers them
            // with a file.
            addActionLinkWithParams(
                HtmlIcons.Json24.toString(),
                "ajaxAction",
                "action", "json",
                "dbId", "$dbId",
                "clId", "$clId"
            )
            if (kEntity is KCloudWorkoutProfile) {
                addActionLinkWithParams(
                    HtmlIcons.Eye24.toString(),
                    "ajaxAction",
                    "action", "displayCfgJson",
                    "dbId", "$dbId",
                    "clId", "$clId"
                )
            }
            endTableCellInRow()
            // The row CRC is finished after all column cells, so it covers exactly the hashed
            // cells of this row.
            addTableCellToRow(
                rowCcrc.finish()
            )
            endTableRow()
        }

        endTable()

        // The table CRC printed here covers the live rows of this table only.
        addH4("CRC:${tableCrc.finish()}")
    }

    /**
     * Finds the entity first. A positive dbId selects the local row, whichever table the button
     * came from. The cloud is queried by clId only when dbId is not positive, and only if there is
     * current auth. When nothing is found, the reply names both ids.
     */
    private suspend fun ajaxAction(session: IHTTPSession): Response {
        val action = getParam(session, "action")
        val dbId = getParamLong(session, "dbId", 0)
        val clId = getParamLong(session, "clId", 0)
        Log.v(TAG, "ajaxAction $action dbId=$dbId clId=$clId")

        var kEntity: KCloudEntity? = null
        var isRemote = false
        val cloudAuth = KCloudAuth.current

        if (dbId > 0) {
            kEntity = queryLocalDbId(dbId)
        } else if (clId > 0 && cloudAuth != null) {
            kEntity = queryRemoteClId(clId, cloudAuth)
            isRemote = true
        }

        if (kEntity != null) {
            // displayCfgJson is handled apart from the other actions, because it applies only to
            // workout profiles.
            if (action == "displayCfgJson") {
                when (kEntity) {
                    is KCloudWorkoutProfile -> {
                        if (isRemote) {
                            // A remote profile downloads its file before its base64 display config
                            // is read.
                            kEntity.downloadFile()
                        }

                        // A null base64 string is decoded as empty text.
                        val displayCfg =
                            CruxDisplayCfg.decodeFromString(kEntity.displayCfgBase64 ?: "")

                        // Writes into the same temp file name that the json action uses.
                        val file = StdFileManager.get().getTmpFile(TAG.tag, "tmp.json")
                        if (file != null && displayCfg != null) {
                            displayCfg.saveToJson(file.path)
                        }

                        // Sends the temp file when getFileResponse can serve it; otherwise it
                        // sends the text message.
                        return getFileResponse(file, "application/json")
                            ?: getAjaxResponse("saveToJson() FAILED")
                    }

                    else -> {
                        return getAjaxResponse("Unexpected action $action")
                    }
                }
            } else {
                when (action) {
                    "soft" -> {
                        // Soft delete sets the deleted flag on the types listed here and then
                        // commits. Any other type is refused and left unchanged.
                        when (kEntity) {
                            is KCloudHeartRateZone -> kEntity.deleted = true
                            is KCloudPlan -> kEntity.deleted = true
                            is KCloudPowerZone -> kEntity.deleted = true
                            is KCloudProductConfiguration -> kEntity.deleted = true
                            is KCloudRoute -> kEntity.deleted = true
                            is KCloudSegment -> kEntity.deleted = true
                            is KCloudSpeedZone -> kEntity.deleted = true
                            is KCloudSummary -> kEntity.deleted = true
                            is KCloudWorkout -> kEntity.deleted = true
                            is KCloudWorkoutProfile -> kEntity.deleted = true
                            else ->
                                return getAjaxResponse("Soft-delete not supported")
                        }

                        // commitLocal runs whichever side the entity was fetched from.
                        return commitLocal(kEntity)
                    }

                    "hard" -> {
                        // Hard delete is handed to the entity along with this page's tag, and the
                        // reply carries no message.
                        kEntity.hardDelete(TAG.tag)
                        return getAjaxResponse()
                    }

                    "json" -> {
                        // Writes the entity's full JSON, not only its visible columns, to a temp
                        // file and serves that file.
                        val file = StdFileManager.get().getTmpFile(TAG.tag, "tmp.json")
                        if (file != null) {
                            FileHelper.writeString(file, kEntity.json().toString())
                        }

                        return getFileResponse(file, "application/json")
                            ?: getAjaxResponse("getFileResponse() FAILED")
                    }

                    "touch" -> {
                        // Touch commits the entity without changing any field.
                        return commitLocal(kEntity)
                    }

                    else -> {
                        return getAjaxResponse("Unexpected action $action")
                    }
                }
            }
        }

        return getAjaxResponse("No kEntity dbId=$dbId clId=$clId")
    }

    /**
     * Any value other than cache selects Room.
     */
    private fun ajaxSelectDbType(session: IHTTPSession): Response {
        mUseCache = (getParam(session, "dbType") == "cache")
        return getAjaxResponse()
    }

    /**
     * A missing parameter falls back to the current ordinal, which returns early because nothing
     * changes. A new type resets the log prefix, the cloud results and both column lists, so the
     * next render finds columns again from the new type's JSON.
     */
    private fun ajaxSelectEntityType(session: IHTTPSession): Response {
        val ordinal = getParamInt(session, "entityType", mSelectedEntityType.ordinal)
        val selectedEntityType = KEntityType.entries[ordinal]

        if (mSelectedEntityType == selectedEntityType) {
            return getAjaxResponse()
        }

        mSelectedEntityType = selectedEntityType
        TAG.setPrefix1("$mSelectedEntityType")
        mCloudRemotes = listOf()
        mColumns.clear()
        mEnabledColumns.clear()

        return getAjaxResponse()
    }

    /**
     * For a device source this only requests the table. The rows arrive later in the processor and
     * are read by getRemotes on a later render, which is why the reply asks the user to wait. For
     * the cloud source it queries and caches the results in mCloudRemotes before replying.
     */
    private suspend fun ajaxRefreshRemotes(): Response {
        Log.v(TAG, "ajaxRefreshRemotes")

        if (mRemoteSrc != "CLOUD") {
            val tableType = getTableType()
            if (tableType != null) {
                val processor = getProcessor(mRemoteSrc)
                if (processor != null) {
                    processor.sendGetTableForTest(tableType)
                    return getAjaxResponse("Fetching table from ELEMNT. Count to 5....")
                } else {
                    return getAjaxResponse("Get remotes failed $mRemoteSrc")
                }
            } else {
                return getAjaxResponse("Table not synced over BTLE $mSelectedEntityType")
            }
        } else {
            val cloudId = CloudId.getCurrent()
            val cloudAuth = cloudId?.kCloudAuth
            mCloudRemotes = queryRemotes(cloudAuth)
            return getAjaxResponse()
        }
    }

    /**
     * A column missing from the map toggles from hidden to visible.
     */
    private fun ajaxToggleColumn(session: IHTTPSession): Response {
        val column = getParam(session, "column")
        Log.v(TAG, "ajaxToggleColumn column=${column}")
        val enabled = mEnabledColumns[column] ?: false
        mEnabledColumns[column] = !enabled
        return getAjaxResponse()
    }

    /**
     * Takes the cloud id from the POST body. A missing body, missing auth or a body that is not a
     * number each returns its own message. On success the remote list becomes that single entity
     * and the source switches to CLOUD. When nothing is found, both stay as they were.
     */
    private fun ajaxFetchClId(session: IHTTPSession): Response {
        val clIds = getPostData(session)
        if (clIds == null) {
            return getAjaxResponse("no clId")
        }

        val cloudAuth = KCloudAuth.current ?: return getAjaxResponse("no cloudAuth")
        val clId = Convert.toLong(clIds)
        if (clId == null) {
            return getAjaxResponse("vad clId")
        }

        // Blocks inside the outer runBlocking of onWebRequest until the query finishes.
        runBlocking {
            Log.v(TAG, "ajaxFetchClId clId=${clId}")
            val remote = KCloudEntity.Remote.queryClId<KCloudEntity>(mSelectedEntityType, cloudAuth, clId)
            Log.v(TAG, "ajaxFetchClId clId=${clId} ${remote}")
            remote?.let {
                mCloudRemotes = listOf(it)
                mRemoteSrc = "CLOUD"
            }
        }

        return getAjaxResponse()
    }

    /**
     * An empty src falls back to CLOUD. Cached cloud rows are kept when the source changes.
     */
    private fun ajaxSetRemoteSrc(session: IHTTPSession): Response {
        mRemoteSrc = getParam(session, "src")
        if (mRemoteSrc.isEmpty()) mRemoteSrc = "CLOUD"
        return getAjaxResponse()
    }

    /**
     * A missing dbId defaults to -1. getBoolean is read with a default of true, so a column with
     * no stored value becomes false. The commit's own reply is dropped and an empty one is
     * returned.
     */
    private suspend fun ajaxToggleBool(session: IHTTPSession): Response {
        val dbId = getParamLong(session, "dbId", -1)
        val column = getParam(session, "column")

        val local = queryLocalDbId(dbId)
        if (local == null) {
            return getAjaxResponse("No local dbId=${dbId}")
        }

        val value = !(local.getBoolean(column, true))

        local.setBoolean(column, value)
        commitLocal(local)
        return getAjaxResponse()
    }

    /**
     * Uses the POST body as the new string and passes it to setStr unchanged, including when no
     * body was sent.
     */
    private suspend fun ajaxSetStr(session: IHTTPSession): Response {
        val dbId = getParamLong(session, "dbId", -1)
        val column = getParam(session, "column")
        val value = getPostData(session)

        val local = queryLocalDbId(dbId)
        if (local == null) {
            return getAjaxResponse("No local dbId=${dbId}")
        }

        Log.v(TAG, "ajaxSetStr dbId=${dbId} column=${column} value=${value} local=${local}")
        local.setStr(column, value)
        commitLocal(local)
        return getAjaxResponse()
    }

    /**
     * Schedules a sync on the manager or managers that own the selected type. WORKOUT and PLAN
     * both trigger the workout and plan managers together. Managers fetched with opt() are skipped
     * when it returns null. Other types only log an error, and the reply is empty in every case.
     */
    private fun ajaxHttpSync(session: IHTTPSession): Response {
        val full = getParamInt(session, "full", 0)
        val doFull = full == 1
        when (mSelectedEntityType) {
            KEntityType.ROUTE -> {
                KCloudRouteSyncManager.get().syncSoon(doFull, 0, TAG.tag)
            }
            KEntityType.SEGMENT -> {
                KCloudSegmentSyncManager.get().syncSoon(TAG.tag, 0)
            }
            KEntityType.WORKOUT -> {
                KCloudWorkoutSyncManager.get().syncSoon(doFull, 0, TAG.tag)
                KCloudPlanSyncManager.get().syncSoon(doFull, 0, TAG.tag)
            }
            KEntityType.PLAN -> {
                KCloudWorkoutSyncManager.get().syncSoon(doFull, 0, TAG.tag)
                KCloudPlanSyncManager.get().syncSoon(doFull, 0, TAG.tag)
            }
            KEntityType.WORKOUT_PROFILE,
            KEntityType.WORKOUT_ALERT -> {
                KCloudWorkoutProfileSyncManager.get().syncSoon(TAG.tag, 0)
            }
            KEntityType.PRODUCT_CONFIGURATION -> {
                KCloudProductConfigurationSyncManager.opt()?.syncSoon(TAG.tag, 0)
            }
            KEntityType.SPEED_ZONE,
            KEntityType.POWER_ZONE,
            KEntityType.HEART_RATE_ZONE -> {
                KCloudUserSyncManager.get().syncSoon(TAG.tag, 0)
            }
            KEntityType.FITNESS_PROFILE -> {
                KCloudFitnessProfileSyncManager.opt()?.syncSoon(TAG.tag, 0)
            }
            KEntityType.SAVED_LOCATION -> {
                KCloudSavedLocationSyncManager.opt()?.syncSoon(TAG.tag, 0)
            }
            KEntityType.CONNECTED_APP,
            KEntityType.CONNECTED_APP_USER -> {
                KCloudConnectedAppSyncManager.get().syncSoon(TAG.tag, 0)
            }
            KEntityType.DEVICE_AGREEMENT -> {
                KCloudDeviceAgreementSyncManager.opt()?.syncSoon(TAG.tag, 0)
            }
            KEntityType.FITNESS_APP -> {
                KCloudFitnessAppSyncManager.get().syncSoon(0, TAG.tag)
            }
            else -> {
                Log.e(TAG, "ajaxHttpSync not supported", mSelectedEntityType)
            }
        }
        return getAjaxResponse()
    }

    /**
     * Needs a BTLE table code for the selected type and a connected processor for the current
     * source; startSync then gets the delta or full flag.
     */
    private fun ajaxBtleSync(session: IHTTPSession): Response {
        val full = getParamInt(session, "full", 0)
        val doFull = full == 1

        val tableType = getTableType()
        if (tableType != null) {
            val processor = getProcessor(mRemoteSrc) ?: return getAjaxResponse("No processor")
            processor.startSync(tableType, doFull, true, TAG.tag)
            return getAjaxResponse()
        }
        return getAjaxResponse("Not supported by BTLE")
    }

    /**
     * Each call flips the flag, so adding and removing alternate, and this page is registered with
     * every manager that opt() returns at that moment. isPermitted then reports the flag.
     */
    private fun ajaxToggleHttpSyncEnabled(session: IHTTPSession): Response {
        mIsHttpSyncPermitted = !mIsHttpSyncPermitted
        // The custom permission is only registered while HTTP sync is disabled
        if (mIsHttpSyncPermitted) {
            KCloudRouteSyncManager.opt()?.removeCustomSyncPermission(this)
            KCloudSegmentSyncManager.opt()?.removeCustomSyncPermission(this)
            KCloudWorkoutSyncManager.opt()?.removeCustomSyncPermission(this)
            KCloudPlanSyncManager.opt()?.removeCustomSyncPermission(this)
            KCloudWorkoutProfileSyncManager.opt()?.removeCustomSyncPermission(this)
            KCloudProductConfigurationSyncManager.opt()?.removeCustomSyncPermission(this)
            KCloudUserSyncManager.opt()?.removeCustomSyncPermission(this)
            KCloudFitnessAppSyncManager.opt()?.removeCustomSyncPermission(this)
            KCloudDeviceAgreementSyncManager.opt()?.removeCustomSyncPermission(this)
            KCloudConnectedAppSyncManager.opt()?.removeCustomSyncPermission(this)
            KCloudFitnessProfileSyncManager.opt()?.removeCustomSyncPermission(this)
            KCloudSavedLocationSyncManager.opt()?.removeCustomSyncPermission(this)
        } else {
            KCloudRouteSyncManager.opt()?.addCustomSyncPermission(this)
            KCloudSegmentSyncManager.opt()?.addCustomSyncPermission(this)
            KCloudWorkoutSyncManager.opt()?.addCustomSyncPermission(this)
            KCloudPlanSyncManager.opt()?.addCustomSyncPermission(this)
            KCloudWorkoutProfileSyncManager.opt()?.addCustomSyncPermission(this)
            KCloudProductConfigurationSyncManager.opt()?.addCustomSyncPermission(this)
            KCloudUserSyncManager.opt()?.addCustomSyncPermission(this)
            KCloudFitnessAppSyncManager.opt()?.addCustomSyncPermission(this)
            KCloudDeviceAgreementSyncManager.opt()?.addCustomSyncPermission(this)
            KCloudConnectedAppSyncManager.opt()?.addCustomSyncPermission(this)
            KCloudFitnessProfileSyncManager.opt()?.addCustomSyncPermission(this)
            KCloudSavedLocationSyncManager.opt()?.addCustomSyncPermission(this)
        }
        return getAjaxResponse()
    }

    /**
     * Any wlt code other than the outdoor one builds an indoor profile.
     */
    private fun ajaxCreateProfile(session: IHTTPSession): Response {
        val wlt = getParamInt(session, "wlt", KCruxWorkoutLocationType.OUTDOOR.code)
        val isOutdoor = wlt == KCruxWorkoutLocationType.OUTDOOR.code

        val userClId = CloudId.getCurrentUserClId()
        // The new profile belongs to the current user's cloud id, gets a random hex name, and gets
        // biking types that match its location type.
        KCloudWorkoutProfile.Local.create(userClId).apply {
            name = "Profile ${getRandomHex()}"
            workoutType = if (isOutdoor) KCruxWorkoutType.BIKING else KCruxWorkoutType.BIKING_INDOOR
            workoutTypeGroup = KCruxWorkoutTypeGroup.BIKING
            workoutLocationType =
                if (isOutdoor) KCruxWorkoutLocationType.OUTDOOR else KCruxWorkoutLocationType.INDOOR
        }.also { profile ->
            CoroutineScope(Dispatchers.Default).launch {
                // The commit runs on a background coroutine that the request does not wait for, so
                // the reply can return before the profile is saved and a quick re-render may not
                // show it yet.
                profile.commitLocal(null, TAG.tag)
            }
        }

        return getAjaxResponse()
    }

    /**
     * Looks up one cloud entity of the selected type by its cloud id.
     */
    private suspend fun queryRemoteClId(clId: Long, cloudAuth: KCloudAuth): KCloudEntity? {
        return KCloudEntity.Remote.queryClId(mSelectedEntityType, cloudAuth, clId)
    }

    /**
     * Returns an empty list without auth, so the Remotes table shows no rows. For WORKOUT only the
     * bookend workouts are listed, taken from the map keyed by plan cloud id; the plan map filled
     * by the same call is not used here. Other types return every remote entity, and a null result
     * counts as empty.
     */
    private suspend fun queryRemotes(cloudAuth: KCloudAuth?): List<KCloudEntity> {

        if (cloudAuth == null) {
            return listOf()
        }

        return when (mSelectedEntityType) {
            KEntityType.WORKOUT -> {
                val bookendsByPlanClId = mutableMapOf<Long, KCloudWorkout>()
                val kPlansByClPlanId = mutableMapOf<Long, KCloudPlan>()
                KCloudWorkout.Remote.queryBookends(
                    cloudAuth, bookendsByPlanClId, kPlansByClPlanId
                )
                bookendsByPlanClId.values.toList()
            }

            KEntityType.PLAN -> {
                KCloudEntity.Remote.queryAll<KCloudEntity>(mSelectedEntityType, cloudAuth)?.filter {
                    // Omit plans without an owning user
                    it.userClId != 0L
                } ?: listOf()
            }

            else -> {
                KCloudEntity.Remote.queryAll(mSelectedEntityType, cloudAuth) ?: listOf()
            }
        }
    }

    private suspend fun queryLocalDbId(dbId: Long): KCloudEntity? {
        return KCloudEntity.Local.queryDbId(mSelectedEntityType, dbId)
    }

    /**
     * Reads every local entity of the selected type through the Local queries, used when the Room
     * source is selected.
     */
    private suspend fun queryLocals(): List<KCloudEntity> {
        return KCloudEntity.Local.queryAll(mSelectedEntityType)
    }

    /**
     * For CLOUD this returns the cached list. For a device source it reads every row of the
     * processor's table (updated since 0) and builds a local entity object from each row's JSON.
     * If any piece is missing, such as no table code, no connected processor or no table yet, it
     * returns an empty list.
     */
    private fun getRemotes(): List<KCloudEntity> {
        if (mRemoteSrc == "CLOUD") {
            return mCloudRemotes
        }

        val entities = mutableListOf<KCloudEntity>()
        val tableType = getTableType()
        if (tableType != null) {
            val cruxTableType =
                KCruxBoltTableType.fromCode(tableType) ?: return entities
            val processor = getProcessor(mRemoteSrc) ?: return entities
            val table = processor.getTableForTest(tableType) ?: return entities
            val v = CruxVector.createWrapperPtr()
            // Fills the native vector with row pointers, which the loop drains from the front, one
            // pointer per pass, until the vector is empty.
            table.getTableRowsUpdatedSince(tableType, 0, v.borrowedInstance)
            while (v.length > 0) {
                val ptr = v.removePtr(0)
                // Wraps each pointer as a borrowed instance of the row type for this table and
                // clones its JSON. POI and COUNT produce no JSON, so their rows are skipped.
                val json = when (cruxTableType) {
                    KCruxBoltTableType.ROUTES -> CruxBoltRoute.createWrapperFromBorrowedInstance(ptr)
                        .cloneJson()

                    KCruxBoltTableType.PLANS -> CruxBoltPlan.createWrapperFromBorrowedInstance(ptr)
                        .cloneJson()

                    KCruxBoltTableType.POWER_ZONE_CFGS -> CruxBoltPowerZoneCfg.createWrapperFromBorrowedInstance(
                        ptr
                    ).cloneJson()

                    KCruxBoltTableType.BIKING_PROFILES -> CruxBoltBikingProfile.createWrapperFromBorrowedInstance(
                        ptr
                    ).cloneJson()

                    KCruxBoltTableType.FITNESS_APPS -> CruxBoltFitnessApp.createWrapperFromBorrowedInstance(
                        ptr
                    ).cloneJson()

                    KCruxBoltTableType.WORKOUT_PROFILES -> CruxBoltWorkoutProfile.createWrapperFromBorrowedInstance(
                        ptr
                    ).cloneJson()

                    KCruxBoltTableType.SAVED_LOCATIONS -> CruxBoltSavedLocation.createWrapperFromBorrowedInstance(
                        ptr
                    ).cloneJson()

                    KCruxBoltTableType.FITNESS_PROFILES -> CruxBoltFitnessProfile.createWrapperFromBorrowedInstance(
                        ptr
                    ).cloneJson()

                    KCruxBoltTableType.HEARTRATE_ZONE_CFGS -> CruxBoltHeartrateZoneCfg.createWrapperFromBorrowedInstance(
                        ptr
                    ).cloneJson()

                    KCruxBoltTableType.SEGMENTS -> CruxBoltSegment.createWrapperFromBorrowedInstance(
                        ptr
                    ).cloneJson()

                    KCruxBoltTableType.WORKOUTS -> CruxBoltWorkout.createWrapperFromBorrowedInstance(
                        ptr
                    ).cloneJson()

                    KCruxBoltTableType.ALERTS -> CruxBoltAlert.createWrapperFromBorrowedInstance(ptr)
                        .cloneJson()

                    KCruxBoltTableType.POI -> null
                    KCruxBoltTableType.COUNT -> null
                }

                if (json != null) {
                    // Builds the JSON into the matching local entity type; a null result is not
                    // added to the list.
                    when (cruxTableType) {
                        KCruxBoltTableType.ROUTES -> KCloudRoute.Local.create(json)
                        KCruxBoltTableType.PLANS -> KCloudPlan.Local.create(json)
                        KCruxBoltTableType.POWER_ZONE_CFGS -> KCloudPowerZone.Local.create(json)
                        KCruxBoltTableType.BIKING_PROFILES -> KCloudBikingProfile.Local.create(json)
                        KCruxBoltTableType.FITNESS_APPS -> KCloudFitnessApp.Local.create(json)
                        KCruxBoltTableType.WORKOUT_PROFILES -> KCloudWorkoutProfile.Local.create(
                            json
                        )

                        KCruxBoltTableType.SAVED_LOCATIONS -> KCloudSavedLocation.Local.create(
                            json
                        )

                        KCruxBoltTableType.FITNESS_PROFILES -> KCloudFitnessProfile.Local.create(
                            json
                        )

                        KCruxBoltTableType.HEARTRATE_ZONE_CFGS -> KCloudHeartRateZone.Local.create(
                            json
                        )

                        KCruxBoltTableType.SEGMENTS -> KCloudSegment.Local.create(json)
                        KCruxBoltTableType.WORKOUTS -> KCloudWorkout.Local.create(json)
                        KCruxBoltTableType.ALERTS -> KCloudWorkoutAlert.Local.create(json)
                        KCruxBoltTableType.POI -> null
                        KCruxBoltTableType.COUNT -> null
                    }?.apply { entities.add(this) }
                }
            }
        }
        return entities
    }

    /**
     * Returns an empty list when the cache is not available.
     */
    private fun queryCached(): List<KCloudEntity> {
        return KDatabaseCache.opt()?.queryEntities(mSelectedEntityType) ?: listOf()
    }

    /**
     * Commits with no extra argument and this page's tag, then returns an empty ajax reply.
     */
    private suspend fun commitLocal(kEntity: KCloudEntity): Response {
        kEntity.commitLocal(null, TAG.tag)
        return getAjaxResponse()
    }

    /**
     * Prefixes a check mark only when the flag is set.
     */
    private fun addTick(string: String, add: Boolean): String {
        if (add) {
            return "✅ $string"
        } else {
            return string
        }
    }

    /**
     * Marks the label either way, with a check or a cross.
     */
    private fun addTickOrCross(string: String, add: Boolean): String {
        if (add) {
            return "✅ $string"
        } else {
            return "❌ $string"
        }
    }

    /**
     * Ticks the label when it equals the reference by equals, so an enum matches its own constant
     * and a string matches an equal string; the label itself is the value's toString.
     */
    private fun addTick(string: Any, ref: Any): String {
        return if (string == ref) "✅ $string" else "$string"
    }

    /**
     * Maps a JSON element to a plain value for display, sorting and the CRC by trying each shape
     * in turn and swallowing the failures. A null or missing element gives an empty string, as
     * does a quoted string whose content is the text null. Other primitives become the first type
     * that parses, in the order Boolean, Int, Long, Float, Double, so 5 stays an Int and
     * 3000000000 becomes a Long.
     */
    private fun fix(json: JsonElement?): Any {
        if (json == null) {
            return ""
        }

        try {
            val jsonPrimitive = json.jsonPrimitive
            if (jsonPrimitive.isString) {
                val value = jsonPrimitive.content
                if (value == "null") {
                    return ""
                } else {
                    return value
                }
            } else {
                jsonPrimitive.booleanOrNull?.apply { return this }
                jsonPrimitive.intOrNull?.apply { return this }
                jsonPrimitive.longOrNull?.apply { return this }
                jsonPrimitive.floatOrNull?.apply { return this }
                jsonPrimitive.doubleOrNull?.apply { return this }
            }
        } catch (e: Exception) {
            // Swallow
        }

        try {
            // An object with a url key is shown as that value, converted by a recursive call;
            // other objects fall through.
            json.jsonObject["url"]?.apply { return fix(this) }
        } catch (e: Exception) {
            // Swallow
        }

        try {
            // jsonNull throws unless the element is JSON null, so only that case returns empty
            // here.
            json.jsonNull
            return ""
        } catch (e: Exception) {
            // Swallow
        }

        // Objects without a url key, and arrays, end as their JSON text.
        return json.toString()
    }

    /**
     * Returns a string key for sorting. dbId is zero-padded to ten digits so that text order
     * matches number order: 9 gives 0000000009, which sorts before 0000000010. Other keys use fix
     * on the top-level value only, so a parent/child column or a missing key gives an empty key.
     */
    private fun sortBy(kEntity: KCloudEntity): String {
        if (mSortBy == "dbId") {
            return String.format(Locale.US, "%010d", kEntity.id)
        }

        val json = kEntity.json()
        val column = fix(json[mSortBy])
        return column.toString()
    }

    /**
     * Gives the table code that the device sync uses for each entity type; null marks types not
     * synced over BTLE, so the BTLE actions reply that they are unsupported and getRemotes returns
     * nothing. The when has no else, so a new KEntityType needs a case here before the code
     * compiles.
     */
    private fun getTableType(): Int? {
        return when (mSelectedEntityType) {
            KEntityType.ROUTE -> 1
            KEntityType.PLAN -> 2
            KEntityType.POWER_ZONE -> 3
            KEntityType.BIKING_PROFILE -> 4
            KEntityType.FITNESS_APP -> 5
            KEntityType.WORKOUT_PROFILE -> 6
            KEntityType.HEART_RATE_ZONE -> 7
            KEntityType.SEGMENT -> 8
            KEntityType.WORKOUT -> 9
            KEntityType.WORKOUT_ALERT -> 10
            KEntityType.FITNESS_PROFILE -> 11
            KEntityType.SAVED_LOCATION -> 12

            KEntityType.PRODUCT_CONFIGURATION -> null
            KEntityType.SPEED_ZONE -> null
            KEntityType.CONNECTED_APP -> null
            KEntityType.CONNECTED_APP_USER -> null
            KEntityType.DEVICE_AGREEMENT -> null
            KEntityType.AUTO_SPINDOWN_RESULT -> null
            KEntityType.DEVICE_ODOMETER_LOG -> null
            KEntityType.FWU_RESULT -> null
            KEntityType.LOG -> null
            KEntityType.SPINDOWN_RESULT -> null
            KEntityType.SUMMARY -> null
        }
    }

    /**
     * Only text, naming the managers that ajaxHttpSync calls for each type. Like getTableType it
     * must list every KEntityType.
     */
    private fun getSyncerTag(): String {
        return when (mSelectedEntityType) {
            KEntityType.ROUTE -> "KCloudRouteSyncManager"
            KEntityType.PLAN -> "KCloudWorkoutSyncManager and KCloudPlanSyncManager"
            KEntityType.WORKOUT_PROFILE -> "KCloudWorkoutProfileSyncManager"
            KEntityType.SEGMENT -> "KCloudSegmentSyncManager"
            KEntityType.WORKOUT -> "KCloudWorkoutSyncManager and KCloudPlanSyncManager"

            KEntityType.PRODUCT_CONFIGURATION -> "KCloudProductConfigurationSyncManager"
            KEntityType.SPEED_ZONE,
            KEntityType.POWER_ZONE,
            KEntityType.HEART_RATE_ZONE -> "KCloudUserSyncManager"

            KEntityType.WORKOUT_ALERT -> "KCloudWorkoutProfileSyncManager"
            KEntityType.FITNESS_PROFILE -> "KCloudFitnessProfileSyncManager"
            KEntityType.SAVED_LOCATION -> "KCloudSavedLocationSyncManager"
            KEntityType.CONNECTED_APP,
            KEntityType.CONNECTED_APP_USER -> "KCloudConnectedAppSyncManager"
            KEntityType.DEVICE_AGREEMENT -> "KCloudDeviceAgreementSyncManager"
            KEntityType.FITNESS_APP -> "KCloudFitnessAppSyncManager"

            KEntityType.BIKING_PROFILE,
            KEntityType.AUTO_SPINDOWN_RESULT,
            KEntityType.DEVICE_ODOMETER_LOG,
            KEntityType.FWU_RESULT,
            KEntityType.LOG,
            KEntityType.SPINDOWN_RESULT,
            KEntityType.SUMMARY -> "No syncer"
        }
    }

    /**
     * Returns the sync processor of the device with this app token only while that device is
     * connected; otherwise it returns null.
     */
    fun getProcessor(appToken: String): StdBoltSyncProcessor? {
        val elemnt = StdSensorManager.get().getElemnt(appToken)
        if (elemnt != null && elemnt.isConnected) {
            return elemnt.getProcessor(StdBoltSyncProcessor::class.java)
        }
        return null
    }

    /**
     * Only these type and column pairs get text boxes in the Locals table; all other string cells
     * are read-only text.
     */
    private fun isStringEditable(column: String): Boolean {
        return when (mSelectedEntityType) {
            KEntityType.WORKOUT_PROFILE -> (column == "name")
            KEntityType.SAVED_LOCATION -> (column == "name" || column == "address")
            KEntityType.WORKOUT_ALERT -> (column == "custom_alert_text")

            else -> false
        }
    }

    /**
     * Reports the page toggle. Managers receive this object only through addCustomSyncPermission
     * in ajaxToggleHttpSyncEnabled.
     */
    override val isPermitted: Boolean
        get() = mIsHttpSyncPermitted

    /**
     * Moves an existing value to index 0 and keeps the rest in order; a missing value leaves the
     * list unchanged.
     */
    private fun moveToFront(value: String, list: MutableList<String>) {
        val idx = list.indexOf(value)
        if (idx != -1) {
            list.add(0, list.removeAt(idx))
        }
    }

    /**
     * Identifies the page by its log tag.
     */
    override fun toString(): String {
        return TAG.tag
    }

    /**
     * Declared after mSelectedEntityType, so its first prefix is ROUTE, and ajaxSelectEntityType
     * updates the prefix later. The plain tag also names temp files and is passed to sync and
     * commit calls.
     */
    val TAG = Log.LogTag("StdWebServerHtmlPage_KEntities", mSelectedEntityType.toString())
}
