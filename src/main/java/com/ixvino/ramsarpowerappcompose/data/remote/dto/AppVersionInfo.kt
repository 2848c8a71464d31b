package com.ixvino.ramsarpowerappcompose.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * The latest app version on the server and where to get it.
 */
data class AppVersionInfo(
    @SerializedName("version_code") val versionCode: Long,
    @SerializedName("is_force_update") val isForceUpdate: Boolean,
    @SerializedName("play_store_link") val playStoreLink: String?,
    @SerializedName("bazaar_link") val bazaarLink: String?,
    @SerializedName("myket_link") val myketLink: String?,
    @SerializedName("apk_direct_link") val apkDirectLink: String?,
    @SerializedName("update_title") val updateTitle: String?,
    @SerializedName("update_message") val updateMessage: String?
)
