/*
 * Renders the screen that opens a verification flow: a title, a scrollable list of the feature
 * steps, and a footer with a continue button, legal links and a powered-by mark. StartKYCScreen
 * stacks TitleSection, the step list and BottomSection in one column, and lays an optional close
 * icon over it. The title and subtitle change when any feature is KYB-related, and a theme app
 * name replaces the title. Tapping continue first records a button event through EventService and
 * then calls onContinue. Link taps in the consent text open the annotated address in an external
 * view intent.
 */
package me.didit.sdk.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.didit.sdk.R
import me.didit.sdk.core.network.EventService
import me.didit.sdk.models.SessionEventComponent
import me.didit.sdk.models.SessionEventStep
import me.didit.sdk.ui.components.AppLogo
import me.didit.sdk.ui.components.FeatureStepsList
import me.didit.sdk.ui.components.PoweredByView
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.flow.FeatureType
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Start KYC screen.
 */
@Composable
fun StartKYCScreen(
    features: List<FeatureType>,
    currentFeatureIndex: Int,
    onContinue: () -> Unit,
    onClose: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    ScreenContainer(modifier = modifier) {
        // The outer Box exists so that the close icon can be drawn on top of the column at the
        // top-end corner without taking up a row in the column's layout.
        Box(
            modifier = Modifier.fillMaxSize()
        ) {
            // The column holds three parts in order: header, weighted middle, footer. Only the
            // middle part grows or shrinks, so the header stays at the top and the footer at the
            // bottom.
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Header with App Name
                TitleSection(isKybSession = features.any { it.isKybRelated })

                // Content centered vertically
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    // Only the step list scrolls. A long feature list scrolls inside the space
                    // left between header and footer instead of pushing the continue button off
                    // screen.
                    Column(
                        modifier = Modifier
                            .verticalScroll(rememberScrollState()),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Steps List
                        Spacer(modifier = Modifier.height(DiditDimensions.spacingMD))
                        // currentFeatureIndex is passed straight through. This screen does not
                        // check whether the index is within the range of features.
                        FeatureStepsList(
                            features = features,
                            currentFeatureIndex = currentFeatureIndex
                        )
                        Spacer(modifier = Modifier.height(DiditDimensions.spacingMD))
                    }
                }

                // Buttons - sticky at bottom
                BottomSection(onContinue = onContinue)
            }

            // Close button at top trailing
            if (onClose != null) {
                // The modifier order matters here. The outer padding places the icon, size(32.dp)
                // and clickable set a 32dp touch area, and the inner padding(6.dp) shrinks the
                // drawn glyph to 32 - 2 × 6 = 20dp inside that area.
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = stringResource(R.string.common_close),
                    tint = ThemeManager.primary,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(
                            top = DiditDimensions.spacingLG,
                            end = DiditDimensions.spacingLG
                        )
                        .size(32.dp)
                        .clickable { onClose() }
                        .padding(6.dp)
                )
            }
        }
    }
}

/**
 * Chooses the header texts. isKybSession is true when at least one feature reports isKybRelated.
 */
@Composable
private fun TitleSection(isKybSession: Boolean) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = DiditDimensions.spacingLG)
            .padding(top = DiditDimensions.spacingMD),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Logo
        AppLogo(
            modifier = Modifier,
            maxHeight = DiditDimensions.logoHeightLarge
        )

        Spacer(
            modifier = Modifier
                .height(DiditDimensions.spacingMD)
        )

        // Title
        Text(
            text = ThemeManager.appName?.let {
                // A non-null theme app name always wins and is formatted into the white-label
                // title, whatever the session type. Only when it is null does the KYB or standard
                // title apply. The subtitle below depends on the session type alone.
                stringResource(R.string.start_title_whitelabel, it)
            } ?: stringResource(
                if (isKybSession) R.string.start_title_kyb else R.string.start_title
            ),
            style = DiditTypography.title,
            color = ThemeManager.primary,
            textAlign = TextAlign.Center
        )

        Spacer(
            modifier = Modifier
                .height(DiditDimensions.spacingSM)
        )

        // Subtitle
        Text(
            text = stringResource(
                if (isKybSession) R.string.start_subtitle_kyb else R.string.start_subtitle
            ),
            style = DiditTypography.body,
            color = ThemeManager.secondary,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * The footer's children are spaced evenly by spacingMD and kept off the screen edges by spacingLG.
 */
@Composable
private fun BottomSection(onContinue: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = DiditDimensions.spacingLG)
            .padding(bottom = DiditDimensions.spacingLG),
        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Primary button
        PrimaryButton(
            text = stringResource(R.string.start_continue),
            onClick = {
                EventService.buttonClicked(SessionEventComponent.PRIMARY_BUTTON, SessionEventStep.START_KYC, "Continue")
                onContinue()
            }
        )

        // Consent text and branding sit below the button, so they stay in the pinned footer rather
        // than scrolling with the steps.
        StartLegalConsentText()
        PoweredByView()
    }
}

/**
 * Builds one text run in which only the terms and privacy phrases are tappable. Each of those two
 * phrases carries a "url" annotation holding its address.
 */
@Composable
private fun StartLegalConsentText() {
    val context = LocalContext.current
    // A privacy policy address from the theme takes priority. When it is null, a built-in address
    // is used. The terms address below has no theme override.
    val privacyPolicyUrl = ThemeManager.privacyPolicyUrl ?: "https://verify.example/terms/verification-privacy-notice"

    val annotatedString = buildAnnotatedString {
        withStyle(style = SpanStyle(color = ThemeManager.surface1)) {
            append(stringResource(R.string.start_legal_prefix))
            append(" ")
        }

        // pushStringAnnotation opens an annotated range covering everything appended until the
        // matching pop(). Without the pop, the following plain text would also open the terms
        // link.
        pushStringAnnotation(tag = "url", annotation = "https://verify.example/terms/identity-verification")
        withStyle(style = SpanStyle(color = ThemeManager.button1)) {
            append(stringResource(R.string.start_legal_terms_link))
        }
        pop()

        withStyle(style = SpanStyle(color = ThemeManager.surface1)) {
            append(stringResource(R.string.start_legal_middle))
            append(" ")
        }

        // Same push/pop pattern as the terms link, using the resolved privacy address.
        pushStringAnnotation(tag = "url", annotation = privacyPolicyUrl)
        withStyle(style = SpanStyle(color = ThemeManager.button1)) {
            append(stringResource(R.string.start_legal_privacy_link))
        }
        pop()

        withStyle(style = SpanStyle(color = ThemeManager.surface1)) {
            append(" ")
            append(stringResource(R.string.start_legal_suffix))
        }
    }

    // On tap, the character offset is looked up with start and end equal to that offset. This
    // returns only a "url" annotation whose range covers the tapped character. A tap on plain text
    // finds none, and nothing happens.
    ClickableText(
        modifier = Modifier.fillMaxWidth(),
        text = annotatedString,
        style = DiditTypography.smallCaption.copy(
            fontSize = 10.sp,
            lineHeight = 14.sp,
            textAlign = TextAlign.Center
        ),
        onClick = { offset ->
            annotatedString.getStringAnnotations(tag = "url", start = offset, end = offset)
                .firstOrNull()?.let { annotation ->
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(annotation.item)))
                }
        }
    )
}
