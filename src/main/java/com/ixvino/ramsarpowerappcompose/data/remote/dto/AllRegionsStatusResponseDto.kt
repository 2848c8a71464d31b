package com.ixvino.ramsarpowerappcompose.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * DTO for the API response with every region's outage status and the ads to show.
 */
data class AllRegionsStatusResponseDto(
    @SerializedName("status") val status: String,
    @SerializedName("message") val message: String,
    @SerializedName("data") val data: List<RegionStatusDto>?,
    @SerializedName("ads") val ads: List<AdDto>?
)
