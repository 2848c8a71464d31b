package com.ixvino.ramsarpowerappcompose.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * A region with its current power-outage status.
 */
data class RegionStatusDto(
    @SerializedName("region_id") val regionId: String,
    @SerializedName("region_name") val regionName: String,
    @SerializedName("outage_status") val outageStatus: String
)
