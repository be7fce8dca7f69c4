package app.servers.ui

/** Whether a server in the list is free or needs premium. */
enum class ServerType { Public, Premium }

/** The category sections of the server list. */
enum class UiCategory { Streaming, Gaming, Torrenting, DoubleVpn }
