package com.ixvino.ramsarpowerappcompose.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * The main data payload, containing the user_id and a flag
 * indicating if they are a new user.
 */
data class UserDataDto(
    @SerializedName("user_id")
    val userId: String,

    @SerializedName("is_new_user")
    val isNewUser: Boolean
)
