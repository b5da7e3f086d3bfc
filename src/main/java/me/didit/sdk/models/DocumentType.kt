package me.didit.sdk.models

import android.content.Context
import me.didit.sdk.R

/**
 * Identity document types, by their API names.
 */
enum class DocumentType(val apiValue: String) {
    /**
     * apiValue is the wire form; fromApiString also accepts the constant name, so "P" and
     * "passport" both give PASSPORT.
     */
    PASSPORT("P"),
    ID_CARD("ID"),
    DRIVERS_LICENSE("DL"),
    RESIDENCE_PERMIT("RP");

    /** The generic English name, such as "ID card". */
    val displayName: String
        get() = when (this) {
            // Always English; NATIONAL_NAMES holds each country's own-language term and is not
            // translated.
            PASSPORT -> "Passport"
            ID_CARD -> "ID card"
            DRIVERS_LICENSE -> "Driver's license"
            RESIDENCE_PERMIT -> "Residence permit"
        }

    /** The string resource of the generic name, for the UI's language. */
    val stringResId: Int
        get() = when (this) {
            PASSPORT -> R.string.document_type_passport
            ID_CARD -> R.string.document_type_id_card
            DRIVERS_LICENSE -> R.string.document_type_drivers_license
            RESIDENCE_PERMIT -> R.string.document_type_residence_permit
        }

    /** Whether the document has a back side to capture: every type but the passport. */
    val hasBackSide: Boolean
        get() = this != PASSPORT

    /**
     * The name the issuing country gives this document where it is well known (for example "DNI"
     * for a Spanish ID card), else [displayName]. [countryCode] is an alpha-3 code (an alpha-2
     * code is accepted too), in any case. The built-in names need nothing from [context].
     */
    @Suppress("UNUSED_PARAMETER")
    fun displayName(countryCode: String?, context: Context): String {
        // A null or unknown code gives the generic name; an alpha-2 code is turned into its
        // alpha-3 code first, so "es" finds the Spanish names.
        val alpha3 = countryCode?.let { Country.from(it)?.code } ?: return displayName
        // A country listed here without an entry for this type, such as NLD with RESIDENCE_PERMIT,
        // also falls back to the generic name.
        return NATIONAL_NAMES[alpha3 to this] ?: displayName
    }

    companion object {
        /**
         * Null for a value matching neither an apiValue nor a constant name, in any case.
         */
        fun fromApiString(value: String): DocumentType? =
            entries.firstOrNull { it.apiValue.equals(value, ignoreCase = true) || it.name.equals(value, ignoreCase = true) }

        /** National document names, by alpha-3 country code and type. */
        private val NATIONAL_NAMES: Map<Pair<String, DocumentType>, String> by lazy {
            // Keys must be upper-case alpha-3 codes, since the lookup uses Country.code.
            mapOf(
                ("ESP" to ID_CARD) to "DNI",
                ("ESP" to RESIDENCE_PERMIT) to "TIE",
                ("ESP" to DRIVERS_LICENSE) to "Permiso de conducir",
                ("DEU" to ID_CARD) to "Personalausweis",
                ("DEU" to RESIDENCE_PERMIT) to "Aufenthaltstitel",
                ("DEU" to DRIVERS_LICENSE) to "Führerschein",
                ("FRA" to ID_CARD) to "Carte d'identité",
                ("FRA" to RESIDENCE_PERMIT) to "Titre de séjour",
                ("FRA" to DRIVERS_LICENSE) to "Permis de conduire",
                ("ITA" to ID_CARD) to "Carta d'identità",
                ("ITA" to RESIDENCE_PERMIT) to "Permesso di soggiorno",
                ("ITA" to DRIVERS_LICENSE) to "Patente di guida",
                ("PRT" to ID_CARD) to "Cartão de Cidadão",
                ("PRT" to RESIDENCE_PERMIT) to "Título de Residência",
                ("PRT" to DRIVERS_LICENSE) to "Carta de Condução",
                ("NLD" to ID_CARD) to "Identiteitskaart",
                ("NLD" to DRIVERS_LICENSE) to "Rijbewijs",
                ("GBR" to DRIVERS_LICENSE) to "Driving Licence",
                ("GBR" to RESIDENCE_PERMIT) to "Biometric Residence Permit",
                ("USA" to DRIVERS_LICENSE) to "Driver's License",
                ("USA" to ID_CARD) to "State ID",
                ("MEX" to ID_CARD) to "INE",
                ("ARG" to ID_CARD) to "DNI",
                ("PER" to ID_CARD) to "DNI",
                ("CHL" to ID_CARD) to "Cédula de Identidad",
                ("COL" to ID_CARD) to "Cédula de Ciudadanía",
                ("BRA" to ID_CARD) to "RG",
                ("BRA" to DRIVERS_LICENSE) to "CNH"
            )
        }
    }
}
