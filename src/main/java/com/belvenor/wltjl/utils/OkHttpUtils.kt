/*
 * Sends JSON requests through one shared client and delivers each outcome on the main thread.
 * postJson and getJson only build a request. send enqueues it on OkHttp's threads, then posts
 * either onSuccess with the parsed object or onError to the main Handler. onSuccess needs a 2xx
 * status and a body that parses as a JSON object.
 */
package com.belvenor.wltjl.utils

import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit

/** JSON requests to the API server; both callbacks run on the main thread. */
class OkHttpUtils private constructor() {
    private val client = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build()
    private val main = Handler(Looper.getMainLooper())

    interface HttpCallBack {
        fun onSuccess(data: JSONObject)
        fun onError(meg: String?)
    }

    fun postJson(url: String, json: String, cb: HttpCallBack) =
        send(Request.Builder().url(url).post(json.toRequestBody("application/json; charset=utf-8".toMediaType())).build(), cb)

    /** GET with the map as the query. */
    fun getJson(url: String, map: Map<String, String>, cb: HttpCallBack) {
        // Throws on a malformed url, on the caller's thread, before any request is made.
        val builder = url.toHttpUrl().newBuilder()
        // The builder encodes keys and values; an empty map adds nothing to the url's own query.
        map.forEach { (k, v) -> builder.addQueryParameter(k, v) }
        send(Request.Builder().url(builder.build()).build(), cb)
    }

    private fun send(request: Request, cb: HttpCallBack) {
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                main.post { cb.onError(e.message) }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response; the body is read only on success.
                val body = response.use { if (it.isSuccessful) it.body?.string() else null }
                val data = try {
                    body?.let { JSONObject(it) }
                } catch (e: Exception) {
                    null
                }
                // A 2xx body that fails to parse still reports its status code, e.g. "HTTP 200".
                main.post { if (data != null) cb.onSuccess(data) else cb.onError("HTTP ${response.code}") }
            }
        })
    }

    companion object {
        private val client by lazy { OkHttpUtils() }
        @JvmStatic
        fun getInstance() = client
    }
}
