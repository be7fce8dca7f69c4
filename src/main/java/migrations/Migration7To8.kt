/*
 * Upgrades from version 7 to 8 by adding a nullable protocol text column to
 * table_connection_status, which existing rows read as NULL.
 */
package migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object Migration7To8 : Migration(7, 8) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(
            """
            ALTER TABLE table_connection_status
            ADD COLUMN protocol TEXT
            """,
        )
    }
}
