/*
 * Pins down client and repository rules against a ScriptedServer: reads are retried once on 5xx,
 * error text is taken from the body, the product query has a fixed shape, statuses become friendly
 * messages, a version conflict refuses a redeem, and WhatsApp numbers are normalised. Batch
 * requests are answered by batchAfterReward. Every other request takes the next entry of answers,
 * or gets 200 with an empty docs list once the queue is empty.
 */
package com.veldatix.app

import androidx.test.core.app.ApplicationProvider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Rules of MujaApiClient and MujaRepository that the jobs rest on, against a scripted server. */
@RunWith(RobolectricTestRunner::class)
class ApiRulesTest {
    /**
     * Scripted (status, body) pairs, consumed in order, one per non-batch request. It is locked on
     * because the handler runs off the test thread.
     */
    private val answers = ArrayDeque<Pair<Int, String>>()

    @get:Rule
    val server = ScriptedServer { _, body ->
        if (body.optString("action") == "batch") batchAfterReward(body)
        else synchronized(answers) { answers.removeFirstOrNull() } ?: (200 to """{"docs":[]}""")
    }

    /** A reward has moved every registration to version 2: a write that expects another version is refused, as the backend does. */
    private fun batchAfterReward(batch: JSONObject): Pair<Int, String> {
        // Flattens the JSON ops array into a list of op objects.
        val ops = batch.getJSONArray("ops").let { ops -> (0 until ops.length()).map { ops.getJSONObject(it) } }
        // Only registrations ops that carry an expectedVersion other than 2 count as stale. Ops
        // without expectedVersion, or on other collections, pass.
        val stale = ops.any { it.getString("collection") == "registrations" && it.has("expectedVersion") && it.getLong("expectedVersion") != 2L }
        return if (stale) 409 to """{"message":"Data changed","code":"DATA_CHANGED"}""" else 200 to """{"ok":true}"""
    }

    private val repo by lazy { MujaRepository(ApplicationProvider.getApplicationContext()) }

    /**
     * Whatever the call throws is cast to MujaApiException, so the cast itself throws when the
     * call throws nothing or throws another type.
     */
    private fun apiError(call: () -> Unit) = runCatching(call).exceptionOrNull() as MujaApiException

    @Test
    fun readsAreRetriedOnceOn5xxOnly() {
        val api = MujaApiClient()
        answers += 502 to "{}"
        answers += 200 to """{"docs":[{"id":"a","data":{"name":"A"},"version":3}]}"""
        // The 502 is retried and the second answer supplies the doc, so two requests reach the
        // server.
        assertEquals("A", api.query("products").single().data.getString("name"))
        assertEquals(2, server.requests.size)

        answers += 400 to """{"message":"Bad filter"}"""
        // A 400 is not retried (one more request, 3 in all), and the message comes from the body's
        // "message".
        assertEquals("Bad filter", apiError { api.query("products") }.message)
        assertEquals(3, server.requests.size)

        answers += 503 to """{"error":"Down"}"""
        // The update is not retried on a 503, so the count only rises to 4. Its message is read
        // from "error".
        assertEquals("Down", apiError { api.update("orders", "o1", JSONObject().put("status", "x")) }.message)
        assertEquals(4, server.requests.size)

        answers += 500 to "not json"
        answers += 500 to "{}"
        val error = apiError { api.getDoc("settings", "app") }
        // Neither 500 body has a message, and the non-JSON one is tolerated, so the message falls
        // back to "HTTP 500". Two requests raise the count to 6.
        assertEquals(500 to "HTTP 500", error.status to error.message)
        assertEquals(6, server.requests.size)
    }

    @Test
    fun productQuerySendsFiltersOrderAndLimit() {
        // Both callbacks finish the wait. With the queue empty the query gets 200 with no docs.
        awaitCallback<Any> { done -> repo.refreshProducts(done) { done(it) } }
        val sent = server.requests.single()
        assertEquals("query", sent.getString("action"))
        assertEquals("""[{"field":"status","op":"==","value":"active"}]""", sent.getJSONArray("filters").toString())
        assertEquals("""{"field":"order","direction":"asc"}""", sent.getJSONObject("orderBy").toString())
        // Filters keep active products, ordered by "order" ascending, capped at 200.
        assertEquals(200, sent.getInt("limit"))
    }

    @Test
    fun errorsReachTheUserAsFriendlyMessages() {
        fun loginMessage(status: Int, body: String): String {
            // 5xx answers are queued twice because the read is retried once. This keeps the queue
            // aligned for the next call.
            repeat(if (status >= 500) 2 else 1) { answers += status to body }
            return awaitCallback<String> { done -> repo.loginByEmail("sari@example.com") { _, _, message -> done(message) } }
        }
        // The DATA_CHANGED code gets fixed text whatever the server says, while another 409 code
        // passes the server's message through.
        assertEquals("Data berubah. Silakan coba lagi.", loginMessage(409, """{"message":"x","code":"DATA_CHANGED"}"""))
        assertEquals("Sudah ada", loginMessage(409, """{"message":"Sudah ada","code":"ALREADY_EXISTS"}"""))
        assertEquals("Akses data dibatasi server.", loginMessage(403, "{}"))
        assertEquals("Server VeldaTix sedang mengalami gangguan.", loginMessage(503, "{}"))
        // An address without "@" is refused with a validation message, and no answer is queued for
        // it.
        assertEquals("Email tidak valid", awaitCallback<String> { done -> repo.loginByEmail("sari.example.com") { _, _, m -> done(m) } })
    }

    @Test
    fun redeemIsRefusedWhenPointsChangedAfterTheyWereRead() {
        // Sari is read at version 1 with 120 poin, and the reward is at version 1 with stock 3.
        // The batch then expects version 1, while batchAfterReward accepts only 2.
        answers += 200 to """{"docs":[{"id":"u-sari","data":{"email":"sari@example.com","poin":120},"version":1}]}"""
        answers += 200 to """{"doc":{"id":"r-pulsa","data":{"stock":3},"version":1,"exists":true}}"""
        // Costs 50 of 120, so the refusal can only come from the stale version.
        val reward = PoinProduct(id = "r-pulsa", name = "Voucher Pulsa 5K", cost = 50, stock = 3)
        val result = awaitCallback<Pair<Boolean, String>> { done ->
            repo.redeemPoin(reward, CustomerDraft("Sari Dewi", "sari@example.com", "6281211112222"), null) { ok, message -> done(ok to message) }
        }
        assertEquals(false to "Data berubah. Silakan coba lagi.", result)
    }

    @Test
    fun whatsAppNumbersAreNormalisedTo62() {
        // Separators are dropped and a leading 0 becomes 62.
        assertEquals("6281234567890", repo.normalizeWhatsApp("0812-3456-7890"))
        assertEquals("6281234567890", repo.normalizeWhatsApp("+62 812 3456 7890"))
        // A bare number starting with 8 gets 62 prefixed.
        assertEquals("6281234567890", repo.normalizeWhatsApp("81234567890"))
        // Input with no digits gives an empty string.
        assertTrue(repo.normalizeWhatsApp("-").isEmpty())
    }
}
