/*
 * Plain data holder; its empty companion object lets other code declare extensions on
 * ConfigResponse.Companion.
 */
package model

class ConfigResponse(
    val id: Long?,
    val name: String,
    val config: String,
    val premium: Boolean?,
    val enabled: Boolean?,
    val preset: String?,
) {
    companion object
}
