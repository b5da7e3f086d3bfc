package me.didit.sdk.models.session

import com.google.gson.annotations.SerializedName
import me.didit.sdk.R

/** One country's entry of poa_documents_allowed: the proof-of-address types accepted there. */
internal data class CountryPoaDocumentsRaw(
    @SerializedName("document_types") val documentTypes: List<String>? = null
)

/**
 * Proof-of-address document types accepted per country.
 */
data class PoaDocumentsAllowed(val byCountry: Map<String, List<String>>) {
    /** The allowed countries' codes (alpha-3, as the API keys them), in the session's order. */
    val countryCodes: List<String>
        get() = byCountry.keys.toList()

    /**
     * The proof-of-address types accepted for [countryCode] (matched in any case), in the
     * session's order; types this SDK does not know are left out. Empty for a country not listed.
     */
    fun documentTypes(countryCode: String): List<PoaDocumentType> {
        // The exact key is tried first; the case-insensitive scan runs only when that misses.
        val values = byCountry[countryCode]
            ?: byCountry.entries.firstOrNull { it.key.equals(countryCode, ignoreCase = true) }?.value
            ?: return emptyList()
        // Repeats are dropped: "utility_bill" and "UTILITY_BILL" both map to UTILITY_BILL and show
        // once.
        return values.mapNotNull { PoaDocumentType.fromApiString(it) }.distinct()
    }

    internal companion object {
        /**
         * Null raw gives null. A country with null document_types keeps an empty list, so it still
         * appears in countryCodes but offers no types.
         */
        fun from(raw: Map<String, CountryPoaDocumentsRaw>?): PoaDocumentsAllowed? =
            raw?.let { map -> PoaDocumentsAllowed(map.mapValues { it.value.documentTypes.orEmpty() }) }
    }
}

/**
 * Proof-of-address document types, by their API names.
 */
enum class PoaDocumentType(val apiValue: String) {
    UTILITY_BILL("utility_bill"),
    BANK_STATEMENT("bank_statement"),
    TAX_DOCUMENT("tax_document"),
    GOVERNMENT_LETTER("government_letter");

    /** The string resource of the type's name, for the UI's language. */
    val stringResId: Int
        get() = when (this) {
            UTILITY_BILL -> R.string.poa_type_utility_bill
            BANK_STATEMENT -> R.string.poa_type_bank_statement
            TAX_DOCUMENT -> R.string.poa_type_tax_document
            GOVERNMENT_LETTER -> R.string.poa_type_government_letter
        }

    companion object {
        /**
         * Accepts the API name or the enum name in any case, e.g. "bank_statement" or
         * "BANK_STATEMENT"; anything else gives null.
         */
        fun fromApiString(value: String): PoaDocumentType? =
            entries.firstOrNull { it.apiValue.equals(value, ignoreCase = true) || it.name.equals(value, ignoreCase = true) }
    }
}
