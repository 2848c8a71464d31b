/*
 * Robolectric tests drive the update check against FakeApi, which is reset before each test and
 * then loaded with a canned check_update reply. Two tests launch MainActivity and inspect the
 * update dialog through Compose; the third calls UpdateViewModel directly and reads its resulting
 * state.
 */
package com.ixvino.ramsarpowerappcompose

import android.app.Application
import androidx.activity.ComponentDialog
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ixvino.ramsarpowerappcompose.viewmodel.UpdateCheckState
import com.ixvino.ramsarpowerappcompose.viewmodel.UpdateViewModel
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    /**
     * The empty rule has no content of its own; it attaches to whatever ActivityScenario launches,
     * so node queries only work inside the launch block.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    /**
     * Resetting here keeps replies set by one test from leaking into the next.
     */
    @Before fun setUp() = FakeApi.reset()

    @Test fun newerVersionShowsTheDialogWithItsLinksAndCancelCloses() {
        FakeApi.update(2, force = false)
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitForText("نسخه ۲")
            rule.onNodeWithText("رفع اشکال").assertIsDisplayed()
            rule.onNodeWithText("گوگل پلی").assertIsDisplayed()
            // Only one store label should render for this reply; the other three must be absent.
            listOf("کافه‌بازار", "مایکت", "دریافت فایل APK").forEach { rule.onNodeWithText(it).assertDoesNotExist() }
            // Cancelling a non-forced dialog should reveal the login screen underneath.
            rule.onNodeWithText("لغو").performClick()
            rule.onNodeWithText("نسخه ۲").assertDoesNotExist()
            rule.onNodeWithText("ورود با شماره موبایل").assertIsDisplayed()
        }
    }

    @Test fun forcedUpdateHasNoCancelOpensTheLinkAndStays() {
        FakeApi.update(2, force = true, myket = "https://myket.example/app")
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitForText("نسخه ۲")
            rule.onNodeWithText("لغو").assertDoesNotExist()
            rule.onNodeWithText("مایکت").performClick()
            // Robolectric records the started intent instead of running it, so its data must equal
            // the configured URL.
            assertEquals("https://myket.example/app", shadowOf(app).nextStartedActivity.dataString)
            (ShadowDialog.getLatestDialog() as ComponentDialog).onBackPressedDispatcher.onBackPressed()
            rule.onNodeWithText("نسخه ۲").assertIsDisplayed()
        }
    }

    @Test fun equalVersionOrAnErrorBodyGiveNoUpdateAndHttpFailureAnError() {
        val vm = UpdateViewModel()
        // Each call starts a request, waits on the main thread until the state leaves Checking,
        // then returns it.
        fun check(): UpdateCheckState {
            vm.checkForUpdates(app)
            awaitMain { vm.updateState.value !is UpdateCheckState.Checking }
            return vm.updateState.value
        }
        // Version 1 with force set still expects NoUpdate, so force alone does not bring up a
        // dialog.
        FakeApi.update(1, force = true)
        assertEquals(UpdateCheckState.NoUpdate, check())
        FakeApi.reply("check_update", """{"status":"error","message":"x"}""")
        assertEquals(UpdateCheckState.NoUpdate, check())
        // An error status in the body gives NoUpdate, while an HTTP 500 becomes Error carrying the
        // status code.
        FakeApi.reply("check_update", "", 500)
        assertEquals(UpdateCheckState.Error("خطا در ارتباط با سرور آپدیت: 500"), check())
    }
}
