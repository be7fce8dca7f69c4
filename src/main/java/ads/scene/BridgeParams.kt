package ads.scene

import kotlinx.serialization.json.JsonObject

/** The parameters object of a storeKit command, passed on as given. */
typealias BridgeParams = JsonObject
