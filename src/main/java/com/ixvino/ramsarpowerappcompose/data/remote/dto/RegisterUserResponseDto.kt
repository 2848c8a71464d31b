package com.ixvino.ramsarpowerappcompose.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * The top-level response object for the user registration API call.
 */
data class RegisterUserResponseDto(
    @SerializedName("status")
    val status: String,
    @SerializedName("message")
    val message: String,
    @SerializedName("data")
    val data: UserDataDto?
)
