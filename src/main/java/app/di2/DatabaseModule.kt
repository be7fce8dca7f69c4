/*
 * Registers a Koin module that builds one Room VpnDatabase, stored as "vpn-database", from the
 * Android context and hands that same instance to every component that asks Koin for it.
 */
package app.di2

import androidx.room.Room
import com.brivofen.persistent.VpnDatabase
import migrations.Migration5To6
import migrations.Migration1To2
import migrations.Migration4To5
import migrations.Migration2To3
import migrations.Migration7To8
import migrations.Migration6To7
import migrations.Migration3To4
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Room picks the registered steps by their start and end versions, not by list order, and chains
 * them from the file's stored version; with no destructive fallback set, a stored version that has
 * no path through these steps makes opening the database fail.
 */
val databaseModule: Module = module {
    // Create and provide the Room database as a singleton
    single {
        // Create the Room database instance
        Room.databaseBuilder(androidContext(), VpnDatabase::class.java, "vpn-database")
            .addMigrations(
                Migration1To2,
                Migration2To3,
                Migration3To4,
                Migration4To5,
                Migration5To6,
                Migration6To7,
                Migration7To8,
            ).build()
    }
}
