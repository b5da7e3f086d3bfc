/*
 * Declares the Retrofit calls for sessions. createSession posts a payload to a URL the caller
 * supplies, with the device ID as a query parameter. getSessionStep reads the current step, and
 * Retrofit leaves out the lang query when it is null.
 */
package me.didit.sdk.core.network

import me.didit.sdk.models.SessionCreationPayload
import me.didit.sdk.models.SessionCreationResponse
import me.didit.sdk.models.session.SessionStepRaw
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

internal interface VerificationApiService {

    @POST
    suspend fun createSession(
        @Url url: String,
        @Query("device_id") deviceId: String,
        @Body payload: SessionCreationPayload
    ): Response<SessionCreationResponse>

    @GET("/v1/session/current-step/")
    suspend fun getSessionStep(
        @Query("lang") lang: String? = null
    ): Response<SessionStepRaw>
}
