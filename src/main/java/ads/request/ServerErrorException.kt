package ads.request

/** The config server could not be reached or answered with a server error. */
class ServerErrorException : Exception("Server error")

/** Neither attempt gave a connection config. */
class ConfigNotFoundException : Exception("Connection config not found")

/** The fetched config had no node to store. */
class ConfigSaveException : Exception("Connection config not saved")
