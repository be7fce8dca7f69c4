/*
 * Builds a fixed list of four feedback categories and their reasons from string resources, and
 * posts vote and feedback payloads as JSON through the shared AuthSession client. Loading
 * categories makes no network call. Each submit method reads the HTTP client and the auth token
 * from the session when it runs, so the token current at that moment is the one sent.
 */
package app.feedback3

import android.app.Application
import android.content.Context
import app.network.AuthSession
import com.vpnplanet.free.uikit.R
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType
import network.client.entity.FeedbackRateRequest
import network.client.entity.FeedbackReasonEntity
import network.client.entity.FeedbackReasonRequest

class FeedbackApi(
    private val networkClient: AuthSession,
    private val appContext: Application
) {

    /**
     * Marked suspend but does no suspending work: it builds the list synchronously from resource
     * strings, fresh on every call.
     */
    suspend fun loadCategories() = buildCategories(appContext)

    /**
     * Category ids run 1 to 4 and reason ids run 1 to 10 across all categories rather than
     * restarting per category, so a reason id alone identifies one reason in the whole list.
     */
    private fun buildCategories(context: Context): List<FeedbackReasonEntity> {
        val appNotWorkCategory = FeedbackReasonEntity(
            1,
            appNotWorkReasons(context),
            context.getString(R.string.V2)
        )

        val unableConnectCategory = FeedbackReasonEntity(
            2,
            unableConnectReasons(context),
            context.getString(R.string.J2)
        )

        val supportConnectionCategory = FeedbackReasonEntity(
            3,
            supportConnectReasons(context),
            context.getString(R.string.O2)
        )

        val pricingPlanCategory = FeedbackReasonEntity(
            4,
            pricingPlanReasons(context),
            context.getString(R.string.M2)
        )

        return listOf(
            appNotWorkCategory,
            unableConnectCategory,
            supportConnectionCategory,
            pricingPlanCategory
        )
    }

    private fun appNotWorkReasons(context: Context) = listOf(
        FeedbackReasonEntity.Reason(1, context.getString(R.string.L2)),
        FeedbackReasonEntity.Reason(2, context.getString(R.string.P2)),
        FeedbackReasonEntity.Reason(3, context.getString(R.string.T2))
    )

    private fun unableConnectReasons(context: Context) = listOf(
        FeedbackReasonEntity.Reason(4, context.getString(R.string.Q2)),
        FeedbackReasonEntity.Reason(5, context.getString(R.string.S2)),
        FeedbackReasonEntity.Reason(6, context.getString(R.string.K2))
    )

    private fun supportConnectReasons(context: Context) = listOf(
        FeedbackReasonEntity.Reason(7, context.getString(R.string.U2)),
        FeedbackReasonEntity.Reason(8, context.getString(R.string.R2)),
        FeedbackReasonEntity.Reason(9, context.getString(R.string.N2))
    )

    /**
     * This category has one reason, id 10, continuing the numbering after 9 in the support
     * category.
     */
    private fun pricingPlanReasons(context: Context) = listOf(
        FeedbackReasonEntity.Reason(10, context.getString(R.string.W2))
    )

    suspend fun submitVote(request: FeedbackRateRequest?) {
        val httpClient = networkClient.httpClient
        val apiPath = "v1/votes"
        // The path is relative and no host is given in this builder.
        httpClient.post() {
            url(apiPath)
            val token = networkClient.authToken
            // With no token the request is still sent, only without an Authorization header.
            if (token != null) {
                header("Authorization", "Bearer $token")
            }
            contentType(ContentType.Application.Json)
            // A null request sends no body, though the JSON content type is still set.
            request?.let {
                setBody<Any>(it)
            }
        }.body<Unit>()
    }

    /**
     * Builds the request the same way as submitVote, but for the "v4/feedbacks" path with a reason
     * request body.
     */
    suspend fun submitFeedback(request: FeedbackReasonRequest?) {
        val httpClient = networkClient.httpClient
        val apiPath = "v4/feedbacks"
        httpClient.post() {
            url(apiPath)
            val token = networkClient.authToken
            if (token != null) {
                header("Authorization", "Bearer $token")
            }
            contentType(ContentType.Application.Json)
            request?.let {
                setBody<Any>(it)
            }
        }.body<Unit>()
    }
}
