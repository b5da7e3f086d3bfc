package me.didit.sdk.models

/**
 * Identity document types, by their API names.
 */
enum class DocumentType(val apiValue: String) {
    PASSPORT("P"),
    ID_CARD("ID"),
    DRIVERS_LICENSE("DL"),
    RESIDENCE_PERMIT("RP");

    companion object {
        fun fromApiString(value: String): DocumentType? =
            entries.firstOrNull { it.apiValue.equals(value, ignoreCase = true) || it.name.equals(value, ignoreCase = true) }
    }
}
