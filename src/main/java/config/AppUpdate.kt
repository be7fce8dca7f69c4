package config

/**
 * Protocol names the config server takes in its `protocol(s)` parameter.
 */
enum class AppUpdate(val value: String) {
    IKE_2("ike2"),
    TCP("tcp"),
    UDP("udp"),
    X_RAY("xray"),
    TCP_XOR("tcp_xor"),
    UDP_XOR("udp_xor"),
}
