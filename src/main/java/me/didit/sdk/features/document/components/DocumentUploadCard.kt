/*
 * Shows one upload slot inside a bordered panel under a title, and it takes one of two forms.
 * Before any choice, it offers a button that calls onUploadClick, with a caption listing the
 * allowed types. After a choice, it shows either the bitmap or a label with the file type's name,
 * plus a close button that calls onRemoveClick. The caller holds the selection and the loading
 * flag; the card keeps no state of its own. While loading, the upload button is disabled and the
 * close button disappears.
 */
package me.didit.sdk.features.document.components

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import me.didit.sdk.R
import me.didit.sdk.ui.components.SecondaryButton
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * A framed area for one file to upload: the chosen image (or its file type) with a remove button,
 * or, before a choice, the button that opens the device's picker.
 */
@Composable
fun DocumentUploadCard(
    title: String,
    uploadButtonText: String,
    allowedTypesText: String,
    selectedImage: Bitmap?,
    selectedFileType: FileTypeCategory?,
    isLoading: Boolean,
    onUploadClick: () -> Unit,
    onRemoveClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The same rounded shape is used for clipping and for the border so they line up, and the
    // padding sits inside the border.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(ThemeManager.radiusPanel))
            .border(2.dp, ThemeManager.surface2, RoundedCornerShape(ThemeManager.radiusPanel))
            .padding(DiditDimensions.spacingLG),
        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = title, style = DiditTypography.headline, color = ThemeManager.primary, textAlign = TextAlign.Center)
        // Either a bitmap or a file type is enough to count as a selection.
        if (selectedImage != null || selectedFileType != null) {
            Box(modifier = Modifier.fillMaxWidth()) {
                // The bitmap is shown only when no type asks for an icon; a null type still shows
                // the image, because null is not equal to true. A PDF or TIFF shows its label even
                // if a bitmap was given.
                if (selectedImage != null && selectedFileType?.shouldShowIcon != true) {
                    Image(
                        bitmap = selectedImage.asImageBitmap(),
                        contentDescription = title,
                        contentScale = ContentScale.Fit,
                        modifier = Modifier.fillMaxWidth().height(160.dp)
                    )
                } else {
                    // The label is the enum constant's name as written, such as PDF. A bitmap-less
                    // IMAGE type shows the text IMAGE.
                    Text(
                        text = selectedFileType?.name.orEmpty(),
                        style = DiditTypography.title,
                        color = ThemeManager.pillText,
                        textAlign = TextAlign.Center,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(DiditDimensions.radiusMedium))
                            .background(ThemeManager.surface2)
                            .padding(DiditDimensions.spacingXL)
                    )
                }
                // The remove button is left out while loading, so the selection cannot be cleared
                // during an upload.
                if (!isLoading) {
                    // Aligned to the top-end corner of the Box, the button overlays the preview
                    // instead of taking its own row.
                    IconButton(onClick = onRemoveClick, modifier = Modifier.align(Alignment.TopEnd).size(32.dp)) {
                        Icon(Icons.Default.Close, contentDescription = stringResource(R.string.document_remove), tint = ThemeManager.primary)
                    }
                }
            }
        } else {
            // Disabled while loading, so a second picker cannot be opened during an upload.
            SecondaryButton(text = uploadButtonText, onClick = onUploadClick, enabled = !isLoading)
            Text(text = allowedTypesText, style = DiditTypography.caption, color = ThemeManager.secondary, textAlign = TextAlign.Center)
        }
    }
}
