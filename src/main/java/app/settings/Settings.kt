package app.settings

/**
 * The connection settings as VpnConnector reads them: only stored settings (Data) let it pick a
 * server.
 */
sealed interface Settings {
    interface Data : Settings
}
