package com.ixvino.ramsarpowerappcompose

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as a device would (see README): lets the splash end, prints the texts on the screen
 * and saves a picture of it to target/screen.png. With -Dlogin=<number> it then types that number on
 * the login screen, confirms, and shows the next screen the same way. Its name matches no surefire
 * pattern, so the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun run() {
        show()
        val number = System.getProperty("login") ?: return
        rule.onNode(hasSetTextAction()).performTextInput(number)
        rule.onNodeWithText("تایید").performClick()
        show()
    }

    private fun show() {
        // Gives the splash timer and the server's answers time to arrive.
        repeat(30) { rule.mainClock.advanceTimeBy(100); Thread.sleep(50); rule.waitForIdle() }
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { it.config[SemanticsProperties.Text] }.forEach { println(it) }
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        rule.runOnUiThread { view.draw(Canvas(bitmap)) }
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("---- saved target/screen.png")
    }
}
