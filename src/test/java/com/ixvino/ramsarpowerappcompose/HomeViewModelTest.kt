/*
 * Tests HomeViewModel directly, without any UI. Each case builds a view model, which starts
 * loading at once, and awaitMain runs the main looper until its results arrive. keys() turns a
 * Success state into its list of item keys, so grouping and ad placement can be compared as plain
 * strings.
 */
package com.ixvino.ramsarpowerappcompose

import com.ixvino.ramsarpowerappcompose.data.local.SharedPreferencesManager
import com.ixvino.ramsarpowerappcompose.viewmodel.HomeUiState
import com.ixvino.ramsarpowerappcompose.viewmodel.HomeViewModel
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeViewModelTest {
    @Before fun setUp() {
        FakeApi.reset()
        SharedPreferencesManager.saveUserId("7")
    }

    private fun HomeViewModel.keys(): List<String> {
        awaitMain { uiState.value !is HomeUiState.Loading }
        // An Error state here fails with a ClassCastException rather than an assertion message.
        return (uiState.value as HomeUiState.Success).displayList.map { it.uniqueKey }
    }

    @Test fun listPutsBookmarksFirstAdsAfterEveryThirdRegionAndFiltersBySearch() {
        SharedPreferencesManager.saveSelectedRegionIds(listOf("5"))
        FakeApi.regions("Sadat", "Golshan", "Ebrahimabad", "Katalum", "Tamishan", "Javaherdeh", "Shahid", ads = 4)
        val vm = HomeViewModel()
        // Seven regions with id 5 bookmarked: an ad follows every third region counted across both
        // groups (5, 1, 2, then 3, 4, 6), and leftover ads go at the end.
        assertEquals(listOf("header_محله‌های نشان شده شما", "region_5", "header_سایر محله‌ها", "region_1", "region_2", "ad_1",
            "region_3", "region_4", "region_6", "ad_2", "region_7", "ad_3", "ad_4"), vm.keys())
        vm.onSearchTextChanged("  TAMI ")
        // Only Tamishan matches, so the other-regions header disappears and all four ads follow
        // the single region; with no match at all, the headers and ads disappear too.
        assertEquals(listOf("header_محله‌های نشان شده شما", "region_5", "ad_1", "ad_2", "ad_3", "ad_4"), vm.keys())
        vm.onSearchTextChanged("zzz")
        assertEquals(emptyList<String>(), vm.keys())
    }

    @Test fun twoQuickTogglesKeepBothBookmarks() {
        FakeApi.regions("Sadat", "Golshan")
        FakeApi.reply("set_selected_regions", """{"status":"success","message":"ok"}""")
        val vm = HomeViewModel()
        vm.keys()
        vm.toggleBookmarkRegion("1", false)
        vm.toggleBookmarkRegion("2", false)
        // Waits for the second toggle's request and save; that body must still hold "1", so the
        // second toggle builds on the result of the first.
        awaitMain { FakeApi.received["set_selected_regions"]?.contains("2") == true && SharedPreferencesManager.getSelectedRegionIds().contains("2") }
        assertEquals("""{"user_id":"7","region_ids":["1","2"]}""", FakeApi.received["set_selected_regions"])
        assertEquals(setOf("1", "2"), SharedPreferencesManager.getSelectedRegionIds().toSet())
    }

    @Test fun failedLoadAndFailedSaveShowErrorsAndKeepTheBookmarks() {
        FakeApi.reply("regions_status", "", 500)
        val vm = HomeViewModel()
        awaitMain { vm.uiState.value !is HomeUiState.Loading }
        assertEquals(HomeUiState.Error("خطا در دریافت اطلاعات اصلی"), vm.uiState.value)

        FakeApi.regions("Sadat")
        vm.loadInitialData()
        assertEquals(listOf("region_1"), vm.keys())
        FakeApi.reply("set_selected_regions", """{"status":"error","message":"کاربر نامعتبر"}""")
        vm.toggleBookmarkRegion("1", false)
        // A failed save shows the server's message as an Error and leaves the saved ids empty.
        awaitMain { vm.uiState.value is HomeUiState.Error }
        assertEquals(HomeUiState.Error("کاربر نامعتبر"), vm.uiState.value)
        assertEquals(emptyList<String>(), SharedPreferencesManager.getSelectedRegionIds())
    }
}
