/*
 * Drives the contact screen: UI events arrive as Popup values through handleEvent or onEvent,
 * which either edit the ContactState held by StateViewModel, run the submit flow, or emit
 * NavigationCommand values. On creation it fills the FAQ list from the build flavor and keeps the
 * social link list in step with every geolocation emission. Submitting validates the trimmed email
 * and message locally, then sends a FaqQuery through FaqInteractor on the IO dispatcher; success
 * shows the success sheet and failures go through handleError. Field highlights are cleared on
 * each accepted edit and at the start of each submit, so only the latest validation result is
 * shown.
 */
package app.contact

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.viewModelScope
import app.config2.RemoteConfig
import app.navigation.AppUrls
import app.navigation.NavigationRoutes
import app.navigation2.EmailValidator
import app.network.api.InvalidDataException
import com.brivofen.globalconfig.build.FlavorBuildType
import com.brivofen.viewmodel.NavigationCommand
import com.vpnplanet.free.uikit.R
import faq.FaqInteractor
import faq.model.FaqQuery
import geolocation.GeolocationFeature
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import viewmodel2.StateViewModel
import viewstate.AboutStateHolder
import viewstate.ResourceException
import java.net.UnknownHostException

class ContactViewModel(
    private val application: Application,
    private val faqInteractor: FaqInteractor,
    private val geolocationFeature: GeolocationFeature,
    private val globalConfig: RemoteConfig
) : StateViewModel<ContactState, Any>(AboutStateHolder.Content(data = ContactState())) {

    /**
     * Used by closeSheet; only the sheet flag changes, the typed form fields are kept.
     */
    private fun resetSheet(
        holder: ContactState
    ) = holder.copy(successSendSheetVisibility = false)

    /**
     * Returns ten fixed question/answer resource pairs plus one H0 entry whose answer depends on
     * the flavor, giving eleven items for each listed flavor; FREE_APK and NODE share the I0
     * answer.
     */
    private fun buildFaqItems(
        flavorBuildType: FlavorBuildType
    ): List<FaqItem> {
        val result = arrayListOf(
            FaqItem(R.string.l1, R.string.m1),
            FaqItem(R.string.W0, R.string.X0),
            FaqItem(R.string.S0, R.string.V0),
            FaqItem(R.string.Y0, R.string.Z0),
            FaqItem(R.string.d1, R.string.e1),
            FaqItem(R.string.Q0, R.string.R0),
            FaqItem(R.string.n1, R.string.o1),
            FaqItem(R.string.N0, R.string.O0),
            FaqItem(R.string.T0, R.string.U0),
            FaqItem(R.string.b1, R.string.c1)
        )

        when (flavorBuildType) {
            FlavorBuildType.FREE_APK -> {
                result.add(FaqItem(R.string.H0, R.string.I0))
            }

            FlavorBuildType.PLAY_MARKET -> {
                result.add(FaqItem(R.string.H0, R.string.L0))
            }

            FlavorBuildType.AMAZON -> {
                result.add(FaqItem(R.string.H0, R.string.J0))
            }

            FlavorBuildType.HUAWEI -> {
                result.add(FaqItem(R.string.H0, R.string.K0))
            }

            FlavorBuildType.NODE -> {
                result.add(FaqItem(R.string.H0, R.string.I0))
            }
        }
        return result
    }

    /**
     * Hides the success sheet in state first, then asks navigation to close the screen.
     */
    private fun closeSheet() {
        updateStateVariant { prev ->
            resetSheet(prev)
        }
        navigate(NavigationCommand.Close)
    }

    /**
     * Used by handleError when the server rejects the data; it sets the same flag as
     * highlightEmailField.
     */
    private fun markEmailInvalid(
        prev: ContactState
    ) = prev.copy(highlightInputFieldEmail = true)

    /**
     * Reads the flavor from the remote config build params at the moment it runs; only init calls
     * it.
     */
    private fun loadFaqItems(
        prev: ContactState
    ) = prev.copy(
        questions = buildFaqItems(
            flavorBuildType = globalConfig.buildParams.flavorBuildType
        ).toImmutableList()
    )

    private fun clearHighlights(
        prev: ContactState
    ) = prev.copy(
        highlightInputFieldEmail = false,
        highlightInputFieldMessage = false
    )

    private fun highlightEmailField(
        prev: ContactState
    ) = prev.copy(highlightInputFieldEmail = true)

    private fun openUrl(url: String) {
        val intent =
            Intent(Intent.ACTION_VIEW, Uri.parse(url))
        navigate(NavigationCommand.OpenIntent(intent))
    }

    private fun updateEmail(inputText: String) {
        // Input longer than 254 characters is ignored: state keeps the previous email and the
        // highlights stay as they were.
        if (inputText.length <= 254) {
            updateStateVariant { prev ->
                prev.copy(
                    email = inputText,
                    highlightInputFieldEmail = false,
                    highlightInputFieldMessage = false
                )
            }
        }
    }

    private fun updateName(inputText: String) {
        // Names over 50 characters are dropped without feedback; any accepted edit to any field
        // clears both highlights.
        if (inputText.length <= 50) {
            updateStateVariant { prev ->
                prev.copy(
                    name = inputText,
                    highlightInputFieldEmail = false,
                    highlightInputFieldMessage = false
                )
            }
        }
    }

    private fun updateMessage(inputText: String) {
        // Accepts up to 1001 characters, one more than submit allows, so a 1001-character message
        // can be typed and then fails the trimmed length check in submitMessage with error M0.
        if (inputText.length <= 1001) {
            updateStateVariant { prev ->
                prev.copy(
                    message = inputText,
                    highlightInputFieldEmail = false,
                    highlightInputFieldMessage = false
                )
            }
        }
    }

    private fun openContactUsPage() {
        launchOnDispatcher(Dispatchers.IO) {
            // Takes only the first geolocation emission; a null location, a missing isoCode or a
            // null URL ends the coroutine without navigating.
            val geoLocation = geolocationFeature.observeGeolocation().firstOrNull()

            val url = geoLocation?.isoCode?.let { country ->
                AppUrls.getContactUsUrl(application, country)
            }

            url?.let { webViewUrl ->
                navigate(
                    NavigationCommand.Navigate(
                        NavigationRoutes.webViewRoute(
                            webViewUrl
                        )
                    )
                )
            }
        }
    }

    /**
     * Maps a failure to a resource error: UnknownHostException gives s2, InvalidDataException
     * highlights the email and shows a3 as local validation does, and anything else, including
     * null, gives U.
     */
    override fun handleError(exception: Throwable?) {
        when (exception) {
            is UnknownHostException -> postError(ResourceException(R.string.s2))
            is InvalidDataException -> {
                updateContent { state -> markEmailInvalid(state) }
                postError(ResourceException(R.string.a3))
            }

            else -> postError(ResourceException(R.string.U))
        }
    }

    private fun submitMessage() {

        // Clears highlights left by a previous attempt before validating, then the content
        // snapshot below is used for every check and for the query.
        updateStateVariant { prev ->
            clearHighlights(prev)
        }
        val form = state.value.content

        val formattedEmail = form.email.trim()
        if (!EmailValidator.isValidEmail(formattedEmail)) {
            updateStateVariant { prev ->
                highlightEmailField(prev)
            }
            postError(ResourceException(R.string.a3))
            return
        }

        // The limit applies to the trimmed message, so 1000 characters plus surrounding spaces
        // still passes.
        if (form.message.trim().length > 1000) {
            updateStateVariant { prev ->
                prev.copy(highlightInputFieldMessage = true)
            }
            postError(ResourceException(R.string.M0))
            return
        }
        val contact = FaqQuery(
            name = form.name,
            email = form.email.trim(),
            message = form.message.trim()
        )
        launchOnDispatcher(Dispatchers.IO) {
            // The failure's cause, not the failure itself, goes to handleError, so a failure
            // without a cause falls into the generic U branch.
            runCatching {
                faqInteractor.fetchFaq(contact)
            }.onSuccess {
                // Success only shows the sheet; the form fields keep their values.
                updateContent { prev ->
                    prev.copy(successSendSheetVisibility = true)
                }
            }.onFailure { err ->
                handleError(err.cause)
            }
        }
    }

    /**
     * Dispatches each Popup variant; text edits are length-checked in their update methods, while
     * OpenUrl and OpenLink both end in an ACTION_VIEW intent.
     */
    fun onEvent(event: Popup) {
        when (event) {
            is Popup.OpenUrl -> openUrl(event.url)
            is Popup.EmailChanged -> updateEmail(event.value)
            is Popup.NameChanged -> updateName(event.value)
            is Popup.MessageChanged -> updateMessage(event.value)
            Popup.Submit -> submitMessage()
            Popup.ResetSheet -> closeSheet()
            Popup.ViewFaq -> openContactUsPage()
            is Popup.SendMail -> {
                // ACTION_SENDTO with a mailto URI is handled by email apps; the address from the
                // event is inserted as given.
                val intent = Intent(
                    Intent.ACTION_SENDTO,
                    Uri.parse("mailto:${event.email}")
                )
                navigate(
                    NavigationCommand.OpenIntent(intent)
                )
            }

            Popup.Back -> {
                navigate(NavigationCommand.Back)
            }

            is Popup.OpenLink -> {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(event.url)
                )
                navigate(
                    NavigationCommand.OpenIntent(intent)
                )
            }
        }
    }

    init {
        // The FAQ list is filled once here from the flavor in effect at creation.
        updateStateVariant { prev -> loadFaqItems(prev) }

        // Collects geolocation for the lifetime of viewModelScope and replaces the social list on
        // each emission; an upstream error is posted, and since catch completes the flow, no
        // further updates arrive after it.
        geolocationFeature.observeGeolocation()
            .onEach { geo ->
                updateStateVariant { prev ->
                    prev.copy(
                        availableSocialNetworks = if (geo?.isoCode?.equals("RU", ignoreCase = true) != true) {
                            persistentListOf(
                                SocialNetwork.Facebook(R.string.h),
                                SocialNetwork.Telegram(R.string.j)
                            )
                        } else {
                            persistentListOf(
                                SocialNetwork.YouTube(R.string.m),
                                SocialNetwork.Telegram(R.string.k)
                            )
                        }
                    )
                }
            }.catch { err ->
                postError(err)
            }
            .launchIn(viewModelScope)
    }

    /**
     * Casts every event to Popup, so an event of any other type throws ClassCastException here.
     */
    override fun handleEvent(
        event: Any
    ) = onEvent(event = event as Popup)
}
