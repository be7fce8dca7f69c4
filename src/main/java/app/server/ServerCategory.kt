/*
 * Lists the server categories; fromTorrentFlag only checks the torrent flag, returning Torrenting
 * for true and Unknown for false.
 */
package app.server

public enum class ServerCategory {
    Streaming,
    Gaming,
    Torrenting,
    DoubleVpn,
    Unknown;

    companion object {
        fun fromTorrentFlag(isTorrent: Boolean): ServerCategory {
            if (isTorrent) return Torrenting
            return Unknown
        }

        /**
         * A private list of 21 two-letter codes.
         */
        private val countryCodes = listOf(
            "al", "au", "at", "be", "dk", "ee", "fi", "fr",
            "gr", "in", "id", "ie", "il", "lt", "nl", "no",
            "pt", "rs", "sk", "tr", "ua"
        )
    }
}
