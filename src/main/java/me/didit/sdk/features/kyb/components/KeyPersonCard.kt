/*
 * Draws one key person or corporate shareholder of a KYB form as a bordered card, with no state of
 * its own. The composable derives a display name and a role label from KybKeyPersonInput. It then
 * lays out a weighted text column beside a fixed badge-and-delete row. Tapping the header row
 * calls onEdit and tapping the round delete target calls onRemove. The caller changes what is
 * shown by recomposing with a new person or invalid flag.
 */
package me.didit.sdk.features.kyb.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.didit.sdk.models.kyb.KybKeyPersonInput
import me.didit.sdk.ui.components.RemoteFlagView
import me.didit.sdk.ui.theme.ThemeManager
import kotlin.math.round

// Card layout:
//   • Left column: name (tappable to edit) + pencil icon, role line with
//     middle-dot separators, optional ownership share.
//   • Right row: KYB/KYC badge (companies get KYB, people KYC) + remove button.

@Composable
fun KeyPersonCard(
    person: KybKeyPersonInput,
    onEdit: () -> Unit,
    onRemove: () -> Unit,
    invalid: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // Only the exact lowercase string "company" counts as a company; any other entityType,
    // including null, is treated as a person.
    val isCompany = person.entityType == "company"
    // The branches are checked in order: company name, then full name, then first and last name.
    // For example, a company with a blank companyName and firstName "Ana" with a null lastName
    // gives "Ana " trimmed to "Ana".
    val displayName = when {
        isCompany && !person.companyName.isNullOrBlank() -> person.companyName.orEmpty()
        !person.fullName.isNullOrBlank() -> person.fullName.orEmpty()
        person.firstName.isNullOrBlank() && person.lastName.isNullOrBlank() -> "Untitled"
        else -> "${person.firstName.orEmpty()} ${person.lastName.orEmpty()}".trim()
    }

    // The error color is fixed here and does not come from ThemeManager, so invalid cards look the
    // same under every theme.
    val errorColor = Color(0xFFE53E3E)
    val radius = ThemeManager.radiusPanel

    // When invalid is true, the background tint, the border, the name and the pencil all switch to
    // errorColor.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(radius))
            .background(if (invalid) errorColor.copy(alpha = 0.05f) else ThemeManager.background)
            .border(
                width = 1.dp,
                color = if (invalid) errorColor else ThemeManager.surface1.copy(alpha = 0.10f),
                shape = RoundedCornerShape(radius),
            )
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // weight(1f) gives this column the width left over after the badge row is measured, so
        // long text never pushes the badge off the card.
        Column(modifier = Modifier.weight(1f)) {
            // Header: name + pencil icon, tap to edit.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onEdit),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight with fill = false lets a long name shrink and clip to one line so the
                // pencil stays visible, without stretching short names.
                Text(
                    text = displayName,
                    modifier = Modifier.weight(1f, fill = false),
                    color = if (invalid) errorColor else ThemeManager.pillText,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                    letterSpacing = (-0.78).sp,
                    maxLines = 1,
                )
                Icon(
                    imageVector = Icons.Default.Edit,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = if (invalid) errorColor else ThemeManager.surface1,
                )
            }
            Spacer(Modifier.height(4.dp))

            // Role with its first letter capitalised and underscores turned into spaces.
            val roleText = if (isCompany) {
                "Corporate shareholder"
            } else {
                // The first character is capitalised before underscores become spaces, so
                // "beneficial_owner" becomes "Beneficial owner". A null role gives an empty
                // string, which hides the role text below.
                person.role?.replaceFirstChar { it.uppercase() }?.replace('_', ' ') ?: ""
            }

            // Role line — middle-dot separators.
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A dot is always placed after a non-blank position, separating it from whatever
                // follows.
                person.position?.takeIf { it.isNotBlank() }?.let { position ->
                    Text(
                        text = position,
                        color = ThemeManager.surface1,
                        fontSize = 12.sp,
                        maxLines = 1,
                    )
                    Text(
                        text = "·",
                        color = ThemeManager.surface1,
                        fontSize = 12.sp,
                    )
                }
                if (roleText.isNotBlank()) {
                    Text(
                        text = roleText,
                        color = ThemeManager.surface1,
                        fontSize = 12.sp,
                        maxLines = 1,
                    )
                }
                // The nationality is lowercased for the flag and uppercased for the label, so "es"
                // and "ES" look the same.
                person.nationality?.takeIf { it.isNotBlank() }?.let { nationality ->
                    Text(
                        text = "·",
                        color = ThemeManager.surface1,
                        fontSize = 12.sp,
                    )
                    RemoteFlagView(nationality.lowercase(), 14.dp)
                    Text(
                        text = nationality.uppercase(),
                        color = ThemeManager.surface1,
                        fontSize = 12.sp,
                        maxLines = 1,
                    )
                }
            }

            val ownershipPercent = person.ownershipPercent
            // kotlin.math.round rounds ties to even, so 24.5 shows "24%" and 25.5 shows "26%". Any
            // positive share below 0.5, such as 0.4, still shows "0%".
            if (ownershipPercent != null && ownershipPercent > 0.0) {
                Spacer(Modifier.height(4.dp))
                Text(
                    text = "${round(ownershipPercent).toInt()}% · Ownership",
                    color = ThemeManager.surface1,
                    fontSize = 12.sp,
                )
            }
        }

        // KYB / KYC badge and remove button.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // RoundedCornerShape(50) uses a 50 percent corner, which gives the badge a pill shape
            // at any text width.
            Text(
                text = if (isCompany) "KYB" else "KYC",
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(Color(if (isCompany) 0xFFEFE4FD else 0xFFE9EFFE))
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                color = if (isCompany) Color(0xFF7F2BD8) else ThemeManager.button1,
                fontSize = 10.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 10.sp,
            )
            // The 24.dp clickable circle gives a larger tap area than the 16.dp icon it holds.
            Box(
                modifier = Modifier
                    .size(24.dp)
                    .clip(CircleShape)
                    .clickable(onClick = onRemove),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Default.Delete,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = ThemeManager.surface1,
                )
            }
        }
    }
}
