package app.subscription2

import com.brivofen.globalconfig.utils.Encryptor

/**
 * Order and payment-success pages of the website, built on the hosts [Encryptor] holds, in the
 * form of the RU templates: the generic order page takes language, email and product; the SA one
 * takes email and product.
 */
object PaymentUrlTemplates {
    fun getOrderUrl(): String = "account.${Encryptor.fetchHostSite()}/%s/order?email=%s&access=%s"

    fun getOrderUrlSa(): String = "${Encryptor.fetchHostSiteSa()}/order?email=%s&access=%s"

    fun getSuccessUrl(): String = "account.${Encryptor.fetchHostSite()}/payment/success"

    fun getSuccessUrlSa(): String = "${Encryptor.fetchHostSiteSa()}/payment/success"
}
