/*
 * Gets a connection config for the chosen product flavor and protocol in two stages. First it
 * sends a flavor-specific request to the config URL from the current global config. Then it
 * Base64- and AES-decodes the reply with that global config's encryption key. The global config is
 * read once per call, so the URL and the key come from the same snapshot. Any failure along the
 * way gives a null result rather than a thrown error: a missing global config, empty response
 * data, or a decode or parse exception.
 */
package config

import android.content.Context
import android.util.Base64
import app.crypto.AesDecryptor
import app.log.Logger
import encryption.EncryptProvider
import vpnfeatures.VpnGlobalConfigFeature
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import model2.ProductFlavor
import model2.VpnProtocol
import network.NetworkClient
import network.response.ConnectionConfigResponse
import network.response.EncryptedConfig
import payload.ConfigPayload
import java.nio.charset.StandardCharsets
import javax.crypto.spec.SecretKeySpec

/**
 * Fetches and decrypts VPN configurations for different product flavors and protocols.
 */
class ServerConfigFetcher(
    private val context: Context,
    private val networkClient: NetworkClient,
    private val aesDecryptor: AesDecryptor,
    private val vpnGlobalConfigFeature: VpnGlobalConfigFeature,
    private val encryptProvider: EncryptProvider,
) {
    /**
     * Returns the decrypted ConnectionConfigResponse, or null. poolId and lastNodeId are sent
     * under parameter names that differ by flavor. nodeId is read only for Planet, where it
     * chooses between a pool-wide request and a node-specific one.
     */
    suspend fun fetchConfig(
        productFlavor: ProductFlavor,
        protocol: VpnProtocol,
        poolId: String,
        lastNodeId: Long?,
        nodeId: Long?,
    ): ConnectionConfigResponse? {
        // firstOrNull suspends until the global config flow emits. A null emission, or a flow that
        // completes empty, ends the call.
        val globalConfig = vpnGlobalConfigFeature.observeGlobalConfig().firstOrNull() ?: return null
        val response: String =
            when (productFlavor) {
                // Vpnly, Mars and Astro send the same request: app and device headers plus the
                // pool uuid, the last node id and the platform name. Null response data ends the
                // call.
                ProductFlavor.Vpnly -> {
                    networkClient.request(
                        url = globalConfig.configUrl,
                        headers =
                            buildMap {
                                put("VPN-APP", NetworkClient.appHeader(context = context))
                                put("UUID-APP", NetworkClient.deviceUuid())
                            },
                        "pool_uuid" to poolId,
                        "last_node_id" to lastNodeId,
                        "platform" to "android",
                    ).data ?: return null
                }

                ProductFlavor.Mars -> {
                    networkClient.request(
                        url = globalConfig.configUrl,
                        headers =
                            buildMap {
                                put("VPN-APP", NetworkClient.appHeader(context = context))
                                put("UUID-APP", NetworkClient.deviceUuid())
                            },
                        "pool_uuid" to poolId,
                        "last_node_id" to lastNodeId,
                        "platform" to "android",
                    ).data ?: return null
                }

                ProductFlavor.Astro -> {
                    networkClient.request(
                        url = globalConfig.configUrl,
                        headers =
                            buildMap {
                                put("VPN-APP", NetworkClient.appHeader(context = context))
                                put("UUID-APP", NetworkClient.deviceUuid())
                            },
                        "pool_uuid" to poolId,
                        "last_node_id" to lastNodeId,
                        "platform" to "android",
                    ).data ?: return null
                }

                // Planet reduces protocols to a transport family: both TCP variants send the TCP
                // value, both UDP variants send the UDP value, and IKEV2 sends IKE_2.
                ProductFlavor.Planet -> {
                    val protocols =
                        when (protocol) {
                            VpnProtocol.X_RAY -> AppUpdate.IKE_2.value
                            VpnProtocol.OPEN_VPN_TCP,
                            VpnProtocol.PLANET_X_TCP,
                            -> AppUpdate.TCP.value

                            VpnProtocol.OPEN_VPN_UDP,
                            VpnProtocol.PLANET_X_UDP,
                            -> AppUpdate.UDP.value

                            VpnProtocol.IKEV2 -> AppUpdate.IKE_2.value
                        }
                    // The xor flag is the only thing that tells the Planet X variants apart. For
                    // example, PLANET_X_TCP sends the TCP value with xor 1, while OPEN_VPN_TCP
                    // sends the same value with xor 0.
                    val useXor =
                        protocol == VpnProtocol.PLANET_X_TCP ||
                            protocol == VpnProtocol.PLANET_X_UDP
                    // A nodeId that is null or equal to -1 asks for any node in the pool, with
                    // strict_rf set to 1. Any other nodeId is sent as node_id, and strict_rf is
                    // left out.
                    if (nodeId == null || nodeId.toInt() == -1) {
                        networkClient.request(
                            url = globalConfig.configUrl,
                            headers =
                                buildMap {
                                    put("FVP-APP", NetworkClient.appHeader(context = context))
                                    put("UUID-APP", NetworkClient.deviceUuid())
                                },
                            "protocol" to protocols,
                            "nodes_pool_id" to poolId,
                            "last_connected_node_id" to lastNodeId,
                            "xor" to (if (useXor) 1 else 0),
                            "strict_rf" to 1,
                        ).data ?: return null
                    } else {
                        networkClient.request(
                            url = globalConfig.configUrl,
                            headers =
                                buildMap {
                                    put("FVP-APP", NetworkClient.appHeader(context = context))
                                    put("UUID-APP", NetworkClient.deviceUuid())
                                },
                            "protocol" to protocols,
                            "nodes_pool_id" to poolId,
                            "last_connected_node_id" to lastNodeId,
                            "xor" to (if (useXor) 1 else 0),
                            "node_id" to nodeId,
                        ).data ?: return null
                    }
                }

                // Lite keeps each protocol distinct and sends no headers. The Planet X variants
                // get their own XOR values, for example PLANET_X_UDP maps to UDP_XOR.
                ProductFlavor.Lite -> {
                    val protocols =
                        when (protocol) {
                            VpnProtocol.X_RAY -> AppUpdate.X_RAY.value
                            VpnProtocol.IKEV2 -> AppUpdate.IKE_2.value
                            VpnProtocol.OPEN_VPN_TCP -> AppUpdate.TCP.value
                            VpnProtocol.PLANET_X_TCP -> AppUpdate.TCP_XOR.value
                            VpnProtocol.OPEN_VPN_UDP -> AppUpdate.UDP.value
                            VpnProtocol.PLANET_X_UDP -> AppUpdate.UDP_XOR.value
                        }
                    networkClient.request(
                        url = globalConfig.configUrl,
                        headers = buildMap {},
                        "protocols" to protocols,
                        "nodes_pool_id" to poolId,
                        "last_connected_node_id" to lastNodeId,
                        "platform" to "android",
                    ).data ?: return null
                }

                // NetProxy makes no request and passes an empty string into the decoding below.
                ProductFlavor.NetProxy -> ""
            }

        val secretKey = globalConfig.encryptionKey
        // ignoreUnknownKeys lets both the envelope and the decrypted payload carry fields that the
        // serializers do not declare.
        val json =
            Json {
                ignoreUnknownKeys = true
            }

        // Everything from key decoding to final parsing sits in one try block. Malformed Base64,
        // bad JSON or a decrypt exception is printed and becomes the null at the end.
        try {
            val keyBytes = Base64.decode(secretKey, Base64.DEFAULT)
            val secretSpec = SecretKeySpec(keyBytes, 0, keyBytes.size, "AES")
            // The response is Base64 text whose decoded bytes are UTF-8 JSON for the
            // EncryptedConfig envelope.
            val decodedConfig = Base64.decode(response, Base64.DEFAULT)

            val encryptedConfig =
                json.decodeFromString<EncryptedConfig>(
                    deserializer = EncryptedConfig.serializer(),
                    string = String(decodedConfig, StandardCharsets.UTF_8),
                )

            // Both nonce and payload must be present, or the call returns null before decrypting.
            // Each is Base64-decoded, and the nonce bytes serve as the IV.
            val decryptedString: String? =
                if (encryptedConfig.nonce != null && encryptedConfig.payload != null) {
                    val encryptedServerPayload =
                        Base64.decode(
                            encryptedConfig.payload,
                            Base64.DEFAULT,
                        ) ?: return null
                    val nonceBytes = Base64.decode(encryptedConfig.nonce, Base64.DEFAULT) ?: return null
                    aesDecryptor.decrypt(
                        cipherText = encryptedServerPayload,
                        key = secretSpec,
                        IV = nonceBytes,
                    )
                } else {
                    return null
                }

            // A null decrypt result skips parsing and falls through to the final null.
            if (decryptedString != null) {
                Logger.debug(
                    AesDecryptor::class.simpleName,
                    "Config decrypted",
                )
                // The plaintext is a ConfigPayload wrapper around the response. A JSON null parses
                // to null here, and the wrapped data can itself be null.
                val decryptedConfig =
                    json.decodeFromString(
                        deserializer = ConfigPayload.serializer(ConnectionConfigResponse.serializer()).nullable,
                        string = decryptedString,
                    )
                return decryptedConfig?.data
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
