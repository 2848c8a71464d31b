/*
 * Draws the home screen's mixed list in one lazy column, where each entry becomes a section
 * header, a region card or an ad card according to its HomeScreenListItem subtype. The composable
 * keeps no state of its own. Taps go up through the callbacks: a region's id for details, an ad's
 * link for opening, and a region's id with its bookmark flag for toggling. The caller then
 * supplies a new displayList and the column redraws.
 */
package com.ixvino.ramsarpowerappcompose.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun CombinedList(
    displayList: List<HomeScreenListItem>,
    onNavigateToRegionDetails: (String) -> Unit,
    onOpenWebApp: (String?) -> Unit,
    onToggleBookmark: (String, Boolean) -> Unit
) {
    // contentPadding insets the scrolled content rather than the column, so the first and last
    // items keep an 8 dp margin while the list still scrolls edge to edge.
    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(8.dp)) {
        // Keys must be unique within displayList, since LazyColumn throws on a repeated key; the
        // tests show them as "region_5" or "ad_1", and a stable key lets a region keep its
        // identity when a bookmark moves it to another group.
        items(displayList, key = { it.uniqueKey }) { item ->
            when (item) {
                is HomeScreenListItem.HeaderItem -> Text(item.title, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.primary, modifier = Modifier.padding(8.dp))
                is HomeScreenListItem.RegionItemData -> Card(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable { onNavigateToRegionDetails(item.region.regionId) }) {
                    Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        // weight(1f) gives the two texts all the width the bookmark button leaves,
                        // which keeps the button at the row's end.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(item.region.regionName, style = MaterialTheme.typography.titleMedium)
                            Text(item.region.outageStatus, style = MaterialTheme.typography.bodyMedium)
                        }
                        // Hands on the current state; toggleBookmarkRegion reads it as such.
                        IconButton(onClick = { onToggleBookmark(item.region.regionId, item.isBookmarked) }) {
                            // The content description changes with the state, and the tests find
                            // the bookmark buttons by these two texts.
                            Icon(if (item.isBookmarked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                                contentDescription = if (item.isBookmarked) "حذف نشان" else "نشان کردن",
                                tint = MaterialTheme.colorScheme.primary)
                        }
                    }
                }
                is HomeScreenListItem.AdItemData -> Card(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable { onOpenWebApp(item.ad.link) },
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.tertiaryContainer)) {
                    // Only the title is shown; the link, which may be null, is handed to
                    // onOpenWebApp unchanged when the card is tapped.
                    Text(item.ad.title, modifier = Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onTertiaryContainer)
                }
            }
        }
    }
}
