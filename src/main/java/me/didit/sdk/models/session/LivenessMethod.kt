package me.didit.sdk.models.session

/**
 * The face liveness method a session asks for.
 */
enum class LivenessMethod(val value: String) {
    PASSIVE("PASSIVE"),
    ACTIVE_3D("ACTIVE_3D"),
    FLASHING("FLASHING");

    companion object {
        /**
         * Matches in any case; a value not listed gives null rather than a default method.
         */
        fun from(value: String): LivenessMethod? = entries.firstOrNull { it.value.equals(value, ignoreCase = true) }
    }
}
