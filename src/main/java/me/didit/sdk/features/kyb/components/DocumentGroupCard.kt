/*
 * Renders one step of a KYB document checklist as a card, and turns document group keys into
 * display names. DocumentGroupCard takes its border, icon, pill and fade from the GroupState it is
 * given. It then upper-cases the group key, looks it up in KYB_SUBTYPES_BY_GROUP, and turns each
 * sub-type into a localized label through SUBTYPE_LABELS. getDocumentGroupLabel does not depend on
 * the card, though its result suits the card's groupLabel parameter. Both file-level maps are
 * read-only and must be kept in step when a sub-type is added.
 */
package me.didit.sdk.features.kyb.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.stringResource
import me.didit.sdk.R
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Known KYB document type groups with their accepted document types.
 */
private val KYB_SUBTYPES_BY_GROUP = mapOf(
    "LEGAL_PRESENCE" to listOf("CERTIFICATE_OF_INCORPORATION", "CERTIFICATE_OF_GOOD_STANDING", "CERTIFICATE_OF_INCUMBENCY", "REGISTRY_EXCERPT"),
    "COMPANY_DETAILS" to listOf("CONFIRMATION_STATEMENT", "ANNUAL_RETURN", "STATEMENT_OF_INFORMATION"),
    "OWNERSHIP_STRUCTURE" to listOf("SHAREHOLDER_REGISTRY", "MEMORANDUM_OF_ASSOCIATION", "ARTICLES_OF_ASSOCIATION"),
    "REPRESENTATIVES_AUTHORIZATION" to listOf("DIRECTOR_REGISTRY", "POWER_OF_ATTORNEY", "TRUST_AGREEMENT"),
    "OTHER" to listOf("UNKNOWN"),
)

/**
 * Maps each sub-type key to its string resource. Every sub-type in KYB_SUBTYPES_BY_GROUP has an
 * entry here, and a sub-type added there without one here is left out of the accepted list.
 */
private val SUBTYPE_LABELS = mapOf(
    "CERTIFICATE_OF_INCORPORATION" to R.string.kyb_subtype_certificate_of_incorporation,
    "CERTIFICATE_OF_GOOD_STANDING" to R.string.kyb_subtype_certificate_of_good_standing,
    "CERTIFICATE_OF_INCUMBENCY" to R.string.kyb_subtype_certificate_of_incumbency,
    "REGISTRY_EXCERPT" to R.string.kyb_subtype_registry_excerpt,
    "CONFIRMATION_STATEMENT" to R.string.kyb_subtype_confirmation_statement,
    "ANNUAL_RETURN" to R.string.kyb_subtype_annual_return,
    "STATEMENT_OF_INFORMATION" to R.string.kyb_subtype_statement_of_information,
    "SHAREHOLDER_REGISTRY" to R.string.kyb_subtype_shareholder_registry,
    "MEMORANDUM_OF_ASSOCIATION" to R.string.kyb_subtype_memorandum_of_association,
    "ARTICLES_OF_ASSOCIATION" to R.string.kyb_subtype_articles_of_association,
    "DIRECTOR_REGISTRY" to R.string.kyb_subtype_director_registry,
    "POWER_OF_ATTORNEY" to R.string.kyb_subtype_power_of_attorney,
    "TRUST_AGREEMENT" to R.string.kyb_subtype_trust_agreement,
    "UNKNOWN" to R.string.kyb_subtype_unknown,
)

/**
 * Card displaying a document group with step number, label,
 * state indicator (1/checkmark/lock), and accepted sub-types.
 */
@Composable
fun DocumentGroupCard(
    groupLabel: String,
    groupKey: String,
    index: Int,
    state: GroupState,
    modifier: Modifier = Modifier,
) {
    // Border strength drops by state: 0.4 alpha when active, 0.15 when completed and 0.1 when
    // locked. For a locked card the layer fade below multiplies this again, giving about 0.06.
    val borderColor = when (state) {
        GroupState.ACTIVE -> ThemeManager.pillText.copy(alpha = 0.4f)
        GroupState.COMPLETED -> ThemeManager.pillText.copy(alpha = 0.15f)
        GroupState.LOCKED -> ThemeManager.pillText.copy(alpha = 0.1f)
    }

    // Only LOCKED dims the content; ACTIVE and COMPLETED draw at full opacity.
    val contentAlpha = when (state) {
        GroupState.LOCKED -> 0.6f
        else -> 1.0f
    }

    // Upper-casing the key lets "legal_presence" and "LEGAL_PRESENCE" match the same group. An
    // unknown key yields an empty list, which hides the accepted sub-types block entirely.
    val subtypes = KYB_SUBTYPES_BY_GROUP[groupKey.uppercase()] ?: emptyList()

    // Modifier order matters here. alpha comes first, so it fades everything drawn inside, border
    // included. clip comes before border so the border follows the 16dp corners. padding comes
    // last, so content sits 16dp inside the border.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .alpha(contentAlpha)
            .clip(RoundedCornerShape(16.dp))
            .border(1.dp, borderColor, RoundedCornerShape(16.dp))
            .padding(16.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // State icon
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .clip(CircleShape)
                    .background(
                        when (state) {
                            // ACTIVE and LOCKED share the same faint circle. COMPLETED fills it
                            // with the solid panel color, and its glyph is drawn on that fill in
                            // buttonText1.
                            GroupState.ACTIVE -> ThemeManager.pillText.copy(alpha = 0.1f)
                            GroupState.COMPLETED -> ThemeManager.panel
                            GroupState.LOCKED -> ThemeManager.pillText.copy(alpha = 0.1f)
                        },
                    ),
                contentAlignment = Alignment.Center,
            ) {
                when (state) {
                    // index is zero-based, so the first group (index 0) shows 1. The number
                    // appears only while the group is active.
                    GroupState.ACTIVE -> Text(
                        text = "${index + 1}",
                        color = ThemeManager.pillText,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    GroupState.COMPLETED -> Text(
                        text = "\u2713",
                        color = ThemeManager.buttonText1,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal,
                    )
                    // No color is set here, so this glyph uses the Text default rather than a
                    // theme color, at a smaller 12sp.
                    GroupState.LOCKED -> Text(
                        text = "\uD83D\uDD12",
                        fontSize = 12.sp,
                    )
                }
            }

            // weight(1f) gives the text column all the width left after the 32dp icon and the 12dp
            // gap. Long labels and sub-type lists therefore wrap instead of squeezing the icon.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Group label
                    Text(
                        text = groupLabel,
                        color = ThemeManager.pillText,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                    )

                    // State pill
                    Text(
                        text = when (state) {
                            // The pill text comes from a string resource per state, while the
                            // group label arrives from the caller already formatted.
                            GroupState.ACTIVE -> stringResource(R.string.kyb_documents_required_now)
                            GroupState.COMPLETED -> stringResource(R.string.kyb_documents_uploaded)
                            GroupState.LOCKED -> stringResource(R.string.kyb_documents_next)
                        },
                        modifier = Modifier
                            .background(
                                when (state) {
                                    // The RoundedCornerShape(50) below is a percentage, so the
                                    // pill has fully rounded ends at any text width. The completed
                                    // pill pairs a 0.1-alpha panel fill with full-strength
                                    // panel-colored text.
                                    GroupState.ACTIVE -> ThemeManager.pillText.copy(alpha = 0.1f)
                                    GroupState.COMPLETED -> ThemeManager.panel.copy(alpha = 0.1f)
                                    GroupState.LOCKED -> ThemeManager.pillText.copy(alpha = 0.05f)
                                },
                                RoundedCornerShape(50),
                            )
                            .padding(horizontal = 8.dp, vertical = 3.dp),
                        color = when (state) {
                            GroupState.ACTIVE -> ThemeManager.pillText
                            GroupState.COMPLETED -> ThemeManager.panel
                            GroupState.LOCKED -> ThemeManager.pillText.copy(alpha = 0.4f)
                        },
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }

                // Accepted document sub-types (only known sub-types are listed)
                if (subtypes.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(2.dp))
                    val accepted = stringResource(R.string.kyb_documents_accepted_any_one)
                    // mapNotNull drops any sub-type that has no label resource, so labels can be
                    // shorter than subtypes. Each kept label is resolved through stringResource,
                    // so it follows the current locale.
                    val labels = subtypes.mapNotNull { subtype ->
                        val resId = SUBTYPE_LABELS[subtype]
                        if (resId != null) stringResource(resId) else null
                    }
                    Text(
                        text = buildAnnotatedString {
                            val mutedColor = ThemeManager.pillText.copy(alpha = 0.5f)
                            withStyle(SpanStyle(color = mutedColor)) {
                                append("$accepted: ")
                            }
                            // A separator goes before every label except the first. Three labels
                            // X, Y, Z render as the prefix, then "X, Y, Z", with commas muted at
                            // 0.5 alpha and names at 0.7 in medium weight. If every label were
                            // dropped, only the prefix would show.
                            labels.forEachIndexed { i, label ->
                                if (i > 0) withStyle(SpanStyle(color = mutedColor)) { append(", ") }
                                withStyle(SpanStyle(color = ThemeManager.pillText.copy(alpha = 0.7f), fontWeight = FontWeight.Medium)) {
                                    append(label)
                                }
                            }
                        },
                        fontSize = 13.sp,
                        lineHeight = 18.sp,
                    )
                }
            }
        }
    }
}

/**
 * Get a display label for a document group key.
 * Falls back to formatting the key if it is not a known group.
 */
fun getDocumentGroupLabel(group: String): String {
    // These names are fixed English strings rather than resources, and the map is rebuilt on every
    // call.
    val labels = mapOf(
        "LEGAL_PRESENCE" to "Legal presence",
        "COMPANY_DETAILS" to "Company details",
        "OWNERSHIP_STRUCTURE" to "Ownership structure",
        "REPRESENTATIVES_AUTHORIZATION" to "Representatives authorization",
        "OTHER" to "Other",
    )
    // Only the lookup uses the upper-cased key. The fallback formats the original string, so any
    // casing after each word's first letter is kept.
    val key = group.uppercase()
    // The fallback turns underscores into spaces and upper-cases the first letter of each word.
    // For example, "trade_license" becomes "Trade License", which is title case, unlike the
    // sentence-case known names. Doubled underscores produce empty words and therefore double
    // spaces.
    return labels[key] ?: group.replace('_', ' ').split(' ').joinToString(" ") {
        it.replaceFirstChar { c -> c.uppercase() }
    }
}
