package com.ixvino.ramsarpowerappcompose.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * The request body for the set selected regions API call.
 */
data class SetSelectedRegionsRequestDto(
    @SerializedName("user_id")
    val userId: String,

    @SerializedName("region_ids")
    val regionIds: List<String>
)
