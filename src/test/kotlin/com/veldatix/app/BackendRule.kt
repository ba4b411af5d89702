package com.veldatix.app

import org.junit.rules.ExternalResource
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
