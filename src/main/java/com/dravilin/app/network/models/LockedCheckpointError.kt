package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

// ── Checkpoint API Models ──────────────────────────────────────────────────────

/**
 * Error response when checkpoint is locked (previous not completed)
 */
data class LockedCheckpointError(
    @SerializedName("message")
    val message: String? = null,
    
    @SerializedName("lessonId")
    val lessonId: String? = null,
    
    @SerializedName("checkpointId")
    val checkpointId: String? = null,
    
    @SerializedName("previousCheckpointId")
    val previousCheckpointId: String? = null
)
