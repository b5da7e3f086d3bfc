package me.didit.sdk.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import me.didit.sdk.R
import me.didit.sdk.models.SessionStatus
import me.didit.sdk.ui.components.PoweredByView
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.theme.DiditColors
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * The end of the flow: a check mark, a message by the session's status (approved, declined, or
 * else under review) and a Done button that calls onComplete.
 */
@Composable
fun VerificationDoneScreen(
    sessionStatus: SessionStatus,
    onComplete: () -> Unit
) {
    val messageRes = when (sessionStatus) {
        SessionStatus.APPROVED -> R.string.done_message_approved
        SessionStatus.DECLINED -> R.string.done_message_declined
        else -> R.string.done_message_pending
    }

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
                imageVector = Icons.Default.CheckCircle,
                contentDescription = null,
                tint = DiditColors.success,
                modifier = Modifier.size(DiditDimensions.iconHuge)
            )
            Spacer(modifier = Modifier.height(DiditDimensions.spacingLG))
            Text(
                text = stringResource(R.string.done_title),
                style = DiditTypography.title,
                color = ThemeManager.primary,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))
            Text(
                text = stringResource(messageRes),
                style = DiditTypography.body,
                color = ThemeManager.secondary,
                textAlign = TextAlign.Center
            )
        }

        PrimaryButton(
            text = stringResource(R.string.done_button),
            onClick = onComplete
        )
        Spacer(modifier = Modifier.height(DiditDimensions.spacingMD))
        PoweredByView(modifier = Modifier.fillMaxWidth())
    }
}
