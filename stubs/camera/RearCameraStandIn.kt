// Rear camera stand-in (test side only, never shipped): a Robolectric shadow of CameraX's
// ProcessCameraProvider, standing in for a phone's rear camera with a torch, with a fingertip held
// over both. This machine has no camera: getInstance yields the process's provider at once, and
// bindToLifecycle gives a camera that has a flash unit. While it is bound with the torch on, the
// analyzer that the app set on its ImageAnalysis (ImageAnalysisStandIn keeps it) gets a YUV frame
// every 33 ms of the main looper's clock: a torch-lit fingertip whose brightness dips with each beat
// of a pulse at [bpm]. Every test sandbox has it: src/test/resources/robolectric.properties names it
// (and ImageAnalysisStandIn) in `shadows`.
package com.dravilin.stubs.camera

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.camera.core.Camera
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.UseCase
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import java.lang.reflect.Proxy
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow

@Implements(ProcessCameraProvider::class)
class RearCameraStandIn {
    private var analyses = emptyList<ImageAnalysis>()
    // Set while the torch is on: it posts the frames on the main looper.
    private var frames: Handler? = null

    // One object is the camera, its info and its control: the app only asks whether it has a flash
    // unit and turns the torch on and off.
    private val camera = Proxy.newProxyInstance(
        javaClass.classLoader,
        arrayOf(Camera::class.java, CameraInfo::class.java, CameraControl::class.java),
    ) { self, method, args ->
        when (method.name) {
            "getCameraInfo", "getCameraControl" -> self
            "hasFlashUnit" -> true
            "enableTorch" -> Futures.immediateVoidFuture().also { torch(args[0] as Boolean) }
            else -> throw UnsupportedOperationException("The camera stand-in has no ${method.name}")
        }
    } as Camera

    // getInstance waits on this while CameraX opens the device's camera service; the stand-in's
    // camera needs no opening.
    @Implementation
    fun initAsync(context: Context): ListenableFuture<Void?> = Futures.immediateVoidFuture()

    @Implementation
    fun unbindAll() {
        torch(false)
        analyses = emptyList()
    }

    @Implementation
    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase): Camera {
        analyses = analyses + useCases.filterIsInstance<ImageAnalysis>()
        return camera
    }

    private fun torch(on: Boolean) {
        frames?.removeCallbacksAndMessages(null)
        frames = if (on) Handler(Looper.getMainLooper()).apply { post(::frame) } else null
    }

    /** Hands the frame of this moment to each bound analyzer, then comes again one frame later. */
    private fun frame() {
        val handler = frames ?: return
        val timestampNs = SystemClock.elapsedRealtimeNanos()
        for (analysis in analyses) {
            val shadow = Shadow.extract<ImageAnalysisStandIn>(analysis)
            val executor = shadow.executor ?: continue
            val analyzer = shadow.analyzer ?: continue
            // A camera that keeps only the latest frame drops frames while the analyzer is busy;
            // the stand-in waits (a second at most) for each frame to be closed instead, so which
            // frames are analyzed does not hang on the analyzer thread's timing.
            val closed = CountDownLatch(1)
            executor.execute { analyzer.analyze(fingertipFrame(timestampNs, bpm, closed::countDown)) }
            closed.await(1, TimeUnit.SECONDS)
        }
        handler.postDelayed(::frame, FRAME_MS)
    }

    companion object {
        /** The pulse when none is set: `-Ddravilin.camera.bpm` for a run, else a resting 72. */
        @JvmField val DEFAULT_BPM: Int = Integer.getInteger("dravilin.camera.bpm", 72)

        /** Beats per minute of the fingertip's pulse; a test that sets it puts [DEFAULT_BPM] back. */
        @JvmStatic var bpm = DEFAULT_BPM

        // About 30 frames a second, as a phone camera's analysis stream.
        private const val FRAME_MS = 33L
    }
}
