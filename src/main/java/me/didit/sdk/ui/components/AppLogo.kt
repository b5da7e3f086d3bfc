package me.didit.sdk.ui.components

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.didit.sdk.ui.theme.ThemeManager
import okhttp3.OkHttpClient
import okhttp3.Request

/** One client for all logo loads. */
private val logoClient: OkHttpClient by lazy { OkHttpClient() }

/**
 * The white-label logo at ThemeManager.logoUrl, at most maxHeight tall. It is fetched off the
 * main thread; with no URL, or when the fetch or decoding fails, nothing is shown.
 */
@Composable
fun AppLogo(
    modifier: Modifier = Modifier,
    maxHeight: Dp
) {
    val url = ThemeManager.logoUrl
    // Keyed on url, so a URL change drops the old bitmap at once instead of showing the previous
    // logo while the new one loads.
    var bitmap by remember(url) { mutableStateOf<Bitmap?>(null) }

    // Restarted on each URL change. The earlier load is cancelled with its effect, and its result
    // is not assigned.
    LaunchedEffect(url) {
        bitmap = if (url.isNullOrBlank()) null else loadLogo(url)
    }

    bitmap?.let { bmp ->
        Image(
            bitmap = bmp.asImageBitmap(),
            contentDescription = "Logo",
            modifier = modifier.heightIn(max = maxHeight)
        )
    }
}

/** Downloads and decodes the image; null on any failure. */
private suspend fun loadLogo(url: String): Bitmap? = withContext(Dispatchers.IO) {
    try {
        logoClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) return@use null
            // A response without a body gives null.
            val bytes = response.body?.bytes() ?: return@use null
            // decodeByteArray returns null for bytes that are not a decodable image.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }
    } catch (e: Exception) {
        // Network errors and a malformed URL, which Request.Builder rejects by throwing, both end
        // as no logo.
        null
    }
}
