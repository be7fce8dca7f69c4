/*
 * Exercises sign-up, sign-in, password reset, the menu and sign-out against the local test
 * backend, either through view models or by tapping the Compose screens. The helpers drive the
 * main looper by hand. waitFor polls a probe while it idles the looper. nextCommand starts
 * collecting a view model's next navigation command on IO, and await combines the two.
 * Registration posts straight to the backend and takes the mailed password from its mailbox. The
 * assertions then read the token from encrypted storage and the account from the features' flows.
 */
package app.auth

import account.ui.MenuEvent
import account.ui.MenuViewModel
import ads.loader.AuthGateway
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import app.auth.resetpassword.PasswordResetViewModel
import app.auth.resetpassword.ResetPasswordEvent
import app.network.api.EmailExistException
import app.network.api.InvalidDataException
import app.network.api.NetworkException
import app.network.api.TooManyTriesException
import app.network.api.UserNotFoundException
import app.signup.SignUpEvent
import app.signup.SignUpViewModel
import app.webdata.AccountFeature
import auth.AuthFeature
import com.brivofen.viewmodel.NavigationCommand
import com.vpnplanet.free.uikit.R
import encrypted.EncryptedPreferencesStorage
import geolocation.GeolocationFeature
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import host.LocalHost
import host.shownNodes
import host.shownTexts
import host.tap
import signin.SignInEvent
import signin.SignInViewModel
import testing.AppTest
import testing.await as awaitUi
import viewmodel2.StateViewModel
import viewstate.AboutStateHolder
import viewstate.ResourceException

/**
 * The account screens as the app joins them: view models from the app's graph, the local backend's accounts and
 * mailbox, the token in the app's storage and the account in its database.
 */
class AccountScreensTest : AppTest() {
    /**
     * Fetches an instance straight from Koin's global context by its reified type.
     */
    private inline fun <reified T : Any> graph(): T = GlobalContext.get().get()

    /**
     * Blocks the test thread while the suspending read runs on an IO thread.
     */
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /** Runs the main looper until [probe] gives a value (view models reach Main, e.g. the password manager). */
    private fun <T : Any> waitFor(probe: () -> T?): T {
        // This allows up to 300 polls of 50 ms, about 15 seconds. One final probe after the loop
        // gives a last chance before the test fails.
        repeat(300) {
            probe()?.let { return it }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
        return probe() ?: throw AssertionError("timed out")
    }

    /**
     * The collector runs on IO, outside the main looper that the test idles by hand. await then
     * polls it for completion.
     */
    private fun nextCommand(vm: StateViewModel<*, *>): Deferred<NavigationCommand> =
        CoroutineScope(Dispatchers.IO).async { vm.navigationEvents.first() }

    /**
     * runBlocking is reached only once the deferred has completed, so it returns the command at
     * once and never blocks the looper.
     */
    private fun await(command: Deferred<NavigationCommand>) = waitFor { if (command.isCompleted) runBlocking { command.await() } else null }

    private fun post(path: String, body: String, token: String? = null): String {
        val connection = URL(backend.url + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.setRequestProperty("Content-Type", "application/json")
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        connection.doOutput = true
        connection.outputStream.use { it.write(body.toByteArray()) }
        // An error status makes inputStream throw, which fails the test instead of returning the
        // body.
        return connection.inputStream.use { it.readBytes().decodeToString() }
    }

    /** An account the backend already holds; its password is what the backend mailed. */
    private fun registered(email: String): String {
        post("register", """{"email":"$email","locale":"en"}""")
        // The mailbox maps each email to the password last mailed to it. getValue throws when
        // nothing was mailed.
        return backend.mailbox.getValue(email)
    }

    /**
     * The tests treat "" from this key as meaning that no token is stored.
     */
    private fun storedToken() = graph<EncryptedPreferencesStorage>().getString("ActivePoolStorageImpl.AUTH_TOKEN")

    /**
     * Sends email, password and submit in that order, then returns without waiting for the result.
     */
    private fun signIn(email: String, password: String): SignInViewModel {
        val vm = resolve<SignInViewModel>()
        vm.handleEvent(SignInEvent.EmailChanged(email))
        vm.handleEvent(SignInEvent.PasswordChanged(password))
        vm.handleEvent(SignInEvent.SignIn(app))
        return vm
    }

    private fun signUp(email: String): SignUpViewModel = resolve<SignUpViewModel>().apply {
        handleEvent(SignUpEvent.OnEmailTextChanged(email))
        handleEvent(SignUpEvent.OnSignUpClick)
    }

    /**
     * If the state is not Error, or its throwable is not a ResourceException, the cast throws and
     * the test fails.
     */
    private fun errorOf(state: AboutStateHolder<*>) = ((state as AboutStateHolder.Error).throwable as ResourceException).resId

    @Test
    fun signUpGetsAPasswordMailedByTheBackend() {
        // The padded email is found later under its trimmed form, both in the mailbox and in the
        // stored account.
        val vm = signUp(" new@example.com ")

        waitFor { vm.uiState.value.user.takeIf { it.signUpSuccessSheetVisibility } }
        assertTrue(backend.mailbox.getValue("new@example.com").isNotEmpty())
        assertEquals("new@example.com", io { graph<AccountFeature>().getAccount().first() }?.email)
    }

    /** Types [text] into the field tagged [tag], as the user does. */
    private fun type(tag: String, text: String) = shownNodes().first { it.config.getOrNull(SemanticsProperties.TestTag) == tag }
        .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))

    @Test
    fun signInOnItsScreenWithTheMailedPasswordStoresTheTokenSyncsTheAccountAndGoesHome() {
        val password = registered("user@example.com")
        launch()
        awaitUi("home", seconds = 30) { "Connect" in shownTexts() }
        tap("id_home_toolbar_menu")
        awaitUi("menu") { tap("id_drawer_header_signin") }
        awaitUi("sign-in form") { shownNodes().any { it.config.getOrNull(SemanticsProperties.TestTag) == "id_authorization_view_et_email" } }
        type("id_authorization_view_et_email", " user@example.com ")
        type("id_authorization_view_et_password", password)
        LocalHost.settle(1)
        // check fails at once if the sign-in button is not on screen to be tapped.
        check(tap("id_authorization_view_button_auth"))

        awaitUi("home", seconds = 20) { "Connect" in shownTexts() }
        // 48 lowercase hex digits, the hex form of 24 bytes.
        assertTrue(storedToken().matches(Regex("[0-9a-f]{48}")))
        // The auth feature's account state must carry the same token that storage holds.
        assertEquals(storedToken(), io { graph<AuthFeature>().observeAccountState().first() }?.token)
        val account = io { graph<AccountFeature>().getAccount().first() }!!
        assertEquals("user@example.com", account.email)
        assertFalse(account.hasActivePremium())
        tap("id_home_toolbar_menu")
        // The logout header appears only in the signed-in menu.
        awaitUi("menu signed in") { shownNodes().any { it.config.getOrNull(SemanticsProperties.TestTag) == "id_drawer_header_logout" } }
    }

    @Test
    fun wrongPasswordMarksTheFieldsAndStoresNoToken() {
        registered("user@example.com")
        val vm = signIn("user@example.com", "not-the-password")

        // A wrong password leaves the state as Content with isError set; it does not become an
        // Error state.
        waitFor { vm.uiState.value.takeIf { it is AboutStateHolder.Content && it.user.isError } }
        assertEquals("", storedToken())
        vm.handleEvent(SignInEvent.PasswordChanged("typed again"))
        // The flag is read right after the event, without waiting, so editing the password clears
        // the error synchronously.
        assertFalse(vm.uiState.value.user.isError)
    }

    @Test
    fun resetButtonRequestsTheMailAndOkReturnsToSignIn() {
        val first = registered("user@example.com")
        io { graph<GeolocationFeature>().fetchGeolocation() }
        val vm = resolve<PasswordResetViewModel>()
        vm.handleEvent(ResetPasswordEvent.EmailChanged("user@example.com"))
        vm.handleEvent(ResetPasswordEvent.ResendClick)

        waitFor { vm.uiState.value.user.takeIf { it.resetSuccessSheetVisibility } }
        // The reset mails a new password, so the mailbox entry no longer matches the first one.
        assertNotEquals(first, backend.mailbox.getValue("user@example.com"))
        val command = nextCommand(vm)
        vm.handleEvent(ResetPasswordEvent.LoginClick)
        assertEquals(NavigationCommand.Back, await(command))
    }

    @Test
    fun menuShowsTheSignedInAccountAsAFreePlanWithoutExpiry() {
        // Waiting for sign-in's first navigation command ensures the token and account are stored
        // before the menu is resolved.
        await(nextCommand(signIn("user@example.com", registered("user@example.com"))))
        val vm = resolve<MenuViewModel>()

        val card = waitFor { vm.uiState.value.user.takeIf { it.account != null } }
        assertEquals("user@example.com", card.account!!.email)
        assertFalse(card.isPremium)
        assertFalse(card.hasSubscription)
        // A fresh free account has no end date.
        assertNull(card.account!!.endsAt)
    }

    @Test
    fun shareInTheMenuOpensOneChooserOverTheSendIntent() {
        launch(1)
        resolve<MenuViewModel>().handleEvent(MenuEvent.RateEvent)
        // Each poll consumes one started intent, so any intent that is not a chooser is dropped.
        val chooser = waitFor { shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CHOOSER } }
        assertEquals(Intent.ACTION_SEND, chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.action)
    }

    @Test
    fun signOutAsksToConfirmThenClearsTheTokenAndTheAccount() {
        await(nextCommand(signIn("user@example.com", registered("user@example.com"))))
        val token = storedToken()
        val vm = resolve<MenuViewModel>()
        waitFor { vm.uiState.value.user.account }

        // In this menu, SupportEvent is what shows the logout sheet.
        vm.handleEvent(MenuEvent.SupportEvent)
        assertTrue(vm.uiState.value.user.logoutSheetVisibility)
        vm.handleEvent(MenuEvent.LogoutEvent)
        assertFalse(vm.uiState.value.user.logoutSheetVisibility)
        // LogoutEvent only closes the sheet, so the token is still stored.
        assertEquals(token, storedToken())

        vm.handleEvent(MenuEvent.SupportEvent)
        val command = nextCommand(vm)
        vm.handleEvent(MenuEvent.LogoutConfirmEvent)
        assertEquals(NavigationCommand.Dismiss, await(command))
        assertFalse(vm.uiState.value.user.logoutSheetVisibility)
        // Confirming dismisses the screen and clears the token, the account state and the stored
        // account.
        assertEquals("", storedToken())
        assertNull(io { graph<AuthFeature>().observeAccountState().first() }?.token)
        assertNull(io { graph<AccountFeature>().getAccount().first() })
        // The backend now reports the old token as invalid, so sign-out reached the server as well
        // as local storage.
        assertTrue(post("token/check", "{}", token).contains("\"is_valid\":false"))
    }

    @Test
    fun blankOrMalformedEmailsAreRefusedBeforeAnyCall() {
        // One input is blank and one is malformed. Both are checked without waiting, so validation
        // happens before any network call.
        for (email in listOf("  ", "user@")) {
            val vm = signUp(email)
            assertTrue(email, vm.uiState.value.user.highlightInputField)
            assertEquals(R.string.bad_email_format_error_message, errorOf(vm.uiState.value))

            val reset = resolve<PasswordResetViewModel>()
            reset.handleEvent(ResetPasswordEvent.EmailChanged(email))
            reset.handleEvent(ResetPasswordEvent.ResendClick)
            assertTrue(email, reset.uiState.value.user.highlightInputField)
            // The reset screen reports the same inputs with a different string resource from the
            // one sign-up uses.
            assertEquals(R.string.a3, errorOf(reset.uiState.value))
        }
        val blank = signIn(" ", "secret")
        assertTrue(blank.uiState.value is AboutStateHolder.Content)
        // Neither a registration mail nor a reset mail was sent for any of these inputs.
        assertTrue(backend.mailbox.isEmpty())
    }

    @Test
    fun signUpWithATakenEmailOpensSignInWithThatEmail() {
        registered("user@example.com")
        val vm = signUp(" user@example.com ")
        val command = nextCommand(vm)

        // The route and the argument both carry the trimmed email, so the sign-in screen opens
        // prefilled.
        assertEquals(
            NavigationCommand.NavigateWithArgs(
                "sign_in_screen_route/Home/user@example.com", "home_to_sign_in_email_key" to "user@example.com",
            ),
            await(command),
        )
        assertFalse(vm.uiState.value.user.highlightInputField)
    }

    @Test
    fun backendRefusalsArriveAsTheErrorsTheScreensTellApart() {
        val gateway = graph<AuthGateway>()
        // If the call succeeds, exceptionOrNull gives null and the non-null cast fails the test.
        fun refusal(call: suspend () -> Unit) = io { runCatching { call() }.exceptionOrNull() as NetworkException }
        registered("user@example.com")

        assertTrue(refusal { gateway.signUp("not-an-email", "DE") }.cause is InvalidDataException) // 400
        assertTrue(refusal { gateway.signIn("nobody@example.com", "secret") }.cause is UserNotFoundException) // 401
        assertTrue(refusal { gateway.signUp("user@example.com", "DE") }.cause is EmailExistException) // 409
        // Five wrong passwords are still refused as an unknown user; the sixth wrong attempt is
        // refused as too many tries.
        repeat(5) { assertTrue(refusal { gateway.signIn("user@example.com", "wrong") }.cause is UserNotFoundException) }
        assertTrue(refusal { gateway.signIn("user@example.com", "wrong") }.cause is TooManyTriesException) // 429

        // 400 on the reset mail: the backend's word on the e-mail picks the message; the field is marked.
        io { graph<GeolocationFeature>().fetchGeolocation() }
        val reset = resolve<PasswordResetViewModel>()
        reset.handleEvent(ResetPasswordEvent.EmailChanged("nobody@example.com"))
        reset.handleEvent(ResetPasswordEvent.ResendClick)
        // The reset screen marks the field only after the backend has refused the request.
        val state = waitFor { reset.uiState.value.takeIf { it.user.highlightInputField } }
        assertEquals(R.string.T, errorOf(state))
        assertFalse(state.user.resetSuccessSheetVisibility)
    }
}
