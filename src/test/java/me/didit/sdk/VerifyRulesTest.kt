/*
 * Checks PhoneCoordinator's rules for the session it starts with. A prefilled number is split into
 * country and national number at its calling code, the per-country allowed channels limit what can
 * be picked, and numbers are cleaned and length-checked as they are typed. phoneStep stores the
 * session through DiditSdk before it builds and starts the coordinator, because start reads that
 * session.
 */
package me.didit.sdk

import me.didit.sdk.core.utils.CountryUtils
import me.didit.sdk.features.phone.PhoneChannel
import me.didit.sdk.features.phone.PhoneCoordinator
import me.didit.sdk.models.Country
import me.didit.sdk.models.session.PhoneCountryChannelsRaw
import me.didit.sdk.models.session.SessionStepData
import me.didit.sdk.models.session.SessionStepRaw
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the email and phone steps rest on: numbers, countries and channels. */
@RunWith(RobolectricTestRunner::class)
class VerifyRulesTest {
    /** A started coordinator for a session with [number] and [allowed] channels by country. */
    private fun phoneStep(number: String?, allowed: Map<String, List<String>>? = null): PhoneCoordinator {
        // The channel lists are wrapped per country in PhoneCountryChannelsRaw, the form the raw
        // session carries them in.
        DiditSdk.updateSessionStepData(SessionStepData.from(
            SessionStepRaw(
                sessionId = "session-1",
                currentStep = "PHONE_VERIFICATION",
                status = "Not Started",
                features = "PHONE_VERIFICATION",
                phoneNumber = number,
                phoneAllowedChannels = allowed?.mapValues { PhoneCountryChannelsRaw(it.value) }
            )
        ))
        // start reads the session stored above, so it has to be called after the store and before
        // any assertion.
        return PhoneCoordinator().also { it.start() }
    }

    /**
     * Pairs the country code with the national number so that each case is one assertion.
     */
    private val PhoneCoordinator.number get() = countryAlpha2Code.value to phoneNumber.value

    @Test
    fun prefilledNumbersSplitAtTheirCallingCode() {
        // Every country in Country.all has a calling-code entry.
        assertEquals(Country.all.size, CountryUtils.allCountriesWithCallingCodes.size)
        // A code several countries share goes to its own country, or to the allowed one using it
        assertEquals("US" to "2025550100", phoneStep("+1 202 555 0100").number)
        // The code +1 is shared: with no allowed map it goes to US, but with only CA allowed the
        // same code picks CA.
        assertEquals("CA" to "4165550100", phoneStep("+14165550100", mapOf("CA" to listOf("sms"))).number)
        // The country is EE, and the rest after its calling code, 6123456, is kept as the national
        // number.
        assertEquals("EE" to "6123456", phoneStep("+3726123456").number)
        assertTrue(phoneStep("+3726123456").isPhonePreFilled.value)
        // No calling code starts it: typed by the user instead, from the device's country
        val typed = phoneStep("+999123456")
        assertFalse(typed.isPhonePreFilled.value)
        // The national number is left empty rather than keeping the unmatched digits, and US is
        // the country chosen in this test environment.
        assertEquals("US" to "", typed.number)
    }

    @Test
    fun numbersNeedFourDigitsAndAtMostFifteenWithTheCallingCode() {
        // With no prefilled number, the one allowed country, ES, is selected.
        val step = phoneStep(null, mapOf("ES" to listOf("sms")))
        assertEquals("ES" to "", step.number)
        step.updatePhoneNumber("123")
        assertFalse(step.isValidPhone())
        // Non-digits are stripped, so "(1) 23-4" becomes 1234, which is four digits and just long
        // enough.
        step.updatePhoneNumber("(1) 23-4")
        assertEquals("1234", step.phoneNumber.value)
        assertTrue(step.isValidPhone())
        // ES has a two-digit calling code, 34, so 13 national digits make 15 in all, the upper
        // bound; 14 make 16 and fail.
        step.updatePhoneNumber("1".repeat(13))
        assertTrue(step.isValidPhone())
        step.updatePhoneNumber("1".repeat(14))
        assertFalse(step.isValidPhone())
    }

    @Test
    fun channelsAreTheCountrysKnownOnesElseSms() {
        // whatsapp and sms are kept in the order given, while fax is unknown and dropped; the
        // first remaining channel is selected.
        val step = phoneStep(null, mapOf("MX" to listOf("whatsapp", "fax", "sms"), "FR" to emptyList()))
        assertEquals(listOf(PhoneChannel.WHATSAPP, PhoneChannel.SMS), step.availableChannels.value)
        assertEquals(PhoneChannel.WHATSAPP, step.selectedChannel.value)
        // selectCountry accepts lower case and stores the upper-case code together with its
        // calling code, 33.
        step.selectCountry("fr")
        assertEquals("FR" to "33", step.countryAlpha2Code.value to step.countryCallingCode.value)
        // FR's empty list falls back to SMS alone, and the selection moves to it.
        assertEquals(listOf(PhoneChannel.SMS), step.availableChannels.value)
        assertEquals(PhoneChannel.SMS, step.selectedChannel.value)
    }
}
