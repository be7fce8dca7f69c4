/*
 * Wraps three authenticated JSON calls on one shared HTTP client: creating an order, sending a
 * purchase postback and listing offers. Each request reads the session's auth token when it is
 * built and adds a Bearer header only if a token exists, so calls made without one go out
 * unauthenticated. Order and offer replies are unwrapped from BaseResponse and only their data
 * field is returned.
 */
package app.api

import app.config2.RemoteConfig
import app.network.AuthSession
import app.network.api.BaseResponse
import com.brivofen.globalconfig.build.FlavorBuildType
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import network.client.entity.OffersResponse
import network.client.entity.OrderRequest
import network.client.entity.OrderResponse
import network.client.entity.PaymentRequest
import payment.SubscriptionData

class OrderApi(
    private val networkClient: AuthSession,
    private val globalConfig: RemoteConfig,
) {
    suspend fun fetchOrders(
        id: String,
        fSku: Boolean,
    ): OrderResponse {
        // The product id is converted by SubscriptionData.toProductCode, fSku becomes the
        // recurring flag, and gateway and currency always take the OrderRequest defaults.
        val data = OrderRequest(
            offerId = SubscriptionData.toProductCode(id),
            gateway = OrderRequest.defaultGateway,
            currency = OrderRequest.defaultCurrency,
            recurring = fSku
        )
        return networkClient.httpClient.request {
            method = HttpMethod.Post
            url("orders")
            networkClient.authToken?.let { header("Authorization", "Bearer $it") }
            contentType(ContentType.Application.Json)
            setBody<Any>(data)
        }.body<BaseResponse<OrderResponse>>().data
    }

    suspend fun sendPostback(
        token: String,
        orderId: String,
        offerId: String,
        package_name: String
    ) {
        // FREE_APK and NODE have no dedicated path; the string form of an empty lambda is used instead
        val url = when (globalConfig.buildParams.flavorBuildType) {
            // This when is used as an expression with no else branch, so adding a FlavorBuildType
            // value will not compile until it gets a branch here.
            FlavorBuildType.PLAY_MARKET -> "postback/play"
            FlavorBuildType.HUAWEI -> "postback/huawei"
            FlavorBuildType.AMAZON -> "postback/amazon"
            FlavorBuildType.FREE_APK -> ({}).toString()
            FlavorBuildType.NODE -> ({}).toString()
        }

        // Arguments are positional, so their order must match the PaymentRequest constructor; the
        // third comes from PaymentRequest.cachedValue, not from a parameter.
        val data = PaymentRequest(
            token,
            orderId,
            PaymentRequest.cachedValue,
            offerId,
            package_name,
        )

        // The reply is read as Unit and nothing is returned.
        networkClient.httpClient.request {
            method = HttpMethod.Post
            url(url)
            networkClient.authToken?.let { header("Authorization", "Bearer $it") }
            contentType(ContentType.Application.Json)
            setBody<Any>(data)
        }.body<Unit>()
    }

    suspend fun fetchOffers(): List<OffersResponse> {
        // A plain GET with no body.
        return networkClient.httpClient.get("offers") {
            networkClient.authToken?.let { header("Authorization", "Bearer $it") }
        }.body<BaseResponse<List<OffersResponse>>>().data
    }

}
