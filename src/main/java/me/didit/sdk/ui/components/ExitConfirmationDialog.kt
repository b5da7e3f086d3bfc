/*
 * Builds the exit prompt on SdkAlertDialog: a title, a message and two text buttons that call the
 * caller's callbacks directly. The dialog keeps no state of its own. The caller decides when it is
 * shown and must hide it in onConfirm or onDismiss.
 */
package me.didit.sdk.ui.components

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import me.didit.sdk.R
import me.didit.sdk.ui.theme.DiditColors
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Asks the user whether to leave the verification. Dismissing the dialog counts as staying.
 */
@Composable
fun ExitConfirmationDialog(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // onDismiss is passed here as well as to the cancel button, so a dismiss request and cancel
    // take the same path.
    SdkAlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm) {
                // The confirm label is drawn in DiditColors.error, while the rest of the dialog
                // takes ThemeManager colours.
                Text(
                    text = stringResource(R.string.exit_confirmation_confirm),
                    color = DiditColors.error
                )
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                // Cancel uses button1, the white-label button colour.
                Text(
                    text = stringResource(R.string.exit_confirmation_cancel),
                    color = ThemeManager.button1
                )
            }
        },
        title = {
            Text(
                text = stringResource(R.string.exit_confirmation_title),
                color = ThemeManager.primary,
                style = DiditTypography.headline
            )
        },
        text = {
            Text(
                text = stringResource(R.string.exit_confirmation_message),
                color = ThemeManager.secondary,
                style = DiditTypography.body
            )
        }
    )
}
