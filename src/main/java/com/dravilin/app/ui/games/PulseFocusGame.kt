/*
 * Runs a timed fingertip-pulse session. The screen composable holds the session state and draws
 * the latest reading, and `PulseCameraEffect` binds the rear camera with the torch on and sends
 * each `PpgPulseProcessor` result back as the new `reading`. Pressing Start resets the counters
 * and sets `analysisEnabled`. That flag turns the camera effect on and starts a once-a-second
 * loop, which counts only the seconds whose latest reading qualifies. The session ends with
 * `onGameFinished` after 20 counted seconds, or with an error after 45 wall-clock seconds.
 * Clearing `analysisEnabled` from any path disposes the camera effect, which turns off the torch
 * and unbinds the camera.
 */
package com.dravilin.app.ui.games

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.findViewTreeLifecycleOwner
import kotlinx.coroutines.delay
import java.util.concurrent.Executors

/**
 * Number of qualifying seconds needed to finish, not wall-clock seconds.
 */
private const val PULSE_SESSION_SECONDS = 20
/**
 * Wall-clock cap on a session, counted whether or not a second qualifies.
 */
private const val PULSE_HARD_TIMEOUT_SECONDS = 45

@Composable
fun PulseFocusGameScreen(onGameFinished: (Int) -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    // Starts from the current permission grant, and the launcher callback below updates it.
    var hasCamera by remember { mutableStateOf(ContextCompat.checkSelfPermission(
        context, Manifest.permission.CAMERA,
    ) == PackageManager.PERMISSION_GRANTED) }
    var permissionRequested by remember { mutableStateOf(false) }
    var analysisEnabled by remember { mutableStateOf(false) }
    var reading by remember { mutableStateOf(PulseReading()) }
    var error by remember { mutableStateOf<String?>(null) }
    var remaining by remember { mutableStateOf(PULSE_SESSION_SECONDS) }
    var elapsed by remember { mutableStateOf(0) }
    var qualityTotal by remember { mutableStateOf(0) }
    var qualitySamples by remember { mutableStateOf(0) }
    // Gives the long-running loop the newest reading on every tick without restarting the effect,
    // which is keyed only on `analysisEnabled`.
    val latestReading by rememberUpdatedState(reading)
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        hasCamera = granted
        permissionRequested = true
        if (!granted) {
            analysisEnabled = false
            error = "Camera permission is required to read fingertip light changes."
        }
    }
    // The camera runs only while both flags are true. An error also clears `analysisEnabled`,
    // which stops the camera and ends the counting loop.
    PulseCameraEffect(
        enabled = analysisEnabled && hasCamera,
        onReading = { reading = it },
        onError = {
            error = it
            analysisEnabled = false
        },
    )
    // Keyed on `analysisEnabled`, so a change to false cancels this coroutine at its `delay`, and
    // each change to true starts a fresh loop.
    LaunchedEffect(analysisEnabled) {
        if (!analysisEnabled) return@LaunchedEffect
        // Example: if every other second qualifies, `remaining` reaches 0 at about 40 elapsed
        // seconds. If fewer than 20 seconds qualify within 45, the loop exits through the timeout
        // check.
        while (analysisEnabled && remaining > 0 && elapsed < PULSE_HARD_TIMEOUT_SECONDS) {
            delay(1_000)
            elapsed++
            val current = latestReading
            // Only seconds with a detected finger, a pulse and sufficient quality count toward the session.
            if (current.fingerDetected && current.bpm != null && current.quality >= 25) {
                remaining--
                qualityTotal += current.quality
                qualitySamples++
            }
        }
        // The score is the integer mean quality of the counted seconds, clamped to 0–100. For
        // example, a `qualityTotal` of 1000 over 20 samples gives 50.
        if (analysisEnabled && remaining == 0) {
            analysisEnabled = false
            onGameFinished(
                if (qualitySamples == 0) 0
                else (qualityTotal / qualitySamples).coerceIn(0, 100)
            )
        } else if (analysisEnabled && elapsed >= PULSE_HARD_TIMEOUT_SECONDS) {
            analysisEnabled = false
            error = "Session stopped after 45 seconds to limit camera-flash heat. Rest briefly, then retry."
        }
    }

    // Beat parity picks the target size, so each change in `beatCount` swaps between 118 and 146
    // dp and makes the circle pulse.
    val detectedPulseSize by animateDpAsState(
        targetValue = if (reading.beatCount % 2 == 0) 118.dp else 146.dp,
        label = "detected-pulse",
    )
    Column(
        modifier = Modifier.fillMaxSize().background(Color(0xFF07111F)).verticalScroll(rememberScrollState()).padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Button(onClick = { analysisEnabled = false; onBack() }, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF243244))) { Text("Back") }
            // Shows counted seconds, which is 20 minus `remaining`, rather than elapsed time.
            Text("Valid time: ${PULSE_SESSION_SECONDS - remaining}/$PULSE_SESSION_SECONDS s", color = Color(0xFFB7C9E2), fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(22.dp))
        Text("Pulse Focus", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold)
        Spacer(Modifier.height(8.dp))
        Text(
            text = "Place a fingertip firmly over the rear camera and flash. Keep still and attend to the detected pulse.",
            color = Color(0xFF93A8C2), fontSize = 14.sp, textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(20.dp))
        Box(
            modifier = Modifier.fillMaxWidth().background(Color(0xFF101C2C), RoundedCornerShape(18.dp)).border(1.dp, Color(0xFF334155), RoundedCornerShape(18.dp)).padding(16.dp),
        ) {
            Text(
                text = "Wellness estimate only \u2014 not a medical heart-rate monitor and not a direct measurement of focus. Camera frames are processed on-device and are not saved.",
                color = Color(0xFFFBBF24), fontSize = 12.sp, textAlign = TextAlign.Center,
            )
        }
        Spacer(Modifier.height(24.dp))
        // Without permission, a request prompt replaces the whole session UI. The wording changes
        // once a request has been denied.
        if (!hasCamera) {
            Text(
                text = if (permissionRequested) {
                    "Camera access was denied. Allow it in Android settings or tap below to request it again."
                } else {
                    "Camera access is needed only while this game analyzes fingertip light changes."
                },
                color = Color(0xFFCBD5E1), textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(16.dp))
            Button(
                onClick = { error = null; permissionLauncher.launch(Manifest.permission.CAMERA) },
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0891B2)),
            ) { Text("Grant camera access") }
        } else {
            Box(
                modifier = Modifier.size(210.dp).background(Color(0xFF101C2C), CircleShape).border(2.dp, Color(0xFF334155), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // Idle sessions show a fixed 104 dp circle. During analysis, the colour checks go
                // in order: pulse locked gives red, finger only gives amber, otherwise grey.
                Box(
                    modifier = Modifier
                        .size(if (analysisEnabled) detectedPulseSize else 104.dp)
                        .background(
                            when {
                                !analysisEnabled -> Color(0xFF26364A)
                                reading.bpm != null -> Color(0xFFEF4444)
                                reading.fingerDetected -> Color(0xFFF59E0B)
                                else -> Color(0xFF475569)
                            },
                            CircleShape,
                        )
                        .border(3.dp, Color.White.copy(alpha = 0.8f), CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(reading.bpm?.toString() ?: "--", color = Color.White, fontSize = 34.sp, fontWeight = FontWeight.ExtraBold)
                        Text("BPM", color = Color.White.copy(alpha = 0.8f), fontSize = 12.sp)
                    }
                }
            }
            Spacer(Modifier.height(20.dp))
            Text(
                text = when {
                    !analysisEnabled -> "Ready for a short 20-second analyzed session"
                    !reading.fingerDetected -> "Cover both the rear camera lens and flash"
                    reading.bpm == null -> "Keep still \u2014 calibrating ${reading.calibration}%"
                    else -> "Signal locked \u2014 attend to each pulse"
                },
                color = if (reading.bpm != null) Color(0xFF34D399) else Color(0xFFCBD5E1),
                fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(12.dp))
            Text("Signal quality: ${reading.quality}%", color = Color(0xFF93A8C2), fontSize = 13.sp)
            Spacer(Modifier.height(6.dp))
            Box(Modifier.fillMaxWidth().height(10.dp).background(Color(0xFF26364A), RoundedCornerShape(8.dp))) {
                // Clamped so an out-of-range quality cannot produce an invalid width fraction.
                Box(Modifier.fillMaxWidth(reading.quality.coerceIn(0, 100) / 100f).height(10.dp).background(Color(0xFF22D3EE), RoundedCornerShape(8.dp)))
            }
            Spacer(Modifier.height(22.dp))
            // Start resets every counter and the reading before enabling, so each session begins
            // at 20 remaining seconds with no carried-over quality. Stop only clears the flag,
            // which cancels the loop and releases the camera.
            Button(
                onClick = {
                    if (analysisEnabled) {
                        analysisEnabled = false
                    } else {
                        reading = PulseReading()
                        error = null
                        remaining = PULSE_SESSION_SECONDS
                        elapsed = 0
                        qualityTotal = 0
                        qualitySamples = 0
                        analysisEnabled = true
                    }
                },
                colors = ButtonDefaults.buttonColors(containerColor = if (analysisEnabled) Color(0xFF475569) else Color(0xFF0891B2)),
            ) { Text(if (analysisEnabled) "Stop session" else "Start Pulse Focus", color = Color.White) }
        }
        // Errors show below either branch, so permission, camera and timeout messages all appear
        // here.
        error?.let {
            Spacer(Modifier.height(18.dp))
            Text(it, color = Color(0xFFFCA5A5), fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        }
        Spacer(Modifier.height(18.dp))
        Text(
            "Stop immediately if the phone or fingertip feels uncomfortably warm.",
            color = Color(0xFF94A3B8), fontSize = 12.sp, textAlign = TextAlign.Center,
        )
    }
}

@Composable
private fun PulseCameraEffect(
    enabled: Boolean,
    onReading: (PulseReading) -> Unit,
    onError: (String) -> Unit,
) {
    val context = LocalContext.current
    // With no view-tree lifecycle owner, the effect below binds nothing.
    val lifecycleOwner = LocalView.current.findViewTreeLifecycleOwner()
    val currentReading by rememberUpdatedState(onReading)
    val currentError by rememberUpdatedState(onError)
    // Each enable creates a new executor, provider request and `PpgPulseProcessor`, so processor
    // state never carries over between sessions.
    DisposableEffect(enabled, lifecycleOwner) {
        if (!enabled || lifecycleOwner == null) {
            onDispose { }
        } else {
            val mainExecutor = ContextCompat.getMainExecutor(context)
            // A single thread makes the `analyze` calls run one at a time on the shared processor.
            val analyzerExecutor = Executors.newSingleThreadExecutor()
            val cameraFuture = ProcessCameraProvider.getInstance(context)
            val processor = PpgPulseProcessor()
            var cameraProvider: ProcessCameraProvider? = null
            var camera: Camera? = null
            var analysis: ImageAnalysis? = null
            // Shared by the provider listener, the frame callback and `onDispose`. It stops
            // binding or posting readings after the effect has been disposed.
            var stopped = false

            cameraFuture.addListener({
                // If the effect was disposed before the provider became ready, binding is skipped.
                if (stopped) return@addListener
                try {
                    cameraProvider = cameraFuture.get()
                    // Frames that arrive while the analyzer is busy are dropped, and only the
                    // newest one is kept.
                    val useCase = ImageAnalysis.Builder()
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build()
                        .also { imageAnalysis ->
                            imageAnalysis.setAnalyzer(analyzerExecutor) { image ->
                                try {
                                    val value = processor.analyze(image)
                                    // The result is posted to the main thread, where Compose state
                                    // is updated. `stopped` is checked again there because dispose
                                    // may happen in between.
                                    mainExecutor.execute { if (!stopped) currentReading(value) }
                                } catch (_: Exception) {
                                    // Skip frames that fail to analyze.
                                } finally {
                                    // Each frame is closed even on failure, because an unclosed
                                    // image stops CameraX from delivering further frames.
                                    image.close()
                                }
                            }
                        }
                    analysis = useCase
                    // Clears any use cases previously bound on this provider before binding the
                    // analysis use case.
                    cameraProvider?.unbindAll()
                    camera = cameraProvider?.bindToLifecycle(
                        lifecycleOwner,
                        CameraSelector.DEFAULT_BACK_CAMERA,
                        useCase,
                    )
                    // The torch lights the fingertip, so a camera without a flash unit is unbound
                    // and reported. The reported error disables analysis.
                    if (camera?.cameraInfo?.hasFlashUnit() == true) {
                        camera?.cameraControl?.enableTorch(true)
                    } else {
                        cameraProvider?.unbindAll()
                        currentError("This device does not have a compatible rear camera flash.")
                    }
                } catch (_: Exception) {
                    // Covers failures from the provider future or from binding.
                    currentError("The rear camera could not be started. Close other camera apps and retry.")
                }
            }, mainExecutor)

            // Setting `stopped` first blocks late callbacks. Then the analyzer is detached, the
            // torch is turned off, everything is unbound and the analyzer thread is shut down.
            onDispose {
                stopped = true
                analysis?.clearAnalyzer()
                camera?.cameraControl?.enableTorch(false)
                cameraProvider?.unbindAll()
                analyzerExecutor.shutdown()
            }
        }
    }
}
