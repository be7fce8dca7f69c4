/*
 * A marker interface: it declares no members at all.
 */
package vpnfeatures

interface VpnStatsFeature
