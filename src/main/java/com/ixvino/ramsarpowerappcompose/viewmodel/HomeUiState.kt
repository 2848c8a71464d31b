package com.ixvino.ramsarpowerappcompose.viewmodel

import com.ixvino.ramsarpowerappcompose.ui.components.HomeScreenListItem

/**
 * Success carries the list to show, headers and ads included, and the bookmarked region ids.
 */
sealed class HomeUiState {
    object Loading : HomeUiState()
    data class Success(val displayList: List<HomeScreenListItem>, val bookmarkedRegionIds: Set<String>) : HomeUiState()
    data class Error(val message: String) : HomeUiState()
}
