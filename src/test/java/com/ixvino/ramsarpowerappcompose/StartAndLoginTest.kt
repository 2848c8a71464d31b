/*
 * Covers the start path and login. It checks the splash with a paused compose clock, then the
 * login screen with no saved user or the home list with one. It then tests the login form's
 * validation, a server error, a successful registration and what Back does afterwards. The last
 * case calls LoginViewModel directly and uses awaitMain to wait out its network calls.
 */
package com.ixvino.ramsarpowerappcompose

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.ixvino.ramsarpowerappcompose.data.local.SharedPreferencesManager
import com.ixvino.ramsarpowerappcompose.viewmodel.LoginUiState
import com.ixvino.ramsarpowerappcompose.viewmodel.LoginViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartAndLoginTest {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * No user is saved here, so the first launch is expected to reach login.
     */
    @Before fun setUp() = FakeApi.reset()

    @Test fun startShowsSplashThenLoginOrHomeWhenAUserIsSaved() {
        // With autoAdvance off, the splash's 2000 ms delay cannot elapse, so its name and logo can
        // be checked before it leaves.
        rule.mainClock.autoAdvance = false
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("برق رامسر").assertIsDisplayed()
            rule.onNodeWithContentDescription("لوگو").assertIsDisplayed()
            rule.mainClock.autoAdvance = true
            rule.waitForText("ورود با شماره موبایل")
        }
        // The second launch, with user "7" saved, is expected to skip login and show the region
        // list.
        SharedPreferencesManager.saveUserId("7")
        FakeApi.regions("Sadat")
        ActivityScenario.launch(MainActivity::class.java).use { rule.waitForText("Sadat") }
    }

    @Test fun loginRegistersTheNumberSavesTheUserAndGoesHome() {
        FakeApi.regions("Sadat")
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            rule.waitForText("ورود با شماره موبایل")
            rule.onNode(hasSetTextAction()).performTextInput("0912")
            rule.onNodeWithText("تایید").performClick()
            // Four digits fail the 11-digit rule, and nothing reaches the server.
            rule.onNodeWithText("شماره موبایل باید ۱۱ رقمی و با 09 شروع شود.").assertIsDisplayed()
            assertFalse(FakeApi.received.containsKey("register_user"))

            FakeApi.reply("register_user", """{"status":"error","message":"سرویس موقتاً بسته است"}""")
            // performTextReplacement swaps out the earlier "0912" instead of appending to it.
            rule.onNode(hasSetTextAction()).performTextReplacement("09121234567")
            rule.onNodeWithText("تایید").performClick()
            rule.waitForText("سرویس موقتاً بسته است")

            FakeApi.reply("register_user", """{"status":"success","message":"ok","data":{"user_id":"42","is_new_user":true}}""")
            // The same number is sent again, now answered with user id "42", which must be saved
            // and lead to home.
            rule.onNodeWithText("تایید").performClick()
            rule.waitForText("Sadat")
            // The request body is the form-encoded field built by ApiService.registerUser.
            assertEquals("phone_number=09121234567", FakeApi.received["register_user"])
            assertEquals("42", SharedPreferencesManager.getUserId())
            // Back from home leaves the app: login is no longer under it.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed(); assertTrue(it.isFinishing) }
        }
    }

    @Test fun loginViewModelRejectsBadPrefixNullDataAndHttpErrors() {
        val vm = LoginViewModel()
        // This is asserted without waiting, so the prefix check must set the Error synchronously,
        // before any request.
        vm.registerOrLoginUser("08121234567")
        assertEquals(LoginUiState.Error("شماره موبایل باید ۱۱ رقمی و با 09 شروع شود."), vm.loginUiState.value)
        assertFalse(FakeApi.received.containsKey("register_user"))

        FakeApi.reply("register_user", """{"status":"success","message":"داده‌ای نیست","data":null}""")
        vm.registerOrLoginUser("09121234567")
        awaitMain { vm.loginUiState.value !is LoginUiState.Loading }
        // A success status with null data still counts as an error; it is shown with the server's
        // message, and no user is stored.
        assertEquals(LoginUiState.Error("داده‌ای نیست"), vm.loginUiState.value)
        assertNull(SharedPreferencesManager.getUserId())

        FakeApi.reply("register_user", "", 500)
        vm.registerOrLoginUser("09121234567")
        awaitMain { vm.loginUiState.value !is LoginUiState.Loading }
        // An HTTP failure yields a message that includes the status code.
        assertEquals(LoginUiState.Error("خطا در ارتباط با سرور: 500"), vm.loginUiState.value)
    }
}
