/*
 * Closed set of social link entries, each holding one string resource id in urlRes.
 */
package app.contact

sealed class SocialNetwork {
    abstract val urlRes: Int

    data class YouTube(override val urlRes: Int) : SocialNetwork()

    data class Facebook(override val urlRes: Int) : SocialNetwork()

    data class Telegram(override val urlRes: Int) : SocialNetwork()
}
