package com.ixvino.ramsarpowerappcompose.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * A generic response DTO for API calls that return a simple success/failure status.
 */
data class SimpleApiResponseDto(
    @SerializedName("status") val status: String,
    @SerializedName("message") val message: String
)
