package me.didit.sdk.features.document.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import me.didit.sdk.R
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography

/**
 * Short hints under the camera title for a readable capture.
 */
@Composable
fun CameraInstructionsSection() {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD, Alignment.CenterHorizontally)
    ) {
        listOf(R.string.document_hint_light, R.string.document_hint_glare, R.string.document_hint_corners).forEach { hint ->
            Text(text = "• " + stringResource(hint), style = DiditTypography.smallCaption, color = Color.White.copy(alpha = 0.8f))
        }
    }
}
