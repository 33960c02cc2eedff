// Backend replacement (test side only, never shipped): a small HTTP server on a free loopback port
// that serves the app's API under <origin>/api/ from the in-memory Store, and a control surface
// under <origin>/stub/ that tests and people use to reset the store, read the e-mail outbox and
// revoke tokens. Each area adds its API paths in its own *Routes.kt file and one line in [start].
package com.dravilin.stubs.backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

/** A refusal; the app parses `message`, so every error goes out as `{message, statusCode}` plus any [fields]. */
class ApiException(val statusCode: Int, override val message: String, val fields: Map<String, Any?> = emptyMap()) : RuntimeException(message)

/** A reply that goes out as these bytes instead of JSON, e.g. an audio file. */
class FileReply(val contentType: String, val bytes: ByteArray)

/** One request as a handler sees it: path parameters, query, JSON body and the caller's token. */
class Call(
    val store: Store,
    val params: Map<String, String>,
    val query: Map<String, String>,
    val body: JsonObject,
    val token: String?,
    /** The raw body and its type, for multipart uploads (whose [body] is empty). */
    val raw: ByteArray = ByteArray(0),
    val contentType: String? = null,
) {
    /** The signed-in user; any authenticated path that reads it answers 401 without a live token. */
    val user: JsonObject by lazy {
        store.userForToken(token) ?: throw ApiException(401, "Unauthorized")
    }
}

/** Method + path pattern (`lessons/{lessonId}/start`) → handler; the handler's result is the JSON reply. */
class Router {
    private class Route(val method: String, val segments: List<String>, val handler: (Call) -> Any?)

    private val routes = mutableListOf<Route>()

    fun route(method: String, pattern: String, handler: (Call) -> Any?) {
        routes += Route(method, pattern.split("/"), handler)
    }

    /** Returns the handler with the path's `{param}` values, or null when no route matches. */
    fun find(method: String, path: String): Pair<(Call) -> Any?, Map<String, String>>? {
        val parts = path.split("/")
        for (route in routes) {
            if (route.method != method || route.segments.size != parts.size) continue
            val params = mutableMapOf<String, String>()
            val matches = route.segments.indices.all { i ->
                val segment = route.segments[i]
                if (segment.startsWith("{")) {
                    params[segment.trim('{', '}')] = parts[i]
                    true
                } else {
                    segment == parts[i]
                }
            }
            if (matches) return route.handler to params
        }
        return null
    }
}

class BackendServer(private val store: Store) {
    private val gson = Gson()
    private lateinit var server: HttpServer

    /** `http://127.0.0.1:<port>`, the value for the app's `dravilin.api.origin`. */
    val origin: String get() = "http://127.0.0.1:${server.address.port}"

    fun start(): BackendServer {
        val api = Router().apply {
            authRoutes()
            shellRoutes()
            ranksRoutes()
            lessonRoutes()
            gurukulRoutes()
            gameRoutes()
            communityRoutes()
            homeRoutes()
            checkupRoutes()
            profileRoutes()
            // After homeRoutes: its quizzes/daily and quizzes/history must match before quizzes/{quizId}.
            quizRoutes()
            eventRoutes()
            natureMusicRoutes()
        }
        val stub = Router().apply { stubRoutes() }
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/api/") { serve(it, api, "/api/") }
        server.createContext("/stub/") { serve(it, stub, "/stub/") }
        // Requests are served side by side, as a real server would: one slow reply holds up no other.
        server.executor = Executors.newCachedThreadPool()
        server.start()
        return this
    }

    private fun serve(exchange: HttpExchange, router: Router, prefix: String) {
        val (status, reply) = try {
            val path = exchange.requestURI.path.removePrefix(prefix).trimEnd('/')
            val (handler, params) = router.find(exchange.requestMethod, path)
                ?: throw ApiException(404, "Cannot ${exchange.requestMethod} /${prefix.trim('/')}/$path")
            val raw = exchange.requestBody.readBytes()
            val contentType = exchange.requestHeaders.getFirst("Content-Type")
            val text = raw.decodeToString()
            val multipart = contentType?.startsWith("multipart/") == true
            val body = if (text.isBlank() || multipart) JsonObject() else JsonParser.parseString(text).asJsonObject
            val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            val call = Call(store, params, query(exchange.requestURI.rawQuery), body, token, raw, contentType)
            // One request at a time touches the store, and tests read it under the same lock.
            200 to synchronized(store) {
                // A test's outage makes the path answer as a backend that is down would.
                if (store.table("outages").any { it.str("path") == path }) throw ApiException(503, "Service unavailable")
                handler(call)
            }
        } catch (e: ApiException) {
            e.statusCode to mapOf("message" to e.message, "statusCode" to e.statusCode) + e.fields
        } catch (e: Exception) {
            400 to mapOf("message" to (e.message ?: "Bad request"), "statusCode" to 400)
        }
        val file = reply as? FileReply
        val bytes = file?.bytes ?: gson.toJson(reply).toByteArray()
        exchange.responseHeaders.add("Content-Type", file?.contentType ?: "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun query(raw: String?): Map<String, String> =
        raw.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            val (key, value) = (it.split("=", limit = 2) + "").take(2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
}

/** Runs the replacement on its own for a person: prints the origin; OTPs are printed as they are sent. */
fun main() {
    val server = BackendServer(Store(File(Store.SEED_FILE))).start()
    println("Backend replacement at ${server.origin} (start the app with -Ddravilin.api.origin=${server.origin})")
}
