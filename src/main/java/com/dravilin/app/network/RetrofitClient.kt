package com.dravilin.app.network

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Thin holder around the Retrofit [Retrofit.Builder] instance. Adds an
 * [okhttp3.Interceptor] that injects the active session's `Authorization`
 * header on every request so individual API methods stay auth-agnostic.
 *
 * Use [tokenProvider] to register a function that returns the current
 * bearer token (or `null` when the user is signed-out).
 */
object RetrofitClient {

    /**
     * Public API origin (no `/api` path). The system property `dravilin.api.origin` points it at
     * another server, e.g. a local one.
     */
    val API_ORIGIN = System.getProperty("dravilin.api.origin") ?: "https://api.service.example"
    /**
     * Retrofit rejects a base URL without a trailing slash, and relative paths replace the last
     * segment, so the slash keeps the api segment.
     */
    private val BASE_URL = "$API_ORIGIN/api/"

    /** Returns the active bearer token. May return null/empty when not signed-in. */
    var tokenProvider: (() -> String?)? = null

    /**
     * Invoked whenever the backend returns 401 Unauthorized against an
     * authenticated request (i.e., the user *had* a token but the server
     * rejected it as expired/revoked).
     */
    var onSessionExpiredListener: (() -> Unit)? = null

    /** Resolves paths from the API to a full URL. */
    fun resolveApiUrl(pathOrUrl: String?): String {
        // Null or blank input yields the bare origin. "/img/a.png" gives origin + "/img/a.png",
        // "img/a.png" gives origin + "/img/a.png", and the api segment is never added.
        val raw = pathOrUrl?.trim().orEmpty()
        if (raw.startsWith("http://", ignoreCase = true) ||
            raw.startsWith("https://", ignoreCase = true)
        ) {
            return raw
        }
        if (raw.startsWith("/")) return API_ORIGIN + raw
        if (raw.isNotEmpty()) return "$API_ORIGIN/$raw"
        return API_ORIGIN
    }

    private val authInterceptor: Interceptor = Interceptor { chain ->
        val original = chain.request()
        // Read once per request, so the header and the 401 check below use the same token.
        val token = tokenProvider?.invoke()
        val authed: Request = if (token.isNullOrEmpty()) {
            original
        } else {
            original.newBuilder()
                .addHeader("Authorization", "Bearer $token")
                .build()
        }
        val response = chain.proceed(authed)
        // A 401 against an AUTHENTICATED request means our token is stale —
        // notify the session listener. Unauthenticated requests returning
        // 401 do not trigger it.
        if (response.code == 401 && !token.isNullOrEmpty()) {
            // Runs on the thread executing the call and fires once per rejected request, so
            // parallel 401s invoke it repeatedly.
            onSessionExpiredListener?.invoke()
        }
        response
    }

    /**
     * Each timeout applies to its own phase, not to the whole call.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .addInterceptor(authInterceptor)
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    private val retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    val authApi: AuthApiService = retrofit.create(AuthApiService::class.java)

    val eqApi: EqApiService = retrofit.create(EqApiService::class.java)
}
