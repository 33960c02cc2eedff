/*
 * Runs the whole sign-in flow as one Compose screen whose `step` string picks what is shown:
 * e-mail login, the two password-reset steps, or the delivery-location step. Button handlers
 * launch suspend helpers in the screen's coroutine scope and hand them setLoading and setError
 * lambdas that write back into the screen state. After a successful sign-in, afterSignIn either
 * opens MainActivity or switches to the location step. There the place comes from the first GPS or
 * network fix named by the geocoder, or from a WebView map picker. Either way saveLocationAndOpen
 * stores it locally, sends it to the server and opens MainActivity in a fresh task.
 */
package com.dravilin.app

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import androidx.compose.runtime.mutableDoubleStateOf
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
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.ApiError
import com.dravilin.app.ui.common.dravilinBackground
import com.dravilin.app.ui.common.dravilinMuted
import com.dravilin.app.ui.common.dravilinOrange
import com.dravilin.app.ui.common.dravilinText
import com.dravilin.app.utils.GoogleSignInManager
import com.dravilin.app.utils.SessionManager
import com.google.gson.Gson
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Sign-in screen: e-mail login, Google sign-in, the two-step password reset and the link to
 * registration. After a sign-in without a saved delivery location it asks for one (current
 * location or the map picker) before opening the app.
 */
class LoginActivity : ComponentActivity() {

    /**
     * Created in onCreate before setContent, so every composable and callback already sees it
     * initialised.
     */
    lateinit var sessionManager: SessionManager
    lateinit var googleSignInManager: GoogleSignInManager
    /**
     * The listener currently registered for location updates, or null; kept so that a new request
     * and onDestroy can unregister it.
     */
    private var locationListener: CurrentLocationListener? = null
    /**
     * One flag passed to every listener made here; processLocation sets it on the first fix it
     * handles and returns early for every later one.
     */
    private val locationProcessed = AtomicBoolean()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sessionManager = SessionManager(this)
        googleSignInManager = GoogleSignInManager(this)
        // The delivery location is saved with the token of the sign-in that just happened.
        RetrofitClient.tokenProvider = { sessionManager.getToken() }
        setContent {
            MaterialTheme {
                Surface(Modifier.fillMaxSize(), color = dravilinBackground) { LoginScreen(this) }
            }
        }
    }

    override fun onDestroy() {
        // Unregisters the pending listener, which holds a reference to this activity, so no fix is
        // delivered to a destroyed screen.
        locationListener?.let { (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(it) }
        locationListener = null
        super.onDestroy()
    }

    /**
     * Member wrapper around readApiError, callable on the activity in the same way as
     * RegisterActivity.apiError.
     */
    fun apiErrorMessage(errorBody: String?, fallback: String): String = readApiError(errorBody, fallback)

    /** Signed in: ask for a delivery location first unless one is saved already. */
    fun afterSignIn(showLocationStep: () -> Unit) {
        if (sessionManager.hasLocation()) openMain() else showLocationStep()
    }

    fun openMain() {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TASK together with NEW_TASK empties the task first, so Back from MainActivity does
        // not return here; finish() then ends this instance as well.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    /** Stores the chosen place locally and on the server, then opens the app. */
    suspend fun saveLocationAndOpen(location: String, lat: Float, lng: Float) {
        // The place is saved locally first, then sent to the backend. Because that call suspends,
        // MainActivity opens only after it returns.
        sessionManager.saveLocation(location, lat, lng)
        saveLocationToBackend(lat, lng, location)
        openMain()
    }

    /** Asks the first enabled provider for one fix; [CurrentLocationListener] handles it. */
    @SuppressLint("MissingPermission")
    fun requestCurrentLocation(onSuccess: (String, Float, Float) -> Unit, setError: (String) -> Unit) {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // GPS is tried before network; firstOrNull returns null when both providers are disabled,
        // which leads to the error below.
        val provider = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .firstOrNull { locationManager.isProviderEnabled(it) }
        if (provider == null) {
            setError("Location is turned off. Turn it on or pick the place on the map.")
            return
        }
        // Drops the previous listener before registering a new one, so repeated taps on the
        // current-location button do not leave several listeners running.
        locationListener?.let { locationManager.removeUpdates(it) }
        val listener = CurrentLocationListener(locationManager, locationProcessed, this, this, onSuccess)
        locationListener = listener
        // A minimum time of 0 ms and a distance of 0 m ask for fixes as often as the provider
        // produces them, and callbacks run on the main looper. In this class the updates stop only
        // when the next call here or onDestroy removes the listener.
        locationManager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper())
    }
}

/**
 * Reads the server's `message`, a string or a list of strings (joined with ", "); anything
 * unreadable gives [fallback].
 */
internal fun readApiError(errorBody: String?, fallback: String): String =
    runCatching {
        // fromJson returns null for a null body, and malformed JSON throws into runCatching; both
        // end at the fallback. For example, {"message":["Email taken","Weak password"]} gives
        // "Email taken, Weak password", while {"message":"  "} is blank and also gives the
        // fallback.
        when (val m = Gson().fromJson(errorBody, ApiError::class.java)?.message) {
            is String -> m
            is List<*> -> m.joinToString(", ")
            else -> null
        }
    }.getOrNull()?.takeIf { it.isNotBlank() } ?: fallback

/**
 * Handles the first fix only: later fixes (e.g. from a second provider) are dropped. The place
 * name comes from the geocoder, or is the coordinates when it knows none.
 */
internal fun processLocation(
    locationProcessed: AtomicBoolean,
    activity: LoginActivity,
    context: Context,
    onSuccess: (String, Float, Float) -> Unit,
    location: Location
) {
    // The flag is set before the geocoder thread starts, so a fix that arrives while the name is
    // still being looked up is dropped rather than starting a second lookup.
    if (locationProcessed.get()) return
    locationProcessed.set(true)
    // The geocoder call can block, so it runs on a plain thread. The result goes back through
    // runOnUiThread because onSuccess launches work in a Compose coroutine scope.
    Thread {
        val name = placeName(context, location.latitude, location.longitude)
        activity.runOnUiThread { onSuccess(name, location.latitude.toFloat(), location.longitude.toFloat()) }
    }.start()
}

@Suppress("DEPRECATION")
internal fun placeName(context: Context, lat: Double, lng: Double): String {
    // getFromLocation blocks and can throw when no geocoder service or network is available;
    // runCatching turns that into null, and an empty result list also gives null. Callers run this
    // off the main thread.
    val address = runCatching { Geocoder(context, Locale.getDefault()).getFromLocation(lat, lng, 1)?.firstOrNull() }.getOrNull()
    // Prefers the locality, then the first address line, then plain coordinates. Locale.US keeps
    // the decimal separator a dot on every device, so 12.971599, 77.594566 becomes "12.9716,
    // 77.5946".
    return address?.locality ?: address?.getAddressLine(0) ?: String.format(Locale.US, "%.4f, %.4f", lat, lng)
}

@Composable
private fun LoginScreen(activity: LoginActivity) {
    val scope = rememberCoroutineScope()
    // The step string picks the branch below: "login", "reset-email", "reset-verify" or
    // "location". Any other value shows only the title and the messages.
    var step by remember { mutableStateOf("login") }
    // One email value is shared by the login and reset steps, so an address typed on one screen is
    // already filled in on the other.
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var otp by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    // isLoading disables every submit button while a request runs. Handlers set it to true before
    // launching, and the helper clears it through setLoading.
    var isLoading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var notice by remember { mutableStateOf<String?>(null) }
    // These lambdas let the suspend helpers write back into this screen's state without access to
    // the state variables themselves.
    val setLoading: (Boolean) -> Unit = { isLoading = it }
    val setError: (String) -> Unit = { error = it }
    // Passed to afterSignIn, which calls it only when no location is saved.
    val showLocationStep = { step = "location" }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Dravilin", color = dravilinOrange, fontSize = 32.sp, fontWeight = FontWeight.Bold)
        when (step) {
            "login" -> {
                Text("Sign in to continue your journey", color = dravilinMuted)
                EmailField(email) { email = it }
                OutlinedTextField(
                    value = password, onValueChange = { password = it }, label = { Text("Password") },
                    visualTransformation = PasswordVisualTransformation(), singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                Button(
                    onClick = {
                        error = null
                        if (email.isBlank() || password.isBlank()) {
                            error = "Please enter your email and password."
                            return@Button
                        }
                        isLoading = true
                        scope.launch {
                            // The email is trimmed, but the password is sent exactly as typed. The
                            // scope belongs to this composition, so leaving the screen cancels the
                            // call.
                            performLogin(email.trim(), password, activity, { activity.afterSignIn(showLocationStep) }, setError, setLoading)
                        }
                    },
                    enabled = !isLoading,
                    colors = ButtonDefaults.buttonColors(containerColor = dravilinOrange),
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Login") }
                // Google sign-in needs no form fields, so it skips validation and goes straight to
                // the helper.
                OutlinedButton(
                    onClick = {
                        error = null
                        isLoading = true
                        scope.launch { performGoogleLogin(activity, setLoading, { activity.afterSignIn(showLocationStep) }, setError) }
                    },
                    enabled = !isLoading,
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Continue with Google") }
                // Clears both messages so that nothing from the login attempt shows on the reset
                // screen.
                TextButton(onClick = { error = null; notice = null; step = "reset-email" }) { Text("Forgot password?") }
                // Starts registration on top of this activity without finishing it, so finish() in
                // RegisterActivity returns here.
                TextButton(onClick = { activity.startActivity(Intent(activity, RegisterActivity::class.java)) }) {
                    Text("New here? Create an account")
                }
            }
            "reset-email" -> {
                Text("Reset your password", color = dravilinText, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text("We'll send a one-time code to your email.", color = dravilinMuted)
                EmailField(email) { email = it }
                Button(
                    onClick = {
                        error = null
                        if (email.isBlank()) {
                            error = "Please enter your email."
                            return@Button
                        }
                        isLoading = true
                        scope.launch {
                            // On success the notice names the trimmed address and the screen moves
                            // to the code step.
                            requestPasswordResetOTP(setLoading, email, {
                                notice = "OTP sent to ${email.trim()}"
                                step = "reset-verify"
                            }, setError, activity)
                        }
                    },
                    enabled = !isLoading,
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Send OTP") }
                // Only the error is cleared here; a notice, if any, stays visible.
                TextButton(onClick = { error = null; step = "login" }) { Text("Back to login") }
            }
            "reset-verify" -> {
                Text("Enter the OTP and your new password", color = dravilinText, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                OutlinedTextField(
                    value = otp, onValueChange = { otp = it }, label = { Text("OTP") }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = newPassword, onValueChange = { newPassword = it }, label = { Text("New password") },
                    visualTransformation = PasswordVisualTransformation(), singleLine = true, modifier = Modifier.fillMaxWidth()
                )
                Button(
                    onClick = {
                        error = null
                        if (otp.isBlank() || newPassword.isBlank()) {
                            error = "Please enter the OTP and a new password."
                            return@Button
                        }
                        isLoading = true
                        scope.launch {
                            // Called on the activity with the email from the earlier step. On
                            // success the password fields and the code are emptied and the user
                            // returns to login with the notice shown.
                            activity.verifyPasswordResetOTP(setLoading, email, otp.trim(), newPassword, {
                                notice = "Password updated. Please log in."
                                password = ""
                                otp = ""
                                newPassword = ""
                                step = "login"
                            }, setError)
                        }
                    },
                    enabled = !isLoading,
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Reset Password") }
                TextButton(onClick = { error = null; step = "login" }) { Text("Back to login") }
            }
            "location" -> LocationStep(activity, setError)
        }
        // Progress and messages sit under whichever step is showing, so every step shares one
        // error slot and one notice slot.
        if (isLoading) CircularProgressIndicator(color = dravilinOrange)
        notice?.let { Text(it, color = Color(0xFF16A34A)) }
        error?.let { Text(it, color = Color(0xFFB91C1C)) }
    }
}

@Composable
private fun EmailField(email: String, onChange: (String) -> Unit) {
    // Shared by the login and reset-email steps. The email keyboard type only changes the
    // on-screen keyboard; it does not validate the text.
    OutlinedTextField(
        value = email, onValueChange = onChange, label = { Text("Email") }, singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email), modifier = Modifier.fillMaxWidth()
    )
}

/** Delivery location: the current fix, or the centre of the map picker page. */
@SuppressLint("SetJavaScriptEnabled")
@Composable
private fun LocationStep(activity: LoginActivity, setError: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    // Both the current-location path and the map path end here. The save runs in this composable's
    // scope and opens MainActivity when it finishes.
    val onLocation: (String, Float, Float) -> Unit = { name, lat, lng -> scope.launch { activity.saveLocationAndOpen(name, lat, lng) } }
    var showMap by remember { mutableStateOf(false) }
    // Starting coordinates shown until the page reports a point. remember keeps them across
    // recompositions, and the state holders themselves are handed to the bridge.
    val selectedLat = remember { mutableDoubleStateOf(20.5937) }
    val selectedLng = remember { mutableDoubleStateOf(78.9629) }
    // A grant of either permission is enough, so a user who allows only approximate location still
    // gets a fix. Denying both shows the map hint instead.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grants ->
        if (grants.values.any { it }) activity.requestCurrentLocation(onLocation, setError)
        else setError("Location permission denied. Pick the place on the map instead.")
    }

    Text("Set your delivery location", color = dravilinText, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    Text("Market rewards and nearby products use it.", color = dravilinMuted)
    // Asks for permission only when neither fine nor coarse location is held yet; otherwise it
    // requests the fix at once.
    Button(
        onClick = {
            val granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            if (granted) activity.requestCurrentLocation(onLocation, setError)
            else permissionLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
        },
        colors = ButtonDefaults.buttonColors(containerColor = dravilinOrange),
        modifier = Modifier.fillMaxWidth()
    ) { Text("Use current location") }
    OutlinedButton(onClick = { showMap = true }, modifier = Modifier.fillMaxWidth()) { Text("Pick on map") }
    if (showMap) {
        // factory runs once, when the map first enters composition, so the WebView and its page
        // are not rebuilt on each recomposition.
        AndroidView(
            factory = { context ->
                WebView(context).apply {
                    settings.javaScriptEnabled = true
                    webViewClient = MapPickerWebViewClient()
                    // "Android" is the name under which the page's script sees the bridge object.
                    addJavascriptInterface(MapPickerJsBridge(selectedLat, selectedLng), "Android")
                    loadUrl("file:///android_asset/map_picker.html")
                }
            },
            modifier = Modifier.fillMaxWidth().height(280.dp)
        )
        // Reading the double states here makes this label recompose whenever they change; it uses
        // the same Locale.US format as placeName.
        Text(String.format(Locale.US, "%.4f, %.4f", selectedLat.doubleValue, selectedLng.doubleValue), color = dravilinMuted)
        Button(
            onClick = {
                val lat = selectedLat.doubleValue
                val lng = selectedLng.doubleValue
                scope.launch {
                    // The coordinates are read before launching, so later moves of the map do not
                    // change the spot being saved. The geocoder runs on the IO dispatcher.
                    val name = withContext(Dispatchers.IO) { placeName(activity, lat, lng) }
                    onLocation(name, lat.toFloat(), lng.toFloat())
                }
            },
            modifier = Modifier.fillMaxWidth()
        ) { Text("Confirm this spot") }
    }
    // Opens the app without saving any location.
    TextButton(onClick = { activity.openMain() }) { Text("Skip for now") }
}
