/*
 * Runs a memory-technique game on one screen in three phases: a study list, one question at a
 * time, and a summary with reward and retry buttons. The game's short code picks both its heading
 * (emoji, colour and steps) and its run of study lines and questions from two tables. The two
 * tables cover the same codes and share one default city-and-landmark game. A question is judged
 * once the number of taps equals the length of its answer, so most answers take one tap and a
 * major-system answer takes one tap per digit. All progress state is keyed to an attempt counter,
 * so a retry resets it and builds a newly shuffled run.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dravilin.app.network.models.GameMode

/** A right recall scores this much; a wrong one scores nothing and shows the answer. */
private const val POINTS_PER_RECALL = 20

/**
 * One recall question. Its answer is the taps in order: one option, or for the major system one
 * letter per digit.
 */
private class MnemonicQuestion(val text: String, val answer: List<String>, val options: List<String>)

/** What a game shows to learn, the questions that test it, and the button that starts the recall. */
private class MnemonicRun(
    val study: List<String>,
    val questions: List<MnemonicQuestion>,
    val recallLabel: @Composable RowScope.() -> Unit = ComposableSingletonsGamesFragment.readyToRecallLabel
)

/**
 * Adds the answer to the wrong options and shuffles them once, when the run is built. Example:
 * "cat" with "cake" and "hat" gives three options in random order, and the answer list is just
 * ["cat"].
 */
private fun choice(text: String, answer: String, wrongOptions: List<String>) =
    MnemonicQuestion(text, listOf(answer), (wrongOptions + answer).shuffled())

/** A game of cue → item links, each recalled from its cue among all the items. */
private fun links(vararg links: Pair<String, String>, recallLabel: @Composable RowScope.() -> Unit = ComposableSingletonsGamesFragment.readyToRecallLabel) =
    MnemonicRun(
        study = links.map { (cue, item) -> "$cue → $item" },
        questions = links.map { (cue, item) -> choice("What went with $cue?", item, links.map { it.second } - item) },
        recallLabel = recallLabel
    )

/**
 * The phase is chosen from recalling and index. It stays on study until the recall button is
 * pressed, then shows questions while index is below the question count, then shows the summary.
 */
@Composable
fun MnemonicGameScreen(mode: GameMode, onFinish: (Int) -> Unit, onClose: () -> Unit) {
    // Both tables are read with this same code, so the heading and the questions always come from
    // the same game.
    val code = getShortCode(mode.id)
    // The heading depends only on the code, so a retry does not rebuild it.
    val details = remember(code) { mnemonicDetails(code) }
    // The only state that survives a retry; every other piece of progress below is keyed to it.
    var attempt by remember { mutableStateOf(0) }
    // A new attempt shuffles the options again.
    val run = remember(code, attempt) { mnemonicRun(code) }
    // Each of these resets to its start value when attempt changes: study view, first question, no
    // taps, zero score and no feedback.
    var recalling by remember(attempt) { mutableStateOf(false) }
    var index by remember(attempt) { mutableStateOf(0) }
    // Taps collected so far for the current question, kept in order because answers are compared
    // in order.
    var picked by remember(attempt) { mutableStateOf(emptyList<String>()) }
    var score by remember(attempt) { mutableStateOf(0) }
    var feedback by remember(attempt) { mutableStateOf<String?>(null) }

    // The whole screen scrolls, so long study lists or many options stay reachable.
    Column(
        Modifier
            .fillMaxSize()
            .background(Color(0xFF07111F))
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        Arrangement.spacedBy(12.dp)
    ) {
        // Header row: back on the left and the running score on the right, both shown in every
        // phase.
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
            Button(
                onClick = onClose,
                colors = ButtonDefaults.buttonColors(Color(0xFF243244)),
                content = ComposableSingletonsGamesFragment.backLabel
            )
            Text("Score: $score", color = details.color, fontWeight = FontWeight.Bold)
        }
        // Title line shared by all three phases, prefixed with the game's emoji.
        Text("${details.emoji} ${mode.title}", color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
        // Study phase: shows the numbered steps followed by one boxed line per study entry.
        if (!recalling) {
            details.steps.forEachIndexed { i, step -> Text("${i + 1}. $step", color = Color(0xFF93A8C2)) }
            run.study.forEach { line ->
                Text(
                    line,
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color(0xFF111C2E), RoundedCornerShape(12.dp))
                        .padding(12.dp),
                    color = Color.White
                )
            }
            // Setting recalling hides the study lines for the rest of this attempt; nothing sets
            // it back to false except a retry.
            Button(
                onClick = { recalling = true },
                colors = ButtonDefaults.buttonColors(details.color),
                content = run.recallLabel
            )
        } else if (index < run.questions.size) {
            // Safe to index here because the branch is only entered while index is below the
            // question count.
            val question = run.questions[index]
            Text("Question ${index + 1}/${run.questions.size}", color = Color(0xFF93A8C2))
            Text(question.text, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            // Only multi-tap answers show the letters picked so far, for example "M" after the
            // first tap on the question for 32.
            if (question.answer.size > 1) {
                Text("Your letters: ${picked.joinToString(" ")}", color = Color(0xFF93A8C2))
            }
            // Options can be tapped more than once, and each tap is appended. For 32 the answer is
            // M then N, so tapping N then M is judged wrong even though both letters are right.
            question.options.forEach { option ->
                Button(
                    onClick = {
                        val taps = picked + option
                        picked = taps
                        // A question is judged once it has as many taps as its answer.
                        if (taps.size == question.answer.size) {
                            // List equality compares element by element in order, so the taps must
                            // match both the letters and their sequence.
                            if (taps == question.answer) {
                                // Each right answer adds 20, so three questions give at most 60
                                // and the two-scene story game at most 40.
                                score += POINTS_PER_RECALL
                                feedback = "✓ Right! +$POINTS_PER_RECALL"
                            } else {
                                feedback = "✗ The answer was ${question.answer.joinToString(" ")}"
                            }
                            // Taps are cleared and the game moves on whether the answer was right
                            // or wrong; a question gets only one try.
                            picked = emptyList()
                            // Moving past the last question makes the index equal to the count,
                            // which switches to the summary.
                            index++
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(Color(0xFF1E293B))
                ) { Text(option, color = Color.White) }
            }
        } else {
            // Dividing the score by 20 recovers the number right: a score of 40 reads "2/3 right".
            Text(
                "Recall complete: ${score / POINTS_PER_RECALL}/${run.questions.size} right",
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            // Reports the raw score for this attempt, not the count of right answers.
            Button(
                onClick = { onFinish(score) },
                colors = ButtonDefaults.buttonColors(details.color),
                content = ComposableSingletonsGamesFragment.collectRewardsGiftLabel
            )
            // Bumping attempt resets all progress and rebuilds the run, returning to the study
            // phase.
            Button(
                onClick = { attempt++ },
                colors = ButtonDefaults.buttonColors(Color(0xFF243244)),
                content = ComposableSingletonsGamesFragment.retryLabel
            )
        }
        // The last verdict stays visible under the next question and on the summary until a retry
        // clears it. Its colour is chosen from the leading check mark.
        feedback?.let {
            Text(it, color = if (it.startsWith("✓")) Color(0xFF34D399) else Color(0xFFFCA5A5), fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Returns a fixed heading for each known code. Any other code gets the link-image heading, which
 * goes with the default Paris, Rome and Cairo run in mnemonicRun. A new code needs a branch in
 * both functions.
 */
private fun mnemonicDetails(code: String): MnemonicDetails = when (code) {
    "keyword-helper" -> MnemonicDetails("🔑", Color(0xFFF59E0B), listOf("Find a word you know that sounds like the new word.", "Picture it together with the meaning."))
    "chunking-quest" -> MnemonicDetails("🧩", Color(0xFF0EA5E9), listOf("Split a long string into groups of three.", "Remember each group as one piece."))
    "major-phonetics" -> MnemonicDetails("🔢", Color(0xFF8B5CF6), listOf("Each digit stands for a consonant sound.", "Tap the sounds of the number in order."))
    "acrostic-builder" -> MnemonicDetails("✍️", Color(0xFF14B8A6), listOf("Take the first letter of each item.", "Build a sentence whose words start with them."))
    "leitner-box" -> MnemonicDetails("🗃️", Color(0xFF22C55E), listOf("Study each card front and back.", "Test yourself on the front alone."))
    "chain-linker" -> MnemonicDetails("⛓️", Color(0xFF64748B), listOf("Link each item to the next with a vivid action.", "Follow the chain from the first item."))
    "pegword-pegs" -> MnemonicDetails("📌", Color(0xFFEF4444), listOf("Learn the rhyming pegs: one-bun, two-shoe, three-tree.", "Hang each item on its peg with an image."))
    "rhyming-hooks" -> MnemonicDetails("🎣", Color(0xFFEC4899), listOf("Each number rhymes with a hook.", "Hang the item on its hook in a silly scene."))
    "narrative-weaver" -> MnemonicDetails("📖", Color(0xFFA855F7), listOf("Put the items into one story.", "Replay the story to recall them."))
    "memory-palace" -> MnemonicDetails("🏛️", Color(0xFFE11D48), listOf("Walk through rooms you know well.", "Leave each item at a spot along the way."))
    "dual-coder" -> MnemonicDetails("🖼️", Color(0xFF06B6D4), listOf("Pair each word with a picture.", "Recall the picture to bring back the word."))
    "dominic-pairs" -> MnemonicDetails("🎭", Color(0xFFF97316), listOf("Turn two digits into initials (1=A, 3=C, 4=D, 5=E).", "Picture the person with those initials."))
    "acronym-maker" -> MnemonicDetails("🔤", Color(0xFF3B82F6), listOf("Take the first letter of each term.", "Read the letters as one word."))
    "pao-builder" -> MnemonicDetails("🦸", Color(0xFF10B981), listOf("Give each number a person, an action and an object.", "Picture the whole scene."))
    "recall-fire" -> MnemonicDetails("🔥", Color(0xFFDC2626), listOf("Read the words once.", "Recall them quickly, without looking back."))
    "feynman-simple" -> MnemonicDetails("👨‍🏫", Color(0xFF84CC16), listOf("Explain the idea as to a child.", "Remember the plain words you chose."))
    "sensory-anchor" -> MnemonicDetails("👃", Color(0xFFD946EF), listOf("Tie each memory to a smell, taste or sound.", "Let the sense bring the memory back."))
    "self-connector" -> MnemonicDetails("🪞", Color(0xFFF43F5E), listOf("Link each new fact to something in your own life.", "Recall the fact through your link."))
    "concept-mapper" -> MnemonicDetails("🗺️", Color(0xFF0284C7), listOf("Put the main idea in the middle.", "Link each idea to the key thing it needs."))
    "interval-trainer" -> MnemonicDetails("⏳", Color(0xFF7C3AED), listOf("Review a fact just before you forget it.", "Leave longer gaps each time you get it right."))
    else -> MnemonicDetails("🔗", Color(0xFFE11D48), listOf("Link each word to a vivid image.", "Recall the image to bring back the word."))
}

/**
 * Turns each game's item data into study lines and questions. Most branches build questions
 * through choice, or through links, which makes the other items of the same game the wrong
 * options. Palace and chain questions already list their answer among the options, so they are
 * only shuffled. Acronym study lines read like "Great Lakes: H = Huron, O = Ontario, … → HOMES",
 * and the question lowercases the category into "Which acronym recalls the great lakes?". Story
 * scenes have two entries, so that run has two questions.
 */
private fun mnemonicRun(code: String): MnemonicRun = when (code) {
    "keyword-helper" -> listOf(
        MnemonicVocabItem("gato", "Spanish", "cat", "gateau", "A cat eating a big gateau", "What does 'gato' mean?", "cat", listOf("cake", "hat")),
        MnemonicVocabItem("pato", "Spanish", "duck", "pot", "A duck sitting in a pot", "What does 'pato' mean?", "duck", listOf("plate", "path")),
        MnemonicVocabItem("Hund", "German", "dog", "hunt", "A dog out on the hunt", "What does 'Hund' mean?", "dog", listOf("hundred", "hand"))
    ).let { words ->
        MnemonicRun(
            study = words.map { "${it.foreignWord} (${it.language}) = ${it.translation}: sounds like \"${it.soundKeyword}\", ${it.visualAssociation}" },
            questions = words.map { choice(it.question, it.correctAnswer, it.wrongOptions) },
            recallLabel = ComposableSingletonsGamesFragment.readyForKeywordRecallLabel
        )
    }
    "major-phonetics" -> {
        // Each digit maps to one consonant, so 32 gives M, N and 905 gives P, S, L.
        val rule = "0 = S, 1 = T, 2 = N, 3 = M, 4 = R, 5 = L, 6 = J, 7 = K, 8 = F, 9 = P"
        // Every challenge carries the same rule text, so distinct leaves a single study line. The
        // letters are passed as the options in their listed order and are not shuffled.
        listOf(
            MajorPhoneticChallenge(1, "32", listOf("M", "N"), rule, listOf("T", "N", "M", "R")),
            MajorPhoneticChallenge(2, "41", listOf("R", "T"), rule, listOf("S", "T", "L", "R")),
            MajorPhoneticChallenge(3, "905", listOf("P", "S", "L"), rule, listOf("L", "K", "P", "F", "S"))
        ).let { challenges ->
            MnemonicRun(
                study = challenges.map { it.ruleText }.distinct(),
                questions = challenges.map { MnemonicQuestion("Level ${it.level}: tap the sounds of ${it.targetNumber}", it.targetLetters, it.availableLetters) }
            )
        }
    }
    "leitner-box" -> listOf(
        LeitnerAcronym("DNA", "Deoxyribonucleic acid", listOf("Dynamic nuclear acid", "Dual nitrogen atom")),
        LeitnerAcronym("NASA", "National Aeronautics and Space Administration", listOf("North American Space Agency", "National Air and Sky Authority")),
        LeitnerAcronym("RAM", "Random access memory", listOf("Read and modify", "Rapid action memory"))
    ).let { cards ->
        MnemonicRun(
            study = cards.map { "${it.acronym} = ${it.fullForm}" },
            questions = cards.map { choice("What does ${it.acronym} stand for?", it.fullForm, it.distractors) }
        )
    }
    "acronym-maker" -> listOf(
        AcronymCardItem("Colours of the rainbow", listOf("R" to "Red", "O" to "Orange", "Y" to "Yellow", "G" to "Green", "B" to "Blue", "I" to "Indigo", "V" to "Violet"), "ROYGBIV", listOf("ROYBGIV", "RYOGBVI")),
        AcronymCardItem("Great Lakes", listOf("H" to "Huron", "O" to "Ontario", "M" to "Michigan", "E" to "Erie", "S" to "Superior"), "HOMES", listOf("HOSEM", "SHOME")),
        AcronymCardItem("Order of operations", listOf("P" to "Parentheses", "E" to "Exponents", "M" to "Multiplication", "D" to "Division", "A" to "Addition", "S" to "Subtraction"), "PEMDAS", listOf("PEDMAS", "MEPDAS"))
    ).let { cards ->
        MnemonicRun(
            study = cards.map { card -> "${card.category}: ${card.terms.joinToString { "${it.first} = ${it.second}" }} → ${card.acronym}" },
            questions = cards.map { choice("Which acronym recalls the ${it.category.lowercase()}?", it.acronym, it.wrongOptions) },
            recallLabel = ComposableSingletonsGamesFragment.readyToTestAcronymLabel
        )
    }
    "memory-palace" -> MnemonicRun(
        study = listOf(
            PalaceRoomData(1, "Front door", "🚪", listOf("🍎 Apple" to "hanging on the door knob", "🔑 Key" to "under the mat")),
            PalaceRoomData(2, "Kitchen", "🍳", listOf("🥛 Milk" to "pouring from the tap", "🐟 Fish" to "in the oven")),
            PalaceRoomData(3, "Bedroom", "🛏️", listOf("📚 Book" to "on the pillow", "🎈 Balloon" to "tied to the lamp"))
        ).map { room -> "${room.roomIcon} Room ${room.roomNumber}, ${room.roomName}: ${room.roomItems.joinToString { "${it.first} ${it.second}" }}" },
        questions = listOf(
            PalaceQuestionData("What hung on the door knob?", "🍎 Apple", listOf("🥛 Milk", "🍎 Apple", "🎈 Balloon")),
            PalaceQuestionData("What was in the kitchen oven?", "🐟 Fish", listOf("🔑 Key", "📚 Book", "🐟 Fish")),
            PalaceQuestionData("Which room held the balloon?", "Bedroom", listOf("Bedroom", "Kitchen", "Front door"))
        ).map { MnemonicQuestion(it.questionText, listOf(it.correctAnswer), it.options.shuffled()) },
        recallLabel = ComposableSingletonsGamesFragment.readyToRecallNoEmojiLabel
    )
    "chain-linker" -> MnemonicRun(
        study = listOf(
            "🐘 Elephant → ☂️ Umbrella: the elephant opens an umbrella",
            "☂️ Umbrella → 🎸 Guitar: the umbrella strums a guitar",
            "🎸 Guitar → 🍕 Pizza: the guitar is sliced like a pizza"
        ),
        questions = listOf(
            ChainQuestionInfo("What came right after the elephant?", "☂️ Umbrella", listOf("🍕 Pizza", "☂️ Umbrella", "🎸 Guitar")),
            ChainQuestionInfo("What did the umbrella play?", "🎸 Guitar", listOf("🎸 Guitar", "🐘 Elephant", "🍕 Pizza")),
            ChainQuestionInfo("What ended the chain?", "🍕 Pizza", listOf("☂️ Umbrella", "🍕 Pizza", "🐘 Elephant"))
        ).map { MnemonicQuestion(it.questionText, listOf(it.correctAnswer), it.options.shuffled()) },
        recallLabel = ComposableSingletonsGamesFragment.readyToRecallFlowLabel
    )
    "narrative-weaver" -> listOf(
        StorySceneItem("The rainy market", listOf("🐔" to "Chicken", "🎩" to "Top hat", "🚲" to "Bicycle"), "A chicken in a top hat rode a bicycle through the rainy market.", "What was the chicken wearing?", "🎩 Top hat", listOf("👓 Glasses", "🧣 Scarf")),
        StorySceneItem("The moon picnic", listOf("🚀" to "Rocket", "🧀" to "Cheese", "🐢" to "Turtle"), "A turtle flew a rocket to the moon for a cheese picnic.", "Who flew the rocket?", "🐢 Turtle", listOf("🐔 Chicken", "🐇 Rabbit"))
    ).let { scenes ->
        MnemonicRun(
            study = scenes.map { scene -> "${scene.title}: ${scene.elements.joinToString { "${it.first} ${it.second}" }}. ${scene.storyText}" },
            questions = scenes.map { choice(it.question, it.correctAnswer, it.wrongOptions) },
            recallLabel = ComposableSingletonsGamesFragment.readyForStoryRecallLabel
        )
    }
    "chunking-quest" -> links("Chunk 1" to "415", "Chunk 2" to "902", "Chunk 3" to "736")
    "acrostic-builder" -> links("the planets M V E M" to "My Very Easy Method", "the staff lines E G B D F" to "Every Good Boy Does Fine", "the compass N E S W" to "Never Eat Soggy Waffles")
    "pegword-pegs" -> links("1 · bun" to "🍎 Apple", "2 · shoe" to "🪁 Kite", "3 · tree" to "🧦 Sock", recallLabel = ComposableSingletonsGamesFragment.readyToRecallPegsLabel)
    "rhyming-hooks" -> links("two · shoe" to "🍌 Banana", "four · door" to "🎺 Trumpet", "six · sticks" to "🧀 Cheese")
    "dual-coder" -> links("Justice" to "⚖️ Scales", "Peace" to "🕊️ Dove", "Time" to "⌛ Hourglass")
    "dominic-pairs" -> links("15" to "🧠 Albert Einstein", "33" to "🎩 Charlie Chaplin", "42" to "⚽ David Beckham")
    "pao-builder" -> links("12" to "👨‍🍳 A chef flipping a pancake", "34" to "🧙 A wizard waving a wand", "56" to "🤹 A juggler tossing a torch")
    "recall-fire" -> links("word 1" to "Lion", "word 2" to "Piano", "word 3" to "River")
    "feynman-simple" -> links("Gravity" to "Things pull on each other", "Friction" to "Rubbing surfaces slow down", "Evaporation" to "Warm water turns into air")
    "sensory-anchor" -> links("the smell of rain" to "🌧️ The walk home from school", "the taste of lemon" to "🍋 Grandma's kitchen", "the sound of waves" to "🌊 The summer holiday")
    "self-connector" -> links("206 bones" to "🚌 My bus number", "8 planets" to "👟 My shoe size", "1969 Moon landing" to "🎂 Grandpa's birth year")
    "concept-mapper" -> links("Photosynthesis" to "☀️ Sunlight", "Breathing" to "🫁 Oxygen", "Digestion" to "🧪 Enzymes")
    "interval-trainer" -> links("the capital of Peru" to "Lima", "the capital of Kenya" to "Nairobi", "the capital of Canada" to "Ottawa")
    else -> links("Paris" to "🗼 Eiffel Tower", "Rome" to "🏛️ Colosseum", "Cairo" to "🐪 Camel")
}
