/*
 * Stand-in for androidx.activity.compose.setContent: hosts the activity's composition offscreen in
 * an ImageComposeScene the size of the activity's window, with LocalContext, LocalLifecycleOwner
 * and LocalViewModelStoreOwner provided, so the SDK's own activity runs under Robolectric.
 * OffscreenScene lets a caller render a frame to PNG and click a node found by its text.
 */
package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionContext
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.Density
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import java.io.File
import kotlinx.coroutines.Dispatchers
import org.jetbrains.skia.EncodedImageFormat

/**
 * The parent is ignored here, unlike the library, which composes under it.
 */
@Suppress("UNUSED_PARAMETER")
fun ComponentActivity.setContent(parent: CompositionContext? = null, content: @Composable () -> Unit) {
    offscreenScene?.close()
    val metrics = resources.displayMetrics
    val scene = ImageComposeScene(
        width = metrics.widthPixels,
        height = metrics.heightPixels,
        density = Density(metrics.density),
        coroutineContext = Dispatchers.Main
    ) {
        CompositionLocalProvider(
            LocalContext provides this,
            LocalLifecycleOwner provides this,
            LocalViewModelStoreOwner provides this
        ) {
            content()
        }
    }
    offscreenScene = OffscreenScene(scene)
}

/** The offscreen composition of an activity. Each render advances its clock by one frame. */
class OffscreenScene(private val scene: ImageComposeScene) {
    private var frameTimeNanos = 0L

    /** Draws one frame (running recomposition and effects) and returns it as PNG bytes. */
    fun renderPng(): ByteArray {
        // Frame time moves 16 ms per render, whatever real time passed: the third render draws at
        // 48 ms.
        frameTimeNanos += 16_000_000L
        return scene.render(frameTimeNanos).encodeToData(EncodedImageFormat.PNG)!!.bytes
    }

    fun savePng(file: File) {
        file.parentFile?.mkdirs()
        file.writeBytes(renderPng())
    }

    /** Every text and content description shown now, in layout order. */
    fun texts(): List<String> = nodes().flatMap { labels(it) }

    /** Clicks the first node whose text is [text]. */
    fun clickText(text: String) {
        press(nodes().firstOrNull { text in labels(it) } ?: throw AssertionError("No node with text \"$text\" in ${texts()}"))
    }

    /** Types [text] into the first editable node, as the keyboard would. */
    fun setText(text: String) {
        val field = nodes().firstOrNull { it.config.getOrNull(SemanticsActions.SetText) != null }
            ?: throw AssertionError("No text field in ${texts()}")
        field.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
    }

    /** Clicks the first node that [predicate] picks among those that take a click. */
    fun click(predicate: (SemanticsNode) -> Boolean) {
        press(nodes().firstOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null && predicate(it) }
            ?: throw AssertionError("No such clickable node in ${texts()}"))
    }

    /**
     * A click as the user makes it: nothing on a disabled node; through the node's click action when
     * it has one (as accessibility does), else a press and release at its centre.
     */
    private fun press(node: SemanticsNode) {
        if (node.config.getOrNull(SemanticsProperties.Disabled) != null) return
        val onClick = node.config.getOrNull(SemanticsActions.OnClick)?.action
        if (onClick != null) {
            onClick()
        } else {
            val center = node.boundsInRoot.center
            scene.sendPointerEvent(PointerEventType.Press, center)
            scene.sendPointerEvent(PointerEventType.Release, center)
        }
    }

    fun close() = scene.close()

    fun labels(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    fun nodes(): List<SemanticsNode> =
        scene.semanticsOwners.flatMap { it.getAllSemanticsNodes(mergingEnabled = true) }
}
