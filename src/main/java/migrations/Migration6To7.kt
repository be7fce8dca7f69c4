/*
 * Rebuilds vpn_global_config for version 7 without max_connection_duration, using the same create,
 * copy, drop and rename order as the version 4 step. Most text columns now default to an empty
 * string and is_premium defaults to 0. app_preset stays required with no default.
 */
package migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object Migration6To7 : Migration(6, 7) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("""
            CREATE TABLE vpn_global_config_new (
                id INTEGER PRIMARY KEY NOT NULL,
                app_name TEXT NOT NULL DEFAULT '',
                url TEXT NOT NULL DEFAULT '',
                creepy TEXT NOT NULL DEFAULT '',
                version_name TEXT NOT NULL DEFAULT '',
                connection_config_route TEXT NOT NULL DEFAULT '',
                v2ray_check_connection_url TEXT NOT NULL DEFAULT '',
                geolocation TEXT,  -- JSON или другой сериализованный формат
                token_flow TEXT,
                exclusions_flow TEXT,
                is_premium INTEGER NOT NULL DEFAULT 0,
                app_preset TEXT NOT NULL
            )
            """)
        
        // max_connection_duration is left out of both lists, so its values are discarded.
        // app_preset copies directly because the version 4 table already made it NOT NULL.
        database.execSQL("""
            INSERT INTO vpn_global_config_new (
                id, app_name, url, creepy, version_name, 
                connection_config_route, v2ray_check_connection_url, 
                geolocation, token_flow, exclusions_flow, 
                is_premium, app_preset
            )
            SELECT 
                id, app_name, url, creepy, version_name, 
                connection_config_route, v2ray_check_connection_url, 
                geolocation, token_flow, exclusions_flow, 
                is_premium, app_preset
            FROM vpn_global_config
            """)
        
        // Dropping and renaming only after the copy keeps the rows readable until they are in the
        // new table, and frees the original name for the rename.
        database.execSQL("DROP TABLE vpn_global_config")
        database.execSQL("ALTER TABLE vpn_global_config_new RENAME TO vpn_global_config")
    }
}
