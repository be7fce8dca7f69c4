/*
 * Implements a Room database with six tables: connection status, selected protocol, connection
 * config, VPN config, global config and stats. Each DAO field is built lazily on its getter's
 * first call and bound to this database instance. createOpenDelegate gives Room the schema version
 * and identity hash, the SQL that creates and drops the tables, and a validator that compares the
 * expected TableInfo of each table with what read finds on disk. createInvalidationTracker and
 * clearAllTables name the same six tables, so all three lists must change together. The
 * type-converter map is keyed by DAO interface, and the class supplies no auto-migrations.
 */
package com.renleno.persistent

import app.data.dao.ConnectionConfigDao
import app.data.dao.ConnectionConfigDataSource
import app.connection.ConnectionStatusDao
import app.connection.ConnectionStatusDaoImpl
import app.storage.VpnGlobalDao
import app.storage.VpnConfigDao
import app.storage.VpnDao
import app.storage.VpnGlobalConfigDao
import ads.state.MutableStateHolder
import state.StateHolderImpl
import stats.VpnStatsDao
import stats.VpnStatsDaoImpl
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

/**
 * The suppressions let this class override and call Room members that are not public, such as
 * internalInitInvalidationTracker and performClear.
 */
@Suppress("CANNOT_OVERRIDE_INVISIBLE_MEMBER", "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
internal class VpnLibraryDatabase_Impl : VpnLibraryDatabase() {
  /**
   * Kotlin's default lazy is synchronized, so concurrent first calls to getConnectionStatusDao
   * still share one ConnectionStatusDaoImpl, which is then reused for the life of the database.
   */
  private val _connectionStatusDao: Lazy<ConnectionStatusDao> = lazy {
    ConnectionStatusDaoImpl(this)
  }

  /**
   * Holds a MutableStateHolder built by StateHolderImpl and is what getVpnProtocolDao
   * returns.
   */
  private val _vpnProtocolDao: Lazy<MutableStateHolder> = lazy {
    StateHolderImpl(this)
  }

  /**
   * Backs getConnectionConfigDao; the instance is created on first use and then cached like the
   * other DAO fields.
   */
  private val _connectionConfigDao: Lazy<ConnectionConfigDataSource> = lazy {
    ConnectionConfigDao(this)
  }

  /**
   * Backs getVpnConfigDao with a VpnConfigDao exposed as the VpnDao interface.
   */
  private val _vpnConfigDao: Lazy<VpnDao> = lazy {
    VpnConfigDao(this)
  }

  /**
   * Backs getVpnGlobalConfigDao with a VpnGlobalConfigDao exposed as the VpnGlobalDao interface.
   */
  private val _vpnGlobalConfigDao: Lazy<VpnGlobalDao> = lazy {
    VpnGlobalConfigDao(this)
  }


  /**
   * Backs getVpnStatsDao; it is the last of the six lazily created DAOs.
   */
  private val _vpnStatsDao: Lazy<VpnStatsDao> = lazy {
    VpnStatsDaoImpl(this)
  }

  /**
   * Room asks for this delegate when it opens the database, and then calls its create, migrate,
   * validate and open hooks on the connection.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // 9 is the schema version. The first hash is the identity hash that createAllTables stores,
    // and the second is passed as the legacy identity hash. Any change to a table's SQL or to its
    // validation below needs a matching change here.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(9,
        "5839604bc3d4f3aef21c0f5a99795f89", "b1146cfd004ebcc7051309d4b6b2e3aa") {
      // Runs only on a fresh database. IF NOT EXISTS keeps a repeated call from failing on tables
      // that already exist.
      public override fun createAllTables(connection: SQLiteConnection) {
        // Each table has a single INTEGER id primary key without AUTOINCREMENT. A column without
        // NOT NULL here must appear with notNull=false in onValidateSchema, or validation fails.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `table_connection_status` (`id` INTEGER NOT NULL, `connection_status` INTEGER NOT NULL, `connection_id` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `protocol` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `vpn_protocol` (`id` INTEGER NOT NULL, `selected_protocol` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // Holds 26 columns. The nullable ones are ca, both ovpn ports, public_key, private_key,
        // the three config texts and the six field_is_* flags.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `connection_config` (`id` INTEGER NOT NULL, `node_id` INTEGER NOT NULL, `ip_address` TEXT NOT NULL, `host` TEXT NOT NULL, `scheme` TEXT NOT NULL, `shared_key` TEXT NOT NULL, `ca` TEXT, `ovpn_tcp_port` INTEGER, `ovpn_udp_port` INTEGER, `ss_port` INTEGER NOT NULL, `proxy_port` INTEGER NOT NULL, `city` TEXT NOT NULL, `access_user` TEXT NOT NULL, `access_key` TEXT NOT NULL, `public_key` TEXT, `private_key` TEXT, `expire_seconds` INTEGER NOT NULL, `ovpn_config` TEXT, `wireguard_config` TEXT, `xray_config` TEXT, `field_is_ike_supt` INTEGER, `field_is_xray_supt` INTEGER, `field_is_udp_supt` INTEGER, `field_is_tcp_supt` INTEGER, `field_is_udp_xor_supt` INTEGER, `field_is_tcp_xor_supt` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `vpn_config` (`id` INTEGER NOT NULL, `is_enumeration_available` INTEGER NOT NULL, `all_protocols` TEXT NOT NULL, `default_enumeration_rule` TEXT NOT NULL, `geolocation_rules` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // The nullable columns here are geolocation, token_flow and exclusions_flow; all other
        // columns are NOT NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `vpn_global_config` (`id` INTEGER NOT NULL, `app_name` TEXT NOT NULL, `url` TEXT NOT NULL, `creepy` TEXT NOT NULL, `version_name` TEXT NOT NULL, `connection_config_route` TEXT NOT NULL, `v2ray_check_connection_url` TEXT NOT NULL, `v2ray_check_connection_url_dup` TEXT NOT NULL, `geolocation` TEXT, `token_flow` TEXT, `exclusions_flow` TEXT, `is_premium` INTEGER NOT NULL, `app_preset` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `vpn_stats` (`id` INTEGER NOT NULL, `max_connect_duration` INTEGER NOT NULL, `connection_count` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Room reads this bookkeeping table back on later opens to compare the stored identity
        // hash with the one passed to the delegate.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on the fixed row id keeps exactly one hash row, even if this method
        // runs again.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5839604bc3d4f3aef21c0f5a99795f89')")
      }

      // Drops only the six entity tables. room_master_table stays, and its row is overwritten when
      // createAllTables runs again.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `table_connection_status`")
        connection.execSQL("DROP TABLE IF EXISTS `vpn_protocol`")
        connection.execSQL("DROP TABLE IF EXISTS `connection_config`")
        connection.execSQL("DROP TABLE IF EXISTS `vpn_config`")
        connection.execSQL("DROP TABLE IF EXISTS `vpn_global_config`")
        connection.execSQL("DROP TABLE IF EXISTS `vpn_stats`")
      }

      // No seed rows are inserted when the database is first created.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // The invalidation tracker must be set up on every open, so that observers of the six tables
      // receive change notifications.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Removes any FTS sync triggers before migrations run. The shadow-table map in
      // createInvalidationTracker is empty, so this schema declares no FTS tables.
      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        dropFtsSyncTriggers(connection)
      }

      // No work is done after a migration; onValidateSchema still checks the result.
      public override fun onPostMigrate(connection: SQLiteConnection): Unit {
      }

      // Checks the tables one at a time, in creation order. For each table it builds the expected
      // TableInfo, reads the actual one from the connection and compares the two. The first
      // mismatch returns false with a message naming the table and its entity class. If all six
      // match, the result is true.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsTableConnectionStatus: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The Column arguments are name, type, notNull, primary-key position, default value and
        // origin. Here "id" has notNull=true and position 1, the first key column; the other
        // columns use position 0, meaning they are not part of the key.
        _columnsTableConnectionStatus.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTableConnectionStatus.put("connection_status",
            TableInfo.Column("connection_status", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTableConnectionStatus.put("connection_id", TableInfo.Column("connection_id",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTableConnectionStatus.put("updated_at", TableInfo.Column("updated_at", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // protocol is the only nullable column in this table, which matches the missing NOT NULL
        // in createAllTables.
        _columnsTableConnectionStatus.put("protocol", TableInfo.Column("protocol", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // The foreign-key and index sets are empty, so an index or foreign key added to the table
        // on disk outside this schema makes the comparison fail.
        val _foreignKeysTableConnectionStatus: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTableConnectionStatus: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoTableConnectionStatus: TableInfo = TableInfo("table_connection_status",
            _columnsTableConnectionStatus, _foreignKeysTableConnectionStatus,
            _indicesTableConnectionStatus)
        // read takes the table description from the live connection, so it reflects the table as
        // it is stored, not as the entity declares it.
        val _existingTableConnectionStatus: TableInfo =
            read(connection, "table_connection_status")
        // Compares the two TableInfo descriptions; a mismatch causes an early return without
        // checking the tables that follow.
        if (!_infoTableConnectionStatus.equals(_existingTableConnectionStatus)) {
          // trimMargin strips each line up to the '|'. The message reads: table name and entity
          // class, then " Expected:" with the built description, a blank line, then " Found:" with
          // the description read from disk.
          return RoomOpenDelegate.ValidationResult(false, """
              |table_connection_status(com.renleno.persistent.persistent.connectionstatus.ConnectionStatusPersistent).
              | Expected:
              |""".trimMargin() + _infoTableConnectionStatus + """
              |
              | Found:
              |""".trimMargin() + _existingTableConnectionStatus)
        }
        // vpn_protocol has two columns, and selected_protocol must be non-null text.
        val _columnsVpnProtocol: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsVpnProtocol.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVpnProtocol.put("selected_protocol", TableInfo.Column("selected_protocol", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysVpnProtocol: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesVpnProtocol: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoVpnProtocol: TableInfo = TableInfo("vpn_protocol", _columnsVpnProtocol,
            _foreignKeysVpnProtocol, _indicesVpnProtocol)
        val _existingVpnProtocol: TableInfo = read(connection, "vpn_protocol")
        if (!_infoVpnProtocol.equals(_existingVpnProtocol)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |vpn_protocol(com.renleno.persistent.persistent.vpnprotocol.VpnProtocolPersistent).
              | Expected:
              |""".trimMargin() + _infoVpnProtocol + """
              |
              | Found:
              |""".trimMargin() + _existingVpnProtocol)
        }
        // Lists all 26 columns of connection_config with the same types and nullability as its
        // CREATE statement.
        val _columnsConnectionConfig: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsConnectionConfig.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectionConfig.put("node_id", TableInfo.Column("node_id", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectionConfig.put("ip_address", TableInfo.Column("ip_address", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectionConfig.put("host", TableInfo.Column("host", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectionConfig.put("scheme", TableInfo.Column("scheme", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectionConfig.put("shared_key", TableInfo.Column("shared_key", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectionConfig.put("ca", TableInfo.Column("ca", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Both ovpn ports are nullable INTEGERs, while ss_port and proxy_port below are declared
        // notNull=true.
        _columnsConnectionConfig.put("ovpn_tcp_port", TableInfo.Column("ovpn_tcp_port", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectionConfig.put("ovpn_udp_port", TableInfo.Column("ovpn_udp_port", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectionConfig.put("ss_port", TableInfo.Column("ss_port", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectionConfig.put("proxy_port", TableInfo.Column("proxy_port", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectionConfig.put("city", TableInfo.Column("city", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectionConfig.put("access_user", TableInfo.Column("access_user", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectionConfig.put("access_key", TableInfo.Column("access_key", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // public_key and private_key are nullable, unlike shared_key, access_user and access_key
        // above.
        _columnsConnectionConfig.put("public_key", TableInfo.Column("public_key", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectionConfig.put("private_key", TableInfo.Column("private_key", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectionConfig.put("expire_seconds", TableInfo.Column("expire_seconds", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The three config text columns are nullable, so a row may carry any subset of them.
        _columnsConnectionConfig.put("ovpn_config", TableInfo.Column("ovpn_config", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectionConfig.put("wireguard_config", TableInfo.Column("wireguard_config",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectionConfig.put("xray_config", TableInfo.Column("xray_config", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // The six field_is_* columns are nullable INTEGERs, so a row may leave any of them unset.
        _columnsConnectionConfig.put("field_is_ike_supt", TableInfo.Column("field_is_ike_supt",
            "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectionConfig.put("field_is_xray_supt", TableInfo.Column("field_is_xray_supt",
            "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectionConfig.put("field_is_udp_supt", TableInfo.Column("field_is_udp_supt",
            "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectionConfig.put("field_is_tcp_supt", TableInfo.Column("field_is_tcp_supt",
            "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectionConfig.put("field_is_udp_xor_supt",
            TableInfo.Column("field_is_udp_xor_supt", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectionConfig.put("field_is_tcp_xor_supt",
            TableInfo.Column("field_is_tcp_xor_supt", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysConnectionConfig: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesConnectionConfig: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoConnectionConfig: TableInfo = TableInfo("connection_config",
            _columnsConnectionConfig, _foreignKeysConnectionConfig, _indicesConnectionConfig)
        // Read only after the two earlier tables have matched.
        val _existingConnectionConfig: TableInfo = read(connection, "connection_config")
        if (!_infoConnectionConfig.equals(_existingConnectionConfig)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |connection_config(com.renleno.persistent.persistent.connectionconfig.ConnectionConfigPersistent).
              | Expected:
              |""".trimMargin() + _infoConnectionConfig + """
              |
              | Found:
              |""".trimMargin() + _existingConnectionConfig)
        }
        // vpn_config has five columns, and all of them are declared notNull=true.
        val _columnsVpnConfig: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsVpnConfig.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVpnConfig.put("is_enumeration_available",
            TableInfo.Column("is_enumeration_available", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVpnConfig.put("all_protocols", TableInfo.Column("all_protocols", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVpnConfig.put("default_enumeration_rule",
            TableInfo.Column("default_enumeration_rule", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVpnConfig.put("geolocation_rules", TableInfo.Column("geolocation_rules", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysVpnConfig: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesVpnConfig: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoVpnConfig: TableInfo = TableInfo("vpn_config", _columnsVpnConfig,
            _foreignKeysVpnConfig, _indicesVpnConfig)
        val _existingVpnConfig: TableInfo = read(connection, "vpn_config")
        if (!_infoVpnConfig.equals(_existingVpnConfig)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |vpn_config(com.renleno.persistent.persistent.vpnconfig.VpnConfigPersistent).
              | Expected:
              |""".trimMargin() + _infoVpnConfig + """
              |
              | Found:
              |""".trimMargin() + _existingVpnConfig)
        }
        // vpn_global_config has 13 columns. Only geolocation, token_flow and exclusions_flow are
        // nullable.
        val _columnsVpnGlobalConfig: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsVpnGlobalConfig.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVpnGlobalConfig.put("app_name", TableInfo.Column("app_name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVpnGlobalConfig.put("url", TableInfo.Column("url", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVpnGlobalConfig.put("creepy", TableInfo.Column("creepy", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVpnGlobalConfig.put("version_name", TableInfo.Column("version_name", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVpnGlobalConfig.put("connection_config_route",
            TableInfo.Column("connection_config_route", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVpnGlobalConfig.put("v2ray_check_connection_url",
            TableInfo.Column("v2ray_check_connection_url", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Has the same type and nullability as v2ray_check_connection_url, but it is checked as a
        // separate column.
        _columnsVpnGlobalConfig.put("v2ray_check_connection_url_dup",
            TableInfo.Column("v2ray_check_connection_url_dup", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVpnGlobalConfig.put("geolocation", TableInfo.Column("geolocation", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVpnGlobalConfig.put("token_flow", TableInfo.Column("token_flow", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVpnGlobalConfig.put("exclusions_flow", TableInfo.Column("exclusions_flow", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // is_premium is a non-null INTEGER column.
        _columnsVpnGlobalConfig.put("is_premium", TableInfo.Column("is_premium", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVpnGlobalConfig.put("app_preset", TableInfo.Column("app_preset", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysVpnGlobalConfig: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesVpnGlobalConfig: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoVpnGlobalConfig: TableInfo = TableInfo("vpn_global_config", _columnsVpnGlobalConfig,
            _foreignKeysVpnGlobalConfig, _indicesVpnGlobalConfig)
        val _existingVpnGlobalConfig: TableInfo = read(connection, "vpn_global_config")
        if (!_infoVpnGlobalConfig.equals(_existingVpnGlobalConfig)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |vpn_global_config(com.renleno.persistent.persistent.vpnconfig.VpnGlobalConfigPersistent).
              | Expected:
              |""".trimMargin() + _infoVpnGlobalConfig + """
              |
              | Found:
              |""".trimMargin() + _existingVpnGlobalConfig)
        }
        // vpn_stats has three non-null INTEGER columns: id, max_connect_duration and
        // connection_count.
        val _columnsVpnStats: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsVpnStats.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVpnStats.put("max_connect_duration",
            TableInfo.Column("max_connect_duration", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVpnStats.put("connection_count", TableInfo.Column("connection_count", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysVpnStats: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesVpnStats: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoVpnStats: TableInfo = TableInfo("vpn_stats", _columnsVpnStats,
            _foreignKeysVpnStats, _indicesVpnStats)
        val _existingVpnStats: TableInfo = read(connection, "vpn_stats")
        // This is the last table checked, so a mismatch here means the other five tables already
        // matched.
        if (!_infoVpnStats.equals(_existingVpnStats)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |vpn_stats(com.renleno.persistent.persistent.stats.VpnStatsPersistent).
              | Expected:
              |""".trimMargin() + _infoVpnStats + """
              |
              | Found:
              |""".trimMargin() + _existingVpnStats)
        }
        // Reached only when all six tables match their expected descriptions.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Both maps are empty because the schema has no FTS shadow tables and no views. The varargs must
   * name every table whose changes observers should see.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "table_connection_status",
        "vpn_protocol", "connection_config", "vpn_config", "vpn_global_config", "vpn_stats")
  }

  /**
   * The false argument tells performClear that no foreign keys need handling. This matches the
   * empty foreign-key sets in validation, and rows are removed from all six tables.
   */
  public override fun clearAllTables() {
    super.performClear(false, "table_connection_status", "vpn_protocol", "connection_config",
        "vpn_config", "vpn_global_config", "vpn_stats")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports, so Room can check
   * that those converters were supplied to the builder.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(ConnectionStatusDao::class, ConnectionStatusDaoImpl.getRequiredConverters())
    _typeConvertersMap.put(MutableStateHolder::class,
        StateHolderImpl.getRequiredConverters())
    _typeConvertersMap.put(ConnectionConfigDataSource::class, ConnectionConfigDao.getRequiredConverters())
    _typeConvertersMap.put(VpnDao::class, VpnConfigDao.getRequiredConverters())
    _typeConvertersMap.put(VpnGlobalDao::class, VpnGlobalConfigDao.getRequiredConverters())

    _typeConvertersMap.put(VpnStatsDao::class, VpnStatsDaoImpl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * The set is empty because no AutoMigrationSpec is used.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns no automatic migrations, so any upgrade to version 9 must come from migrations or
   * fallback settings given to the database builder.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out
      AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each getter returns its lazy field's value, so repeated calls get the same DAO instance.
   */
  public override fun getConnectionStatusDao(): ConnectionStatusDao = _connectionStatusDao.value

  public override fun getVpnProtocolDao(): MutableStateHolder =
      _vpnProtocolDao.value


  public override fun getConnectionConfigDao(): ConnectionConfigDataSource = _connectionConfigDao.value

  public override fun getVpnConfigDao(): VpnDao = _vpnConfigDao.value

  public override fun getVpnGlobalConfigDao(): VpnGlobalDao = _vpnGlobalConfigDao.value


  /**
   * Returns the cached VpnStatsDaoImpl.
   */
  public override fun getVpnStatsDao(): VpnStatsDao = _vpnStatsDao.value
}
