package account

/**
 * DAO of table geolocation; no caller reads or writes the table yet.
 */
interface GeolocationDao
