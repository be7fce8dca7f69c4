/*
 * Collects the context, logger and encryptor through chained setters. start() checks the required
 * ones, opens the Room database with the migrations from Migration1To2 to Migration8To9, and
 * installs a new Engine in DataServices. The engine gets a factory that builds the
 * connection-config repository from a config fetcher, the database's config DAO and the shared log
 * interceptor.
 */
package dataservices

import android.content.Context
import androidx.room.Room
import app.connectionconfig.ConnectionConfigRepositoryImpl
import app.crypto.AesDecryptor
import com.renleno.persistent.VpnLibraryDatabase
import migrations.Migration1To2
import migrations.Migration2To3
import migrations.Migration3To4
import migrations.Migration4To5
import migrations.Migration5To6
import migrations.Migration6To7
import migrations.Migration7To8
import migrations.Migration8To9
import config.ServerConfigFetcher
import encryption.EncryptProvider
import logging.LogInterceptor
import network.NetworkClient

/**
 * Starts the VPN engine: opens its database and builds the features DataServices hands out.
 */
class StartConfig {
    private var context: Context? = null
    /**
     * Defaults to a no-op, so setting a logger is optional.
     */
    private var logger: (String, List<String>) -> Unit = { _, _ -> }
    private var encryptor: EncryptProvider? = null

    /**
     * Keeps the application context, so the engine does not hold on to an Activity.
     */
    fun setContext(context: Context): StartConfig = apply { this.context = context.applicationContext }

    fun setLogger(logger: (String, List<String>) -> Unit): StartConfig = apply { this.logger = logger }

    fun setEncryptor(encryptor: EncryptProvider): StartConfig = apply { this.encryptor = encryptor }

    fun start() {
        // Both checks throw IllegalStateException before anything is built.
        val context = checkNotNull(context) { "StartConfig.setContext is required" }
        val encryptor = checkNotNull(encryptor) { "StartConfig.setEncryptor is required" }
        val logInterceptor = LogInterceptor(logger)
        // Room applies the migrations step by step; a stored database with no migration path to
        // the current version makes Room throw when it is first opened.
        val database = Room.databaseBuilder(context, VpnLibraryDatabase::class.java, DATABASE_NAME)
            .addMigrations(
                Migration1To2, Migration2To3, Migration3To4, Migration4To5,
                Migration5To6, Migration6To7, Migration7To8, Migration8To9,
            )
            .build()
        DataServices.install(
            Engine(context, database, logInterceptor) { globalConfigFeature ->
                ConnectionConfigRepositoryImpl(
                    ServerConfigFetcher(context, NetworkClient(), AesDecryptor(), globalConfigFeature, encryptor),
                    database.getConnectionConfigDao(),
                    logInterceptor
                )
            }
        )
    }

    private companion object {
        const val DATABASE_NAME = "vpn_library_database"
    }
}
