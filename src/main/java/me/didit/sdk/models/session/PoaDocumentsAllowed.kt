package me.didit.sdk.models.session

import com.google.gson.annotations.SerializedName

/** One country's entry of poa_documents_allowed: the proof-of-address types accepted there. */
internal data class CountryPoaDocumentsRaw(
    @SerializedName("document_types") val documentTypes: List<String>? = null
)

/**
 * Proof-of-address document types accepted per country.
 */
data class PoaDocumentsAllowed(val byCountry: Map<String, List<String>>) {
    internal companion object {
        fun from(raw: Map<String, CountryPoaDocumentsRaw>?): PoaDocumentsAllowed? =
            raw?.let { map -> PoaDocumentsAllowed(map.mapValues { it.value.documentTypes.orEmpty() }) }
    }
}
