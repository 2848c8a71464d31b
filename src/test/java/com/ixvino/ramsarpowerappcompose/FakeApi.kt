/*
 * Serves as the app's backend in the tests. A single MockWebServer starts on first use, answers
 * each request by path from a table the tests fill, and records each request body. Its address is
 * written into the "ramsar.api.url" property that RetrofitInstance reads once, so this object must
 * be touched before RetrofitInstance first loads. Each test's setUp does that by calling reset()
 * first, which also empties both tables.
 */
package com.ixvino.ramsarpowerappcompose

import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import java.util.concurrent.ConcurrentHashMap
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Shadows.shadowOf

/** The app's server for the tests: a MockWebServer that the base URL setting points at. */
object FakeApi {
    private val replies = ConcurrentHashMap<String, MockResponse>()
    /** The last request body each path received. */
    val received = ConcurrentHashMap<String, String>()

    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Paths are stored without the leading slash, so "/regions_status" becomes
                // "regions_status"; a path with no reply gets a 404.
                val path = request.path!!.removePrefix("/")
                received[path] = request.body.readUtf8()
                return replies[path] ?: MockResponse().setResponseCode(404)
            }
        }
        start()
    }

    init { System.setProperty("ramsar.api.url", server.url("/").toString()) }

    fun reset() { replies.clear(); received.clear() }

    fun reply(path: String, body: String, code: Int = 200) { replies[path] = MockResponse().setResponseCode(code).setBody(body) }

    /**
     * Region ids are 1-based positions, so regions("Sadat", "Golshan") gives ids "1" and "2" with
     * status "وضعیت Sadat" and so on. ads=2 adds ads "1" and "2" titled "تبلیغ 1" and "تبلیغ 2",
     * while ads=0 sends an empty array.
     */
    fun regions(vararg names: String, ads: Int = 0) = reply("regions_status",
        """{"status":"success","message":"ok","data":[${names.mapIndexed { i, n -> """{"region_id":"${i + 1}","region_name":"$n","outage_status":"وضعیت $n"}""" }.joinToString(",")}],
        "ads":[${(1..ads).joinToString(",") { """{"ad_id":"$it","title":"تبلیغ $it","link":"https://ad.example/$it"}""" }}]}""")

    fun update(versionCode: Int, force: Boolean, myket: String = "") = reply("check_update",
        """{"status":"success","message":"ok","data":{"version_code":$versionCode,"is_force_update":$force,
        "play_store_link":"https://play.example/app","bazaar_link":"","myket_link":"$myket","apk_direct_link":null,
        "update_title":"نسخه ۲","update_message":"رفع اشکال"}}""")
}

/** Runs the main looper until [done] holds: the view models' calls come back on it. */
fun awaitMain(done: () -> Boolean) {
    // Gives up after 5000 ms with an IllegalStateException; each round runs every task queued on
    // the main looper.
    val end = System.currentTimeMillis() + 5000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(5000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
