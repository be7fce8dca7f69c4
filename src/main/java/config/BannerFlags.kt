package config

/** Build switches of the home banner: this build carries ads. */
object BannerFlags {
    const val HAS_ADVERT: Boolean = true
}
