// Backend replacement (test side only, never shipped): the lesson, checkpoint, exercise and upload
// paths of EqApiService (the Gurukul profile the journey screens read is in GurukulRoutes.kt).
// Lessons (with their checkpoints) come from the seed's "lessons" table; a user's lesson rows live
// in "userLessons", checkpoint rows in "checkpointProgress" and uploaded exercise photos in
// "exerciseUploads".
// A checkpoint is complete once each part it has is done (its exercise submitted, its quiz passed
// with `score` >= passScore); the first checkpoint is open and each later one opens when the one
// before it is complete. A locked checkpoint answers 403 with the previous checkpoint's id.
package com.dravilin.stubs.backend

import com.google.gson.JsonObject
import java.time.Instant

private const val PASS_SCORE = 70
private const val MAX_PHOTO_BYTES = 10 * 1024 * 1024

fun Router.lessonRoutes() {
    // Registered before lessons/{slug}, which would otherwise take "summary" as a slug.
    route("GET", "lessons/summary") { call -> call.store.table("lessons") }
    route("GET", "lessons/user/my-lessons") { call ->
        val userId = call.user.str("id")!!
        call.store.table("userLessons").filter { it.str("userId") == userId }.map { userLessonView(call.store, it) }
    }
    // The app asks by slug or by id on the same path.
    route("GET", "lessons/{slug}") { call -> lesson(call.store, call.params.getValue("slug")) }
    route("POST", "lessons/{lessonId}/start") { call ->
        val lesson = lesson(call.store, call.params.getValue("lessonId"))
        userLessonView(call.store, userLesson(call.store, call.user.str("id")!!, lesson.str("id")!!))
    }
    route("PATCH", "lessons/{lessonId}/progress") { call ->
        val lesson = lesson(call.store, call.params.getValue("lessonId"))
        val percentage = call.body.get("progressPercentage")?.asInt?.takeIf { it in 0..100 }
            ?: throw ApiException(400, "progressPercentage must be 0 to 100")
        val row = call.store.table("userLessons")
            .find { it.str("userId") == call.user.str("id") && it.str("lessonId") == lesson.str("id") }
            ?: throw ApiException(400, "Start the lesson before saving progress")
        // Progress never goes back.
        row.addProperty("progressPercentage", maxOf(row.int("progressPercentage"), percentage))
        if (percentage == 100 && !row.bool("isCompleted")) {
            row.addProperty("isCompleted", true)
            row.addProperty("completedAt", Instant.now().toString())
        }
        userLessonView(call.store, row)
    }
    route("POST", "lessons/{lessonId}/exercise/complete") { call ->
        val lesson = lesson(call.store, call.params.getValue("lessonId"))
        val userId = call.user.str("id")!!
        if (statuses(call.store, userId, lesson).any { !it.bool("isCompleted") }) {
            throw ApiException(403, "Complete all checkpoints before the lesson exercise")
        }
        val row = userLesson(call.store, userId, lesson.str("id")!!)
        // The reward is paid once; a repeat only returns the row.
        if (!row.bool("isExerciseCompleted")) {
            addYellowCoins(call.user, lesson.int("exerciseRewardCoins"))
            row.addProperty("isExerciseCompleted", true)
            row.addProperty("isCompleted", true)
            row.addProperty("progressPercentage", 100)
            row.addProperty("completedAt", Instant.now().toString())
        }
        userLessonView(call.store, row)
    }
    route("GET", "lessons/{lessonId}/checkpoints/progress") { call ->
        val lesson = lesson(call.store, call.params.getValue("lessonId"))
        val statuses = statuses(call.store, call.user.str("id")!!, lesson)
        val done = statuses.count { it.bool("isCompleted") }
        mapOf(
            "lessonId" to lesson.str("id"),
            "checkpoints" to statuses,
            "completedCount" to done,
            "totalCheckpoints" to statuses.size,
            "progressPercentage" to percentage(done, statuses.size),
            "lessonCompleted" to (statuses.isNotEmpty() && done == statuses.size),
            "lessonRewardCoins" to lesson.int("rewardCoins"),
            "passScore" to PASS_SCORE,
        )
    }
    route("GET", "lessons/{lessonId}/checkpoints/{checkpointId}") { call ->
        val lesson = lesson(call.store, call.params.getValue("lessonId"))
        val userId = call.user.str("id")!!
        val (checkpoint, index) = openCheckpoint(call.store, userId, lesson, call.params.getValue("checkpointId"))
        val statuses = statuses(call.store, userId, lesson)
        mapOf(
            "lesson" to lesson,
            "checkpoint" to checkpoint,
            "status" to statuses[index],
            "checkpoints" to statuses,
            "previousCheckpointId" to statuses.getOrNull(index - 1)?.str("checkpointId"),
            "nextCheckpointId" to statuses.getOrNull(index + 1)?.str("checkpointId"),
            "lessonCompleted" to statuses.all { it.bool("isCompleted") },
            "lessonRewardCoins" to lesson.int("rewardCoins"),
            "passScore" to PASS_SCORE,
            "exerciseSubmitted" to row(call.store, userId, checkpoint).bool("exerciseSubmitted"),
        )
    }
    route("POST", "users/me/exercise-image") { call ->
        val userId = call.user.str("id")!!
        val photo = filePart(call) ?: throw ApiException(400, "file is required")
        if (photo.contentType?.startsWith("image/") != true) throw ApiException(400, "Only images can be uploaded")
        if (photo.size > MAX_PHOTO_BYTES) throw ApiException(413, "Photo must be smaller than 10 MB")
        val id = call.store.newId("upload")
        val url = "/uploads/exercise/$id"
        call.store.table("exerciseUploads") += JsonObject().apply {
            addProperty("id", id)
            addProperty("userId", userId)
            addProperty("url", url)
            addProperty("fileName", photo.fileName)
            addProperty("contentType", photo.contentType)
            addProperty("size", photo.size)
        }
        mapOf("url" to url)
    }
    route("POST", "lessons/{lessonId}/checkpoints/{checkpointId}/exercise/complete") { call ->
        val lesson = lesson(call.store, call.params.getValue("lessonId"))
        val userId = call.user.str("id")!!
        val (checkpoint, index) = openCheckpoint(call.store, userId, lesson, call.params.getValue("checkpointId"))
        if (checkpoint.str("exerciseTitle").isNullOrEmpty()) throw ApiException(400, "This checkpoint has no exercise")
        val row = checkpointRow(call.store, userId, lesson, checkpoint)
        if (row.bool("exerciseSubmitted")) throw ApiException(409, "Exercise already completed")
        // "text", "image" or "both" name the parts the answer must carry.
        val type = checkpoint.str("exerciseType").orEmpty().lowercase()
        val text = call.body.str("submissionText")?.trim().orEmpty()
        val imageUrl = call.body.str("submissionImageUrl")
        if (type in setOf("text", "both") && text.isEmpty()) throw ApiException(400, "submissionText is required")
        if (type in setOf("image", "both") &&
            call.store.table("exerciseUploads").none { it.str("userId") == userId && it.str("url") == imageUrl }
        ) {
            throw ApiException(400, "submissionImageUrl must be a photo you uploaded")
        }
        row.addProperty("exerciseSubmitted", true)
        row.addProperty("submissionText", text)
        row.addProperty("submissionImageUrl", imageUrl)
        val coins = checkpoint.int("exerciseRewardCoins")
        addYellowCoins(call.user, coins)
        // Answering a checkpoint's exercise starts its lesson.
        userLesson(call.store, userId, lesson.str("id")!!)
        val statuses = statuses(call.store, userId, lesson)
        mapOf(
            "message" to "Exercise completed",
            "lessonId" to lesson.str("id"),
            "checkpointId" to checkpoint.str("id"),
            "checkpointCompleted" to statuses[index].bool("isCompleted"),
            "coinsEarned" to coins,
            "progressPercentage" to percentage(statuses.count { it.bool("isCompleted") }, statuses.size),
            "nextCheckpointId" to statuses.getOrNull(index + 1)?.str("checkpointId"),
            "updatedProgress" to call.user.getAsJsonObject("progress"),
        )
    }
}

fun JsonObject.bool(name: String): Boolean = get(name)?.takeUnless { it.isJsonNull }?.asBoolean ?: false

/**
 * The user's row for a checkpoint, made on first use. Another area that records a checkpoint quiz
 * result sets `score` on it; the checkpoint is then complete once its exercise (if any) is in.
 */
fun Store.checkpointRow(userId: String, lessonId: String, checkpointId: String): JsonObject =
    table("checkpointProgress").find {
        it.str("userId") == userId && it.str("lessonId") == lessonId && it.str("checkpointId") == checkpointId
    } ?: JsonObject().apply {
        addProperty("userId", userId)
        addProperty("lessonId", lessonId)
        addProperty("checkpointId", checkpointId)
        table("checkpointProgress") += this
    }

private fun checkpointRow(store: Store, userId: String, lesson: JsonObject, checkpoint: JsonObject) =
    store.checkpointRow(userId, lesson.str("id")!!, checkpoint.str("id")!!)

/** The user's row for a checkpoint, or an empty one when there is none yet. */
private fun row(store: Store, userId: String, checkpoint: JsonObject): JsonObject =
    store.table("checkpointProgress").find { it.str("userId") == userId && it.str("checkpointId") == checkpoint.str("id") }
        ?: JsonObject()

private fun lesson(store: Store, idOrSlug: String): JsonObject =
    store.table("lessons").find { it.str("id") == idOrSlug || it.str("slug") == idOrSlug }
        ?: throw ApiException(404, "Lesson not found")

private fun checkpoints(lesson: JsonObject): List<JsonObject> =
    lesson.getAsJsonArray("checkpoints")?.map { it.asJsonObject }.orEmpty().sortedBy { it.int("displayOrder") }

/** One status per checkpoint in display order, computed from the user's checkpoint rows. */
fun statuses(store: Store, userId: String, lesson: JsonObject): List<JsonObject> {
    var previousDone = true
    return checkpoints(lesson).map { checkpoint ->
        val row = row(store, userId, checkpoint)
        val quizId = checkpoint.getAsJsonArray("quizzes")?.firstOrNull()?.asJsonObject?.str("id")
        val done = (checkpoint.str("exerciseTitle").isNullOrEmpty() || row.bool("exerciseSubmitted")) &&
            (quizId == null || row.int("score") >= PASS_SCORE)
        JsonObject().apply {
            addProperty("checkpointId", checkpoint.str("id"))
            addProperty("quizId", quizId)
            addProperty("displayOrder", checkpoint.int("displayOrder"))
            addProperty("isUnlocked", previousDone)
            addProperty("isCompleted", done)
            addProperty("score", row.int("score"))
            if (!previousDone) addProperty("lockedReason", "Complete the previous checkpoint first.")
        }.also { previousDone = done }
    }
}

/** The checkpoint and its position, or 404; 403 with the previous checkpoint's id while it is locked. */
private fun openCheckpoint(store: Store, userId: String, lesson: JsonObject, checkpointId: String): Pair<JsonObject, Int> {
    val all = checkpoints(lesson)
    val index = all.indexOfFirst { it.str("id") == checkpointId }
    if (index < 0) throw ApiException(404, "Checkpoint not found")
    if (!statuses(store, userId, lesson)[index].bool("isUnlocked")) {
        throw ApiException(
            403,
            "Complete \"${all[index - 1].str("title")}\" before opening this checkpoint.",
            mapOf("lessonId" to lesson.str("id"), "checkpointId" to checkpointId, "previousCheckpointId" to all[index - 1].str("id")),
        )
    }
    return all[index] to index
}

/** The user's row for a lesson; the first call starts the lesson. */
private fun userLesson(store: Store, userId: String, lessonId: String): JsonObject =
    store.table("userLessons").find { it.str("userId") == userId && it.str("lessonId") == lessonId }
        ?: JsonObject().apply {
            addProperty("id", store.newId("ul"))
            addProperty("userId", userId)
            addProperty("lessonId", lessonId)
            addProperty("isCompleted", false)
            addProperty("progressPercentage", 0)
            addProperty("startedAt", Instant.now().toString())
            store.table("userLessons") += this
        }

/** A lesson with checkpoints reports the share of checkpoints complete as its progress. */
private fun userLessonView(store: Store, row: JsonObject): JsonObject {
    val lesson = store.table("lessons").find { it.str("id") == row.str("lessonId") } ?: return row
    val statuses = statuses(store, row.str("userId")!!, lesson)
    if (statuses.isEmpty()) return row
    val done = statuses.count { it.bool("isCompleted") }
    return row.deepCopy().apply {
        addProperty("progressPercentage", percentage(done, statuses.size))
        addProperty("isCompleted", row.bool("isCompleted") || done == statuses.size)
    }
}

private fun percentage(done: Int, total: Int) = if (total == 0) 0 else done * 100 / total

private fun addYellowCoins(user: JsonObject, coins: Int) {
    val progress = user.getAsJsonObject("progress")
    progress.addProperty("yellowCoins", progress.int("yellowCoins") + coins)
}

private class FilePart(val fileName: String?, val contentType: String?, val size: Int)

/** The "file" part of a multipart/form-data body. */
private fun filePart(call: Call): FilePart? {
    val boundary = call.contentType?.substringAfter("boundary=", "")?.trim('"')?.takeIf { it.isNotEmpty() } ?: return null
    // ISO-8859-1 keeps one char per byte, so lengths are byte counts.
    return String(call.raw, Charsets.ISO_8859_1).split("--$boundary").firstNotNullOfOrNull { part ->
        val head = part.substringBefore("\r\n\r\n", "")
        if (!head.contains("name=\"file\"")) return@firstNotNullOfOrNull null
        FilePart(
            fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1),
            contentType = Regex("(?i)content-type: *([^\r\n]+)").find(head)?.groupValues?.get(1)?.trim(),
            size = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").length,
        )
    }
}
