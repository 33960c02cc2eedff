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
import com.dravilin.app.ui.common.GlassCard
import com.dravilin.app.ui.common.DravilinLazyScreen
import com.dravilin.app.ui.common.MetricRow
import com.dravilin.app.ui.common.InfoCard
import com.dravilin.app.ui.common.SectionTitle
import com.dravilin.app.ui.common.safeText
import com.dravilin.app.ui.common.dravilinText
import com.dravilin.app.ui.common.dravilinMuted
import com.dravilin.app.ui.common.dravilinCardBg
import com.dravilin.app.ui.common.dravilinBorder
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Hosts the daily mental-health checkup as a Compose screen: yes/no questions, a submit button,
 * then a score card built from the returned CheckupResult, with recent history below in both
 * modes.
 */
class MentalHealthFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = ComposeView(requireContext()).apply {
        setContent {
            val scope = rememberCoroutineScope()
            // A state map, so setting an answer recomposes the Yes/No colours. Keys are question
            // keys, and each question holds at most one entry.
            val answers = remember { mutableStateMapOf<String, Boolean>() }
            val today = remember { mutableStateOf<TodayCheckupResponse?>(null) }
            val history = remember { mutableStateOf<List<UserCheckup>>(emptyList()) }
            val result = remember { mutableStateOf<CheckupResult?>(null) }
            val error = remember { mutableStateOf<String?>(null) }
            val questions = checkupQuestions()

            // Loads today's status and the history in parallel
            suspend fun load() {
                try {
                    // Inside coroutineScope, a failure in either request cancels the other and is
                    // rethrown here, so one catch covers both.
                    coroutineScope {
                        val todayRequest = async { loadTodayCheckup() }
                        val historyRequest = async { loadCheckupHistory() }
                        // Both requests are already running before the first await. Today's status
                        // is assigned first, so if only the history request fails, today may
                        // already be set while history keeps its old value.
                        today.value = todayRequest.await()
                        history.value = historyRequest.await()
                    }
                } catch (e: Exception) {
                    error.value = "Checkup status could not be loaded. You can retry or submit when your connection is restored."
                }
            }

            // Keyed on Unit, so this runs once each time the view's composition starts, including
            // when onCreateView builds a new ComposeView.
            LaunchedEffect(Unit) {
                load()
            }

            DravilinLazyScreen(
                title = if (result.value != null) "Your Mental State Check-Up" else "Mental Health",
                subtitle = if (result.value != null) "Answer 12 quick questions to understand your emotional state. This is not a medical diagnosis — just guidance." else "Submit the daily 12-question checkup and receive XP plus expert guidance when needed.",
                error = error.value,
            ) {
                item {
                    MetricRow(
                        listOf(
                            "Today" to if (today.value?.completed == true) "Done" else "Open",
                            "History" to history.value.size.toString(),
                            "XP" to (result.value?.xpEarned ?: 25).toString(),
                        ),
                    )
                }

                if (result.value != null) {
                    // The result branch is only composed while result.value is non-null, so the
                    // `!!` reads below rely on that check.
                    val totalScore = result.value!!.totalScore
                    // Only the state label is used; the first element of the pair is discarded.
                    val (_, state) = mapScoreToState(totalScore)
                    val advice = getAdviceForState(state)

                    item {
                        // Score card
                        Column(modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                            // The colour bands are inclusive upper bounds checked in order: 0–6,
                            // 7–10, 11–16, 17–22, 23–28, and anything above 28.
                            val scoreColor = when {
                                totalScore <= 6 -> Color(0xFF27AE60)
                                totalScore <= 10 -> Color(0xFF2ECC71)
                                totalScore <= 16 -> Color(0xFFF39C12)
                                totalScore <= 22 -> Color(0xFFE67E22)
                                totalScore <= 28 -> Color(0xFFE74C3C)
                                else -> Color(0xFFC0392B)
                            }

                            Box(modifier = Modifier.padding(bottom = 16.dp), contentAlignment = Alignment.Center) {
                                // Circular progress ring
                                CircularProgressIndicator(
                                    progress = { totalScore / 36f },
                                    modifier = Modifier.size(140.dp),
                                    color = scoreColor,
                                    strokeWidth = 10.dp,
                                    trackColor = Color(0xFFE2E8F0),
                                )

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

                            // When the result has no checkup record, or a sub-score is null, mood
                            // and energy fall back to 12 and stress to 0.
                            val mood     = result.value!!.checkup?.moodScore ?: 12
                            val stress   = result.value!!.checkup?.stressScore ?: 0
                            val energy   = result.value!!.checkup?.energyScore ?: 12

                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                SubScoreCard("Mood Index",   mood,   Color(0xFF10B981), Modifier.weight(1f))
                                SubScoreCard("Stress Level", stress, Color(0xFFEF4444), Modifier.weight(1f))
                                SubScoreCard("Energy Index", energy, Color(0xFF3B82F6), Modifier.weight(1f))
                            }

                            // Expert matching banner
                            if (result.value!!.needsExpert) {
                                // Specialty may be null or empty. It goes into the bundle as-is,
                                // and the button label falls back to "Expert".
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
                                        Text(explainer.safeText("Based on your scores, speaking to an expert is suggested."), color = Color(0xFFFCA5A5), fontSize = 13.sp, lineHeight = 18.sp)
                                        Spacer(Modifier.height(8.dp))
                                        Button(
                                            onClick = {
                                                val bundle = android.os.Bundle().apply {
                                                    putString("specialty", specialty)
                                                }
                                                findNavController().navigate(com.dravilin.app.R.id.nav_experts, bundle)
                                            },
                                            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp),
                                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFEF4444)),
                                            shape = RoundedCornerShape(4.dp)
                                        ) {
                                            // Hyphens become spaces only in the label, so
                                            // "child-psychology" reads "child psychology" while
                                            // the navigation argument keeps the hyphen.
                                            Text("Match with ${if (!specialty.isNullOrEmpty()) specialty.replace("-", " ") else "Expert"} →", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                                        }
                                    }
                                }
                            }

                            // XP reward chip
                            if (result.value!!.xpEarned > 0) {
                                // Shown only when the submit actually awarded XP. A zero award
                                // shows no chip.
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

                            // Clearing both answers and result switches back to the questionnaire
                            // with every question unanswered. Today's status and history are left
                            // as they are.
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

                    itemsIndexed(questions) { _, question ->
                        GlassCard {
                            SectionTitle(question.text)
                            Spacer(Modifier.height(10.dp))
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                // Tapping again overwrites the same key, so switching between Yes
                                // and No never adds a second entry.
                                Button(
                                    onClick = { answers[question.key] = true },
                                    modifier = Modifier.weight(1f),
                                    contentPadding = PaddingValues(vertical = 12.dp, horizontal = 10.dp),
                                    shape = RoundedCornerShape(8.dp),
                                    colors = if (answers[question.key] == true) {
                                        ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
                                    } else {
                                        ButtonDefaults.outlinedButtonColors()
                                    },
                                ) { Text("Yes", fontWeight = FontWeight.SemiBold, fontSize = 16.sp) }
                                Button(
                                    onClick = { answers[question.key] = false },
                                    modifier = Modifier.weight(1f),
                                    contentPadding = PaddingValues(vertical = 12.dp, horizontal = 10.dp),
                                    shape = RoundedCornerShape(8.dp),
                                    colors = if (answers[question.key] == false) {
                                        ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
                                    } else {
                                        ButtonDefaults.outlinedButtonColors()
                                    },
                                ) { Text("No", fontWeight = FontWeight.SemiBold, fontSize = 16.sp) }
                            }
                        }
                    }
                    item {
                        // Submitting is enabled only when every question has an answer. This
                        // relies on question keys being unique: two questions sharing a key would
                        // leave the map one entry short, so the button would never enable.
                        val complete = answers.size == questions.size
                        Button(
                            onClick = {
                                scope.launch {
                                    // The date is the device's local date in ISO form, for example
                                    // 2024-03-07. The result, error, today and history holders are
                                    // passed so submitCheckup can update this screen's state.
                                    submitCheckup(
                                        answers = answers,
                                        context = context,
                                        date = java.time.LocalDate.now().toString(),
                                        result = result,
                                        error = error,
                                        today = today,
                                        history = history,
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
                // History is listed under both the questionnaire and the result view whenever it
                // is non-empty.
                if (history.value.isNotEmpty()) {
                    item {
                        // Shows the first five entries in the order the list holds them. Null
                        // sub-scores print as 0.
                        val historyText = history.value.take(5).joinToString("\n") {
                            "${it.checkupDate.safeText("Date")} mood ${it.moodScore ?: 0}, stress ${it.stressScore ?: 0}, energy ${it.energyScore ?: 0}"
                        }

                        InfoCard(
                            title = "Latest history",
                            body = historyText,
                            color = Color(0xFF16A34A),
                        )
                    }
                }
            }
        }
    }
}
