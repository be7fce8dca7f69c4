package app.importconfig

import android.app.Activity
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.SavedStateHandle
import app.files.readFileFromUri
import app.navigation.NavigationRoutes
import app.rename.RenameEvent
import app.rename.RenameViewModel
import com.vpnplanet.free.uikit.R
import connectionconfig.ConnectionConfig
import connectionconfig.ConnectionConfigRepository
import host.LocalHost
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import testing.AppTest
import viewmodel2.SharedViewModel
import java.io.File

/**
 * The user's own configs (table connection_config): a config file imported through the import screen, a config
 * renamed through the rename screen, and the rules that stop a save.
 */
class UserConfigsTest : AppTest() {
    private val repository get() = GlobalContext.get().get<ConnectionConfigRepository>()

    @Test
    fun importedFileIsSavedUnderAFreeNameAndListed() = runBlocking {
        repository.save(ConnectionConfig(id = null, name = "office vpn", content = "client\nremote 5.6.7.8 1194\n"))
        val file = File(app.cacheDir, "office vpn.ovpn").apply { writeText("client\nremote 1.2.3.4 1194\n") }
        val (fileName, content) = readFileFromUri(app, Uri.fromFile(file), "ovpn")!!
        // The read file stands in the table as a draft until the import screen names and saves it.
        repository.save(ConnectionConfig(id = null, name = "", content = content))
        val draft = repository.all().first().single { it.name == "" }

        val activity = open(NavigationRoutes.importConfigScreenRoute(draft.id.toString(), fileName))
        assertEquals("office vpn (2)", node(activity, "id_config_name_et").text())
        node(activity, "id_config_save").config[SemanticsActions.OnClick].action!!.invoke()
        LocalHost.settle(1)

        assertEquals(
            listOf("office vpn" to "client\nremote 5.6.7.8 1194\n", "office vpn (2)" to content),
            repository.all().first().map { it.name to it.content },
        )
    }

    @Test
    fun renamedConfigKeepsItsCredentials() = runBlocking {
        repository.save(ConnectionConfig(id = null, name = "work", content = "https://me%40mail:p%3Ass@sub.example.com/x"))
        val id = repository.all().first().single().id.toString()

        val activity = open(NavigationRoutes.renameConfigScreenRoute(id))
        assertEquals(listOf("work", "me@mail", "p:ss"), listOf("name", "username", "password").map { node(activity, "id_config_${it}_et").text() })
        node(activity, "id_config_name_et").setText("office")
        node(activity, "id_config_save").config[SemanticsActions.OnClick].action!!.invoke()
        LocalHost.settle(1)

        val saved = repository.getConfigById(id).first()!!
        assertEquals("office", saved.name)
        assertEquals("me@mail" to "p:ss", repository.getCredentials(saved.content))
    }

    @Test
    fun nameClashesAndMissingCredentialsStopTheSave() = runBlocking {
        repository.save(ConnectionConfig(id = null, name = "home", content = "client\nauth-user-pass\n"))
        repository.save(ConnectionConfig(id = null, name = "work", content = "https://sub.example.com/x"))
        val (home, work) = repository.all().first()

        // Import: the file name clashes, so the name offered is made free; a name typed back onto "home" is refused.
        val import = viewModel<ImportViewModel>("import_config_arg_id" to home.id.toString(), "import_config_arg_filename" to "home.ovpn")
        LocalHost.settle(1)
        assertEquals("home (2)", import.state.value.data.name)
        // The config asks for a username and password; both must be given.
        assertTrue(import.state.value.data.hasUserPassword)
        import.handleEvent(ImportEvent.SaveClick)
        LocalHost.settle(1)
        assertEquals(R.string.field_warning, import.state.value.data.usernameWarning)
        assertEquals(R.string.field_warning, import.state.value.data.passwordWarning)
        import.updateContent { it.copy(name = "work", username = "u", password = "p") }
        import.handleEvent(ImportEvent.SaveClick)
        LocalHost.settle(1)
        assertEquals(R.string.field_warning, import.state.value.data.nameWarning)

        // Rename: another config's name is refused, the config's own name is not.
        val rename = viewModel<RenameViewModel>("rename_config_screen_arg_id" to work.id.toString())
        LocalHost.settle(1)
        rename.updateContent { it.copy(name = "home") }
        rename.handleEvent(RenameEvent.SaveClick)
        LocalHost.settle(1)
        assertEquals(R.string.s2, rename.state.value.data.nameWarning)
        assertEquals(listOf(home, work), repository.all().first())

        import.updateContent { it.copy(name = "home (2)") }
        import.handleEvent(ImportEvent.SaveClick)
        LocalHost.settle(1)
        assertEquals(
            "home (2)" to "client\n<auth-user-pass>\nu\np\n</auth-user-pass>\n",
            repository.getConfigById(home.id.toString()).first()!!.let { it.name to it.content },
        )
    }

    private inline fun <reified T : Any> viewModel(vararg args: Pair<String, String>): T =
        GlobalContext.get().get { parametersOf(SavedStateHandle(mapOf(*args)), SharedViewModel()) }

    private fun node(activity: Activity, tag: String): SemanticsNode =
        roots(activity.window.decorView).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }
            .first { it.config.getOrNull(SemanticsProperties.TestTag) == tag }

    private val SemanticsNode.field: SemanticsNode
        get() = (listOf(this) + children + children.flatMap { it.children }).first { it.config.getOrNull(SemanticsActions.SetText) != null }

    private fun SemanticsNode.text(): String = field.config[SemanticsProperties.EditableText].text

    private fun SemanticsNode.setText(text: String) {
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        LocalHost.settle(1)
    }

    private fun roots(view: View): List<RootForTest> = when (view) {
        is RootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }
}
