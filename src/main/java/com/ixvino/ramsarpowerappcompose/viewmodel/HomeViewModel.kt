/*
 * Holds the home screen state. It fetches all region statuses and ads once, caches them, and
 * rebuilds one display list whenever the search text or the bookmarks change. updateDisplayList is
 * the only place that writes Success. It combines the cached regions, the bookmarked id set and
 * the search text into headers, region rows and ads spaced every few regions. A bookmark toggle
 * sends the full new id set to the server, and the view model adopts and persists that set only
 * after a success reply; a mutex runs toggles one at a time. Loading and failures replace the
 * whole state with Loading or Error.
 */
package com.ixvino.ramsarpowerappcompose.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvino.ramsarpowerappcompose.data.local.SharedPreferencesManager
import com.ixvino.ramsarpowerappcompose.data.remote.di.RetrofitInstance
import com.ixvino.ramsarpowerappcompose.data.remote.dto.AdDto
import com.ixvino.ramsarpowerappcompose.data.remote.dto.RegionStatusDto
import com.ixvino.ramsarpowerappcompose.data.remote.dto.SetSelectedRegionsRequestDto
import com.ixvino.ramsarpowerappcompose.ui.components.HomeScreenListItem
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

class HomeViewModel : ViewModel() {

    /**
     * Starts as Loading; every later value is Loading, Error, or a Success built by
     * updateDisplayList.
     */
    private val _uiState = MutableStateFlow<HomeUiState>(HomeUiState.Loading)
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    private val _searchText = MutableStateFlow("")
    val searchText: StateFlow<String> = _searchText.asStateFlow()

    /**
     * Cached server lists; search and bookmark changes refilter these without another request.
     */
    private var rawAllRegionsStatus: List<RegionStatusDto> = emptyList()
    private var rawAds: List<AdDto> = emptyList()
    /**
     * Replaced wholesale after a successful toggle, and cleared and refilled on each successful
     * load.
     */
    private var currentUserBookmarkedRegionIds = mutableSetOf<String>()
    // Toggles run one at a time, so each starts from the set that the previous one saved.
    private val bookmarkMutex = Mutex()

    // After how many region items to show an Ad
    private val itemsBetweenAds = 3

    /**
     * Starts the first fetch as soon as the view model is created.
     */
    init {
        viewModelScope.launch {
            loadInitialData()
        }
    }

    fun loadInitialData() {
        viewModelScope.launch {
            // Shows Loading before the request, so a reload also hides the old list.
            _uiState.value = HomeUiState.Loading
            val isLoggedIn = SharedPreferencesManager.isLoggedIn()
            val userId = SharedPreferencesManager.getUserId()

            // Always fetch all regions and ads first
            try {
                val response = RetrofitInstance.api.getAllRegionsStatus()
                // A 2xx response is not enough; the body status must also equal success.
                if (response.isSuccessful && response.body()?.status == "success") {
                    rawAllRegionsStatus = response.body()?.data ?: emptyList()
                    rawAds = response.body()?.ads ?: emptyList() // Get ads from the response
                    // Cleared on each load so a logged-out user keeps no stale bookmarks; the ids
                    // come from local preferences, not from this response.
                    currentUserBookmarkedRegionIds.clear()
                    if (isLoggedIn && userId != null) {
                        currentUserBookmarkedRegionIds.addAll(SharedPreferencesManager.getSelectedRegionIds())
                    }
                    updateDisplayList()
                } else {
                    // Falls back to a fixed message when the body is missing or has no message.
                    val errorMsg = response.body()?.message ?: "خطا در دریافت اطلاعات اصلی"
                    _uiState.value = HomeUiState.Error(errorMsg)
                }
            } catch (e: IOException) { _uiState.value = HomeUiState.Error("خطای شبکه") }
            catch (e: Exception) { _uiState.value = HomeUiState.Error("خطای ناشناخته: ${e.message}") }
        }
    }

    fun onSearchTextChanged(text: String) {
        _searchText.value = text
        // Refilters the cached lists at once; no network call is made.
        updateDisplayList()
    }

    fun toggleBookmarkRegion(regionId: String, currentIsBookmarked: Boolean) {
        val userId = SharedPreferencesManager.getUserId()
        // An empty id counts as logged out, and the toggle is dropped before any coroutine starts.
        if (userId == null || userId.isEmpty()) {
            Log.e("HomeVM", "User not logged in, cannot toggle bookmark.")
            return
        }

        viewModelScope.launch {
            // Locked before the set is read and released in finally, so a failing request cannot
            // leave later toggles waiting.
            bookmarkMutex.lock()
            // Works on a copy, so the current set stays unchanged if the server rejects the
            // change.
            val newSelectedRegions = currentUserBookmarkedRegionIds.toMutableSet()
            if (currentIsBookmarked) newSelectedRegions.remove(regionId)
            else newSelectedRegions.add(regionId)

            try {
                // Sends the complete new selection, not just the toggled id.
                val request = SetSelectedRegionsRequestDto(userId, newSelectedRegions.toList())
                val response = RetrofitInstance.api.setUserSelectedRegions(request)
                if (response.isSuccessful && response.body()?.status == "success") {
                    // Adopted only after the server accepts it, then mirrored to preferences.
                    currentUserBookmarkedRegionIds = newSelectedRegions
                    SharedPreferencesManager.saveSelectedRegionIds(newSelectedRegions.toList())
                    updateDisplayList() // Refresh list to show updated bookmarks
                } else {
                    // A rejected save replaces the list with Error, and the previous bookmark set
                    // is kept.
                    _uiState.value = HomeUiState.Error(response.body()?.message ?: "خطا در ذخیره نشان شده‌ها در سرور")
                }
            } catch (e: Exception) {
                _uiState.value = HomeUiState.Error("خطا در ارتباط برای ذخیره نشان شده‌ها")
                e.printStackTrace()
            } finally {
                bookmarkMutex.unlock()
            }
        }
    }

    private fun updateDisplayList() {
        // Both the query and the region names are lowercased, so matching is a case-insensitive
        // substring test on the trimmed query.
        val currentSearch = _searchText.value.lowercase().trim()
        val combinedList = mutableListOf<HomeScreenListItem>()
        val isLoggedIn = SharedPreferencesManager.isLoggedIn()

        // 1. Filter all regions based on search
        val allFilteredRegions = if (currentSearch.isBlank()) {
            rawAllRegionsStatus
        } else {
            rawAllRegionsStatus.filter { it.regionName.lowercase().contains(currentSearch) }
        }

        // 2. Separate into bookmarked and others from the filtered list
        val bookmarkedRegionItems = mutableListOf<HomeScreenListItem.RegionItemData>()
        val otherRegionItems = mutableListOf<HomeScreenListItem.RegionItemData>()

        allFilteredRegions.forEach { region ->
            val isBookmarked = isLoggedIn && currentUserBookmarkedRegionIds.contains(region.regionId)
            val regionData = HomeScreenListItem.RegionItemData(region = region, isBookmarked = isBookmarked)
            if (isBookmarked) {
                bookmarkedRegionItems.add(regionData)
            } else {
                otherRegionItems.add(regionData)
            }
        }

        // 3. Build the list with headers and regions first
        if (isLoggedIn) {
            if (bookmarkedRegionItems.isNotEmpty()) {
                combinedList.add(HomeScreenListItem.HeaderItem("محله‌های نشان شده شما"))
                combinedList.addAll(bookmarkedRegionItems)
            }
        }
        if (otherRegionItems.isNotEmpty()) {
            // The others header appears only when a bookmarked section comes before it; otherwise
            // regions are listed with no headers at all.
            if (combinedList.isNotEmpty() && bookmarkedRegionItems.isNotEmpty()) { // Add header only if bookmarks section exists and has items
                combinedList.add(HomeScreenListItem.HeaderItem("سایر محله‌ها"))
            }
            combinedList.addAll(otherRegionItems)
        }

        // 4. Inject Ads into the combinedList
        val finalListWithAds = mutableListOf<HomeScreenListItem>()
        // Only region rows advance this counter, so headers never trigger an ad.
        var regionItemCounter = 0
        var adIndex = 0

        combinedList.forEach { item ->
            finalListWithAds.add(item)
            if (item is HomeScreenListItem.RegionItemData) {
                regionItemCounter++
                if (regionItemCounter % itemsBetweenAds == 0 && adIndex < rawAds.size) {
                    finalListWithAds.add(HomeScreenListItem.AdItemData(rawAds[adIndex]))
                    adIndex++
                }
            }
        }
        // Append the remaining ads after the last region, or all of them when there is no search
        while (adIndex < rawAds.size && (regionItemCounter > 0 || currentSearch.isBlank())) {
            if (regionItemCounter == 0 && !currentSearch.isBlank() && bookmarkedRegionItems.isEmpty() && otherRegionItems.isEmpty()) {
                continue
            }
            // Leftover ads go after the last row; with a blank search every ad is listed even when
            // there are no regions, while a search with no matches shows none.
            finalListWithAds.add(HomeScreenListItem.AdItemData(rawAds[adIndex]))
            adIndex++
        }


        // toSet hands the UI a snapshot, so later clearing or replacing of the id set does not
        // change a state already emitted.
        _uiState.value = HomeUiState.Success(finalListWithAds, currentUserBookmarkedRegionIds.toSet())
    }
}
