package model2

/**
 * Six flavors, each paired with a private lowercase string; the companion object is empty.
 */
enum class ProductFlavor(private val value: String) {
    Vpnly("vpnly"),
    Mars("mars"),
    Astro("astro"),
    Planet("planet"),
    Lite("lite"),
    NetProxy("net_proxy");

    companion object
}
