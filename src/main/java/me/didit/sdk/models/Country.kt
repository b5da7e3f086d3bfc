package me.didit.sdk.models

import java.text.Normalizer
import java.util.Locale
import java.util.MissingResourceException

/**
 * A country as the SDK shows and sends it.
 *
 * @property code ISO 3166-1 alpha-3 code, upper case (the form the API uses).
 * @property alpha2Code ISO 3166-1 alpha-2 code, upper case (the form flags use).
 * @property name English name.
 * @property flagEmoji The flag as its two regional-indicator characters.
 */
data class Country(
    val code: String,
    val alpha2Code: String,
    val name: String,
    val flagEmoji: String
) {
    companion object {
        /**
         * Every ISO country the platform knows that has an alpha-3 code, sorted by name (accents
         * ignored, so "Åland Islands" sorts with the A's).
         */
        val all: List<Country> by lazy {
            // Locale.getISOCountries() gives alpha-2 codes; build drops any without an alpha-3
            // code, so the list can be shorter than the platform's country set.
            Locale.getISOCountries()
                .mapNotNull { alpha2 -> build(alpha2) }
                .sortedBy { normalize(it.name) }
        }

        /**
         * Keys are upper case because build upper-cases both codes, so every lookup must
         * upper-case its input too.
         */
        private val byAlpha3: Map<String, Country> by lazy { all.associateBy { it.code } }
        private val byAlpha2: Map<String, Country> by lazy { all.associateBy { it.alpha2Code } }

        /** The country with this alpha-3 or alpha-2 code, in any case; null when unknown. */
        fun from(code: String): Country? {
            // Locale.ROOT keeps upper-casing free of the device language; under Turkish rules
            // "idn" would become "İDN" and miss.
            val key = code.trim().uppercase(Locale.ROOT)
            // Length picks the table: "esp" reads byAlpha3, "es" reads byAlpha2, and "" or "E"
            // give null.
            return when (key.length) {
                3 -> byAlpha3[key]
                2 -> byAlpha2[key]
                else -> null
            }
        }

        /** The country with this alpha-2 code, in any case; null when unknown. */
        fun fromAlpha2(code: String): Country? = byAlpha2[code.trim().uppercase(Locale.ROOT)]

        /**
         * The countries of [countries] matching [query], in the list's order. A country matches
         * when its name contains the query (which covers the start of any word of the name), case
         * and accents ignored, or when the query is exactly its alpha-2 or alpha-3 code. A blank
         * query matches every country.
         */
        fun search(query: String, countries: List<Country>): List<Country> {
            val needle = normalize(query.trim())
            if (needle.isEmpty()) return countries
            // Codes are compared on the trimmed query in upper case, without accent folding, so
            // "esp" finds Spain by its code.
            val upper = query.trim().uppercase(Locale.ROOT)
            return countries.filter { country ->
                normalize(country.name).contains(needle) ||
                    country.code == upper ||
                    country.alpha2Code == upper
            }
        }

        private fun build(alpha2: String): Country? {
            val locale = Locale("", alpha2)
            // isO3Country throws MissingResourceException when the platform has no three-letter
            // code; that country is left out.
            val alpha3 = try {
                locale.isO3Country
            } catch (e: MissingResourceException) {
                return null
            }
            if (alpha3.isNullOrEmpty()) return null
            // Without an English name, the alpha-2 code stands in as the name.
            val name = locale.getDisplayCountry(Locale.ENGLISH).ifEmpty { alpha2 }
            return Country(
                code = alpha3.uppercase(Locale.ROOT),
                alpha2Code = alpha2.uppercase(Locale.ROOT),
                name = name,
                flagEmoji = flagEmoji(alpha2)
            )
        }

        /** The two regional-indicator symbols of an alpha-2 code, which platforms draw as a flag. */
        private fun flagEmoji(alpha2: String): String {
            val builder = StringBuilder()
            for (letter in alpha2.uppercase(Locale.ROOT)) {
                // Each letter keeps its offset from 'A': "ES" gives E (4) as 0x1F1E6 + 4 = U+1F1EA
                // and S (18) as 0x1F1E6 + 18 = U+1F1F8.
                builder.appendCodePoint(REGIONAL_INDICATOR_A + (letter - 'A'))
            }
            return builder.toString()
        }

        /** Lower case, without diacritics, so "Curaçao" and "curacao" compare equal. */
        private fun normalize(text: String): String =
            Normalizer.normalize(text, Normalizer.Form.NFD)
                .replace(COMBINING_MARKS, "")
                .lowercase(Locale.ROOT)

        /**
         * U+1F1E6 is the regional indicator for the letter A.
         */
        private const val REGIONAL_INDICATOR_A = 0x1F1E6
        /**
         * NFD splits accented letters into base letter plus nonspacing marks (Mn), which this
         * strips.
         */
        private val COMBINING_MARKS = Regex("\\p{Mn}+")
    }
}
