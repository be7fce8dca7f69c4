/*
 * Upgrades the schema from version 2 to 3 by adding six nullable INTEGER columns to
 * connection_config.
 */
package migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object Migration2To3 : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Each column gets its own ALTER TABLE because SQLite adds only one column per statement,
        // and existing rows read NULL in every new column.
        database.execSQL("ALTER TABLE connection_config ADD COLUMN field_is_ike_supt INTEGER DEFAULT NULL")
        database.execSQL("ALTER TABLE connection_config ADD COLUMN field_is_xray_supt INTEGER DEFAULT NULL")
        database.execSQL("ALTER TABLE connection_config ADD COLUMN field_is_udp_supt INTEGER DEFAULT NULL")
        database.execSQL("ALTER TABLE connection_config ADD COLUMN field_is_tcp_supt INTEGER DEFAULT NULL")
        database.execSQL("ALTER TABLE connection_config ADD COLUMN field_is_udp_xor_supt INTEGER DEFAULT NULL")
        database.execSQL("ALTER TABLE connection_config ADD COLUMN field_is_tcp_xor_supt INTEGER DEFAULT NULL")
    }
}
