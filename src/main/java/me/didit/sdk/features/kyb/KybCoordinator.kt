/*
 * Tracks which KYB screen the UI shows and runs the flow's network calls. It exposes the screen,
 * search results, selected company, check result, loading flag and error text as StateFlows for
 * the UI to observe. Callers register callbacks and then call start, which picks the first screen
 * from the step and the session data. Each action sets the loading flag, clears the error, runs a
 * KybApi call on Dispatchers.IO, then changes the screen or records an error. Step-advancing
 * submits send responses through handleNextStepResponse and send failures through StepRecovery, so
 * the coordinator can catch up with the server's current step.
 */
package me.didit.sdk.features.kyb

import android.util.Log
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import me.didit.sdk.DiditSdk
import me.didit.sdk.core.network.KybApi
import me.didit.sdk.core.network.StepRecovery
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.SessionStatus
import me.didit.sdk.models.kyb.KybCheckResponse
import me.didit.sdk.models.kyb.KybCompanyData
import me.didit.sdk.models.kyb.KybCompanySearchResult
import me.didit.sdk.models.kyb.KybDocumentUploadResponse
import me.didit.sdk.models.kyb.KybKeyPeopleSubmitPayload
import me.didit.sdk.models.kyb.KybSearchPayload
import me.didit.sdk.models.kyb.KybSearchResponse
import me.didit.sdk.models.kyb.KybSelectPayload
import me.didit.sdk.models.kyb.KybSubmitPayload
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.models.session.SessionStepData

/**
 * Manages the KYB verification flow state:
 * - Holds currentScreen StateFlow
 * - Runs API calls on Dispatchers.IO
 * - Handles navigation logic
 */
class KybCoordinator {
  // ========== StateFlows for UI State ==========

  private val _currentScreen = MutableStateFlow(KybScreen.SEARCH)
  /**
   * Starts on SEARCH and keeps that value until start or a navigation method changes it.
   */
  val currentScreen: StateFlow<KybScreen> = _currentScreen.asStateFlow()

  private val _searchResponse = MutableStateFlow<KybSearchResponse?>(null)
  val searchResponse: StateFlow<KybSearchResponse?> = _searchResponse.asStateFlow()

  private val _selectedCompany = MutableStateFlow<KybCompanySearchResult?>(null)
  val selectedCompany: StateFlow<KybCompanySearchResult?> = _selectedCompany.asStateFlow()

  private val _kybCheck = MutableStateFlow<KybCheckResponse?>(null)
  val kybCheck: StateFlow<KybCheckResponse?> = _kybCheck.asStateFlow()

  private val _searchCountry = MutableStateFlow<String?>(null)
  val searchCountry: StateFlow<String?> = _searchCountry.asStateFlow()

  private val _searchQuery = MutableStateFlow("")
  val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

  private val _isLoading = MutableStateFlow(false)
  val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

  private val _errorMessage = MutableStateFlow<String?>(null)
  val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

  private val _documentUploadResponse = MutableStateFlow<KybDocumentUploadResponse?>(null)
  val documentUploadResponse: StateFlow<KybDocumentUploadResponse?> = _documentUploadResponse.asStateFlow()

  /**
   * Holds the last KYB step passed to start or navigateToKybStep. Recovery compares the server's
   * step against it to decide whether a failed POST actually moved the session on.
   */
  private var currentApiStep: SessionCurrentStep = SessionCurrentStep.KYB_REGISTRY
  /**
   * Receives the next step once control leaves KYB. The response overload of completeKyb uses it
   * only when onResponse is null.
   */
  private var onComplete: ((SessionCurrentStep) -> Unit)? = null
  /**
   * When set, receives the whole NextStepResponse from handleNextStepResponse and takes precedence
   * over onComplete.
   */
  private var onResponse: ((NextStepResponse) -> Unit)? = null
  /**
   * Fired on each navigateToKybStep call, but not when start chooses a screen or when a screen is
   * set directly.
   */
  private var onStepChanged: ((SessionCurrentStep) -> Unit)? = null

  /** Session data given to [start], or the SDK's current session data. */
  internal var sessionStepData: SessionStepData? = null
    get() = field ?: DiditSdk.sessionStepData
    /**
     * Because the getter falls back to DiditSdk.sessionStepData while the field is null, reads
     * before start still return the SDK's data.
     */
    private set

  /**
   * Clears the current error message.
   */
  fun clearError() {
    _errorMessage.value = null
  }

  /**
   * Used where only a step is known: the navigation fallthrough, recovery and document upload. It
   * does nothing if onComplete was never set.
   */
  private fun completeKyb(step: SessionCurrentStep) {
    if (SdkLogger.isEnabled) Log.i("DiditSDK", "[KybCoordinator] KYB flow complete, next step: ${step.value}")
    onComplete?.invoke(step)
  }

  // ========== Session Data Accessors ==========

  private fun getSessionToken(): String = DiditSdk.sessionToken ?: ""

  /**
   * The session is updated first, so the screen or callback that follows already sees the new step
   * data.
   */
  private fun handleNextStepResponse(response: NextStepResponse) {
    updateSessionFromResponse(response)
    val next = response.nextStepEnum
    if (SdkLogger.isEnabled) Log.i("DiditSDK", "[KybCoordinator] Next step: ${next.value}")

    // A finished session still awaiting the user stays inside KYB. For example, nextStep FINISHED
    // with status AWAITING_USER shows ASSOCIATED_PARTIES, while FINISHED with any other status
    // falls through to completeKyb.
    if (next == SessionCurrentStep.FINISHED && response.status?.let { SessionStatus.fromJsonValue(it) } == SessionStatus.AWAITING_USER) {
      _currentScreen.value = KybScreen.ASSOCIATED_PARTIES
      return
    }
    if (next.isKybStep()) navigateToKybStep(next) else completeKyb(response)
  }

  /**
   * The step is recorded before the callback, so anything the callback triggers sees the updated
   * currentApiStep.
   */
  private fun navigateToKybStep(step: SessionCurrentStep) {
    currentApiStep = step
    onStepChanged?.invoke(step)
    when (step) {
      SessionCurrentStep.KYB_REGISTRY -> _currentScreen.value = KybScreen.SEARCH
      SessionCurrentStep.KYB_KEY_PEOPLE -> _currentScreen.value = KybScreen.KEY_PEOPLE_CONFIRMATION
      SessionCurrentStep.KYB_DOCUMENTS -> _currentScreen.value = KybScreen.DOCUMENTS
      // Any other step leaves the KYB screens and is handed to onComplete.
      SessionCurrentStep.KYB_COMPANY_AML -> _currentScreen.value = KybScreen.PROCESSING
      else -> completeKyb(step)
    }
  }

  /**
   * When a step-advancing POST fails and recovery applies, refreshes the current step from
   * the server and moves to it if it differs from the last step this coordinator navigated to.
   * Otherwise shows the error.
   */
  private suspend fun recoverAfterAmbiguousFailure(e: Throwable, source: String) {
    // Errors that StepRecovery does not treat as ambiguous are shown as they are, with no server
    // refresh.
    if (!StepRecovery.shouldRecoverAfterPostFailure(e)) {
      _errorMessage.value = e.message
      return
    }
    // The refreshed session supplies the step the server now holds, which may differ from the step
    // this coordinator last showed.
    val session = StepRecovery.refreshCurrentStepUntilSuccess(source)
    val step = session.currentStep
    // A finished session still awaiting the user shows associated parties, as on success and start.
    if (step == SessionCurrentStep.FINISHED && session.status == SessionStatus.AWAITING_USER) {
      // Only this branch stores the refreshed session locally; the other branches act on its step
      // alone.
      sessionStepData = session
      _currentScreen.value = KybScreen.ASSOCIATED_PARTIES
    } else if (!step.isKybStep()) {
      completeKyb(step)
    } else if (step != currentApiStep) {
      // The server moved past the step shown here, so the POST is treated as having landed. For
      // example, a failed kyb_submit on KYB_REGISTRY with the server now on KYB_KEY_PEOPLE moves
      // to key people confirmation.
      navigateToKybStep(step)
    } else {
      // The server is still on the same step, so the action did not take effect and the original
      // error message is shown.
      _errorMessage.value = e.message
    }
  }

  private fun updateSessionFromResponse(response: NextStepResponse) {
    // If the SDK holds no session data, neither the SDK nor the local field is changed.
    DiditSdk.sessionStepData?.let { existing ->
      val updated = response.applyTo(existing)
      DiditSdk.updateSessionStepData(updated)
      sessionStepData = updated
    }
  }

  /** Accepted countries from session data. */
  val acceptedCountries: List<String>
    get() = sessionStepData?.kybAcceptedCountries ?: emptyList()

  /** Required document groups from session data. */
  val requiredDocumentGroups: List<String>
    get() = sessionStepData?.kybRequiredDocumentGroups ?: emptyList()

  /**
   * Returns to the search results screen.
   */
  fun goBackToResults() {
    _currentScreen.value = KybScreen.RESULTS
  }

  /**
   * Clears the search state and returns to the search screen.
   */
  fun goBackToSearch() {
    // Search results and the selected company are cleared, while searchCountry and searchQuery
    // keep their last values.
    _searchResponse.value = null
    _selectedCompany.value = null
    _currentScreen.value = KybScreen.SEARCH
  }

  /**
   * Navigate to a specific screen.
   */
  fun navigateTo(screen: KybScreen) {
    if (SdkLogger.isEnabled) Log.i("DiditSDK","[KybCoordinator] Navigating to $screen")
    _currentScreen.value = screen
  }

  /**
   * Poll search status from server. Returns the search response, or null on failure.
   */
  suspend fun pollSearchStatus(): KybSearchResponse? {
    // The loading flag and error message are not touched, so this can run alongside other screen
    // state.
    val result = withContext(Dispatchers.IO) {
      KybApi.kybSearchStatus(getSessionToken())
    }
    val response = result.getOrNull()
    // On failure it returns null and leaves the previous searchResponse in place.
    if (response != null) {
      _searchResponse.value = response
    }
    return response
  }

  /**
   * Perform company search.
   */
  suspend fun searchCompany(country: String?, query: String) {
    _isLoading.value = true
    _errorMessage.value = null
    // Country and query are stored before the call, so they keep their values even when the search
    // fails.
    _searchCountry.value = country
    _searchQuery.value = query

    // A null country is sent as an empty country code.
    val payload = KybSearchPayload(countryCode = country.orEmpty(), name = query)

    val result = withContext(Dispatchers.IO) {
      KybApi.kybSearch(getSessionToken(), payload)
    }

    // The loading flag is cleared before branching, so it resets on both success and failure.
    _isLoading.value = false
    result.onSuccess { response ->
      _searchResponse.value = response
      _currentScreen.value = KybScreen.RESULTS
    }.onFailure { e ->
      if (SdkLogger.isEnabled) Log.e("DiditSDK", "[KybCoordinator] Search failed: ${e.message}")
      _errorMessage.value = e.message
    }
  }

  /**
   * Select a company from the search results.
   */
  suspend fun selectCompany(company: KybCompanySearchResult) {
    _isLoading.value = true
    _errorMessage.value = null
    // The chosen company is recorded before the request and stays set even if the select call
    // fails.
    _selectedCompany.value = company

    val payload = KybSelectPayload(company.kybResponseId)

    val result = withContext(Dispatchers.IO) {
      KybApi.kybSelect(getSessionToken(), payload)
    }

    _isLoading.value = false
    result.onSuccess { response ->
      _kybCheck.value = response
      _currentScreen.value = KybScreen.CONFIRMATION
    }.onFailure { e ->
      if (SdkLogger.isEnabled) Log.e("DiditSDK", "[KybCoordinator] Select failed: ${e.message}")
      _errorMessage.value = e.message
    }
  }

  /**
   * Set the onStepChanged callback.
   */
  fun setOnStepChanged(callback: (SessionCurrentStep) -> Unit) {
    onStepChanged = callback
  }

  /**
   * Initialize the coordinator with a specific KYB step.
   */
  internal fun start(step: SessionCurrentStep, sessionStepData: SessionStepData? = null) {
    // Sets the baseline step that recovery later compares against, even if the method returns
    // early below.
    currentApiStep = step
    // Use provided session data or fall back to DiditSdk
    this.sessionStepData = sessionStepData ?: DiditSdk.sessionStepData
    // With no session data from either source, start returns and leaves the current screen
    // unchanged.
    this.sessionStepData ?: return

    if (SdkLogger.isEnabled) Log.i("DiditSDK","[KybCoordinator] Starting: step=${step.value}, status=${this.sessionStepData!!.status}")

    // If the session is finished but still awaiting the user or has pending key people, resume to associated parties
    if (this.sessionStepData!!.currentStep == SessionCurrentStep.FINISHED
      && (this.sessionStepData!!.status == SessionStatus.AWAITING_USER
        || !this.sessionStepData!!.keyPeoplePending.isNullOrEmpty())
    ) {
      // This resume check is wider than the one in handleNextStepResponse: a non-empty
      // keyPeoplePending list also leads here, whatever the status.
      if (SdkLogger.isEnabled) Log.i("DiditSDK","[KybCoordinator] Resuming to ASSOCIATED_PARTIES (awaiting user)")
      _currentScreen.value = KybScreen.ASSOCIATED_PARTIES
      return
    }

    // This mapping matches navigateToKybStep, except that unmapped steps show SEARCH here instead
    // of completing the flow.
    when (step) {
      SessionCurrentStep.KYB_REGISTRY -> {
        // If company is already resolved from previous session (refresh scenario),
        // show the confirmation screen instead of search.
        val existingCompany = this.sessionStepData?.kybCompany
        val registrySubStep = this.sessionStepData?.kybRegistrySubStep
        // For example, registry sub-step "confirmation" with a stored company restores that
        // company's country and opens CONFIRMATION. kybCheck is not filled on this path.
        if (registrySubStep == "confirmation" && existingCompany != null) {
          _searchCountry.value = existingCompany.countryCode
          if (SdkLogger.isEnabled) Log.i("DiditSDK","[KybCoordinator] Resuming to CONFIRMATION (company already resolved)")
          _currentScreen.value = KybScreen.CONFIRMATION
        } else {
          _currentScreen.value = KybScreen.SEARCH
        }
      }
      SessionCurrentStep.KYB_KEY_PEOPLE -> _currentScreen.value = KybScreen.KEY_PEOPLE_CONFIRMATION
      SessionCurrentStep.KYB_DOCUMENTS -> _currentScreen.value = KybScreen.DOCUMENTS
      SessionCurrentStep.KYB_COMPANY_AML -> _currentScreen.value = KybScreen.PROCESSING
      else -> _currentScreen.value = KybScreen.SEARCH
    }
  }

  /** Submits the company data and moves to the next step. */
  suspend fun submitCompany(data: KybCompanyData) {
    _isLoading.value = true
    _errorMessage.value = null

    // The SDK's language code is sent with the company data.
    val payload = KybSubmitPayload(
      kybCompanyData = data,
      locale = DiditSdk.getLanguageCode()
    )
    val result = withContext(Dispatchers.IO) {
      KybApi.kybSubmit(getSessionToken(), payload)
    }

    _isLoading.value = false
    result.onSuccess { response ->
      handleNextStepResponse(response)
    }.onFailure { e ->
      if (SdkLogger.isEnabled) Log.e("DiditSDK", "[KybCoordinator] Submit failed: ${e.message}")
      // The source tag passed here identifies this call to StepRecovery during the refresh.
      recoverAfterAmbiguousFailure(e, "kyb_submit")
    }
  }

  /**
   * Submits key people data to the backend.
   */
  suspend fun submitKeyPeople(payload: KybKeyPeopleSubmitPayload) {
    _isLoading.value = true
    _errorMessage.value = null

    // Any locale already in the caller's payload is replaced with the SDK's language code.
    val payloadWithLocale = payload.copy(locale = DiditSdk.getLanguageCode())
    val result = withContext(Dispatchers.IO) {
      KybApi.kybSubmitKeyPeople(getSessionToken(), payloadWithLocale)
    }

    _isLoading.value = false
    // Only a null keyPeoplePending fails this test, so an empty list with AWAITING_USER also opens
    // ASSOCIATED_PARTIES. This path skips handleNextStepResponse, so no step or completion
    // callback fires.
    result.onSuccess { response ->
      if (response.status?.let { SessionStatus.fromJsonValue(it) } == SessionStatus.AWAITING_USER
        && response.keyPeoplePending != null
      ) {
        // Associated parties are still pending: update the session and show that screen.
        updateSessionFromResponse(response)
        _currentScreen.value = KybScreen.ASSOCIATED_PARTIES
      } else {
        handleNextStepResponse(response)
      }
    }.onFailure { e ->
      if (SdkLogger.isEnabled) Log.e("DiditSDK", "[KybCoordinator] Key people submit failed: ${e.message}")
      recoverAfterAmbiguousFailure(e, "kyb_key_people")
    }
  }

  /**
   * Upload documents to the server.
   */
  suspend fun uploadDocuments(
    files: List<File>
  ): Result<KybDocumentUploadResponse> {
    _isLoading.value = true
    _errorMessage.value = null

    // The files are passed as they are, and the locale travels with them.
    val result = withContext(Dispatchers.IO) {
      KybApi.kybUploadDocuments(
        sessionToken = getSessionToken(),
        documents = files,
        locale = DiditSdk.getLanguageCode()
      )
    }

    _isLoading.value = false
    result.onSuccess { response ->
      _documentUploadResponse.value = response
      val rawNextStep = response.nextStep
      // A null next step, or one still equal to KYB_DOCUMENTS, keeps the user on the documents
      // screen. This path does not go through handleNextStepResponse, so session data is not
      // updated and FINISHED is not special-cased.
      if (rawNextStep != null && rawNextStep != SessionCurrentStep.KYB_DOCUMENTS.value) {
        val nextStep = SessionCurrentStep.from(rawNextStep)
        if (nextStep.isKybStep()) {
          navigateToKybStep(nextStep)
        } else {
          completeKyb(nextStep)
        }
      }
    }.onFailure { e ->
      if (SdkLogger.isEnabled) Log.e("DiditSDK", "[KybCoordinator] Document upload failed: ${e.message}")
      recoverAfterAmbiguousFailure(e, "kyb_documents")
    }

    // The raw result is also returned, so the calling screen can react to success or failure
    // itself.
    return result
  }

  /**
   * Set the onComplete callback.
   */
  fun setOnComplete(callback: (SessionCurrentStep) -> Unit) {
    onComplete = callback
  }

  /**
   * Set the onResponse callback.
   */
  fun setOnResponse(callback: (NextStepResponse) -> Unit) {
    onResponse = callback
  }

  /**
   * Invokes [onResponse] with the response, or [onComplete] with its next step as fallback.
   */
  private fun completeKyb(response: NextStepResponse) {
    if (SdkLogger.isEnabled) Log.i("DiditSDK", "[KybCoordinator] KYB flow complete, next step: ${response.nextStepEnum.value}")
    // invoke returns Unit, which is never null, so the elvis fallback runs only when onResponse is
    // unset. With neither callback set, nothing happens.
    onResponse?.invoke(response) ?: onComplete?.invoke(response.nextStepEnum)
  }
}
