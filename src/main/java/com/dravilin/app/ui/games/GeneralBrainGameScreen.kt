/*
 * Runs short multiple-choice quizzes. AnswerRoundsGame keeps the round index, the running score
 * and the picked option in composition state. Each pick locks that round's options and reveals
 * feedback and a Next or Finish button. Finish passes the accumulated score out through onFinish;
 * Back calls onClose and reports nothing. GeneralBrainGameScreen maps a mode id to its short code,
 * picks an accent from the game's section, and fetches that code's fixed rounds from
 * generalBrainRounds. That lookup throws for any code without an entry.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dravilin.app.network.models.GameMode
import com.dravilin.app.ui.common.DravilinLazyScreen
import com.dravilin.app.ui.common.InfoCard

/** A right answer scores this much, a wrong one nothing. */
private const val POINTS_PER_ANSWER = 20

/**
 * Plays [rounds] one question at a time: the player picks one option, the round shows whether it
 * was the round's correct answer, and Next (Finish on the last round) moves on. Finish reports the
 * score through [onFinish].
 */
@Composable
internal fun AnswerRoundsGame(
    title: String,
    subtitle: String,
    accent: Color,
    rounds: List<GeneralBrainRound>,
    onFinish: (Int) -> Unit,
    onClose: () -> Unit
) {
    // rounds[index] below requires a non-empty list. Index only moves forward, one step per Next,
    // and stops at lastIndex, so it always stays in range. Every list in generalBrainRounds has
    // three rounds.
    var index by remember { mutableStateOf(0) }
    // Grows by POINTS_PER_ANSWER for each correct first pick. With three rounds the score runs
    // from 0 to 60, so two right answers finish with 40.
    var score by remember { mutableStateOf(0) }
    // Null means the current round is unanswered. Reset to null only on Next, which re-enables the
    // option buttons and hides the feedback for the new round.
    var picked by remember { mutableStateOf<String?>(null) }
    // Read fresh on each recomposition, so changing index swaps the prompt, options and correct
    // answer together.
    val round = rounds[index]
    DravilinLazyScreen(title = title, subtitle = subtitle) {
        item {
            // Leaves through onClose without calling onFinish, so a quit quiz reports no score.
            Button(onClick = onClose, colors = ButtonDefaults.buttonColors(Color(0xFF243244))) { Text("Back") }
        }
        item {
            // The header is 1-based: index 0 of three rounds reads "Round 1/3  •  Score 0". The
            // score shown already includes the current round once it has been answered.
            InfoCard(
                title = "Round ${index + 1}/${rounds.size}  •  Score $score",
                body = round.instruction,
                accent = accent
            ) {
                Column(Modifier.fillMaxWidth(), Arrangement.spacedBy(8.dp)) {
                    Text(round.prompt, fontWeight = FontWeight.Bold)
                    // Once an option is picked the round is answered: the options stay on screen but
                    // take no second pick.
                    round.options.forEach { option ->
                        Button(
                            onClick = {
                                picked = option
                                if (option == round.correctAnswer) score += POINTS_PER_ANSWER
                            },
                            enabled = picked == null,
                            modifier = Modifier.fillMaxWidth(),
                            colors = ButtonDefaults.buttonColors(accent)
                        ) { Text(option) }
                    }
                    // Correctness is plain string equality with correctAnswer. In the first
                    // empathy round, picking "Proud" shows the red "Not quite. The answer is
                    // Disappointed." and adds nothing to the score.
                    picked?.let { answer ->
                        Text(
                            if (answer == round.correctAnswer) "Correct! +$POINTS_PER_ANSWER" else "Not quite. The answer is ${round.correctAnswer}.",
                            color = if (answer == round.correctAnswer) Color(0xFF16A34A) else Color(0xFFDC2626),
                            fontWeight = FontWeight.Bold
                        )
                        // True when index equals rounds.size - 1, which is 2 for a three-round
                        // quiz. It decides both the button label and what the click does.
                        val last = index == rounds.lastIndex
                        Button(onClick = {
                            if (last) {
                                // On the last round index is not advanced and picked is not
                                // cleared. The options stay disabled and rounds[index] stays in
                                // range after the score is reported.
                                onFinish(score)
                            } else {
                                // Advancing and clearing picked in the same click means the next
                                // round opens unanswered, with its buttons enabled and no stale
                                // feedback.
                                index++
                                picked = null
                            }
                        }) { Text(if (last) "Finish" else "Next") }
                    }
                }
            }
        }
    }
}

/** The EQ and ethics games: three situations each, answered by the choice the round names. */
@Composable
fun GeneralBrainGameScreen(mode: GameMode, onFinish: (Int) -> Unit, onClose: () -> Unit) {
    // Seeded UUIDs such as the one ending in 41 become "empathy-explorer". An id that is already a
    // short code comes back unchanged, so both forms reach the same rounds.
    val code = getShortCode(mode.id)
    // Only a category of exactly "Moral Brain" gets amber. Emotional games, and any code the
    // catalogue does not place, get violet. getValue throws NoSuchElementException for a code that
    // has no rounds, so only codes that isGeneralBrainGame accepts should reach this screen.
    AnswerRoundsGame(
        title = mode.title,
        subtitle = mode.description,
        // Violet for the emotional games, amber for the moral ones, as their sections show them.
        accent = if (getCategoryForGame(code) == "Moral Brain") Color(0xFFF59E0B) else Color(0xFF8B5CF6),
        rounds = generalBrainRounds.getValue(code),
        onFinish = onFinish,
        onClose = onClose
    )
}

/**
 * Keys are short codes, matching isGeneralBrainGame's eleven. In each round the third text must
 * appear word for word in its options list, or no pick can ever score. Most rounds offer three
 * options; the truth-detector rounds offer two.
 */
private val generalBrainRounds = mapOf(
    "empathy-explorer" to listOf(
        GeneralBrainRound("How might they feel?", "Your friend's drawing was left out of the class display.", "Disappointed", listOf("Proud", "Disappointed", "Bored")),
        GeneralBrainRound("What would help most?", "A new student eats lunch alone on the first day.", "Invite them to sit with you", listOf("Invite them to sit with you", "Wait for them to ask", "Tell a teacher later")),
        GeneralBrainRound("How might they feel?", "Your brother dropped his ice cream right after buying it.", "Upset", listOf("Upset", "Relieved", "Excited"))
    ),
    "social-diplomat" to listOf(
        GeneralBrainRound("Choose the calm reply.", "\"You always take the best seat!\"", "I didn't notice. Shall we take turns?", listOf("No, I don't!", "I didn't notice. Shall we take turns?", "Find your own seat.")),
        GeneralBrainRound("Choose the calm reply.", "\"Your part of the project is late again.\"", "You're right. I'll finish it tonight.", listOf("You're right. I'll finish it tonight.", "Yours was late too.", "Whatever.")),
        GeneralBrainRound("Choose the calm reply.", "Two friends argue over which game to play.", "Play one now and the other next", listOf("Pick a side", "Play one now and the other next", "Walk away"))
    ),
    "trigger-tracker" to listOf(
        GeneralBrainRound("What set the reaction off?", "Mia snapped at her sister right after losing a game online.", "Losing the game", listOf("Her sister's smile", "Losing the game", "The weather")),
        GeneralBrainRound("What set the reaction off?", "Leo felt his face go hot when the teacher read his test mark aloud.", "His mark shared in public", listOf("His mark shared in public", "The bell ringing", "His new shoes")),
        GeneralBrainRound("What is a helpful first step?", "You notice your hands clench when someone interrupts you.", "Take a slow breath", listOf("Interrupt them back", "Take a slow breath", "Leave the room shouting"))
    ),
    "mood-harmonizer" to listOf(
        GeneralBrainRound("Match the mood with a helpful response.", "Nervous before a speech", "Practise and breathe slowly", listOf("Practise and breathe slowly", "Skip the speech", "Drink three sodas")),
        GeneralBrainRound("Match the mood with a helpful response.", "Sad after a friend moved away", "Call or write to them", listOf("Pretend you don't care", "Call or write to them", "Stay in bed all day")),
        GeneralBrainRound("Match the mood with a helpful response.", "Angry about an unfair rule", "Explain it calmly to an adult", listOf("Explain it calmly to an adult", "Break something", "Sulk in silence"))
    ),
    "connection-linker" to listOf(
        GeneralBrainRound("Link the feeling to the need behind it.", "Lonely", "Company", listOf("Rest", "Company", "Food")),
        GeneralBrainRound("Link the feeling to the need behind it.", "Frustrated", "Progress", listOf("Progress", "Sleep", "Noise")),
        GeneralBrainRound("Link the feeling to the need behind it.", "Anxious", "Safety", listOf("Speed", "Applause", "Safety"))
    ),
    "ethics-dilemma" to listOf(
        GeneralBrainRound("Weigh both sides and choose.", "You find a wallet with money and an ID card.", "Return it to its owner", listOf("Keep the money", "Return it to its owner", "Leave it where it is")),
        GeneralBrainRound("Weigh both sides and choose.", "Your friend asks to copy your homework.", "Offer to explain it instead", listOf("Let them copy it", "Offer to explain it instead", "Tell the whole class")),
        GeneralBrainRound("Weigh both sides and choose.", "The shop gave you too much change.", "Give the extra back", listOf("Give the extra back", "Keep it quietly", "Spend it fast"))
    ),
    "intention-auditor" to listOf(
        GeneralBrainRound("What was the intention?", "Sam told the teacher a classmate was being bullied.", "To protect the classmate", listOf("To protect the classmate", "To get a reward", "To cause trouble")),
        GeneralBrainRound("What was the intention?", "Nina praised the team's work only when the coach was watching.", "To look good to the coach", listOf("To cheer the team", "To look good to the coach", "To learn more")),
        GeneralBrainRound("Which act was kind in intention?", "Three people gave to charity.", "Gave quietly to help", listOf("Gave to be filmed", "Gave quietly to help", "Gave to avoid a fine"))
    ),
    "pledge-keeper" to listOf(
        GeneralBrainRound("Keep the promise or break it?", "You promised to help a friend move, and now a party invite arrives.", "Help your friend as promised", listOf("Help your friend as promised", "Go to the party", "Ignore both")),
        GeneralBrainRound("Keep the promise or break it?", "You promised to keep a secret, and another friend begs to hear it.", "Keep the secret", listOf("Tell them just a little", "Keep the secret", "Post it online")),
        GeneralBrainRound("What is the honest way out?", "You can't make a promised meeting after all.", "Tell them early and apologise", listOf("Just don't show up", "Tell them early and apologise", "Blame someone else"))
    ),
    "consequence-mapper" to listOf(
        GeneralBrainRound("What is the most likely result?", "You skip studying three nights before an exam.", "A lower mark", listOf("A lower mark", "A prize", "No change at all")),
        GeneralBrainRound("What is the most likely result?", "You share a rumour about a classmate.", "Someone gets hurt", listOf("Everyone laughs and forgets", "Someone gets hurt", "You get a medal")),
        GeneralBrainRound("What is the most likely result?", "You help a neighbour carry shopping every week.", "Trust grows between you", listOf("Trust grows between you", "They move away", "Nothing happens"))
    ),
    "virtue-balance" to listOf(
        GeneralBrainRound("Balance honesty with kindness.", "Your friend asks if you liked their song, which you didn't.", "Praise what worked and suggest one change", listOf("Say it was awful", "Praise what worked and suggest one change", "Say it was perfect")),
        GeneralBrainRound("Balance honesty with kindness.", "A teammate's mistake lost the match.", "Tell them gently and encourage them", listOf("Blame them in front of all", "Tell them gently and encourage them", "Pretend it never happened")),
        GeneralBrainRound("Balance courage with care.", "A younger child is being teased at the bus stop.", "Step in calmly and ask an adult", listOf("Step in calmly and ask an adult", "Laugh along", "Fight the teasers"))
    ),
    "truth-detector" to listOf(
        GeneralBrainRound("Fact or spin?", "\"Water boils at 100 °C at sea level.\"", "Fact", listOf("Fact", "Spin")),
        GeneralBrainRound("Fact or spin?", "\"Everyone who is smart uses this app.\"", "Spin", listOf("Fact", "Spin")),
        GeneralBrainRound("Fact or spin?", "\"The moon orbits the Earth.\"", "Fact", listOf("Fact", "Spin"))
    )
)
