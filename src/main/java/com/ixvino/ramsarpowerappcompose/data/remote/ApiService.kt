/*
 * Declares the four server calls as Retrofit suspend functions, with paths relative to the base
 * URL; each returns the raw Response, whose HTTP code is available alongside the Gson-parsed body.
 */
package com.ixvino.ramsarpowerappcompose.data.remote

import com.ixvino.ramsarpowerappcompose.data.remote.dto.AllRegionsStatusResponseDto
import com.ixvino.ramsarpowerappcompose.data.remote.dto.AppUpdateResponseDto
import com.ixvino.ramsarpowerappcompose.data.remote.dto.RegisterUserResponseDto
import com.ixvino.ramsarpowerappcompose.data.remote.dto.SetSelectedRegionsRequestDto
import com.ixvino.ramsarpowerappcompose.data.remote.dto.SimpleApiResponseDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface ApiService {
    /**
     * Sends the number as a form field, so for 09121234567 the body is phone_number=09121234567.
     */
    @FormUrlEncoded
    @POST("register_user")
    suspend fun registerUser(@Field("phone_number") phoneNumber: String): Response<RegisterUserResponseDto>

    @GET("regions_status")
    suspend fun getAllRegionsStatus(): Response<AllRegionsStatusResponseDto>

    /**
     * The request object is written as the JSON body, e.g. {"user_id":"7","region_ids":["2"]} in
     * the tests.
     */
    @POST("set_selected_regions")
    suspend fun setUserSelectedRegions(@Body request: SetSelectedRegionsRequestDto): Response<SimpleApiResponseDto>

    @GET("check_update")
    suspend fun checkForUpdate(): Response<AppUpdateResponseDto>
}
