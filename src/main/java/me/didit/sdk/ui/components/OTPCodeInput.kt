/*
 * Renders code entry as a BasicTextField whose decorationBox never draws the inner text field,
 * only one box per position. The caller owns the code. Each edit is filtered and handed to
 * onCodeChange, and the boxes are redrawn from the code passed back in. When the filtered input
 * reaches codeLength, onComplete runs right after onCodeChange in the same edit.
 */
package me.didit.sdk.ui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * A one-time-code field drawn as codeLength boxes. Input is reduced to letters and digits and
 * capped at codeLength; onComplete is called once when an edit fills the last box.
 */
@Composable
fun OTPCodeInput(
    code: String,
    onCodeChange: (String) -> Unit,
    codeLength: Int,
    onComplete: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    BasicTextField(
        value = code,
        onValueChange = { input ->
            val filtered = input.filter { it.isLetterOrDigit() }.take(codeLength)
            if (filtered != code) {
                // Edits that leave the filtered code unchanged are dropped without any callback.
                // Examples are a typed symbol, or a seventh digit in a six-box field.
                onCodeChange(filtered)
                // The codeLength > 0 check keeps an empty code in a zero-length field from
                // counting as complete.
                if (codeLength > 0 && filtered.length == codeLength) {
                    // The new value is passed because the code parameter still holds the previous
                    // one until recomposition.
                    onComplete(filtered)
                }
            }
        },
        modifier = modifier,
        singleLine = true,
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Ascii,
            imeAction = ImeAction.Done
        ),
        decorationBox = {
            // The boxes replace the text field's own text; the field keeps focus and input.
            Row(horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM)) {
                // Positions come from codeLength, not code.length, so empty boxes are drawn too. A
                // codeLength of 0 draws nothing.
                repeat(codeLength) { index ->
                    val char = code.getOrNull(index)
                    // The box right after the last character is the cursor position and gets the
                    // 2dp border. With six boxes and "123" that is index 3, and a full code has no
                    // current box.
                    val isCurrent = index == code.length
                    Box(
                        modifier = Modifier
                            .size(width = 44.dp, height = 52.dp)
                            .border(
                                width = if (isCurrent) 2.dp else 1.dp,
                                color = if (isCurrent || char != null) ThemeManager.button1 else ThemeManager.surface2,
                                shape = RoundedCornerShape(ThemeManager.radiusButton)
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // A box past the end of the code shows an empty string.
                        Text(
                            text = char?.toString() ?: "",
                            color = ThemeManager.primary,
                            style = DiditTypography.headline
                        )
                    }
                }
            }
        }
    )
}
