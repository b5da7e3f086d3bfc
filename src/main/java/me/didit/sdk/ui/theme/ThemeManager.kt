package me.didit.sdk.ui.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import me.didit.sdk.models.session.WhiteLabelConfig

/**
 * Current theme of the SDK: the default palette, replaced where the session's white label
 * gives a value. Values are Compose state, so screens redraw when a white label is applied.
 */
object ThemeManager {
    private val defaultPrimary = Color(0xFF111827)
    private val defaultSecondary = Color(0xFF4B5563)
    private val defaultBackground = Color(0xFFFFFFFF)
    private val defaultButton = Color(0xFF2563EB)
    private val defaultButtonText = Color(0xFFFFFFFF)

    var primary by mutableStateOf(defaultPrimary); private set
    var secondary by mutableStateOf(defaultSecondary); private set
    var background by mutableStateOf(defaultBackground); private set
    var onBackground by mutableStateOf(defaultPrimary); private set
    val panel = defaultButton
    val surface1 = Color(0xFF6B7280)
    val surface2 = Color(0xFFE5E7EB)
    var button1 by mutableStateOf(defaultButton); private set
    var buttonText1 by mutableStateOf(defaultButtonText); private set
    var buttonText2 by mutableStateOf(defaultPrimary); private set
    val pillText = Color(0xFF374151)

    val radiusButton = 12.dp
    val radiusPanel = 16.dp

    var hideProgressBar by mutableStateOf(false); private set
    var skipWelcomeScreen by mutableStateOf(false); private set
    var appName by mutableStateOf<String?>(null); private set
    var logoUrl by mutableStateOf<String?>(null); private set
    var privacyPolicyUrl by mutableStateOf<String?>(null); private set

    /**
     * Applies a session's white label; a null config, or a missing value in it, restores the
     * default, so nothing of an earlier session stays.
     */
    fun applyWhiteLabel(config: WhiteLabelConfig?) {
        primary = config?.primaryColor ?: defaultPrimary
        onBackground = config?.primaryColor ?: defaultPrimary
        buttonText2 = config?.primaryColor ?: defaultPrimary
        secondary = config?.secondaryColor ?: defaultSecondary
        background = config?.backgroundColor ?: defaultBackground
        button1 = config?.buttonColor ?: defaultButton
        buttonText1 = config?.buttonTextColor ?: defaultButtonText
        hideProgressBar = config?.hideProgressBar ?: false
        skipWelcomeScreen = config?.skipWelcomeScreen ?: false
        appName = config?.appName
        logoUrl = config?.logoUrl
        privacyPolicyUrl = config?.privacyPolicyUrl
    }
}
