// Google sign-in stand-in (test side only, never shipped): the ID token format shared by the
// stand-in, which issues tokens, and the backend replacement, which checks them. It is a JWT like
// Google's, signed with HMAC-SHA256 and the seed's googleSigningKey instead of Google's RSA keys.
package com.dravilin.stubs.google

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object GoogleIdToken {
    private val encoder = Base64.getUrlEncoder().withoutPadding()

    fun sign(claims: JsonObject, key: String): String {
        val input = encoder.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray()) + "." +
            encoder.encodeToString(claims.toString().toByteArray())
        return "$input.${signature(input, key)}"
    }

    /** The claims of a token signed with [key], or null when it is malformed or forged. */
    fun verify(token: String, key: String): JsonObject? {
        val parts = token.split(".")
        if (parts.size != 3) return null
        val expected = signature("${parts[0]}.${parts[1]}", key)
        if (!MessageDigest.isEqual(expected.toByteArray(), parts[2].toByteArray())) return null
        return JsonParser.parseString(Base64.getUrlDecoder().decode(parts[1]).decodeToString()).asJsonObject
    }

    private fun signature(input: String, key: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key.toByteArray(), "HmacSHA256"))
        return encoder.encodeToString(mac.doFinal(input.toByteArray()))
    }
}
