/*
 * Builds order and success payment URLs whose shape depends on a lowercased country code. "sa" and
 * "ru" use two-argument order templates (email, then product code). For "ru" the templates use a
 * domain taken from config, or from Encryptor when config has none. Every other code uses a
 * three-argument template that starts with a normalized language. Product listing and removal are
 * passed through to the transaction DAO.
 */
package app.subscription2

import com.brivofen.globalconfig.utils.Encryptor
import com.brivofen.persistent.VpnDatabase
import repository.ConfigRepository
import network.client.entity.PaymentUrlResponse
import app.navigation.AppUrls
import payment.SubscriptionData
import java.util.Locale

class SubscriptionPaymentRepository(
    private val vpnDatabase: VpnDatabase,
    private val configRepository: ConfigRepository,
) {
    fun createPaymentUrls(
        subscriptionId: String,
        locale: String,
        isoCode: String,
        email: String,
    ): PaymentUrlResponse {
        // Resolved on every call, even when the code is not "ru".
        val domain =
            configRepository.ruDomain ?: Encryptor.fetchHostSiteRu()

        // Lowercasing uses the default locale, so the comparison can depend on device locale
        // settings.
        val urlTemplate = when {
            isoCode.lowercase(Locale.getDefault()) == "sa" -> PaymentUrlTemplates.getOrderUrlSa()
            isoCode.lowercase(Locale.getDefault()) == "ru" -> "$domain/order?email=%s&access=%s"
            else -> PaymentUrlTemplates.getOrderUrl()
        }

        val successUrl = when {
            isoCode.lowercase(Locale.getDefault()) == "sa" -> PaymentUrlTemplates.getSuccessUrlSa()
            isoCode.lowercase(Locale.getDefault()) == "ru" -> "$domain/payment/success"
            else -> PaymentUrlTemplates.getSuccessUrl()
        }

        val productId = SubscriptionData.toProductCode(subscriptionId)
        // Argument order must match each template's placeholders; for example, "RU" lowercases to
        // "ru" and fills email, then access with the product code.
        val orderUrl = when {
            isoCode.lowercase(Locale.getDefault()) == "sa" -> {
                String.format(urlTemplate, email, productId)
            }

            isoCode.lowercase(Locale.getDefault()) == "ru" -> {
                String.format(urlTemplate, email, productId)
            }

            else -> {
                String.format(
                    urlTemplate,
                    AppUrls.normalizeLanguage(locale),
                    email,
                    productId
                )
            }
        }

        // The success URL is returned unformatted, with no email or product substituted.
        return PaymentUrlResponse(
            url = orderUrl,
            redirectUrl = successUrl,
        )
    }

    fun removeProduct(productId: String) {
        // Deletes the transactions whose product id matches.
        vpnDatabase.transactionDao().deleteByProductId(productId)
    }

    fun getProducts() =
        vpnDatabase.transactionDao().getAllTransactions()
}
