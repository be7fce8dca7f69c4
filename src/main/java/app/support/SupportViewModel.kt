/*
 * Drives the support screen. On creation it fills the state with a fixed list of question and
 * answer string resources. Each SupportEvent becomes a navigation command carrying an ACTION_VIEW
 * intent. The website address comes from the config repository, falls back to a built-in address
 * and gets an https prefix when it has no scheme. The Telegram address is fixed.
 */
package app.support

import android.content.Intent
import android.net.Uri
import com.brivofen.viewmodel.NavigationCommand
import com.vpnplanet.free.uikit.R
import repository.ConfigRepository
import kotlinx.collections.immutable.toImmutableList
import viewstate.AboutStateHolder
import viewmodel2.StateViewModel

class SupportViewModel(
    private val configRepository: ConfigRepository
) : StateViewModel<SupportState, SupportEvent>(
    AboutStateHolder.Initial(SupportState())
) {

    /**
     * Runs once per instance, so the questions are present right after construction instead of
     * waiting for an event.
     */
    init {
        updateStateVariant { state ->
            state.withQuestions()
        }
    }

    private fun SupportState.withQuestions(): SupportState =
        copy(
            questions = this@SupportViewModel.buildQuestions().toImmutableList()
        )

    /**
     * Each entry pairs a question resource with an answer resource, and the list keeps the order
     * of the add calls.
     */
    private fun buildQuestions(): List<SupportQuestion> =
        buildList {
            add(
                SupportQuestion(
                    question = R.string.g1,
                    answer = R.string.D0
                )
            )
            add(
                SupportQuestion(
                    question = R.string.h1,
                    answer = R.string.E0
                )
            )
            add(
                SupportQuestion(
                    question = R.string.f1,
                    answer = R.string.C0
                )
            )
            add(
                SupportQuestion(
                    question = R.string.i1,
                    answer = R.string.F0
                )
            )
        }

    override fun handleEvent(event: SupportEvent) {
        // The when covers the whole sealed class, so adding a new SupportEvent fails to compile
        // until it is handled here.
        when (event) {
            SupportEvent.OpenWebsiteLink -> {
                openWebsite()
            }

            SupportEvent.OpenTelegram -> {
                openTelegram()
            }
        }
    }

    private fun openWebsite() {
        val intent =
            Intent(Intent.ACTION_VIEW).apply {
                val configUrl = configRepository.ruDomain ?: "https://support-portal.example/"

                // A configured link without an http(s) scheme gets "https://" in front
                data =
                    Uri.parse(
                        configUrl
                            .takeIf { url ->
                                url.startsWith("http://", ignoreCase = true) || url.startsWith("https://", ignoreCase = true)
                            } ?: "https://$configUrl"
                    )
            }

        // The intent is not started here; it is handed to navigate inside
        // NavigationCommand.OpenIntent.
        navigate(
            NavigationCommand.OpenIntent(intent = intent)
        )
    }

    private fun openTelegram() {
        val intent =
            Intent(Intent.ACTION_VIEW).apply {
                // This address is fixed and does not come from configuration, unlike the website
                // link.
                data = Uri.parse("https://t.me/ExampleHelpdesk")
            }

        navigate(
            NavigationCommand.OpenIntent(intent = intent)
        )
    }
}
