package connectionconfig

/**
 * The database's connectionConfigDao(); the connection_config rows are read and written through
 * settingsDao() (connectionstore.KeyDao).
 */
interface ConnectionConfigDao
