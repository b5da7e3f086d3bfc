package me.didit.sdk.ui.flow

import androidx.annotation.StringRes
import me.didit.sdk.R

/**
 * What the error screen says.
 */
data class ErrorConfig(
    @StringRes val title: Int,
    @StringRes val message: Int
) {
    companion object {
        val SESSION_EXPIRED = ErrorConfig(R.string.error_session_expired_title, R.string.error_session_expired_message)
        val DEFAULT = ErrorConfig(R.string.error_title, R.string.error_unknown)
    }
}
