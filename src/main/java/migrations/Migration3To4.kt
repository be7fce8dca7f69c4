/*
 * Rebuilds vpn_global_config for version 4 with a new required app_preset column. The steps run in
 * order: create a replacement table, copy rows into it, drop the original and rename the
 * replacement. The new table lists no header columns from version 2, so they do not exist after
 * this step.
 */
package migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object Migration3To4 : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(
            """
            CREATE TABLE VpnGlobalConfigPersistent_new (
                id INTEGER PRIMARY KEY NOT NULL,
                app_name TEXT NOT NULL,
                max_connection_duration INTEGER NOT NULL,
                url TEXT NOT NULL,
                creepy TEXT NOT NULL,
                version_name TEXT NOT NULL,
                connection_config_route TEXT NOT NULL,
                v2ray_check_connection_url TEXT NOT NULL,
                geolocation TEXT,
                token_flow TEXT,
                exclusions_flow TEXT,
                is_premium INTEGER NOT NULL,
                app_preset TEXT NOT NULL DEFAULT ''
            )
        """,
        )
        // Copies each row by explicit column list and writes an empty string as app_preset. The
        // SELECT list must match the INSERT list in count and order.
        database.execSQL(
            """
            INSERT INTO VpnGlobalConfigPersistent_new (
                id, app_name, max_connection_duration, url, creepy, version_name,
                connection_config_route, v2ray_check_connection_url, geolocation,
                token_flow, exclusions_flow, is_premium, app_preset
            )
            SELECT 
                id, app_name, max_connection_duration, url, creepy, version_name,
                connection_config_route, v2ray_check_connection_url, geolocation,
                token_flow, exclusions_flow, is_premium, ''
            FROM vpn_global_config
        """,
        )
        // The drop must come after the copy, or the rows would be gone before being read, and
        // before the rename, which needs the name free.
        database.execSQL("DROP TABLE vpn_global_config")
        database.execSQL("ALTER TABLE VpnGlobalConfigPersistent_new RENAME TO vpn_global_config")
    }
}
