package com.ixvino.ramsarpowerappcompose.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * DTO for the API response when fetching a list of all regions.
 */
data class RegionsListResponseDto(
    @SerializedName("status") val status: String,
    @SerializedName("message") val message: String,
    @SerializedName("data") val data: List<RegionDto>?
)
