package me.didit.sdk.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.didit.sdk.ui.theme.ThemeManager
import java.util.Locale

/**
 * A country flag of the given size. No flag images are available, so it is a plain placeholder:
 * a small rounded box with the upper-cased country code.
 */
@Composable
fun RemoteFlagView(
    code: String,
    size: Dp = 20.dp,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .size(size)
            .clip(RoundedCornerShape(size / 6))
            .background(ThemeManager.surface2),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = code.uppercase(Locale.ROOT),
            color = ThemeManager.pillText,
            fontSize = (size.value * 0.4f).sp,
            lineHeight = (size.value * 0.4f).sp,
            maxLines = 1,
            softWrap = false
        )
    }
}
