package me.didit.sdk.features.kyb.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import me.didit.sdk.R
import me.didit.sdk.models.Country
import me.didit.sdk.models.kyb.KybCompanySearchResult
import me.didit.sdk.ui.components.ThemedRadioIndicator
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Status matching compares against these sets after the status has been lower-cased with
 * Locale.ROOT and trimmed, so entries must stay lower-case with no surrounding spaces.
 */
private val ACTIVE_STATUSES = setOf("active", "live", "registered", "open")

/**
 * A status found in neither set is not an error: StatusBadge draws it with the neutral theme
 * colors, the same ones TypeBadge uses.
 */
private val INACTIVE_STATUSES = setOf("inactive", "dissolved", "liquidation", "closed", "dormant", "struck-off")

/**
 * One selectable company search result as a clickable, full-width card: the name, an optional
 * country and registration line, optional status and type badges, and a radio indicator that
 * reflects [isSelected]. [searchCountryCode] (alpha-2 or alpha-3) names the country shown.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun CompanyCard(
    company: KybCompanySearchResult,
    isSelected: Boolean,
    onClick: () -> Unit,
    searchCountryCode: String? = null,
    modifier: Modifier = Modifier
) {
    // Registration number, status and type are trimmed; a blank value hides that part of the card.
    val registrationNumber = company.registrationNumber?.trim()?.takeIf { it.isNotBlank() }
    // "  Active " becomes "Active". The original casing is kept for display.
    val status = company.status?.trim()?.takeIf { it.isNotBlank() }
    val type = company.type?.trim()?.takeIf { it.isNotBlank() }
    // Two-letter codes are alpha-2, three-letter codes go through the generic lookup.
    val country = when (searchCountryCode?.length) {
        // Any other length, and a null code, gives no country, so no country is shown.
        2 -> Country.fromAlpha2(searchCountryCode)
        3 -> Country.from(searchCountryCode)
        else -> null
    }

    // The whole card is the click target, so tapping the name, badges or radio selects it.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        // The card corner radius is 1.125 times the theme's button radius.
        shape = RoundedCornerShape(ThemeManager.radiusButton * 1.125f),
        colors = CardDefaults.cardColors(containerColor = ThemeManager.surface2),
        // Elevation is zero, so the card is set apart only by its surface color.
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = DiditDimensions.spacingMD, end = DiditDimensions.spacingLG)
                .padding(vertical = DiditDimensions.spacingMD),
            horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // A long company name is cut to one line with an ellipsis, so every card keeps the
                // same header height.
                Text(
                    text = company.name,
                    color = ThemeManager.pillText,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = (-0.3).sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // The country is shown only together with a registration number.
                if (registrationNumber != null) {
                    // FlowRow moves the registration number to its own line when it does not fit
                    // beside the country.
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(2.dp)
                    ) {
                        if (country != null) {
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(4.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(text = country.flagEmoji, fontSize = 12.sp)
                                Text(
                                    text = country.name,
                                    color = ThemeManager.surface1,
                                    fontSize = 11.sp,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )
                            }
                            // The separator belongs to the country and is drawn only with it, so a
                            // lone registration number has no leading dot.
                            Text(text = "·", color = ThemeManager.surface1.copy(alpha = 0.6f), fontSize = 11.sp)
                        }
                        Text(
                            text = "${stringResource(R.string.kyb_results_reg_number)}: $registrationNumber",
                            color = ThemeManager.surface1,
                            fontSize = 11.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
                // The badge row is built only if at least one badge has a value.
                if (status != null || type != null) {
                    // Status comes before type when both are present. Either one alone still gets
                    // the row.
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        if (status != null) StatusBadge(status)
                        if (type != null) TypeBadge(type)
                    }
                }
            }
            // The radio indicator shows selection only; clicks are handled by the whole card.
            ThemedRadioIndicator(isSelected)
        }
    }
}

/**
 * The status as a pill: recognized active statuses get one fixed color set, recognized inactive
 * statuses another, and any other status the neutral theme colors.
 */
@Composable
private fun StatusBadge(status: String) {
    // Locale.ROOT keeps matching independent of the device language. The trim covers callers that
    // pass untrimmed text. For example, " LIVE" becomes "live", which is active.
    val normalized = status.lowercase(Locale.ROOT).trim()
    // The active and inactive sets use fixed colors that do not follow the theme. The neutral set
    // is surface1 at 10% alpha for the background and 20% for the border.
    val (bg, border, text) = when (normalized) {
        in ACTIVE_STATUSES -> Triple(Color(0x2641D97F), Color(0x4041D97F), Color(0xFF1A8A4A))
        in INACTIVE_STATUSES -> Triple(Color(0x26E66E00), Color(0x40E66E00), Color(0xFFB2531A))
        else -> Triple(ThemeManager.surface1.copy(alpha = 0.1f), ThemeManager.surface1.copy(alpha = 0.2f), ThemeManager.surface1)
    }
    // The badge shows the status as received, not the normalized form; BadgePill upper-cases it.
    BadgePill(status, bg, border, text)
}

/**
 * The company type as a neutral pill, in the colors StatusBadge gives to unrecognized statuses.
 */
@Composable
private fun TypeBadge(type: String) {
    // Types are never matched against the status sets, so a type of "active" still gets neutral
    // colors.
    BadgePill(type, ThemeManager.surface1.copy(alpha = 0.1f), ThemeManager.surface1.copy(alpha = 0.2f), ThemeManager.surface1)
}

/**
 * One rounded, bordered pill with the label in upper case (Locale.ROOT, so the result does not
 * depend on the device language).
 */
@Composable
private fun BadgePill(text: String, bgColor: Color, borderColor: Color, textColor: Color) {
    // 50 is a percentage of the height, so the pill's ends are fully round.
    val pillShape = RoundedCornerShape(50)
    Text(
        text = text.uppercase(Locale.ROOT),
        modifier = Modifier
            .background(bgColor, pillShape)
            .border(1.dp, borderColor, pillShape)
            .padding(horizontal = 8.dp, vertical = 6.dp),
        color = textColor,
        fontSize = 9.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 0.5.sp,
        lineHeight = 9.sp,
        maxLines = 1
    )
}
