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

class DailyQuizFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        setContent {
            val scope = rememberCoroutineScope()
            // Holds daily quizzes followed by devil quizzes. The tabs below split this one list by
            // quizType.
            val dailyQuizzes = remember { mutableStateOf(emptyList<DailyQuizStatus>()) }
            val quiz = remember { mutableStateOf<Quiz?>(null) }
            val result = remember { mutableStateOf<QuizAttemptResult?>(null) }
            val loading = remember { mutableStateOf(true) }
            val error = remember { mutableStateOf<String?>(null) }
            val selectedTab = remember { mutableStateOf("today") } // today | age | perspective
            val selectedAge = remember { mutableStateOf("all") }
            // Maps a question id to the index of the selected option. Each question holds one
            // answer, and a new tap overwrites the old one.
            val answers = remember { mutableStateMapOf<String, Int>() }

            // loading stays true across both requests and is cleared after them, whether they
            // succeeded or not. The error is reset first so a retry starts clean.
            suspend fun loadQuizHub() {
                loading.value = true
                error.value = null
                // The two endpoints are wrapped separately so that one failing still lets the
                // other's quizzes show. A response with a null body becomes an empty list rather
                // than a failure.
                val daily = runCatching { RetrofitClient.eqApi.getDailyQuizzes().body() ?: emptyList() }
                val devil = runCatching { RetrofitClient.eqApi.getDevilQuizzes().body() ?: emptyList() }
                // Daily quizzes always come before devil quizzes in the combined list.
                dailyQuizzes.value = daily.getOrElse { emptyList() } + devil.getOrElse { emptyList() }
                // The error message appears only when both calls threw. One failure, or two empty
                // lists, shows an empty hub instead.
                if (daily.isFailure && devil.isFailure) {
                    error.value = "Quizzes could not be loaded. Please check your connection and try again."
                }
                loading.value = false
            }

            // The Unit key runs the load once when this content enters composition. Later reloads
            // come from the Retry button.
            LaunchedEffect(Unit) { loadQuizHub() }

            // The arguments are read once and kept across recompositions.
            val quizId = remember { arguments?.getString("quizId") }
            val lessonId = remember { arguments?.getString("lessonId") }
            val checkpointId = remember { arguments?.getString("checkpointId") }
            // Any non-empty quizId, lessonId or checkpointId argument switches the screen out of
            // hub mode. The screen is then treated as a checkpoint before any quiz has loaded.
            val loadingSpecificCheckpoint = !lessonId.isNullOrEmpty() || !quizId.isNullOrEmpty() || !checkpointId.isNullOrEmpty()

            // True for a "lesson_checkpoint" quiz, and also for any quiz opened while a checkpoint
            // argument is present. In the second case, the result screen shows PASSED or FAILED
            // even for a hub quiz.
            val checkpointQuiz = quiz.value?.quizType == "lesson_checkpoint" || loadingSpecificCheckpoint
            val finalResult = result.value
            
            // 70 is the pass mark used when the result carries no checkpointPassScore. The
            // subtitle applies the same fallback.
            val passScore = finalResult?.checkpointPassScore ?: 70
            // A checkpoint counts as passed if the server reports it completed or passed, even
            // when the score is below the pass mark. Otherwise the score must reach passScore.
            // With no pass score given, 70 passes and 69 fails. With checkpointPassScore 80, a
            // score of 75 fails unless one of the server flags is true.
            val isPassed = finalResult?.checkpointCompleted == true || finalResult?.checkpointPassed == true || (finalResult?.score ?: 0) >= passScore

            // Branch order sets precedence: a result hides the quiz, a loaded quiz hides the
            // checkpoint placeholder, and the hub title shows only when none of these apply.
            val screenTitle = when {
                finalResult != null && checkpointQuiz -> if (isPassed) "Checkpoint Cleared!" else "Checkpoint Retry Needed"
                finalResult != null -> "Training Session Complete!"
                quiz.value != null -> quiz.value?.title.safeText("Quiz Player")
                loadingSpecificCheckpoint -> "Loading Checkpoint Quiz..."
                else -> "Quiz Hub"
            }

            val screenSubtitle = when {
                finalResult != null && checkpointQuiz -> "You scored ${finalResult.score}%. Passing score: ${finalResult.checkpointPassScore ?: 70}%."
                finalResult != null -> "Select return options below."
                quiz.value != null -> quiz.value?.description.safeText("Select one answer per question.")
                loadingSpecificCheckpoint -> "Preparing quiz questions..."
                else -> "Choose today's training or enter an age-based challenge."
            }

            // The last argument is true whenever a result, an open quiz or a checkpoint argument
            // is present. In hub mode it is false.
            DravilinLazyScreen(
                screenTitle,
                screenSubtitle,
                loading.value,
                error.value,
                quiz.value != null || result.value != null || loadingSpecificCheckpoint
            ) {
                // Handle finalResult first to display completion or pass/fail screen
                if (finalResult != null) {
                    // r is the non-null result that drives the routing decisions below. The text
                    // and score display read result.value.
                    finalResult?.let { r ->
                        val statusLabel = if (checkpointQuiz) {
                            // Non-checkpoint quizzes never show PASSED or FAILED, only COMPLETED.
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
                                // Red only for a failed checkpoint. Non-checkpoint results are
                                // always green, whatever the score.
                                val accentColor = Color(if (checkpointQuiz && !isPassed) 0xFFEF4444 else 0xFF16A34A)
                                Box(
                                    contentAlignment = Alignment.Center,
                                    modifier = Modifier.padding(bottom = 16.dp)
                                ) {
                                    // Progress is the score divided by 100, so the score is read
                                    // as a percentage: 85 draws 0.85 of the ring.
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
                                            color = dravilinText(),
                                            fontSize = 40.sp,
                                            fontWeight = FontWeight.ExtraBold
                                        )
                                        Text("%", color = dravilinMuted(), fontSize = 14.sp)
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
                                    colors = CardDefaults.cardColors(containerColor = dravilinCardBg()),
                                    border = BorderStroke(1.dp, dravilinBorder())
                                ) {
                                    Text(
                                        "${result.value?.correctCount}/${result.value?.totalQuestions} correct answers • Earned ${result.value?.coinsEarned} coins and ${result.value?.xpEarned} XP.",
                                        color = dravilinMuted(),
                                        fontSize = 14.sp,
                                        textAlign = TextAlign.Center,
                                        lineHeight = 20.sp,
                                        modifier = Modifier.padding(16.dp)
                                    )
                                }
                            }
                        }
                        item {
                            Text("Feedback", fontWeight = FontWeight.Bold, color = dravilinText())
                        }
                        val feedback = result.value?.feedback ?: emptyList()
                        // Each feedback entry is shown through toString(), whatever its type.
                        items(feedback.size) { index ->
                            Text(
                                feedback[index].toString(),
                                color = dravilinMuted(),
                                modifier = Modifier.padding(vertical = 4.dp)
                            )
                        }
                        item {
                            Spacer(Modifier.height(16.dp))
                            if (checkpointQuiz) {
                                BackHandler(enabled = false) {
                                    // Each popBackStack call uses inclusive = false, so the first
                                    // of checkpoint detail, lesson detail, skills or gurukul found
                                    // on the back stack ends up on top. navigateUp runs only when
                                    // none of the four is on the stack. The order matters: the
                                    // closest context wins.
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
                                    when {
                                        // A completed lesson takes priority over a next
                                        // checkpoint, so "Back" is shown even when
                                        // nextCheckpointId is set.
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
                                        // Both ids must be non-empty to offer the next checkpoint.
                                        // Otherwise the code falls through to the else branch.
                                        !r.lessonId.isNullOrEmpty() && !r.nextCheckpointId.isNullOrEmpty() -> {
                                            Button(
                                                onClick = {
                                                    val bundle = Bundle().apply {
                                                        putString("lessonId", r.lessonId)
                                                        // popUpTo on nav_checkpoint_detail with inclusive =
                                                        // true removes the current checkpoint detail entry.
                                                        // The next checkpoint then replaces it instead of
                                                        // stacking on top.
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
                                            // This button walks the same back-stack chain as
                                            // "Back". It only opens checkpoint detail afresh, with
                                            // the current ids, when none of the four destinations
                                            // is on the stack.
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
                                    // quiz.value is left as it is, so clearing the result and
                                    // answers returns the player to the same quiz with no options
                                    // selected.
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
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(vertical = 8.dp),
                                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                                ) {
                                    // Clears both result and quiz so the hub list shows again,
                                    // then reloads it. The answers map is cleared later, when the
                                    // next quiz is opened.
                                    Button(
                                        onClick = {
                                            result.value = null
                                            quiz.value = null
                                            scope.launch { loadQuizHub() }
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
                    // Everything whose type does not start with "devil_" lands here, including
                    // entries with a null quiz or a null quizType. Devil types other than
                    // devil_age and devil_perspective appear in no tab.
                    val standardQuizzes = allQuizzes.filter { it.quiz?.quizType?.startsWith("devil_") != true }
                    val devilAgeQuizzes = allQuizzes.filter { it.quiz?.quizType == "devil_age" }
                    val perspectiveQuizzes = allQuizzes.filter { it.quiz?.quizType == "devil_perspective" }

                    item {
                        // Totals cover the whole combined list, so they include quizzes that no
                        // tab shows.
                        DevilQuizHeroCard(total = allQuizzes.size, completed = allQuizzes.count { it.completed })
                    }

                    item {
                        QuizHubSectionTabs(selected = selectedTab.value, onSelected = { selectedTab.value = it })
                    }

                    // "today" and any unrecognised tab value both fall to the else branch, the
                    // daily list.
                    when (selectedTab.value) {
                        "age" -> {
                            item { Text("Age-based challenges") }

                            item {
                                AgeGroupFilterChips(selected = selectedAge.value, onSelected = { selectedAge.value = it })
                            }

                            // Age groups match by range overlap, not by containment. A quiz for
                            // ages 8–14 appears under both "5-10" and "11-17". Bounded groups need
                            // both minAge and maxAge, so a quiz missing either is hidden there.
                            // "60+" needs only one bound at or above 60. An unknown key lets
                            // everything through. Entries with a null quiz are kept only under
                            // "all".
                            val filtered = run {
                                val base = devilAgeQuizzes
                                if (selectedAge.value == "all") base
                                else base.filter { status ->
                                    val quiz = status.quiz ?: return@filter false
                                    val min = quiz.minAge
                                    val max = quiz.maxAge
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
                                items(filtered.size) { index ->
                                    DevilQuizListCard(
                                        item = filtered[index],
                                        accent = devilQuizEnergy(filtered[index].difficulty) == "dark",
                                        onClick = {
                                            val selectedQuizId = filtered[index].quiz?.id
                                            scope.launch {
                                                // A null quiz id makes !! throw inside runCatching,
                                                // so it ends up in onFailure like a network error. A
                                                // missing body becomes "Quiz not found". If the
                                                // exception has no message, the fallback text is
                                                // shown.
                                                runCatching { RetrofitClient.eqApi.getQuiz(selectedQuizId!!).body() ?: error("Quiz not found") }
                                                    .onSuccess {
                                                        // Opening a quiz drops any earlier result and
                                                        // selections. Without this, a stale result would
                                                        // cover the new quiz, and old answers with matching
                                                        // ids would pre-select options.
                                                        quiz.value = it
                                                        result.value = null
                                                        answers.clear()
                                                        error.value = null
                                                    }
                                                    .onFailure { error.value = it.message ?: "Quiz could not be opened." }
                                            }
                                        }
                                    )
                                }
                            }
                        }
                        "perspective" -> {
                            item { Text("Perspective quizzes") }
                            if (perspectiveQuizzes.isEmpty()) {
                                item { Text("No perspective quizzes yet.") }
                            } else {
                                items(perspectiveQuizzes.size) { index ->
                                    DevilQuizListCard(
                                        item = perspectiveQuizzes[index],
                                        accent = false,
                                        onClick = {
                                            val selectedQuizId = perspectiveQuizzes[index].quiz?.id
                                            scope.launch {
                                                runCatching { RetrofitClient.eqApi.getQuiz(selectedQuizId!!).body() ?: error("Quiz not found") }
                                                    .onSuccess {
                                                        quiz.value = it
                                                        result.value = null
                                                        answers.clear()
                                                        error.value = null
                                                    }
                                                    .onFailure { error.value = it.message ?: "Quiz could not be opened." }
                                            }
                                        }
                                    )
                                }
                            }
                        }
                        else -> {
                            item { Text("Daily quizzes") }
                            if (standardQuizzes.isEmpty()) {
                                item { Text("No daily quizzes yet.") }
                            } else {
                                items(standardQuizzes.size) { index ->
                                    DevilQuizListCard(
                                        item = standardQuizzes[index],
                                        accent = false,
                                        onClick = {
                                            val selectedQuizId = standardQuizzes[index].quiz?.id
                                            scope.launch {
                                                runCatching { RetrofitClient.eqApi.getQuiz(selectedQuizId!!).body() ?: error("Quiz not found") }
                                                    .onSuccess {
                                                        quiz.value = it
                                                        result.value = null
                                                        answers.clear()
                                                        error.value = null
                                                    }
                                                    .onFailure { error.value = it.message ?: "Quiz could not be opened." }
                                            }
                                        }
                                    )
                                }
                            }
                        }
                    }
                } else {
                    val q = quiz.value
                    item {
                        InfoCard(
                            title = q?.title.safeText("Quiz"),
                            body = q?.description.safeText("Select one answer per question."),
                            color = Color(0xFF2563EB)
                        )
                    }
                    val questions = q?.questions ?: emptyList()
                    items(questions.size) { i ->
                        val item = questions[i]
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            border = BorderStroke(1.dp, dravilinBorder()),
                            colors = CardDefaults.cardColors(containerColor = dravilinCardBg())
                        ) {
                            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                                Text(
                                    "${i + 1}. ${item.question.safeText("Question unavailable")}",
                                    fontWeight = FontWeight.Bold,
                                    color = dravilinText()
                                )
                                // Each option is compared against the stored index for this
                                // question, so only one option per question is highlighted.
                                item.options.forEachIndexed { optionIndex, option ->
                                    val selected = answers[item.id] == optionIndex
                                    OutlinedButton(
                                        onClick = { item.id?.let { answers[it] = optionIndex } },
                                        modifier = Modifier.fillMaxWidth(),
                                        colors = ButtonDefaults.outlinedButtonColors(
                                            containerColor = if (selected) Color(0xFFDBEAFE) else dravilinCardBg(),
                                            contentColor = dravilinText()
                                        ),
                                        border = BorderStroke(
                                            1.dp,
                                            if (selected) Color(0xFF2563EA) else dravilinBorder()
                                        ),
                                        shape = RoundedCornerShape(8.dp)
                                    ) {
                                        Text(option.safeText("Option unavailable"), color = dravilinText())
                                    }
                                }
                            }
                        }
                    }
                    item {
                        Spacer(Modifier.height(16.dp))
                        // Enabled only when every question has a non-null id and an answer. A null
                        // quiz or null question list keeps it disabled. An empty question list
                        // enables it, because all() on an empty list is true.
                        Button(
                            enabled = q?.questions?.all { question -> question.id != null && answers.containsKey(question.id) } == true,
                            onClick = {
                                val id = q?.id ?: return@Button
                                scope.launch {
                                    runCatching {
                                        // Answers are sent as a copied map of question id to
                                        // option index. timeTakenSeconds is always 30, whatever
                                        // time was actually spent.
                                        RetrofitClient.eqApi.attemptQuiz(
                                            id,
                                            mapOf(
                                                "answers" to answers.toMap(),
                                                "timeTakenSeconds" to 30
                                            )
                                        ).body() ?: error("Could not submit quiz.")
                                    }.onSuccess { result.value = it }
                                        .onFailure { error.value = it.message }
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
