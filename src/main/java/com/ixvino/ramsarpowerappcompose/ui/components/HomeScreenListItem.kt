package com.ixvino.ramsarpowerappcompose.ui.components

import com.ixvino.ramsarpowerappcompose.data.remote.dto.AdDto
import com.ixvino.ramsarpowerappcompose.data.remote.dto.RegionStatusDto

/**
 * A sealed interface to represent all possible items in the home screen's list.
 * This includes section headers, individual region items with their bookmark status,
 * and advertisement boxes.
 */
sealed interface HomeScreenListItem : UniqueKeyProvider {
    /**
     * Represents a section header.
     */
    data class HeaderItem(val title: String, override val uniqueKey: String = "header_$title") : HomeScreenListItem

    /**
     * Represents a single region to be displayed in the list.
     */
    data class RegionItemData(
        val region: RegionStatusDto,
        val isBookmarked: Boolean,
        override val uniqueKey: String = "region_${region.regionId}"
    ) : HomeScreenListItem

    /**
     * Represents an advertisement box to be displayed in the list.
     */
    data class AdItemData(val ad: AdDto, override val uniqueKey: String = "ad_${ad.adId}") : HomeScreenListItem
}
