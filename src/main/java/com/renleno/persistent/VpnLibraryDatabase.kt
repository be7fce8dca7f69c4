package com.renleno.persistent

import ads.state.MutableStateHolder
import androidx.room.RoomDatabase
import app.connection.ConnectionStatusDao
import app.data.dao.ConnectionConfigDataSource
import app.storage.VpnDao
import app.storage.VpnGlobalDao
import stats.VpnStatsDao

/**
 * The engine's Room database (version 9); the DAO getters are the ones VpnLibraryDatabase_Impl
 * implements.
 */
abstract class VpnLibraryDatabase : RoomDatabase() {
    abstract fun getConnectionStatusDao(): ConnectionStatusDao

    /** The `vpn_protocol` DAO. */
    abstract fun getVpnProtocolDao(): MutableStateHolder

    /** The `connection_config` DAO. */
    abstract fun getConnectionConfigDao(): ConnectionConfigDataSource

    abstract fun getVpnConfigDao(): VpnDao

    abstract fun getVpnGlobalConfigDao(): VpnGlobalDao

    abstract fun getVpnStatsDao(): VpnStatsDao
}
