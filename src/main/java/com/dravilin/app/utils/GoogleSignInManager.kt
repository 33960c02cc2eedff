/*
 * Gets a Google ID token through Credential Manager. It builds a Sign in with Google option from a
 * web client id, asks the platform for a credential on behalf of the activity, and returns the
 * token from the result. Every failure is thrown to the suspending caller rather than returned.
 */
package com.dravilin.app.utils

import androidx.activity.ComponentActivity
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

class GoogleSignInManager(private val activity: ComponentActivity) {
    private val credentialManager = CredentialManager.create(activity)

    suspend fun requestIdToken(): String {
        val webClientId = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com".trim()
        // Trimming first means a whitespace-only id also fails here with IllegalArgumentException.
        require(webClientId.isNotEmpty()) { "Google sign-in is not configured for this build." }

        val option = GetSignInWithGoogleOption.Builder(webClientId).build()
        val request = GetCredentialRequest.Builder().addCredentialOption(option).build()
        // Suspends while the system sign-in sheet is shown. Cancellation or no available account
        // throws a credential exception that propagates to the caller.
        val response = credentialManager.getCredential(activity, request)
        // A credential of any other class becomes null, so the check below fails with
        // IllegalStateException and the same message.
        val credential = response.credential as? CustomCredential
        check(
            credential?.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL,
        ) { "Google returned an unsupported credential." }
        return GoogleIdTokenCredential.createFrom(credential.data).idToken
    }
}
