package ads.scene

import kotlinx.serialization.json.JsonObject

/** The SKAdNetwork part of a bid (an iOS concept), passed on as given. */
typealias Domain = JsonObject
