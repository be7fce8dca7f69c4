package app.di2

import androidx.room.Room
import com.brivofen.persistent.VpnDatabase
import migrations.FifthMigration
import migrations.FirstMigration
import migrations.FourthMigration
import migrations.SecondMigration
import migrations.SeventhMigration
import migrations.SixthMigration
import migrations.ThirdMigration
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Room needs a migration for every schema step between the installed and the current version, and
 * opening an upgraded database fails if one is missing. Renaming "vpn-database" would open a new,
 * empty file.
 */
val databaseModule: Module = module {
    // Create and provide the Room database as a singleton
    single {
        // Create the Room database instance
        Room.databaseBuilder(androidContext(), VpnDatabase::class.java, "vpn-database")
            .addMigrations(
                FirstMigration,
                SecondMigration,
                ThirdMigration,
                FourthMigration,
                FifthMigration,
                SixthMigration,
                SeventhMigration,
            ).build()
    }
}
