// Backend replacement (test side only, never shipped): the test harness. [Backend] starts one
// server per JVM and points the app at it; [BackendRule] resets the store to the seed before each
// test. Robolectric loads these classes again in every sandbox, so the running server is found
// through a system property (one per JVM) and driven through its /stub/ paths, not through objects.
package com.dravilin.stubs.backend

import com.dravilin.app.network.RetrofitClient
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.TimeUnit
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import org.junit.rules.ExternalResource
import org.junit.runner.Description
import org.junit.runner.notification.RunListener

object Backend {
    /** Read by the app's RetrofitClient when it is first touched. */
    const val ORIGIN_PROPERTY = "dravilin.api.origin"
    private const val RUNNING_PROPERTY = "dravilin.stubs.backend.origin"

    /** `http://127.0.0.1:<port>` of the one server of this JVM, started on first use. */
    val origin: String
        get() = synchronized(System.getProperties()) {
            System.getProperty(RUNNING_PROPERTY)
                ?: BackendServer(Store(File(Store.SEED_FILE))).start().origin
                    .also { System.setProperty(RUNNING_PROPERTY, it) }
        }

    fun reset() {
        control(method = "POST", path = "reset")
        System.setProperty(ORIGIN_PROPERTY, origin)
    }

    /** The code of the last OTP mail sent to [email], or null when none was sent since the reset. */
    fun latestOtp(email: String): String? =
        JsonParser.parseString(control(method = "GET", path = "outbox?to=${URLEncoder.encode(email, "UTF-8")}"))
            .asJsonArray.lastOrNull()?.asJsonObject?.get("otp")?.asString

    /** Revokes a bearer token, as a server-side logout or expiry would; later calls with it get 401. */
    fun revoke(token: String) {
        control(method = "POST", path = "revoke", body = JsonObject().apply { addProperty("token", token) })
    }

    /** Makes the API [path] (e.g. "public/nature-music") answer 503 until the next reset. */
    fun outage(path: String) {
        control(method = "POST", path = "outage", body = JsonObject().apply { addProperty("path", path) })
    }

    /** A copy of a store table, e.g. "users" (with their private fields), to assert what was stored. */
    fun table(name: String): List<JsonObject> =
        JsonParser.parseString(control(method = "GET", path = "tables/$name")).asJsonArray.map { it.asJsonObject }

    private fun control(method: String, path: String, body: JsonObject? = null): String {
        val connection = URL("$origin/stub/$path").openConnection() as HttpURLConnection
        connection.requestMethod = method
        if (body != null) {
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        check(connection.responseCode == 200) { connection.errorStream.readBytes().decodeToString() }
        return connection.inputStream.use { it.readBytes().decodeToString() }
    }
}

/** `@get:Rule val backend = BackendRule()`: a fresh seeded store, and the app's API origin set to it. */
class BackendRule : ExternalResource() {
    override fun before() {
        Backend.reset()
        answerOnTheCallingThread()
    }
}

/**
 * The app's HTTP client answers each call on the thread that made it. On a device Retrofit hands
 * its replies to the main thread; under Robolectric it would resume the awaiting coroutine on a
 * client thread, from which the app's screens would then touch their views.
 */
private fun answerOnTheCallingThread() {
    val client = RetrofitClient::class.java.getDeclaredField("okHttpClient").apply { isAccessible = true }.get(RetrofitClient) as OkHttpClient
    // A reply that starts the next call does so inside the first: no call may wait for another.
    client.dispatcher.maxRequestsPerHost = client.dispatcher.maxRequests
    Dispatcher::class.java.getDeclaredField("executorServiceOrNull").apply { isAccessible = true }.set(client.dispatcher, OnTheCallingThread)
}

private object OnTheCallingThread : AbstractExecutorService() {
    override fun execute(command: Runnable) = command.run()
    override fun shutdown() = Unit
    override fun shutdownNow(): List<Runnable> = emptyList()
    override fun isShutdown() = false
    override fun isTerminated() = false
    override fun awaitTermination(timeout: Long, unit: TimeUnit) = false
}

/**
 * Surefire's run listener (pom.xml): sets the app's API origin before the first test, so a test
 * that touches RetrofitClient without [BackendRule] cannot fix it on the default origin.
 */
class BackendListener : RunListener() {
    override fun testRunStarted(description: Description?) = Backend.reset()
}
