package app.navigation

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

object NavigationRoutes {

    fun splashScreenRoute(isRedirect: Boolean) = "splash_screen_route/${isRedirect}"

    /**
     * A null email is written into the route as the literal text "null".
     */
    fun signInScreenRoute(
        successDestination: AuthSuccessDestination,
        email: String? = null
    ) = "sign_in_screen_route/${successDestination}/${email}"

    /** Sign-in, going on to the given destination once signed in (the menu's account button). */
    fun destinationRoute(successDestination: AuthSuccessDestination) = signInScreenRoute(successDestination)

    /**
     * The name is URL-encoded so characters such as '/' or spaces stay inside one path segment.
     */
    fun importConfigScreenRoute(id: String, name: String) =
        "import_config_screen_route/${id}/${URLEncoder.encode(name, StandardCharsets.UTF_8.toString())}"

    fun renameConfigScreenRoute(id: String) =
        "rename_config_screen_route/${id}"

    fun webViewRoute(
        url: String,
        redirectUrl: String = "null"
    ): String {
        val encodedUrl = URLEncoder.encode(url, StandardCharsets.UTF_8.toString())
        // The default redirectUrl "null" is encoded as that literal text, matching how a null
        // email appears in the sign-in route.
        return "web_view_route/$encodedUrl/${URLEncoder.encode(redirectUrl, StandardCharsets.UTF_8.toString())}"
    }

    /** A page of the website (account, order), opened in the in-app web view. */
    fun externalWebRoute(url: String) = webViewRoute(url)
}
