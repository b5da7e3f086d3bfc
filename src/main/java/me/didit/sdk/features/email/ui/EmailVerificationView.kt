/*
 * Renders the email step from the coordinator's state flows and switches between an address mode
 * and a code mode on showOTPInput. User actions go to the coordinator (updateEmail, sendCode,
 * verifyCode, resendCode, goBackToInput, dismissError), and the screen redraws from the flows it
 * collects. The only local state is the typed code. Back navigation is split: in code mode, both
 * the header's back and the edit button return to the address mode, and only in address mode does
 * onBack leave the screen. The same errorMessage appears as a dialog in code mode and as text
 * under the field in address mode.
 */
package me.didit.sdk.features.email.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import me.didit.sdk.R
import me.didit.sdk.features.email.EmailCoordinator
import me.didit.sdk.ui.components.FeatureStepsHeader
import me.didit.sdk.ui.components.OTPCodeInput
import me.didit.sdk.ui.components.PoweredByView
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.components.SdkAlertDialog
import me.didit.sdk.ui.components.SecondaryButton
import me.didit.sdk.ui.theme.DiditColors
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * The email verification screen: the address field with its send button, then the code input
 * with the resend countdown, a button back to the address, and a dialog for errors of the code.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EmailVerificationView(
    coordinator: EmailCoordinator,
    totalFeatures: Int,
    currentFeatureIndex: Int,
    onClose: (() -> Unit)? = null,
    onBack: () -> Unit
) {
    // Each collectAsState subscribes for as long as this composable is shown, and a new value on
    // any of these flows recomposes the function. That is how mode changes, the loading flag and
    // countdown ticks reach the UI.
    val email by coordinator.email.collectAsState()
    val showOTPInput by coordinator.showOTPInput.collectAsState()
    val codeSize by coordinator.codeSize.collectAsState()
    val isLoading by coordinator.isLoading.collectAsState()
    val errorMessage by coordinator.errorMessage.collectAsState()
    val countdown by coordinator.countdown.collectAsState()
    val isResendAllowed by coordinator.isResendAllowed.collectAsState()
    // isEmailPreFilled both disables the field and hides its clear button, so a prefilled address
    // can be sent but not edited on this screen.
    val isEmailPreFilled by coordinator.isEmailPreFilled.collectAsState()

    // The code lives only here; every path that leaves or restarts the code step empties it.
    var otpCode by remember { mutableStateOf("") }
    // Can be null when no software keyboard controller is available, hence the safe call in
    // onDone.
    val keyboardController = LocalSoftwareKeyboardController.current

    // Error dialog: in code mode only; in address mode the error is shown under the field.
    errorMessage?.let { error ->
        if (showOTPInput) {
            // Both dismiss paths, an outside tap and OK, empty the typed code before dismissError,
            // so after a failed verification the input starts empty again. The dialog is drawn
            // from errorMessage on every recomposition, so it stays until the coordinator clears
            // that flow.
            SdkAlertDialog(
                onDismissRequest = {
                    otpCode = ""
                    coordinator.dismissError()
                },
                title = {
                    Text(text = stringResource(R.string.verification_error_title))
                },
                confirmButton = {
                    TextButton(
                        onClick = {
                            otpCode = ""
                            coordinator.dismissError()
                        }
                    ) {
                        Text(text = stringResource(R.string.verification_ok))
                    }
                },
                text = {
                    Text(text = error)
                }
            )
        }
    }

    // Vertical scrolling keeps every control reachable when the keyboard or a small display leaves
    // too little height. The system bars padding keeps the header and footer clear of the status
    // and navigation bars.
    ScreenContainer(
        modifier = Modifier
            .systemBarsPadding()
            .padding(horizontal = DiditDimensions.spacingXL)
            .verticalScroll(rememberScrollState())
    ) {
        // The header counts steps from 1: with currentFeatureIndex 0 and totalFeatures 3 it shows
        // step 1 of 3.
        FeatureStepsHeader(
            currentStep = currentFeatureIndex + 1,
            totalSteps = totalFeatures,
            onBack = {
                if (showOTPInput) {
                    // Back from the code goes to the address, not to the previous feature
                    otpCode = ""
                    // otpCode is remembered at this function's level, so it survives the mode
                    // switch. Without this reset, returning to code mode later would show the old
                    // digits.
                    coordinator.goBackToInput()
                } else {
                    // Only in address mode does back leave the email step through the caller's
                    // onBack.
                    onBack()
                }
            },
            onClose = onClose
        )

        Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))

        Text(
            text = stringResource(R.string.email_title),
            style = DiditTypography.title,
            color = ThemeManager.primary
        )

        Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))

        // The code-mode description formats codeSize into its string resource. That is the same
        // value that sets the input's length and gates the verify button.
        Text(
            text = if (showOTPInput) {
                stringResource(R.string.email_description_enter_code, codeSize)
            } else {
                stringResource(R.string.email_description)
            },
            style = DiditTypography.body,
            color = ThemeManager.secondary
        )

        Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))

        // showOTPInput alone chooses the mode; this screen only reads it and never sets it.
        if (!showOTPInput) {
            // Email input mode; a prefilled address cannot be changed
            OutlinedTextField(
                value = email,
                onValueChange = { coordinator.updateEmail(it) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isLoading && !isEmailPreFilled,
                singleLine = true,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Email,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(
                    onDone = {
                        keyboardController?.hide()
                        if (coordinator.isValidEmail()) {
                            // Done hides the keyboard either way, but it sends only when
                            // isValidEmail passes, which matches the send button's rule. With an
                            // invalid address, Done just closes the keyboard.
                            coordinator.sendCode()
                        }
                    }
                ),
                shape = RoundedCornerShape(ThemeManager.radiusButton),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = ThemeManager.pillText,
                    unfocusedTextColor = ThemeManager.pillText,
                    disabledTextColor = ThemeManager.pillText.copy(alpha = 0.5f),
                    focusedContainerColor = ThemeManager.surface2,
                    unfocusedContainerColor = ThemeManager.surface2,
                    disabledContainerColor = ThemeManager.surface2,
                    cursorColor = ThemeManager.button1,
                    focusedBorderColor = ThemeManager.surface2,
                    unfocusedBorderColor = ThemeManager.surface2,
                    disabledBorderColor = ThemeManager.surface2
                ),
                placeholder = {
                    Text(
                        text = stringResource(R.string.email_placeholder),
                        color = DiditColors.gray400,
                        style = DiditTypography.body
                    )
                },
                trailingIcon = {
                    // Clears the typed address; a prefilled one has no clear button
                    if (email.isNotEmpty() && !isEmailPreFilled && !isLoading) {
                        // Clearing goes through updateEmail, so the coordinator's email flow stays
                        // the only source of the field's text.
                        IconButton(onClick = { coordinator.updateEmail("") }) {
                            Icon(
                                imageVector = Icons.Default.Clear,
                                contentDescription = "Clear",
                                tint = ThemeManager.secondary
                            )
                        }
                    }
                }
            )

            // In address mode the error sits under the field instead of in the dialog, and it
            // stays until errorMessage becomes null.
            if (errorMessage != null) {
                Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))
                Text(
                    text = errorMessage ?: "",
                    style = DiditTypography.smallCaption,
                    color = DiditColors.error
                )
            }

            // Pushes the button to the bottom when the content is short
            Spacer(modifier = Modifier.weight(1f))

            // isValidEmail is a plain call, not a collected flow, so it is checked again on each
            // recomposition. Each email change recomposes the screen and refreshes the enabled
            // state.
            PrimaryButton(
                text = stringResource(R.string.email_send_code),
                onClick = { coordinator.sendCode() },
                modifier = Modifier.fillMaxWidth(),
                enabled = coordinator.isValidEmail() && !isLoading,
                isLoading = isLoading
            )
        } else {
            // OTP input mode: the address the code went to, with a button back to it
            Row(
                horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The address shown here comes from the same email flow the field edits.
                Text(
                    text = email,
                    style = DiditTypography.bodyMedium,
                    color = ThemeManager.secondary
                )

                // This behaves like the header's back in code mode: the code is emptied before
                // returning to the address.
                IconButton(
                    onClick = {
                        otpCode = ""
                        coordinator.goBackToInput()
                    },
                    modifier = Modifier.size(24.dp)
                ) {
                    Icon(
                        imageVector = Icons.Default.Edit,
                        contentDescription = "Edit email",
                        modifier = Modifier.size(16.dp),
                        tint = ThemeManager.secondary
                    )
                }
            }

            Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))

            // otpCode is owned by this screen and only passed in. onComplete receives the full
            // code, but verifyCode is skipped while isLoading is true, so completing the code
            // during a running request sends nothing.
            OTPCodeInput(
                code = otpCode,
                onCodeChange = { otpCode = it },
                codeLength = codeSize,
                onComplete = { code ->
                    if (!isLoading) {
                        coordinator.verifyCode(code)
                    }
                },
                modifier = Modifier.align(Alignment.CenterHorizontally)
            )

            Spacer(modifier = Modifier.weight(1f))

            // Reading countdown here redraws the label each second until resend is allowed
            val resendLabel = if (!isResendAllowed && countdown > 0) {
                // The countdown label appears only while resend is blocked and countdown is above
                // zero. At zero, or once resend is allowed, the plain resend label shows instead.
                stringResource(R.string.email_resend_in, coordinator.formattedCountdown())
            } else {
                stringResource(R.string.email_resend)
            }

            // Resend empties the typed code first, so the input starts blank for the new code. The
            // button's enabled state depends on isResendAllowed, not on the countdown value.
            SecondaryButton(
                text = resendLabel,
                onClick = {
                    otpCode = ""
                    coordinator.resendCode()
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = isResendAllowed && !isLoading
            )

            Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))

            // Enabled only when the typed code has exactly codeSize characters and nothing is
            // loading. For example, with codeSize 6, five digits keep it disabled.
            PrimaryButton(
                text = stringResource(R.string.email_verify),
                onClick = { coordinator.verifyCode(otpCode) },
                modifier = Modifier.fillMaxWidth(),
                enabled = otpCode.length == codeSize && !isLoading,
                isLoading = isLoading
            )
        }

        // The footer and its spacers follow both modes, so the powered-by line shows in either
        // mode.
        Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))

        PoweredByView(modifier = Modifier.fillMaxWidth())

        Spacer(modifier = Modifier.height(DiditDimensions.spacingLG))
    }
}
