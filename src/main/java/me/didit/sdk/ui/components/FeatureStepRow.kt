package me.didit.sdk.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import me.didit.sdk.R
import me.didit.sdk.ui.flow.FeatureType
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * One row of the step list: the feature's icon and its localized label. An active row is drawn
 * in the primary colour, an inactive one in surface1; big uses wider spacing, a larger icon and
 * a 16sp title instead of 14sp.
 */
@Composable
fun FeatureStepRow(
    feature: FeatureType,
    active: Boolean = false,
    big: Boolean = false,
    modifier: Modifier = Modifier
) {
    // One colour for both the icon tint and the label, so the two always switch together.
    val color = if (active) ThemeManager.primary else ThemeManager.surface1

    // Spacing between icon and label grows with big, like the icon size.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(
            if (big) DiditDimensions.spacingMD else DiditDimensions.spacingSM
        ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Decorative: the label carries the meaning.
        Icon(
            painter = painterResource(getIconResId(feature)),
            contentDescription = null,
            modifier = Modifier.size(if (big) DiditDimensions.iconLarge else DiditDimensions.iconMedium),
            tint = color
        )
        // The label uses the same colour as the icon tint.
        Text(
            text = feature.localizedLabel(),
            color = color,
            style = if (big) {
                // Overrides stepTitle's own font size: 16sp for big rows.
                DiditTypography.stepTitle.copy(fontSize = 16.sp)
            } else {
                // 14sp for normal rows.
                DiditTypography.stepTitle.copy(fontSize = 14.sp)
            }
        )
    }
}

/**
 * The display label of a feature. AML, IP analysis and database validation have no string
 * resource and show their wire value.
 */
@Composable
fun FeatureType.localizedLabel(): String {
    // This when is exhaustive over FeatureType, so a new feature fails to compile until it gets a
    // label here.
    return when (this) {
        FeatureType.ID_VERIFICATION -> stringResource(R.string.feature_id_verification)
        FeatureType.NFC -> stringResource(R.string.feature_nfc)
        // LIVENESS and FACE share one label, as do PHONE with PHONE_VERIFICATION, EMAIL with
        // EMAIL_VERIFICATION, and KYB_REGISTRY with KYB_COMPANY_AML.
        FeatureType.LIVENESS, FeatureType.FACE -> stringResource(R.string.feature_face_verification)
        FeatureType.FACE_MATCH -> stringResource(R.string.feature_face_match)
        FeatureType.AGE_ESTIMATION -> stringResource(R.string.feature_age_estimation)
        FeatureType.PHONE, FeatureType.PHONE_VERIFICATION -> stringResource(R.string.feature_phone_verification)
        FeatureType.EMAIL, FeatureType.EMAIL_VERIFICATION -> stringResource(R.string.feature_email_verification)
        FeatureType.PROOF_OF_ADDRESS -> stringResource(R.string.feature_proof_of_address)
        FeatureType.QUESTIONNAIRE -> stringResource(R.string.feature_questionnaire)
        FeatureType.BUSINESS_VERIFICATION -> stringResource(R.string.kyb_feature_label)
        FeatureType.KYB_REGISTRY, FeatureType.KYB_COMPANY_AML -> stringResource(R.string.kyb_feature_company_data)
        FeatureType.KYB_DOCUMENTS -> stringResource(R.string.kyb_feature_company_documents)
        FeatureType.KYB_KEY_PEOPLE -> stringResource(R.string.kyb_feature_associated_parties)
        // These show their raw value string, which no language setting changes.
        FeatureType.AML, FeatureType.IP_ANALYSIS, FeatureType.DATABASE_VALIDATION -> value
    }
}

/**
 * The drawable of a feature; several features share one icon.
 */
private fun getIconResId(featureType: FeatureType): Int {
    // Exhaustive as well, so a new feature also needs an icon here before it compiles.
    return when (featureType) {
        FeatureType.ID_VERIFICATION -> R.drawable.ic_feature_id_verification
        FeatureType.NFC -> R.drawable.ic_feature_nfc
        FeatureType.LIVENESS, FeatureType.FACE -> R.drawable.ic_feature_liveness
        FeatureType.FACE_MATCH -> R.drawable.ic_feature_face_match
        FeatureType.AGE_ESTIMATION -> R.drawable.ic_feature_age_estimation
        FeatureType.PHONE, FeatureType.PHONE_VERIFICATION -> R.drawable.ic_feature_phone
        FeatureType.EMAIL, FeatureType.EMAIL_VERIFICATION -> R.drawable.ic_feature_email
        FeatureType.PROOF_OF_ADDRESS -> R.drawable.ic_feature_poa
        FeatureType.QUESTIONNAIRE -> R.drawable.ic_feature_questionnaire
        // AML has an icon of its own, though its label is the bare value.
        FeatureType.AML -> R.drawable.ic_feature_aml
        // These three share the KYB icon, while BUSINESS_VERIFICATION's label differs from the
        // other two.
        FeatureType.BUSINESS_VERIFICATION, FeatureType.KYB_REGISTRY, FeatureType.KYB_COMPANY_AML -> R.drawable.ic_feature_kyb
        FeatureType.KYB_DOCUMENTS -> R.drawable.ic_feature_kyb_documents
        FeatureType.KYB_KEY_PEOPLE -> R.drawable.ic_feature_kyb_key_people
        FeatureType.IP_ANALYSIS -> R.drawable.ic_feature_ip
        FeatureType.DATABASE_VALIDATION -> R.drawable.ic_feature_data
    }
}
