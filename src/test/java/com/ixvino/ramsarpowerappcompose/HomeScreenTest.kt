/*
 * Drives the real activity against FakeApi with a user already saved, so each launch skips login
 * and lands on the home list. The tests wait for texts to appear or vanish because network replies
 * arrive asynchronously. They cover grouping and retry, search, bookmarking with its request and
 * saved ids, the share and ad intents, and the region-tap callback, which can be observed only
 * through its console output.
 */
package com.ixvino.ramsarpowerappcompose

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ixvino.ramsarpowerappcompose.data.local.SharedPreferencesManager
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    /**
     * An empty rule: ActivityScenario launches the activity, and the rule then finds its Compose
     * content.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    /**
     * reset() runs first so FakeApi's address is in place before any request, and user "7" sends
     * the start path to home.
     */
    @Before fun setUp() {
        FakeApi.reset()
        SharedPreferencesManager.saveUserId("7")
    }

    /**
     * The scenario is returned for use{}, which closes the activity at the end of each test.
     */
    private fun launchHome(shownText: String) = ActivityScenario.launch(MainActivity::class.java).also { rule.waitForText(shownText) }

    private fun gone(text: String) = rule.waitUntil(5000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    @Test fun listGroupsBookmarkedRegionsShowsAdsAndRetriesAfterAnError() {
        SharedPreferencesManager.saveSelectedRegionIds(listOf("2"))
        // An error status with no data is shown as its message under a "خطا:" line; the retry
        // button then reloads using the reply set next.
        FakeApi.reply("regions_status", """{"status":"error","message":"سرور در دسترس نیست"}""")
        launchHome("خطا:\nسرور در دسترس نیست").use {
            FakeApi.regions("Sadat", "Golshan", ads = 1)
            rule.onNodeWithText("تلاش مجدد").performClick()
            rule.waitForText("Sadat")
            // Saved id "2" is Golshan, so it sits under the bookmarked header, while Sadat and its
            // status fall under the other regions.
            listOf("محله‌های نشان شده شما", "Golshan", "سایر محله‌ها", "وضعیت Sadat", "تبلیغ 1").forEach { rule.onNodeWithText(it).assertIsDisplayed() }
        }
    }

    @Test fun searchFiltersByTrimmedNameInAnyCaseAndClears() {
        FakeApi.regions("Sadat", "Golshan")
        launchHome("Sadat").use {
            rule.onNodeWithContentDescription("جستجو").performClick()
            // Surrounding spaces and letter case are ignored, so "  GOL " matches only Golshan.
            rule.onNode(hasSetTextAction()).performTextInput("  GOL ")
            gone("Sadat")
            rule.onNodeWithText("Golshan").assertIsDisplayed()
            rule.onNode(hasSetTextAction()).performTextReplacement("zzz")
            rule.onNodeWithText("هیچ محله‌ای با عبارت 'zzz' یافت نشد.").assertIsDisplayed()
            rule.onNodeWithText("پاک کردن جستجو").performClick()
            rule.onNodeWithText("Sadat").assertIsDisplayed()
            rule.onNode(hasSetTextAction()).performTextInput("gol")
            gone("Sadat")
            rule.onNodeWithContentDescription("بستن جستجو").performClick()
            rule.onNodeWithText("Sadat").assertIsDisplayed()
            rule.onNode(hasSetTextAction()).assertDoesNotExist()
        }
    }

    @Test fun bookmarkSendsTheWholeSetSavesItAndRegroups() {
        FakeApi.regions("Sadat", "Golshan")
        FakeApi.reply("set_selected_regions", """{"status":"success","message":"ok"}""")
        launchHome("Sadat").use {
            // Both regions start unbookmarked, so index 1 is Golshan's button; the request carries
            // the whole bookmarked set, not only the change.
            rule.onAllNodesWithContentDescription("نشان کردن")[1].performClick()
            rule.waitForText("محله‌های نشان شده شما")
            assertEquals("""{"user_id":"7","region_ids":["2"]}""", FakeApi.received["set_selected_regions"])
            assertEquals(listOf("2"), SharedPreferencesManager.getSelectedRegionIds())

            rule.onNodeWithContentDescription("حذف نشان").performClick()
            gone("محله‌های نشان شده شما")
            assertEquals(emptyList<String>(), SharedPreferencesManager.getSelectedRegionIds())

            // With no user logged in the control leads to login.
            app.getSharedPreferences("ramsar_power_prefs", 0).edit().clear().commit()
            // After un-bookmarking, both buttons read "نشان کردن" again, so index 0 is Sadat's.
            rule.onAllNodesWithContentDescription("نشان کردن")[0].performClick()
            rule.waitForText("ورود با شماره موبایل")
        }
    }

    @Test fun shareStartsTheChooserWithTheOutageText() {
        FakeApi.regions("Sadat")
        launchHome("Sadat").use {
            rule.onNodeWithContentDescription("اشتراک‌گذاری").performClick()
            val chooser = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            // The chooser wraps a plain-text share intent, whose text ends with the web app link.
            val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            assertEquals("text/plain", send.type)
            assertEquals("اطلاعات قطعی برق رامسر: http://webapp.example/outages", send.getStringExtra(Intent.EXTRA_TEXT))
        }
    }

    @Test fun adTapOpensItsLink() {
        FakeApi.regions("Sadat", ads = 1)
        launchHome("تبلیغ 1").use {
            rule.onNodeWithText("تبلیغ 1").performClick()
            val view = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, view.action)
            // The ad's link from FakeApi.regions becomes the data of the VIEW intent.
            assertEquals("https://ad.example/1", view.dataString)
        }
    }

    @Test fun regionTapHandsItsIdToTheDetailsCallback() {
        FakeApi.regions("Sadat", "Golshan")
        launchHome("Golshan").use {
            val out = ByteArrayOutputStream()
            val console = System.out
            // Standard output is captured because the details callback only prints, and finally
            // restores it even if the click throws.
            System.setOut(PrintStream(out, true))
            try { rule.onNodeWithText("Golshan").performClick() } finally { System.setOut(console) }
            // Golshan is the second region, which is why the printed ID is 2.
            assertTrue(out.toString().contains("AppNav: Navigate to Region Details for ID: 2"))
        }
    }
}
