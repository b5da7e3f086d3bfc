/*
 * Shows the powered_by string resource in smallCaption type and the surface1 colour.
 */
package me.didit.sdk.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import me.didit.sdk.R
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * The small centred "Secured by Acme" caption under a screen's buttons.
 */
@Composable
fun PoweredByView(modifier: Modifier = Modifier) {
    // TextAlign.Center only has an effect when the caller's modifier makes the text wider than its
    // content, for example with fillMaxWidth.
    Text(
        text = stringResource(R.string.powered_by),
        modifier = modifier,
        color = ThemeManager.surface1,
        style = DiditTypography.smallCaption,
        textAlign = TextAlign.Center
    )
}
