/*
 * Builds a version 1 engine database by hand with plain SQLite, then opens it through Room with
 * migrations 1 to 9 in chain order and checks the result. Rows written at version 1 must survive
 * in vpn_global_config, connection_config and table_connection_status. Columns added later must
 * hold the migrations' defaults, empty strings or NULL, and vpn_stats must exist with no rows.
 * Room runs the chain only when it first opens the file.
 */
package migrations

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import com.renleno.persistent.VpnLibraryDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w411dp-h891dp-xxhdpi")
class EngineMigrationsTest {

    /** The engine's tables as version 1 had them, read back from the v9 schema through the migrations. */
    private val version1 = listOf(
        "CREATE TABLE `table_connection_status` (`id` INTEGER NOT NULL, `connection_status` INTEGER NOT NULL, `connection_id` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`id`))",
        "CREATE TABLE `vpn_protocol` (`id` INTEGER NOT NULL, `selected_protocol` TEXT NOT NULL, PRIMARY KEY(`id`))",
        "CREATE TABLE `connection_config` (`id` INTEGER NOT NULL, `node_id` INTEGER NOT NULL, `ip_address` TEXT NOT NULL, `host` TEXT NOT NULL, `scheme` TEXT NOT NULL, `shared_key` TEXT NOT NULL, `ca` TEXT, `ovpn_tcp_port` INTEGER, `ovpn_udp_port` INTEGER, `ss_port` INTEGER NOT NULL, `proxy_port` INTEGER NOT NULL, `city` TEXT NOT NULL, `access_user` TEXT NOT NULL, `access_key` TEXT NOT NULL, `public_key` TEXT, `private_key` TEXT, `expire_seconds` INTEGER NOT NULL, `ovpn_config` TEXT, `wireguard_config` TEXT, `xray_config` TEXT, PRIMARY KEY(`id`))",
        "CREATE TABLE `vpn_config` (`id` INTEGER NOT NULL, `is_enumeration_available` INTEGER NOT NULL, `all_protocols` TEXT NOT NULL, `default_enumeration_rule` TEXT NOT NULL, `geolocation_rules` TEXT NOT NULL, PRIMARY KEY(`id`))",
        "CREATE TABLE `vpn_global_config` (`id` INTEGER NOT NULL, `app_name` TEXT NOT NULL, `max_connection_duration` INTEGER NOT NULL, `url` TEXT NOT NULL, `creepy` TEXT NOT NULL, `version_name` TEXT NOT NULL, `connection_config_route` TEXT NOT NULL, `v2ray_check_connection_url` TEXT NOT NULL, `geolocation` TEXT, `token_flow` TEXT, `exclusions_flow` TEXT, `is_premium` INTEGER NOT NULL, PRIMARY KEY(`id`))",
    )

    @Test
    fun aVersion1DatabaseOpensAtVersion9WithItsRowsAndTheMigrationsDefaults() {
        val app = RuntimeEnvironment.getApplication()
        // A file left by an earlier run is deleted so that the CREATE TABLE statements start on an
        // empty file; mkdirs covers a missing databases directory.
        val file = app.getDatabasePath("engine_v1.db").apply { parentFile?.mkdirs(); delete() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            version1.forEach(old::execSQL)
            // Values follow column order: id 1, app_name, max_connection_duration 3600, url,
            // creepy, version_name, connection_config_route, v2ray_check_connection_url,
            // geolocation NULL, token_flow, exclusions_flow NULL, is_premium 1.
            old.execSQL(
                "INSERT INTO vpn_global_config VALUES (1, ?, 3600, ?, ?, ?, ?, ?, NULL, ?, NULL, 1)",
                arrayOf("app", "https://api.example", "c", "1.0", "/route", "https://check.example", "token"),
            )
            // Only the NOT NULL columns are named; ca, the OpenVPN ports, the keys and the three
            // config texts stay NULL.
            old.execSQL(
                "INSERT INTO connection_config (id, node_id, ip_address, host, scheme, shared_key, ss_port, proxy_port, city, access_user, access_key, expire_seconds) " +
                    "VALUES (7, 70, ?, ?, ?, ?, 8388, 1080, ?, ?, ?, 600)",
                arrayOf("10.0.0.7", "node.example", "ikev2", "psk", "Oslo", "user", "key"),
            )
            // Status row: id 1, status 2, connection_id 7 pointing at the config row above,
            // updated_at 1000.
            old.execSQL("INSERT INTO table_connection_status VALUES (1, 2, 7, 1000)")
            // Room reads this header version to decide which migrations to run, so the chain
            // starts at Migration1To2.
            old.version = 1
        }

        // As StartConfig opens it.
        val database = Room.databaseBuilder(app, VpnLibraryDatabase::class.java, file.absolutePath)
            .addMigrations(
                Migration1To2, Migration2To3, Migration3To4, Migration4To5,
                Migration5To6, Migration6To7, Migration7To8, Migration8To9,
            )
            .allowMainThreadQueries()
            .build()
        try {
            // Opening the helper is what runs the migrations; build() alone does not touch the
            // file.
            val db = database.openHelper.readableDatabase
            assertEquals(9, db.version)
            // The two columns added later come back as empty strings, and is_premium 1 reads back
            // as the string 1.
            db.query("SELECT app_name, url, v2ray_check_connection_url, token_flow, is_premium, v2ray_check_connection_url_dup, app_preset FROM vpn_global_config WHERE id = 1").use { c ->
                assertTrue(c.moveToFirst())
                assertEquals(
                    listOf("app", "https://api.example", "https://check.example", "token", "1", "", ""),
                    (0 until c.columnCount).map { c.getString(it) },
                )
            }
            db.query("SELECT host, city, field_is_ike_supt, field_is_xray_supt, field_is_udp_supt, field_is_tcp_supt, field_is_udp_xor_supt, field_is_tcp_xor_supt FROM connection_config WHERE id = 7").use { c ->
                assertTrue(c.moveToFirst())
                assertEquals(listOf("node.example", "Oslo"), listOf(c.getString(0), c.getString(1)))
                // Every support flag that later versions add to connection_config is NULL for the
                // migrated row.
                assertTrue((2 until c.columnCount).all { c.isNull(it) })
            }
            db.query("SELECT connection_status, connection_id, protocol FROM table_connection_status WHERE id = 1").use { c ->
                assertTrue(c.moveToFirst())
                assertEquals(listOf(2, 7), listOf(c.getInt(0), c.getInt(1)))
                // protocol is a column added later and stays NULL for the old row.
                assertTrue(c.isNull(2))
            }
            // vpn_stats is created by the migrations and starts with no rows.
            db.query("SELECT COUNT(*) FROM vpn_stats").use { c -> assertTrue(c.moveToFirst()); assertEquals(0, c.getInt(0)) }
        } finally {
            // Closed in finally so the database is released even when an assertion fails.
            database.close()
        }
    }
}
