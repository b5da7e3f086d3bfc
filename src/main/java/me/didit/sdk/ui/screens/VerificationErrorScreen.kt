package me.didit.sdk.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import me.didit.sdk.R
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.components.SecondaryButton
import me.didit.sdk.ui.flow.ErrorConfig
import me.didit.sdk.ui.theme.DiditColors
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * The flow's error screen: errorConfig's title and message, a retry button when the error
 * allows one, and a close button.
 */
@Composable
fun VerificationErrorScreen(
    errorConfig: ErrorConfig,
    onRetry: () -> Unit,
    onClose: () -> Unit
) {
    ScreenContainer(
        modifier = Modifier.padding(DiditDimensions.spacingLG)
    ) {
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                imageVector = Icons.Default.Warning,
                contentDescription = null,
                tint = DiditColors.error,
                modifier = Modifier.size(DiditDimensions.iconHuge)
            )
            Spacer(modifier = Modifier.height(DiditDimensions.spacingLG))
            Text(
                text = stringResource(errorConfig.title),
                style = DiditTypography.title,
                color = ThemeManager.primary,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))
            Text(
                text = stringResource(errorConfig.message),
                style = DiditTypography.body,
                color = ThemeManager.secondary,
                textAlign = TextAlign.Center
            )
        }

        PrimaryButton(
            text = stringResource(R.string.error_retry),
            onClick = onRetry
        )
        Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))
        SecondaryButton(
            text = stringResource(R.string.common_close),
            onClick = onClose
        )
    }
}
