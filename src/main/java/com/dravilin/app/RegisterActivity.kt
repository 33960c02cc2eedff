/*
 * Collects the sign-up details in one Compose screen and asks the server for an e-mail OTP. The
 * exact request that succeeded is kept in `pending`, which switches the screen to the code step.
 * The verify call resends those stored details together with the OTP; on success saveAuthAndOpen
 * writes the session and opens MainActivity in a fresh task. The extension helpers in the other
 * files read googleSignInManager and apiError from this activity. They report back through
 * setLoading and setError lambdas that write the screen state.
 */
package com.dravilin.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dravilin.app.network.models.AuthResponse
import com.dravilin.app.network.models.RegisterRequest
import com.dravilin.app.ui.common.dravilinBackground
import com.dravilin.app.ui.common.dravilinMuted
import com.dravilin.app.ui.common.dravilinOrange
import com.dravilin.app.utils.GoogleSignInManager
import com.dravilin.app.utils.SessionManager
import kotlinx.coroutines.launch

/**
 * Registration: the form requests an e-mail OTP, the OTP step creates the account and signs in.
 * Google sign-up goes through the same auth call as Google login.
 */
class RegisterActivity : ComponentActivity() {

    /**
     * Created in onCreate; performGoogleAuth reads it to get the Google ID token.
     */
    lateinit var googleSignInManager: GoogleSignInManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        googleSignInManager = GoogleSignInManager(this)
        setContent {
            MaterialTheme {
                Surface(Modifier.fillMaxSize(), color = dravilinBackground) { RegisterScreen(this) }
            }
        }
    }

    /**
     * The same reader the login screen uses; the request and verify helpers call it with their own
     * fallback text.
     */
    fun apiError(errorBody: String?, fallback: String): String = readApiError(errorBody, fallback)

    /** Saves the signed-in user and opens the app in a fresh task. */
    fun saveAuthAndOpen(auth: AuthResponse) {
        // A new SessionManager is built on each call. The token and the three required user fields
        // are stored as the reply gives them; first and last name may be null.
        SessionManager(this).saveSession(
            token = auth.accessToken,
            userId = auth.user.id,
            username = auth.user.username,
            email = auth.user.email,
            firstName = auth.user.firstName,
            lastName = auth.user.lastName
        )
        val intent = Intent(this, MainActivity::class.java)
        // Clears the task, so neither this screen nor the LoginActivity beneath it stays on the
        // back stack.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }
}

@Composable
private fun RegisterScreen(activity: RegisterActivity) {
    val scope = rememberCoroutineScope()
    var firstName by remember { mutableStateOf("") }
    var lastName by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var otp by remember { mutableStateOf("") }
    // Null shows the form. Once the OTP request succeeds it holds the exact request that was sent,
    // and the code step uses it even if the form fields are edited later.
    var pending by remember { mutableStateOf<RegisterRequest?>(null) }
    var isLoading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val setLoading: (Boolean) -> Unit = { isLoading = it }
    val setError: (String) -> Unit = { error = it }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Create your account", color = dravilinOrange, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        // Copied to a local val because a delegated property cannot be smart-cast; request is
        // non-null in the else branch.
        val request = pending
        if (request == null) {
            Field("First name", firstName) { firstName = it }
            Field("Last name", lastName) { lastName = it }
            Field("Username", username) { username = it }
            Field("Email", email, KeyboardType.Email) { email = it }
            Field("Password", password, KeyboardType.Password, secret = true) { password = it }
            Button(
                onClick = {
                    error = null
                    if (listOf(firstName, username, email, password).any { it.isBlank() }) {
                        error = "Please fill in your name, username, email and password."
                        return@Button
                    }
                    val candidate = RegisterRequest(
                        email = email.trim(),
                        username = username.trim(),
                        password = password,
                        firstName = firstName.trim(),
                        lastName = lastName.trim(),
                        role = "user"
                    )
                    isLoading = true
                    scope.launch { activity.requestRegistrationOTP(setLoading, candidate, { pending = candidate }, setError) }
                },
                enabled = !isLoading,
                colors = ButtonDefaults.buttonColors(containerColor = dravilinOrange),
                modifier = Modifier.fillMaxWidth()
            ) { Text("Send Email OTP") }
            OutlinedButton(
                onClick = {
                    error = null
                    isLoading = true
                    scope.launch { activity.performGoogleAuth(setLoading, setError) }
                },
                enabled = !isLoading,
                modifier = Modifier.fillMaxWidth()
            ) { Text("Sign up with Google") }
            // Finishing returns to LoginActivity, which started this screen without closing
            // itself.
            TextButton(onClick = { activity.finish() }) { Text("Already have an account? Log in") }
        } else {
            Text("Enter the code we sent to ${request.email}", color = dravilinMuted)
            Field("OTP", otp, KeyboardType.Number) { otp = it }
            Button(
                onClick = {
                    error = null
                    if (otp.isBlank()) {
                        error = "Please enter the OTP."
                        return@Button
                    }
                    isLoading = true
                    scope.launch { activity.verifyRegistrationOTP(setLoading, request, otp.trim(), setError) }
                },
                enabled = !isLoading,
                colors = ButtonDefaults.buttonColors(containerColor = dravilinOrange),
                modifier = Modifier.fillMaxWidth()
            ) { Text("Verify & Create Account") }
            // Goes back to the form with the typed values still filled in, because they live in
            // state separate from pending. The old code is cleared.
            TextButton(onClick = { error = null; otp = ""; pending = null }) { Text("Edit details") }
        }
        if (isLoading) CircularProgressIndicator(color = dravilinOrange)
        error?.let { Text(it, color = Color(0xFFB91C1C)) }
    }
}

@Composable
private fun Field(
    label: String,
    value: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    secret: Boolean = false,
    onChange: (String) -> Unit
) {
    // secret swaps in PasswordVisualTransformation, and the keyboard type defaults to plain text.
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        visualTransformation = if (secret) PasswordVisualTransformation() else androidx.compose.ui.text.input.VisualTransformation.None,
        modifier = Modifier.fillMaxWidth()
    )
}
