// Backend replacement (test side only, never shipped): the paths of AuthApiService and
// EqApiService.getMe: registration and password reset by e-mail OTP, password login with PBKDF2
// hashes, Google sign-in by ID token, and the signed-in user.
package com.dravilin.stubs.backend

import com.dravilin.stubs.google.GoogleIdToken
import com.google.gson.JsonObject
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

fun Router.authRoutes() {
    route("POST", "auth/register/request-otp") { call ->
        val email = checkNewAccount(call.store, call.body)
        val expires = call.store.sendOtp("register", email, "Your Dravilin registration code")
        mapOf("message" to "OTP sent to $email", "expiresInSeconds" to expires)
    }
    route("POST", "auth/register/verify-otp") { call ->
        // The account is checked again: another registration may have taken the name meanwhile.
        val email = checkNewAccount(call.store, call.body)
        if (!call.store.takeOtp("register", email, call.body.required("otp"))) {
            throw ApiException(400, "Invalid or expired OTP")
        }
        val user = newUser(call.store, call.body)
        setPassword(user, call.body.required("password"))
        authResponse(call.store, user)
    }
    route("POST", "auth/login") { call ->
        val user = call.store.userByEmail(call.body.required("email"))
        val hash = user?.str("passwordHash")
        // Google-only accounts have no password and are refused like a wrong one.
        if (hash == null || hash(call.body.required("password"), user.str("salt")!!) != hash) {
            throw ApiException(401, "Invalid credentials")
        }
        authResponse(call.store, user)
    }
    route("POST", "auth/google") { call ->
        val seed = call.store.seed
        val claims = runCatching { GoogleIdToken.verify(call.body.required("credential"), seed.str("googleSigningKey")!!) }
            .getOrNull()
            ?.takeIf { it.str("aud") == seed.str("googleClientId") && it.int("exp") * 1000L > System.currentTimeMillis() }
            ?: throw ApiException(401, "Invalid Google token")
        val sub = claims.required("sub")
        val email = claims.required("email")
        // Known Google id first, then an account with the same e-mail (linked now), else a new account.
        val user = call.store.users.find { it.str("googleSub") == sub }
            ?: call.store.userByEmail(email)
            ?: newUser(
                store = call.store,
                fields = JsonObject().apply {
                    addProperty("email", email)
                    addProperty("username", freeUsername(call.store, email.substringBefore("@")))
                    addProperty("firstName", claims.str("given_name").orEmpty())
                    addProperty("lastName", claims.str("family_name").orEmpty())
                    addProperty("role", "student")
                },
            )
        user.addProperty("googleSub", sub)
        authResponse(call.store, user)
    }
    route("POST", "auth/password-reset/request-otp") { call ->
        val email = call.body.required("email")
        call.store.userByEmail(email) ?: throw ApiException(404, "No account with this email")
        val expires = call.store.sendOtp("reset", email, "Your Dravilin password reset code")
        mapOf("message" to "OTP sent to $email", "expiresInSeconds" to expires)
    }
    route("POST", "auth/password-reset/verify-otp") { call ->
        val email = call.body.required("email")
        val newPassword = checkPassword(call.body.required("newPassword"))
        val user = call.store.userByEmail(email)
        if (user == null || !call.store.takeOtp("reset", email, call.body.required("otp"))) {
            throw ApiException(400, "Invalid or expired OTP")
        }
        setPassword(user, newPassword)
        mapOf("message" to "Password reset successful")
    }
    route("GET", "auth/me") { call -> call.user.publicUser() }
}

/** Validates a registration body; returns its e-mail. */
private fun checkNewAccount(store: Store, body: JsonObject): String {
    val email = body.required("email")
    val username = body.required("username")
    checkPassword(body.required("password"))
    if (!EMAIL.matches(email)) throw ApiException(400, "email must be an email")
    if (store.userByEmail(email) != null) throw ApiException(409, "Email is already registered")
    if (store.users.any { it.str("username").equals(username, ignoreCase = true) }) {
        throw ApiException(409, "Username is already taken")
    }
    return email
}

private fun checkPassword(password: String): String {
    if (password.length < 6) throw ApiException(400, "Password must be at least 6 characters")
    return password
}

private fun freeUsername(store: Store, base: String): String =
    generateSequence(1) { it + 1 }.map { if (it == 1) base else "$base$it" }
        .first { name -> store.users.none { it.str("username").equals(name, ignoreCase = true) } }

/** Adds a user with the request's profile fields and the seed's starting wallet. */
private fun newUser(store: Store, fields: JsonObject): JsonObject {
    val id = store.newId("u")
    val user = JsonObject().apply {
        addProperty("id", id)
        for (name in listOf("username", "email", "firstName", "lastName", "role")) {
            addProperty(name, fields.str(name)?.trim().orEmpty())
        }
        add("progress", store.seed.getAsJsonObject("newUserProgress").deepCopy())
    }
    store.users += user
    return user
}

private fun setPassword(user: JsonObject, password: String) {
    val salt = Base64.getEncoder().encodeToString(ByteArray(16).also { SecureRandom().nextBytes(it) })
    user.addProperty("salt", salt)
    user.addProperty("passwordHash", hash(password, salt))
}

private fun hash(password: String, salt: String): String {
    val spec = PBEKeySpec(password.toCharArray(), Base64.getDecoder().decode(salt), 10_000, 256)
    val key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
    return Base64.getEncoder().encodeToString(key)
}

private fun authResponse(store: Store, user: JsonObject): Map<String, Any> =
    mapOf("accessToken" to store.issueToken(user), "user" to user.publicUser())
