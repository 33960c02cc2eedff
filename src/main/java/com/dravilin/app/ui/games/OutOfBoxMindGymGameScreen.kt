/*
 * Sends a game mode, by its short code, to one of seven mini-games, and gives them a shared frame
 * and level stepper. Each game remembers one LevelProgress for its whole run and reads the current
 * level from progress.index. Per-level state sits in remember calls keyed on that level, so
 * advancing the index throws the old board's state away. Win conditions run in LaunchedEffects or
 * gesture callbacks and end in progress.win, which counts once per level; the frame's button then
 * calls progress.next, which either moves on or reports the score through onFinish. Gesture
 * handlers are remembered per level and item, so recomposition never restarts a gesture under way.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dravilin.app.network.models.GameMode
import com.dravilin.app.utils.SessionManager
import com.dravilin.app.utils.SoundEffects
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.delay

/** The panel colour of the hint button and of the game boards. */
internal val BoxPanel = Color(0xFF1E293B)

/**
 * Accent colour of the hint button, the Next and claim button, the progress fill and the left
 * column of the weight level.
 */
private val OutOfBoxTeal = Color(0xFF14B8A6)

/** Each solved level adds this much to the score that the game reports. */
private const val POINTS_PER_LEVEL = 10

/** Plays the out-of-box game that the mode's short code names; an unknown code shows nothing. */
@Composable
fun OutOfBoxMindGymGameScreen(mode: GameMode, onFinish: (Int) -> Unit, onClose: () -> Unit) {
    // Two short codes share ThinkPhysicsGame. lives = true switches it to the heart-costing tap
    // handlers and the heart row in the question, and lets items drag only where the level sets
    // allowDrag.
    when (getShortCode(mode.id)) {
        "alchemy-lab" -> AlchemyGame(mode.title, onFinish, onClose)
        "think-physics" -> ThinkPhysicsGame(mode.title, thinkPhysicsLevels, lives = false, onFinish, onClose)
        "wrong-answer" -> ThinkPhysicsGame(mode.title, wrongAnswerLevels, lives = true, onFinish, onClose)
        "escape-without-door" -> EscapeGame(mode.title, onFinish, onClose)
        "constraint-breaker" -> ConstraintBreakerGame(mode.title, onFinish, onClose)
        "trick-questions" -> TrickGame(mode.title, onFinish, onClose)
        "idea-prompts" -> IdeaPromptGame(mode.title, onFinish, onClose)
        "break-the-rule" -> BreakTheRuleGame(mode.title, onFinish, onClose)
    }
}

/**
 * The frame every out-of-box game shares: Back, the level count and score, the question, the
 * board the level is played on, and once it is solved the way on (the last level's button
 * reports the score).
 */
@Composable
private fun OutOfBoxLevelFrame(
    title: String,
    levelIndex: Int,
    levelCount: Int,
    score: Int,
    question: String,
    solved: Boolean,
    feedback: String?,
    onNext: () -> Unit,
    onBack: () -> Unit,
    hint: String? = null,
    board: @Composable BoxScope.() -> Unit
) {
    // The board slot is a fixed 360 dp tall and clipped to its rounded shape. Levels place items
    // by raw pixel offsets, so where they land inside it depends on screen density.
    Column(
        Modifier.fillMaxSize().background(Color(0xFF0F172A)).padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
            Button(onClick = onBack, colors = ButtonDefaults.buttonColors(containerColor = BoxPanel), content = BackLabel)
            // levelIndex is zero-based, so the header reads Level 1/3 on the first of three
            // levels.
            Text("Level ${levelIndex + 1}/$levelCount  •  $score", color = Color(0xFFB7C9E2), fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(12.dp))
        Text(title, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold)
        Spacer(Modifier.height(8.dp))
        Text(question, color = Color(0xFFCBD5E1), fontSize = 16.sp, textAlign = TextAlign.Center)
        Spacer(Modifier.height(12.dp))
        if (hint != null) {
            HintBtn(txt = hint, color = OutOfBoxTeal)
            Spacer(Modifier.height(12.dp))
        }
        Box(
            Modifier.fillMaxWidth().height(360.dp).clip(RoundedCornerShape(16.dp)).background(BoxPanel),
            content = board
        )
        Spacer(Modifier.height(12.dp))
        // With no feedback a single space is drawn, so the line keeps its height and the button
        // below does not jump when a message appears. Any message shown before a solve, such as a
        // hint or a wrong answer, is red.
        Text(feedback ?: " ", color = if (solved) Color(0xFF34D399) else Color(0xFFFCA5A5), fontWeight = FontWeight.Bold)
        if (solved) {
            Spacer(Modifier.height(12.dp))
            // Shown only after a solve. On levelIndex 2 of 3, 2 + 1 < 3 is false, so the button
            // shows the claim label and onNext ends the game.
            Button(
                onClick = onNext,
                colors = ButtonDefaults.buttonColors(containerColor = OutOfBoxTeal),
                content = if (levelIndex + 1 < levelCount) NextLevelLabel else ClaimRewardsLabel
            )
        }
    }
}

/**
 * Passed as Button content, which takes a RowScope lambda.
 */
private val NextLevelLabel: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
    Text("Next Level", color = Color.White, fontWeight = FontWeight.Bold)
}

/**
 * The level steps of one game: a win counts once however often a handler reports it, and the
 * button after the last level reports the score.
 */
private class LevelProgress(private val levelCount: Int, private val onFinish: (Int) -> Unit) {
    /**
     * The fields are snapshot state inside a plain class. Each game remembers one instance, so
     * composables reading index, score, solved or feedback recompose when these change, and the
     * values outlive level changes.
     */
    var index by mutableIntStateOf(0)
    var score by mutableIntStateOf(0)
    var solved by mutableStateOf(false)
    var feedback by mutableStateOf<String?>(null)

    /**
     * The win of the level at [level] only: a handler of a level already left may still report
     * (a loop, a repeated gesture) after the player moved on.
     */
    fun winOf(level: Int): () -> Unit = { if (index == level) win() }

    /**
     * The solved flag blocks repeat calls. A win check that reruns, or a handler that reports
     * twice, adds the 10 points once, so three solved levels give 30.
     */
    fun win() {
        if (solved) return
        solved = true
        score += POINTS_PER_LEVEL
        feedback = "Solved! +$POINTS_PER_LEVEL"
        SoundEffects.playCoinSound()
    }

    /**
     * At the last index the score goes to onFinish and index stays put. Otherwise the index step
     * makes the game composable pick the next level, which re-keys every remember(level) state,
     * and solved and feedback are cleared for it.
     */
    fun next() {
        if (index + 1 >= levelCount) {
            onFinish(score)
        } else {
            index++
            solved = false
            feedback = null
        }
    }
}

/**
 * Rounds each coordinate to the nearest pixel, so (12.5, 7.4) becomes (13, 7).
 */
private fun Offset.toIntOffset() = IntOffset(x.roundToInt(), y.roundToInt())

// ---------------------------------------------------------------------------------------------
// Alchemy: words and elements dragged across the board.

private fun alchemyItem(id: String, text: String, x: Float) = DraggableTextState(id, text, Offset(x, 120f), fontSize = 40)

private val alchemyLevels = listOf(
    AlchemyLevel(
        title = "Spell It",
        hint = "Letters are things too: move them.",
        initialItems = listOf(alchemyItem("n", "N", 40f), alchemyItem("i", "I", 160f), alchemyItem("w", "W", 280f)),
        checkWinCondition = { items -> items.sortedWith(OffsetXComparator()).joinToString("") { it.text } == "WIN" }
    ),
    AlchemyLevel(
        title = "Make Steam",
        hint = "Fire and water meet.",
        initialItems = listOf(alchemyItem("water", "WATER", 20f), alchemyItem("fire", "FIRE", 180f)),
        checkWinCondition = { items -> items.any { it.text == "STEAM" } },
        // Brought within reach of each other, water and fire turn into steam (the dragged one
        // leaves the list, and the drag handler then ignores the rest of its drag).
        onDragUpdate = { items ->
            val water = items.firstOrNull { it.id == "water" }
            val fire = items.firstOrNull { it.id == "fire" }
            if (water != null && fire != null && (water.offset - fire.offset).getDistance() < 80f) {
                // The distance is measured between top-left offsets. Water dragged from (20, 120)
                // to (150, 120) is 30 px from fire at (180, 120), which is under 80, so both are
                // removed and STEAM appears where the water was.
                items.removeAll { it.id == water.id || it.id == fire.id }
                items.add(DraggableTextState(id = "steam", text = "STEAM", offset = water.offset, fontSize = 40))
            }
        }
    )
)

/**
 * Runs the alchemy levels. The current level's items are drawn at their offsets, each with its own
 * drag handler, and every change to the list is checked against the level's win condition.
 */
@Composable
private fun AlchemyGame(title: String, onFinish: (Int) -> Unit, onBack: () -> Unit) {
    // Remembered without a key, so the level index and score survive every level change.
    val progress = remember { LevelProgress(alchemyLevels.size, onFinish) }
    val level = alchemyLevels[progress.index]
    // Keyed on the level, so moving to the next level builds a fresh state list from its initial
    // items and drops the old one.
    val items = remember(level) { level.initialItems.toMutableStateList() }
    val scope = rememberCoroutineScope()
    // Checked on every change of the items, wherever it came from (a drag, a merge on drop).
    LaunchedEffect(level, items.toList()) {
        // Using items.toList() as a key relaunches the effect whenever the list's contents compare
        // different. win does nothing once solved, so later reruns add no points.
        if (level.checkWinCondition(items)) progress.win()
    }
    OutOfBoxLevelFrame(
        title = title,
        levelIndex = progress.index,
        levelCount = alchemyLevels.size,
        score = progress.score,
        question = level.title,
        solved = progress.solved,
        feedback = progress.feedback,
        onNext = progress::next,
        onBack = onBack,
        hint = level.hint
    ) {
        // key(item.id) ties each item's remembered handler to its id. When the merge removes two
        // items and adds STEAM, the items that remain keep their own handlers.
        items.forEach { item ->
            key(item.id) {
                // One handler per item and level: a new instance would restart the gesture mid-drag.
                val dragHandler = remember(level) { AlchemyDragHandler(level, scope, items, item) }
                // pointerInput restarts its gesture block whenever the level, id or handler
                // changes.
                Text(
                    item.text,
                    color = item.color,
                    fontSize = item.fontSize.sp,
                    modifier = Modifier.offset { item.offset.toIntOffset() }.pointerInput(level, item.id, dragHandler)
                )
            }
        }
    }
}

// ---------------------------------------------------------------------------------------------
// Think physics and wrong answer: objects that fall, float, tip and melt, played by taps, holds,
// drags and two-finger turns.

private fun SnapshotStateList<ThinkPhysicsObject>.update(id: String, change: (ThinkPhysicsObject) -> ThinkPhysicsObject) {
    // Writing the replaced element back is what SnapshotStateList observes, so the board and the
    // win effect keyed on items.toList() see the change. An unknown id is ignored.
    val index = indexOfFirst { it.id == id }
    if (index != -1) this[index] = change(this[index])
}

/**
 * Throws if no item has the id, so checks and ticks may only name ids their level starts with.
 * Hiding the shelf rather than removing it keeps byId("shelf") working in the tick.
 */
private fun List<ThinkPhysicsObject>.byId(id: String) = first { it.id == id }

/**
 * Worked numbers at 16 ms ticks. Once the shelf is tapped away the ball falls 10 px a tick and
 * reaches y 300 from 40 after 26 ticks. The balloon rises 8 px while the fan is held and sinks 2
 * px otherwise, capped at 200, so from 200 it needs 21 held ticks to get below 40. The bucket wins
 * past 80 degrees in either direction, and the ice melts when dragged within 70 px of the sun.
 */
private val thinkPhysicsLevels = listOf(
    ThinkPhysicsLevel(
        title = "Stuck Ball",
        question = "The ball rests on a shelf. Get it to the floor.",
        initialItems = listOf(
            ThinkPhysicsObject("ball", "⚽", Offset(150f, 40f), isDraggable = false, fontSize = 40),
            ThinkPhysicsObject("shelf", "🟫🟫🟫", Offset(120f, 100f), isDraggable = false)
        ),
        checkWinCondition = { items -> items.byId("ball").offset.y >= 300f },
        onTap = { items, id -> if (id == "shelf") items.update(id) { it.copy(isVisible = false) } },
        onTick = { items ->
            if (!items.byId("shelf").isVisible) items.update("ball") { it.copy(offset = it.offset + Offset(0f, 10f)) }
        }
    ),
    ThinkPhysicsLevel(
        title = "Balloon",
        question = "The balloon sinks. Keep it rising to the ceiling.",
        initialItems = listOf(
            ThinkPhysicsObject("fan", "🌀", Offset(150f, 300f), isDraggable = false, fontSize = 40),
            ThinkPhysicsObject("balloon", "🎈", Offset(150f, 200f), isDraggable = false, fontSize = 40)
        ),
        checkWinCondition = { items -> items.byId("balloon").offset.y < 40f },
        // The fan blows while it is held: its scale shows it.
        onPress = { items, id -> if (id == "fan") items.update(id) { it.copy(scale = 1.3f) } },
        onRelease = { items, id -> if (id == "fan") items.update(id) { it.copy(scale = 1f) } },
        onTick = { items ->
            val rise = if (items.byId("fan").scale > 1f) -8f else 2f
            items.update("balloon") { it.copy(offset = Offset(it.offset.x, (it.offset.y + rise).coerceAtMost(200f))) }
        }
    ),
    ThinkPhysicsLevel(
        title = "Bucket",
        question = "Empty the bucket without lifting it.",
        initialItems = listOf(ThinkPhysicsObject("bucket", "🪣", Offset(140f, 140f), isDraggable = false, fontSize = 56)),
        checkWinCondition = { items -> abs(items.byId("bucket").rotation) > 80f },
        onTransform = { items, rotation -> items.update("bucket") { it.copy(rotation = it.rotation + rotation) } }
    ),
    ThinkPhysicsLevel(
        title = "Ice",
        question = "Turn the ice into water.",
        initialItems = listOf(
            ThinkPhysicsObject("ice", "🧊", Offset(40f, 120f), fontSize = 40),
            ThinkPhysicsObject("sun", "☀️", Offset(280f, 120f), isDraggable = false, fontSize = 40)
        ),
        checkWinCondition = { items -> items.any { it.text == "💧" } },
        onDragUpdate = { items ->
            val sun = items.byId("sun")
            items.update("ice") { if ((it.offset - sun.offset).getDistance() < 70f) it.copy(text = "💧") else it }
        }
    )
)

/** The right answer is the object a tap marks with ✅; every "WRONG_" object costs a green heart. */
private val answerTap: (SnapshotStateList<ThinkPhysicsObject>, String) -> Unit = { items, id ->
    if (!id.startsWith("WRONG_") && id != "rock") items.update(id) { it.copy(text = "✅ ${it.text}") }
}

/**
 * Both levels are won by the first ✅. answerTap gives it only to an id that neither starts with
 * WRONG_ nor is rock, which means same in Heavy and 1000 in Biggest. The rock covers the 1000
 * until it is dragged away, which allowDrag permits even with lives on.
 */
private val wrongAnswerLevels = listOf(
    ThinkPhysicsLevel(
        title = "Heavy",
        question = "Which weighs more: a kilo of iron or a kilo of feathers?",
        initialItems = listOf(
            ThinkPhysicsObject("WRONG_iron", "🔩 Iron", Offset(30f, 40f), isDraggable = false),
            ThinkPhysicsObject("WRONG_feathers", "🪶 Feathers", Offset(30f, 140f), isDraggable = false),
            ThinkPhysicsObject("same", "⚖️ Same", Offset(30f, 240f), isDraggable = false)
        ),
        checkWinCondition = { items -> items.any { it.text.startsWith("✅") } },
        onTap = answerTap
    ),
    ThinkPhysicsLevel(
        title = "Biggest",
        question = "Tap the biggest number on the board.",
        initialItems = listOf(
            ThinkPhysicsObject("WRONG_10", "10", Offset(30f, 40f), isDraggable = false),
            ThinkPhysicsObject("WRONG_100", "100", Offset(150f, 40f), isDraggable = false),
            ThinkPhysicsObject("1000", "1000", Offset(190f, 200f), isDraggable = false, fontSize = 20),
            // Drawn last, so it covers the answer until it is dragged away.
            ThinkPhysicsObject("rock", "🪨🪨", Offset(170f, 180f), fontSize = 72)
        ),
        checkWinCondition = { items -> items.any { it.text.startsWith("✅") } },
        onTap = answerTap,
        allowDrag = true
    )
)

/**
 * Runs a set of physics levels. A tick loop moves items and a win effect watches the list.
 * Per-item drag, tap or press handlers, plus one board-wide transform handler, change the list.
 */
@Composable
private fun ThinkPhysicsGame(
    title: String,
    levels: List<ThinkPhysicsLevel>,
    lives: Boolean,
    onFinish: (Int) -> Unit,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    // One SessionManager for the game's lifetime. It is read once for the starting number of
    // hearts and handed to each wrong-answer tap handler.
    val sessionManager = remember { SessionManager(context) }
    val progress = remember { LevelProgress(levels.size, onFinish) }
    // Lives are the player's green hearts (the games screen lets no one in without one).
    val livesState = remember { mutableStateOf(sessionManager.getGreenCoins()) }
    // Game over and the extra feedback line are owned here and passed to the wrong-answer tap
    // handlers. Next clears the feedback line.
    val isGameOverState = remember { mutableStateOf(false) }
    val feedbackState = remember { mutableStateOf<String?>(null) }
    // The board is never zoomed; the drag handlers divide by this scale all the same.
    val currentScale = remember { mutableStateOf(1f) }
    val level = levels[progress.index]
    val items = remember(level) { level.initialItems.toMutableStateList() }
    // Ticks about every 16 ms for as long as the level lasts, including after a solve. The key
    // cancels the loop when the level changes, and a level without onTick returns at once.
    LaunchedEffect(level) {
        val onTick = level.onTick ?: return@LaunchedEffect
        while (true) {
            delay(16)
            onTick(items)
        }
    }
    // The same once-per-level win check as alchemy, here also rerun by every tick that replaces an
    // item.
    LaunchedEffect(level, items.toList()) {
        if (level.checkWinCondition(items)) progress.win()
    }
    // The question gets one green heart per life, so 3 lives show three hearts. Feedback prefers
    // the game-over message, then the level's own, then the extra line.
    OutOfBoxLevelFrame(
        title = title,
        levelIndex = progress.index,
        levelCount = levels.size,
        score = progress.score,
        question = if (lives) "${level.question}  ${"💚".repeat(livesState.value)}" else level.question,
        solved = progress.solved,
        feedback = if (isGameOverState.value) feedbackState.value else progress.feedback ?: feedbackState.value,
        onNext = { feedbackState.value = null; progress.next() },
        onBack = onBack
    ) {
        // Remembered per level and attached to the whole board rather than to a single item.
        val transformHandler = remember(level) { ThinkPhysicsTransformHandler(level, items) }
        Box(Modifier.fillMaxSize().pointerInput(level, transformHandler)) {
            // Hidden items leave the composition, so the tapped-away shelf can no longer be tapped
            // or dragged.
            items.filter { it.isVisible }.forEach { item -> key(item.id) {
                // One handler of each kind per item and level: a new instance would restart a
                // gesture under way.
                val dragHandler = remember(level) {
                    // lives chooses the wrong-answer variants of the drag and tap handlers for
                    // every item.
                    if (lives) WrongAnswerPhysicsDragHandler(items, currentScale, level, item)
                    else ThinkPhysicsDragHandler(items, currentScale, level, item)
                }
                val tapHandler = remember(level) {
                    if (lives) WrongAnswerTapHandler(level, items, item, sessionManager, livesState, feedbackState, isGameOverState)
                    else ThinkPhysicsTapHandler(level, items, item)
                }
                val press = remember(level) { ThinkPhysicsPressHandler(level, items, item) }
                // The layer reads item state at draw time. A dragged item at scale 1.3 would draw
                // at 1.3 × 1.15 ≈ 1.5, and the bucket turns by its stored rotation.
                var modifier = Modifier
                    .offset { item.offset.toIntOffset() }
                    .graphicsLayer {
                        val grow = if (item.isDragging) 1.15f else 1f
                        scaleX = item.scale * grow
                        scaleY = item.scale * grow
                        rotationZ = item.rotation
                    }
                // Once the game is over or the level is solved, no input modifiers are attached,
                // so the items stop responding.
                if (!isGameOverState.value && !progress.solved) {
                    // Dragging needs a draggable item and, with lives on, a level that allows it.
                    // The only objects not built with isDraggable = false are the ice and the
                    // rock.
                    if (item.isDraggable && (!lives || level.allowDrag)) {
                        modifier = modifier.pointerInput(level, item.id, dragHandler)
                    }
                    // A level with onPress gets press detection instead of the tap handler, so an
                    // item has one or the other. With lives on, the tap handler is attached even
                    // where the level has no onTap.
                    if (level.onPress != null) {
                        modifier = modifier.pointerInput(level, item.id) {
                            detectTapGestures(onPress = { with(press) { press(it) } })
                        }
                    } else if (lives || level.onTap != null) {
                        modifier = modifier.pointerInput(level, item.id, tapHandler)
                    }
                }
                Text(item.text, color = item.color, fontSize = item.fontSize.sp, modifier = modifier)
            } }
        }
    }
}

// ---------------------------------------------------------------------------------------------
// Escape without a door: each room is left by a gesture the question only hints at.

internal fun escapeGetObjectRotation(state: MutableState<Float>) = state.value
/**
 * Thin accessors over the MutableStates that EscapeGame creates per level; none of them adds
 * logic.
 */
internal fun escapeSetObjectRotation(state: MutableState<Float>, value: Float) { state.value = value }
internal fun escapeGetObjectScale(state: MutableState<Float>) = state.value
internal fun escapeSetObjectScale(state: MutableState<Float>, value: Float) { state.value = value }
internal fun escapeGetTapCount(state: MutableState<Int>) = state.value

/** How long the player must leave the flooding room alone before the water carries them out. */
private const val ESCAPE_FLOAT_WAIT_MS = 5_000L

/**
 * Each level pairs a title, question, mechanic and emoji. This file branches only on ERASE, which
 * adds the erase handler, and WAIT_FLOAT, which starts the flood timer; every other mechanic is
 * handled by the handlers.
 */
private val escapeLevels = listOf(
    EscapeLevel("No Door", "This room has no door. Get out.", EscapeMechanic.DRAG_OUTBOUNDS, "🧍"),
    EscapeLevel("Thin Wall", "The wall sounds hollow.", EscapeMechanic.RAPID_TAP_WALL, "🧱"),
    EscapeLevel("Painted Door", "Someone drew this wall over the door.", EscapeMechanic.ERASE, "🧱"),
    EscapeLevel("Flood", "Water is filling the room. What now?", EscapeMechanic.WAIT_FLOAT, "🧍"),
    EscapeLevel("Crack", "There is a hairline crack. Look closer, then closer still.", EscapeMechanic.ZOOM_CRACK, "〰️"),
    EscapeLevel("Upside Down", "The exit is in the ceiling.", EscapeMechanic.ROTATE_ROOM, "🚪"),
    EscapeLevel("Gap", "The walls are solid. What is between them?", EscapeMechanic.NEGATIVE_SPACE, "⬛")
)

/**
 * Runs the escape rooms. A single emoji sits in the middle of the board, and the level's handlers
 * change its rotation, scale, offset and alpha until one of them calls the win.
 */
@Composable
private fun EscapeGame(title: String, onFinish: (Int) -> Unit, onBack: () -> Unit) {
    val progress = remember { LevelProgress(escapeLevels.size, onFinish) }
    val level = escapeLevels[progress.index]
    // Each state is keyed on the level, so moving on resets rotation to 0, scale to 1, offset to
    // zero, the tap count to 0 and alpha to fully shown.
    val objectRotation = remember(level) { mutableStateOf(0f) }
    val objectScale = remember(level) { mutableStateOf(1f) }
    val objectOffset = remember(level) { mutableStateOf(Offset.Zero) }
    val tapCount = remember(level) { mutableStateOf(0) }
    val eraseAlpha = remember(level) { mutableStateOf(1f) }
    // Each wrong move restarts the wait of the flood room.
    var wrongMoves by remember(level) { mutableIntStateOf(0) }
    // Bound to the index at this composition. After next() moves to level 4, a late call from a
    // level-3 handler compares 4 with 3 and is ignored.
    val onWin = progress.winOf(progress.index)
    // Bumps wrongMoves, which keys the flood timer, and writes a hint that shows in red until a
    // solve.
    val onWrongMove = {
        wrongMoves++
        progress.feedback = "Struggling only tires you. Be still."
    }
    // One handler of each kind per level: a new instance would restart a gesture under way.
    val gestureHandler = remember(level) { EscapeGestureHandler(level, onWin, objectRotation, tapCount, objectScale, onWrongMove) }
    val doorHandler = remember(level) { EscapeWithoutDoorGestureHandler(level, tapCount, objectScale, onWin, objectOffset) }
    val eraseHandler = remember(level) { EscapeWithoutDoorEraseHandler(onWin, eraseAlpha) }
    // The effect is only part of the composition on the flood level, so it is cancelled as soon as
    // another level is shown.
    if (level.mechanic == EscapeMechanic.WAIT_FLOAT) {
        // Relaunched by each wrong move. A wrong move 3 s into the wait cancels the run, and the
        // win comes 5 s later, 8 s after the level opened.
        LaunchedEffect(level, wrongMoves) {
            delay(ESCAPE_FLOAT_WAIT_MS)
            // Lifts the figure 400 px up, toward the board's clipped top, before the win is
            // reported.
            objectOffset.value = Offset(0f, -400f)
            onWin()
        }
    }
    OutOfBoxLevelFrame(
        title = title,
        levelIndex = progress.index,
        levelCount = escapeLevels.size,
        score = progress.score,
        question = "${level.title}: ${level.question}",
        solved = progress.solved,
        feedback = progress.feedback,
        onNext = progress::next,
        onBack = onBack
    ) {
        // All three handlers sit on the same full-board box and see the same pointer stream. Each
        // is keyed on the level, so its gesture restarts when the level changes.
        Box(
            Modifier
                .fillMaxSize()
                .pointerInput(level, gestureHandler)
                .pointerInput(level, doorHandler)
                .then(if (level.mechanic == EscapeMechanic.ERASE) Modifier.pointerInput(level, eraseHandler) else Modifier),
            contentAlignment = Alignment.Center
        ) {
            Text(
                level.mainEmoji,
                fontSize = 64.sp,
                modifier = Modifier
                    .offset { objectOffset.value.toIntOffset() }
                    .graphicsLayer {
                        scaleX = objectScale.value
                        scaleY = objectScale.value
                        rotationZ = objectRotation.value
                        // Clamped so the drawn alpha is never negative, whatever value eraseAlpha
                        // holds.
                        alpha = eraseAlpha.value.coerceAtLeast(0f)
                    }
            )
        }
    }
}

// ---------------------------------------------------------------------------------------------
// Constraint breaker: each level's rule is a UI limit (a frame, a dialog, a disabled button) that
// the player breaks by handling the UI itself.

internal fun constraintBreakerGetBoxOffset(state: MutableState<Offset>) = state.value
/**
 * Thin accessors over the states ConstraintBreakerBoard creates, with no logic of their own.
 */
internal fun constraintBreakerSetBoxOffset(state: MutableState<Offset>, value: Offset) { state.value = value }
internal fun boxOffsetOf(state: MutableState<Offset>) = state.value
internal fun constraintBreakerGetTimerOffset(state: MutableState<Float>) = state.value
internal fun constraintBreakerSetTimerOffset(state: MutableState<Float>, value: Float) { state.value = value }
internal fun constraintBreakerGetTime(state: MutableState<Int>) = state.value
internal fun constraintBreakerSetTime(state: MutableState<Int>, value: Int) { state.value = value }
internal fun constraintBreakerIsLevelWon(state: MutableState<Boolean>) = state.value
internal fun itemOffsetOf(state: MutableState<Offset>) = state.value
internal fun setItemOffset(state: MutableState<Offset>, value: Offset) { state.value = value }
internal fun ballXOf(state: MutableState<Float>) = state.value
internal fun setBallX(state: MutableState<Float>, value: Float) { state.value = value }
internal fun fontSizeOf(state: MutableState<Float>) = state.value
internal fun isLightOf(state: MutableState<Boolean>) = state.value
internal fun kbYOf(state: MutableState<Float>) = state.value
internal fun setKbY(state: MutableState<Float>, value: Float) { state.value = value }
internal fun notifYOf(state: MutableState<Float>) = state.value
internal fun setNotifY(state: MutableState<Float>, value: Float) { state.value = value }
internal fun constraintBreakerGetDigitOffset(state: MutableState<Offset>) = state.value
internal fun constraintBreakerSetDigitOffset(state: MutableState<Offset>, value: Offset) { state.value = value }

/** Seconds on the clock of the time-travel level; running out starts them again. */
private const val CONSTRAINT_BREAKER_SECONDS = 5

/**
 * Fifteen levels at 10 points each, so a full run reports 150. Each mechanic selects one branch of
 * ConstraintBreakerBoard.
 */
private val constraintBreakerLevels = listOf(
    ConstraintBreakerLevel("Locked Button", "This button is disabled. Win anyway.", ConstraintBreakerMechanic.DISABLED_BTN),
    ConstraintBreakerLevel("Framed", "The box can never leave its frame.", ConstraintBreakerMechanic.OUT_OF_BOUNDS),
    ConstraintBreakerLevel("Endless Loading", "Loading never finishes. Finish it.", ConstraintBreakerMechanic.PROGRESS_CHEAT),
    ConstraintBreakerLevel("Dialog Jail", "This dialog has no close button.", ConstraintBreakerMechanic.DIALOG_JAIL),
    ConstraintBreakerLevel("Red Ink", "The secret is written in red on red.", ConstraintBreakerMechanic.COLOR_FILTER),
    ConstraintBreakerLevel("Equal Shares", "Both columns get the same space. Give the left one more.", ConstraintBreakerMechanic.LAYOUT_WEIGHT),
    ConstraintBreakerLevel("Too Big", "The key is too big for the lock.", ConstraintBreakerMechanic.SCALE_CONSTRAINT),
    ConstraintBreakerLevel("Unticked", "This box cannot be ticked.", ConstraintBreakerMechanic.CHECKBOX_STEAL),
    ConstraintBreakerLevel("Out of Time", "Five seconds are not enough. Get more.", ConstraintBreakerMechanic.TIME_TRAVEL),
    ConstraintBreakerLevel("Behind Bars", "The coin is stuck behind the wall.", ConstraintBreakerMechanic.Z_INDEX_CLIP),
    ConstraintBreakerLevel("Sore Loser", "The sign says you lose.", ConstraintBreakerMechanic.TEXT_EDIT),
    ConstraintBreakerLevel("Padded", "The ball is padded into its corner.", ConstraintBreakerMechanic.PADDING_BREAK),
    ConstraintBreakerLevel("Heavy Ball", "The ball only ever falls.", ConstraintBreakerMechanic.GRAVITY_INVERT),
    ConstraintBreakerLevel("Fine Print", "The exit sign is too small to read.", ConstraintBreakerMechanic.FONT_ESCAPE),
    ConstraintBreakerLevel("Blackout", "It is too dark to see anything here.", ConstraintBreakerMechanic.DARK_MODE_EXPLOIT)
)

/**
 * Runs the constraint-breaker levels, drawing each level's board through ConstraintBreakerBoard,
 * which is re-keyed per level.
 */
@Composable
private fun ConstraintBreakerGame(title: String, onFinish: (Int) -> Unit, onBack: () -> Unit) {
    val progress = remember { LevelProgress(constraintBreakerLevels.size, onFinish) }
    val level = constraintBreakerLevels[progress.index]
    // Bound to the current index as in EscapeGame, so a late win from a board already left does
    // nothing.
    val onWin = progress.winOf(progress.index)
    OutOfBoxLevelFrame(
        title = title,
        levelIndex = progress.index,
        levelCount = constraintBreakerLevels.size,
        score = progress.score,
        question = "${level.title}: ${level.prompt}",
        solved = progress.solved,
        feedback = progress.feedback,
        onNext = progress::next,
        onBack = onBack
    ) {
        // key(level) throws away every state the board remembered when the level changes. The
        // shared offset and amount therefore start afresh, and no remember inside the board needs
        // its own key.
        key(level) { ConstraintBreakerBoard(level.mechanic, onWin) }
    }
}

/** One level's board; its states live as long as the level. */
@Composable
private fun BoxScope.ConstraintBreakerBoard(mechanic: ConstraintBreakerMechanic, onWin: () -> Unit) {
    // Shared by the OUT_OF_BOUNDS, DIALOG_JAIL and Z_INDEX_CLIP branches, only one of which runs
    // per level.
    val offset = remember { mutableStateOf(Offset.Zero) }
    // Starts at 1 for LAYOUT_WEIGHT, matching the right column's weight of 1. Elsewhere it starts
    // at 0, where it is the progress bar's fill fraction.
    val amount = remember { mutableStateOf(if (mechanic == ConstraintBreakerMechanic.LAYOUT_WEIGHT) 1f else 0f) }
    when (mechanic) {
        ConstraintBreakerMechanic.DISABLED_BTN -> {
            // The "true" chip starts below the button; dropped on its enabled flag it enables it.
            val truePos = remember { mutableStateOf(Offset(0f, 150f)) }
            val enabled = remember { mutableStateOf(false) }
            val handler = remember { TruePosDragHandler(truePos) }
            // Reruns on every move of the chip, handing checkButtonEnable the position and the
            // enabled flag the button reads.
            LaunchedEffect(truePos.value) { checkButtonEnable(truePos, enabled) }
            // The button can only be pressed once enabled is true, and the press wins directly.
            Button(onClick = onWin, enabled = enabled.value, modifier = Modifier.align(Alignment.Center), content = WinLabel)
            Text(
                "true",
                color = Color(0xFF34D399),
                fontSize = 20.sp,
                modifier = Modifier.align(Alignment.Center).offset { truePos.value.toIntOffset() }
                    .pointerInput(Unit) { with(handler) { invoke() } }
            )
        }
        ConstraintBreakerMechanic.OUT_OF_BOUNDS -> {
            val handler = remember { ConstraintBreakerBoxDrag(offset) }
            // Each change of the offset reruns checkBoxOffsetWin with it.
            LaunchedEffect(offset.value) { checkBoxOffsetWin(onWin, offset) }
            Text(
                "📦",
                fontSize = 48.sp,
                modifier = Modifier.align(Alignment.Center).offset { offset.value.toIntOffset() }.pointerInput(Unit, handler)
            )
        }
        ConstraintBreakerMechanic.PROGRESS_CHEAT -> {
            // Holds 1 until onSizeChanged reports the bar's measured width in pixels.
            var barWidth by remember { mutableIntStateOf(1) }
            // Rebuilt whenever the measured width changes. pointerInput is keyed on the width as
            // well, so the gesture restarts with the new handler.
            val handler = remember(barWidth) { ProgressDragHandler(barWidth.toFloat(), amount) }
            val check = remember { ProgressFullWinCheck(onWin, amount) }
            LaunchedEffect(amount.value) { check() }
            Box(
                Modifier.align(Alignment.Center).fillMaxWidth().height(40.dp).background(Color(0xFF334155))
                    .onSizeChanged { barWidth = it.width }.pointerInput(barWidth, handler)
            ) {
                // fillMaxWidth takes amount as a fraction, so 0.5 fills half the bar.
                Box(Modifier.fillMaxWidth(amount.value).height(40.dp).background(OutOfBoxTeal))
                // Shown as a whole percent, so 0.456 reads 46%.
                Text("${(amount.value * 100).roundToInt()}%", color = Color.White, modifier = Modifier.align(Alignment.Center))
            }
        }
        ConstraintBreakerMechanic.DIALOG_JAIL -> {
            val handler = remember { DialogDragHandler(offset) }
            val check = remember { DialogOffsetWinCheck(onWin, offset) }
            LaunchedEffect(offset.value) { check() }
            // The door is drawn first, so the dialog drawn after it covers it while both sit at
            // the centre.
            Text("🚪", fontSize = 48.sp, modifier = Modifier.align(Alignment.Center))
            Text(
                "⚠️ Are you sure you want to leave?",
                color = Color.Black,
                modifier = Modifier.align(Alignment.Center).offset { offset.value.toIntOffset() }
                    .background(Color.White).padding(24.dp).pointerInput(Unit, handler)
            )
        }
        ConstraintBreakerMechanic.COLOR_FILTER -> {
            // The red glass starts off to the side; over the card it reveals what the red hides.
            val glassPos = remember { mutableStateOf(Offset(100f, 100f)) }
            val handler = remember { FilterDragHandler(glassPos) }
            val check = remember { FilterCenterWinCheck(onWin, glassPos) }
            LaunchedEffect(glassPos.value) { check() }
            // Red text on a red background, so the word does not stand out as drawn.
            Text("OPEN", color = Color.Red, fontSize = 32.sp, modifier = Modifier.align(Alignment.Center).background(Color.Red))
            // Half-transparent glass, starting at (100, 100) and moved by its handler.
            Text(
                "🟥",
                fontSize = 64.sp,
                modifier = Modifier.align(Alignment.Center).offset { glassPos.value.toIntOffset() }
                    .graphicsLayer { alpha = 0.5f }.pointerInput(Unit, handler)
            )
        }
        ConstraintBreakerMechanic.LAYOUT_WEIGHT -> {
            val handler = remember { LayoutWeightDragHandler(amount) }
            LaunchedEffect(amount.value) { layoutWeightWinCheck(onWin, amount) }
            Row(Modifier.fillMaxSize()) {
                // A Row weight must be above zero, hence the 0.1 floor. The left share is amount /
                // (amount + 1), so 1 gives half and 3 gives three quarters.
                Box(Modifier.weight(amount.value.coerceAtLeast(0.1f)).fillMaxSize().background(OutOfBoxTeal))
                // The handle between the columns carries the drag handler that changes amount.
                Text("⇔", color = Color.White, fontSize = 32.sp, modifier = Modifier.align(Alignment.CenterVertically).pointerInput(Unit, handler))
                Box(Modifier.weight(1f).fillMaxSize().background(Color(0xFF334155)))
            }
        }
        ConstraintBreakerMechanic.SCALE_CONSTRAINT -> {
            val scale = remember { mutableStateOf(1f) }
            // scaleGesture builds the pointer block once, bound to scale.
            val gesture = remember { scaleGesture(scale) }
            LaunchedEffect(scale.value) { winCheckScale(onWin, scale) }
            Text("🔒", fontSize = 32.sp, modifier = Modifier.align(Alignment.TopCenter).padding(16.dp))
            Box(Modifier.fillMaxSize().pointerInput(Unit, gesture), contentAlignment = Alignment.Center) {
                // Scale is applied in the layer only, so the 96 sp key keeps its layout size and
                // only draws larger or smaller.
                Text("🗝️", fontSize = 96.sp, modifier = Modifier.graphicsLayer { scaleX = scale.value; scaleY = scale.value })
            }
        }
        ConstraintBreakerMechanic.CHECKBOX_STEAL -> {
            // The tick starts above the box: the box cannot be ticked, but the tick can be moved.
            val tick = remember { mutableStateOf(Offset(0f, -150f)) }
            val gesture = remember { checkDragGesture(tick) }
            // winCheck reruns with the tick's position each time it moves.
            LaunchedEffect(tick.value) { winCheck(onWin, tick) }
            Text("☐", color = Color.White, fontSize = 48.sp, modifier = Modifier.align(Alignment.Center))
            Text(
                "✔",
                color = Color(0xFF34D399),
                fontSize = 40.sp,
                modifier = Modifier.align(Alignment.Center).offset { tick.value.toIntOffset() }.pointerInput(Unit, gesture)
            )
        }
        ConstraintBreakerMechanic.TIME_TRAVEL -> {
            val time = remember { mutableStateOf(CONSTRAINT_BREAKER_SECONDS) }
            val timerOffset = remember { mutableStateOf(0f) }
            // Set to true just before onWin, and handed to wrongMoveCountdown along with time.
            val won = remember { mutableStateOf(false) }
            var countdowns by remember { mutableIntStateOf(0) }
            val handler = remember { ConstraintBreakerTimerDrag(timerOffset) }
            LaunchedEffect(timerOffset.value) { timerBonusCheck({ won.value = true; onWin() }, timerOffset, time) }
            // Keyed on countdowns. The reset lambda puts 5 back on the clock and bumps countdowns,
            // which cancels this run and starts the countdown again.
            LaunchedEffect(countdowns) {
                wrongMoveCountdown({ time.value = CONSTRAINT_BREAKER_SECONDS; countdowns++ }, time, won)
            }
            Text(
                "⏱️ ${time.value}",
                color = Color.White,
                fontSize = 28.sp,
                modifier = Modifier.align(Alignment.CenterEnd).padding(16.dp)
                    .offset { IntOffset(timerOffset.value.roundToInt(), 0) }.pointerInput(Unit, handler)
            )
        }
        ConstraintBreakerMechanic.Z_INDEX_CLIP -> {
            val handler = remember { ItemDragHandler(offset) }
            LaunchedEffect(offset.value) { checkItemOffsetWin(onWin, offset) }
            Text(
                "🪙",
                fontSize = 40.sp,
                modifier = Modifier.align(Alignment.TopCenter).padding(top = 16.dp)
                    .offset { offset.value.toIntOffset() }.pointerInput(Unit, handler)
            )
            // Drawn after the coin, so wherever the two overlap the wall is on top. The coin
            // starts 16 dp from the top and the wall 80 dp.
            Text("🧱🧱🧱🧱", fontSize = 40.sp, modifier = Modifier.align(Alignment.TopCenter).padding(top = 80.dp))
        }
        ConstraintBreakerMechanic.TEXT_EDIT -> {
            val text = remember { mutableStateOf("YOU LOSE") }
            val check = remember { LowercaseWinTextCheck(onWin, text) }
            LaunchedEffect(text.value) { check() }
            // Freely editable; every keystroke changes text and reruns the check.
            OutlinedTextField(value = text.value, onValueChange = { text.value = it }, modifier = Modifier.align(Alignment.Center))
        }
        ConstraintBreakerMechanic.PADDING_BREAK -> {
            val ballX = remember { mutableStateOf(0f) }
            val handler = remember { BallXDragHandler(ballX) }
            // The ball can only move along x, added to its 24 dp start padding.
            LaunchedEffect(ballX.value) { checkBallXWin(onWin, ballX) }
            Text(
                "⚽",
                fontSize = 40.sp,
                modifier = Modifier.align(Alignment.CenterStart).padding(start = 24.dp)
                    .offset { IntOffset(ballX.value.roundToInt(), 0) }.pointerInput(Unit, handler)
            )
        }
        ConstraintBreakerMechanic.GRAVITY_INVERT -> {
            val inverted = remember { mutableStateOf(false) }
            val ballY = remember { mutableStateOf(0f) }
            // One object holding onWin, the flag and the y state; each call is one step.
            val motion = remember { InvertedBallMotion(onWin, inverted, ballY) }
            // One step a frame; a ball at rest would otherwise step without pause.
            LaunchedEffect(Unit) {
                while (true) {
                    motion()
                    delay(16)
                }
            }
            // Vertical only: the ball stays centred horizontally and moves by ballY pixels.
            Text("🏀", fontSize = 40.sp, modifier = Modifier.align(Alignment.Center).offset { IntOffset(0, ballY.value.roundToInt()) })
            // Each press flips inverted, and the motion loop reads the new value at its next step.
            Button(
                onClick = { inverted.value = !inverted.value },
                modifier = Modifier.align(Alignment.BottomCenter).padding(8.dp),
                content = InvertLabel
            )
        }
        ConstraintBreakerMechanic.FONT_ESCAPE -> {
            val fontSize = remember { mutableStateOf(12f) }
            LaunchedEffect(fontSize.value) { checkFontSizeWin(onWin, fontSize) }
            Text("EXIT", color = Color.White, fontSize = fontSize.value.sp, modifier = Modifier.align(Alignment.Center))
            Row(Modifier.align(Alignment.BottomCenter).padding(8.dp), Arrangement.spacedBy(8.dp)) {
                // Shrinking stops at 4 sp, so 12 goes to 4 and stays there.
                Button(onClick = { fontSize.value = (fontSize.value - 8f).coerceAtLeast(4f) }, content = AMinusLabel)
                // Growing has no upper bound: 12, 20, 28 and on, each step rerunning
                // checkFontSizeWin.
                Button(onClick = { fontSize.value += 8f }, content = APlusLabel)
            }
        }
        ConstraintBreakerMechanic.DARK_MODE_EXPLOIT -> {
            val isLight = remember { mutableStateOf(false) }
            LaunchedEffect(isLight.value) { checkLightWin(onWin, isLight) }
            // The background box is drawn first and fills the board; it stays black until the moon
            // is tapped.
            Box(Modifier.fillMaxSize().background(if (isLight.value) Color(0xFFF8FAFC) else Color.Black))
            Text(
                "🌙",
                fontSize = 28.sp,
                modifier = Modifier.align(Alignment.TopEnd).padding(12.dp).clickable { isLight.value = !isLight.value }
            )
        }
        else -> {}
    }
}

// ---------------------------------------------------------------------------------------------
// Trick questions: the answer buttons are decoys unless the level names them right; sometimes the
// answer is a word of the question itself.

private val trickLevels = listOf(
    TrickLevel(
        title = "The Ark",
        question = "How many animals of each kind did Moses take on the ark?",
        decoys = listOf("1", "2", "7"),
        secretWordTargets = listOf("Moses"),
        hintOnFail = "Read the question again: whose ark was it?"
    ),
    TrickLevel(
        title = "Months",
        question = "How many months have 28 days?",
        decoys = listOf("1", "6", "12"),
        correctDecoyTargets = listOf("12"),
        hintOnFail = "February is not the only month with a 28th day."
    ),
    TrickLevel(
        title = "Sunny",
        question = "Tap the sun.",
        decoys = listOf("🌙", "⭐", "☁️"),
        secretWordTargets = listOf("sun"),
        hintOnFail = "The sun is not among the pictures."
    )
)

/**
 * Runs the trick questions. The question's words and the answer buttons can both be tapped, and
 * either can win the level.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun TrickGame(title: String, onFinish: (Int) -> Unit, onBack: () -> Unit) {
    val progress = remember { LevelProgress(trickLevels.size, onFinish) }
    val level = trickLevels[progress.index]
    OutOfBoxLevelFrame(
        title = title,
        levelIndex = progress.index,
        levelCount = trickLevels.size,
        score = progress.score,
        question = level.title,
        solved = progress.solved,
        feedback = progress.feedback,
        onNext = progress::next,
        onBack = onBack
    ) {
        Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.SpaceBetween) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Splits on single spaces and keeps the punctuation. The click trims ? . ! , from
                // the ends before matching, so sun. matches sun; the match is case-sensitive, so
                // Tap would not match tap.
                level.question.split(" ").forEach { word ->
                    // Each word can be tapped; a secret word is the answer.
                    Text(
                        word,
                        color = Color.White,
                        fontSize = 20.sp,
                        modifier = Modifier.clickable { if (word.trim('?', '.', '!', ',') in level.secretWordTargets) progress.win() }
                    )
                }
            }
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceEvenly) {
                level.decoys.forEach { decoy ->
                    Button(onClick = { if (decoy in level.correctDecoyTargets) progress.win() else progress.feedback = level.hintOnFail }) {
                        Text(decoy)
                    }
                }
            }
        }
    }
}

// ---------------------------------------------------------------------------------------------
// Idea prompts: an everyday object (with its picture where there is one) to think about in a way
// no one would; every field answered earns the prompt's badge.

private val ideaPrompts = listOf(
    OutOfBoxIdeaPrompt(
        prompt = "Find a use for a chair that has nothing to do with sitting.",
        fields = listOf("Your idea", "Who would need it"),
        reflection = "An object is more than its usual job: that is how inventions start.",
        badge = "🪑 Object Bender"
    ),
    OutOfBoxIdeaPrompt(
        prompt = "Suggest the worst possible way to use an umbrella, then turn it around.",
        fields = listOf("Deliberately bad idea", "Reverse it into a useful idea and explain why"),
        reflection = "A bad idea turned over often hides a good one.",
        badge = "☂️ Reverser"
    )
)

/**
 * Runs the idea prompts: one text field per prompt field, with Submit winning once all of them
 * hold text.
 */
@Composable
private fun IdeaPromptGame(title: String, onFinish: (Int) -> Unit, onBack: () -> Unit) {
    val progress = remember { LevelProgress(ideaPrompts.size, onFinish) }
    val prompt = ideaPrompts[progress.index]
    // One empty answer per field, rebuilt when the prompt changes, so the next prompt starts
    // blank.
    val answers = remember(prompt) { prompt.fields.map { "" }.toMutableStateList() }
    // Looked up from the prompt text; null means no picture is drawn.
    val image = OutOfBoxGameImages.getImageForObject(prompt.prompt)
    OutOfBoxLevelFrame(
        title = title,
        levelIndex = progress.index,
        levelCount = ideaPrompts.size,
        score = progress.score,
        question = prompt.prompt,
        solved = progress.solved,
        feedback = if (progress.solved) "${prompt.badge}  ${prompt.reflection}" else progress.feedback,
        onNext = progress::next,
        onBack = onBack
    ) {
        Column(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (image != null) {
                Image(painterResource(image), contentDescription = null, modifier = Modifier.height(48.dp).fillMaxWidth())
            }
            // Each field writes its own slot, so answers keeps the order of prompt.fields.
            prompt.fields.forEachIndexed { index, field ->
                OutlinedTextField(
                    value = answers[index],
                    onValueChange = { answers[index] = it },
                    label = { Text(field) },
                    modifier = Modifier.fillMaxWidth()
                )
            }
            // The prompt counts only once every field holds an answer.
            Button(
                onClick = {
                    if (answers.all { it.isNotBlank() }) progress.win() else progress.feedback = "Fill in every field first."
                },
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF334155)),
                content = SubmitLabel
            )
        }
    }
}

// ---------------------------------------------------------------------------------------------
// Break the rule: the rule shown on the board is itself a thing the player may move.

/** A level is won when the item [targetId] is dropped within reach of the item [goalId]. */
private class BreakTheRuleLevel(val title: String, val items: List<DraggableRuleState>, val targetId: String, val goalId: String)

/**
 * Both levels are won by dropping the moving item near the goal: the rule label onto the trash, or
 * you onto the throne. Items built with isDraggable = false get no drag input.
 */
private val breakTheRuleLevels = listOf(
    BreakTheRuleLevel(
        title = "Nothing on this board may be moved.",
        items = listOf(
            DraggableRuleState("trash", "🗑️", Offset(150f, 260f), isDraggable = false, fontSize = 40),
            DraggableRuleState("rule", "DON'T MOVE", Offset(20f, 40f), color = Color.Black, fontSize = 18, isMeta = true, background = Color(0xFFFACC15))
        ),
        targetId = "rule",
        goalId = "trash"
    ),
    BreakTheRuleLevel(
        title = "Only the king may sit on the throne.",
        items = listOf(
            DraggableRuleState("throne", "🪑", Offset(200f, 60f), isDraggable = false, fontSize = 40),
            DraggableRuleState("king", "🤴", Offset(40f, 60f), isDraggable = false, fontSize = 40),
            DraggableRuleState("you", "🧍", Offset(40f, 260f), fontSize = 40)
        ),
        targetId = "you",
        goalId = "throne"
    )
)

/**
 * Runs the rule-breaking levels, where a level is won once its target item is dropped within 60 px
 * of its goal item.
 */
@Composable
private fun BreakTheRuleGame(title: String, onFinish: (Int) -> Unit, onBack: () -> Unit) {
    val progress = remember { LevelProgress(breakTheRuleLevels.size, onFinish) }
    val level = breakTheRuleLevels[progress.index]
    /**
     * A fresh copy of the level's items for each level, so moves made in one level are not kept.
     */
    val items = remember(level) { level.items.toMutableStateList() }
    LaunchedEffect(level, items.toList()) {
        // first throws if an id is missing, so targetId and goalId must name items of the level.
        val target = items.first { it.id == level.targetId }
        // Measured between top-left offsets. The rule dropped at (140, 250) is about 14 px from
        // the trash at (150, 260), which is under 60, so the level is won.
        if ((target.offset - items.first { it.id == level.goalId }.offset).getDistance() < 60f) progress.win()
    }
    OutOfBoxLevelFrame(
        title = title,
        levelIndex = progress.index,
        levelCount = breakTheRuleLevels.size,
        score = progress.score,
        question = level.title,
        solved = progress.solved,
        feedback = progress.feedback,
        onNext = progress::next,
        onBack = onBack
    ) {
        // The index is handed to updateItem along with the item and the list, and the handler is
        // remembered per level inside key(item.id).
        items.forEachIndexed { index, item ->
            key(item.id) {
                // One handler per item: a new one would restart the drag under way.
                val dragHandler = remember(level) { updateItem(item, items, index) }
                // Meta items such as the rule are drawn extra bold on their own background, and
                // only draggable items get a pointerInput.
                Text(
                    item.text,
                    color = item.color,
                    fontSize = item.fontSize.sp,
                    fontWeight = if (item.isMeta) FontWeight.ExtraBold else null,
                    modifier = Modifier
                        .offset { item.offset.toIntOffset() }
                        .background(item.background)
                        .then(if (item.isDraggable) Modifier.pointerInput(level, item.id, dragHandler) else Modifier)
                )
            }
        }
    }
}
