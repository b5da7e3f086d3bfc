package me.didit.sdk

/** The session a result is about. */
data class SessionData(val sessionId: String, val status: VerificationStatus)

/** The session's decision as the host sees it. */
enum class VerificationStatus { APPROVED, DECLINED, PENDING }

/**
 * What the host receives when the verification ends.
 */
sealed class VerificationResult {
    /**
     * Every outcome carries its session, so the host can read the id and status whichever subclass
     * arrives.
     */
    abstract val session: SessionData

    data class Completed(override val session: SessionData) : VerificationResult()
    data class Failed(val error: VerificationError, override val session: SessionData) : VerificationResult()
    data class Cancelled(override val session: SessionData) : VerificationResult()
}
