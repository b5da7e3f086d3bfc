package me.didit.sdk.models.session

import com.google.gson.annotations.SerializedName
import me.didit.sdk.models.DocumentType

/** One country's entry of documents_allowed: the document types accepted there. */
internal data class CountryDocumentsRaw(
    @SerializedName("document_types") val documentTypes: List<String>? = null
)

/**
 * Document types accepted per country (country code as the API keys it).
 */
data class DocumentsAllowed(val byCountry: Map<String, List<String>>) {
    /** The allowed countries' codes (alpha-3, as the API keys them), in the session's order. */
    val countryCodes: List<String>
        get() = byCountry.keys.toList()

    /**
     * The document types accepted for [countryCode] (matched in any case), in the session's
     * order; types this SDK does not know are left out. Empty for a country not listed.
     */
    fun documentTypes(countryCode: String): List<DocumentType> {
        // The exact key is tried first; the case-insensitive fallback scans in map order, so among
        // keys differing only in case the first one wins.
        val values = byCountry[countryCode]
            ?: byCountry.entries.firstOrNull { it.key.equals(countryCode, ignoreCase = true) }?.value
            ?: return emptyList()
        // distinct drops repeats, so ["P", "passport"] gives just [PASSPORT].
        return values.mapNotNull { DocumentType.fromApiString(it) }.distinct()
    }

    internal companion object {
        /**
         * A null map gives null; a country whose document_types is missing gets an empty list.
         */
        fun from(raw: Map<String, CountryDocumentsRaw>?): DocumentsAllowed? =
            raw?.let { map -> DocumentsAllowed(map.mapValues { it.value.documentTypes.orEmpty() }) }
    }
}
