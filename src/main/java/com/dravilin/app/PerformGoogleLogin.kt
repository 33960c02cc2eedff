/*
 * Gets a Google ID token and exchanges it with the auth API. A successful response with a body is
 * stored as the session before onSuccess runs, and any other outcome goes to setError.
 */
package com.dravilin.app

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.GoogleAuthRequest

suspend fun performGoogleLogin(
    activity: LoginActivity,
    setLoading: (Boolean) -> Unit,
    onSuccess: () -> Unit,
    setError: (String) -> Unit
) {
    // runCatching wraps both the token request and the network call, so a cancelled sign-in or a
    // thrown request both end up in onFailure.
    val result = runCatching {
        val idToken = activity.googleSignInManager.requestIdToken()
        RetrofitClient.authApi.googleLogin(GoogleAuthRequest(idToken))
    }
    result.onSuccess { response ->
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
            setError(activity.apiErrorMessage(response.errorBody()?.string(), "Google sign-in failed"))
        }
    }
    result.onFailure { error ->
        setError(error.message ?: "Google sign-in was cancelled or failed.")
    }
    // Runs after either branch, because runCatching does not rethrow.
    setLoading(false)
}
