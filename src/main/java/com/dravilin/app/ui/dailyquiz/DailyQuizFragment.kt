/*
 * Shows a quiz hub, a quiz player and a result screen in one Compose tree, choosing among them
 * from remembered state: the hub list, the open quiz, the submitted result and the per-question
 * answers. When the fragment arguments name a quiz, lesson or checkpoint, the hub is skipped and
 * the screen waits for that quiz. Otherwise the hub loads, and its cards open a quiz through click
 * handlers that write into the same state. Submitting hands the answers to submitDailyQuiz, and
 * its result switches the screen to a score view whose navigation buttons differ for checkpoint
 * and ordinary quizzes.
 */
package com.dravilin.app.ui.dailyquiz

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.dravilin.app.R
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.DailyQuizStatus
import com.dravilin.app.network.models.Quiz
import com.dravilin.app.network.models.QuizAttemptResult
import com.dravilin.app.ui.common.DravilinLazyScreen
import com.dravilin.app.ui.common.InfoCard
import com.dravilin.app.ui.common.safeText
import com.dravilin.app.ui.common.dravilinText
import com.dravilin.app.ui.common.dravilinMuted
import com.dravilin.app.ui.common.dravilinCardBg
import com.dravilin.app.ui.common.dravilinBorder
import kotlinx.coroutines.launch
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import com.dravilin.app.network.models.QuizQuestion

/**
 * Hosts everything in the ComposeView returned from onCreateView. All screen state lives in plain
 * remember slots of that composition, so it is lost whenever the fragment's view is recreated.
 */
class DailyQuizFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        setContent {
            val scope = rememberCoroutineScope()
            // Hub entries from loadQuizHub; the hub branch splits this one list into the three
            // tabs.
            val dailyQuizzes = remember { mutableStateOf(emptyList<DailyQuizStatus>()) }
            val quiz = remember { mutableStateOf<Quiz?>(null) }
            // A non-null result takes over the whole screen, ahead of any open quiz.
            val result = remember { mutableStateOf<QuizAttemptResult?>(null) }
            val loading = remember { mutableStateOf(true) }
            val error = remember { mutableStateOf<String?>(null) }
            val selectedTab = remember { mutableStateOf("today") } // today | age | perspective
            // Holds one of the AgeGroupFilterChips keys; "all" skips the age filter entirely.
            val selectedAge = remember { mutableStateOf("all") }
            // Maps a question id to the id of the selected option, the form submitQuizAttempt
            // sends. Each question holds one answer, and a new tap overwrites the old one.
            val answers = remember { mutableStateMapOf<String, String>() }

            // The Unit key runs the load once when this content enters composition: the quiz or
            // lesson checkpoint named in the arguments, else the hub. Later reloads come from the
            // Retry button.
            LaunchedEffect(Unit) { loadDailyQuiz(this@DailyQuizFragment, answers, loading, error, quiz, result, dailyQuizzes) }

            // Read once for the life of the composition. In the check below, an empty string
            // counts as absent, the same as a missing key.
            val quizId = remember { arguments?.getString("quizId") }
            val lessonId = remember { arguments?.getString("lessonId") }
            val checkpointId = remember { arguments?.getString("checkpointId") }
            // Once any of the three arguments is set, this stays true for the life of the screen,
            // even after the quiz arrives, so the screen never falls back to the hub in that mode.
            // If no quiz arrives, the player branch renders with an empty question list.
            val loadingSpecificCheckpoint = !lessonId.isNullOrEmpty() || !quizId.isNullOrEmpty() || !checkpointId.isNullOrEmpty()

            // A result counts as a checkpoint result either from the loaded quiz type or because
            // the screen was opened for a specific quiz, lesson or checkpoint. This choice picks
            // the pass/fail labels and the checkpoint buttons below.
            val checkpointQuiz = quiz.value?.quizType == "lesson_checkpoint" || loadingSpecificCheckpoint
            val finalResult = result.value
            
            // The server's pass mark when it is given, else 70.
            val passScore = finalResult?.checkpointPassScore ?: 70
            // Either server flag decides the pass on its own; otherwise the score is compared with
            // the pass mark. Example: score 65 with pass mark 70 and both flags null gives false,
            // score 70 gives true, and a null score counts as 0.
            val isPassed = finalResult?.checkpointCompleted == true || finalResult?.checkpointPassed == true || (finalResult?.score ?: 0) >= passScore

            // Branch order matters: a result outranks the open quiz, which outranks a pending
            // checkpoint load, so the title follows the same precedence as the body below.
            val screenTitle = when {
                finalResult != null && checkpointQuiz -> if (isPassed) "Checkpoint Cleared!" else "Checkpoint Retry Needed"
                finalResult != null -> "Training Session Complete!"
                quiz.value != null -> safeText(quiz.value?.title, "Quiz Player")
                loadingSpecificCheckpoint -> "Loading Checkpoint Quiz..."
                else -> "Quiz Hub"
            }

            val screenSubtitle = when {
                // Repeats the 70 fallback used for passScore, so the shown pass mark matches the
                // one isPassed tests against.
                finalResult != null && checkpointQuiz -> "You scored ${finalResult.score}%. Passing score: ${finalResult.checkpointPassScore ?: 70}%."
                finalResult != null -> "Select return options below."
                quiz.value != null -> safeText(quiz.value?.description, "Select one answer per question.")
                loadingSpecificCheckpoint -> "Preparing quiz questions..."
                else -> "Choose today's training or enter an age-based challenge."
            }

            // The fifth argument is true whenever the screen is showing or waiting for a specific
            // quiz or result, rather than the hub.
            DravilinLazyScreen(
                screenTitle,
                screenSubtitle,
                loading.value,
                error.value,
                quiz.value != null || result.value != null || loadingSpecificCheckpoint
            ) {
                // Handle finalResult first to display completion or pass/fail screen
                if (finalResult != null) {
                    // r is the non-null result and drives the navigation choices, while the score
                    // texts read result.value directly.
                    finalResult?.let { r ->
                        val statusLabel = if (checkpointQuiz) {
                            if (isPassed) "PASSED" else "FAILED"
                        } else "COMPLETED"
                        item {
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 16.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // Score indicator circle, red for a failed checkpoint
                                val scoreValue = (result.value?.score ?: 0).toFloat()
                                // Red only for a failed checkpoint; ordinary quizzes are always
                                // green.
                                val accentColor = Color(if (checkpointQuiz && !isPassed) 0xFFEF4444 else 0xFF16A34A)
                                Box(
                                    contentAlignment = Alignment.Center,
                                    modifier = Modifier.padding(bottom = 16.dp)
                                ) {
                                    // The progress lambda maps a percentage to the 0..1 range:
                                    // score 85 fills 0.85 of the ring, and a missing score shows
                                    // an empty ring.
                                    CircularProgressIndicator(
                                        progress = { scoreValue / 100f },
                                        modifier = Modifier.size(140.dp),
                                        color = accentColor,
                                        strokeWidth = 10.dp,
                                        trackColor = Color(0xFFE2E8F0)
                                    )
                                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                        Text(
                                            "${(result.value?.score ?: 0)}",
                                            color = dravilinText,
                                            fontSize = 40.sp,
                                            fontWeight = FontWeight.ExtraBold
                                        )
                                        Text("%", color = dravilinMuted, fontSize = 14.sp)
                                    }
                                }
                                Text(
                                    text = statusLabel,
                                    color = accentColor,
                                    fontSize = 22.sp,
                                    fontWeight = FontWeight.Bold,
                                    textAlign = TextAlign.Center
                                )
                                Spacer(Modifier.height(12.dp))
                                Card(
                                    modifier = Modifier.fillMaxWidth(),
                                    shape = RoundedCornerShape(12.dp),
                                    colors = CardDefaults.cardColors(containerColor = dravilinCardBg),
                                    border = BorderStroke(1.dp, dravilinBorder)
                                ) {
                                    Text(
                                        "${result.value?.correctCount}/${result.value?.totalQuestions} correct answers • Earned ${result.value?.coinsEarned} coins and ${result.value?.xpEarned} XP.",
                                        color = dravilinMuted,
                                        fontSize = 14.sp,
                                        textAlign = TextAlign.Center,
                                        lineHeight = 20.sp,
                                        modifier = Modifier.padding(16.dp)
                                    )
                                }
                            }
                        }
                        item {
                            Text("Feedback", fontWeight = FontWeight.Bold, color = dravilinText)
                        }
                        // An absent feedback list renders only the heading, with no rows.
                        val feedback = result.value?.feedback ?: emptyList()
                        // Each entry is shown through toString(), whatever its element type.
                        items(feedback.size) { index ->
                            Text(
                                feedback[index].toString(),
                                color = dravilinMuted,
                                modifier = Modifier.padding(vertical = 4.dp)
                            )
                        }
                        // One trailing item holds all the navigation buttons; which ones appear
                        // depends on checkpointQuiz, isPassed and the ids carried on the result.
                        item {
                            Spacer(Modifier.height(16.dp))
                            if (checkpointQuiz) {
                                BackHandler(enabled = false) {
                                    if (!findNavController().popBackStack(R.id.nav_checkpoint_detail, false)) {
                                        if (!findNavController().popBackStack(R.id.nav_lesson_detail, false)) {
                                            if (!findNavController().popBackStack(R.id.nav_skills, false)) {
                                                if (!findNavController().popBackStack(R.id.nav_gurukul, false)) {
                                                    findNavController().navigateUp()
                                                }
                                            }
                                        }
                                    }
                                }
                                if (isPassed) {
                                    // A passed checkpoint picks one of three exits, in this order:
                                    // the lesson is finished, a next checkpoint is known, or
                                    // neither.
                                    when {
                                        r.lessonCompleted == true -> {
                                            Button(
                                                onClick = {
                                                    if (!findNavController().popBackStack(R.id.nav_checkpoint_detail, false)) {
                                                        if (!findNavController().popBackStack(R.id.nav_lesson_detail, false)) {
                                                            if (!findNavController().popBackStack(R.id.nav_skills, false)) {
                                                                if (!findNavController().popBackStack(R.id.nav_gurukul, false)) {
                                                                    findNavController().navigateUp()
                                                                }
                                                            }
                                                        }
                                                    }
                                                },
                                                modifier = Modifier
                                                    .fillMaxWidth()
                                                    .padding(vertical = 4.dp),
                                                shape = RoundedCornerShape(8.dp),
                                                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF16A34A))
                                            ) {
                                                Text("Back")
                                            }
                                        }
                                        // Needs both the lesson id and the next checkpoint id;
                                        // with either one missing, the else branch handles the
                                        // result.
                                        !r.lessonId.isNullOrEmpty() && !r.nextCheckpointId.isNullOrEmpty() -> {
                                            // Popping up to the checkpoint detail destination
                                            // inclusively removes the current entry before pushing
                                            // a new one with the next ids. The back stack then
                                            // holds one checkpoint detail rather than a growing
                                            // chain of them.
                                            Button(
                                                onClick = {
                                                    val bundle = Bundle().apply {
                                                        putString("lessonId", r.lessonId)
                                                        putString("checkpointId", r.nextCheckpointId)
                                                    }
                                                    val navOpts = NavOptions.Builder()
                                                        .setPopUpTo(R.id.nav_checkpoint_detail, inclusive = true, saveState = false)
                                                        .build()
                                                    findNavController().navigate(R.id.nav_checkpoint_detail, bundle, navOpts)
                                                },
                                                modifier = Modifier
                                                    .fillMaxWidth()
                                                    .padding(vertical = 4.dp),
                                                shape = RoundedCornerShape(8.dp),
                                                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF16A34A))
                                            ) {
                                                Text("Next Checkpoint")
                                            }
                                        }
                                        else -> {
                                            // Shown when the result carries the current lesson and
                                            // checkpoint ids. The click unwinds the same
                                            // back-stack chain as Back and opens a fresh
                                            // checkpoint detail with those ids only when none of
                                            // the four destinations is on the stack.
                                            if (!r.lessonId.isNullOrEmpty() && !r.checkpointId.isNullOrEmpty()) {
                                                Button(
                                                    onClick = {
                                                        if (!findNavController().popBackStack(R.id.nav_checkpoint_detail, false)) {
                                                            if (!findNavController().popBackStack(R.id.nav_lesson_detail, false)) {
                                                                if (!findNavController().popBackStack(R.id.nav_skills, false)) {
                                                                    if (!findNavController().popBackStack(R.id.nav_gurukul, false)) {
                                                                        val bundle = Bundle().apply {
                                                                            putString("lessonId", r.lessonId)
                                                                            putString("checkpointId", r.checkpointId)
                                                                        }
                                                                        findNavController().navigate(R.id.nav_checkpoint_detail, bundle)
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    },
                                                    modifier = Modifier
                                                        .fillMaxWidth()
                                                        .padding(vertical = 4.dp),
                                                    shape = RoundedCornerShape(8.dp),
                                                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF16A34A))
                                                ) {
                                                    Text("Retry Checkpoint")
                                                }
                                            } else {
                                                // Without ids to reopen the checkpoint, this is a
                                                // plain Back using the same unwinding chain.
                                                Button(
                                                    onClick = {
                                                        if (!findNavController().popBackStack(R.id.nav_checkpoint_detail, false)) {
                                                            if (!findNavController().popBackStack(R.id.nav_lesson_detail, false)) {
                                                                if (!findNavController().popBackStack(R.id.nav_skills, false)) {
                                                                    if (!findNavController().popBackStack(R.id.nav_gurukul, false)) {
                                                                        findNavController().navigateUp()
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    },
                                                    modifier = Modifier
                                                        .fillMaxWidth()
                                                        .padding(vertical = 4.dp),
                                                    shape = RoundedCornerShape(8.dp),
                                                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF16A34A))
                                                ) {
                                                    Text("Back")
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Failed checkpoint: clearing only the result and the answers
                                    // keeps quiz.value, so the same questions reappear unanswered
                                    // without another network load.
                                    Button(
                                        onClick = {
                                            result.value = null
                                            answers.clear()
                                        },
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(vertical = 4.dp),
                                        shape = RoundedCornerShape(8.dp),
                                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2563EB))
                                    ) {
                                        Text("Try Again")
                                    }
                                }
                            } else {
                                // Ordinary quizzes end with a reload and a leaderboard link
                                // instead of checkpoint navigation.
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(vertical = 8.dp),
                                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                                ) {
                                    // This path only runs when loadingSpecificCheckpoint is false.
                                    // Clearing both quiz and result makes the next composition
                                    // show the hub while loadQuizHub refreshes it.
                                    Button(
                                        onClick = {
                                            result.value = null
                                            quiz.value = null
                                            scope.launch { loadQuizHub(loading, error, dailyQuizzes) }
                                        },
                                        modifier = Modifier.weight(1f),
                                        shape = RoundedCornerShape(8.dp),
                                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2563EB))
                                    ) {
                                        Text("Retry")
                                    }
                                    Button(
                                        onClick = { findNavController().navigate(R.id.nav_leaderboard) },
                                        modifier = Modifier.weight(1f),
                                        shape = RoundedCornerShape(8.dp),
                                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4C1D95))
                                    ) {
                                        Text("Leaderboard")
                                    }
                                }
                            }
                        }
                    }
                } else if (quiz.value == null && !loadingSpecificCheckpoint) {
                    // List of quizzes
                    val allQuizzes = dailyQuizzes.value
                    // Anything whose type does not start with devil_ goes to the daily tab,
                    // including statuses with no quiz or no type.
                    val standardQuizzes = allQuizzes.filter { it.quiz?.quizType?.startsWith("devil_") != true }
                    // Only exact type matches reach the two devil tabs. A devil_ type other than
                    // these two appears in no tab but still counts in the hero totals.
                    val devilAgeQuizzes = allQuizzes.filter { it.quiz?.quizType == "devil_age" }
                    val perspectiveQuizzes = allQuizzes.filter { it.quiz?.quizType == "devil_perspective" }

                    item {
                        // The totals cover the whole list, not just the selected tab.
                        DevilQuizHeroCard(totalQuizzes = allQuizzes.size, completedCount = allQuizzes.count { it.completed })
                    }

                    item {
                        QuizHubSectionTabs(selected = selectedTab.value, onSelected = { selectedTab.value = it })
                    }

                    // The keys come from QuizHubSectionTabs; any value other than age or
                    // perspective lands in the daily branch.
                    when (selectedTab.value) {
                        "age" -> {
                            item { Text("Age-based challenges") }

                            item {
                                AgeGroupFilterChips(selected = selectedAge.value, onSelected = { selectedAge.value = it })
                            }

                            // A quiz matches a bounded group when its own age range overlaps the
                            // group's range, so one quiz can appear in several groups. Example:
                            // minAge 8 and maxAge 14 passes 5-10 (8 <= 10 and 14 >= 5) and 11-17
                            // (8 <= 17 and 14 >= 11), but not 18-25.
                            val filtered = run {
                                val base = devilAgeQuizzes
                                if (selectedAge.value == "all") base
                                else base.filter { status ->
                                    val quiz = status.quiz ?: return@filter false
                                    val min = quiz.minAge
                                    val max = quiz.maxAge
                                    // Bounded groups require both ages. 60+ needs only one bound
                                    // at 60 or above, so minAge null with maxAge 65 still matches
                                    // it, while a quiz missing both bounds shows only under all.
                                    when (selectedAge.value) {
                                        "5-10" -> min != null && max != null && min <= 10 && max >= 5
                                        "11-17" -> min != null && max != null && min <= 17 && max >= 11
                                        "18-25" -> min != null && max != null && min <= 25 && max >= 18
                                        "26-40" -> min != null && max != null && min <= 40 && max >= 26
                                        "41-60" -> min != null && max != null && min <= 60 && max >= 41
                                        "60+" -> (min != null && min >= 60) || (max != null && max >= 60)
                                        else -> true
                                    }
                                }
                            }

                            if (filtered.isEmpty()) {
                                item {
                                    Text("No quizzes in this age group yet.")
                                }
                            } else {
                                // Handlers are remembered per status and scope, so each card keeps
                                // one lambda across recompositions.
                                items(filtered.size) { index ->
                                    // Opening a quiz drops any earlier result and selections, so a
                                    // stale result cannot cover the new quiz.
                                    val onTake = remember(filtered[index], scope) { DailyQuizOpenClick(filtered[index], scope, answers, quiz, result, error) }
                                    QuizHubStatusCard(status = filtered[index], onTake = onTake)
                                }
                            }
                        }
                        "perspective" -> {
                            item { Text("Perspective quizzes") }
                            if (perspectiveQuizzes.isEmpty()) {
                                item { Text("No perspective quizzes yet.") }
                            } else {
                                // Perspective cards use their own click handler type but are keyed
                                // the same way as the other lists.
                                items(perspectiveQuizzes.size) { index ->
                                    val onTake = remember(perspectiveQuizzes[index], scope) { DailyQuizPerspectiveOpenClick(perspectiveQuizzes[index], scope, answers, quiz, result, error) }
                                    QuizHubStatusCard(status = perspectiveQuizzes[index], onTake = onTake)
                                }
                            }
                        }
                        else -> {
                            item { Text("Daily quizzes") }
                            if (standardQuizzes.isEmpty()) {
                                item { Text("No daily quizzes yet.") }
                            } else {
                                items(standardQuizzes.size) { index ->
                                    val onTake = remember(standardQuizzes[index], scope) { DailyQuizOpenClick(standardQuizzes[index], scope, answers, quiz, result, error) }
                                    QuizHubStatusCard(status = standardQuizzes[index], onTake = onTake)
                                }
                            }
                        }
                    }
                } else {
                    // Player branch, also reached while a requested quiz is still loading. In that
                    // case q is null, so only the info card and a disabled Submit render.
                    val q = quiz.value
                    item {
                        InfoCard(
                            title = safeText(q?.title, "Quiz"),
                            body = safeText(q?.description, "Select one answer per question."),
                            accent = Color(0xFF2563EB)
                        )
                    }
                    val questions = q?.questions ?: emptyList()
                    items(questions.size) { i ->
                        val item = questions[i]
                        // The handler is rebuilt only when the question changes.
                        val onAnswer = remember(item) { QuizOptionSelection(item, answers) }
                        // The current answer is read from the shared map, so tapping an option
                        // recomposes this card with the new selection.
                        QuestionItem(item, answers[item.id], onAnswer)
                    }
                    item {
                        Spacer(Modifier.height(16.dp))
                        // Enabled only when every question has an id and an entry in answers. With
                        // three questions and two answered it stays off, and a null quiz or
                        // question list also keeps it off. An empty question list passes all() and
                        // enables the button.
                        Button(
                            enabled = q?.questions?.all { question -> question.id != null && answers.containsKey(question.id) } == true,
                            onClick = {
                                val id = q?.id ?: return@Button
                                scope.launch {
                                    // A quiz that loadDailyQuiz put together from a lesson's
                                    // checkpoint quizzes carries a "checkpoint_" id and is sent
                                    // to each source quiz.
                                    submitDailyQuiz(
                                        isCombined = id.startsWith("checkpoint_"),
                                        quiz = q,
                                        targetLessonIdArg = lessonId,
                                        fragment = this@DailyQuizFragment,
                                        view = this@apply,
                                        answers = answers,
                                        id = id,
                                        isCheckpointQuiz = checkpointQuiz,
                                        resultState = result,
                                        errorState = error
                                    )
                                }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(8.dp)
                        ) { Text("Submit") }
                    }
                }
            }
        }
    }
}

/**
 * Loads both hub sources one after the other and joins them, daily entries first. Each call is
 * wrapped separately, so one failing still fills the list from the other; the error text is set
 * only when both throw. A missing body, which Retrofit gives for non-2xx replies, becomes an empty
 * list and is not counted as a failure.
 */
internal suspend fun loadQuizHub(
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    quizzes: MutableState<List<DailyQuizStatus>>
) {
    // Clears any earlier error before the calls, so a success after a failed attempt removes the
    // message.
    loading.value = true
    error.value = null
    val daily = runCatching { RetrofitClient.eqApi.getDailyQuizzes().body() ?: emptyList() }
    val devil = runCatching { RetrofitClient.eqApi.getDevilQuizzes().body() ?: emptyList() }
    // The list is replaced even when both calls fail, emptying the hub rather than keeping stale
    // entries.
    quizzes.value = daily.getOrElse { emptyList() } + devil.getOrElse { emptyList() }
    if (daily.isFailure && devil.isFailure) {
        error.value = "Quizzes could not be loaded. Please check your connection and try again."
    }
    // Reached on every path, because runCatching keeps a thrown exception from skipping this line.
    loading.value = false
}

/** Quiz hub section selector. */
@Composable
private fun QuizHubSectionTabs(selected: String, onSelected: (String) -> Unit) {
    // The keys must match the when in the fragment; the labels are display-only.
    val tabs = listOf("today" to "Today", "age" to "By Age", "perspective" to "Perspective")
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Equal weights split the row into three equal-width buttons; the selected one is violet
        // with white text.
        tabs.forEach { (key, label) ->
            val active = selected == key
            Button(
                onClick = { onSelected(key) },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (active) Color(0xFF7C3AED) else dravilinCardBg,
                    contentColor = if (active) Color.White else dravilinText,
                ),
            ) {
                Text(label, fontSize = 11.sp, maxLines = 1)
            }
        }
    }
}

/** Age group chips in a horizontal row. */
@Composable
private fun AgeGroupFilterChips(selected: String, onSelected: (String) -> Unit) {
    // The keys must equal the strings tested in the age filter. The labels use a different dash
    // character, so never compare against labels.
    val groups = listOf(
        "all" to "All",
        "5-10" to "5–10",
        "11-17" to "11–17",
        "18-25" to "18–25",
        "26-40" to "26–40",
        "41-60" to "41–60",
        "60+" to "60+",
    )
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        items(groups) { (value, label) ->
            val active = selected == value
            // The large corner radius rounds each chip into a pill. Because background and
            // clickable come before padding, the tint and the tap area both cover the padded
            // space.
            Box(
                modifier = Modifier
                    .background(if (active) Color(0xFF7C3AED) else dravilinCardBg, RoundedCornerShape(999.dp))
                    .clickable { onSelected(value) }
                    .padding(horizontal = 12.dp, vertical = 6.dp),
            ) {
                Text(label, color = if (active) Color.White else dravilinText, fontSize = 12.sp, maxLines = 1)
            }
        }
    }
}

/**
 * Title over a muted subtitle, with extra space above to separate it from the block before it.
 */
@Composable
internal fun QuizHubSectionHeader(title: String, subtitle: String) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 14.dp, bottom = 4.dp),
    ) {
        Text(title, color = dravilinText, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Text(subtitle, color = dravilinMuted, fontSize = 13.sp)
    }
}

/**
 * Draws one hub entry: a type-specific detail line appended to the description, the reward, and a
 * Take button that is disabled once the quiz is completed.
 */
@Composable
private fun QuizHubStatusCard(
    status: DailyQuizStatus,
    onTake: () -> Unit,
) {
    val quiz = status.quiz
    val isDevil = quiz?.quizType?.startsWith("devil_") == true
    // Example: a devil_age quiz with ages 8 and 14 and a category gives "Ages 8-14 • " followed by
    // the category; with neither value the line is empty and left out of the body. Other types
    // show the type in upper case with underscores turned into spaces, so daily_growth becomes
    // DAILY GROWTH.
    val eyebrow = when (quiz?.quizType) {
        "devil_age" -> buildString {
            val ages = if (quiz.minAge != null && quiz.maxAge != null) "Ages ${quiz.minAge}-${quiz.maxAge}" else null
            append(listOfNotNull(ages, quiz.scenarioCategory).joinToString(" • "))
        }
        "devil_perspective" -> buildString {
            val role = quiz.perspectiveRole?.let { "Perspective: $it" }
            append(listOfNotNull(role, quiz.scenarioCategory).joinToString(" • "))
        }
        else -> safeText(quiz?.quizType, "daily").replace('_', ' ').uppercase()
    }
    // Accent priority: a completed quiz is green for any type, then violet for devil quizzes, else
    // blue. The reward suffix shows 0 coins when the quiz or its reward is missing.
    InfoCard(
        title = safeText(quiz?.title, if (isDevil) "Devil challenge" else "Daily quiz"),
        body = safeText(quiz?.description, "Quick growth quiz.") +
            (if (eyebrow.isNotBlank()) "\n$eyebrow" else "") +
            " • Reward ${quiz?.rewardCoins ?: 0} coins",
        accent = if (status.completed) Color(0xFF16A34A) else if (isDevil) Color(0xFF7C3AED) else Color(0xFF2563EB),
    ) {
        // onTake is remembered by the caller per status, so this button reuses the same lambda
        // across recompositions.
        Button(onClick = onTake, enabled = !status.completed) {
            Text(if (status.completed) "Done" else "Take")
        }
    }
}

/**
 * Renders one question with tappable option cards. The selection is owned by the caller and passed
 * in; a tap only reports the option id upward.
 */
@Composable
fun QuestionItem(
    question: QuizQuestion,
    selectedOptionId: String?,
    onOptionSelected: (String) -> Unit
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = dravilinCardBg),
        border = BorderStroke(1.dp, dravilinBorder)
    ) {
        Column(
            modifier = Modifier.padding(16.dp)
        ) {
            Text(
                text = safeText(question.questionText, "Question"),
                color = dravilinText,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 22.sp
            )

            Spacer(modifier = Modifier.height(16.dp))

            // An option is highlighted by comparing its id with the selected id. Options without
            // an id ignore taps, because the let skips the callback.
            question.options.forEach { option ->
                val isSelected = selectedOptionId == option.id
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp)
                        .clickable { option.id?.let(onOptionSelected) },
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = if (isSelected) Color(0xFF1E3A8A) else Color.Transparent
                    ),
                    border = BorderStroke(1.dp, if (isSelected) Color(0xFF3B82F6) else dravilinBorder)
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // Custom Radio UI
                        Box(
                            modifier = Modifier
                                .size(20.dp)
                                .background(if (isSelected) Color(0xFF3B82F6) else Color.Transparent, RoundedCornerShape(999.dp))
                                .border(2.dp, if (isSelected) Color(0xFF3B82F6) else dravilinMuted, RoundedCornerShape(999.dp)),
                            contentAlignment = Alignment.Center
                        ) {
                            // The white inner dot appears only on the selected option, over the
                            // filled blue circle.
                            if (isSelected) {
                                Box(modifier = Modifier.size(8.dp).background(Color.White, RoundedCornerShape(999.dp)))
                            }
                        }
                        
                        Spacer(modifier = Modifier.width(12.dp))
                        
                        Text(
                            text = safeText(option.optionText, "Option"),
                            color = if (isSelected) Color.White else dravilinText,
                            fontSize = 14.sp,
                            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                            lineHeight = 20.sp
                        )
                    }
                }
            }
        }
    }
}

/** Devil Quiz Hub hero card (padding 16, margin-bottom 4). */
@Composable
private fun DevilQuizHeroCard(
    totalQuizzes: Int,
    completedCount: Int,
) {
    // One shape instance is shared by the gradient fill and the border, so their corners line up.
    val shape = RoundedCornerShape(16.dp)
    // Modifier order sets the layout: the bottom padding comes first, so the 4dp gap sits outside
    // the gradient, and the final 16dp padding insets the content inside the border.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 4.dp)
            .background(
                brush = Brush.linearGradient(
                    colors = listOf(Color(0xFF1A0A2E), Color(0xFF0D1117)),
                ),
                shape = shape,
            )
            .border(
                width = 1.dp,
                brush = Brush.linearGradient(
                    colors = listOf(
                        Color(0xFF7C3AED),
                        Color(0xFF4C1D95),
                        Color(0xFF7C3AED),
                    ),
                ),
                shape = shape,
            )
            .padding(16.dp),
    ) {
        Column {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Column {
                    Text(
                        text = "🔥 Devil Quiz Hub",
                        color = Color.White,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.ExtraBold,
                    )
                    Text(
                        text = "Choose today’s training or enter\nan age-based and perspective-based\nDevil challenge.",
                        color = Color(0xFFA78BFA),
                        fontSize = 12.sp,
                        lineHeight = 16.sp,
                        modifier = Modifier.padding(top = 4.dp),
                    )
                }
                // The radial gradient fades from violet to the same colour at zero alpha, giving a
                // glow behind the emoji with no hard edge.
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .background(
                            brush = Brush.radialGradient(
                                colors = listOf(Color(0xFF7C3AED), Color(0x007C3AED)),
                            ),
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    Text("😈", fontSize = 28.sp)
                }
            }

            Spacer(Modifier.height(14.dp))

            // Stats strip: the two counts come from the caller, while the third cell is fixed
            // text.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFF150824), RoundedCornerShape(10.dp))
                    .border(1.dp, Color(0xFF2D1B4E), RoundedCornerShape(10.dp))
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top,
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        totalQuizzes.toString(),
                        color = Color(0xFFA78BFA),
                        fontSize = 20.sp,
                        fontWeight = FontWeight.ExtraBold,
                    )
                    Text("Quizzes", color = Color(0xFF6B7280), fontSize = 11.sp)
                }
                // Thin vertical rules separating the stat columns.
                Box(
                    modifier = Modifier
                        .width(1.dp)
                        .height(36.dp)
                        .background(Color(0xFF2D1B4E)),
                )
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        completedCount.toString(),
                        color = Color(0xFF10B981),
                        fontSize = 20.sp,
                        fontWeight = FontWeight.ExtraBold,
                    )
                    Text("Completed", color = Color(0xFF6B7280), fontSize = 11.sp)
                }
                Box(
                    modifier = Modifier
                        .width(1.dp)
                        .height(36.dp)
                        .background(Color(0xFF2D1B4E)),
                )
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        "Coins & XP",
                        color = Color(0xFFFBBF24),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.ExtraBold,
                    )
                    Text("Reward", color = Color(0xFF6B7280), fontSize = 11.sp)
                }
            }
        }
    }
}
