package me.didit.sdk.models.session

import com.google.gson.annotations.SerializedName

/** One country's entry of documents_allowed: the document types accepted there. */
internal data class CountryDocumentsRaw(
    @SerializedName("document_types") val documentTypes: List<String>? = null
)

/**
 * Document types accepted per country (country code as the API keys it).
 */
data class DocumentsAllowed(val byCountry: Map<String, List<String>>) {
    internal companion object {
        fun from(raw: Map<String, CountryDocumentsRaw>?): DocumentsAllowed? =
            raw?.let { map -> DocumentsAllowed(map.mapValues { it.value.documentTypes.orEmpty() }) }
    }
}
