package appupdate

/**
 * DAO of table last_known_app_version; no caller reads or writes the table yet.
 */
interface LastKnownAppVersionDao
