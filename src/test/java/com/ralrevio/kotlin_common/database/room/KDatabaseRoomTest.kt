package com.ralrevio.kotlin_common.database.room

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import com.ralrevio.kotlin_common.KAApp
import com.ralrevio.kotlin_common.KAppInfo
import com.ralrevio.kotlin_common.database.entity.KCloudDeviceOdometerLog
import com.ralrevio.kotlin_common.database.entity.KCloudSavedLocation
import com.ralrevio.kotlin_common.database.room.converters.ListConverters
import com.ralrevio.kotlin_common.database.room.migration.KMigration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KDatabaseRoomTest {

    private val app: Application get() = RuntimeEnvironment.getApplication()

    /** The app's start with the Room manager on its database file, stopped after [test]. */
    private fun withStartedApp(test: suspend () -> Unit) = runBlocking {
        val kApp = KAApp.init(app, KAppInfo("1", "1", true), listOf(KDatabaseManagerRoom()), listOf())
        kApp.start()
        try {
            test()
        } finally {
            kApp.stop()
        }
    }

    /** The app's start with the Room manager on its database file: a committed entity is found again by token and by db id. */
    @Test
    fun committedEntityIsFoundByTokenAndByDbId() = withStartedApp {
        val location = KCloudSavedLocation.Local.create(7L)
        location.commitLocal(null, "test")
        val token = location.token!!

        assertEquals(location.id, KCloudSavedLocation.Local.queryToken(token)?.id)
        assertEquals(token, KCloudSavedLocation.Local.queryDbId(location.id)?.token)
        assertEquals(listOf(location.id), KCloudSavedLocation.Local.queryAll(7L).map { it.id })
        assertNull(KCloudSavedLocation.Local.queryToken("$token-other"))
    }

    /** Odometer logs asked for by user id come back for that user alone, not for every user. */
    @Test
    fun odometerLogsOfOneUserLeaveOutOtherUsers() = withStartedApp {
        val mine = KCloudDeviceOdometerLog.Local.create(7L)
        mine.commitLocal(null, "test")
        KCloudDeviceOdometerLog.Local.create(8L).commitLocal(null, "test")

        assertEquals(listOf(mine.id), KCloudDeviceOdometerLog.Local.queryAll(7L).map { it.id })
    }

    /** A string list stored by ListConverters reads back as it was, the empty list included. */
    @Test
    fun stringListsReadBackAsStored() {
        val converters = ListConverters()
        for (list in listOf(emptyList<String>(), listOf("a"), listOf("a", "b"))) {
            assertEquals(list, converters.stringToStringList(converters.fromStringListToString(list)))
        }
    }

    /** Every migration from version 1 runs, and Room then finds the schema it validates at version 24. */
    @Test
    fun migrationsBringAVersion1FileToVersion24() {
        val file = app.getDatabasePath("migrate.db")
        file.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { it.version = 1 }
        @Suppress("UNCHECKED_CAST")
        val migrations = KDatabaseManagerRoom::class.java.getDeclaredMethod("getMigrations")
            .apply { isAccessible = true }.invoke(KDatabaseManagerRoom()) as List<KMigration>

        val db = Room.databaseBuilder(app, KDatabase::class.java, file.absolutePath)
            .addMigrations(*migrations.toTypedArray()).build()
        try {
            assertEquals(KDatabaseManagerRoom.DB_VERSION, db.openHelper.writableDatabase.version)
        } finally {
            db.close()
        }
    }
}
