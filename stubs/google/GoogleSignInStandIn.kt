// Google sign-in stand-in (test side only, never shipped): a Robolectric shadow of the framework's
// android.credentials.CredentialManager. On API 34+ androidx.credentials 1.6 hands a
// GetCredentialRequest to that class (through CredentialProviderFrameworkImpl); this answers a
// Google ID token option at once, as if the seed's googleAccount had been picked on the sign-in
// sheet, with a token for the option's server client id that the backend replacement accepts.
// Every test sandbox has it: src/test/resources/robolectric.properties names it in `shadows`.
package com.dravilin.stubs.google

import android.content.Context
import android.credentials.Credential
import android.credentials.CredentialManager
import android.credentials.GetCredentialException
import android.credentials.GetCredentialRequest
import android.credentials.GetCredentialResponse
import android.os.CancellationSignal
import android.os.OutcomeReceiver
import com.dravilin.stubs.backend.Store
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(value = CredentialManager::class, minSdk = 34)
class GoogleSignInStandIn {

    @Implementation
    fun getCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: OutcomeReceiver<GetCredentialResponse, GetCredentialException>,
    ) {
        val option = request.credentialOptions
            .firstOrNull { it.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL }
        if (option == null) {
            executor.execute {
                callback.onError(GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL, "No Google option"))
            }
            return
        }
        val seed = JsonParser.parseString(File(Store.SEED_FILE).readText()).asJsonObject
        val account = seed.getAsJsonObject("googleAccount")
        val givenName = account.get("givenName").asString
        val familyName = account.get("familyName").asString
        val now = System.currentTimeMillis() / 1000
        val claims = JsonObject().apply {
            addProperty("iss", "https://accounts.google.com")
            addProperty("aud", GetSignInWithGoogleOption.createFrom(option.credentialRetrievalData).serverClientId)
            addProperty("sub", account.get("sub").asString)
            addProperty("email", account.get("email").asString)
            addProperty("email_verified", true)
            addProperty("given_name", givenName)
            addProperty("family_name", familyName)
            addProperty("iat", now)
            addProperty("exp", now + 3600)
        }
        val google = GoogleIdTokenCredential.Builder()
            .setId(account.get("email").asString)
            .setIdToken(GoogleIdToken.sign(claims, seed.get("googleSigningKey").asString))
            .setGivenName(givenName)
            .setFamilyName(familyName)
            .setDisplayName("$givenName $familyName")
            .build()
        executor.execute { callback.onResult(GetCredentialResponse(Credential(google.type, google.data))) }
    }
}
