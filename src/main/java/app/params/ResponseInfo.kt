package app.params

import kotlinx.serialization.Serializable

/** What the bid response tells the publisher about the ad won; nothing is read from it yet. */
@Serializable
class ResponseInfo
