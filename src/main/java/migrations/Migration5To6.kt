/*
 * Upgrades from version 5 to 6 by adding connection_count to vpn_stats; NOT NULL needs DEFAULT 0,
 * which existing rows receive.
 */
package migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object Migration5To6 : Migration(5, 6) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(
            """
            ALTER TABLE vpn_stats
            ADD COLUMN connection_count INTEGER NOT NULL DEFAULT 0
            """,
        )
    }
}
