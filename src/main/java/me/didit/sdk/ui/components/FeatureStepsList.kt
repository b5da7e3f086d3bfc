package me.didit.sdk.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import me.didit.sdk.ui.flow.FeatureType
import me.didit.sdk.ui.theme.DiditDimensions

/**
 * The session's features as a column of FeatureStepRow; the row at currentFeatureIndex is
 * active (an index out of range leaves every row inactive).
 */
@Composable
fun FeatureStepsList(
    features: List<FeatureType>,
    currentFeatureIndex: Int
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD)
    ) {
        // Rows are matched by position, so a feature listed twice is active only at
        // currentFeatureIndex, and -1 highlights none.
        features.forEachIndexed { index, feature ->
            FeatureStepRow(
                feature = feature,
                active = index == currentFeatureIndex
            )
        }
    }
}
