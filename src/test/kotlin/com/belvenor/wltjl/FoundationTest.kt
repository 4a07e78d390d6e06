package com.belvenor.wltjl

import com.belvenor.wltjl.ui.activity.home.HomesActivity
import com.belvenor.wltjl.ui.activity.login.SplashActivity
import com.belvenor.wltjl.utils.OkHttpUtils
import com.belvenor.wltjl.utils.SaveUtil
import com.hyphenate.chat.ChatClient
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import kotlinx.android.synthetic.main.activity_homes.*
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

class FoundationTest : AppTest() {
    /** Member refresh: the splash screen stores membership and remaining uses; an error reply without data keeps them. */
    @Test
    fun splashStoresMembership() {
        // The fields are set on the server-side user, so the splash refresh is what brings them
        // into SaveUtil.
        login().apply { member_type = 1; remain_num = 5 }
        launch<SplashActivity>()
        waitFor { SaveUtil.member && SaveUtil.remainNum == 5 }
        assertTrue(SaveUtil.member)
        assertEquals(5, SaveUtil.remainNum)

        val answered = AtomicInteger()
        // This reply has status 0 and no data field. The stored membership must survive it.
        replacingServer({ ex ->
            val body = """{"status":0,"msg":"busy"}""".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
            answered.incrementAndGet()
        }) {
            launch<SplashActivity>()
            // Waits for both requests the launch sends, so the asserts run after the error replies
            // are handled.
            waitFor { answered.get() == 2 }
        }
        assertTrue(SaveUtil.member)
        assertEquals(5, SaveUtil.remainNum)
    }

    /** Member refresh: a token the server no longer knows is cleared and the chat logged out. */
    @Test
    fun unknownTokenIsCleared() {
        // A token the server has never issued.
        SaveUtil.token = "gone"
        ChatClient.getInstance().login("13800138000", "gone", null)
        launch<HomesActivity>()
        waitFor { SaveUtil.token == null }
        assertNull(SaveUtil.token)
        assertFalse(ChatClient.getInstance().isLoggedInBefore)
    }

    /** Analytics: the home entries report their events to the analytics agent. */
    @Test
    fun homeEntriesReportEvents() {
        val home = launch<HomesActivity>()
        home.home_bt5.performClick()
        home.home_top.performClick()
        // Events are logged as the name, a space, then the attribute map.
        val events = ShadowLog.getLogsForTag("MobclickAgent").map { it.msg }
        assertTrue(events.toString(), events.contains("img_click {name=相册照片}"))
        assertTrue(events.toString(), events.contains("home_click {name=全部功能}"))
    }

    /** OkHttpUtils reports onError when the server is down and when it answers non-2xx. */
    @Test
    fun requestErrors() {
        val errors = mutableListOf<String?>()
        val cb = object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) = Unit
            override fun onError(meg: String?) {
                errors.add(meg)
            }
        }
        // Nothing listens on 8310 now, so the request fails to connect.
        server.stop()
        OkHttpUtils.getInstance().postJson("http://127.0.0.1:8310/api/user", "{}", cb)
        waitFor { errors.size == 1 }
        // A length of -1 sends a 500 with no body.
        replacingServer({ it.sendResponseHeaders(500, -1); it.close() }) {
            OkHttpUtils.getInstance().getJson("http://127.0.0.1:8310/api/setshsms", mapOf("mobile" to "1"), cb)
            waitFor { errors.size == 2 }
        }
        // Non-2xx replies are reported as "HTTP " plus the status code.
        assertEquals("HTTP 500", errors[1])
    }

    /** Runs block with a plain server answering through handler in place of the API stand-in. */
    private fun replacingServer(handler: HttpHandler, block: () -> Unit) {
        server.stop()
        val plain = HttpServer.create(InetSocketAddress("127.0.0.1", 8310), 0)
        plain.createContext("/", handler)
        plain.start()
        try {
            block()
        } finally {
            plain.stop(0)
            // A fresh server starts empty, so users created earlier in the test are gone after
            // this block.
            server = apiserver.ApiServer.start(8310)
        }
    }
}
