/*
 * Looks up a logic game's heading and puzzle rounds by its short code in two fixed tables and
 * hands them to AnswerRoundsGame, which runs the rounds. Both tables use the same eight codes and
 * hold three rounds for each game. The game's steps become a numbered subtitle. The finish and
 * close callbacks are passed through unchanged, so any scoring happens in AnswerRoundsGame.
 */
package com.dravilin.app.ui.games

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.dravilin.app.network.models.GameMode

/**
 * The logic games: the game's steps head the screen, then three puzzles, each answered by one of
 * its options and scored as the general-brain rounds are.
 */
@Composable
fun LogicGameScreen(mode: GameMode, onFinish: (Int) -> Unit, onClose: () -> Unit) {
    // Both lookups below use this value as their key, so it must be one of the eight codes in the
    // tables.
    val code = getShortCode(mode.id)
    // getValue throws NoSuchElementException for a code that is not in the table instead of
    // returning null, and logicRounds behaves the same way.
    val details = logicDetails.getValue(code)
    // Subtitle example: the number-series steps become three lines, "1. Look at how each number
    // changes", "2. Find the rule" and "3. Pick the number that continues the series", joined with
    // newlines.
    AnswerRoundsGame(
        title = "${details.emoji} ${mode.title}",
        subtitle = details.steps.mapIndexed { i, step -> "${i + 1}. $step" }.joinToString("\n"),
        accent = details.color,
        rounds = logicRounds.getValue(code),
        onFinish = onFinish,
        onClose = onClose
    )
}

/**
 * For each game this holds the emoji shown before the title, the accent colour and the ordered
 * steps. A game with two steps gets a two-line subtitle. A new game needs an entry here and one
 * under the same key in logicRounds.
 */
private val logicDetails = mapOf(
    "number-series" to LogicDetails("🔢", Color(0xFFF59E0B), listOf("Look at how each number changes", "Find the rule", "Pick the number that continues the series")),
    "analogy-solver" to LogicDetails("🔗", Color(0xFFEA580C), listOf("Find how the first pair is related", "Apply the same relation to the second pair")),
    "syllogism-check" to LogicDetails("⚖️", Color(0xFFD97706), listOf("Read both statements", "Take them as true", "Decide whether the conclusion must follow")),
    "coding-decoder" to LogicDetails("🔐", Color(0xFFB45309), listOf("Compare the word with its code", "Find the shift or the swap", "Code the new word the same way")),
    "pattern-finder" to LogicDetails("🧩", Color(0xFFF97316), listOf("Find what most items share", "Pick the one that does not")),
    "logical-deduction" to LogicDetails("🕵️", Color(0xFFCA8A04), listOf("Read every clue", "Rule out what cannot be", "Pick what is left")),
    "matrix-puzzle" to LogicDetails("🔳", Color(0xFFEAB308), listOf("Find the rule along each row", "Check it down the columns", "Fill the missing cell")),
    "grid-pathfinding" to LogicDetails("🗺️", Color(0xFFF59E0B), listOf("Picture the grid", "Count moves up, down, left or right", "Find the shortest path"))
)

/**
 * Each round lists, in order, a prompt, the puzzle text, the right answer and the options. The
 * answer text appears word for word among the options, for example "32" after 2, 4, 8, 16, where
 * each number doubles. Option order is fixed here, and the syllogism rounds offer only Yes and No.
 */
private val logicRounds = mapOf(
    "number-series" to listOf(
        GeneralBrainRound("What comes next?", "2, 4, 8, 16, ?", "32", listOf("24", "32", "30")),
        GeneralBrainRound("What comes next?", "3, 6, 9, 12, ?", "15", listOf("14", "15", "18")),
        GeneralBrainRound("What comes next?", "1, 4, 9, 16, ?", "25", listOf("20", "25", "36"))
    ),
    "analogy-solver" to listOf(
        GeneralBrainRound("Complete the analogy.", "Bird is to fly as fish is to ?", "swim", listOf("swim", "water", "fin")),
        GeneralBrainRound("Complete the analogy.", "Hot is to cold as day is to ?", "night", listOf("sun", "night", "warm")),
        GeneralBrainRound("Complete the analogy.", "Pen is to write as knife is to ?", "cut", listOf("fork", "sharp", "cut"))
    ),
    "syllogism-check" to listOf(
        GeneralBrainRound("Does the conclusion follow?", "All cats are animals. Tom is a cat. So Tom is an animal.", "Yes", listOf("Yes", "No")),
        GeneralBrainRound("Does the conclusion follow?", "Some birds can fly. A penguin is a bird. So a penguin can fly.", "No", listOf("Yes", "No")),
        GeneralBrainRound("Does the conclusion follow?", "No fish are mammals. A trout is a fish. So a trout is a mammal.", "No", listOf("Yes", "No"))
    ),
    "coding-decoder" to listOf(
        GeneralBrainRound("Decode the pattern.", "If CAT is coded DBU, how is DOG coded?", "EPH", listOf("EPH", "CNF", "DPH")),
        GeneralBrainRound("Decode the pattern.", "If 1 = A, 2 = B and 3 = C, what is 3-1-2?", "CAB", listOf("ACB", "CAB", "BAC")),
        GeneralBrainRound("Decode the pattern.", "If SUN is written NUS, how is MOON written?", "NOOM", listOf("MOON", "OMNO", "NOOM"))
    ),
    "pattern-finder" to listOf(
        GeneralBrainRound("Find the odd one out.", "2, 4, 7, 8", "7", listOf("2", "7", "8")),
        GeneralBrainRound("Find the odd one out.", "Apple, Banana, Carrot, Mango", "Carrot", listOf("Apple", "Carrot", "Mango")),
        GeneralBrainRound("Find the odd one out.", "Circle, Square, Seven, Triangle", "Seven", listOf("Seven", "Square", "Triangle"))
    ),
    "logical-deduction" to listOf(
        GeneralBrainRound("Who is it?", "Ann is taller than Ben, and Ben is taller than Cal. Who is the shortest?", "Cal", listOf("Ann", "Ben", "Cal")),
        GeneralBrainRound("Who is it?", "Only one of Dan and Eva likes tea, and Dan does not. Who likes tea?", "Eva", listOf("Dan", "Eva", "Neither")),
        GeneralBrainRound("Which is it?", "The red box is left of the blue box, and the green box is right of it. Which box is in the middle?", "Blue", listOf("Red", "Blue", "Green"))
    ),
    "matrix-puzzle" to listOf(
        GeneralBrainRound("Fill the missing cell.", "1 2 3 / 4 5 6 / 7 8 ?", "9", listOf("9", "10", "0")),
        GeneralBrainRound("Fill the missing cell.", "2 4 6 / 3 6 9 / 4 8 ?", "12", listOf("10", "12", "16")),
        GeneralBrainRound("Fill the missing cell.", "A B C / B C D / C D ?", "E", listOf("A", "D", "E"))
    ),
    "grid-pathfinding" to listOf(
        GeneralBrainRound("Plan the path.", "On a 3×3 grid, how many moves take you from one corner to the opposite corner?", "4", listOf("3", "4", "6")),
        GeneralBrainRound("Plan the path.", "Start at (0, 0), move right 2, up 3, then left 1. Where are you?", "(1, 3)", listOf("(1, 3)", "(2, 3)", "(3, 1)")),
        GeneralBrainRound("Plan the path.", "The centre of a 3×3 grid is a wall. How many moves from the middle of the left edge to the middle of the right edge?", "4", listOf("2", "4", "5"))
    )
)
