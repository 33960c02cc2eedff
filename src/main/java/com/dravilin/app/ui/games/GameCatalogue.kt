/*
 * Holds the one fixed list of built-in games and answers every lookup from it. Each entry has a
 * short code, an optional seeded UUID, a section, a description, a reward and a difficulty.
 * builtInGameModes turns each entry into a GameMode whose id is the UUID when there is one and the
 * code when there is not. getShortCode and getCategoryForGame search the same list by id or code.
 * The is…Game predicates compare only against short codes. A caller holding a mode id must pass it
 * through getShortCode first, or a seeded game's UUID will match no predicate.
 */
package com.dravilin.app.ui.games

import androidx.compose.ui.graphics.Color
import com.dravilin.app.network.models.GameMode
import com.dravilin.app.ui.common.resolveGameTitle

/**
 * One built-in game: its short code (what the game screens dispatch on), the seeded UUID the
 * backend knows it by (null for games that have none), and its section on the games screen.
 */
private class BuiltInGame(
    val code: String,
    val uuid: String?,
    val category: String,
    val description: String,
    val reward: Int = 20,
    val difficulty: String = "Medium"
)

/**
 * Builds a seeded UUID by appending the argument to a fixed prefix of zero groups. A two-character
 * argument fills the last group to twelve characters, so seeded("e5") gives
 * "00000000-0000-0000-0000-0000000000e5". Hex letters stay lower case, and getShortCode and
 * getCategoryForGame compare ids against these strings exactly.
 */
private fun seeded(last: String) = "00000000-0000-0000-0000-0000000000$last"

// The codes and UUIDs are those of resolveGameTitle's table, plus the four games the screen
// dispatches by code alone. The relax audio games take the codes their screen dispatches on, and the
// out-of-box games (named by no id of this version) have codes of their own.
private val builtInGames = listOf(
    BuiltInGame("zen-pop", seeded("11"), "Relax Mode", "Pop drifting bubbles slowly and let tension go.", 15, "Easy"),
    BuiltInGame("nature-walk", null, "Relax Mode", "Walk through nature and notice each sound you hear.", 15, "Easy"),
    BuiltInGame("breathing-quest", seeded("15"), "Relax Mode", "Follow the breathing rhythm in, hold and out.", 15, "Easy"),
    BuiltInGame("campfire-ambience", null, "Relax Mode", "Tend a campfire under the stars and listen to the night.", 15, "Easy"),
    BuiltInGame("zen-sand-garden", null, "Relax Mode", "Rake the sand slowly around the stones.", 15, "Easy"),
    BuiltInGame("breath-bubbles", null, "Relax Mode", "Hold to breathe in, let go to blow a bubble.", 15, "Easy"),
    BuiltInGame("temple-bells", null, "Relax Mode", "Ring the temple bells and let them sustain.", 15, "Easy"),
    BuiltInGame("sound-landscape", null, "Relax Mode", "Place calm sounds near and far around you.", 15, "Easy"),
    BuiltInGame("frequency-garden", null, "Relax Mode", "Grow a garden by replaying its melodies.", 15, "Easy"),
    BuiltInGame("forest-animal-census", null, "Relax Mode", "Count the animals calling in the forest.", 15, "Easy"),
    BuiltInGame("sound-sense", null, "Relax Mode", "Hear whether a sound rises or falls.", 15, "Easy"),
    BuiltInGame("echo-distance", null, "Relax Mode", "Tell how far away an echoing sound is.", 15, "Easy"),
    BuiltInGame("voice-in-the-crowd", null, "Relax Mode", "Pick out the voices in a crowd of animals.", 15, "Easy"),
    BuiltInGame("chakra-instruments", null, "Relax Mode", "Name the instruments of the chakras as they play.", 15, "Easy"),
    BuiltInGame("silence-hunter", null, "Relax Mode", "Find the silent beat among the sounds.", 15, "Easy"),
    BuiltInGame("kitchen-awareness", null, "Relax Mode", "Notice the everyday sounds of a kitchen.", 15, "Easy"),

    BuiltInGame("emotion-pattern", seeded("13"), "Emotional Brain", "Read faces and situations and name the feeling."),
    BuiltInGame("empathy-explorer", seeded("41"), "Emotional Brain", "See a moment from another person's side."),
    BuiltInGame("social-diplomat", seeded("42"), "Emotional Brain", "Choose the calm reply in a tense conversation."),
    BuiltInGame("trigger-tracker", seeded("43"), "Emotional Brain", "Spot what sets a strong reaction off."),
    BuiltInGame("mood-harmonizer", seeded("44"), "Emotional Brain", "Match each mood with a helpful response."),
    BuiltInGame("connection-linker", seeded("45"), "Emotional Brain", "Link feelings to the needs behind them."),

    BuiltInGame("number-series", seeded("31"), "Logical Brain", "Find the rule of a number series and continue it.", 25, "Hard"),
    BuiltInGame("analogy-solver", seeded("32"), "Logical Brain", "Complete word analogies by their relation.", 25, "Hard"),
    BuiltInGame("syllogism-check", seeded("33"), "Logical Brain", "Decide whether a conclusion follows.", 25, "Hard"),
    BuiltInGame("coding-decoder", seeded("34"), "Logical Brain", "Crack simple letter and number codes.", 25, "Hard"),
    BuiltInGame("pattern-finder", seeded("35"), "Logical Brain", "Find the odd one out in a pattern.", 25, "Hard"),
    BuiltInGame("logical-deduction", seeded("36"), "Logical Brain", "Work out who is who from the clues.", 25, "Hard"),
    BuiltInGame("matrix-puzzle", seeded("37"), "Logical Brain", "Fill the missing cell of a matrix.", 25, "Hard"),
    BuiltInGame("grid-pathfinding", seeded("38"), "Logical Brain", "Plan the shortest path across a grid.", 25, "Hard"),
    BuiltInGame("math-rapid", seeded("e5"), "Logical Brain", "Solve quick sums before the timer runs out."),

    BuiltInGame("focus-flow", seeded("14"), "Focus", "Keep your attention on one moving target.", 25),
    BuiltInGame("follow-the-light", null, "Focus", "Track the light with your eyes and finger.", 25),
    BuiltInGame("find-the-change", null, "Focus", "Spot what changed between two scenes."),
    BuiltInGame("slow-maze", null, "Focus", "Guide the dot through the maze without rushing.", 25),
    BuiltInGame("breath-turn", seeded("d1"), "Focus", "Turn with the breath and keep its count."),
    BuiltInGame("fading-resonance", seeded("d2"), "Focus", "Follow a fading tone to its last trace."),
    BuiltInGame("still-point", seeded("d3"), "Focus", "Hold still at the centre while the ring moves."),
    BuiltInGame("single-flame", seeded("d4"), "Focus", "Keep your gaze on one flame among distractions."),
    BuiltInGame("space-between", seeded("d5"), "Focus", "Notice the pause between two sounds."),
    BuiltInGame("pulse-focus", seeded("d6"), "Focus", "Feel your pulse through the camera and stay calm.", 20, "Hard"),
    BuiltInGame("stroop-color", seeded("e7"), "Focus", "Tap the ink colour, not the word."),

    BuiltInGame("memory-match", seeded("12"), "Memory Brain", "Flip cards and match the pairs."),
    BuiltInGame("association", seeded("16"), "Memory Brain", "Remember words by linking them to images."),
    BuiltInGame("memory-palace", seeded("17"), "Memory Brain", "Place items along rooms you know well."),
    BuiltInGame("interval-trainer", seeded("18"), "Memory Brain", "Review at growing intervals."),
    BuiltInGame("chunking-quest", seeded("19"), "Memory Brain", "Group long strings into chunks."),
    BuiltInGame("pegword-pegs", seeded("1a"), "Memory Brain", "Hang items on rhyming number pegs."),
    BuiltInGame("major-phonetics", seeded("1b"), "Memory Brain", "Turn numbers into sounds and words."),
    BuiltInGame("concept-mapper", seeded("1c"), "Memory Brain", "Map ideas and their links."),
    BuiltInGame("acrostic-builder", seeded("1d"), "Memory Brain", "Build a sentence from first letters."),
    BuiltInGame("chain-linker", seeded("1e"), "Memory Brain", "Link items in a story chain."),
    BuiltInGame("dual-coder", seeded("1f"), "Memory Brain", "Pair each word with a picture."),
    BuiltInGame("recall-fire", seeded("20"), "Memory Brain", "Recall as much as you can, fast."),
    BuiltInGame("feynman-simple", seeded("21"), "Memory Brain", "Explain an idea in plain words."),
    BuiltInGame("keyword-helper", seeded("22"), "Memory Brain", "Remember new words by a keyword."),
    BuiltInGame("narrative-weaver", seeded("23"), "Memory Brain", "Weave the items into one story."),
    BuiltInGame("sensory-anchor", seeded("24"), "Memory Brain", "Anchor a memory to the senses."),
    BuiltInGame("leitner-box", seeded("25"), "Memory Brain", "Move cards between boxes as you learn them."),
    BuiltInGame("self-connector", seeded("26"), "Memory Brain", "Connect new facts to your own life."),
    BuiltInGame("pao-builder", seeded("27"), "Memory Brain", "Build person-action-object images."),
    BuiltInGame("dominic-pairs", seeded("28"), "Memory Brain", "Turn digit pairs into people."),
    BuiltInGame("acronym-maker", seeded("29"), "Memory Brain", "Make an acronym for a list."),
    BuiltInGame("rhyming-hooks", seeded("2a"), "Memory Brain", "Hook items on rhymes."),
    BuiltInGame("simon-colors", seeded("e1"), "Memory Brain", "Repeat the flashing colour sequence."),
    BuiltInGame("number-sequence", seeded("e3"), "Memory Brain", "Memorise digits and type them back."),
    BuiltInGame("image-prediction", seeded("e2"), "Memory Brain", "Recall the emoji missing from a sequence."),
    BuiltInGame("verbal-recall", seeded("e4"), "Memory Brain", "Recall the words you were shown."),
    BuiltInGame("matching-pairs", seeded("e6"), "Memory Brain", "Match all emoji pairs."),

    BuiltInGame("divergent-sparks", seeded("51"), "Creative Brain", "Find many uses for one thing."),
    BuiltInGame("concept-connector", seeded("52"), "Creative Brain", "Connect two unrelated ideas."),
    BuiltInGame("architect-outline", seeded("53"), "Creative Brain", "Design a shape from its outline."),
    // Titled as the memory game's story, it has a code of its own so that it opens the creative gym.
    BuiltInGame("creative-narrative-weaver", seeded("54"), "Creative Brain", "Invent a story from random prompts."),
    BuiltInGame("pattern-innovator", seeded("55"), "Creative Brain", "Break a pattern in a new way."),
    BuiltInGame("metaphor-builder", seeded("56"), "Creative Brain", "Build a metaphor for a feeling."),

    BuiltInGame("ethics-dilemma", seeded("61"), "Moral Brain", "Weigh both sides of a hard choice."),
    BuiltInGame("intention-auditor", seeded("62"), "Moral Brain", "Look at the intention behind an act."),
    BuiltInGame("pledge-keeper", seeded("63"), "Moral Brain", "Keep a promise when it costs you."),
    BuiltInGame("consequence-mapper", seeded("64"), "Moral Brain", "Trace what a choice leads to."),
    BuiltInGame("virtue-balance", seeded("65"), "Moral Brain", "Balance honesty with kindness."),
    BuiltInGame("truth-detector", seeded("66"), "Moral Brain", "Tell a fact from a spin."),

    BuiltInGame("reaction-grid", seeded("71"), "Reflexes Games", "Tap the lit cell as fast as you can.", 15),
    BuiltInGame("symbol-flash", seeded("76"), "Reflexes Games", "Catch the target symbol as it flashes.", 15),
    BuiltInGame("reaction-speed", seeded("e8"), "Reflexes Games", "Tap the moment the screen turns green.", 15),

    BuiltInGame("alchemy-lab", null, "Out of Box", "Move words and elements until something new appears."),
    BuiltInGame("think-physics", null, "Out of Box", "Solve everyday physics puzzles with taps, holds and turns."),
    BuiltInGame("wrong-answer", null, "Out of Box", "Every obvious answer costs a heart; find the real one.", 20, "Hard"),
    BuiltInGame("escape-without-door", null, "Out of Box", "Leave rooms that have no door.", 25, "Hard"),
    BuiltInGame("constraint-breaker", null, "Out of Box", "Break the rules the screen itself sets.", 25, "Hard"),
    BuiltInGame("trick-questions", null, "Out of Box", "Questions whose obvious answer is the wrong one."),
    BuiltInGame("idea-prompts", null, "Out of Box", "Think of uses for everyday things that no one would.", 15, "Easy"),
    BuiltInGame("break-the-rule", null, "Out of Box", "Solve each level by breaking the rule it sets.")
)

/** Every game the app can play, titled as resolveGameTitle names it. */
fun builtInGameModes(): List<GameMode> = builtInGames.map { game ->
    val id = game.uuid ?: game.code
    // The id falls back to the code, so "nature-walk" (no UUID) becomes a mode with id
    // "nature-walk", while "zen-pop" gets the UUID ending in 11. The title comes from
    // resolveGameTitle of that same id, not of the code. Entries that give no reward or difficulty
    // take the defaults 20 and "Medium". For example, "emotion-pattern" yields reward 20 and
    // "Medium".
    GameMode(id = id, title = resolveGameTitle(id), description = game.description, reward = game.reward, difficulty = game.difficulty)
}

/** The short code of a mode id: a seeded UUID gives its game's code, any other id is returned as it is. */
fun getShortCode(id: String): String = builtInGames.find { it.uuid == id }?.code ?: id

/** The section of a mode id or short code; an unknown id gets "Other", which no section shows. */
fun getCategoryForGame(id: String): String =
    builtInGames.find { it.uuid == id || it.code == id }?.category ?: "Other"

/**
 * A null id is never a match, so every predicate below returns false for null. Otherwise the id
 * must equal one of the listed codes exactly. Comparison is by string equality, so case and
 * spacing count.
 */
private fun isCode(id: String?, vararg codes: String) = id != null && id in codes

/**
 * Matches 13 of the 16 Relax Mode codes: every one except "zen-pop", "nature-walk" and
 * "breathing-quest". None of these 13 has a seeded UUID, so a mode id and its short code are the
 * same string here.
 */
fun isRelaxMusicGame(id: String?) = isCode(
    id, "campfire-ambience", "zen-sand-garden", "breath-bubbles", "temple-bells", "sound-landscape", "frequency-garden",
    "forest-animal-census", "sound-sense", "echo-distance", "voice-in-the-crowd", "chakra-instruments",
    "silence-hunter", "kitchen-awareness"
)

/**
 * The six Focus games seeded d1 to d6. Because each has a UUID, a raw mode id such as seeded("d6")
 * matches nothing here; only its short code "pulse-focus" does.
 */
fun isFocusPracticeGame(id: String?) =
    isCode(id, "breath-turn", "fading-resonance", "still-point", "single-flame", "space-between", "pulse-focus")

/**
 * Only two of the three Reflexes Games entries match. "reaction-speed" is listed under
 * isWebsiteCognitiveDrill instead.
 */
fun isReflexActionGame(id: String?) = isCode(id, "reaction-grid", "symbol-flash")

/**
 * The 20 Memory Brain games seeded 17 through 2a. "memory-match", "association" and the e-series
 * drills are not included. "narrative-weaver" here is the memory game; the creative one uses the
 * separate code "creative-narrative-weaver", so the two never match each other's predicate.
 */
fun isMnemonicGame(id: String?) = isCode(
    id, "memory-palace", "interval-trainer", "chunking-quest", "pegword-pegs", "major-phonetics", "concept-mapper",
    "acrostic-builder", "chain-linker", "dual-coder", "recall-fire", "feynman-simple", "keyword-helper",
    "narrative-weaver", "sensory-anchor", "leitner-box", "self-connector", "pao-builder", "dominic-pairs",
    "acronym-maker", "rhyming-hooks"
)

/**
 * The eight Logical Brain games seeded 31 to 38. "math-rapid" sits in the same section but matches
 * isWebsiteCognitiveDrill, not this predicate.
 */
fun isLogicGame(id: String?) = isCode(
    id, "number-series", "analogy-solver", "syllogism-check", "coding-decoder", "pattern-finder",
    "logical-deduction", "matrix-puzzle", "grid-pathfinding"
)

/**
 * Matches all six Creative Brain codes, including "creative-narrative-weaver" rather than the
 * memory game's "narrative-weaver".
 */
fun isCreativeMindGymGame(id: String?) = isCode(
    id, "divergent-sparks", "concept-connector", "architect-outline", "creative-narrative-weaver", "pattern-innovator",
    "metaphor-builder"
)

/**
 * Matches all eight Out of Box codes. None of them has a UUID, so the mode id from
 * builtInGameModes already equals the code these comparisons need.
 */
fun isOutOfBoxGame(id: String?) = isCode(
    id, "alchemy-lab", "think-physics", "wrong-answer", "escape-without-door", "constraint-breaker", "trick-questions",
    "idea-prompts", "break-the-rule"
)

/**
 * Covers the eight games seeded e1 to e8, which are spread over the Logical Brain, Focus, Memory
 * Brain and Reflexes Games sections. It also accepts the bare code "simon", which no catalogue
 * entry uses.
 */
fun isWebsiteCognitiveDrill(id: String?) = isCode(
    id, "simon-colors", "simon", "math-rapid", "number-sequence", "image-prediction", "verbal-recall",
    "matching-pairs", "stroop-color", "reaction-speed"
)

/**
 * Matches the five Emotional Brain codes other than "emotion-pattern" and all six Moral Brain
 * codes. These eleven codes are exactly the keys of generalBrainRounds, so
 * GeneralBrainGameScreen's getValue finds rounds for any code this accepts.
 */
fun isGeneralBrainGame(id: String?) = isCode(
    id, "empathy-explorer", "social-diplomat", "trigger-tracker", "mood-harmonizer", "connection-linker",
    "ethics-dilemma", "intention-auditor", "pledge-keeper", "consequence-mapper", "virtue-balance", "truth-detector"
)

// Memory and logic cards take their section's colour, as the section headers do.
internal fun getMnemonicColor(code: String): Color = Color(0xFFE11D48)

/**
 * Returns the same amber for every code. It is the ARGB value GeneralBrainGameScreen uses as the
 * accent for Moral Brain games.
 */
internal fun getLogicColor(code: String): Color = Color(0xFFF59E0B)
