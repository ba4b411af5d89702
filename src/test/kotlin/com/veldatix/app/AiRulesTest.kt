/*
 * Drives MujaRepository.sendAiMessage against a ScriptedServer whose reply status comes from the
 * mutable status field, and turns each (ok, message) callback into a value through awaitCallback.
 * One test steps through the error statuses and checks that each maps to a fixed user message. The
 * other checks how the history is trimmed before it is sent.
 */
package com.veldatix.app

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** sendAiMessage against a scripted server on the backend port that answers a chosen status. */
@RunWith(RobolectricTestRunner::class)
class AiRulesTest {
    /**
     * Written by the test thread and read by the server's handler thread, so each assignment is
     * seen by the next request.
     */
    @Volatile private var status = 200

    /**
     * Only 200 carries a reply. Every other status carries the message "upstream", which none of
     * the expected texts contain, so the repository's own per-status text wins over the body.
     */
    @get:Rule
    val server = ScriptedServer { _, _ -> status to (if (status == 200) """{"reply":"ok"}""" else """{"message":"upstream"}""") }

    /**
     * A fresh repository for each call; the helper blocks until the callback has answered.
     */
    private fun send(history: List<AiMessage>) = awaitCallback<Pair<Boolean, String>> { done ->
        MujaRepository(ApplicationProvider.getApplicationContext()).sendAiMessage(history) { ok, message -> done(ok to message) }
    }

    @Test
    fun errorStatusesGetTheirOwnMessages() {
        // 401 and 403 share one message, and 500 gets the general server-fault text.
        mapOf(
            503 to "AI belum dikonfigurasi di server.",
            429 to "AI sedang sibuk. Tunggu beberapa detik lalu coba lagi.",
            401 to "Layanan AI sedang diperiksa admin.",
            403 to "Layanan AI sedang diperiksa admin.",
            500 to "Server VeldaTix sedang mengalami gangguan.",
        ).forEach { (code, message) ->
            status = code
            // The "status $code" label names the entry that failed.
            assertEquals("status $code", false to message, send(listOf(AiMessage("user", "halo"))))
        }
    }

    @Test
    fun sendsOnlyTheLastFourMessagesEachCutTo1800Chars() {
        // Six messages with alternating roles, each tagged "m1" to "m6" and padded past 2000
        // chars.
        val history = (1..6).map { AiMessage(if (it % 2 == 1) "user" else "assistant", "m$it " + "x".repeat(2000)) }
        assertEquals(true to "ok", send(history))
        // requests keeps every body, so the last one is this send.
        val sent = server.requests.last().getJSONArray("messages")
        assertEquals(4, sent.length())
        (0 until 4).forEach { i ->
            assertEquals(history[i + 2].role, sent.getJSONObject(i).getString("role"))
            // Entry i of the sent list is history[i + 2], so only m3 to m6 go, in order. Each
            // content is its first 1800 chars.
            assertEquals(history[i + 2].content.take(1800), sent.getJSONObject(i).getString("content"))
        }
    }
}
