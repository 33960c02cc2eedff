/*
 * Runs a daily habit and conduct check-up: twelve questions are answered on cards, turned into a
 * score out of 24, saved for the day through SessionManager, and shown back as a percentage with a
 * label, colour and advice. onCreateView hosts everything in a ComposeView whose remembered state
 * (the answer map, a completed flag and the final score) decides whether the question list or the
 * result view is drawn. Each question card reports its raw choice through a callback into the
 * answer map. The finish button scores that map, writes today's date and score, and flips the
 * flag, while the retake button clears the local state to reopen the form.
 */
package com.dravilin.app.ui.checkup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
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
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import com.dravilin.app.R
import com.dravilin.app.ui.common.DravilinLazyScreen
import com.dravilin.app.ui.common.dravilinBorder
import com.dravilin.app.ui.common.dravilinCardBg
import com.dravilin.app.ui.common.dravilinMuted
import com.dravilin.app.ui.common.dravilinText
import com.dravilin.app.utils.SessionManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MoodCheckupFragment : Fragment() {

    /**
     * One check-up item. isPositive says whether answering yes is the good outcome, which decides
     * both the option order on its card and whether its raw value is inverted when scoring.
     */
    private data class MoodQuestion(
        val text: String,
        val isPositive: Boolean
    )

    /**
     * Builds a fresh list on each call. Its order fixes the indices used as keys in the answer map
     * and the numbers printed on the cards, so inserting or reordering entries changes which
     * answer belongs to which question. Twelve entries at two points each give the maximum of 24
     * that the result view divides by, so adding or removing a question also means changing that
     * constant.
     */
    private fun moodQuestions(): List<MoodQuestion> = listOf(
        MoodQuestion("Did you wake up on time and complete your morning routine?", true),
        MoodQuestion("Did you sleep properly for at least 6-8 hours last night?", true),
        MoodQuestion("Did you eat clean, healthy, and proper meals today?", true),
        MoodQuestion("Did you complete at least 30 minutes of physical exercise today?", true),
        MoodQuestion("Did you consume any alcohol today?", false),
        MoodQuestion("Did you smoke or consume any tobacco products today?", false),
        MoodQuestion("Did you eat non-vegetarian food today?", false),
        MoodQuestion("Did you deal with illegal or dishonest money today?", false),
        MoodQuestion("Did you hurt or speak ill of someone today?", false),
        MoodQuestion("Did you help someone in need or perform a good deed today?", true),
        MoodQuestion("Did you push yourself to build a good life and work towards your goals today?", true),
        MoodQuestion("Did you stick to your planned evening and bedtime routine today?", true)
    )

    /**
     * Picks the label and ring colour by checking the highest band first, so each percentage lands
     * in exactly one band: 92 gives the green label, 70 the blue one, 69 the amber one and 49 the
     * red one. The bands must stay the same as in getAdviceForState so that label and advice
     * agree.
     */
    private fun mapScoreToState(percentage: Int): Pair<String, Color> {
        return when {
            percentage >= 90 -> Pair("Sattvik • Purity & Optimal Habits", Color(0xFF16A34A)) // Green
            percentage >= 70 -> Pair("Disciplined • Solid Routine", Color(0xFF2563EB)) // Blue
            percentage >= 50 -> Pair("Struggling • Inconsistent Routine", Color(0xFFEAB308)) // Amber
            else -> Pair("Disturbed • Routine Disruption", Color(0xFFEF4444)) // Red
        }
    }

    /**
     * Uses the same 90, 70 and 50 cut-offs as mapScoreToState, tested from the top down, so the
     * advice shown always matches the label above it.
     */
    private fun getAdviceForState(percentage: Int): String {
        return when {
            percentage >= 90 -> "Outstanding! Your routine is clean, disciplined, and sattvik. Staying away from alcohol, smoking, and dishonest earnings while prioritizing sleep, exercise, and helping others builds immense mental power."
            percentage >= 70 -> "Good routine! You are maintaining solid daily discipline. Keep pushing to remove minor distractions or unhealthy foods and focus on consistency."
            percentage >= 50 -> "Average discipline. You are struggling to stick to your schedule or dietary targets. Restrict processed food and screen time, and ensure you sleep on time."
            else -> "Routine disruption detected. Poor sleep, lack of exercise, or bad habits are dragging down your energy. Focus on restoring sleep, eating clean food, and doing a small act of kindness today."
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Created once per view creation and captured by the composition below, which uses it both
        // to choose the starting screen and to persist a finished check-up.
        val sessionManager = SessionManager(requireContext())

        return ComposeView(requireContext()).apply {
            setContent {
                // Maps a question index to the raw option value 0, 1 or 2 picked on its card, and
                // a key is absent until that question is answered. Because it is held by remember,
                // the map survives recompositions but not a new view for the fragment, so a
                // half-filled form then starts empty.
                val answers = remember { mutableStateMapOf<Int, Int>() }
                // Starts on the result view when SessionManager reports that today's check-up is
                // already done, and on the form otherwise.
                var isCompleted by remember { mutableStateOf(sessionManager.isMoodCheckupCompletedToday()) }
                var finalScore by remember { mutableStateOf(0) }
                // Rebuilt on each recomposition. The content is fixed, so indices stay stable
                // across rebuilds.
                val questions = moodQuestions()

                // Already completed today: show the score saved when it was finished
                if (isCompleted && finalScore == 0) {
                    // A stored score of 0 leaves finalScore at 0, so this read repeats on later
                    // recompositions with the same result.
                    finalScore = sessionManager.getMoodCheckupScore()
                }

                DravilinLazyScreen(
                    title = "Mood & Routine Check-Up",
                    subtitle = "Evaluate your daily habits (sleep, nutrition, exercise) and personal ethics from morning to night."
                ) {
                    if (isCompleted) {
                        // Converts points to a whole percentage by truncation, clamped to 0..100.
                        // For example, 17 points gives 17 / 24 = 0.708, so 70, which falls in the
                        // blue band, and 23 points gives 95.
                        val percentage = ((finalScore / 24f) * 100f).toInt().coerceIn(0, 100)
                        val (statusName, statusColor) = mapScoreToState(percentage)
                        val advice = getAdviceForState(percentage)

                        item {
                            Column(
                                modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Box(
                                    modifier = Modifier.padding(bottom = 16.dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // The progress lambda expects 0.0 to 1.0, so the percentage is
                                    // divided by 100 and the ring fills to the same fraction the
                                    // text inside it shows.
                                    CircularProgressIndicator(
                                        progress = { percentage.toFloat() / 100f },
                                        modifier = Modifier.size(140.dp),
                                        color = statusColor,
                                        strokeWidth = 10.dp,
                                        trackColor = Color(0xFFE2E8F0)
                                    )

                                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                        Text(
                                            text = "$percentage%",
                                            color = dravilinText,
                                            fontSize = 32.sp,
                                            fontWeight = FontWeight.ExtraBold
                                        )
                                        // Shows the raw points beside the truncated percentage, so
                                        // 17 points reads as 70% over 17 / 24 pts.
                                        Text(
                                            text = "$finalScore / 24 pts",
                                            color = dravilinMuted,
                                            fontSize = 12.sp
                                        )
                                    }
                                }

                                Text(
                                    text = statusName,
                                    color = statusColor,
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
                                        text = advice,
                                        modifier = Modifier.padding(16.dp),
                                        color = dravilinMuted,
                                        fontSize = 14.sp,
                                        textAlign = TextAlign.Center,
                                        lineHeight = 20.sp
                                    )
                                }

                                Spacer(Modifier.height(24.dp))
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                                    verticalAlignment = Alignment.Top
                                ) {
                                    // Leaves the check-up by navigating to the home destination.
                                    // The result was already stored on finish, so nothing is
                                    // written here.
                                    Button(
                                        onClick = { findNavController().navigate(R.id.nav_home) },
                                        modifier = Modifier.weight(1f),
                                        shape = RoundedCornerShape(8.dp),
                                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2563EB))
                                    ) {
                                        Text("Home", fontWeight = FontWeight.Bold)
                                    }
                                    // Clearing the answers and the score before showing the
                                    // questions again gives an empty form. Because the score is
                                    // reset to 0, the saved-score branch above does not apply
                                    // while the form is open. The saved date and score are left
                                    // unchanged until the check-up is finished again.
                                    Button(
                                        onClick = { 
                                            answers.clear()
                                            finalScore = 0
                                            isCompleted = false
                                        },
                                        modifier = Modifier.weight(1f),
                                        shape = RoundedCornerShape(8.dp),
                                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF475569))
                                    ) {
                                        Text("Retake Check-Up", fontWeight = FontWeight.Bold)
                                    }
                                }
                            }
                        }
                    } else {
                        // One card per question. The card's callback stores the chosen raw value
                        // under the same index that scoring later reads.
                        items(questions.size) { index ->
                            val question = questions[index]
                            MoodQuestionCard(
                                number = index + 1,
                                question = question.text,
                                isPositive = question.isPositive,
                                selectedValue = answers[index],
                                onSelect = { value -> answers[index] = value }
                            )
                        }

                        item {
                            // The cards only ever add keys 0 through 11, so the map's size reaches
                            // the question count only when every question has an answer. Until
                            // then the finish button stays disabled.
                            val isAllAnswered = answers.size == questions.size
                            // On finish, sums each question's adjusted points and stores the day
                            // as a yyyy-MM-dd string formatted with Locale.US, which keeps the
                            // date text independent of the device language. It then saves the
                            // score and only afterwards flips isCompleted, so the result view
                            // reads the new finalScore.
                            Button(
                                onClick = {
                                    var totalScore = 0
                                    questions.forEachIndexed { index, q ->
                                        val raw = answers[index] ?: 0
                                        // Negative questions are inverted so that abstaining earns
                                        // the points: raw 0 (No, kept clean) becomes 2, raw 1
                                        // stays 1, and raw 2 becomes 0, while positive answers
                                        // count as picked. Answering "Yes, fully" to all twelve
                                        // questions gives 7 × 2 + 5 × 0 = 14 points, which is 58
                                        // percent and falls in the amber band.
                                        val adjusted = if (q.isPositive) raw else (2 - raw)
                                        totalScore += adjusted
                                    }
                                    finalScore = totalScore
                                    val todayDate = SimpleDateFormat(
                                        "yyyy-MM-dd",
                                        Locale.US
                                    ).format(Date())
                                    sessionManager.setMoodCheckupDate(todayDate)
                                    sessionManager.setMoodCheckupScore(finalScore)
                                    isCompleted = true
                                },
                                modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
                                enabled = isAllAnswered,
                                shape = RoundedCornerShape(8.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFEC5B13))
                            ) {
                                Text("Finish Routine Check-Up", fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws one question with three radio options and reports the chosen raw value through
     * onSelect. It holds no state of its own, so the highlight follows the selectedValue passed in
     * from the answer map.
     */
    @Composable
    private fun MoodQuestionCard(
        number: Int,
        question: String,
        isPositive: Boolean,
        selectedValue: Int?,
        onSelect: (Int) -> Unit
    ) {
        // Once selectedValue is non-null, the border thickens to 2 dp and turns blue, which marks
        // answered questions in the list.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 6.dp),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = dravilinCardBg),
            border = BorderStroke(
                width = if (selectedValue != null) 2.dp else 1.dp,
                color = if (selectedValue != null) Color(0xFF2563EB) else dravilinBorder
            )
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "$number. $question",
                    color = dravilinText,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(8.dp))

                // Raw values mean the same thing for both question types, with 2 as the strongest
                // yes. For positive questions the best answer, with value 2, is listed first.
                val options = if (isPositive) {
                    listOf(
                        Pair("Yes, fully", 2),
                        Pair("Sometimes / Partially", 1),
                        Pair("No, not today", 0)
                    )
                } else {
                    // For negative questions the order is reversed so the best answer, "No, kept
                    // clean" with raw value 0, still appears first. Scoring then turns that 0 into
                    // 2 points.
                    listOf(
                        Pair("No, kept clean", 0),
                        Pair("Once / Mildly", 1),
                        Pair("Yes, fully", 2)
                    )
                }

                // A row counts as selected when its value equals selectedValue. The three values
                // are distinct, so at most one row per card is highlighted.
                options.forEach { option ->
                    val isSelected = (selectedValue == option.second)
                    // The whole row is clickable as well as the radio button, and both send the
                    // same value, so tapping the label text also selects the option.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onSelect(option.second) }
                            .padding(vertical = 6.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(
                            selected = isSelected,
                            onClick = { onSelect(option.second) }
                        )
                        Text(
                            text = option.first,
                            color = if (isSelected) Color(0xFF2563EB) else dravilinMuted,
                            fontSize = 14.sp,
                            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal
                        )
                    }
                }
            }
        }
    }
}
