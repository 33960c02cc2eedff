package com.dravilin.app.ui.lessons

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.dravilin.app.R
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.Lesson
import com.dravilin.app.network.models.LessonCheckpointProgressResponse
import com.dravilin.app.network.models.LessonProgressRequest
import com.dravilin.app.ui.common.InfoCard
import com.dravilin.app.ui.common.DravilinLazyScreen
import com.dravilin.app.ui.common.safeText
import com.dravilin.app.ui.journey.JourneyFragment
import kotlinx.coroutines.launch

// Single lesson reader
class LessonDetailFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                val coroutineScope = rememberCoroutineScope()
                val slug = arguments?.getString("slug")
                val argsLessonId = arguments?.getString("lessonId")
                
                var lesson by remember { mutableStateOf<Lesson?>(null) }
                var checkpointProgress by remember { mutableStateOf<LessonCheckpointProgressResponse?>(null) }
                var statusMessage by remember { mutableStateOf<String?>(null) }
                var loadError by remember { mutableStateOf<String?>(null) }
                // A lesson id takes precedence over the slug
                val lessonKey = if (argsLessonId.isNullOrBlank()) slug else argsLessonId

                // Keyed on lessonKey, so the fetch reruns whenever the resolved key changes. A
                // blank key skips loading, which leaves lesson null and shows the placeholder
                // texts below.
                LaunchedEffect(lessonKey) {
                    if (lessonKey.isNullOrBlank()) {
                        return@LaunchedEffect
                    }
                    try {
                        // The same call serves both cases, so lessonKey may be a lesson id rather
                        // than a slug.
                        val response = RetrofitClient.eqApi.getLessonBySlug(lessonKey)
                        if (response.isSuccessful) {
                            // A successful response can still carry a null body. In that case no
                            // active selection is recorded and the progress lookup falls back to
                            // argsLessonId.
                            lesson = response.body()
                            // Records this lesson's category, mode, order and id as
                            // JourneyFragment's active selection each time a lesson loads.
                            lesson?.let { loadedLesson ->
                                JourneyFragment.updateActiveSelection(
                                    categoryId = loadedLesson.category,
                                    modeId = loadedLesson.modeId,
                                    lessonOrder = loadedLesson.displayOrder,
                                    lessonId = loadedLesson.id
                                )
                            }
                            // Prefers the id from the loaded lesson. The argument id is used only
                            // when the body had none.
                            val resolvedLessonId = lesson?.id ?: argsLessonId
                            if (!resolvedLessonId.isNullOrBlank()) {
                                val progressResponse = RetrofitClient.eqApi.getLessonCheckpointProgress(resolvedLessonId)
                                if (progressResponse.isSuccessful) {
                                    checkpointProgress = progressResponse.body()
                                } else {
                                    // A failed progress lookup keeps the loaded lesson on screen.
                                    // Only the error banner is set, and checkpointProgress stays
                                    // null.
                                    loadError = if (progressResponse.code() == 401) {
                                        "Session expired or unauthorized. Please log out from the menu and log back in."
                                    } else {
                                        "Could not load checkpoint progress: ${progressResponse.message()}"
                                    }
                                }
                            }
                        } else {
                            loadError = if (response.code() == 401) {
                                "Session expired or unauthorized. Please log out from the menu and log back in."
                            } else {
                                "Lesson detail could not be loaded (Error ${response.code()})."
                            }
                        }
                    } catch (e: Exception) {
                        // Any thrown failure, such as network or parsing, ends with this generic
                        // message, and no status code is available to show.
                        loadError = "Lesson detail could not be loaded."
                    }
                }

                // A missing "openExercise" argument counts as false, so the default view is the
                // reading view.
                val openExercise = arguments?.getBoolean("openExercise") == true
                val checkpoints = lesson?.checkpoints.orEmpty()
                // Only checkpoints with a non-blank exercise title count as exercises. The others
                // appear only in the checkpoint map.
                val exerciseCheckpoints = checkpoints.filter { !it.exerciseTitle.isNullOrBlank() }
                // Uses isNullOrEmpty, so a title made only of spaces still shows the standalone
                // exercise card.
                val showStandaloneExercise = !lesson?.exerciseTitle.isNullOrEmpty()
                
                val headerTitle = if (openExercise) {
                    "${safeText(lesson?.title, "Lesson")} - Exercises"
                } else {
                    safeText(lesson?.title, "Lesson Detail")
                }
                val headerSubtitle = if (openExercise) {
                    "All reflection exercises for ${safeText(lesson?.title, "Lesson")}."
                } else {
                    safeText(lesson?.description, "Read a lesson and save progress.")
                }

                DravilinLazyScreen(
                    title = headerTitle,
                    subtitle = headerSubtitle,
                    errorMessage = loadError
                ) {
                    if (openExercise) {
                        if (showStandaloneExercise) {
                            item {
                                InfoCard(
                                    title = "🧘 Lesson Exercise: ${lesson?.exerciseTitle.orEmpty()}",
                                    description = "${lesson?.exerciseDescription.orEmpty()}\nReward: ${lesson?.exerciseRewardCoins} Coins",
                                    accentColor = Color(0xFFEC5B13)
                                )
                            }
                        }

                        if (exerciseCheckpoints.isNotEmpty()) {
                            items(exerciseCheckpoints) { checkpoint ->
                                InfoCard(
                                    title = "🧘 CP ${checkpoint.displayOrder}: ${checkpoint.exerciseTitle.orEmpty()}",
                                    description = "${checkpoint.exerciseDescription.orEmpty()}\nReward: ${checkpoint.exerciseRewardCoins} Coins",
                                    accentColor = Color(0xFFEC5B13),
                                    footer = {
                                        Button(
                                            onClick = {
                                                val resolvedLessonId = lesson?.id ?: argsLessonId
                                                val checkpointId = checkpoint.id
                                                if (!resolvedLessonId.isNullOrBlank() && !checkpointId.isNullOrBlank()) {
                                                    // The checkpoint screen needs both ids. If either is
                                                    // blank, the click does nothing.
                                                    val navArgs = Bundle().apply {
                                                        putString("lessonId", resolvedLessonId)
                                                        putString("checkpointId", checkpointId)
                                                    }
                                                    findNavController().navigate(R.id.nav_checkpoint_detail, navArgs)
                                                }
                                            },
                                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFEC5B13)),
                                            shape = RoundedCornerShape(8.dp)
                                        ) {
                                            Text("Start Exercise", fontWeight = FontWeight.Bold)
                                        }
                                    }
                                )
                            }
                        } else if (lesson?.exerciseTitle.isNullOrEmpty()) {
                            item {
                                InfoCard(
                                    title = "🧘 No Exercises Configured",
                                    description = "This lesson does not have any checkpoint exercises and no standalone exercise task.",
                                    accentColor = Color(0xFF42A5F5)
                                )
                            }
                        }

                        // Always shown in exercise mode, even when there are no exercises, so the
                        // user can get back.
                        item {
                            Spacer(modifier = Modifier.height(16.dp))
                            Button(
                                onClick = { findNavController().navigateUp() },
                                modifier = Modifier.fillMaxWidth(),
                                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF475569)),
                                shape = RoundedCornerShape(8.dp)
                            ) {
                                Text("Back to Lesson", fontWeight = FontWeight.Bold)
                            }
                        }
                    } else {
                        item {
                            InfoCard(
                                title = "📖 LESSON MATERIAL",
                                description = safeText(lesson?.content, "Open this screen with a lesson slug to load live lesson content."),
                                accentColor = androidx.compose.ui.graphics.Color(0xFF2563EB)
                            )
                        }

                        // statusMessage is set only by the complete button below, so this card
                        // stays hidden until that button is pressed.
                        if (!statusMessage.isNullOrBlank()) {
                            item {
                                InfoCard(
                                    title = "Progress",
                                    description = statusMessage.orEmpty(),
                                    accentColor = androidx.compose.ui.graphics.Color(0xFF16A34A)
                                )
                            }
                        }

                        // Lessons with checkpoints show the checkpoint map and have no manual
                        // completion button. Only lessons without checkpoints get "Mark Lesson
                        // Complete".
                        if (checkpoints.isNotEmpty()) {
                            item {
                                Text("Lesson Checkpoints", fontWeight = FontWeight.Bold)
                            }
                            item {
                                CheckpointMap(
                                    checkpoints = checkpoints,
                                    progress = checkpointProgress?.checkpoints.orEmpty(),
                                    onCheckpointClick = { checkpoint ->
                                        val resolvedLessonId = lesson?.id ?: argsLessonId
                                        val checkpointId = checkpoint.id
                                        if (!checkpointId.isNullOrBlank() && !resolvedLessonId.isNullOrBlank()) {
                                            // Same argument keys as the exercise buttons, so both
                                            // entry points open the checkpoint screen the same
                                            // way.
                                            val navArgs = Bundle().apply {
                                                putString("lessonId", resolvedLessonId)
                                                putString("checkpointId", checkpointId)
                                            }
                                            findNavController().navigate(R.id.nav_checkpoint_detail, navArgs)
                                        }
                                    },
                                    onGameClick = { gameModeId ->
                                        val navArgs = Bundle().apply { putString("gameModeId", gameModeId) }
                                        findNavController().navigate(R.id.nav_games, navArgs)
                                    }
                                )
                            }
                            item {
                                Spacer(modifier = Modifier.height(16.dp))
                                Button(
                                    onClick = { findNavController().navigateUp() },
                                    modifier = Modifier.fillMaxWidth(),
                                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF475569)),
                                    shape = RoundedCornerShape(8.dp)
                                ) {
                                    Text("Back to Journey Map", fontWeight = FontWeight.Bold)
                                }
                            }
                        } else {
                            item {
                                Spacer(modifier = Modifier.height(12.dp))
                                Button(
                                    onClick = {
                                        val resolvedLessonId = lesson?.id ?: argsLessonId
                                        if (!resolvedLessonId.isNullOrBlank()) {
                                            // The launch uses the composition's scope, so leaving
                                            // the screen cancels a request that is still running.
                                            coroutineScope.launch {
                                                try {
                                                    val progressResponse = RetrofitClient.eqApi.updateLessonProgress(
                                                        lessonId = resolvedLessonId,
                                                        body = LessonProgressRequest(progressPercentage = 100)
                                                    )
                                                    statusMessage = if (progressResponse.isSuccessful) {
                                                        "Lesson marked complete."
                                                    } else {
                                                        // Shows the server's error body word for word. The
                                                        // hint text appears only when there is no error
                                                        // body.
                                                        progressResponse.errorBody()?.string() ?: "Start the lesson before saving completion."
                                                    }
                                                } catch (e: Exception) {
                                                    // A thrown failure shows the same hint as an empty
                                                    // error response, so the two cases look the same to
                                                    // the user.
                                                    statusMessage = "Start the lesson before saving completion."
                                                }
                                            }
                                        } else {
                                            // Set right away without a request, because there is
                                            // no id to send.
                                            statusMessage = "No lesson ID available."
                                        }
                                    },
                                    modifier = Modifier.fillMaxWidth(),
                                    shape = RoundedCornerShape(8.dp)
                                ) {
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
