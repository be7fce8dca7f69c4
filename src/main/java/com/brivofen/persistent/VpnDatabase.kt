/*
 * Declares the DAO getters of the app's Room database. Room's generated subclass supplies each
 * one, and each DAO runs its queries against this database.
 */
package com.brivofen.persistent

import androidx.room.RoomDatabase
import app.account.data2.AccountDao
import account.GeolocationDao
import account.TransactionDao
import app.model.server.ServerListDao
import app.push.SelectedServerDao
import appupdate.LastKnownAppVersionDao
import auth.AuthTokenDao
import connectionconfig.ConnectionConfigDao
import connectionstore.KeyDao
import dao.ServerDao
import data.exceptions.RalleVelDao
import push.PushPersistentDao
import servernode.ServerNodeDao

/**
 * The app's Room database (file "vpn-database", schema version 8); Room builds it through the
 * generated VpnDatabase_Impl beside it.
 */
abstract class VpnDatabase : RoomDatabase() {
    abstract fun authTokenDao(): AuthTokenDao

    /**
     * The DAO it returns declares no methods, so no table access goes through it.
     */
    abstract fun lastKnownAppVersionDao(): LastKnownAppVersionDao

    abstract fun serverDao(): ServerDao

    abstract fun serverNodeDao(): ServerNodeDao

    abstract fun serverListDao(): ServerListDao

    abstract fun accountDao(): AccountDao

    abstract fun transactionDao(): TransactionDao

    abstract fun geolocationDao(): GeolocationDao

    abstract fun ralleVelDao(): RalleVelDao

    abstract fun connectionConfigDao(): ConnectionConfigDao

    abstract fun pushPersistentDao(): PushPersistentDao

    abstract fun selectedServerDao(): SelectedServerDao

    /**
     * Despite its name, this returns KeyDao, the DAO that
     * connectionconfig.ConnectionConfigRepository uses for the connection_config rows.
     */
    abstract fun settingsDao(): KeyDao
}
