// Backend replacement (test side only, never shipped): the in-memory store. Every top-level array
// of seed.json is a table of JSON records, copied afresh on each reset, so later areas add their
// tables in seed.json without touching this file. Tokens, OTPs and the e-mail outbox live here too.
package com.dravilin.stubs.backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.security.SecureRandom
import java.util.UUID

class Store(private val seedFile: File) {
    /** An e-mail the replacement "sent": kept for tests and people to read instead of delivered. */
    data class Mail(val to: String, val subject: String, val otp: String)

    private class Otp(val code: String, val expiresAt: Long)

    lateinit var seed: JsonObject
        private set
    private val tables = mutableMapOf<String, MutableList<JsonObject>>()
    /** Live bearer tokens → user id; revoking removes the entry. */
    private val tokens = mutableMapOf<String, String>()
    /** Latest code per "<purpose>:<email>"; a newer request replaces the older code. */
    private val otps = mutableMapOf<String, Otp>()
    val outbox = mutableListOf<Mail>()
    private val random = SecureRandom()

    init {
        reset()
    }

    fun reset() {
        seed = JsonParser.parseString(seedFile.readText()).asJsonObject
        tables.clear()
        for ((name, value) in seed.entrySet()) {
            if (value.isJsonArray) tables[name] = value.asJsonArray.map { it.deepCopy().asJsonObject }.toMutableList()
        }
        tokens.clear()
        otps.clear()
        outbox.clear()
    }

    fun table(name: String): MutableList<JsonObject> = tables.getOrPut(name) { mutableListOf() }

    val users: MutableList<JsonObject> get() = table("users")

    fun userByEmail(email: String): JsonObject? =
        users.find { it.str("email").equals(email.trim(), ignoreCase = true) }

    fun newId(prefix: String): String = "$prefix-${UUID.randomUUID()}"

    fun issueToken(user: JsonObject): String {
        val token = ByteArray(32).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
        tokens[token] = user.str("id")!!
        return token
    }

    fun userForToken(token: String?): JsonObject? = tokens[token]?.let { id -> users.find { it.str("id") == id } }

    fun revoke(token: String): Boolean = tokens.remove(token) != null

    /** "Sends" a fresh six-digit code: into the outbox and onto stdout. Returns its lifetime in seconds. */
    fun sendOtp(purpose: String, email: String, subject: String): Int {
        val code = "%06d".format(random.nextInt(1_000_000))
        otps["$purpose:${email.lowercase()}"] = Otp(code, System.currentTimeMillis() + OTP_SECONDS * 1000L)
        outbox += Mail(to = email, subject = subject, otp = code)
        println("[backend replacement] mail to $email: $subject: $code")
        return OTP_SECONDS
    }

    /** True once for the right, unexpired code; the code is then used up. */
    fun takeOtp(purpose: String, email: String, code: String): Boolean {
        val key = "$purpose:${email.lowercase()}"
        val otp = otps[key]
        if (otp == null || otp.code != code.trim() || otp.expiresAt < System.currentTimeMillis()) return false
        otps.remove(key)
        return true
    }

    companion object {
        /** Relative to the project root, where Maven runs the tests. */
        const val SEED_FILE = "stubs/backend/seed.json"
        const val OTP_SECONDS = 600
        /** User fields that never leave the server. */
        val PRIVATE_USER_FIELDS = setOf("salt", "passwordHash", "googleSub", "progress")
    }
}

fun JsonObject.str(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString

fun JsonObject.int(name: String): Int = get(name)?.takeUnless { it.isJsonNull }?.asInt ?: 0

/** The user as the app's AuthUser reads it. */
fun JsonObject.publicUser(): JsonObject =
    deepCopy().also { copy -> Store.PRIVATE_USER_FIELDS.forEach { copy.remove(it) } }

/** A required, non-blank string field of a request body. */
fun JsonObject.required(name: String): String =
    str(name)?.trim()?.takeIf { it.isNotEmpty() } ?: throw ApiException(400, "$name is required")
