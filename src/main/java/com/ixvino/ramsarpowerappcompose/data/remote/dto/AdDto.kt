package com.ixvino.ramsarpowerappcompose.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * An advertisement box: the text it shows and the link it opens.
 */
data class AdDto(
    @SerializedName("ad_id") val adId: String,
    @SerializedName("title") val title: String,
    @SerializedName("link") val link: String?
)
