package com.veldatix.app

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.net.URL

/** sendAiMessage against a tiny JDK server on the backend port that answers a chosen status. */
@RunWith(RobolectricTestRunner::class)
class AiRulesTest {
    @Volatile private var status = 200
    @Volatile private var lastBody = ""
    private lateinit var server: HttpServer

    @Before
    fun start() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", URL(BuildConfig.API_BASE_URL).port), 0)
        server.createContext("/api/ai") { ex ->
            lastBody = ex.requestBody.reader().readText()
            val body = (if (status == 200) """{"reply":"ok"}""" else """{"message":"upstream"}""").toByteArray()
            ex.sendResponseHeaders(status, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
    }

    @After
    fun stop() = server.stop(0)

    private fun send(history: List<AiMessage>): Pair<Boolean, String> {
        var result: Pair<Boolean, String>? = null
        MujaRepository(ApplicationProvider.getApplicationContext()).sendAiMessage(history) { ok, message -> result = ok to message }
        val end = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        return result!!
    }

    @Test
    fun errorStatusesGetTheirOwnMessages() {
        mapOf(
            503 to "AI belum dikonfigurasi di server.",
            429 to "AI sedang sibuk. Tunggu beberapa detik lalu coba lagi.",
            401 to "Layanan AI sedang diperiksa admin.",
            403 to "Layanan AI sedang diperiksa admin.",
            500 to "Server VeldaTix sedang mengalami gangguan.",
        ).forEach { (code, message) ->
            status = code
            assertEquals("status $code", false to message, send(listOf(AiMessage("user", "halo"))))
        }
    }

    @Test
    fun sendsOnlyTheLastFourMessagesEachCutTo1800Chars() {
        val history = (1..6).map { AiMessage(if (it % 2 == 1) "user" else "assistant", "m$it " + "x".repeat(2000)) }
        assertEquals(true to "ok", send(history))
        val sent = JSONObject(lastBody).getJSONArray("messages")
        assertEquals(4, sent.length())
        (0 until 4).forEach { i ->
            assertEquals(history[i + 2].role, sent.getJSONObject(i).getString("role"))
            assertEquals(history[i + 2].content.take(1800), sent.getJSONObject(i).getString("content"))
        }
    }
}
