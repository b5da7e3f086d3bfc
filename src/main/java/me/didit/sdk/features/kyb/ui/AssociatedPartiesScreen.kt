/*
 * Shows the KYB step that lists associated parties still waiting to verify, grouped as beneficial
 * owners, shareholders and representatives. AssociatedPartiesScreen reads the pending parties from
 * the coordinator's session step data and splits them with role and entity-type filters. It passes
 * each non-empty group to PartyGroupSection, which draws one PendingPartyRow per party. A row's
 * copy action goes through copyToClipboard, which puts the link on the clipboard and shows a
 * toast. When no party is present, EmptyPartiesCard replaces the groups.
 */
package me.didit.sdk.features.kyb.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.didit.sdk.R
import me.didit.sdk.features.kyb.KybCoordinator
import me.didit.sdk.features.kyb.components.PendingPartyRow
import me.didit.sdk.models.kyb.KeyPeoplePending
import me.didit.sdk.ui.components.PoweredByView
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Roles are lowercased before lookup, so "UBO" and "Ubo" both match; a null role matches neither
 * set.
 */
private val UBO_ROLES = setOf("ubo")
private val SHAREHOLDER_ROLES = setOf("shareholder")

@Composable
internal fun AssociatedPartiesScreen(
    coordinator: KybCoordinator,
    @Suppress("UNUSED_PARAMETER") currentStep: Int,
    @Suppress("UNUSED_PARAMETER") totalSteps: Int,
    @Suppress("UNUSED_PARAMETER") onClose: (() -> Unit)? = null,
) {
    val context = LocalContext.current
    // Read once on first composition.
    val stepData = remember { coordinator.sessionStepData }
    // Missing step data and a missing list both become an empty list, which leads to the
    // empty-parties card.
    val keyPeoplePending = stepData?.keyPeoplePending ?: emptyList()

    // Keyed on the list; because stepData is remembered, the key stays the same and the filters
    // run once per screen instance.
    val ubos = remember(keyPeoplePending) {
        keyPeoplePending.filter { it.role?.lowercase() in UBO_ROLES }
    }
    val shareholders = remember(keyPeoplePending) {
        keyPeoplePending.filter {
            // Any party with entityType "company" lands here whatever its role, so a company-type
            // "ubo" appears both here and under beneficial owners.
            it.role?.lowercase() in SHAREHOLDER_ROLES || it.entityType == "company"
        }
    }
    val representatives = remember(keyPeoplePending) {
        // The exact complement of the two groups above, so every party falls into at least one
        // group.
        keyPeoplePending.filter { party ->
            party.role?.lowercase() !in UBO_ROLES &&
                party.role?.lowercase() !in SHAREHOLDER_ROLES &&
                party.entityType != "company"
        }
    }
    // Since every party lands in some group, this is true exactly when keyPeoplePending is
    // non-empty.
    val hasParties = ubos.isNotEmpty() || shareholders.isNotEmpty() || representatives.isNotEmpty()

    ScreenContainer(modifier = Modifier.fillMaxSize()) {
        // weight(1f) gives the scrolling column the height left over, keeping PoweredByView pinned
        // below it instead of scrolling away.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Content is capped at 448dp wide and centred, so on wide screens the text and cards
            // do not stretch edge to edge.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .widthIn(max = 448.dp)
                    .padding(horizontal = DiditDimensions.spacingXL),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Spacer(modifier = Modifier.height(DiditDimensions.spacingXXL))
                AwaitingUsersIcon()
                Spacer(modifier = Modifier.height(DiditDimensions.spacingLG))

                Text(
                    text = stringResource(R.string.kyb_parties_title),
                    style = DiditTypography.title,
                    color = ThemeManager.primary,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))

                Text(
                    text = stringResource(R.string.kyb_parties_description),
                    style = DiditTypography.body,
                    color = ThemeManager.secondary,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))

                if (!hasParties) {
                    EmptyPartiesCard()
                } else {
                    // Groups always render in this fixed order, and an empty group is skipped
                    // along with its label.
                    Column(verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingXL)) {
                        if (ubos.isNotEmpty()) {
                            PartyGroupSection(
                                label = stringResource(R.string.kyb_parties_beneficial_owners),
                                parties = ubos,
                                context = context,
                            )
                        }
                        if (shareholders.isNotEmpty()) {
                            PartyGroupSection(
                                label = stringResource(R.string.kyb_parties_shareholders),
                                parties = shareholders,
                                context = context,
                            )
                        }
                        if (representatives.isNotEmpty()) {
                            PartyGroupSection(
                                label = stringResource(R.string.kyb_parties_representatives),
                                parties = representatives,
                                context = context,
                            )
                        }
                    }
                }

                Spacer(modifier = Modifier.height(DiditDimensions.spacingLG))

                // Shown in both the empty and the populated case.
                Text(
                    text = stringResource(R.string.kyb_parties_auto_advance_note),
                    style = DiditTypography.smallCaption,
                    color = ThemeManager.surface1,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = DiditDimensions.spacingLG),
                )
            }
        }

        PoweredByView(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = DiditDimensions.spacingMD, bottom = DiditDimensions.spacingLG),
        )
    }
}

@Composable
private fun AwaitingUsersIcon() {
    // The 60dp box is larger than the 56dp canvas, and the status dot aligned bottom-end overlaps
    // the figure's lower right corner.
    Box(modifier = Modifier.size(60.dp)) {
        // Person outline: head and shoulders
        androidx.compose.foundation.Canvas(modifier = Modifier.size(56.dp)) {
            val stroke = Stroke(width = 2.5.dp.toPx(), cap = StrokeCap.Round)
            // Head: a 10dp-radius ring centred at (28, 22)dp, so it is horizontally centred and
            // spans 12dp to 32dp vertically.
            drawCircle(
                color = ThemeManager.panel,
                radius = 10.dp.toPx(),
                center = Offset(28.dp.toPx(), 22.dp.toPx()),
                style = stroke,
            )
            // Angles run clockwise from 3 o'clock, so 205° to 335° is the top of an oval centred
            // at (28, 48)dp. Its ends sit about 48 − 16·sin 25° ≈ 41dp down, so the drawn part
            // stays inside the 56dp canvas even though the oval's box reaches 64dp.
            drawArc(
                color = ThemeManager.panel,
                startAngle = 205f,
                sweepAngle = 130f,
                useCenter = false,
                topLeft = Offset(10.dp.toPx(), 32.dp.toPx()),
                size = Size(36.dp.toPx(), 32.dp.toPx()),
                style = stroke,
            )
        }
        // Status dot with checkmark
        Box(
            modifier = Modifier.align(Alignment.BottomEnd).size(20.dp).clip(CircleShape).background(ThemeManager.panel),
            contentAlignment = Alignment.Center,
        ) {
            androidx.compose.foundation.Canvas(modifier = Modifier.size(12.dp)) {
                // Checkmark in a 12dp square: a short stroke down-right to (5, 8.5)dp, then a
                // longer one up-right to (9.5, 3.5)dp.
                val path = Path().apply {
                    moveTo(2.5.dp.toPx(), 6.dp.toPx())
                    lineTo(5.dp.toPx(), 8.5.dp.toPx())
                    lineTo(9.5.dp.toPx(), 3.5.dp.toPx())
                }
                // Drawn in white so it shows against the panel-coloured dot behind it.
                drawPath(path, Color.White, style = Stroke(width = 1.5.dp.toPx(), cap = StrokeCap.Round))
            }
        }
    }
}

@Composable
private fun EmptyPartiesCard() {
    // The border uses surface1 at 10% alpha with the same rounded shape as the clip, so the
    // outline follows the card's corners.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(ThemeManager.radiusPanel))
            .background(ThemeManager.background)
            .border(1.dp, ThemeManager.surface1.copy(alpha = 0.1f), RoundedCornerShape(ThemeManager.radiusPanel))
            .padding(DiditDimensions.spacingLG),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = stringResource(R.string.kyb_parties_no_parties),
            fontSize = 14.sp,
            color = ThemeManager.surface1,
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
private fun PartyGroupSection(
    label: String,
    parties: List<KeyPeoplePending>,
    context: Context,
) {
    Column(verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM)) {
        // String.uppercase() is locale-invariant, so the label converts the same way whatever the
        // device language.
        Text(
            text = label.uppercase(),
            style = DiditTypography.smallCaption.copy(fontWeight = FontWeight.Bold, fontSize = 10.sp, letterSpacing = 0.5.sp),
            color = ThemeManager.surface1.copy(alpha = 0.6f),
            modifier = Modifier.padding(start = 4.dp),
        )
        // A party with a null verificationLink still gets a row, but its copy action does nothing.
        parties.forEach { party ->
            PendingPartyRow(
                party = party,
                onCopyLink = {
                    party.verificationLink?.let { link -> copyToClipboard(context, link) }
                },
            )
        }
    }
}

private fun copyToClipboard(context: Context, text: String) {
    // Fetched from the passed Context on each copy rather than cached.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // "Verification Link" is only the clip's description label; the clipboard content is the link
    // text itself.
    clipboard.setPrimaryClip(ClipData.newPlainText("Verification Link", text))
    // The confirmation toast appears only after setPrimaryClip returns.
    Toast.makeText(context, context.getString(R.string.kyb_parties_link_copied), Toast.LENGTH_SHORT).show()
}
