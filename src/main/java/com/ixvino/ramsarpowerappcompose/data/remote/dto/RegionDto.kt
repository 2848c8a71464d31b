package com.ixvino.ramsarpowerappcompose.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * A region as listed by RegionsListResponseDto.
 */
data class RegionDto(
    @SerializedName("region_id") val regionId: String,
    @SerializedName("region_name") val regionName: String
)
