package config

/**
 * Stand-in: the settings screen only holds a value of this type (app.settings.DomainHolder) and
 * reads no member of it.
 */
class AppSettings
