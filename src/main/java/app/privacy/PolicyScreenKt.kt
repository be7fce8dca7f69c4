/*
 * Renders the privacy consent screen in Jetpack Compose, either full-screen or as a narrower
 * column sized for a dialog. policyScreen gets PrivacyViewModel from Koin and passes its state and
 * event handler through composeBaseScreen to policyScreenWithState. policyScreenWithState turns
 * the close, policy-link and agree actions into PrivacyEvent values. policyScreenContainer centres
 * the content on a background box, and policyScreenContent lays out a header row, title,
 * description, a scrolling middle section and an agree button. The isDialog flag passes unchanged
 * down this chain; it picks the column sizing and decides whether the notes and the policy
 * paragraph get extra click handlers.
 */
package app.privacy

import app.welvalin.NoteContent as Note
import app.icons.AppLogoIcon
import app.icons.ClearIcon
import app.navigation2.composeBaseScreen
import app.uikit.testing.testTag as withTestTag
import app.theme.AppTypography
import app.theme.Dimens
import app.uikit.inputcontrols.CustomButton
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.vpnplanet.free.uikit.R
import org.koin.androidx.compose.koinViewModel

/**
 * Wraps the content in a full-width Box that centres it, so the fixed-width dialog column sits in
 * the middle of the background. The callbacks and isDialog are forwarded untouched.
 */
@Composable
private fun policyScreenContainer(
    onClose: () -> Unit,
    onPrivacyPolicyClick: () -> Unit,
    onAgree: () -> Unit,
    isDialog: Boolean,
) {
    Box(
        modifier = Modifier
            .background(colorResource(id = R.color.w))
            .fillMaxWidth(),
        contentAlignment = Alignment.Center,
    ) {
        policyScreenContent(
            onClose = onClose,
            onPrivacyPolicyClick = onPrivacyPolicyClick,
            onAgree = onAgree,
            isDialog = isDialog,
        )
    }
}

@Composable
private fun policyScreenContent(
    onClose: () -> Unit,
    onPrivacyPolicyClick: () -> Unit,
    onAgree: () -> Unit,
    isDialog: Boolean,
) {
    // Screen height in dp sets the dialog width below. For example, a 900 dp tall screen gives a
    // 600 dp wide column.
    val screenHeight = LocalConfiguration.current.screenHeightDp
    Column(
        modifier = if (isDialog) {
            Modifier
                .width((screenHeight / 1.5).dp)
                .background(colorResource(id = R.color.o))
                .windowInsetsPadding(WindowInsets.systemBars)
        } else {
            Modifier
                .fillMaxSize()
                .background(colorResource(id = R.color.o))
                .windowInsetsPadding(WindowInsets.systemBars)
        },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Only the start side gets screen padding. SpaceBetween pushes the close icon to the far
        // end, where it relies on its own padding for spacing.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = Dimens.screenPadding()),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Image(
                AppLogoIcon,
                contentDescription = null,
                modifier = Modifier.height(Dimens.logoHeight()),
            )
            // clickable comes before padding and size, so the tap target covers the padded area
            // and not only the icon glyph.
            Icon(
                imageVector = ClearIcon,
                contentDescription = null,
                modifier = Modifier
                    .clickable { onClose() }
                    .padding(Dimens.closeButtonPadding())
                    .size(Dimens.closeButtonSize())
                    .withTestTag(
                        tag = "id_consent_close_button"
                    ),
                tint = colorResource(id = R.color.p)
            )
        }

        Spacer(modifier = Modifier.height(Dimens.titleSpacing()))

        Text(
            text = stringResource(id = R.string.r0),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.screenPadding())
                .withTestTag(
                    tag = "id_consent_title"
                ),
            color = colorResource(id = R.color.n),
            style = AppTypography.boldStyle28
        )

        Spacer(modifier = Modifier.height(Dimens.titleSpacing()))

        Text(
            text = stringResource(id = R.string.n0),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.screenPadding())
                .withTestTag(
                    tag = "id_consent_description"
                ),
            color = colorResource(id = R.color.p),
            style = AppTypography.normalStyle22,
        )

        val scrollState = rememberScrollState()
        // weight(1f) gives this section the height left over after the header, texts and button.
        // Long notes scroll here instead of pushing the agree button down.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(Dimens.screenPadding()))

            // In dialog mode each note gets a click handler. clickable sits before the horizontal
            // padding, so the padding is part of the tap area.
            Note(
                text = stringResource(id = R.string.o0),
                modifier = Modifier
                    .fillMaxWidth()
                    .then(
                        if (isDialog) {
                            Modifier.clickable { onPart1Click() }
                        } else {
                            Modifier
                        }
                    )
                    .padding(horizontal = Dimens.screenPadding()),
                horizontalArrangement = Arrangement.spacedBy(Dimens.noteSpacing()),
                testId = "id_consent_part_1",
            )

            Spacer(modifier = Modifier.height(Dimens.screenPadding()))

            Note(
                text = stringResource(id = R.string.q0),
                modifier = Modifier
                    .fillMaxWidth()
                    .then(
                        if (isDialog) {
                            Modifier.clickable { onPart2Click() }
                        } else {
                            Modifier
                        }
                    )
                    .padding(horizontal = Dimens.screenPadding()),
                horizontalArrangement = Arrangement.spacedBy(Dimens.noteSpacing()),
                testId = "id_consent_part_2",
            )

            Spacer(modifier = Modifier.height(Dimens.screenPadding()))

            Note(
                text = stringResource(id = R.string.p0),
                modifier = Modifier
                    .fillMaxWidth()
                    .then(
                        if (isDialog) {
                            Modifier.clickable { onPart3Click() }
                        } else {
                            Modifier
                        }
                    )
                    .padding(horizontal = Dimens.screenPadding()),
                horizontalArrangement = Arrangement.spacedBy(Dimens.noteSpacing()),
                testId = "id_consent_part_3",
            )

            Spacer(modifier = Modifier.height(Dimens.screenPadding()))

            // Link text placed at the first placeholder of policyText.
            val linkText = stringResource(id = R.string.y2)
            val policyText = stringResource(id = R.string.x2)
            // Split around each "%s" so the first placeholder can be replaced by the policy link
            val parts = policyText.split("(?<=%s)|(?=%s)".toRegex())
            // Ensures that only the first placeholder becomes the link. For example, "Read %s or
            // %s" splits into "Read ", "%s", " or ", "%s" and renders as "Read " + link + " or ".
            // The second placeholder produces no text at all.
            var linkAppended = false
            val annotatedString = buildAnnotatedString {
                parts.forEach { part ->
                    when (part) {
                        "%s" -> {
                            if (!linkAppended) {
                                withStyle(
                                    AppTypography.normalStyle22.toSpanStyle().copy(
                                        color = colorResource(id = R.color.f),
                                        textDecoration = TextDecoration.Underline,
                                    )
                                ) {
                                    // This tag is what onClick below looks up to tell a tap on the
                                    // link from a tap elsewhere in the paragraph.
                                    pushStringAnnotation(tag = "policy_tag", annotation = "policy_tag")
                                    append(linkText)
                                }

                                linkAppended = true
                            }
                        }

                        else -> {
                            // Every part that is not a placeholder is appended in the regular
                            // colour, including any empty piece the split yields, which adds no
                            // text.
                            withStyle(
                                AppTypography.normalStyle22.toSpanStyle().copy(
                                    color = colorResource(id = R.color.p),
                                )
                            ) {
                                append(part)
                            }
                        }
                    }
                }
            }

            // In dialog mode the whole paragraph also carries a clickable modifier that calls
            // onPrivacyPolicyClick. In full-screen mode only the onClick annotation check below
            // can trigger it.
            ClickableText(
                text = annotatedString,
                modifier = Modifier
                    .then(
                        if (isDialog) {
                            Modifier.clickable {
                                onPrivacyPolicyClick()
                            }
                        } else {
                            Modifier
                        }
                    )
                    .padding(horizontal = Dimens.screenPadding())
                    .withTestTag(
                        tag = "id_consent_part_4"
                    ),
                style = AppTypography.normalStyle22,
                onClick = { offset ->
                    annotatedString.getStringAnnotations(offset, offset)
                        .firstOrNull()
                        ?.takeIf {
                            // onClick receives the character offset of the tap. The first
                            // annotation covering that offset must carry policy_tag, or the tap is
                            // ignored.
                            it.tag == "policy_tag"
                        }
                        ?.also {
                            onPrivacyPolicyClick()
                        }
                }
            )
        }

        // Placed after the weighted section and outside the scroll, so the agree button stays
        // below the scrolling text instead of moving with it.
        CustomButton(
            testId = "id_consent_agree_button",
            text = stringResource(id = R.string.m0),
            onClick = onAgree,
            modifier = Modifier
                .fillMaxWidth()
                .padding(Dimens.screenPadding())
        )

        Spacer(modifier = Modifier.height(Dimens.screenPadding()))
    }
}

/**
 * Public entry point. navController and the Koin-provided PrivacyViewModel go to
 * composeBaseScreen, whose content lambda receives the state and an event handler. Only
 * policyState.data and the handler are passed on. isDialog defaults to false, which selects the
 * full-screen layout.
 */
@Composable
fun policyScreen(
    navController: NavHostController,
    isDialog: Boolean = false,
) {
    composeBaseScreen(
        navController = navController,
        viewModel = koinViewModel<PrivacyViewModel>()
    ) { policyState, policyHandler ->
        policyScreenWithState(isDialog, policyState.data, policyHandler)
    }
}

/**
 * Maps the three UI callbacks to the PrivacyEvent values Close, OnPrivacyPolicyClick and Agree,
 * each sent through handler. A new lambda is built on every recomposition.
 */
@Composable
private fun policyScreenWithState(
    isDialog: Boolean,
    state: PrivacyState,
    handler: (PrivacyEvent) -> Unit,
) {
    policyScreenContainer(
        onClose = { handler(PrivacyEvent.Close) },
        onPrivacyPolicyClick = { handler(PrivacyEvent.OnPrivacyPolicyClick) },
        onAgree = { handler(PrivacyEvent.Agree) },
        isDialog = isDialog,
    )
}

/**
 * Called by the first note's tap handler, which is attached only in dialog mode.
 */
private fun onPart1Click() {
}

/**
 * Called by the second note's tap handler, which is attached only in dialog mode.
 */
private fun onPart2Click() {
}

/**
 * Called by the third note's tap handler, which is attached only in dialog mode.
 */
private fun onPart3Click() {
}
