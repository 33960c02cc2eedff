/*
 * Hosts a Compose screen that loads one lesson and its checkpoint progress, then shows either that
 * lesson's exercises or its reading view. The fragment keys a LaunchedEffect on the lesson id or
 * slug. It fetches the lesson, reports it to JourneyFragment, and only then fetches per-checkpoint
 * progress, all into remembered state that drives recomposition. In reading mode, CheckpointMap
 * sorts the checkpoints and joins them to their statuses by id. It draws a summary header and
 * progress bar, then alternating CheckpointMapNode rows (number stone plus CheckpointInfoCard)
 * linked by CheckpointConnector curves. CheckpointRow is a list-style row that applies a similar
 * unlock default to one checkpoint.
 */
package com.dravilin.app.ui.lessons

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Quiz
import androidx.compose.material.icons.rounded.SportsEsports
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.dravilin.app.R
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.CheckpointStatus
import com.dravilin.app.network.models.Lesson
import com.dravilin.app.network.models.LessonCheckpoint
import com.dravilin.app.network.models.LessonCheckpointProgressResponse
import com.dravilin.app.network.models.LessonProgressRequest
import com.dravilin.app.ui.common.InfoCard
import com.dravilin.app.ui.common.DravilinLazyScreen
import com.dravilin.app.ui.common.dravilinBorder
import com.dravilin.app.ui.common.dravilinCardBg
import com.dravilin.app.ui.common.dravilinMuted
import com.dravilin.app.ui.common.dravilinText
import com.dravilin.app.ui.common.resolveGameTitle
import com.dravilin.app.ui.common.safeText
import com.dravilin.app.ui.journey.JourneyFragment
import kotlin.comparisons.compareBy
import kotlinx.coroutines.launch

// Single lesson reader
class LessonDetailFragment : Fragment() {
    /**
     * Returns a ComposeView, so the whole screen, its network calls and its navigation live inside
     * setContent. The remembered state below lasts only as long as that composition, so a
     * recreated view starts empty and loads again.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                val coroutineScope = rememberCoroutineScope()
                // Both keys are read from the fragment arguments on every recomposition; either
                // one may be absent.
                val slug = arguments?.getString("slug")
                val argsLessonId = arguments?.getString("lessonId")
                
                // Null until the first successful response; every lesson?.x read below falls back
                // to default text or an empty list while it is null.
                var lesson by remember { mutableStateOf<Lesson?>(null) }
                // Progress is loaded separately and can stay null even when the lesson loaded, for
                // example after a failed progress call; the map then treats every checkpoint as
                // having no status.
                var checkpointProgress by remember { mutableStateOf<LessonCheckpointProgressResponse?>(null) }
                // Set only by the Mark Lesson Complete flow and shown as a Progress card in
                // reading mode.
                var statusMessage by remember { mutableStateOf<String?>(null) }
                // Passed to DravilinLazyScreen; set by any failed load and never cleared within
                // this composition.
                var loadError by remember { mutableStateOf<String?>(null) }
                // A lesson id takes precedence over the slug
                val lessonKey = if (argsLessonId.isNullOrBlank()) slug else argsLessonId

                // Keyed on lessonKey, so the load runs once per distinct key and is cancelled and
                // restarted if the key changes.
                LaunchedEffect(lessonKey) {
                    // With neither argument set, nothing is requested and the screen keeps its
                    // fallback texts.
                    if (lessonKey.isNullOrBlank()) {
                        return@LaunchedEffect
                    }
                    try {
                        // The same endpoint is called whichever argument supplied the key.
                        val response = RetrofitClient.eqApi.getLessonBySlug(lessonKey)
                        if (response.isSuccessful) {
                            lesson = response.body()
                            // Only a non-null body is reported; its category, mode, order and id
                            // go to JourneyFragment.updateActiveSelection before progress is
                            // requested.
                            lesson?.let { loadedLesson ->
                                JourneyFragment.updateActiveSelection(
                                    category = loadedLesson.category,
                                    modeId = loadedLesson.modeId,
                                    displayOrder = loadedLesson.displayOrder,
                                    lessonId = loadedLesson.id
                                )
                            }
                            // Prefers the id from the loaded body and falls back to the argument,
                            // so a lesson opened only by slug can still fetch progress once the
                            // body carries an id.
                            val resolvedLessonId = lesson?.id ?: argsLessonId
                            // Progress is requested only after the lesson call succeeded; a failed
                            // lesson call never reaches this point.
                            if (!resolvedLessonId.isNullOrBlank()) {
                                val progressResponse = RetrofitClient.eqApi.getLessonCheckpointProgress(resolvedLessonId)
                                if (progressResponse.isSuccessful) {
                                    checkpointProgress = progressResponse.body()
                                } else {
                                    // A 401 gets the re-login hint; any other failure keeps the
                                    // lesson visible and reports the HTTP message instead.
                                    loadError = if (progressResponse.code() == 401) {
                                        "Session expired or unauthorized. Please log out from the menu and log back in."
                                    } else {
                                        "Could not load checkpoint progress: ${progressResponse.message()}"
                                    }
                                }
                            }
                        } else {
                            // Same 401 handling as the progress call; other codes include the
                            // numeric status, for example "(Error 404)".
                            loadError = if (response.code() == 401) {
                                "Session expired or unauthorized. Please log out from the menu and log back in."
                            } else {
                                "Lesson detail could not be loaded (Error ${response.code()})."
                            }
                        }
                    } catch (e: Exception) {
                        // Any thrown exception, such as a network or parsing failure, collapses to
                        // one generic message.
                        loadError = "Lesson detail could not be loaded."
                    }
                }

                // Chooses between the two layouts below: exercise list when true, lesson reader
                // otherwise; a missing argument counts as false.
                val openExercise = arguments?.getBoolean("openExercise") == true
                // All later lists start from this; a lesson without checkpoints yields an empty
                // list rather than null.
                val checkpoints = lesson?.checkpoints.orEmpty()
                // Only checkpoints with a non-blank exercise title appear in exercise mode.
                val exerciseCheckpoints = checkpoints.filter { !it.exerciseTitle.isNullOrBlank() }
                // Controls the single lesson-level exercise card shown above the checkpoint
                // exercises.
                val showStandaloneExercise = !lesson?.exerciseTitle.isNullOrEmpty()
                
                // For a lesson titled "Calm", exercise mode shows "Calm - Exercises"; before the
                // lesson loads it shows "Lesson - Exercises".
                val headerTitle = if (openExercise) {
                    "${safeText(lesson?.title, "Lesson")} - Exercises"
                } else {
                    safeText(lesson?.title, "Lesson Detail")
                }
                // Exercise mode describes the list; reading mode shows the lesson description or a
                // placeholder.
                val headerSubtitle = if (openExercise) {
                    "All reflection exercises for ${safeText(lesson?.title, "Lesson")}."
                } else {
                    safeText(lesson?.description, "Read a lesson and save progress.")
                }

                // The trailing lambda adds rows with item and items, so every card below is one
                // lazy row.
                DravilinLazyScreen(
                    title = headerTitle,
                    subtitle = headerSubtitle,
                    error = loadError
                ) {
                    // Exercise mode: optional lesson exercise, one card per checkpoint exercise,
                    // then a back button.
                    if (openExercise) {
                        if (showStandaloneExercise) {
                            // Shows the lesson-level exercise with its coin reward, using the same
                            // accent as the checkpoint exercise cards.
                            item {
                                InfoCard(
                                    title = "🧘 Lesson Exercise: ${lesson?.exerciseTitle.orEmpty()}",
                                    body = "${lesson?.exerciseDescription.orEmpty()}\nReward: ${lesson?.exerciseRewardCoins} Coins",
                                    accent = Color(0xFFEC5B13)
                                )
                            }
                        }

                        // Each card's title carries the checkpoint's own displayOrder, not its
                        // position in this filtered list.
                        if (exerciseCheckpoints.isNotEmpty()) {
                            items(exerciseCheckpoints) { checkpoint ->
                                InfoCard(
                                    title = "🧘 CP ${checkpoint.displayOrder}: ${checkpoint.exerciseTitle.orEmpty()}",
                                    body = "${checkpoint.exerciseDescription.orEmpty()}\nReward: ${checkpoint.exerciseRewardCoins} Coins",
                                    accent = Color(0xFFEC5B13),
                                    trailing = {
                                        Button(
                                            onClick = {
                                                val resolvedLessonId = lesson?.id ?: argsLessonId
                                                val checkpointId = checkpoint.id
                                                if (!resolvedLessonId.isNullOrBlank() && !checkpointId.isNullOrBlank()) {
                                                    // The checkpoint detail destination receives both
                                                    // ids; when either is blank the Start Exercise
                                                    // button does nothing.
                                                    val navArgs = Bundle().apply {
                                                        putString("lessonId", resolvedLessonId)
                                                        putString("checkpointId", checkpointId)
                                                    }
                                                    // Routes to the checkpoint detail destination with
                                                    // the lesson and checkpoint ids.
                                                    findNavController().navigate(R.id.nav_checkpoint_detail, navArgs)
                                                }
                                            },
                                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFEC5B13)),
                                            shape = RoundedCornerShape(8.dp)
                                        ) {
                                            // Starting an exercise opens the same checkpoint
                                            // detail screen that the map nodes open.
                                            Text("Start Exercise", fontWeight = FontWeight.Bold)
                                        }
                                    }
                                )
                            }
                        } else if (lesson?.exerciseTitle.isNullOrEmpty()) {
                            // Reached only when no checkpoint has an exercise and the lesson has
                            // no exercise title, so the empty notice never appears next to any
                            // exercise card.
                            item {
                                InfoCard(
                                    title = "🧘 No Exercises Configured",
                                    body = "This lesson does not have any checkpoint exercises and no standalone exercise task.",
                                    accent = Color(0xFF42A5F5)
                                )
                            }
                        }

                        // Always shown in exercise mode, after the exercise cards or the empty
                        // notice.
                        item {
                            // Separates the back button from the last card.
                            Spacer(modifier = Modifier.height(16.dp))
                            // Pops back to the previous destination, which the label names as the
                            // lesson.
                            Button(
                                onClick = { findNavController().navigateUp() },
                                modifier = Modifier.fillMaxWidth(),
                                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF475569)),
                                shape = RoundedCornerShape(8.dp)
                            ) {
                                // Labels the pop as a return to the lesson.
                                Text("Back to Lesson", fontWeight = FontWeight.Bold)
                            }
                        }
                    } else {
                        // Reading mode always starts with the lesson content card, or with a hint
                        // when no content has loaded.
                        item {
                            InfoCard(
                                title = "📖 LESSON MATERIAL",
                                body = safeText(lesson?.content, "Open this screen with a lesson slug to load live lesson content."),
                                accent = androidx.compose.ui.graphics.Color(0xFF2563EB)
                            )
                        }

                        // Appears only after the Mark Lesson Complete button has set a message,
                        // including error text.
                        if (!statusMessage.isNullOrBlank()) {
                            item {
                                // Shows the success text, the server's error body, or the local
                                // fallback.
                                InfoCard(
                                    title = "Progress",
                                    body = statusMessage.orEmpty(),
                                    accent = androidx.compose.ui.graphics.Color(0xFF16A34A)
                                )
                            }
                        }

                        // Lessons with checkpoints get the map and a back button; lessons without
                        // them get the manual completion button instead, so the two never appear
                        // together.
                        if (checkpoints.isNotEmpty()) {
                            item {
                                // Heading row placed directly above the map card.
                                Text("Lesson Checkpoints", fontWeight = FontWeight.Bold)
                            }
                            // The map is a single lazy row, so all of its nodes are composed
                            // together rather than lazily.
                            item {
                                // Statuses come from the separately loaded progress; until it
                                // arrives, CheckpointMap falls back to unlocking only the first
                                // checkpoint.
                                CheckpointMap(
                                    checkpoints = checkpoints,
                                    statuses = checkpointProgress?.checkpoints.orEmpty(),
                                    onOpen = { checkpoint ->
                                        val resolvedLessonId = lesson?.id ?: argsLessonId
                                        val checkpointId = checkpoint.id
                                        if (!checkpointId.isNullOrBlank() && !resolvedLessonId.isNullOrBlank()) {
                                            // Same argument contract as the exercise button: both
                                            // ids are required or the tap is ignored.
                                            val navArgs = Bundle().apply {
                                                putString("lessonId", resolvedLessonId)
                                                putString("checkpointId", checkpointId)
                                            }
                                            // Opens the checkpoint detail destination with both
                                            // ids.
                                            findNavController().navigate(R.id.nav_checkpoint_detail, navArgs)
                                        }
                                    },
                                    onPlayGame = { gameModeId ->
                                        val navArgs = Bundle().apply { putString("gameModeId", gameModeId) }
                                        findNavController().navigate(R.id.nav_games, navArgs)
                                    }
                                )
                            }
                            // Closes the map branch with a back button.
                            item {
                                // Separates the back button from the map card.
                                Spacer(modifier = Modifier.height(16.dp))
                                // Pops back to the previous destination, which the label names as
                                // the journey map.
                                Button(
                                    onClick = { findNavController().navigateUp() },
                                    modifier = Modifier.fillMaxWidth(),
                                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF475569)),
                                    shape = RoundedCornerShape(8.dp)
                                ) {
                                    // Labels the pop as a return to the journey map.
                                    Text("Back to Journey Map", fontWeight = FontWeight.Bold)
                                }
                            }
                        } else {
                            // Shown only for lessons with no checkpoints.
                            item {
                                // Separates the completion button from the cards above.
                                Spacer(modifier = Modifier.height(12.dp))
                                // Sends a completion update for the resolved lesson id and reports
                                // the outcome through statusMessage.
                                Button(
                                    onClick = {
                                        val resolvedLessonId = lesson?.id ?: argsLessonId
                                        if (!resolvedLessonId.isNullOrBlank()) {
                                            // Runs in the composition's scope, so the request is
                                            // cancelled if the view leaves composition before it
                                            // returns.
                                            coroutineScope.launch {
                                                // Every outcome ends in a statusMessage update,
                                                // which adds or refreshes the Progress card.
                                                try {
                                                    // Sends the update for the resolved lesson id.
                                                    val progressResponse = RetrofitClient.eqApi.updateLessonProgress(
                                                        lessonId = resolvedLessonId,
                                                        request = LessonProgressRequest(progressPercentage = 100)
                                                    )
                                                    // Success shows a fixed confirmation; failure shows
                                                    // the raw error body when present, otherwise the
                                                    // fallback hint.
                                                    statusMessage = if (progressResponse.isSuccessful) {
                                                        "Lesson marked complete."
                                                    } else {
                                                        // The body is read once here as plain text and shown
                                                        // as is.
                                                        progressResponse.errorBody()?.string() ?: "Start the lesson before saving completion."
                                                    }
                                                } catch (e: Exception) {
                                                    // A thrown exception shows the same hint as an empty
                                                    // error body.
                                                    statusMessage = "Start the lesson before saving completion."
                                                }
                                            }
                                        } else {
                                            // Without any id, no request is made and the message
                                            // explains why.
                                            statusMessage = "No lesson ID available."
                                        }
                                    },
                                    modifier = Modifier.fillMaxWidth(),
                                    shape = RoundedCornerShape(8.dp)
                                ) {
                                    // Button label for the completion request.
                                    Text("Mark Lesson Complete", fontWeight = FontWeight.Bold)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Compose checkpoint track for a lesson.
 */
@Composable
fun CheckpointMap(
    checkpoints: List<LessonCheckpoint>,
    statuses: List<CheckpointStatus>,
    onOpen: (LessonCheckpoint) -> Unit,
    onPlayGame: (String?) -> Unit,
) {
    // Orders by displayOrder, breaking ties by title, with a null title sorting as empty.
    // Positions in this list, not displayOrder values, drive numbering, sides and the
    // first-unlocked default.
    val sorted = checkpoints.sortedWith(compareBy({ it.displayOrder }, { it.title.orEmpty() }))
    // Indexes statuses by checkpoint id; if two statuses share an id, the later one wins.
    val statusById = statuses.associateBy { it.checkpointId }
    // A checkpoint counts as done only when its status exists and says completed; one without a
    // status never counts.
    val completedCount = sorted.count { statusById[it.id]?.isCompleted == true }
    // Completed checkpoints are a subset of sorted, so this is never below zero; the floor only
    // guards that arithmetic.
    val remainingCount = (sorted.size - completedCount).coerceAtLeast(0)
    // With 2 of 5 completed the bar gets 0.4; an empty list gives 0 rather than dividing by zero.
    val progress = if (sorted.isEmpty()) 0f else completedCount.toFloat() / sorted.size.toFloat()
    // Container fill and border each switch with the system dark theme.
    val containerBackground = Color(if (isSystemInDarkTheme()) 0xFF153A35 else 0xFFEAF6E8)
    val containerBorder = Color(if (isSystemInDarkTheme()) 0xFF2B5B52 else 0xFFC8E5C5)

    // Outer card holding the header, progress bar and node track.
    Card(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = containerBackground),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
        border = BorderStroke(1.dp, containerBorder),
    ) {
        // Header row, spacer, progress bar, then one node per checkpoint with a connector between
        // neighbours.
        Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 18.dp)) {
            // Summary text on the left, remaining-count badge on the right.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Takes the free width so the badge keeps its natural size.
                Column(Modifier.weight(1f)) {
                    // Section label whose colour follows the dark theme.
                    Text(
                        "CHECKPOINT MAP",
                        color = Color(if (isSystemInDarkTheme()) 0xFF86EFAC else 0xFF166534),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.ExtraBold,
                        letterSpacing = 1.2.sp,
                    )
                    // Separates the label from the count.
                    Spacer(Modifier.height(4.dp))
                    // For example "2 of 5 completed".
                    Text(
                        "$completedCount of ${sorted.size} completed",
                        color = dravilinText,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                // Badge showing how many checkpoints are still open.
                Card(
                    shape = RoundedCornerShape(14.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = when {
                            // The badge switches to the completed colour once nothing is left,
                            // which includes an empty list.
                            remainingCount == 0 -> Color(0xFF16A34A)
                            else -> Color(0xFFEC5B13)
                        },
                    ),
                ) {
                    // Count stacked over the LEFT caption and centred.
                    Column(Modifier.padding(horizontal = 14.dp, vertical = 8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        // The remaining count, for example "3".
                        Text(
                            remainingCount.toString(),
                            color = Color.White,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.ExtraBold,
                        )
                        // Caption under the count, drawn slightly translucent.
                        Text(
                            "LEFT",
                            color = Color.White.copy(alpha = 0.86f),
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 0.8.sp,
                        )
                    }
                }
            }
            // Separates the header from the progress bar.
            Spacer(Modifier.height(14.dp))
            // Fed through a lambda, so the bar reads progress at draw time.
            LinearProgressIndicator(
                progress = { progress },
                modifier = Modifier.fillMaxWidth().height(8.dp),
                color = Color(0xFF22C55E),
                trackColor = Color(if (isSystemInDarkTheme()) 0xFF315D55 else 0xFFD5E8C8),
            )
            // Separates the bar from the first node.
            Spacer(Modifier.height(18.dp))

            sorted.forEachIndexed { index, checkpoint ->
                val status = statusById[checkpoint.id]
                // A server status decides unlocking; without one only the first sorted checkpoint
                // is unlocked. With no statuses at all, node 1 is open and the rest are locked.
                val unlocked = status?.isUnlocked ?: (index == 0)
                // Missing status means not completed.
                val completed = status?.isCompleted == true
                // Alternates sides: index 0 left, 1 right, 2 left, and so on.
                val nodeOnRight = index % 2 == 1
                // The shown number is position plus one, so a list with displayOrders 3, 7 and 9
                // shows 1, 2 and 3.
                CheckpointMapNode(
                    checkpoint = checkpoint,
                    checkpointNumber = index + 1,
                    totalCheckpoints = sorted.size,
                    isUnlocked = unlocked,
                    isCompleted = completed,
                    nodeOnRight = nodeOnRight,
                    onOpen = { onOpen(checkpoint) },
                    onPlayGame = onPlayGame,
                )
                // Connectors go only between nodes, so n checkpoints draw n minus 1 curves.
                if (index < sorted.lastIndex) {
                    // Each curve runs from this node's side to the opposite side, where the next
                    // node sits, and is coloured by this node's completion.
                    CheckpointConnector(
                        startsOnRight = nodeOnRight,
                        endsOnRight = !nodeOnRight,
                        isCompleted = completed,
                    )
                }
            }
        }
    }
}

/**
 * Lays out one checkpoint as a number stone beside an info card, with state-dependent colours and
 * label, and mirrors the pair when nodeOnRight is set.
 */
@Composable
private fun CheckpointMapNode(
    checkpoint: LessonCheckpoint,
    checkpointNumber: Int,
    totalCheckpoints: Int,
    isUnlocked: Boolean,
    isCompleted: Boolean,
    nodeOnRight: Boolean,
    onOpen: () -> Unit,
    onPlayGame: (String?) -> Unit,
) {
    // Completion outranks unlock state, so a completed node uses the completed colour even if its
    // status is not marked unlocked.
    val nodeFill = when {
        isCompleted -> Color(0xFF16A34A)
        isUnlocked -> Color(0xFFEC5B13)
        else -> Color(0xFF64748B)
    }
    // Border colours follow the same completed, unlocked, locked priority as the fill.
    val nodeBorder = when {
        isCompleted -> Color(0xFF86EFAC)
        isUnlocked -> Color(0xFFFED7AA)
        else -> Color(0xFFCBD5E1)
    }
    // Every unlocked, incomplete node is labelled CURRENT, so several can carry it at once.
    val statusLabel = when {
        isCompleted -> "COMPLETED"
        isUnlocked -> "CURRENT"
        else -> "LOCKED"
    }

    // Drawn at zIndex 2, above the connector canvases at zIndex 1 in the same column.
    Row(
        Modifier.fillMaxWidth().zIndex(2f),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Card first, then stone, so the stone sits at the right edge on odd positions.
        if (nodeOnRight) {
            // The card takes the remaining width through weight, leaving the stone its fixed size.
            CheckpointInfoCard(
                checkpoint = checkpoint,
                checkpointNumber = checkpointNumber,
                totalCheckpoints = totalCheckpoints,
                isUnlocked = isUnlocked,
                isCompleted = isCompleted,
                statusLabel = statusLabel,
                statusColor = nodeFill,
                modifier = Modifier.weight(1f),
                onOpen = onOpen,
                onPlayGame = onPlayGame,
            )
            // Stone placed after the card, at the right edge.
            CheckpointNumberStone(
                number = checkpointNumber,
                isCompleted = isCompleted,
                isUnlocked = isUnlocked,
                fillColor = nodeFill,
                borderColor = nodeBorder,
                onClick = onOpen,
            )
        } else {
            // Stone first on even positions, at the left edge.
            CheckpointNumberStone(
                number = checkpointNumber,
                isCompleted = isCompleted,
                isUnlocked = isUnlocked,
                fillColor = nodeFill,
                borderColor = nodeBorder,
                onClick = onOpen,
            )
            // Card fills the width left of the stone's fixed size.
            CheckpointInfoCard(
                checkpoint = checkpoint,
                checkpointNumber = checkpointNumber,
                totalCheckpoints = totalCheckpoints,
                isUnlocked = isUnlocked,
                isCompleted = isCompleted,
                statusLabel = statusLabel,
                statusColor = nodeFill,
                modifier = Modifier.weight(1f),
                onOpen = onOpen,
                onPlayGame = onPlayGame,
            )
        }
    }
}

/**
 * Draws the round numbered marker with a small status badge on its corner; taps open the
 * checkpoint only when it is unlocked.
 */
@Composable
private fun CheckpointNumberStone(
    number: Int,
    isCompleted: Boolean,
    isUnlocked: Boolean,
    fillColor: Color,
    borderColor: Color,
    onClick: () -> Unit,
) {
    // The outer 74dp box is larger than the 64dp circle, which leaves room for the corner badge;
    // it is also the tap target, disabled while locked.
    Box(
        Modifier
            .size(74.dp)
            .zIndex(5f)
            .clickable(enabled = isUnlocked, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The filled, bordered circle holding the number.
        Box(
            Modifier
                .size(64.dp)
                .align(Alignment.Center)
                .zIndex(1f)
                .background(fillColor, CircleShape)
                .border(4.dp, borderColor, CircleShape),
            contentAlignment = Alignment.Companion.Center,
        ) {
            // The position number shown in white.
            Text(
                text = number.toString(),
                color = Color.Companion.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.Companion.ExtraBold,
            )
        }
        // Badge pinned to the top-right corner and nudged 2dp outward, drawn at zIndex 10 so it
        // stays on top of the circle.
        Box(
            Modifier
                .align(Alignment.Companion.TopEnd)
                .offset(x = 2.dp, y = (-2).dp)
                .zIndex(10f)
                .size(24.dp)
                .background(
                    color = when {
                        // Badge background uses the same completed, unlocked, locked priority as
                        // the node colours.
                        isCompleted -> Color(0xFF14532D)
                        isUnlocked -> Color(0xFF9A3412)
                        else -> Color(0xFF334155)
                    },
                    shape = CircleShape,
                )
                .border(2.dp, borderColor, CircleShape),
            contentAlignment = Alignment.Companion.Center,
        ) {
            // Check, play or lock icon matching the state; it has no content description.
            Icon(
                imageVector = when {
                    // Completion wins over unlock state here too.
                    isCompleted -> Icons.Rounded.Check
                    isUnlocked -> Icons.Rounded.PlayArrow
                    else -> Icons.Rounded.Lock
                },
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = Color.White,
            )
        }
    }
}

/**
 * Shows the checkpoint's position, status, title, description and quiz or game hints; the whole
 * card opens the checkpoint only when unlocked.
 */
@Composable
private fun CheckpointInfoCard(
    checkpoint: LessonCheckpoint,
    checkpointNumber: Int,
    totalCheckpoints: Int,
    isUnlocked: Boolean,
    isCompleted: Boolean,
    statusLabel: String,
    statusColor: Color,
    modifier: Modifier,
    onOpen: () -> Unit,
    onPlayGame: (String?) -> Unit,
) {
    // Unlocked cards are clickable, raised by 3dp and outlined in a translucent status colour;
    // locked ones are flat with the plain border.
    Card(
        modifier = modifier.clickable(enabled = isUnlocked, onClick = onOpen),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = dravilinCardBg),
        elevation = CardDefaults.cardElevation(defaultElevation = if (isUnlocked) 3.dp else 0.dp),
        border = BorderStroke(1.dp, if (isUnlocked) statusColor.copy(alpha = 0.55f) else dravilinBorder),
    ) {
        // Header row, title, optional description, then an optional quiz and game row.
        Column(Modifier.padding(13.dp)) {
            // Position text on the left, status icon and label on the right.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // For example "CHECKPOINT 2 OF 5".
                Text(
                    text = "CHECKPOINT $checkpointNumber OF $totalCheckpoints",
                    color = dravilinMuted,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 0.5.sp,
                )
                // Status icon and label, tinted with the node fill colour.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Same icon choice as the stone's badge.
                    Icon(
                        imageVector = when {
                            // Completion wins over unlock state, as on the stone.
                            isCompleted -> Icons.Rounded.Check
                            isUnlocked -> Icons.Rounded.PlayArrow
                            else -> Icons.Rounded.Lock
                        },
                        contentDescription = null,
                        modifier = Modifier.size(13.dp),
                        tint = statusColor,
                    )
                    // Small gap between icon and label.
                    Spacer(Modifier.width(3.dp))
                    // The COMPLETED, CURRENT or LOCKED label.
                    Text(
                        statusLabel,
                        color = statusColor,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.ExtraBold,
                    )
                }
            }
            // Separates the header from the title.
            Spacer(Modifier.height(6.dp))
            // Title clipped to two lines with an ellipsis; a null title shows as empty.
            Text(
                text = checkpoint.title.orEmpty(),
                color = dravilinText,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Companion.Ellipsis,
                maxLines = 2,
            )

            // Skipped entirely, spacer included, when the description is null or blank.
            checkpoint.description?.takeIf { it.isNotBlank() }?.let { description ->
                    Spacer(Modifier.height(3.dp))
                    // Muted description, also clipped to two lines.
                    Text(
                        text = description,
                        color = dravilinMuted,
                        fontSize = 11.sp,
                        lineHeight = 15.sp,
                        overflow = TextOverflow.Companion.Ellipsis,
                        maxLines = 2,
                    )
                }

            // A quiz hint needs a non-empty quiz list; a game button needs a non-blank game mode
            // id.
            val hasQuiz = !checkpoint.quizzes.isNullOrEmpty()
            // Only a non-blank id shows the Play button.
            val hasGame = !checkpoint.gameModeId.isNullOrBlank()
            // With neither, the bottom row and its spacer are omitted.
            if (hasQuiz || hasGame) {
                // Separates the hints row from the text above.
                Spacer(Modifier.height(9.dp))
                // Quiz hint on the left, Play button on the right.
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Shows the quiz hint, greyed while locked.
                    if (hasQuiz) {
                        // Quiz icon beside its label.
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Quiz icon, tinted only while unlocked.
                            Icon(
                                imageVector = Icons.Rounded.Quiz,
                                contentDescription = null,
                                modifier = Modifier.size(15.dp),
                                tint = if (isUnlocked) Color(0xFF2563EB) else dravilinMuted,
                            )
                            // Gap between icon and label.
                            Spacer(Modifier.width(4.dp))
                            // Completed checkpoints offer a review, others show the quiz as ready.
                            Text(
                                if (isCompleted) "Review quiz" else "Quiz ready",
                                color = if (isUnlocked) dravilinText else dravilinMuted,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Medium,
                            )
                        }
                    } else {
                        // Placeholder when there is no quiz, so SpaceBetween still pushes the Play
                        // button to the right edge.
                        Spacer(Modifier.width(1.dp))
                    }

                    // Play launches the checkpoint's game mode and is disabled while the
                    // checkpoint is locked.
                    if (hasGame) {
                        // The button itself is disabled while locked; tapping it passes the
                        // checkpoint's game mode id to onPlayGame.
                        TextButton(
                            onClick = { onPlayGame(checkpoint.gameModeId) },
                            enabled = isUnlocked,
                            contentPadding = PaddingValues(horizontal = 7.dp, vertical = 0.dp),
                        ) {
                            // The only icon in this card that carries a content description.
                            Icon(
                                imageVector = Icons.Rounded.SportsEsports,
                                contentDescription = "Play checkpoint game",
                                modifier = Modifier.size(16.dp),
                                tint = if (isUnlocked) Color(0xFFA855F7) else dravilinMuted,
                            )
                            // Gap between icon and text.
                            Spacer(Modifier.width(4.dp))
                            // Label greyed out together with the icon when locked.
                            Text(
                                "Play",
                                color = if (isUnlocked) Color(0xFFA855F7) else dravilinMuted,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws the S-shaped track from one node's side to the next node's side.
 */
@Composable
private fun CheckpointConnector(
    startsOnRight: Boolean,
    endsOnRight: Boolean,
    isCompleted: Boolean,
) {
    // The wide base stroke depends only on the theme; the narrow inner stroke depends on whether
    // the upper node is completed.
    val inactiveTrack = Color(if (isSystemInDarkTheme()) 0xFF0B2824 else 0xFFA3C58F)
    // Completed connectors get the same colour as the progress bar.
    val activeTrack = Color(if (isCompleted) 0xFF22C55E else 0xFFF0C98B)
    // Fixed 44dp height across the full width, drawn at zIndex 1 so the node rows stay on top.
    Canvas(Modifier.fillMaxWidth().height(44.dp).zIndex(1f)) {
        // Endpoints sit 12 percent in from either edge; on a 300px-wide canvas that is x = 264 for
        // the right side and 36 for the left.
        val startX = size.width * if (startsOnRight) 0.88f else 0.12f
        // Ends on the opposite side to the start for each connector CheckpointMap draws.
        val endX = size.width * if (endsOnRight) 0.88f else 0.12f
        // One path is shared by both strokes so the inner line stays centred on the base.
        val path = Path().apply {
            // Starts at the top edge above the upper node's side.
            moveTo(startX, 0f)
            // Control points keep the start x until 45 percent of the height and the end x from 55
            // percent, producing a vertical start, a crossing in the middle and a vertical end.
            cubicTo(
                startX,
                size.height * 0.45f,
                endX,
                size.height * 0.55f,
                endX,
                size.height,
            )
        }
        // Base stroke drawn first at 14dp so the 7dp stroke shows as a line within it.
        drawPath(
            path = path,
            color = inactiveTrack,
            style = Stroke(
                width = 14.dp.toPx(),
                cap = StrokeCap.Companion.Round,
            ),
        )
        // Inner stroke with the same round caps, drawn over the base.
        drawPath(
            path = path,
            color = activeTrack,
            style = Stroke(
                width = 7.dp.toPx(),
                cap = StrokeCap.Companion.Round,
            ),
        )
    }
}

/**
 * Renders one checkpoint as a list row: a status dot, title and description, a quiz card with an
 * action button, and an optional game card.
 */
@Composable
public fun CheckpointRow(
    cp: LessonCheckpoint,
    cpStatus: CheckpointStatus?,
    onOpen: () -> Unit,
    onPlayGame: (String?) -> Unit,
) {
    // A missing status means not completed.
    val completed = cpStatus?.isCompleted == true
    // Without a status, only the checkpoint whose displayOrder is 1 counts as unlocked; this keys
    // on the stored order, unlike CheckpointMap, which uses sorted position.
    val unlocked = cpStatus?.isUnlocked ?: (cp.displayOrder == 1)

    // Completion outranks the locked check, so a completed checkpoint shows the completed dot
    // whatever its unlock flag says.
    val dotColor = when {
        completed -> Color(0xFF16A34A)
        !unlocked -> Color(0xFF64748B)
        else -> Color(0xFFEC4899)
    }

    // Button text follows the same priority: Review, then Locked, then Open Checkpoint.
    val actionText = when {
        completed -> "Review"
        !unlocked -> "Locked 🔒"
        else -> "Open Checkpoint"
    }

    // Button colour follows the same priority as the text.
    val actionColor = when {
        completed -> Color(0xFF16A34A)
        !unlocked -> Color(0xFF475569)
        else -> Color(0xFFEC4899)
    }

    // Dot column on the left, content column taking the rest.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Dot column, nudged down to line up with the title text.
        Column(
            modifier = Modifier.padding(top = 4.dp, end = 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The very large corner radius on a 12dp box draws the dot as a circle.
            Box(
                Modifier
                    .size(12.dp)
                    .background(dotColor, RoundedCornerShape(999.dp))
            )
        }

        // Content column that fills the remaining width.
        Column(Modifier.weight(1f)) {
            // Title; a null value shows as empty.
            Text(
                text = cp.title.orEmpty(),
                color = dravilinText,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
            // Gap between title and description.
            Spacer(Modifier.height(2.dp))
            // Description; unlike the map card it is neither clipped nor hidden when blank.
            Text(
                text = cp.description.orEmpty(),
                color = dravilinMuted,
                fontSize = 13.sp,
                lineHeight = 18.sp,
            )

            // Separates the text from the quiz card.
            Spacer(Modifier.height(8.dp))
            // The quiz card is always shown, even when the checkpoint has no quizzes.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(containerColor = dravilinCardBg),
                border = BorderStroke(1.dp, dravilinBorder),
            ) {
                // Quiz name on the left, action button on the right.
                Row(
                    modifier = Modifier.padding(12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Uses the first quiz's title and falls back to "Concept Quiz" when the list
                    // is null or empty or that title is null.
                    val quizTitle = cp.quizzes?.firstOrNull()?.title ?: "Concept Quiz"
                    // Weighted so a long quiz title wraps instead of pushing the button out.
                    Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                        // Leading emoji marking the quiz.
                        Text("📝", fontSize = 16.sp)
                        // Gap between emoji and title.
                        Spacer(Modifier.width(8.dp))
                        // The chosen quiz title.
                        Text(
                            text = quizTitle,
                            color = dravilinText,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Medium,
                        )
                    }
                    // Gap between the title block and the button.
                    Spacer(Modifier.width(8.dp))
                    // Calls onOpen with the colour and text chosen above; no enabled flag is
                    // passed.
                    Button(
                        onClick = onOpen,
                        modifier = Modifier.height(32.dp),
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = actionColor),
                        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp),
                    ) {
                        // Shows Review, Locked or Open Checkpoint.
                        Text(
                            actionText,
                            color = Color.White,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }

            // The game card appears only for a non-empty game mode id.
            cp.gameModeId?.takeIf { it.isNotEmpty() }?.let { gameModeId ->
                Spacer(Modifier.height(8.dp))
                // Styled like the quiz card.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(containerColor = dravilinCardBg),
                    border = BorderStroke(1.dp, dravilinBorder),
                ) {
                    // Game title on the left, Play button on the right.
                    Row(
                        modifier = Modifier.padding(12.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Weighted so the title takes the free space.
                        Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                            // Leading emoji marking the game.
                            Text("🎮", fontSize = 16.sp)
                            // Gap between emoji and title.
                            Spacer(Modifier.width(8.dp))
                            // The display name comes from resolveGameTitle for this game mode id.
                            Text(
                                "Practice Game: ${resolveGameTitle(gameModeId)}",
                                color = dravilinText,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Medium,
                            )
                        }
                        // Gap between the title block and the button.
                        Spacer(Modifier.width(8.dp))
                        // Play is disabled and greyed while the checkpoint is locked, and
                        // otherwise passes the game mode id to onPlayGame.
                        Button(
                            onClick = { onPlayGame(gameModeId) },
                            enabled = unlocked,
                            modifier = Modifier.height(32.dp),
                            shape = RoundedCornerShape(8.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = if (unlocked) Color(0xFFA855F7) else Color(0xFF475569)
                            ),
                            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp),
                        ) {
                            // Fixed white label on both the enabled and disabled colours.
                            Text("Play", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }
    }
}
