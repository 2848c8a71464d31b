package com.ixvino.ramsarpowerappcompose.data.local

import android.content.Context
import android.content.SharedPreferences

/**
 * The logged-in user's id and bookmarked region ids, kept in Android's SharedPreferences.
 * The app's start calls init before any other member is used.
 */
object SharedPreferencesManager {
    private const val PREFS_NAME = "ramsar_power_prefs"
    private const val KEY_USER_ID = "user_id"
    private const val KEY_SELECTED_REGION_IDS = "selected_region_ids"

    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    // Its JVM getter is renamed so that it does not clash with getUserId().
    val userId: String?
        @JvmName("userIdValue") get() = getUserId()

    fun getUserId(): String? = prefs.getString(KEY_USER_ID, null)

    fun isLoggedIn(): Boolean = !getUserId().isNullOrEmpty()

    fun saveUserId(id: String) {
        prefs.edit().putString(KEY_USER_ID, id).apply()
    }

    fun saveSelectedRegionIds(regionIds: List<String>) {
        prefs.edit().putStringSet(KEY_SELECTED_REGION_IDS, regionIds.toSet()).apply()
    }

    fun getSelectedRegionIds(): List<String> =
        prefs.getStringSet(KEY_SELECTED_REGION_IDS, null)?.toList() ?: emptyList()
}
