package com.brivofen.persistent

import account.Account
import android.app.Application
import android.database.sqlite.SQLiteDatabase
import app.geo.GeoInfo
import androidx.room.Room
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import location.LocationSelection
import migrations.Migration1To2
import migrations.Migration2To3
import migrations.Migration3To4
import migrations.Migration4To5
import migrations.Migration5To6
import migrations.Migration6To7
import migrations.Migration7To8
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Opens the app's Room database ("vpn-database") through its generated VpnDatabase_Impl, with the
 * migrations app/di2/DatabaseModule.kt registers.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VpnDatabaseTest {
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        app.deleteDatabase(NAME)
    }

    @After
    fun tearDown() {
        app.deleteDatabase(NAME)
    }

    private fun open(): VpnDatabase =
        Room.databaseBuilder(app, VpnDatabase::class.java, NAME)
            .addMigrations(
                Migration1To2, Migration2To3, Migration3To4, Migration4To5,
                Migration5To6, Migration6To7, Migration7To8,
            )
            .allowMainThreadQueries()
            .build()

    @Test
    fun freshDatabaseOpensAtVersion8AndDaosReadWhatWasWritten() = runBlocking {
        val db = open()
        assertNull(db.accountDao().loadAccount())
        val account = Account(1, 77L, "user@example.org", 12, "premium", 1_900_000_000_000L, 1, "play")
        db.accountDao().saveAccount(account)
        assertEquals(account, db.accountDao().getAccount().first())

        db.serverDao().saveSettings(LocationSelection(1, "de", true, false, true))
        val settings = db.serverDao().observeSettings().first()!!
        assertEquals("de", settings.selectedLocationId)
        assertTrue(settings.splitTunnel)

        assertNull(db.authTokenDao().getToken())

        assertNull(db.geolocationDao().observe().first())
        db.geolocationDao().save(GeoInfo(ip = "10.0.0.7", isoCode = "DE", country = "Germany", active = true, city = "Frankfurt"))
        val geo = db.geolocationDao().observe().first()!!
        assertEquals("DE", geo.isoCode)
        assertTrue(geo.active)
        assertEquals(8, db.openHelper.readableDatabase.version)
        db.close()
    }

    @Test
    fun databaseFromVersion7IsMigratedTo8() = runBlocking {
        // A version-8 file first, then turned back into a version-7 file: the 7->8 step in
        // migrations/ adds column `protocol` to table_connection_status, so the v7 file holds that
        // table without the column.
        open().apply { openHelper.writableDatabase; close() }
        SQLiteDatabase.openDatabase(app.getDatabasePath(NAME).path, null, SQLiteDatabase.OPEN_READWRITE).use {
            it.execSQL(
                "CREATE TABLE table_connection_status (id INTEGER NOT NULL, connection_status INTEGER NOT NULL, " +
                    "connection_id INTEGER NOT NULL, updated_at INTEGER NOT NULL, PRIMARY KEY(id))",
            )
            it.execSQL("INSERT INTO table_connection_status VALUES (1, 2, 3, 4)")
            it.execSQL("INSERT INTO account (id, backend_id, email) VALUES (1, 5, 'kept@example.org')")
            it.version = 7
        }

        val db = open()
        val sqlite = db.openHelper.writableDatabase
        assertEquals(8, sqlite.version)
        sqlite.query("SELECT protocol FROM table_connection_status WHERE id = 1").use { c ->
            assertTrue(c.moveToFirst())
            assertTrue(c.isNull(0))
        }
        assertEquals("kept@example.org", db.accountDao().loadAccount()!!.email)
        db.close()
    }

    private companion object {
        const val NAME = "vpn-database"
    }
}
