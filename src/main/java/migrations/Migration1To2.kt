/*
 * Upgrades the Room schema from version 1 to 2 by adding two nullable text columns to
 * vpn_global_config.
 */
package migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object Migration1To2 : Migration(1, 2) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE `vpn_global_config` ADD COLUMN `connection_config_fvp_header` TEXT")
        db.execSQL("ALTER TABLE `vpn_global_config` ADD COLUMN `connection_config_uuid_header` TEXT")
    }
}
