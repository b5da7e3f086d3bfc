package me.didit.sdk

import kotlinx.coroutines.runBlocking
import me.didit.sdk.core.network.ApiConfig
import me.didit.sdk.core.network.ApiException
import me.didit.sdk.core.network.VerificationApi
import me.didit.sdk.core.utils.CountryUtils
import me.didit.sdk.features.phone.PhoneChannel
import me.didit.sdk.features.phone.PhoneCoordinator
import me.didit.sdk.models.Country
import me.didit.sdk.models.session.PhoneCountryChannelsRaw
import me.didit.sdk.models.session.SessionStepData
import me.didit.sdk.models.session.SessionStepRaw
import me.didit.stubserver.StubApiServer
import me.didit.stubserver.phoneCodes
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the email and phone steps rest on: numbers, countries, channels and the server's limits. */
@RunWith(RobolectricTestRunner::class)
class VerifyRulesTest {
    private lateinit var server: StubApiServer

    @Before
    fun setUp() {
        server = StubApiServer.start()
        System.setProperty(ApiConfig.BASE_URL_PROPERTY, server.baseUrl)
    }

    @After
    fun tearDown() = server.stop()

    /** A started coordinator for a session with [number] and [allowed] channels by country. */
    private fun phoneStep(number: String?, allowed: Map<String, List<String>>? = null): PhoneCoordinator {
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
        return PhoneCoordinator().also { it.start() }
    }

    private val PhoneCoordinator.number get() = countryAlpha2Code.value to phoneNumber.value

    @Test
    fun prefilledNumbersSplitAtTheirCallingCode() {
        assertEquals(Country.all.size, CountryUtils.allCountriesWithCallingCodes.size)
        // A code several countries share goes to its own country, or to the allowed one using it
        assertEquals("US" to "2025550100", phoneStep("+1 202 555 0100").number)
        assertEquals("CA" to "4165550100", phoneStep("+14165550100", mapOf("CA" to listOf("sms"))).number)
        assertEquals("EE" to "6123456", phoneStep("+3726123456").number)
        assertTrue(phoneStep("+3726123456").isPhonePreFilled.value)
        // No calling code starts it: typed by the user instead, from the device's country
        val typed = phoneStep("+999123456")
        assertFalse(typed.isPhonePreFilled.value)
        assertEquals("US" to "", typed.number)
    }

    @Test
    fun numbersNeedFourDigitsAndAtMostFifteenWithTheCallingCode() {
        val step = phoneStep(null, mapOf("ES" to listOf("sms")))
        assertEquals("ES" to "", step.number)
        step.updatePhoneNumber("123")
        assertFalse(step.isValidPhone())
        step.updatePhoneNumber("(1) 23-4")
        assertEquals("1234", step.phoneNumber.value)
        assertTrue(step.isValidPhone())
        step.updatePhoneNumber("1".repeat(13))
        assertTrue(step.isValidPhone())
        step.updatePhoneNumber("1".repeat(14))
        assertFalse(step.isValidPhone())
    }

    @Test
    fun channelsAreTheCountrysKnownOnesElseSms() {
        val step = phoneStep(null, mapOf("MX" to listOf("whatsapp", "fax", "sms"), "FR" to emptyList()))
        assertEquals(listOf(PhoneChannel.WHATSAPP, PhoneChannel.SMS), step.availableChannels.value)
        assertEquals(PhoneChannel.WHATSAPP, step.selectedChannel.value)
        step.selectCountry("fr")
        assertEquals("FR" to "33", step.countryAlpha2Code.value to step.countryCallingCode.value)
        assertEquals(listOf(PhoneChannel.SMS), step.availableChannels.value)
        assertEquals(PhoneChannel.SMS, step.selectedChannel.value)
    }

    @Test
    fun serverKeepsToTheSessionsCountriesChannelsAndLimits() = runBlocking {
        val session = server.createSession("phone-basic")
        suspend fun send(number: String, country: String, channel: String) =
            VerificationApi.phoneVerify(session.token, number, country, channel, "en", "device-1")
        suspend fun check(code: String) =
            VerificationApi.phoneVerifyCheck(session.token, "+34600111222", code, "en", "device-1")
        fun status(result: Result<*>) = (result.exceptionOrNull() as ApiException).statusCode

        assertEquals(400, status(send("+33612345678", "FR", "sms")))
        assertEquals(400, status(send("+12025550100", "US", "whatsapp")))
        // phone_max_retries 2: the first code and two more
        repeat(3) { assertEquals(6, send("+34600111222", "ES", "sms").getOrThrow().codeSize) }
        assertEquals(429, status(send("+34600111222", "ES", "sms")))
        // phone_max_check_attempts 3: the right code after three wrong ones is refused too
        val code = server.phoneCodes(session.id).last().code
        val wrong = code.map { if (it == '9') '0' else it + 1 }.joinToString("")
        repeat(3) { assertEquals(400, status(check(wrong))) }
        assertEquals(429, status(check(code)))
        assertEquals("PHONE_VERIFICATION", session.currentStep)
    }
}
