/*
 * Sends the email and password to the login endpoint. A successful response with a body saves the
 * session and calls onSuccess, and every other outcome becomes a message for setError. The outer
 * finally clears loading on each exit, including the early return.
 */
package com.dravilin.app

import com.google.gson.Gson
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.ApiError
import com.dravilin.app.network.models.LoginRequest

suspend fun performLogin(
    email: String,
    password: String,
    activity: LoginActivity,
    onSuccess: () -> Unit,
    setError: (String) -> Unit,
    setLoading: (Boolean) -> Unit
) {
    try {
        val response = try {
            RetrofitClient.authApi.login(LoginRequest(email, password))
        } catch (e: Exception) {
            setError("Network error. Please check your connection.")
            // This return still passes through the outer finally, so setLoading(false) runs.
            return
        }

        try {
            val body = response.body()
            if (response.isSuccessful && body != null) {
                activity.sessionManager.saveSession(
                    token = body.accessToken,
                    userId = body.user.id,
                    username = body.user.username,
                    email = body.user.email,
                    firstName = body.user.firstName
                )
                onSuccess()
            } else {
                val errJson = response.errorBody()?.string()
                var msg = "Invalid email or password"
                try {
                    // The message can be a string or a list, so ["a", "b"] becomes "a, b"; any
                    // other shape keeps the default text.
                    val apiError = Gson().fromJson(errJson, ApiError::class.java)
                    when (val m = apiError.message) {
                        is String -> msg = m
                        is List<*> -> msg = m.joinToString(", ")
                    }
                } catch (e: Exception) { /* ignore malformed-error-body parse failure */ }
                setError(msg)
            }
        } catch (e: Exception) {
            // An exception while reading the response, saving the session or running onSuccess is
            // reported as a network error.
            setError("Network error. Please check your connection.")
        }
    } finally {
        setLoading(false)
    }
}
