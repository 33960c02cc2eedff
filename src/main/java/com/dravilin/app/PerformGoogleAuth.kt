/*
 * Exchanges a Google ID token for an auth response from the API, passing a successful non-null
 * body to saveAuthAndOpen and any other outcome to setError.
 */
package com.dravilin.app

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.GoogleAuthRequest

internal suspend fun RegisterActivity.performGoogleAuth(setLoading: (Boolean) -> Unit, setError: (String) -> Unit) {
    runCatching {
        val token = googleSignInManager.requestIdToken()
        RetrofitClient.authApi.googleLogin(GoogleAuthRequest(token))
    }.onSuccess { response ->
        if (response.isSuccessful && response.body() != null) saveAuthAndOpen(response.body()!!)
        else setError(apiError(response.errorBody()?.string(), "Google sign-in failed"))
    }.onFailure { setError(it.message ?: "Google sign-in was cancelled or failed.") }
    // Reached after both the success and failure branches, so loading is cleared either way.
    setLoading(false)
}
