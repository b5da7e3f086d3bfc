/*
 * Shows the waiting state of the KYB company check: a header, a large spinner with a title and
 * description, one check row with its own small spinner, and the powered-by line at the bottom.
 * Nothing here reads from or calls the coordinator. The screen therefore stays until the
 * coordinator's current screen changes and the dispatcher renders another one. Its only inputs
 * besides the step numbers are the close callback handed to the header.
 */
package me.didit.sdk.features.kyb.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import me.didit.sdk.R
import me.didit.sdk.features.kyb.KybCoordinator
import me.didit.sdk.ui.components.FeatureStepsHeader
import me.didit.sdk.ui.components.PoweredByView
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * KYB company check in progress (KYB_COMPANY_AML): a spinner, title, description and the company
 * check item. It has no actions besides closing.
 */
@Composable
fun ProcessingScreen(
    @Suppress("UNUSED_PARAMETER") coordinator: KybCoordinator,
    currentStep: Int,
    totalSteps: Int,
    onClose: (() -> Unit)? = null
) {
    // Only horizontal padding is set here; the bottom gap comes from the spacer after the
    // powered-by line.
    ScreenContainer(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = DiditDimensions.spacingXL)
    ) {
        // Takes the 1-based step and the total from the caller and passes onClose through
        // unchanged; it may be null.
        FeatureStepsHeader(currentStep = currentStep, totalSteps = totalSteps, onClose = onClose)
        Spacer(Modifier.height(DiditDimensions.spacingXXXL))
        // Children are centred and separated by spacingLG, so the spacer before the check row adds
        // its own height on top of that gap.
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingLG)
        ) {
            // No progress value is given, so the spinner is indeterminate. It uses the same panel
            // colour and stroke width as the small spinner in the check row.
            CircularProgressIndicator(
                modifier = Modifier.size(DiditDimensions.iconHuge),
                color = ThemeManager.panel,
                strokeWidth = DiditDimensions.spacingXXS
            )
            Text(
                text = stringResource(R.string.kyb_processing_title),
                color = ThemeManager.primary,
                textAlign = TextAlign.Center,
                style = DiditTypography.title
            )
            Text(
                text = stringResource(R.string.kyb_processing_description),
                color = ThemeManager.secondary,
                textAlign = TextAlign.Center,
                style = DiditTypography.body
            )
            Spacer(Modifier.height(DiditDimensions.spacingXL))
            // isChecking is true at this call, so the row always shows its small spinner on this
            // screen.
            VerificationCheckItem(stringResource(R.string.kyb_processing_check_company), isChecking = true)
        }
        // The weighted spacer pushes the powered-by line to the bottom of the container.
        Spacer(Modifier.weight(1f))
        PoweredByView(Modifier.fillMaxWidth())
        Spacer(Modifier.height(DiditDimensions.spacingLG))
    }
}

/**
 * Row showing a text line, with a small panel indicator before it when [isChecking] is true.
 */
@Composable
private fun VerificationCheckItem(text: String, isChecking: Boolean) {
    // Children are separated by spacingMD. When isChecking is false the text is the only child, so
    // it starts at the left edge with no gap.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = DiditDimensions.spacingXS),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD)
    ) {
        if (isChecking) {
            CircularProgressIndicator(
                modifier = Modifier.size(DiditDimensions.iconSmall),
                color = ThemeManager.panel,
                strokeWidth = DiditDimensions.spacingXXS
            )
        }
        Text(text = text, color = ThemeManager.secondary, style = DiditTypography.body)
    }
}
