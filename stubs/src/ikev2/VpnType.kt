/*
 * Stand-in for strongSwan's VpnType (profile types of the IKEv2 service), not served here.
 */
package ikev2

enum class VpnType {
    IKEV2_EAP
}
