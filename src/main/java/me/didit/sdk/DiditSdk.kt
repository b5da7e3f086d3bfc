package me.didit.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import me.didit.sdk.core.network.ApiClient
import me.didit.sdk.core.network.ApiConfig
import me.didit.sdk.core.network.ApiException
import me.didit.sdk.core.network.VerificationApiService
import me.didit.sdk.core.utils.DeviceIdentifier
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.models.SessionCreationPayload
import me.didit.sdk.models.session.SessionStepData
import retrofit2.Response

/**
 * Entry point for the host app: starts a verification for a session, shows the SDK's
 * screens and hands the host one VerificationResult when the flow ends.
 */
object DiditSdk {
    /**
     * Holds the application context only, never the caller's Activity, because this object
     * outlives every screen.
     */
    var applicationContext: Context? = null
        private set
    var configuration: Configuration? = null
        private set
    /**
     * Null until the current start has a token, and cleared again at the next start.
     */
    var sessionToken: String? = null
        private set
    internal var sessionStepData: SessionStepData? = null
        private set
    internal var apiService: VerificationApiService? = null
        private set

    private var language: String? = null
    private var onResult: ((VerificationResult) -> Unit)? = null
    /**
     * SupervisorJob keeps the scope usable after a failed start. Main runs startActivity and the
     * host's callback on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** The language the session's texts are asked in, as the host gave it. */
    fun getLanguageCode(): String? = language

    /** The language without its region ("pt-BR" gives "pt"), the device's when none was given. */
    fun getBaseLanguageCode(): String =
        (language ?: Locale.getDefault().language).substringBefore('-').substringBefore('_')

    fun getSessionId(): String? = sessionStepData?.sessionId

    internal fun updateSessionStepData(data: SessionStepData) {
        sessionStepData = data
    }

    /**
     * Starts a verification of an existing session, given its token.
     */
    fun startVerification(
        context: Context,
        sessionToken: String,
        configuration: Configuration = Configuration.DEFAULT,
        languageCode: String? = null,
        onResult: (VerificationResult) -> Unit
    ) = start(context, configuration, languageCode, onResult) { sessionToken }

    /**
     * Creates a session for a workflow, then starts its verification.
     */
    fun startVerificationWithWorkflow(
        context: Context,
        workflowId: String,
        vendorData: String? = null,
        configuration: Configuration = Configuration.DEFAULT,
        languageCode: String? = null,
        onResult: (VerificationResult) -> Unit
    ) = start(context, configuration, languageCode, onResult) { service ->
        service.createSession(
            url = ApiConfig.url(ApiConfig.Endpoints.workflowSession(workflowId)),
            deviceId = DeviceIdentifier.getDeviceId(context),
            payload = SessionCreationPayload(vendorData = vendorData)
        ).bodyOrThrow().sessionToken
    }

    /**
     * Shared by both entry points: it resets the per-start state and builds the service, then
     * fetches the token and the first step before opening the screen.
     */
    private fun start(
        context: Context,
        configuration: Configuration,
        languageCode: String?,
        onResult: (VerificationResult) -> Unit,
        token: suspend (VerificationApiService) -> String
    ) {
        val appContext = context.applicationContext
        applicationContext = appContext
        this.configuration = configuration
        this.onResult = onResult
        language = languageCode
        // Cleared so a failed start never reports the previous session's id, and getSessionId
        // never returns it.
        sessionToken = null
        sessionStepData = null
        // The HTTP client reads the log switch now, so SdkLogger.isEnabled is set before this.
        ApiClient.initialize(appContext)
        val service = ApiClient.createService(VerificationApiService::class.java)
        apiService = service
        scope.launch {
            try {
                val sessionToken = token(service)
                this@DiditSdk.sessionToken = sessionToken
                ApiClient.setSessionToken(sessionToken)
                // The first step is read before the screen opens, so VerificationActivity only
                // starts once sessionStepData is set.
                updateSessionStepData(SessionStepData.from(service.getSessionStep(language).bodyOrThrow()))
                val intent = Intent(appContext, VerificationActivity::class.java)
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK. From an Activity, the screen joins the caller's task.
                if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } catch (e: Exception) {
                SdkLogger.e { "[DiditSdk] Could not start the verification: ${e.message}" }
                // Any failure before the screen opens (token, step or startActivity) ends as
                // Failed with SessionUnavailable and a PENDING status.
                deliverResult(
                    VerificationResult.Failed(
                        VerificationError.SessionUnavailable(e.message),
                        SessionData(sessionStepData?.sessionId ?: "", VerificationStatus.PENDING)
                    )
                )
            }
        }
    }

    /** Hands the result to the host once; later results of the same start are dropped. */
    internal fun deliverResult(result: VerificationResult) {
        // Cleared before the call, so a result delivered from inside the callback is dropped too.
        val callback = onResult ?: return
        onResult = null
        callback(result)
    }

    private fun <T> Response<T>.bodyOrThrow(): T {
        val body = body()
        // A 2xx reply with no body counts as a failure as well, carrying its 2xx code.
        if (!isSuccessful || body == null) {
            throw ApiException(code(), errorBody()?.string() ?: message())
        }
        return body
    }
}
