/*
 * Implements the concrete VpnDatabase on Room: it declares how the twelve tables are created,
 * dropped and checked against the expected schema, and it hands out thirteen DAO objects. When
 * Room opens the database it uses the delegate from createOpenDelegate, which creates the tables,
 * records the identity hash, starts the invalidation tracker and validates each table's shape. The
 * same twelve table names appear in four places: the create and drop SQL, the schema check, the
 * invalidation tracker and clearAllTables. A table added or renamed must change in all four. Each
 * DAO is built lazily on first request with this database as its argument, and every later call
 * reuses it.
 */
package com.brivofen.persistent

import app.account.data2.AccountDao
import account.AccountDaoImpl
import account.GeolocationDao
import account.GeolocationDaoImpl
import account.TransactionDao
import app.transactions.TransactionDaoImpl
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import data.exceptions.AppExceptionDao
import data.exceptions.RalleVelDao
import appupdate.LastKnownAppVersionDao
import appupdate.LastKnownAppVersionDaoImpl
import auth.AuthTokenDao
import auth.AuthTokenDaoImpl
import connectionconfig.ConnectionConfigDao
import connectionconfig.ConnectionConfigDaoImpl
import push.PushPersistentDao
import app.push.PushPersistentDao as PushPersistentDaoImpl
import app.model.server.ServerListDao
import app.model.server.ServerListDaoImpl
import app.push.SelectedServerDao
import selectedserver.SelectedServerDaoImpl
import dao.ServerDao
import dao.SettingsDaoImpl
import servernode.ServerNodeDao
import servernode.ServerNodeDaoImpl
import connectionstore.KeyDao
import connectionstore.ConnectionConfigDao as KeyDaoImpl
import kotlin.reflect.KClass

/**
 * Each DAO field below wraps a Kotlin lazy, which by default is synchronized. Concurrent first
 * callers therefore get one shared instance, and the DAO is never built until its accessor is
 * first called.
 */
class VpnDatabase_Impl : VpnDatabase() {
  /**
   * Holds the AuthTokenDaoImpl that authTokenDao() returns.
   */
  private val dao = lazy { createAuthTokenDao() }

  private val dao_1 = lazy { createLastKnownAppVersionDao() }

  /**
   * Built by createServerDao, which constructs a SettingsDaoImpl, and exposed through serverDao()
   * typed as ServerDao.
   */
  private val dao_2 = lazy { createServerDao() }

  private val dao_3 = lazy { createServerNodeDao() }

  private val dao_4 = lazy { createAccountDao() }

  private val dao_5 = lazy { createTransactionDao() }

  private val dao_6 = lazy { createGeolocationDao() }

  /**
   * Built by createRalleVelDao and exposed through ralleVelDao().
   */
  private val dao_7 = lazy { createRalleVelDao() }

  private val dao_8 = lazy { createConnectionConfigDao() }

  private val dao_9 = lazy { createPushPersistentDao() }

  private val dao_10 = lazy { createSelectedServerDao() }

  /**
   * Built by createSettingsDao as a KeyDaoImpl, the imported alias of
   * connectionstore.ConnectionConfigDao, and exposed through settingsDao() typed as KeyDao.
   */
  private val dao_11 = lazy { createSettingsDao() }

  /**
   * This is the only DAO constructed inline rather than through a private create function. Its
   * accessor, serverListDao(), sits between serverNodeDao() and accountDao() even though the field
   * is numbered last.
   */
  private val dao_12 = lazy { ServerListDaoImpl(this) }

  /**
   * Returns the delegate Room uses during open, with schema version 8 and two hash strings. The
   * first string must equal the identity_hash that createAllTables writes into room_master_table.
   * If the schema changes without both being updated, the stored and expected hashes will disagree
   * when the database is opened.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(8,
        "8f48ccb707d9be92242ba1d95b993a6c", "b5299c5d3102cbf7ba7a533a052e833e") {
      // Runs only when the database file is new. Every column's type and nullability here must
      // match the TableInfo built for it in onValidateSchema, or validation fails on the next
      // open. IF NOT EXISTS makes a repeated run leave existing tables and rows alone.
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `auth_token` (`id` INTEGER NOT NULL, `token` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `last_known_app_version` (`id` INTEGER NOT NULL, `version_for_feedback` TEXT, `available_new_version` TEXT, `available_new_url` TEXT, PRIMARY KEY(`id`))")
        // server and server_node share their first eight columns. server adds node_id, is_torrent
        // and has_ads, and server_node adds server_id. No foreign key links the two tables, which
        // matches the empty foreign-key sets in validation.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `server` (`id` INTEGER NOT NULL, `country_code` TEXT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `load` REAL NOT NULL, `is_ike2_node_switch_available` INTEGER NOT NULL, `nearest` INTEGER NOT NULL, `favourite` INTEGER NOT NULL, `node_id` INTEGER NOT NULL, `is_torrent` INTEGER NOT NULL, `has_ads` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `server_node` (`id` INTEGER NOT NULL, `country_code` TEXT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `load` REAL NOT NULL, `is_ike2_node_switch_available` INTEGER NOT NULL, `nearest` INTEGER NOT NULL, `favourite` INTEGER NOT NULL, `server_id` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `selected_server` (`id` INTEGER NOT NULL, `connected` TEXT NOT NULL, `last_used_server` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `settings` (`id` INTEGER NOT NULL, `selected_location` TEXT NOT NULL, `autoconnect` INTEGER NOT NULL, `reconnect` INTEGER NOT NULL, `exceptions` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `geolocation` (`id` INTEGER NOT NULL, `ip` TEXT NOT NULL, `iso_code` TEXT NOT NULL, `country` TEXT NOT NULL, `is_protected` INTEGER NOT NULL, `city` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // app_exceptions is keyed by a TEXT id, not an integer, and stores the icon as a BLOB, so
        // each row carries raw image bytes.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `app_exceptions` (`id` TEXT NOT NULL, `icon` BLOB NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `account` (`id` INTEGER NOT NULL, `backend_id` INTEGER NOT NULL, `email` TEXT NOT NULL, `access_days_left` INTEGER, `access_type` TEXT, `ends_at` INTEGER, `subscription_offer_access_month` INTEGER, `subscription_gateway_key` TEXT, PRIMARY KEY(`id`))")
        // transactions uses product_id as its TEXT primary key, so at most one row exists per
        // product. All other columns may be null.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `transactions` (`product_id` TEXT NOT NULL, `user_id` TEXT, `token` TEXT, `gateway` TEXT, `currency` TEXT, `recurring` INTEGER, `is_trial` TEXT, PRIMARY KEY(`product_id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `push_persistent` (`id` INTEGER NOT NULL, `active_token` TEXT, `locale` TEXT NOT NULL, `geo` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // connection_config is the only table with AUTOINCREMENT. SQLite then never reuses the id
        // of a deleted row, and a null id on insert gets the next one. The id carries no NOT NULL,
        // which is why validation marks it notNull false.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `connection_config` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT NOT NULL, `config` TEXT NOT NULL, `field_ovpn_available` INTEGER, `field_xray_available` INTEGER, `field_order_id` TEXT)")
        // Room's bookkeeping table holds the schema identity hash so a later open can detect a
        // schema mismatch.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on the fixed row id 42 keeps exactly one hash row, even if this method
        // runs more than once.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8f48ccb707d9be92242ba1d95b993a6c')")
      }

      // Drops the same twelve tables that createAllTables creates, but not room_master_table. Room
      // calls this before recreating the schema when it discards data instead of migrating.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `auth_token`")
        connection.execSQL("DROP TABLE IF EXISTS `last_known_app_version`")
        connection.execSQL("DROP TABLE IF EXISTS `server`")
        connection.execSQL("DROP TABLE IF EXISTS `server_node`")
        connection.execSQL("DROP TABLE IF EXISTS `selected_server`")
        connection.execSQL("DROP TABLE IF EXISTS `settings`")
        connection.execSQL("DROP TABLE IF EXISTS `geolocation`")
        connection.execSQL("DROP TABLE IF EXISTS `app_exceptions`")
        connection.execSQL("DROP TABLE IF EXISTS `account`")
        connection.execSQL("DROP TABLE IF EXISTS `transactions`")
        connection.execSQL("DROP TABLE IF EXISTS `push_persistent`")
        connection.execSQL("DROP TABLE IF EXISTS `connection_config`")
      }

      // Left empty, so a newly created database starts with every table empty and no seed rows.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Starts the invalidation tracker on each open, so queries observing these tables are
      // notified when writes change them.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Runs before any migration so that Room's FTS sync triggers cannot fire while tables are
      // being altered. None of the twelve tables declared here is an FTS table.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // Left empty, so nothing extra runs after a migration completes.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // For each table, builds the expected TableInfo, reads the actual shape from SQLite with
      // read(connection, name), and compares the two. It returns at the first mismatch, so the
      // tables after a failing one are not checked in that pass. The TableInfo.Column arguments
      // are name, SQL type, notNull, primary-key position (0 = not in the key, 1 = first key
      // column), default value and origin.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsAuthToken: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Example: id is INTEGER, notNull true and key position 1, which matches `id INTEGER NOT
        // NULL` with PRIMARY KEY(`id`) in createAllTables.
        _columnsAuthToken.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAuthToken.put("token", TableInfo.Column("token", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAuthToken: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAuthToken: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAuthToken: TableInfo = TableInfo("auth_token", _columnsAuthToken, _foreignKeysAuthToken, _indicesAuthToken)
        val _existingAuthToken: TableInfo = read(connection, "auth_token")
        // Equality covers columns, foreign keys and indices. A table with an extra column or a
        // changed nullability therefore fails here.
        if (!_infoAuthToken.equals(_existingAuthToken)) {
          // The message names the table and an entity class, then prints the expected and found
          // TableInfo. trimMargin strips each line up to and including its leading pipe.
          return RoomOpenDelegate.ValidationResult(false, """
              |auth_token(com.brivofen.persistent.persistent.auth.AuthTokenPersistent).
              | Expected:
              |${_infoAuthToken}
              | Found:
              |${_existingAuthToken}
              """.trimMargin())
        }
        // All three columns after id are nullable TEXT (notNull false), so a stored row may hold
        // only its id.
        val _columnsLastKnownAppVersion: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsLastKnownAppVersion.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLastKnownAppVersion.put("version_for_feedback", TableInfo.Column("version_for_feedback", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLastKnownAppVersion.put("available_new_version", TableInfo.Column("available_new_version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLastKnownAppVersion.put("available_new_url", TableInfo.Column("available_new_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLastKnownAppVersion: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLastKnownAppVersion: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoLastKnownAppVersion: TableInfo = TableInfo("last_known_app_version", _columnsLastKnownAppVersion, _foreignKeysLastKnownAppVersion, _indicesLastKnownAppVersion)
        val _existingLastKnownAppVersion: TableInfo = read(connection, "last_known_app_version")
        if (!_infoLastKnownAppVersion.equals(_existingLastKnownAppVersion)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |last_known_app_version(com.brivofen.persistent.persistent.appupdate.LastKnownAppVersionPersistent).
              | Expected:
              |${_infoLastKnownAppVersion}
              | Found:
              |${_existingLastKnownAppVersion}
              """.trimMargin())
        }
        // The server table has eleven columns. load is the only REAL column; the boolean-looking
        // flags are stored as INTEGER, as SQLite has no boolean type.
        val _columnsServer: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsServer.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServer.put("country_code", TableInfo.Column("country_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServer.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServer.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServer.put("load", TableInfo.Column("load", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServer.put("is_ike2_node_switch_available", TableInfo.Column("is_ike2_node_switch_available", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServer.put("nearest", TableInfo.Column("nearest", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServer.put("favourite", TableInfo.Column("favourite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServer.put("node_id", TableInfo.Column("node_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServer.put("is_torrent", TableInfo.Column("is_torrent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServer.put("has_ads", TableInfo.Column("has_ads", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysServer: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesServer: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoServer: TableInfo = TableInfo("server", _columnsServer, _foreignKeysServer, _indicesServer)
        val _existingServer: TableInfo = read(connection, "server")
        if (!_infoServer.equals(_existingServer)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |server(com.brivofen.persistent.persistent.server.ServerPersistent).
              | Expected:
              |${_infoServer}
              | Found:
              |${_existingServer}
              """.trimMargin())
        }
        // Same first eight columns as server, ending in server_id rather than node_id and the two
        // extra flags. The two blocks must be edited separately.
        val _columnsServerNode: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsServerNode.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServerNode.put("country_code", TableInfo.Column("country_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServerNode.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServerNode.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServerNode.put("load", TableInfo.Column("load", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServerNode.put("is_ike2_node_switch_available", TableInfo.Column("is_ike2_node_switch_available", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServerNode.put("nearest", TableInfo.Column("nearest", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServerNode.put("favourite", TableInfo.Column("favourite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServerNode.put("server_id", TableInfo.Column("server_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysServerNode: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesServerNode: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoServerNode: TableInfo = TableInfo("server_node", _columnsServerNode, _foreignKeysServerNode, _indicesServerNode)
        val _existingServerNode: TableInfo = read(connection, "server_node")
        if (!_infoServerNode.equals(_existingServerNode)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |server_node(com.brivofen.persistent.persistent.server.ServerNodePersistent).
              | Expected:
              |${_infoServerNode}
              | Found:
              |${_existingServerNode}
              """.trimMargin())
        }
        // connected is a non-null TEXT column and last_used_server a non-null INTEGER, so every
        // row must supply both.
        val _columnsSelectedServer: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSelectedServer.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSelectedServer.put("connected", TableInfo.Column("connected", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSelectedServer.put("last_used_server", TableInfo.Column("last_used_server", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSelectedServer: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSelectedServer: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSelectedServer: TableInfo = TableInfo("selected_server", _columnsSelectedServer, _foreignKeysSelectedServer, _indicesSelectedServer)
        val _existingSelectedServer: TableInfo = read(connection, "selected_server")
        if (!_infoSelectedServer.equals(_existingSelectedServer)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |selected_server(com.brivofen.persistent.persistent.server.SelectedServerPersistent).
              | Expected:
              |${_infoSelectedServer}
              | Found:
              |${_existingSelectedServer}
              """.trimMargin())
        }
        // All five settings columns are NOT NULL, so a row cannot be stored with any of them
        // missing.
        val _columnsSettings: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSettings.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSettings.put("selected_location", TableInfo.Column("selected_location", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSettings.put("autoconnect", TableInfo.Column("autoconnect", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSettings.put("reconnect", TableInfo.Column("reconnect", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSettings.put("exceptions", TableInfo.Column("exceptions", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSettings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSettings: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSettings: TableInfo = TableInfo("settings", _columnsSettings, _foreignKeysSettings, _indicesSettings)
        val _existingSettings: TableInfo = read(connection, "settings")
        if (!_infoSettings.equals(_existingSettings)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |settings(com.brivofen.persistent.persistent.settings.SettingsPersistent).
              | Expected:
              |${_infoSettings}
              | Found:
              |${_existingSettings}
              """.trimMargin())
        }
        // Every geolocation column is required, including city and ip.
        val _columnsGeolocation: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsGeolocation.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGeolocation.put("ip", TableInfo.Column("ip", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGeolocation.put("iso_code", TableInfo.Column("iso_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGeolocation.put("country", TableInfo.Column("country", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGeolocation.put("is_protected", TableInfo.Column("is_protected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGeolocation.put("city", TableInfo.Column("city", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGeolocation: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGeolocation: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoGeolocation: TableInfo = TableInfo("geolocation", _columnsGeolocation, _foreignKeysGeolocation, _indicesGeolocation)
        val _existingGeolocation: TableInfo = read(connection, "geolocation")
        if (!_infoGeolocation.equals(_existingGeolocation)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |geolocation(com.brivofen.persistent.persistent.geolocation.GeolocationPersistent).
              | Expected:
              |${_infoGeolocation}
              | Found:
              |${_existingGeolocation}
              """.trimMargin())
        }
        // The local variables are named RalleVel, but the table they check is app_exceptions. The
        // id is TEXT with key position 1, matching the TEXT primary key in createAllTables.
        val _columnsRalleVel: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRalleVel.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRalleVel.put("icon", TableInfo.Column("icon", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRalleVel.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysRalleVel: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRalleVel: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoRalleVel: TableInfo = TableInfo("app_exceptions", _columnsRalleVel, _foreignKeysRalleVel, _indicesRalleVel)
        val _existingRalleVel: TableInfo = read(connection, "app_exceptions")
        if (!_infoRalleVel.equals(_existingRalleVel)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |app_exceptions(com.brivofen.persistent.persistent.eppexceptions.RalleVelPersistent).
              | Expected:
              |${_infoRalleVel}
              | Found:
              |${_existingRalleVel}
              """.trimMargin())
        }
        // The id, backend_id and email columns are required. The five columns from
        // access_days_left onward are nullable, so an account row can exist with no access or
        // subscription data.
        val _columnsAccount: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAccount.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAccount.put("backend_id", TableInfo.Column("backend_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAccount.put("email", TableInfo.Column("email", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAccount.put("access_days_left", TableInfo.Column("access_days_left", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAccount.put("access_type", TableInfo.Column("access_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAccount.put("ends_at", TableInfo.Column("ends_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAccount.put("subscription_offer_access_month", TableInfo.Column("subscription_offer_access_month", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAccount.put("subscription_gateway_key", TableInfo.Column("subscription_gateway_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAccount: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAccount: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAccount: TableInfo = TableInfo("account", _columnsAccount, _foreignKeysAccount, _indicesAccount)
        val _existingAccount: TableInfo = read(connection, "account")
        if (!_infoAccount.equals(_existingAccount)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |account(com.brivofen.persistent.persistent.account.AccountPersistent).
              | Expected:
              |${_infoAccount}
              | Found:
              |${_existingAccount}
              """.trimMargin())
        }
        // product_id is the only required column and the whole primary key. The other six columns
        // may each be null.
        val _columnsTransactions: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTransactions.put("product_id", TableInfo.Column("product_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("user_id", TableInfo.Column("user_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("token", TableInfo.Column("token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("gateway", TableInfo.Column("gateway", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("currency", TableInfo.Column("currency", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("recurring", TableInfo.Column("recurring", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("is_trial", TableInfo.Column("is_trial", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTransactions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTransactions: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoTransactions: TableInfo = TableInfo("transactions", _columnsTransactions, _foreignKeysTransactions, _indicesTransactions)
        val _existingTransactions: TableInfo = read(connection, "transactions")
        if (!_infoTransactions.equals(_existingTransactions)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |transactions(com.brivofen.persistent.persistent.transaction.TransactionPersistent).
              | Expected:
              |${_infoTransactions}
              | Found:
              |${_existingTransactions}
              """.trimMargin())
        }
        // active_token may be null while locale and geo are required, so a row can be stored
        // before any token is known.
        val _columnsPushPersistent: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPushPersistent.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPushPersistent.put("active_token", TableInfo.Column("active_token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPushPersistent.put("locale", TableInfo.Column("locale", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPushPersistent.put("geo", TableInfo.Column("geo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPushPersistent: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPushPersistent: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPushPersistent: TableInfo = TableInfo("push_persistent", _columnsPushPersistent, _foreignKeysPushPersistent, _indicesPushPersistent)
        val _existingPushPersistent: TableInfo = read(connection, "push_persistent")
        if (!_infoPushPersistent.equals(_existingPushPersistent)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |push_persistent(com.brivofen.persistent.persistent.push.PushPersistent).
              | Expected:
              |${_infoPushPersistent}
              | Found:
              |${_existingPushPersistent}
              """.trimMargin())
        }
        // This is the only block where id has notNull false. That matches the AUTOINCREMENT
        // declaration, which omits NOT NULL; marking it true here would fail against tables
        // created by createAllTables.
        val _columnsConnectionConfig: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsConnectionConfig.put("id", TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectionConfig.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectionConfig.put("config", TableInfo.Column("config", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectionConfig.put("field_ovpn_available", TableInfo.Column("field_ovpn_available", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectionConfig.put("field_xray_available", TableInfo.Column("field_xray_available", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectionConfig.put("field_order_id", TableInfo.Column("field_order_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysConnectionConfig: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesConnectionConfig: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoConnectionConfig: TableInfo = TableInfo("connection_config", _columnsConnectionConfig, _foreignKeysConnectionConfig, _indicesConnectionConfig)
        val _existingConnectionConfig: TableInfo = read(connection, "connection_config")
        if (!_infoConnectionConfig.equals(_existingConnectionConfig)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |connection_config(com.brivofen.persistent.persistent.connectionconfig.ConnectionConfigPersistent).
              | Expected:
              |${_infoConnectionConfig}
              | Found:
              |${_existingConnectionConfig}
              """.trimMargin())
        }
        // Reached only when all twelve tables matched, so the open proceeds.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Registers the twelve tables, with no FTS shadow tables and no views. A table left out of this
   * list would not notify observers when its rows change.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "auth_token", "last_known_app_version", "server", "server_node", "selected_server", "settings", "geolocation", "app_exceptions", "account", "transactions", "push_persistent", "connection_config")
  }

  /**
   * Deletes the rows of the twelve tables but keeps the tables and room_master_table. The false
   * argument tells Room there are no foreign keys to handle during the clear.
   */
  public override fun clearAllTables() {
    super.performClear(false, "auth_token", "last_known_app_version", "server", "server_node",
        "selected_server", "settings", "geolocation", "app_exceptions", "account", "transactions",
        "push_persistent", "connection_config")
  }

  /**
   * Maps each DAO interface to the type converters its implementation declares, so Room can check
   * that the converters are supplied when the database is built. There are thirteen entries, one
   * for each DAO accessor, which is more than the number of tables.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(AuthTokenDao::class, AuthTokenDaoImpl.getRequiredConverters())
    _typeConvertersMap.put(LastKnownAppVersionDao::class, LastKnownAppVersionDaoImpl.getRequiredConverters())
    // The ServerDao entry takes its converters from SettingsDaoImpl, the same class
    // createServerDao constructs.
    _typeConvertersMap.put(ServerDao::class, SettingsDaoImpl.getRequiredConverters())
    _typeConvertersMap.put(ServerNodeDao::class, ServerNodeDaoImpl.getRequiredConverters())
    _typeConvertersMap.put(AccountDao::class, AccountDaoImpl.getRequiredConverters())
    _typeConvertersMap.put(TransactionDao::class, TransactionDaoImpl.getRequiredConverters())
    _typeConvertersMap.put(GeolocationDao::class, GeolocationDaoImpl.getRequiredConverters())
    // The RalleVelDao entry reads converters from AppExceptionDao, the class createRalleVelDao
    // constructs.
    _typeConvertersMap.put(RalleVelDao::class, AppExceptionDao.getRequiredConverters())
    _typeConvertersMap.put(ConnectionConfigDao::class, ConnectionConfigDaoImpl.getRequiredConverters())
    _typeConvertersMap.put(PushPersistentDao::class, PushPersistentDaoImpl.getRequiredConverters())
    _typeConvertersMap.put(SelectedServerDao::class, SelectedServerDaoImpl.getRequiredConverters())
    _typeConvertersMap.put(ServerListDao::class, ServerListDaoImpl.getRequiredConverters())
    // KeyDaoImpl is the alias of connectionstore.ConnectionConfigDao, the same class
    // createSettingsDao builds for settingsDao().
    _typeConvertersMap.put(KeyDao::class, KeyDaoImpl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set, so no auto-migration spec classes are required.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Ignores autoMigrationSpecs and returns an empty list, so this class contributes no
   * auto-migrations.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor reads its lazy field: the first call constructs the DAO, and later calls return
   * that same instance.
   */
  public override fun authTokenDao(): AuthTokenDao = dao.value

  public override fun lastKnownAppVersionDao(): LastKnownAppVersionDao = dao_1.value

  public override fun serverDao(): ServerDao = dao_2.value

  public override fun serverNodeDao(): ServerNodeDao = dao_3.value

  /**
   * Reads dao_12, the field built inline with ServerListDaoImpl(this).
   */
  public override fun serverListDao(): ServerListDao = dao_12.value

  public override fun accountDao(): AccountDao = dao_4.value

  public override fun transactionDao(): TransactionDao = dao_5.value

  public override fun geolocationDao(): GeolocationDao = dao_6.value

  /**
   * Returns the AppExceptionDao instance held in dao_7.
   */
  public override fun ralleVelDao(): RalleVelDao = dao_7.value

  public override fun connectionConfigDao(): ConnectionConfigDao = dao_8.value

  public override fun pushPersistentDao(): PushPersistentDao = dao_9.value

  public override fun selectedServerDao(): SelectedServerDao = dao_10.value

  /**
   * Typed as KeyDao and backed by dao_11, which holds a KeyDaoImpl rather than a class named for
   * settings.
   */
  public override fun settingsDao(): KeyDao = dao_11.value

  /**
   * Each create function passes this database, so the DAO runs its queries through this instance's
   * connection and invalidation tracker.
   */
  private fun createAuthTokenDao(): AuthTokenDaoImpl = AuthTokenDaoImpl(this)

  private fun createLastKnownAppVersionDao(): LastKnownAppVersionDaoImpl =
      LastKnownAppVersionDaoImpl(this)

  /**
   * Constructs a SettingsDaoImpl, which serverDao() returns as a ServerDao.
   */
  private fun createServerDao(): SettingsDaoImpl = SettingsDaoImpl(this)

  private fun createServerNodeDao(): ServerNodeDaoImpl = ServerNodeDaoImpl(this)

  private fun createAccountDao(): AccountDaoImpl = AccountDaoImpl(this)

  private fun createTransactionDao(): TransactionDaoImpl = TransactionDaoImpl(this)

  private fun createGeolocationDao(): GeolocationDaoImpl = GeolocationDaoImpl(this)

  /**
   * The implementation class here is AppExceptionDao, the same class whose converters are
   * registered for RalleVelDao.
   */
  private fun createRalleVelDao(): AppExceptionDao = AppExceptionDao(this)

  /**
   * Constructs connectionconfig.ConnectionConfigDaoImpl, a different class from the
   * connectionstore.ConnectionConfigDao that is imported as KeyDaoImpl.
   */
  private fun createConnectionConfigDao(): ConnectionConfigDaoImpl = ConnectionConfigDaoImpl(this)

  /**
   * PushPersistentDaoImpl is the imported alias of app.push.PushPersistentDao, which is returned
   * through the push.PushPersistentDao interface.
   */
  private fun createPushPersistentDao(): PushPersistentDaoImpl = PushPersistentDaoImpl(this)

  private fun createSelectedServerDao(): SelectedServerDaoImpl = SelectedServerDaoImpl(this)

  /**
   * Builds a KeyDaoImpl, the imported alias of connectionstore.ConnectionConfigDao, for
   * settingsDao().
   */
  private fun createSettingsDao(): KeyDaoImpl = KeyDaoImpl(this)
}
