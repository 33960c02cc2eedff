/*
 * Builds the daily mental-health checkup screen in Compose inside a Fragment, along with top-level
 * helpers for the questions, answer options, score bands and advice text. On first composition the
 * screen loads today's status and the checkup history. It then shows either the question list with
 * a submit button or, once a CheckupResult is in state, a score card with sub-scores, optional
 * expert and XP banners, and navigation buttons. All screen state lives in remembered Compose
 * holders that are passed to checkCompletedToday and sendCheckup, so their writes recompose the
 * screen. mapScoreToState and getAdviceForState have to change together, because the advice
 * matcher looks for words in the state labels.
 */
package com.dravilin.app.ui.checkup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.dravilin.app.network.models.CheckupResult
import com.dravilin.app.network.models.TodayCheckupResponse
import com.dravilin.app.network.models.UserCheckup
import com.dravilin.app.ui.common.DravilinLazyScreen
import com.dravilin.app.ui.common.MetricRow
import com.dravilin.app.ui.common.InfoCard
import com.dravilin.app.ui.common.safeText
import com.dravilin.app.ui.common.dravilinText
import com.dravilin.app.ui.common.dravilinMuted
import com.dravilin.app.ui.common.dravilinCardBg
import com.dravilin.app.ui.common.dravilinBorder
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.clickable
import androidx.compose.material3.RadioButton
import androidx.compose.runtime.Composable

/**
 * Hosts the daily mental-health checkup as a Compose screen: 0–3 questions, a submit button,
 * then a score card built from the returned CheckupResult, with recent history below in both
 * modes.
 */
class MentalHealthFragment : Fragment() {

    /**
     * Returns a bare ComposeView and puts the whole UI in setContent, so the Fragment keeps no
     * view references and no fields; every piece of screen state sits in the remember calls below.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = ComposeView(requireContext()).apply {
        // Because the state is created with remember inside setContent, it lasts across
        // recompositions but not across a new view. When the Fragment's view is recreated, answers
        // and results start empty and are loaded again.
        setContent {
            val scope = rememberCoroutineScope()
            // A state map, so setting an answer recomposes the selected option. Keys are "q1".."q12",
            // values 0..3, and each question holds at most one entry.
            val answers = remember { mutableStateMapOf<String, Int>() }
            // Stays null until checkCompletedToday fills it in; while it is null, the "Today"
            // metric reads "Open".
            val today = remember { mutableStateOf<TodayCheckupResponse?>(null) }
            // Starts as an empty list, so the history card stays hidden and the "History" metric
            // shows 0 until data arrives.
            val history = remember { mutableStateOf<List<UserCheckup>>(emptyList()) }
            // This holder decides the mode. When it is non-null the screen shows the score card
            // and action buttons; when it is null it shows the question list and the submit
            // button.
            val result = remember { mutableStateOf<CheckupResult?>(null) }
            val error = remember { mutableStateOf<String?>(null) }
            // Rebuilt on every recomposition. Its size, 12, is what the submit button compares the
            // answer count against.
            val questions = checkupQuestions()

            // The Unit key makes this run once, when the composition is first entered, and not
            // again on recomposition. Retaking the checkup therefore does not reload today's
            // status.
            LaunchedEffect(Unit) {
                checkCompletedToday(today, history, error, result)
            }

            // The title and subtitle switch on whether a result is present, and any error text set
            // by the loaders or by submission is passed through here.
            DravilinLazyScreen(
                title = if (result.value != null) "Your Mental State Check-Up" else "Mental Health",
                subtitle = if (result.value != null) "Submit the daily 12-question checkup and receive XP plus expert guidance when needed." else "Answer 12 quick questions to understand your emotional state. This is not a medical diagnosis — just guidance.",
                error = error.value,
            ) {
                item {
                    // XP falls back to 25 until a result exists; after submission it shows
                    // result.xpEarned, for example 0 when the result awards no XP.
                    MetricRow(
                        listOf(
                            "Today" to if (today.value?.completed == true) "Done" else "Open",
                            "History" to history.value.size.toString(),
                            "XP" to (result.value?.xpEarned ?: 25).toString(),
                        ),
                    )
                }

                // This branch reads result.value!! several times. That is only sound while the
                // value stays non-null during this composition pass; the Retake button nulls it,
                // but only from a click, which triggers a new pass.
                if (result.value != null) {
                    val totalScore = result.value!!.totalScore
                    // Only the label is used here. The wellness percentage from mapScoreToState is
                    // discarded, and the raw total is displayed instead.
                    val (_, state) = mapScoreToState(totalScore)
                    val advice = getAdviceForState(state)

                    item {
                        // Score card
                        Column(modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                            // Uses the same score bands as mapScoreToState, so the ring color
                            // always matches the state label. For example, a total of 14 falls in
                            // the "<= 16" band and gets the "Awareness" label.
                            val scoreColor = when {
                                totalScore <= 6 -> Color(0xFF27AE60)
                                totalScore <= 10 -> Color(0xFF2ECC71)
                                totalScore <= 16 -> Color(0xFFF39C12)
                                totalScore <= 22 -> Color(0xFFE67E22)
                                totalScore <= 28 -> Color(0xFFE74C3C)
                                else -> Color(0xFFC0392B)
                            }

                            // The ring fills in proportion to totalScore out of 36, so a score of
                            // 18 draws half a ring. A higher score means a worse state, so more
                            // fill is worse.
                            Box(modifier = Modifier.padding(bottom = 16.dp), contentAlignment = Alignment.Center) {
                                // Circular progress ring
                                CircularProgressIndicator(
                                    progress = { totalScore / 36f },
                                    modifier = Modifier.size(140.dp),
                                    color = scoreColor,
                                    strokeWidth = 10.dp,
                                    trackColor = Color(0xFFE2E8F0),
                                )

                                // Layered inside the Box on top of the ring, so the number sits
                                // centered within the circle.
                                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                    Text("$totalScore", fontSize = 40.sp, fontWeight = FontWeight.ExtraBold, color = dravilinText)
                                    Text("/ 36", fontSize = 14.sp, color = dravilinMuted)
                                }
                            }

                            Text(state, color = scoreColor, fontSize = 22.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                            Spacer(Modifier.height(12.dp))
                            Card(
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(12.dp),
                                colors = CardDefaults.cardColors(containerColor = dravilinCardBg),
                                border = BorderStroke(1.dp, dravilinBorder),
                            ) {
                                Text(advice, modifier = Modifier.padding(16.dp), color = dravilinMuted, fontSize = 14.sp, textAlign = TextAlign.Center, lineHeight = 20.sp)
                            }

                            Spacer(Modifier.height(16.dp))
                            Text("Detailed Metrics", modifier = Modifier.padding(vertical = 8.dp), color = dravilinText, fontSize = 16.sp, fontWeight = FontWeight.Bold)

                            // When the result carries no checkup record, mood and energy default
                            // to 12 and stress to 0, which is the top of each scale on the "/12"
                            // cards for mood and energy.
                            val mood     = result.value!!.checkup?.moodScore ?: 12
                            val stress   = result.value!!.checkup?.stressScore ?: 0
                            val energy   = result.value!!.checkup?.energyScore ?: 12

                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                // The equal weight(1f) on each card splits the row into thirds
                                // whatever the title length.
                                SubScoreCard("Mood Index",   mood,   Color(0xFF10B981), Modifier.weight(1f))
                                SubScoreCard("Stress Level", stress, Color(0xFFEF4444), Modifier.weight(1f))
                                SubScoreCard("Energy Index", energy, Color(0xFF3B82F6), Modifier.weight(1f))
                            }

                            // Expert matching banner
                            if (result.value!!.needsExpert) {
                                // suggestedSpecialty may be null or empty. It is still put into
                                // the navigation bundle as is; only the button label falls back to
                                // "Expert".
                                val specialty = result.value!!.suggestedSpecialty
                                val explainer = result.value!!.explanation
                                Card(
                                    modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                                    shape = RoundedCornerShape(8.dp),
                                    colors = CardDefaults.cardColors(containerColor = Color(0xFFEF4444).copy(alpha = 0.08f)),
                                    border = BorderStroke(1.dp, Color(0xFFEF4444).copy(alpha = 0.2f))
                                ) {
                                    Column(modifier = Modifier.padding(16.dp), horizontalAlignment = Alignment.Start) {
                                        Text("🚨 Expert Recommendation", color = Color(0xFFEF4444), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                                        Spacer(Modifier.height(4.dp))
                                        Text(safeText(explainer, "Based on your scores, speaking to an expert is suggested."), color = Color(0xFFFCA5A5), fontSize = 13.sp, lineHeight = 18.sp)
                                        Spacer(Modifier.height(8.dp))
                                        Button(
                                            onClick = {
                                                val bundle = android.os.Bundle().apply {
                                                    // The destination reads the specialty from the
                                                    // "specialty" argument key, so that key must match
                                                    // what the experts screen expects.
                                                    putString("specialty", specialty)
                                                }
                                                findNavController().navigate(com.dravilin.app.R.id.nav_experts, bundle)
                                            },
                                            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp),
                                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFEF4444)),
                                            shape = RoundedCornerShape(4.dp)
                                        ) {
                                            // Hyphens are turned into spaces for display only. A
                                            // specialty such as "sleep-therapy" is labelled "Match
                                            // with sleep therapy →" but still sent with its
                                            // hyphen.
                                            Text("Match with ${if (!specialty.isNullOrEmpty()) specialty.replace("-", " ") else "Expert"} →", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                                        }
                                    }
                                }
                            }

                            // XP reward chip
                            if (result.value!!.xpEarned > 0) {
                                // Shown only when the result awarded positive XP, so a repeat
                                // submission that earns 0 XP shows no chip.
                                Card(
                                    modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                                    shape = RoundedCornerShape(8.dp),
                                    colors = CardDefaults.cardColors(containerColor = Color(0xFF10B981).copy(alpha = 0.08f)),
                                    border = BorderStroke(1.dp, Color(0xFF10B981).copy(alpha = 0.2f))
                                ) {
                                    Row(modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                                        Text("🎉 Daily Checkup Complete: +${result.value!!.xpEarned} XP awarded!", color = Color(0xFF34D399), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                                    }
                                }
                            }
                        }
                    }

                    // All three buttons share weight(1f), so they split the row evenly.
                    item {
                        // Action buttons
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            Button(
                                onClick = { findNavController().navigate(com.dravilin.app.R.id.nav_journey) },
                                modifier = Modifier.weight(1f),
                                shape = RoundedCornerShape(8.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF7C3AED))
                            ) { Text("View XP History", color = Color.White) }

                            Button(
                                onClick = { findNavController().navigate(com.dravilin.app.R.id.nav_experts) },
                                modifier = Modifier.weight(1f),
                                shape = RoundedCornerShape(8.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF374151))
                            ) { Text("Find an Expert", color = Color.White) }

                            // Clearing both switches the screen back to question mode with no
                            // options selected. The today and history state are left as they are,
                            // so the "Today" metric and the history card keep their values.
                            Button(
                                onClick = {
                                    answers.clear()
                                    result.value = null
                                },
                                modifier = Modifier.weight(1f),
                                shape = RoundedCornerShape(8.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1F2937))
                            ) { Text("Retake Check-Up", color = Color.White) }
                        }
                    }
                } else {

                    // Each row is drawn by QuestionItem, which receives the full question list,
                    // the shared answers map and the lazy-list scope together with the row index.
                    itemsIndexed(questions) { index, _ ->
                        QuestionItem(questions, answers, this, index)
                    }
                    item {
                        // Since the answers map holds at most one entry per question, this becomes
                        // true only when all 12 questions have an answer. Until then the button
                        // stays disabled.
                        val complete = answers.size == questions.size
                        // Submission runs in the composition's coroutine scope, so leaving the
                        // screen cancels a request that is still in flight.
                        Button(
                            onClick = {
                                scope.launch {
                                    // The result, error, today and history holders are passed so
                                    // sendCheckup can update this screen's state.
                                    sendCheckup(
                                        answers = answers,
                                        view = this@apply,
                                        resultState = result,
                                        errorState = error,
                                        todayState = today,
                                        historyState = history,
                                    )
                                }
                            },
                            enabled = complete,
                            modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
                            shape = RoundedCornerShape(8.dp),
                        ) {
                            Text(
                                "Submit Check-Up",
                                fontWeight = FontWeight.Bold,
                                fontSize = 18.sp,
                            )
                        }
                    }
                }
                // Shown in both modes, below the questions or below the result, whenever at least
                // one history entry is loaded.
                if (history.value.isNotEmpty()) {
                    item {
                        // Takes the first five entries in the order the list holds them and puts
                        // one per line. Missing scores print as 0, and the date passes through
                        // safeText with "Date" as its fallback.
                        val historyText = history.value.take(5).joinToString("\n") {
                            "${safeText(it.checkupDate, "Date")} mood ${it.moodScore ?: 0}, stress ${it.stressScore ?: 0}, energy ${it.energyScore ?: 0}"
                        }

                        // InfoCard receives the joined lines as a single body string.
                        InfoCard(
                            title = "Latest history",
                            body = historyText,
                            accent = Color(0xFF16A34A),
                        )
                    }
                }
            }
        }
    }
}

/** Loads today's status and the history in parallel. */
internal suspend fun loadCheckupState(
    today: MutableState<TodayCheckupResponse?>,
    history: MutableState<List<UserCheckup>>,
    error: MutableState<String?>
) {
    // A failure in either request is reported through the error holder and is not rethrown to the
    // caller.
    try {
        // coroutineScope makes the two async calls children of one scope. If either one throws,
        // the other is cancelled and the exception reaches the catch below.
        coroutineScope {
            val todayRequest = async { fetchTodayCheckup() }
            val historyRequest = async { fetchCheckupHistory() }
            // Today is assigned before history is awaited. If the history request then fails,
            // today can already hold new data while history keeps its previous value.
            today.value = todayRequest.await()
            history.value = historyRequest.await()
        }
    } catch (e: Exception) {
        // The same fixed message is shown whichever request failed; the exception itself is not
        // kept.
        error.value = "Checkup status could not be loaded. You can retry or submit when your connection is restored."
    }
}

/**
 * The list's order defines the question numbering and the answer keys. With 12 questions each
 * scored 0 to 3, the highest possible total is 36, which the ring, the color bands and
 * mapScoreToState all assume.
 */
internal fun checkupQuestions(): List<String> = listOf(
    "Do you feel hopeless or worthless often?",
    "Do you think about giving up or harming yourself?",
    "Do you experience panic or extreme anger?",
    "Do you struggle to get out of bed or function?",
    "Do you find it hard to understand what you want?",
    "Do you feel mentally foggy or blank?",
    "Do you jump between plans without finishing?",
    "Do decisions overwhelm you?",
    "Do you overthink often?",
    "Do you feel tired even after resting?",
    "Do you struggle to focus for 10 minutes?",
    "Do you feel anxious without reason?"
)

/**
 * The second value of each pair is what gets stored as the answer, and it is what
 * MentalQuestionCard compares against to mark an option selected.
 */
private fun checkupOptions(): List<Pair<String, Int>> =
    listOf("Never" to 0, "Sometimes" to 1, "Often" to 2, "Always" to 3)

// Converts a raw score (0..36, higher is worse) into a 0..100 wellness percentage and a state label.
internal fun mapScoreToState(score: Int): Pair<Int, String> {
    // Must equal 12 questions times the top option value of 3.
    val maxScore = 36.0
    // Inverts the score into a percentage. For example, score 9 gives 1 − 9/36 = 0.75, which
    // becomes 75. A score above 36 would come out negative and is clamped to 0, and a negative
    // score is clamped to 100.
    val raw = ((1.0 - (score.toDouble() / maxScore)) * 100).toInt().coerceIn(0, 100)
    // The bands are checked from the lowest upward, so each score falls into the first band whose
    // limit it does not exceed. For example, 11 skips "<= 10" and lands in "<= 16", giving
    // "Awareness".
    val state = when {
        score <= 6 -> "God Mode \u2022 Stable"
        score <= 10 -> "Balanced \u2022 Calm"
        score <= 16 -> "Awareness \u2022 Learning"
        score <= 22 -> "Seeker \u2022 Struggling"
        score <= 28 -> "Storm \u2022 Vulnerable"
        else -> "Lost \u2022 Needs Help"
    }
    // Returns the clamped percentage and the label, in that order.
    return raw to state
}

/**
 * Matches on substrings of the label in the order written. Each label produced by mapScoreToState
 * hits exactly one branch. Any other string, including an empty one, gets the final high-distress
 * advice.
 */
internal fun getAdviceForState(state: String): String = when {
    // Covers both of the two lowest bands, so scores from 0 to 10 receive the same advice.
    state.contains("God Mode") || state.contains("Stable") || state.contains("Calm") || state.contains("Balanced") ->
        "Great \u2014 you show strong emotional resilience. Keep up the good work. Focus on consistent check-ins and short mindfulness logs."
    state.contains("Awareness") || state.contains("Learning") ->
        "You are highly aware and learning. Focus on regular focus practice, cognitive training, and stress exposure exercises."
    state.contains("Seeker") || state.contains("Struggling") ->
        "You are currently facing some daily stress loops. Try structured habits: box breathing, journaling, and talking with a peer expert."
    state.contains("Storm") || state.contains("Vulnerable") ->
        "Moderate to high emotional storms detected. Grounding techniques and talking to one of our listed experts is recommended."
    else ->
        "Your responses indicate deep distress and fatigue. We highly recommend connecting with an expert immediately on our Experts page."
}

/**
 * Displays a single sub-score as "value/12" inside a bordered card. The value is printed as given,
 * without any clamping.
 */
@Composable
private fun SubScoreCard(title: String, value: Int, color: Color, modifier: Modifier = Modifier) {
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = dravilinCardBg),
        border = BorderStroke(1.dp, dravilinBorder)
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(title, color = dravilinMuted, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(6.dp))
            // The "/12" denominator is fixed, so values above 12 would still be printed against
            // it.
            Text(
                "$value/12",
                color = color,
                fontWeight = FontWeight.ExtraBold,
                fontSize = 18.sp
            )
        }
    }
}

/**
 * Draws one question with its four options as radio rows. It holds no state of its own: the caller
 * passes the selected value in and receives the choice through onSelect.
 */
@Composable
internal fun MentalQuestionCard(
    number: Int,
    question: String,
    selectedValue: Int?,
    onSelect: (Int) -> Unit
) {
        // Any selection at all thickens the border and changes its color, so answered questions
        // stand out from unanswered ones.
        Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
        border = BorderStroke(if (selectedValue != null) 2.dp else 1.dp, Color(if (selectedValue != null) 0xFF2563EB else 0xFFE2E8F0))
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text("$number. $question", fontWeight = FontWeight.Bold, color = Color(0xFF0F172A))
            // Builds a row for each option from checkupOptions, so adding an option here also
            // widens the score range that the scoring code assumes.
            checkupOptions().forEach { option ->
                val selected = selectedValue == option.second
                // Tapping anywhere on the row selects the option, not just the radio circle.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onSelect(option.second) }
                        .padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The radio's own click reports the same value as the row click, so both paths
                    // lead to the same answer.
                    RadioButton(selected = selected, onClick = { onSelect(option.second) })
                    Text(
                        option.first,
                        color = Color(if (selected) 0xFF2563EB else 0xFF475569),
                        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal
                    )
                }
            }
        }
    }
}
