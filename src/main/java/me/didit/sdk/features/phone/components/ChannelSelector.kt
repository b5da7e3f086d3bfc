/*
 * Lets the user choose the channel a phone verification code is sent through, as a bottom sheet
 * with one tappable row per offered channel. Rows are built from the caller's list in its order,
 * each getting its icon from channelIconRes and a check mark when it equals the current selection.
 * A tap reports the channel and then calls the dismiss callback, so the caller updates its
 * selection and closes the sheet in that order. The sheet keeps no state of its own.
 */
package me.didit.sdk.features.phone.components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.didit.sdk.R
import me.didit.sdk.features.phone.PhoneChannel
import me.didit.sdk.ui.components.SdkBottomSheet
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/** The icon of a code channel. */
@DrawableRes
fun channelIconRes(channel: PhoneChannel): Int = when (channel) {
    // The when has no else branch, so a channel added to PhoneChannel must get an icon here before
    // the code compiles.
    PhoneChannel.SMS -> R.drawable.ic_channel_sms
    PhoneChannel.WHATSAPP -> R.drawable.ic_channel_whatsapp
    PhoneChannel.TELEGRAM -> R.drawable.ic_channel_telegram
}

/**
 * Bottom sheet listing [availableChannels], each with its icon and name, the selected one
 * checked. Picking one reports it through [onChannelSelected], then dismisses the sheet.
 */
@Composable
fun ChannelSelector(
    availableChannels: List<PhoneChannel>,
    selectedChannel: PhoneChannel,
    onChannelSelected: (PhoneChannel) -> Unit,
    onDismiss: () -> Unit
) {
    SdkBottomSheet(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(DiditDimensions.spacingXL),
            verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM)
        ) {
            Text(
                text = stringResource(R.string.phone_channel_title),
                style = DiditTypography.headline,
                color = ThemeManager.primary
            )
            // Rows follow the order of availableChannels; if selectedChannel is not among them, no
            // row carries the check.
            availableChannels.forEach { channel ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(ThemeManager.radiusButton))
                        .clickable {
                            // The choice is reported before the dismiss call, so the caller
                            // already has the new channel when the sheet closes. Clipping before
                            // clickable keeps the press ripple inside the rounded shape, and
                            // padding after it makes the padded area part of the touch target.
                            onChannelSelected(channel)
                            onDismiss()
                        }
                        .padding(vertical = DiditDimensions.spacingMD),
                    horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        painter = painterResource(id = channelIconRes(channel)),
                        contentDescription = null,
                        tint = ThemeManager.pillText,
                        modifier = Modifier.size(24.dp)
                    )
                    // The name takes all spare width, which pushes the check mark to the row's end
                    // and keeps the rows aligned whether or not it shows.
                    Text(
                        text = channel.displayName,
                        modifier = Modifier.weight(1f),
                        style = DiditTypography.body,
                        color = ThemeManager.pillText
                    )
                    if (channel == selectedChannel) {
                        Icon(
                            imageVector = Icons.Default.Check,
                            contentDescription = null,
                            tint = ThemeManager.button1,
                            modifier = Modifier.size(20.dp)
                        )
                    }
                }
            }
        }
    }
}
