/*
 * Upgrades from version 4 to 5 by adding the vpn_stats table; IF NOT EXISTS leaves an existing
 * table untouched.
 */
package migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object Migration4To5 : Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(
            """
            CREATE TABLE IF NOT EXISTS vpn_stats (
                id INTEGER NOT NULL PRIMARY KEY,
                max_connect_duration INTEGER NOT NULL
            )
        """,
        )
    }
}
