/*
 * Renders a two-mode phone verification screen backed by a PhoneCoordinator. In the first mode the
 * user picks a country, types a number and asks for a code over the selected channel. Once the
 * coordinator sets showOTPInput, the same screen switches to code entry with Resend and Verify
 * actions. Number, country, channel, countdown, loading flags and errors are all read from the
 * coordinator's state flows. Only the typed code and the two sheet-visibility flags are held
 * locally, and the typed code is cleared next to every coordinator call that leaves or restarts
 * the code step.
 */
package me.didit.sdk.features.phone.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import me.didit.sdk.DiditSdk
import me.didit.sdk.R
import me.didit.sdk.core.utils.CountryUtils
import me.didit.sdk.features.phone.PhoneCoordinator
import me.didit.sdk.features.phone.components.ChannelSelector
import me.didit.sdk.features.phone.components.PhoneCountryPicker
import me.didit.sdk.features.phone.components.channelIconRes
import me.didit.sdk.ui.components.FeatureStepsHeader
import me.didit.sdk.ui.components.OTPCodeInput
import me.didit.sdk.ui.components.PoweredByView
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.RemoteFlagView
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.components.SdkAlertDialog
import me.didit.sdk.ui.components.SecondaryButton
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Composable entry point for the phone step. currentFeatureIndex is zero-based, since the header
 * receives it plus one; for example, index 2 of 5 shows step 3 of 5. onBack is only invoked when
 * the code step is not showing, because in that mode the back arrow returns to number entry
 * instead. onClose is passed straight to the header and may be null.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PhoneVerificationView(
    coordinator: PhoneCoordinator,
    totalFeatures: Int,
    currentFeatureIndex: Int,
    onClose: (() -> Unit)? = null,
    onBack: () -> Unit
) {
    // Each collectAsState subscription makes this composable recompose whenever the coordinator
    // emits a new value, so every enabled flag and label below always reflects the coordinator's
    // current state.
    val phoneNumber by coordinator.phoneNumber.collectAsState()
    val countryCallingCode by coordinator.countryCallingCode.collectAsState()
    val countryAlpha2Code by coordinator.countryAlpha2Code.collectAsState()
    val selectedChannel by coordinator.selectedChannel.collectAsState()
    val availableChannels by coordinator.availableChannels.collectAsState()
    val showOTPInput by coordinator.showOTPInput.collectAsState()
    val codeSize by coordinator.codeSize.collectAsState()
    val isSendingCode by coordinator.isSendingCode.collectAsState()
    val isVerifyingCode by coordinator.isVerifyingCode.collectAsState()
    val errorMessage by coordinator.errorMessage.collectAsState()
    val countdown by coordinator.countdown.collectAsState()
    val canResend by coordinator.canResend.collectAsState()
    val isPhonePreFilled by coordinator.isPhonePreFilled.collectAsState()

    // The typed code stays local until it is handed to verifyCode; remember keeps it across
    // recompositions, and each path that resets the code step sets it back to an empty string.
    var otpCode by remember { mutableStateOf("") }
    var showCountryPicker by remember { mutableStateOf(false) }
    var showChannelSelector by remember { mutableStateOf(false) }
    val keyboardController = LocalSoftwareKeyboardController.current
    // The session step data is read once and remembered, so later changes to
    // DiditSdk.sessionStepData are not picked up while this composable stays in composition;
    // allowedCountryCodes below is keyed on this captured value.
    val stepData = remember { DiditSdk.sessionStepData }

    // Get allowed country codes
    val allowedCountryCodes = remember(stepData) {
        // A null stepData or null phoneAllowedChannels makes the comparison with true fail, which
        // falls through to the unrestricted list instead of throwing.
        val allowedChannels = stepData?.phoneAllowedChannels
        if (allowedChannels?.hasCountryRestrictions == true) {
            // Restrictions apply only when hasCountryRestrictions is explicitly true, and then the
            // picker is limited to the codes that allowedCountryCodes() returns.
            allowedChannels.allowedCountryCodes()
        } else {
            // With no restriction, the second element of every pair in
            // allCountriesWithCallingCodes is offered, which is the same form the picker receives
            // as allowedCountries.
            CountryUtils.allCountriesWithCallingCodes.map { it.second }
        }
    }

    // Error dialog
    errorMessage?.let { error ->
        if (showOTPInput) {
            // Errors appear as a modal dialog only in code-entry mode; in number-entry mode the
            // same errorMessage is shown as an inline caption under the input row. Both the OK
            // button and an outside dismiss clear the typed code before calling dismissError, so
            // the rejected digits are not left in the boxes for a retry.
            SdkAlertDialog(
                onDismissRequest = {
                    otpCode = ""
                    coordinator.dismissError()
                },
                confirmButton = {
                    TextButton(
                        onClick = {
                            otpCode = ""
                            coordinator.dismissError()
                        }
                    ) {
                        Text(text = "OK")
                    }
                },
                title = {
                    Text(text = "Error")
                },
                text = {
                    Text(text = error)
                }
            )
        }
    }

    // Country picker sheet
    if (showCountryPicker) {
        // The sheet stays open until its own onDismiss sets the flag back to false; choosing a
        // country only forwards the alpha-2 code to selectCountry, which updates countryAlpha2Code
        // and the flag shown in the row.
        PhoneCountryPicker(
            allowedCountries = allowedCountryCodes,
            selectedCountryCode = countryAlpha2Code,
            onCountrySelected = { alpha2 ->
                coordinator.selectCountry(alpha2)
            },
            onDismiss = { showCountryPicker = false }
        )
    }

    // Channel selector sheet
    if (showChannelSelector) {
        // Works like the country sheet: a choice goes to selectChannel, which drives both the Send
        // button's label and icon, and visibility is reset only through onDismiss.
        ChannelSelector(
            availableChannels = availableChannels,
            selectedChannel = selectedChannel,
            onChannelSelected = { channel ->
                coordinator.selectChannel(channel)
            },
            onDismiss = { showChannelSelector = false }
        )
    }

    ScreenContainer(
        modifier = Modifier
            .systemBarsPadding()
            .padding(horizontal = DiditDimensions.spacingXL)
            .verticalScroll(rememberScrollState())
    ) {
        // Header with back button and close button
        FeatureStepsHeader(
            currentStep = currentFeatureIndex + 1,
            totalSteps = totalFeatures,
            onBack = {
                if (showOTPInput) {
                    // Go back to phone input from OTP, dropping the typed code as Edit does
                    otpCode = ""
                    // goBackToInput leaves code-entry mode, so the number input and Send button
                    // render again.
                    coordinator.goBackToInput()
                } else {
                    // Navigate to previous feature
                    onBack()
                }
            },
            onClose = onClose
        )

        Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))

        // Title
        Text(
            text = stringResource(R.string.phone_title),
            style = DiditTypography.title,
            color = ThemeManager.primary
        )

        Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))

        // Description
        Text(
            text = if (showOTPInput) {
                // The description tells the user how many digits to expect; for example, a
                // codeSize of 6 is formatted into the phone_description_enter_code string.
                stringResource(R.string.phone_description_enter_code, codeSize)
            } else {
                stringResource(R.string.phone_description)
            },
            style = DiditTypography.body,
            color = ThemeManager.secondary
        )

        Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))

        // The two branches are exclusive: number entry while showOTPInput is false, and code entry
        // once the coordinator turns it on after a send.
        if (!showOTPInput) {
            // Phone input mode
            // Phone number input row
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM)
            ) {
                // Country code picker
                Row(
                    modifier = Modifier
                        .fillMaxHeight()
                        .background(
                            color = ThemeManager.surface2,
                            shape = RoundedCornerShape(ThemeManager.radiusButton)
                        )
                        .clickable(
                            enabled = !isSendingCode && !isPhonePreFilled,
                            onClick = { showCountryPicker = true }
                        )
                        .padding(horizontal = DiditDimensions.spacingLG),
                    horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The flag view receives the stored alpha-2 code in lower case, so "ES" is
                    // passed as "es".
                    RemoteFlagView(
                        code = countryAlpha2Code.lowercase(),
                        modifier = Modifier.size(24.dp)
                    )
                    // The calling code is stored without a plus sign and prefixed here, so 34
                    // shows as "+34".
                    Text(
                        text = "+$countryCallingCode",
                        style = DiditTypography.body,
                        color = ThemeManager.pillText
                    )
                    // Chevron icon
                    Icon(
                        imageVector = Icons.Default.KeyboardArrowDown,
                        contentDescription = "Select country",
                        tint = ThemeManager.pillText,
                        modifier = Modifier.size(17.dp)
                    )
                }

                // Phone number text field
                OutlinedTextField(
                    value = phoneNumber,
                    onValueChange = { coordinator.updatePhoneNumber(it) },
                    modifier = Modifier.weight(1f),
                    enabled = !isSendingCode && !isPhonePreFilled,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Phone,
                        imeAction = ImeAction.Done
                    ),
                    keyboardActions = KeyboardActions(
                        onDone = {
                            keyboardController?.hide()
                            if (coordinator.isValidPhone()) {
                                // The keyboard is hidden first, and the Done key triggers a send
                                // only when isValidPhone passes, so an incomplete number does
                                // nothing beyond closing the keyboard. Both the field and the
                                // country chip are disabled while a send is in flight or when the
                                // number was pre-filled, which keeps a pre-filled number fixed.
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
                            text = "Enter your number",
                            color = ThemeManager.surface2.copy(alpha = 0.75f)
                        )
                    }
                )
            }

            // Inline counterpart to the error dialog, which only renders in code-entry mode.
            if (errorMessage != null && !showOTPInput) {
                Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))
                // The Elvis fallback is needed because errorMessage is a delegated property, which
                // Kotlin cannot smart-cast after the null check.
                Text(
                    text = errorMessage ?: "",
                    style = DiditTypography.smallCaption,
                    color = Color(0xFFE53E3E)
                )
            }

            // The weighted spacer takes the leftover height and pushes the send controls toward
            // the bottom of the container.
            Spacer(modifier = Modifier.weight(1f))

            // Send code button
            val buttonEnabled = coordinator.isValidPhone() && !isSendingCode && countdown <= 0
            // The label is chosen in priority order: sending, then cooling down, then the ready
            // state. For example, with countdown at 30 the label shows the channel name plus the
            // formatted remaining wait. Because countdown is read in the condition, every tick
            // recomposes and formattedCountdown() is queried again.
            val buttonLabel = when {
                isSendingCode -> stringResource(R.string.phone_sending_code)
                countdown > 0 -> stringResource(R.string.phone_send_code_in, selectedChannel.displayName, coordinator.formattedCountdown())
                else -> stringResource(R.string.phone_send_code, selectedChannel.displayName)
            }

            // Send code button with channel icon
            Button(
                onClick = { coordinator.sendCode() },
                enabled = buttonEnabled && !isSendingCode,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(DiditDimensions.buttonHeight)
                    .alpha(if (buttonEnabled) 1f else 0.5f),
                shape = RoundedCornerShape(ThemeManager.radiusButton),
                colors = ButtonDefaults.buttonColors(
                    containerColor = ThemeManager.button1,
                    contentColor = ThemeManager.buttonText1,
                    disabledContainerColor = ThemeManager.button1,
                    disabledContentColor = ThemeManager.buttonText1
                )
            ) {
                // While a send is in flight, a spinner replaces both the channel icon and the
                // label.
                if (isSendingCode) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        color = ThemeManager.buttonText1,
                        strokeWidth = 2.5.dp
                    )
                } else {
                    // Channel icon
                    Icon(
                        painter = painterResource(id = channelIconRes(selectedChannel)),
                        contentDescription = null,
                        tint = ThemeManager.buttonText1,
                        modifier = Modifier.size(20.dp)
                    )
                    // Keeps a small gap between the channel icon and the label text.
                    Spacer(modifier = Modifier.width(DiditDimensions.spacingSM))
                    Text(
                        text = buttonLabel,
                        style = DiditTypography.button
                    )
                }
            }

            // Change method button - only show if available channels > 1
            if (availableChannels.size > 1) {
                Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))
                // This only previews the icon of an alternative channel on the button, and the
                // guard above ensures at least two entries. For example, with [sms, whatsapp] and
                // whatsapp selected, the sms icon is shown. first() is the fallback for when every
                // entry equals the selected channel.
                val otherChannel = availableChannels.firstOrNull { it != selectedChannel }
                    ?: availableChannels.first()

                // Opening the channel sheet requires a valid number, no send in flight and no
                // pending error.
                SecondaryButton(
                    text = stringResource(R.string.phone_choose_another_method),
                    onClick = { showChannelSelector = true },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = coordinator.isValidPhone() && !isSendingCode && errorMessage == null,
                    leadingIcon = {
                        Icon(
                            painter = painterResource(id = channelIconRes(otherChannel)),
                            contentDescription = null,
                            tint = ThemeManager.buttonText2,
                            modifier = Modifier.size(24.dp)
                        )
                    }
                )
            }
        } else {
            // OTP input mode

            // Phone number display
            Row(
                horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Shows the number the code was sent to, formatted by the coordinator, so the user
                // can check it before typing.
                Text(
                    text = coordinator.formatPhoneForDisplay(),
                    style = DiditTypography.bodyMedium,
                    color = ThemeManager.surface2.copy(alpha = 0.75f)
                )

                // Edit button
                IconButton(
                    onClick = {
                        otpCode = ""
                        coordinator.goBackToInput()
                    },
                    modifier = Modifier.size(24.dp)
                ) {
                    // The Edit button does the same as the header's back action in this mode: it
                    // clears the typed code and calls goBackToInput.
                    Icon(
                        imageVector = Icons.Default.Edit,
                        contentDescription = "Edit phone",
                        tint = ThemeManager.primary,
                        modifier = Modifier.size(20.dp)
                    )
                }
            }

            Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))

            // OTP input
            OTPCodeInput(
                code = otpCode,
                onCodeChange = { otpCode = it },
                codeLength = codeSize,
                onComplete = { code ->
                    if (!isVerifyingCode) {
                        // The input calls onComplete once all codeSize digits are entered, which
                        // verifies automatically; the isVerifyingCode check keeps a second
                        // completion from starting another verification while one is running.
                        coordinator.verifyCode(code)
                    }
                },
                modifier = Modifier.align(Alignment.CenterHorizontally)
            )

            Spacer(modifier = Modifier.weight(1f))

            // Resend code
            val resendLabel = if (canResend) {
                // Once canResend is true, the label drops the countdown text.
                stringResource(R.string.phone_resend)
            } else {
                // The label shows the remaining wait until canResend turns true; passing countdown
                // redraws it each second.
                stringResource(R.string.phone_resend_in, coordinator.formattedCountdown(countdown))
            }

            // Resending clears the typed code first, because a new code replaces the old one. The
            // button is disabled while a verification is running and until the coordinator allows
            // resending.
            SecondaryButton(
                text = resendLabel,
                onClick = {
                    otpCode = ""
                    coordinator.resendCode()
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = canResend && !isVerifyingCode
            )

            Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))

            // Verify button
            val verifyEnabled = otpCode.length == codeSize && !isVerifyingCode

            // Manual path to the same verifyCode call used by auto-complete. It is enabled only
            // when the typed length exactly equals codeSize (for example, 6 of 6) and no
            // verification is running, and isLoading shows progress inside the button during that
            // call.
            PrimaryButton(
                text = stringResource(R.string.phone_verify),
                onClick = { coordinator.verifyCode(otpCode) },
                modifier = Modifier.fillMaxWidth(),
                enabled = verifyEnabled,
                isLoading = isVerifyingCode
            )
        }

        // Both modes end with the same spacing and footer, so the powered-by line stays below
        // whichever branch rendered.
        Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))

        // Powered-by footer
        PoweredByView(modifier = Modifier.fillMaxWidth())

        // Bottom padding so the footer does not sit flush against the system bar inset.
        Spacer(modifier = Modifier.height(DiditDimensions.spacingLG))
    }
}
