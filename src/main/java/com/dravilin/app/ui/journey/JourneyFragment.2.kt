/*
 * Shows the learning journey screen as Compose content inside a fragment. Whenever the focus value
 * changes, it fetches the lessons, the user's lesson progress and a profile in parallel, then
 * builds a searchable roadmap from them. Picking a roadmap node opens a note sheet. A correct
 * checkpoint answer moves that lesson to a checkpoint sheet; otherwise it goes to an action sheet,
 * where completing the exercise posts to the server, merges the reply into local state and
 * reloads. All screen state is remembered Compose state inside setContent, shared by load(), the
 * sheet callbacks and JourneyScreen.
 */
package com.dravilin.app.ui.journey

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.dravilin.app.R
import com.dravilin.app.network.models.Lesson
import com.dravilin.app.network.models.LessonCheckpoint
import com.dravilin.app.network.models.SkillNode
import com.dravilin.app.network.models.UserLesson
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class JourneyFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View = ComposeView(requireContext()).apply {
        // State is kept with remember, so it survives recomposition but not a new composition;
        // each onCreateView starts with loading true and empty lists.
        setContent {
            // focused is the LaunchedEffect key and is also passed to the scaffold, so each change
            // of its value restarts the effect and can start another load.
            val focused = focus()
            val scope = rememberCoroutineScope()
            var loading by remember { mutableStateOf(true) }
            var error by remember { mutableStateOf<String?>(null) }
            var message by remember { mutableStateOf<String?>(null) }
            var questionHint by remember { mutableStateOf<String?>(null) }
            var exercise by remember { mutableStateOf<ExerciseData?>(null) }
            var iqUnlocked by remember { mutableStateOf(false) }
            var searchText by remember { mutableStateOf("") }
            // The title and subtitle are recomputed on every recomposition from iqUnlocked, so
            // they switch as soon as a load reports the IQ journey unlocked.
            val journeyTitle = if (iqUnlocked) "IQ + Logical Thinking Secondary Journey" else "Standard Gurukul Journey"
            val journeySubtitle = if (iqUnlocked) "Backend enabled Memory, Focus, Verbal, Non-Verbal, Math and Pattern skill lessons. Open a world, answer the checkpoint and complete the exercise to continue." else "Start with core lessons and complete the exercise after each checkpoint."
            var lessons by remember { mutableStateOf<List<Lesson>>(emptyList()) }
            var userLessons by remember { mutableStateOf<List<UserLesson>>(emptyList()) }
            var skillTree by remember { mutableStateOf<List<SkillNode>>(emptyList()) }
            var selectedLesson by remember { mutableStateOf<Lesson?>(null) }
            var pendingLesson by remember { mutableStateOf<Lesson?>(null) }
            var currentLesson by remember { mutableStateOf<Lesson?>(null) }
            // The roadmap is rebuilt only when lessons, userLessons or searchText change, so
            // typing in search reruns buildIqRoadmap with the new text.
            val map = remember(lessons, userLessons, searchText) { buildIqRoadmap(lessons, userLessons, searchText) }

            suspend fun load() {
                loading = true; error = null
                try {
                    // The three requests run at the same time inside coroutineScope. If any one
                    // fails, the others are cancelled and the exception reaches the catch below.
                    // The block's value is the profile result.
                    val profile = coroutineScope {
                        val lessonsReq = async { LessonsRemoteDataSource.getLessons(gradeFilter = 6, pageSize = 120) }
                        val userLessonsReq = async { LessonsRemoteDataSource.getUserLessons() }
                        val profileReq = async { UserRemoteDataSource.getGurukulProfile() }
                        // Lessons and user lessons are assigned as each await returns, so if the
                        // profile request fails afterwards, the catch block still clears both
                        // lists.
                        lessons = lessonsReq.await(); userLessons = userLessonsReq.await(); profileReq.await()
                    }
                    // Comparing with == true treats a null profile or null journeys as locked.
                    iqUnlocked = profile?.journeys?.iqJourneyUnlocked == true
                    // Keep only the skill nodes that belong to the IQ journey.
                    skillTree = (profile?.skillTree ?: emptyList()).filter { node ->
                        val text = "${node.brainArea} ${node.title}".lowercase()
                        listOf("iq", "logical", "memory", "focus", "math", "pattern").any { text.contains(it) }
                    }
                    if (skillTree.isEmpty()) {
                        skillTree = emptyList()
                    }
                } catch (e: Exception) {
                    // CancellationException is rethrown so that a cancelled load stops instead of
                    // showing the connection error and clearing the lists.
                    if (e is CancellationException) throw e
                    error = "Lessons could not be loaded. Please check your connection and try again."; lessons = emptyList(); userLessons = emptyList(); skillTree = emptyList()
                } finally {
                    // Runs on success and failure alike, so the spinner never stays on after
                    // load() exits. A cancelled load leaves it to the load that replaced it.
                    if (currentCoroutineContext().isActive) loading = false
                }
            }
            // With no token, or while offline, nothing is requested and loading keeps its current
            // value.
            LaunchedEffect(focused) {
                if (SessionStore.hasToken() && NetworkMonitor.isOnline) load()
            }
            // Returns without a request when the lesson has no id. On success, the returned lesson
            // replaces the old one and its id is marked completed. Skill tree updates are merged,
            // both sheets are closed and a full load() follows. On failure, the error is reported
            // and shown, with the wording chosen using the online state.
            fun completeExercise(lesson: Lesson) {
                val id = lesson.id ?: return; message = "Completing exercise..."
                scope.launch { runSuspendCatching { LessonsRemoteDataSource.completeExercise(id) }
                    .onSuccess { updated -> message = "Exercise complete."; lessons = lessons.replaceLesson(updated); userLessons = userLessons.markCompleted(updated.id); skillTree = com.dravilin.app.ui.skilltree.mergeSkillTree(skillTree, updated.skillTreeUpdates)
                        pendingLesson = null
                        currentLesson = null; load() }
                    .onFailure { failure -> ErrorReporter.report("Exercise completion failed", failure); error = failure.userMessage("Exercise completion failed.", NetworkMonitor.isOnline) } }
            }
            // The pending lesson is cleared first, so the checkpoint sheet closes even when the
            // checkpoint has no game mode and no navigation happens.
            fun openGame(checkpoint: LessonCheckpoint) {
                pendingLesson = null
                val modeId = checkpoint.gameModeId ?: return
                findNavController().navigate(R.id.nav_games, Bundle().apply { putString("gameModeId", modeId) })
            }
            // The note sheet shows while selectedLesson is set. onStart clears it and routes the
            // lesson: a correct answer by checkpointIsCorrect goes to pendingLesson, and no
            // option, no checkpoint or a wrong answer goes to currentLesson.
            LessonNoteSheet(
                lesson = selectedLesson, error = error, message = message, hint = questionHint,
                onDismiss = { selectedLesson = null; exercise = null; questionHint = null },
                onStart = { option ->
                    message = "Checkpoint complete."
                    val lesson = selectedLesson; val checkpoint = lesson?.embeddedCheckpoint
                    selectedLesson = null
                    if (lesson != null && option != null && checkpoint != null && checkpointIsCorrect(checkpoint, option)) pendingLesson = lesson
                    else if (lesson != null) currentLesson = lesson
                },
            )
            // onStart copies pendingLesson into currentLesson before clearing it; in the reverse
            // order the action sheet would receive null.
            LessonCheckpointSheet(
                lesson = pendingLesson, message = message, hint = questionHint,
                onDismiss = { pendingLesson = null }, onStart = { c -> currentLesson = pendingLesson; pendingLesson = null },
                onGame = ::openGame,
            )
            // onComplete reads currentLesson at click time, so nothing happens if the sheet was
            // already dismissed.
            CurrentLessonActionSheet(
                lesson = currentLesson, message = message,
                onDismiss = { currentLesson = null }, onComplete = { currentLesson?.let(::completeExercise) },
            )
            // Node callbacks are mapped back to lessons through map.lessonFor, and nodes with no
            // lesson are ignored. Retry launches load in the composition scope, outside the
            // LaunchedEffect.
            DravilinScaffold(
                activity = requireActivity(), selectedItemId = R.id.nav_journey, searchHint = R.string.journey_search, search = searchText, onSearchChange = { searchText = it },
                focused = focused,
            ) { padding ->
                JourneyScreen(
                    loading = loading, error = error, message = message, hasToken = SessionStore.hasToken(), isOnline = NetworkMonitor.isOnline,
                    title = journeyTitle,
                    subtitle = journeySubtitle,
                    nodes = map.nodes, iqUnlocked = iqUnlocked, skillNodes = skillTree,
                    onRetry = { scope.launch { load() } }, onLogin = { navigateTo(R.id.nav_login) },
                    onRegister = { navigateTo(R.id.nav_register) }, onCompleteExercise = { node -> map.lessonFor(node)?.let(::completeExercise) },
                    onNavigate = ::navigateTo, onNoteSelected = { node -> map.lessonFor(node)?.let { selectedLesson = it; questionHint = null } },
                    ui = ui,
                    contentPadding = padding,
                )
            }
        }
    }

}
