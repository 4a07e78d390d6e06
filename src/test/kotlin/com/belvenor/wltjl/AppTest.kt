package com.belvenor.wltjl

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServer
import billing.BillingClient
import com.belvenor.wltjl.utils.SaveUtil
import com.hyphenate.chat.ChatClient
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast

/** Each test: a fresh API stand-in on ApiConfig's port, a 128 GB data partition with 40.5 GB free. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
abstract class AppTest {
    lateinit var server: ApiServer

    @Before
    fun startServer() {
        // A fresh server per test, so users and bookings don't carry over. The port matches
        // callApi's URL.
        server = ApiServer.start(8310)
        registerStorage()
        // The chat and billing clients are singletons, so their state is reset before each test.
        ChatClient.getInstance().logout(false, null)
        BillingClient.setPaidForTests(false)
    }

    @After
    fun stopServer() = server.stop()

    /** Idles the main looper until cond holds (requests and IO work end on real threads). */
    fun waitFor(cond: () -> Boolean) {
        // After 10 s it returns without failing, so the assertion that follows reports the
        // failure.
        val deadline = System.currentTimeMillis() + 10_000
        while (!cond() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // One more idle runs the posts queued at the moment cond turned true.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Posts json to the API stand-in, as the app does, and returns the reply. */
    fun callApi(path: String, json: JSONObject): JSONObject {
        val request = Request.Builder().url("http://127.0.0.1:8310/$path")
            .post(json.toString().toRequestBody("application/json".toMediaType())).build()
        // Uses its own client so the call runs synchronously, without OkHttpUtils' main-thread
        // callbacks.
        return OkHttpClient().newCall(request).execute().use { JSONObject(it.body!!.string()) }
    }

    /** Logs a user in on the server and stores the token, as LoginActivity does. */
    fun login(mobile: String = "13800138000"): ApiServer.User {
        val reply = callApi("api/login", JSONObject().put("mobile", mobile).put("app_id", 188))
        SaveUtil.token = reply.getJSONObject("data").getString("token")
        return server.user(SaveUtil.token)
    }

    /** Lays the list out tall enough for every row to get a view. */
    fun RecyclerView.laidOut(): RecyclerView = apply {
        // A 100,000 px height makes the list bind every row. findViewHolderForAdapterPosition is
        // null for rows without a view.
        measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100_000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 720, 100_000)
    }

    fun RecyclerView.rows(): List<View> = laidOut().let { (0 until it.adapter!!.itemCount).map { i -> it.findViewHolderForAdapterPosition(i)!!.itemView } }

    fun RecyclerView.tapRow(i: Int) = rows()[i].performClick()

    inline fun <reified T : Activity> launch(block: Intent.() -> Unit = {}): T =
        Robolectric.buildActivity(T::class.java, Intent().apply(block)).setup().get()

    fun started(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    companion object {
        fun registerStorage() {
            // 128 × 2^30 / 4096 = 33,554,432 blocks; 40.5 × 2^30 / 4096 = 10,616,832 free. Both
            // fit in an Int.
            val blocks = 128L * 1024 * 1024 * 1024 / 4096
            val free = (40.5 * 1024 * 1024 * 1024 / 4096).toLong()
            // Free and available are equal, so getMemoryInfo shows "40.50 GB" and getTotalRom
            // "128.00 GB".
            ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks.toInt(), free.toInt(), free.toInt())
        }
    }
}
