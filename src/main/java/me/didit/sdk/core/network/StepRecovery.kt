/*
 * Fetches the session's current step and keeps retrying, with a growing delay, until a successful
 * response with a body arrives. It then stores the parsed step in DiditSdk and returns it. A
 * separate check decides whether a failed POST should lead to this recovery.
 */
package me.didit.sdk.core.network

import android.util.Log
import kotlinx.coroutines.delay
import me.didit.sdk.DiditSdk
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.models.session.SessionStepData

internal object StepRecovery {

    suspend fun refreshCurrentStepUntilSuccess(reason: String): SessionStepData {
        var attempt = 0
        // There is no cap on attempts, and only a parsed successful body ends the loop by
        // returning.
        while (true) {
            attempt += 1
            try {
                val apiService = DiditSdk.apiService ?: error("API service unavailable")
                val response = apiService.getSessionStep(DiditSdk.getLanguageCode())
                if (response.isSuccessful) {
                    // A successful response with a null body is treated like a failed one: it is
                    // logged and retried.
                    response.body()?.let { raw ->
                        val data = SessionStepData.from(raw)
                        DiditSdk.updateSessionStepData(data)
                        if (SdkLogger.isEnabled) {
                            Log.i(
                                "DiditSDK",
                                "[StepRecovery] Recovered current step=${data.currentStep.value}, reason=$reason, attempts=$attempt"
                            )
                        }
                        return data
                    }
                }

                if (SdkLogger.isEnabled) {
                    Log.w(
                        "DiditSDK",
                        "[StepRecovery] current-step failed (${response.code()}) for $reason; retrying"
                    )
                }
            } catch (e: Exception) {
                if (SdkLogger.isEnabled) {
                    Log.e("DiditSDK", "[StepRecovery] current-step error for $reason: ${e.message}; retrying")
                }
            }

            // The wait grows by 2 s per attempt, so it is 7 s after the first try and 9 s after
            // the second.
            delay(5000L + attempt * 2000L)
        }
    }

    fun shouldRecoverAfterPostFailure(error: Throwable): Boolean {
        val apiException = error as? ApiException ?: return true
        // A 4xx ApiException returns false; a 503, or any other kind of Throwable, returns true.
        return !(apiException.statusCode in 400..499)
    }
}
