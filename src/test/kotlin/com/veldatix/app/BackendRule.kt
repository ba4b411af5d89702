package com.veldatix.app

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.rules.ExternalResource
import org.robolectric.Shadows
import java.net.InetSocketAddress
import java.io.File
import java.net.URL
import java.util.concurrent.TimeUnit

/**
 * Starts the backend replacement (stubs/backend) with its seed data on the port of
 * BuildConfig.API_BASE_URL before each test and stops it afterwards, so every test begins from the seed.
 */
class BackendRule : ExternalResource() {
    private var process: Process? = null
    val port: Int = URL(BuildConfig.API_BASE_URL).port

    /** The app's own client, for reading what a job stored on the backend. */
    val api by lazy { MujaApiClient() }

    override fun before() {
        val p = ProcessBuilder("node", "stubs/backend/server.js", port.toString(), "stubs/backend/seed.json")
            .directory(File(".").absoluteFile).redirectErrorStream(true).start()
        process = p
        val ready = p.inputStream.bufferedReader().readLine().orEmpty()
        check(ready.startsWith("backend replacement listening")) { "backend did not start: $ready" }
        Thread { p.inputStream.bufferedReader().forEachLine { } }.apply { isDaemon = true }.start()
    }

    override fun after() {
        process?.destroy()
        process?.waitFor(5, TimeUnit.SECONDS)
    }

    fun doc(collection: String, id: String) = api.getDoc(collection, id)!!.data

    fun docs(collection: String, field: String, value: Any?) = api.query(collection, listOf(Triple(field, "==", value)))
}

/**
 * Answers every request on the BuildConfig port with what [answer] returns (status to JSON body) and
 * records the request bodies, for the client's rules that the backend replacement never triggers.
 */
class ScriptedServer(private val answer: (path: String, body: JSONObject) -> Pair<Int, String>) : ExternalResource() {
    val requests = mutableListOf<JSONObject>()
    private lateinit var server: HttpServer

    override fun before() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", URL(BuildConfig.API_BASE_URL).port), 0)
        server.createContext("/") { exchange ->
            val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = JSONObject(text.ifBlank { "{}" })
            synchronized(requests) { requests += body }
            val (status, json) = answer(exchange.requestURI.path, body)
            val bytes = json.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    override fun after() = server.stop(0)
}

/** Runs an async repository call and idles the main looper until its callback has answered. */
fun <T> awaitCallback(call: ((T) -> Unit) -> Unit): T {
    var result: Any? = NONE
    call { result = it }
    val end = System.currentTimeMillis() + 10_000
    while (result === NONE && System.currentTimeMillis() < end) {
        Shadows.shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    check(result !== NONE) { "no callback within 10 s" }
    @Suppress("UNCHECKED_CAST")
    return result as T
}

private val NONE = Any()

/** Waits up to 10 s until some node shows [text]. */
fun ComposeTestRule.waitFor(text: String) = waitUntil(10_000) { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

/** Signs the seeded customer Sari Dewi in, as the app keeps her in its prefs. */
fun signInAsSari() {
    ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("veldatix_prefs", Context.MODE_PRIVATE).edit()
        .putString("name", "Sari Dewi").putString("email", "sari@example.com").putString("wa", "6281211112222").commit()
}

/** Signs Sari Dewi in before the activity starts (order it before the compose rule). */
class SignedIn : ExternalResource() {
    override fun before() = signInAsSari()
}
