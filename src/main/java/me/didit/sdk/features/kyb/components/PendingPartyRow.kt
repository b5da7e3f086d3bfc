/*
 * Renders one card for a KYB party. The card has a header with the display name and a status pill,
 * an optional detail line with role facts and nationality, and an optional tappable copy-link
 * pill. PendingPartyRow works out all text and visibility flags from the KeyPeoplePending fields
 * before laying anything out. StatusBadge maps the status string to a label and three pill colors.
 * formatOwnership trims whole-number percentages, and LinkIcon draws the pill's glyph with canvas
 * primitives. The copy action itself runs through the onCopyLink callback supplied by the caller.
 */
package me.didit.sdk.features.kyb.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Text
import androidx.compose.ui.res.stringResource
import me.didit.sdk.R
import me.didit.sdk.core.utils.CountryUtils
import me.didit.sdk.models.kyb.KeyPeoplePending
import me.didit.sdk.ui.components.RemoteFlagView
import me.didit.sdk.ui.theme.DiditColors
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager
import java.util.Locale

/**
 * Builds one party card, and calls onCopyLink only when the copy pill is shown and tapped.
 */
@Composable
fun PendingPartyRow(
    party: KeyPeoplePending,
    onCopyLink: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The comparison is exact and case-sensitive, so an entityType of "Company" gets no building
    // prefix and keeps the personal role branch.
    val isCompany = party.entityType == "company"
    val name = party.name
    val displayName = if (isCompany) "🏢 $name" else name

    // Parts are shown in a fixed order: position first, then either the corporate label or the
    // formatted role, then ownership.
    val secondaryParts = mutableListOf<String>()
    party.position?.takeIf { it.isNotBlank() }?.let { secondaryParts.add(it) }
    if (isCompany) {
        secondaryParts.add("Corporate shareholder")
    } else {
        // Only the first character is uppercased before underscores become spaces, so
        // "beneficial_owner" displays as "Beneficial owner".
        party.role?.takeIf { it.isNotBlank() }?.let {
            val capitalized = it.replaceFirstChar { ch -> ch.uppercase() }
            secondaryParts.add(capitalized.replace('_', ' '))
        }
    }
    // A null, zero or negative ownership is left out entirely; 25.0 shows as "25%" and 12.5 as
    // "12.5%".
    party.ownershipPercent?.takeIf { it > 0.0 }?.let { secondaryParts.add("${formatOwnership(it)}%") }

    // A blank or whitespace-only nationality becomes null, which hides the flag and country name.
    val countryRaw = party.nationality?.trim()?.takeIf { it.isNotEmpty() }
    // A three-letter code goes through alpha3ToAlpha2, while any other length is cut to its first
    // two characters, so "de" becomes "DE". getCountryName still receives the full uppercased
    // code, not the derived alpha-2 one.
    val countryPair = countryRaw?.uppercase()?.let { code ->
        // Flags need an alpha-2 code; fall back to the first two letters when no mapping exists
        val alpha2 = (if (code.length == 3) CountryUtils.alpha3ToAlpha2(code) else null) ?: code.take(2)
        alpha2 to CountryUtils.getCountryName(code)
    }

    // The status match here is exact, unlike StatusBadge, which lowercases first. So "Pending"
    // shows a pending badge but no copy-link pill.
    val showCopyLink = party.status == "pending" && !party.verificationLink.isNullOrBlank()

    // The clip and the border use the same radiusPanel shape, so the outline follows the clipped
    // corners.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(ThemeManager.radiusPanel))
            .border(1.dp, ThemeManager.surface1.copy(alpha = 0.1f), RoundedCornerShape(ThemeManager.radiusPanel))
            .padding(horizontal = DiditDimensions.spacingLG, vertical = DiditDimensions.spacingMD)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the name all width left after the badge, so a long name wraps
            // instead of pushing the badge off the row.
            Text(
                text = displayName,
                color = ThemeManager.pillText,
                style = DiditTypography.smallCaption.copy(fontSize = 14.sp, fontWeight = FontWeight.Medium),
                modifier = Modifier.weight(1f)
            )
            StatusBadge(status = party.status, subFlow = party.subFlow)
        }
        // The detail row is composed only when there is text or a country to show, which avoids an
        // empty padded gap.
        if (secondaryParts.isNotEmpty() || countryPair != null) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = DiditDimensions.spacingXS),
                horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingXS),
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (secondaryParts.isNotEmpty()) {
                    Text(
                        text = secondaryParts.joinToString(" · "),
                        color = ThemeManager.surface1,
                        style = DiditTypography.smallCaption.copy(fontSize = 12.sp)
                    )
                }
                // The separator dot appears only when both the joined parts and the country are
                // present.
                if (secondaryParts.isNotEmpty() && countryPair != null) {
                    Text("·", color = ThemeManager.surface1, style = DiditTypography.smallCaption.copy(fontSize = 12.sp))
                }
                // The flag code is lowercased with Locale.ROOT so that device locales with special
                // casing rules cannot change the letters.
                countryPair?.let { (alpha2, name) ->
                    RemoteFlagView(code = alpha2.lowercase(Locale.ROOT), size = 14.dp)
                    Text(name, color = ThemeManager.surface1, style = DiditTypography.smallCaption.copy(fontSize = 12.sp))
                }
            }
        }
        if (showCopyLink) {
            // clip comes before background so the fill is rounded. clickable sits before the inner
            // padding, so the whole pill, padding included, is the tap target.
            Box(
                modifier = Modifier
                    .padding(top = 10.dp)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(DiditDimensions.radiusFull))
                    .background(ThemeManager.surface2.copy(alpha = 0.5f))
                    .border(1.dp, ThemeManager.surface1.copy(alpha = 0.15f), RoundedCornerShape(DiditDimensions.radiusFull))
                    .clickable(onClick = onCopyLink)
                    .padding(horizontal = DiditDimensions.spacingMD, vertical = DiditDimensions.spacingSM),
                contentAlignment = Alignment.Center
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    LinkIcon()
                    Text(
                        text = stringResource(R.string.kyb_parties_copy_link),
                        color = ThemeManager.pillText,
                        textAlign = TextAlign.Center,
                        style = DiditTypography.smallCaption.copy(fontSize = 12.sp, fontWeight = FontWeight.Medium)
                    )
                }
            }
        }
    }
}

@Composable
fun StatusBadge(status: String, subFlow: String? = null) {
    // The status is lowercased before matching, so "Approved" and "verified" share a label and "in
    // review" and "in_review" share one. Any other value, "pending" included, falls to the else
    // branch. The four results are destructured in order into label, text color, fill and border.
    val (label, textColor, pillBg, pillBorder) = when (status.lowercase()) {
        "verified", "approved" -> Quad(
            stringResource(R.string.kyb_parties_status_verified),
            DiditColors.success.copy(alpha = 0.64f),
            DiditColors.success.copy(alpha = 0.1f),
            DiditColors.success.copy(alpha = 0.2f)
        )
        "in review", "in_review" -> Quad(
            stringResource(R.string.kyb_parties_status_in_review),
            ThemeManager.surface1,
            ThemeManager.surface1.copy(alpha = 0.1f),
            ThemeManager.surface1.copy(alpha = 0.2f)
        )
        "declined" -> Quad(
            stringResource(R.string.kyb_parties_status_declined),
            DiditColors.error,
            DiditColors.error.copy(alpha = 0.1f),
            DiditColors.error.copy(alpha = 0.2f)
        )
        else -> {
            // Only a subFlow of exactly "KYB" picks the KYB-pending wording; null or any other
            // value gives the generic pending label.
            val label = if (subFlow == "KYB") stringResource(R.string.kyb_parties_status_kyb_pending)
                        else stringResource(R.string.kyb_parties_status_pending)
            Quad(
                label,
                ThemeManager.surface1,
                ThemeManager.surface1.copy(alpha = 0.1f),
                ThemeManager.surface1.copy(alpha = 0.2f)
            )
        }
    }
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(DiditDimensions.radiusFull))
            .background(pillBg)
            .border(1.dp, pillBorder, RoundedCornerShape(DiditDimensions.radiusFull))
            .padding(horizontal = 10.dp, vertical = 4.dp)
    ) {
        // Setting lineHeight equal to the 10sp font size keeps the pill's height close to the
        // glyph height.
        Text(
            text = label,
            color = textColor,
            style = DiditTypography.smallCaption.copy(fontSize = 10.sp, fontWeight = FontWeight.Medium, lineHeight = 10.sp)
        )
    }
}

/**
 * v % 1.0 is zero only for whole numbers, so 40.0 becomes "40", while 33.33 keeps its Double form
 * "33.33".
 */
private fun formatOwnership(v: Double): String =
    if (v % 1.0 == 0.0) v.toInt().toString() else v.toString()

/**
 * Draws a 14dp chain-link glyph in pillText color. Every coordinate is given in dp and converted
 * to pixels, so the drawing scales with screen density.
 */
@Composable
private fun LinkIcon() {
    Canvas(modifier = Modifier.size(14.dp)) {
        // drawLine takes only this stroke's width and cap, while both arcs use the whole Stroke as
        // their style.
        val stroke = Stroke(
            width = 1.5.dp.toPx(),
            cap = StrokeCap.Round
        )
        // The short diagonal bar joins the two rings across the middle of the canvas.
        drawLine(
            color = ThemeManager.pillText,
            start = Offset(5.7.dp.toPx(), 8.3.dp.toPx()),
            end = Offset(8.3.dp.toPx(), 5.7.dp.toPx()),
            strokeWidth = stroke.width,
            cap = StrokeCap.Round
        )
        // The lower-left ring: sweeping 210 degrees clockwise from 215 ends at 65, so the
        // 150-degree gap faces down and to the left, away from the bar.
        drawArc(
            color = ThemeManager.pillText,
            startAngle = 215f,
            sweepAngle = 210f,
            useCenter = false,
            topLeft = Offset(1.8.dp.toPx(), 6.8.dp.toPx()),
            size = Size(5.8.dp.toPx(), 5.8.dp.toPx()),
            style = stroke
        )
        // The upper-right ring starts 180 degrees after the first one, so its gap faces up and to
        // the right, mirroring it across the bar.
        drawArc(
            color = ThemeManager.pillText,
            startAngle = 35f,
            sweepAngle = 210f,
            useCenter = false,
            topLeft = Offset(6.4.dp.toPx(), 1.4.dp.toPx()),
            size = Size(5.8.dp.toPx(), 5.8.dp.toPx()),
            style = stroke
        )
    }
}
