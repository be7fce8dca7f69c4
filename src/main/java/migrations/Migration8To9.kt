/*
 * Upgrades from version 8 to 9 by adding a required text column to vpn_global_config, filled with
 * empty strings.
 */
package migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object Migration8To9 : Migration(8, 9) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE `vpn_global_config` ADD COLUMN `v2ray_check_connection_url_dup` TEXT NOT NULL DEFAULT ''")
    }
}
