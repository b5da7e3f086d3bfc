package me.didit.sdk.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import me.didit.sdk.R
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.ui.components.FeatureStepsHeader
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Shown before another run of a feature (a further document or proof of address): the header
 * with the flow's progress, a title naming the run by instanceNumber, and a Continue button.
 */
@Composable
fun FeatureTransitionScreen(
    step: SessionCurrentStep,
    instanceNumber: Int,
    currentFeatureIndex: Int,
    totalFeatures: Int,
    onClose: (() -> Unit)?,
    onProceed: () -> Unit
) {
    val titleRes = when (step) {
        SessionCurrentStep.OCR, SessionCurrentStep.OCR_BACK -> R.string.transition_title_document
        SessionCurrentStep.PROOF_OF_ADDRESS -> R.string.transition_title_poa
        else -> R.string.transition_title
    }

    ScreenContainer {
        FeatureStepsHeader(
            currentStep = currentFeatureIndex + 1,
            totalSteps = totalFeatures,
            onClose = onClose
        )

        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(horizontal = DiditDimensions.spacingLG),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(titleRes, instanceNumber),
                style = DiditTypography.title,
                color = ThemeManager.primary,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))
            Text(
                text = stringResource(R.string.transition_message),
                style = DiditTypography.body,
                color = ThemeManager.secondary,
                textAlign = TextAlign.Center
            )
        }

        PrimaryButton(
            text = stringResource(R.string.transition_continue),
            onClick = onProceed,
            modifier = Modifier.padding(DiditDimensions.spacingLG)
        )
    }
}
