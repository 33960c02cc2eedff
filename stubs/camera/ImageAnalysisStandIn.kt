// Part of the rear camera stand-in (test side only, never shipped): a Robolectric shadow of CameraX's
// ImageAnalysis that keeps the analyzer and executor the app sets, for RearCameraStandIn to hand its
// frames to (on a device, binding wires them to the camera's image reader). Every test sandbox has
// it: src/test/resources/robolectric.properties names it in `shadows`.
package com.dravilin.stubs.camera

import androidx.camera.core.ImageAnalysis
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(ImageAnalysis::class)
class ImageAnalysisStandIn {
    var executor: Executor? = null
        private set
    var analyzer: ImageAnalysis.Analyzer? = null
        private set

    @Implementation
    fun setAnalyzer(executor: Executor, analyzer: ImageAnalysis.Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
    }

    @Implementation
    fun clearAnalyzer() {
        executor = null
        analyzer = null
    }
}
