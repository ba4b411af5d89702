/*
 * Sends JSON requests to a backend at baseUrl over HttpURLConnection: document reads and writes on
 * /api/db, a chat call on /api/ai and a health check. Every public call blocks and goes through
 * request, which may retry once, then through requestOnce, which sends the body, parses the reply
 * and throws MujaApiException on a non-2xx status. Callers on the main thread wrap these blocking
 * calls in async, which runs them on a shared pool and posts the outcome back through a Handler on
 * the main looper. Companion helpers build field-value markers and the op objects that batch
 * takes.
 */
package com.veldatix.app

import android.os.Handler
import android.os.Looper
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import java.util.concurrent.Executors

/**
 * Client kecil untuk API backend. Semua fungsi memakai JSONObject sebagai
 * payload. Panggilan network dijalankan di thread latar dan
 * hasilnya kembali ke main thread lewat Handler.
 */
class MujaApiClient(private val baseUrl: String = BuildConfig.API_BASE_URL.trimEnd('/')) {
    /**
     * All async calls share these four threads, so a fifth call waits in the queue until one of
     * them is free.
     */
    private val executor = Executors.newFixedThreadPool(4)
    private val main = Handler(Looper.getMainLooper())

    /**
     * Catches every Throwable, including Errors, and posts either onSuccess or onError to the main
     * thread, so both callbacks may touch the UI.
     */
    fun <T> async(work: () -> T, onSuccess: (T) -> Unit, onError: (Throwable) -> Unit) {
        executor.execute {
            try {
                val result = work()
                main.post { onSuccess(result) }
            } catch (t: Throwable) {
                main.post { onError(t) }
            }
        }
    }

    /**
     * A GET request, so requestOnce never writes the empty payload.
     */
    fun health(): JSONObject = request("/api/health", JSONObject(), "GET", retryable = true)

    fun query(
        collection: String,
        filters: List<Triple<String, String, Any?>> = emptyList(),
        order: Pair<String, String>? = null,
        limit: Int? = null,
    ): List<ApiDoc> {
        val payload = JSONObject().put("action", "query").put("collection", collection)
        // The filters key is left out when the list is empty, and a null value is sent as
        // JSONObject.NULL so that the value key is still present.
        if (filters.isNotEmpty()) payload.put(
            "filters",
            JSONArray().apply {
                filters.forEach { put(JSONObject().put("field", it.first).put("op", it.second).put("value", it.third ?: JSONObject.NULL)) }
            },
        )
        order?.let { payload.put("orderBy", JSONObject().put("field", it.first).put("direction", it.second)) }
        limit?.let { payload.put("limit", it) }
        // A missing docs array gives an empty list, and mapNotNull drops entries that are not
        // objects.
        val docs = request("/api/db", payload, retryable = true).optJSONArray("docs") ?: JSONArray()
        return (0 until docs.length()).mapNotNull { docs.optJSONObject(it)?.toApiDoc() }
    }

    fun getDoc(collection: String, id: String): ApiDoc? {
        val payload = JSONObject().put("action", "getDoc").put("collection", collection).put("id", id)
        val doc = request("/api/db", payload, retryable = true).optJSONObject("doc")
        // Returns null when doc is absent or when its exists flag is missing or false.
        return doc?.takeIf { it.optBoolean("exists", false) }?.toApiDoc()
    }

    /**
     * Not retryable, so a failed add is not sent again. The result reuses the local data, takes id
     * and version from the response when present, and defaults version to 1.
     */
    fun add(collection: String, id: String = randomId(), data: JSONObject): ApiDoc {
        val response = request("/api/db", JSONObject().put("action", "add").put("collection", collection).put("id", id).put("data", data))
        return ApiDoc(response.optString("id", id), data, response.optLong("version", 1), true)
    }

    fun update(collection: String, id: String, data: JSONObject, expectedVersion: Long? = null): Long {
        val payload = JSONObject().put("action", "update").put("collection", collection).put("id", id).put("data", data)
        // expectedVersion is sent only when it is non-null, and 0 is returned if the response has
        // no version.
        expectedVersion?.let { payload.put("expectedVersion", it) }
        return request("/api/db", payload).optLong("version", 0)
    }

    fun set(collection: String, id: String, data: JSONObject, merge: Boolean = false, expectedVersion: Long? = null): Long {
        val payload = JSONObject().put("action", "set").put("collection", collection).put("id", id).put("data", data).put("merge", merge)
        expectedVersion?.let { payload.put("expectedVersion", it) }
        return request("/api/db", payload).optLong("version", 0)
    }

    fun batch(ops: List<JSONObject>): JSONObject {
        val payload = JSONObject().put("action", "batch").put("ops", JSONArray().apply { ops.forEach { put(it) } })
        return request("/api/db", payload)
    }

    fun ai(system: String, history: List<AiMessage>): String {
        val messages = JSONArray()
        // Only the last four messages are sent, each cut to 1800 characters, and the system text
        // is cut to 8000.
        history.takeLast(4).forEach { messages.put(JSONObject().put("role", it.role).put("content", it.content.take(1800))) }
        val response = request(
            "/api/ai",
            JSONObject().put("system", system.take(8000)).put("messages", messages),
        )
        // A missing or blank reply is replaced by a fixed apology string.
        return response.optString("reply").ifBlank { "Maaf kak, AI belum dapat memberikan jawaban sekarang." }
    }

    /**
     * "m", then the current time in base 36, then 16 hex characters of a UUID. For example, a time
     * of 1000 ms gives "mrs" followed by the 16 hex characters.
     */
    fun randomId(): String =
        "m" + System.currentTimeMillis().toString(36) + UUID.randomUUID().toString().replace("-", "").take(16)

    private fun request(
        path: String,
        payload: JSONObject,
        method: String = "POST",
        retryable: Boolean = false,
    ): JSONObject {
        var lastError: Throwable? = null
        // Retryable calls get two attempts with a 250 ms pause between them. Only timeouts,
        // unknown hosts and 5xx MujaApiExceptions are retried; any other error is thrown at once.
        val maxAttempts = if (retryable) 2 else 1
        for (attempt in 0 until maxAttempts) {
            try {
                return requestOnce(path, payload, method)
            } catch (t: Throwable) {
                lastError = t
                val transient = t is java.net.SocketTimeoutException ||
                    t is java.net.UnknownHostException ||
                    (t is MujaApiException && t.status in 500..599)
                if (!transient || attempt == maxAttempts - 1) throw t
                Thread.sleep(250)
            }
        }
        throw lastError ?: IllegalStateException("Request gagal")
    }

    private fun requestOnce(
        path: String,
        payload: JSONObject,
        method: String,
    ): JSONObject {
        val connection = (URL(baseUrl + path).openConnection() as HttpURLConnection).apply {
            requestMethod = method
            // Timeouts are in milliseconds. A read timeout raises SocketTimeoutException, which
            // request treats as transient.
            connectTimeout = 8_000
            readTimeout = 20_000
            useCaches = false
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Content-Type", "application/json; charset=utf-8")
            setRequestProperty("Connection", "keep-alive")
            setRequestProperty("X-Muja-Client", "android-native/2.2-auth-splash")
            if (method != "GET") doOutput = true
        }
        try {
            if (method != "GET") {
                val requestBody = payload.toString().toByteArray(Charsets.UTF_8)
                // Sets Content-Length from the UTF-8 byte count, not the character count, and must
                // be called before outputStream is opened.
                connection.setFixedLengthStreamingMode(requestBody.size)
                connection.outputStream.use { it.write(requestBody) }
            }
            val status = connection.responseCode
            // On an error status the body is read from errorStream, which can be null; a null
            // stream gives empty text.
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            val text = stream?.use { it.reader().readText() }.orEmpty()
            // A blank or non-JSON body becomes an empty object, so a 2xx response with an
            // unreadable body returns {}.
            val json = try { JSONObject(text.ifBlank { "{}" }) } catch (e: Throwable) { JSONObject() }
            if (status !in 200..299) {
                // The message comes from "message", then "error", then "HTTP <status>". For
                // example, a 503 with an empty body gives "HTTP 503", which a retryable call tries
                // once more.
                throw MujaApiException(status, json.optString("message").ifBlank { json.optString("error").ifBlank { "HTTP $status" } }, json.optString("code"))
            }
            return json
        } finally {
            // Runs on both success and failure, so each attempt releases its own connection.
            connection.disconnect()
        }
    }

    companion object {
        /**
         * These marker objects are tagged with the __mujaFieldValue key and are placed as field
         * values inside a data payload.
         */
        fun serverTimestamp(): JSONObject = JSONObject().put("__mujaFieldValue", "serverTimestamp")
        fun increment(amount: Number): JSONObject = JSONObject().put("__mujaFieldValue", "increment").put("amount", amount)
        fun arrayUnion(vararg values: Any?): JSONObject = JSONObject().put("__mujaFieldValue", "arrayUnion").put("values", JSONArray().apply { values.forEach { put(it) } })

        /**
         * These build entries for batch, tagged with "type" instead of the "action" key used for
         * single requests.
         */
        fun opAdd(collection: String, id: String, data: JSONObject): JSONObject =
            JSONObject().put("type", "add").put("collection", collection).put("id", id).put("data", data)

        fun opSet(collection: String, id: String, data: JSONObject, merge: Boolean = false): JSONObject =
            JSONObject().put("type", "set").put("collection", collection).put("id", id).put("data", data).put("merge", merge)

        fun opUpdate(collection: String, id: String, data: JSONObject, expectedVersion: Long? = null): JSONObject =
            JSONObject().put("type", "update").put("collection", collection).put("id", id).put("data", data).apply {
                expectedVersion?.let { put("expectedVersion", it) }
            }

        /**
         * Missing fields fall back to an empty id, empty data, version 0 and exists true.
         */
        private fun JSONObject.toApiDoc() = ApiDoc(
            id = optString("id"),
            data = optJSONObject("data") ?: JSONObject(),
            version = optLong("version", 0),
            exists = optBoolean("exists", true),
        )
    }
}
