/*
 * Hosts the relax audio games: one entry composable picks a game by the mode's short code and
 * stacks it in a scrolling column, and each game reports a score from 0 to 100 through onFinish.
 * The gesture games (campfire, sand garden, bubbles, bells, landscape) keep their state in
 * remembered holders. They hand those holders to pointer handlers that change them, and rebuild
 * their goal list from them on each recomposition, so LevelGoals sees the current goal met and
 * moves on. The listening games describe rounds with suspend cues and hand them to ListeningGame,
 * which plays each cue as its round opens and adds a share of 100 per right answer. Tone patterns
 * go through playSoundPattern, whose file-wide flag keeps two unforced patterns from overlapping,
 * while the garden, landscape and chakra games play through their own mixer or instrument audio.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import android.os.SystemClock
import com.dravilin.app.network.models.GameMode
import com.dravilin.app.utils.ChakraInstrumentAudio
import com.dravilin.app.utils.SoundEffects
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.hypot

// The relax audio games. Each one is listened to and played with taps, drags or holds, and
// reports a score from 0 to 100 through onFinish.

private val relaxNight = Color(0xFF0F172A)
private val relaxSand = Color(0xFFE7D3A8)

/** The relax audio game whose short code [mode] has; GamesFragment shows only those isRelaxMusicGame accepts. */
@Composable
fun UniqueRelaxAudioGameScreen(mode: GameMode, onFinish: (Int) -> Unit, onClose: () -> Unit) {
    // The whole screen scrolls because several games stack more rows than fit; each game below
    // places its texts, buttons and canvas straight into this column, between the title and the
    // Back button.
    Column(
        modifier = Modifier.fillMaxSize().background(relaxNight).verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text(mode.title, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        // A short code with no branch here shows only the title and the Back button, since this
        // when has no else case.
        when (getShortCode(mode.id)) {
            "campfire-ambience" -> CampfireAmbienceGame(onFinish)
            "zen-sand-garden" -> ZenSandGardenGame(onFinish)
            "breath-bubbles" -> BreathBubblesGame(onFinish)
            "temple-bells" -> TempleBellsGame(onFinish)
            "sound-landscape" -> SoundLandscapeGame(onFinish)
            "frequency-garden" -> FrequencyGardenGame(onFinish)
            "forest-animal-census" -> ForestAnimalCensusGame(onFinish)
            "sound-sense" -> SoundSenseGame(onFinish)
            "echo-distance" -> EchoDistanceGame(onFinish)
            "voice-in-the-crowd" -> VoiceInTheCrowdGame(onFinish)
            "chakra-instruments" -> ChakraInstrumentsGame(onFinish)
            "silence-hunter" -> SilenceHunterGame(onFinish)
            "kitchen-awareness" -> KitchenAwarenessGame(onFinish)
        }
        // Back only calls onClose; no score is reported for a game left this way.
        Button(onClick = onClose, content = ComposableSingletonsUniqueRelaxGamesKt.backLabel)
    }
}

// ---- Sound helpers the games' cues play through ----

// A pattern that is still playing is not interrupted by another one unless that one is forced.
private var patternPlaying = false

/** Plays [pattern] as one tone a step (0 Hz is a silent step), [stepDurationMs] apart. */
internal suspend fun playSoundPattern(pattern: List<Double>, stepDurationMs: Long, force: Boolean = false) {
    // A second call while a pattern plays returns at once without sound unless force is set. A
    // forced call runs alongside the first, and whichever ends first clears the flag. The flag is
    // a plain top-level var shared by every game, not snapshot state, so changing it never causes
    // recomposition.
    if (patternPlaying && !force) return
    patternPlaying = true
    try {
        pattern.forEach { frequency ->
            if (frequency > 0.0) SoundEffects.playGameTone(frequency, stepDurationMs * 0.8 / 1000.0)
            delay(stepDurationMs)
        }
    } finally {
        // The finally block also runs when the calling coroutine is cancelled, for example when
        // its LaunchedEffect leaves composition, so an interrupted pattern cannot leave the flag
        // set and block every later pattern.
        patternPlaying = false
    }
}

/**
 * Thin accessors over a MutableState, so other code can read or write a game's holder by name;
 * each one only sets or returns value.
 */
internal fun MutableState<String?>.setForestAnimalCensusLabel(label: String?) { value = label }
internal fun MutableState<String?>.setSoundSenseChoiceLabel(label: String?) { value = label }
internal fun MutableState<Boolean>.setEchoDistancePlaying(playing: Boolean) { value = playing }
internal fun MutableState<Int>.getFrequencyGardenRound(): Int = value
internal fun MutableState<String?>.getMusicalInstrumentTutorialName(): String? = value
internal fun MutableState<String?>.setMusicalInstrumentTutorialName(name: String?) { value = name }

// ---- Levels of the gesture games ----

/**
 * Shows the goal of the current level and moves on once it is met; after the last level the game
 * reports 100. "Finish Game" stops early with the levels done so far.
 */
@Composable
private fun LevelGoals(level: MutableIntState, goals: List<Pair<String, Boolean>>, onFinished: (Int) -> Unit) {
    // Levels are 1-based and run from 1 to goals.size + 1; the extra value means every level is
    // done.
    val current = level.intValue
    // The current goal's flag is read by position. Past the last goal, getOrNull gives null, so
    // done is false there.
    val done = goals.getOrNull(current - 1)?.second == true
    // The effect restarts whenever the level or its flag changes. If the flag turns false again
    // within the 600 ms pause, the running effect is cancelled and the level does not advance. A
    // later goal whose flag is already true passes on its own 600 ms after its level opens.
    LaunchedEffect(current, done) {
        // Once past the last goal, the game waits 900 ms and then reports the full 100.
        if (current > goals.size) {
            delay(900)
            onFinished(100)
        } else if (done) {
            SoundEffects.playXpSound()
            delay(600)
            level.intValue = current + 1
        }
    }
    // goals[current - 1] is only read in the branch where current is still within the list.
    Text(
        text = if (current > goals.size) "All levels done!" else "Level $current/${goals.size}: ${goals[current - 1].first}",
        color = Color.White,
        fontWeight = FontWeight.Bold
    )
    // The early score counts finished levels only. With 5 goals on level 3, two are done, so it
    // reports 2 * 100 / 5 = 40. With 3 goals on level 3, integer division gives 66. The cap at
    // goals.size keeps the score at 100 after the last level.
    Button(
        onClick = { onFinished((current - 1).coerceAtMost(goals.size) * 100 / goals.size) },
        content = ComposableSingletonsUniqueRelaxGamesKt.finishGameLabel
    )
}

/** The scene the gesture games are played on, measured into [canvasSize]. */
private fun Modifier.relaxScene(canvasSize: MutableState<IntSize>) =
    fillMaxWidth().height(360.dp).background(Color(0xFF1E293B)).onSizeChanged { canvasSize.value = it }.testTag("relax-scene")

// ---- Campfire ambience ----

private val campfireStars = listOf(Offset(0.15f, 0.12f), Offset(0.38f, 0.08f), Offset(0.6f, 0.16f), Offset(0.82f, 0.1f))

/** The same star link drawn the other way round. */
internal fun Pair<Int, Int>.reversed(): Pair<Int, Int> = second to first

/**
 * Stores the monotonic clock reading, in milliseconds since boot, as the moment of the last touch
 * on the scene.
 */
internal fun touchCampfireScene(lastInteraction: MutableLongState) {
    lastInteraction.longValue = SystemClock.elapsedRealtime()
}

/**
 * The campfire keeps all its state in remembered holders that the two pointer handlers change and
 * that the goal list and drawing read. Each recomposition rebuilds the goals from that state.
 */
@Composable
private fun CampfireAmbienceGame(onFinished: (Int) -> Unit) {
    val level = remember { mutableIntStateOf(1) }
    val canvasSize = remember { mutableStateOf(IntSize.Zero) }
    val lastInteraction = remember { mutableLongStateOf(0L) }
    val cricketsUnlocked = remember { mutableStateOf(false) }
    val cricketPresence = remember { mutableFloatStateOf(0f) }
    val fireflies = remember { mutableStateListOf<Offset>() }
    val logs = remember { mutableIntStateOf(0) }
    // The fire starts at 0.2. The drawing turns this into a radius of 20 + 40 * 0.2 = 28 dp.
    val fireLevel = remember { mutableFloatStateOf(0.2f) }
    val dragPoint = remember { mutableStateOf<Offset?>(null) }
    // -1 stands for no star under the current drag.
    val dragStar = remember { mutableIntStateOf(-1) }
    // Each link is a pair of indices into campfireStars; the drawing looks both up, so each index
    // must fall within that list.
    val constellations = remember { mutableStateListOf<Pair<Int, Int>>() }
    val wind = remember { mutableFloatStateOf(0f) }
    val windDiscovered = remember { mutableStateOf(false) }
    // The crickets join the fire's sound once they are woken.
    LaunchedEffect(cricketsUnlocked.value) { if (cricketsUnlocked.value) SoundEffects.playCricketSound() }

    // Goal flags come from live state. For example, once logs reaches 3, level 1's flag turns true
    // and LevelGoals moves on. A later goal reached early, such as 3 fireflies freed during level
    // 1, passes as soon as its level opens.
    LevelGoals(
        level = level,
        goals = listOf(
            "Tap the fire to add 3 logs" to (logs.intValue >= 3),
            "Tap the sky to free 3 fireflies" to (fireflies.size >= 3),
            "Long-press the grass to wake the crickets" to cricketsUnlocked.value,
            "Drag from one star to another" to constellations.isNotEmpty(),
            "Drag sideways across the sky to feel the wind" to windDiscovered.value
        ),
        onFinished = onFinished
    )
    // Both pointerInput modifiers are keyed on Unit, so their handlers start once and are not
    // restarted on recomposition. They act only through the holders passed in.
    Canvas(
        modifier = Modifier.relaxScene(canvasSize)
            .pointerInput(Unit, CampfireTapHandler(level, canvasSize, lastInteraction, cricketsUnlocked, cricketPresence, fireflies, logs, fireLevel))
            .pointerInput(Unit, CampfireAmbienceGameDragHandler(campfireStars, level, lastInteraction, dragPoint, canvasSize, dragStar, constellations, wind, windDiscovered))
    ) {
        // Scene points are stored as fractions of the canvas and scaled here. For example, star
        // (0.38, 0.08) on a 1000 × 800 px canvas lands at (380, 64).
        fun at(p: Offset) = Offset(p.x * size.width, p.y * size.height)
        campfireStars.forEach { drawCircle(Color.White, 4.dp.toPx(), at(it)) }
        constellations.forEach { (a, b) -> drawLine(Color.White, at(campfireStars[a]), at(campfireStars[b]), 2f) }
        fireflies.forEach { drawCircle(Color(0xFFFDE047), 3.dp.toPx(), at(it)) }
        // The fire sits centred across the width, three quarters of the way down, and its radius
        // grows with fireLevel.
        drawCircle(Color(0xFFF97316), (20 + 40 * fireLevel.floatValue).dp.toPx(), Offset(size.width / 2, size.height * 0.75f))
    }
    if (cricketsUnlocked.value) Text("🦗 The crickets sing along", color = Color.White)
}

// ---- Zen sand garden ----

private val zenStones = listOf(Offset(0.2f, 0.3f), Offset(0.5f, 0.3f), Offset(0.8f, 0.3f))

/** The stone within a tenth of the width of [point], if any. */
internal fun nearbyZenStone(point: Offset, size: IntSize): Int? = zenStones.indices.firstOrNull { i ->
    hypot(point.x - zenStones[i].x * size.width, point.y - zenStones[i].y * size.height) < size.width * 0.1f
}

/** A rake line flows around a stone: a point on the stone is pushed out to its rim. */
internal fun routeAroundStone(point: Offset, size: IntSize): Offset {
    // The rim is 5% of the width, the same radius the stones are drawn with, so a pushed point
    // lands on the visible edge.
    val rim = size.width * 0.05f
    // Stones are checked in list order, and the first stone whose rim holds the point decides the
    // result.
    zenStones.forEach { stone ->
        val center = Offset(stone.x * size.width, stone.y * size.height)
        val distance = (point - center).getDistance()
        // The point moves outward along the line from the centre to the rim distance. For example,
        // at width 1000 the rim is 50 px, so a point 20 px right of a centre is scaled by 2.5 to
        // sit 50 px right. The lower bound avoids dividing by a near-zero distance, so a point
        // within 0.01 px of the centre is left where it is.
        if (distance in 0.01f..rim) return center + (point - center) * (rim / distance)
    }
    // Points outside every stone's rim are returned unchanged.
    return point
}

/**
 * The sand garden keeps strokes, stroke extents and five goal flags in remembered holders; its
 * drag handler updates them, and the goals and drawing read them.
 */
@Composable
private fun ZenSandGardenGame(onFinished: (Int) -> Unit) {
    val level = remember { mutableIntStateOf(1) }
    val canvasSize = remember { mutableStateOf(IntSize.Zero) }
    val activeStrokeStones = remember { mutableStateListOf<Int>() }
    val strokes = remember { mutableStateListOf<List<Offset>>() }
    val clearing = remember { mutableStateOf(false) }
    val strokeMinX = remember { mutableFloatStateOf(0f) }
    val strokeMaxX = remember { mutableFloatStateOf(0f) }
    // Five flags, one per goal below and in the same order. The List lambda calls remember five
    // times in a fixed order on every composition, so each flag keeps its slot.
    val flags = List(5) { remember { mutableStateOf(false) } }
    val lastToneAt = remember { mutableLongStateOf(0L) }

    // zip pairs goal i with flags[i], so the handler setting flags[1] completes the second goal.
    // The lists are the same length, so no goal is dropped.
    LevelGoals(
        level = level,
        goals = listOf(
            "Rake one long, slow line",
            "Rake a line that touches a stone",
            "Connect two stones in one stroke",
            "Rake from the left edge to the right edge",
            "Touch all three stones in one stroke"
        ).zip(flags.map { it.value }),
        onFinished = onFinished
    )
    // The sand colour is painted after the scene's dark fill in the modifier chain, so the sand
    // covers it.
    Canvas(
        modifier = Modifier.relaxScene(canvasSize).background(relaxSand).pointerInput(
            Unit,
            ZenSandGardenDragHandler(
                activeStrokeStones, strokes, clearing, strokeMinX, strokeMaxX, canvasSize, level,
                flags[0], flags[1], flags[2], flags[3], flags[4], lastToneAt
            )
        )
    ) {
        zenStones.forEach { drawCircle(Color(0xFF57534E), size.width * 0.05f, Offset(it.x * size.width, it.y * size.height)) }
        // Each stroke is drawn as segments between neighbouring points; a stroke with a single
        // point draws nothing.
        strokes.forEach { stroke -> stroke.zipWithNext { a, b -> drawLine(Color(0xFF78716C), a, b, 3f) } }
    }
}

// ---- Breath bubbles ----

@Composable
private fun BreathBubblesGame(onFinished: (Int) -> Unit) {
    // A bubble's colorIndex indexes this list, so it must be 0, 1 or 2.
    val bubbleColors = listOf(Color(0xFF7DD3FC), Color(0xFFA7F3D0), Color(0xFFFBCFE8))
    val sizeFamilies = remember { mutableStateListOf<Int>() }
    val bubbles = remember { mutableStateListOf<FloatingBreathBubble>() }
    val holding = remember { mutableStateOf(false) }
    val holdPoint = remember { mutableStateOf(Offset.Zero) }
    val holdStartedAt = remember { mutableLongStateOf(0L) }
    val heldMillis = remember { mutableLongStateOf(0L) }
    val hapticStage = remember { mutableIntStateOf(0) }
    val releasedBreaths = remember { mutableIntStateOf(0) }
    val level = remember { mutableIntStateOf(1) }
    val mediumBubbleDone = remember { mutableStateOf(false) }
    val fourSecondDone = remember { mutableStateOf(false) }
    val finalBreaths = remember { mutableIntStateOf(0) }
    val canvasSize = remember { mutableStateOf(IntSize.Zero) }

    // The five goals read counters and flags that the hold handler sets. The fourth goal needs at
    // least 3 entries in sizeFamilies.
    LevelGoals(
        level = level,
        goals = listOf(
            "Hold, breathe in, and let go to blow a bubble" to (releasedBreaths.intValue >= 1),
            "Blow a medium bubble: hold 2 to 4 seconds" to mediumBubbleDone.value,
            "Breathe in for 4 seconds or more" to fourSecondDone.value,
            "Blow a small, a medium and a large bubble" to (sizeFamilies.size >= 3),
            "Take 3 calm breaths of at least a second" to (finalBreaths.intValue >= 3)
        ),
        onFinished = onFinished
    )
    // Reflects the holding flag the hold handler sets, so the prompt changes with each press and
    // release.
    Text(if (holding.value) "Breathe in…" else "Breathe out", color = Color.White)
    Canvas(
        modifier = Modifier.relaxScene(canvasSize).pointerInput(
            Unit,
            BreathBubbleHoldHandler(
                sizeFamilies, bubbles, bubbleColors, holding, holdPoint, holdStartedAt, heldMillis, hapticStage,
                releasedBreaths, level, mediumBubbleDone, fourSecondDone, finalBreaths, canvasSize
            )
        )
    ) {
        // Bubble centres are fractions of the canvas; sizeDp is drawn as the diameter, so the
        // radius is half of it. Bubbles are drawn at 60% opacity.
        bubbles.forEach { bubble ->
            drawCircle(
                color = bubbleColors[bubble.colorIndex].copy(alpha = 0.6f),
                radius = bubble.sizeDp.dp.toPx() / 2,
                center = Offset(bubble.center.x * size.width, bubble.center.y * size.height)
            )
        }
    }
}

// ---- Temple bells ----

private val templeBells = listOf(
    TempleBell("🔔", "Low", 196.0, Color(0xFFB45309)),
    TempleBell("🔔", "Mid", 262.0, Color(0xFFD97706)),
    TempleBell("🔔", "High", 330.0, Color(0xFFF59E0B)),
    TempleBell("🔔", "Bright", 392.0, Color(0xFFFCD34D))
)

/** Rings bell [index]: a long press lets it sustain, which that level asks to discover. */
internal fun ring(
    discoveredBells: SnapshotStateList<Int>,
    bells: List<TempleBell>,
    ringingBell: MutableIntState,
    ringToken: MutableIntState,
    sustainDiscovered: MutableState<Boolean>,
    index: Int,
    longPress: Boolean = false
) {
    // An index is added only once, so with the four bells discoveredBells reaches size 4 exactly
    // when each bell has been rung.
    if (index !in discoveredBells) discoveredBells += index
    ringingBell.intValue = index
    // Bumping the token restarts the fade effect even when the same bell rings twice, so the 900
    // ms timer always counts from the latest ring.
    ringToken.intValue += 1
    if (longPress) sustainDiscovered.value = true
    // A long press plays a 2.4 s tone; a tap plays a 0.9 s tone.
    SoundEffects.playGameTone(bells[index].frequency, if (longPress) 2.4 else 0.9)
}

/**
 * Each bell gets its own pointer handler, which receives that bell's index and the shared game
 * state. The goals read what ring and the handlers record.
 */
@Composable
private fun TempleBellsGame(onFinished: (Int) -> Unit) {
    val sequence = remember { mutableStateListOf<Int>() }
    val discoveredBells = remember { mutableStateListOf<Int>() }
    val ringingBell = remember { mutableIntStateOf(-1) }
    val ringToken = remember { mutableIntStateOf(0) }
    val sustainDiscovered = remember { mutableStateOf(false) }
    val level = remember { mutableIntStateOf(1) }
    val resonanceDiscovered = remember { mutableStateOf(false) }
    // A rung bell shows as ringing until its tone has faded.
    LaunchedEffect(ringToken.intValue) {
        // If no new ring arrives within 900 ms, the highlight clears; a new ring cancels this wait
        // through the token key.
        delay(900)
        ringingBell.intValue = -1
    }

    // The third goal checks only the last three entries of sequence. For example, [3, 0, 1, 2]
    // passes but [0, 1, 3, 2] does not, so earlier rings never get in the way.
    LevelGoals(
        level = level,
        goals = listOf(
            "Ring each bell once" to (discoveredBells.size == templeBells.size),
            "Hold a bell to let it sustain" to sustainDiscovered.value,
            "Ring Low, Mid, High in order" to (sequence.takeLast(3) == listOf(0, 1, 2)),
            "Ring the Low and Bright bells one after the other" to resonanceDiscovered.value
        ),
        onFinished = onFinished
    )
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        templeBells.forEachIndexed { index, bell ->
            Box(
                modifier = Modifier.size(72.dp).background(if (ringingBell.intValue == index) Color.White else bell.color, CircleShape)
                    .pointerInput(Unit, TempleBellTapHandler(sequence, index, discoveredBells, templeBells, ringingBell, ringToken, sustainDiscovered, level, resonanceDiscovered))
                    .padding(12.dp)
            ) { Text("${bell.emoji} ${bell.label}", color = relaxNight) }
        }
    }
    // ringingBell is -1 when no bell rings; getOrNull then gives null and the line is not shown.
    templeBells.getOrNull(ringingBell.intValue)?.let { Text("Ringing: ${it.label} (${it.frequency.toInt()} Hz)", color = Color.White) }
}

// ---- Sound landscape ----

private val landscapeSounds = listOf(
    LandscapeSound("birds", "🐦", "Birds", CalmTexture.BIRDSONG, Color(0xFF38BDF8)),
    LandscapeSound("crickets", "🦗", "Crickets", CalmTexture.CRICKETS, Color(0xFF4ADE80)),
    LandscapeSound("owl", "🦉", "Owl", CalmTexture.OWL, Color(0xFFA78BFA))
)

/** Where sound [index] waits in the pool below the landscape. */
internal fun poolPosition(index: Int) = Offset(0.2f + index * 0.3f, 0.9f)

/** Any move of a sound restarts the wait for a still landscape. */
internal fun touchLandscape(lastPlacementChange: MutableLongState, stableSeconds: MutableIntState) {
    // Resetting the counter to 0 restarts the count of still seconds that the ticker below raises.
    lastPlacementChange.longValue = SystemClock.elapsedRealtime()
    stableSeconds.intValue = 0
}

@Composable
private fun SoundLandscapeGame(onFinished: (Int) -> Unit) {
    // Each sound starts inactive at its own pool slot; the array spread gives the list one entry
    // per landscape sound, in the same order.
    val placements = remember { mutableStateListOf(*Array(landscapeSounds.size) { SoundPlacement(poolPosition(it), false) }) }
    val canvasSize = remember { mutableStateOf(IntSize.Zero) }
    val selectedIndex = remember { mutableIntStateOf(-1) }
    val level = remember { mutableIntStateOf(1) }
    val depthSoundIndex = remember { mutableIntStateOf(-1) }
    val lastPlacementChange = remember { mutableLongStateOf(0L) }
    val stableSeconds = remember { mutableIntStateOf(0) }
    val farVisited = remember { mutableStateOf(false) }
    val nearVisited = remember { mutableStateOf(false) }
    // The mixer lives across recompositions; the result returned to DisposableEffect has its
    // dispose run when the game leaves composition.
    val mixer = remember { CalmAudioMixer() }
    DisposableEffect(mixer) { CalmAudioMixerDisposable(mixer) }
    // The ticker is not aligned to touches. After a reset at time t, the count reaches 3 at
    // between 2 and 3 seconds of stillness.
    LaunchedEffect(Unit) {
        while (true) {
            delay(1_000)
            stableSeconds.intValue += 1
        }
    }

    // The still-landscape goal reads the ticker count, so it can only be met after at least one
    // sound has stopped moving for a few ticks.
    LevelGoals(
        level = level,
        goals = listOf(
            "Drag every sound into the landscape" to placements.all { it.active },
            "Move one sound far away, then close to you" to (farVisited.value && nearVisited.value),
            "Leave the landscape still for 3 seconds" to (stableSeconds.intValue >= 3)
        ),
        onFinished = onFinished
    )
    Box(
        modifier = Modifier.relaxScene(canvasSize).pointerInput(
            Unit,
            SoundLandscapeDragHandler(placements, canvasSize, selectedIndex, level, depthSoundIndex, lastPlacementChange, stableSeconds, farVisited, nearVisited)
        )
    ) {
        // Positions are fractions of the scene. The Play button turns them into mixer volume 1.1 −
        // y and pan 2x − 1, so a sound at (0.2, 0.9) plays at volume 0.2 and pan −0.6.
        Canvas(Modifier.fillMaxSize()) {
            placements.forEachIndexed { i, placement ->
                drawCircle(landscapeSounds[i].color, 20.dp.toPx(), Offset(placement.position.x * size.width, placement.position.y * size.height))
            }
        }
    }
    // Far sounds play quieter, and each sound plays from its side of the landscape.
    Button(
        onClick = {
            placements.forEachIndexed { i, placement ->
                if (placement.active) mixer.play(landscapeSounds[i].texture, volume = 1.1f - placement.position.y, pan = placement.position.x * 2 - 1)
            }
        },
        content = ComposableSingletonsUniqueRelaxGamesKt.playSoundLayersLabel
    )
    // Sends every sound back to its pool slot as inactive. This does not go through
    // touchLandscape, so the still count keeps running.
    Button(
        onClick = { placements.indices.forEach { placements[it] = SoundPlacement(poolPosition(it), false) } },
        content = ComposableSingletonsRebuiltSoundRelaxGamesKt.returnAllSoundsLambda
    )
}

// ---- Frequency garden ----

private val gardenInstruments = listOf(
    GardenInstrument("flute", "🌸", "Flute", CalmTexture.FLUTE, Color(0xFFF9A8D4)),
    GardenInstrument("sitar", "🌻", "Sitar", CalmTexture.SITAR, Color(0xFFFDE047)),
    GardenInstrument("piano", "🌷", "Piano", CalmTexture.PIANO, Color(0xFFC4B5FD)),
    GardenInstrument("drum", "🌳", "Drum", CalmTexture.DRUM, Color(0xFF86EFAC))
)

// The melody of each of the three rounds, by instrument id.
private val gardenMelodies = listOf(listOf("flute", "piano"), listOf("sitar", "flute", "drum"), listOf("piano", "sitar", "flute", "drum"))

/**
 * The garden runs three rounds, each a melody the player repeats by tapping instruments. Matching
 * a melody bumps round, which re-keys the effect to play the next one.
 */
@Composable
private fun FrequencyGardenGame(onFinished: (Int) -> Unit) {
    val scope = rememberCoroutineScope()
    val round = remember { mutableStateOf(1) }
    val melody = remember { mutableStateListOf<String>() }
    val mixer = remember { CalmAudioMixer() }
    DisposableEffect(mixer) { CalmAudioMixerDisposable(mixer) }
    // target turns null once round passes the last melody, which switches the whole screen to its
    // finished state.
    val target = gardenMelodies.getOrNull(round.value - 1)
    // Each round plays its melody first; the garden finishes once the last round is grown.
    LaunchedEffect(round.value) {
        // The melody plays when each round opens. Once past the last round, the game hands
        // onFinished and round to frequencyGardenAdvance instead.
        if (target == null) frequencyGardenAdvance(onFinished, round) else playGardenMelody(mixer, target)
    }

    Text(
        text = if (target == null) "The garden is in full bloom!" else "Round ${round.value}/${gardenMelodies.size}: plant the melody you heard",
        color = Color.White,
        fontWeight = FontWeight.Bold
    )
    // In the finished state the text above is all that shows; the instrument and control buttons
    // are not composed.
    if (target == null) return
    // Each id must name an entry of gardenInstruments, as first throws when nothing matches; the
    // same rule holds in playGardenMelody.
    Text("Your melody: " + melody.joinToString(" ") { id -> gardenInstruments.first { it.id == id }.emoji }, color = Color.White)
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // A tap plays the instrument and appends it. An exact, in-order match clears the melody
        // and moves to the next round. A wrong melody stays in place, and each further tap plays
        // the error sound, until Clear Melody empties it.
        gardenInstruments.forEach { instrument ->
            Button(onClick = {
                mixer.play(instrument.texture)
                melody += instrument.id
                if (melody.toList() == target) {
                    melody.clear()
                    round.value += 1
                } else if (melody.size >= target.size) {
                    SoundEffects.playErrorSound()
                }
            }) { Text("${instrument.emoji} ${instrument.label}") }
        }
    }
    // Replay runs in its own coroutine, so it can overlap the melody the round effect is still
    // playing.
    Button(onClick = { scope.launch { playGardenMelody(mixer, target) } }, content = ComposableSingletonsUniqueRelaxGamesKt.replayDemoLabel)
    Button(onClick = { melody.clear() }, content = ComposableSingletonsRebuiltSoundRelaxGamesKt.clearMelodyLambda)
    // Finish Game uses the same advance call the round effect makes after the last melody,
    // launched from a button tap.
    Button(onClick = { scope.launch { frequencyGardenAdvance(onFinished, round) } }, content = ComposableSingletonsUniqueRelaxGamesKt.finishGameLabel)
}

/**
 * Instruments start 700 ms apart, and each one is started without waiting for the previous to end;
 * a 3-note melody takes 2.1 s.
 */
private suspend fun playGardenMelody(mixer: CalmAudioMixer, melody: List<String>) {
    melody.forEach { id ->
        mixer.play(gardenInstruments.first { it.id == id }.texture)
        delay(700)
    }
}

// ---- The listening games: a cue is played, and the player names what was heard ----

/** One question: the cue it plays, its choices and the right one. */
private class ListeningRound(
    val prompt: String,
    val options: List<String>,
    val answer: String,
    val explanation: String,
    val cue: suspend () -> Unit
)

/**
 * Plays each round's cue as the round opens (Replay Demo plays it again), and scores an equal
 * share of 100 for each right answer. [finish] reports the score once the rounds are done.
 */
@Composable
private fun ListeningGame(
    rounds: List<ListeningRound>,
    playing: String?,
    onFinished: (Int) -> Unit,
    intro: (@Composable ColumnScope.(start: () -> Unit) -> Unit)? = null,
    finish: suspend ((Int) -> Unit, MutableState<Int>) -> Unit = { done, score -> delay(900); done(score.value) }
) {
    val scope = rememberCoroutineScope()
    // With no intro, the rounds start at once.
    var started by remember { mutableStateOf(intro == null) }
    var index by remember { mutableIntStateOf(0) }
    // Kept as a MutableState so the finish callback can read the final total.
    val score = remember { mutableStateOf(0) }
    var feedback by remember { mutableStateOf<String?>(null) }
    playing?.let { Text("🔊 $it", color = Color(0xFFFDE047)) }
    if (!started) {
        // The intro receives a start callback that flips started; the rounds are not composed
        // until then.
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) { intro?.invoke(this) { started = true } }
        return
    }
    val round = rounds.getOrNull(index)
    // This effect is only composed after the intro, so the first cue plays when the player presses
    // start. Keyed on index, each round's cue plays once as it opens. Once index passes the last
    // round, finish runs instead.
    LaunchedEffect(index) { if (round != null) round.cue() else finish(onFinished, score) }

    Text("Score: ${score.value}", color = Color.White)
    feedback?.let { Text(it, color = Color(0xFFA7F3D0)) }
    if (round == null) return
    Text("Round ${index + 1}/${rounds.size}", color = Color.White, fontWeight = FontWeight.Bold)
    Text(round.prompt, color = Color.White)
    // Replay runs the cue in a separate coroutine. Cues built on playSoundPattern are dropped
    // while another pattern is still playing.
    Button(onClick = { scope.launch { round.cue() } }, content = ComposableSingletonsUniqueRelaxGamesKt.replayDemoLabel)
    // A right answer earns the difference of two rounded cumulative shares, so the shares always
    // add up to exactly 100. For example, with 3 rounds they are 33, 33 and 34. An answer, right
    // or wrong, shows feedback and moves straight to the next round, whose cue the index-keyed
    // effect then plays.
    round.options.forEach { option ->
        Button(onClick = {
            val right = option == round.answer
            if (right) score.value += (index + 1) * 100 / rounds.size - index * 100 / rounds.size
            feedback = (if (right) "Right! " else "Not quite: ${round.answer}. ") + round.explanation
            index += 1
        }) { Text(option) }
    }
}

@Composable
private fun IntroText(text: String) = Text(text, color = Color.White)

/**
 * Each census level becomes a round whose cue names the level in the label and plays the level's
 * tone pattern.
 */
@Composable
private fun ForestAnimalCensusGame(onFinished: (Int) -> Unit) {
    val label = remember { mutableStateOf<String?>(null) }
    val levels = remember {
        listOf(
            ForestCensusLevelData(1, "Count the owl hoots.", "How many hoots did you hear?", listOf("2", "3", "4"), "3", "Three low hoots.", listOf(260.0, 260.0, 260.0)),
            ForestCensusLevelData(2, "Count the bird calls.", "How many calls did you hear?", listOf("3", "4", "5"), "4", "Four high calls.", listOf(1250.0, 1250.0, 1250.0, 1250.0)),
            ForestCensusLevelData(3, "Owls and birds call together.", "Which animal called more often?", listOf("Owl", "Bird"), "Bird", "Three birds, two owls.", listOf(1250.0, 260.0, 1250.0, 260.0, 1250.0))
        )
    }
    // The round prompt joins the level's instruction and question into one line.
    ListeningGame(
        rounds = levels.map { level ->
            ListeningRound("${level.instruction} ${level.question}", level.options, level.correctAnswer, level.explanation) {
                label.value = "Forest census level ${level.level}"
                playForestAnimalCensusCue(SoundReference(level.instruction, level.question, level.soundPattern), label)
            }
        },
        playing = label.value,
        onFinished = onFinished,
        intro = { start ->
            IntroText("Listen to the forest and count each animal you hear. Each level plays its calls once; Replay Demo plays them again.")
            Button(onClick = start, content = ComposableSingletonsUniqueRelaxGamesKt.understandStartForestCensusLabel)
        }
    )
}

/**
 * The two example sounds in the intro and the four rounds all play through the same cue builder,
 * so the intro and the rounds share one label.
 */
@Composable
private fun SoundSenseGame(onFinished: (Int) -> Unit) {
    val label = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val tutorial = remember {
        SoundTutorial(
            introduction = "Sounds that rise come closer; sounds that fall move away.",
            references = listOf(
                SoundReference("Rising", "pitch climbs step by step", listOf(330.0, 440.0, 550.0)),
                SoundReference("Falling", "pitch drops step by step", listOf(550.0, 440.0, 330.0))
            )
        )
    }
    val prompts = remember {
        listOf(
            SoundSensePrompt("Listen to the steps.", "Is the sound rising or falling?", listOf("Rising", "Falling"), "Falling", listOf(600.0, 480.0, 360.0, 240.0), "Each step was lower."),
            SoundSensePrompt("Listen to the steps.", "Is the sound rising or falling?", listOf("Rising", "Falling"), "Rising", listOf(240.0, 360.0, 480.0, 600.0), "Each step was higher."),
            SoundSensePrompt("Listen to the steps.", "Did the pitch change?", listOf("Changed", "Stayed the same"), "Stayed the same", listOf(400.0, 400.0, 400.0), "All steps were alike."),
            SoundSensePrompt("Listen to the steps.", "Where was the highest step?", listOf("First", "Middle", "Last"), "Middle", listOf(300.0, 700.0, 300.0), "The middle step was highest.")
        )
    }
    // Builds a cue that first shows the reference's label and then plays its tones through the
    // sound-sense cue player.
    fun cue(reference: SoundReference): suspend () -> Unit = {
        label.value = reference.label
        playSoundSenseChoiceCue(reference, "sound-sense", label)
    }
    // Each round's options hold its correct answer by the same text, as the score check compares
    // strings.
    ListeningGame(
        rounds = prompts.map { ListeningRound("${it.instruction} ${it.prompt}", it.options, it.correctAnswer, it.explanation, cue(SoundReference(it.prompt, it.instruction, it.tonePattern))) },
        playing = label.value,
        onFinished = onFinished,
        intro = { start ->
            IntroText(tutorial.introduction)
            tutorial.references.forEach { reference ->
                Button(onClick = { scope.launch { cue(reference)() } }) { Text("Hear ${reference.label}: ${reference.description}") }
            }
            Button(onClick = start, content = ComposableSingletonsUniqueRelaxGamesKt.startAfterExamplesLabel)
        }
    )
}

@Composable
private fun EchoDistanceGame(onFinished: (Int) -> Unit) {
    val playing = remember { mutableStateOf(false) }
    // Every round offers the same four distances; each answer below must match one of these
    // strings exactly.
    val distances = listOf("Very near", "Near", "Medium", "Far")
    // The list order sets the round order, and each distance is both the cue played and the answer
    // expected.
    ListeningGame(
        rounds = listOf("Far", "Very near", "Medium", "Near").map { distance ->
            ListeningRound("How far away is the sound?", distances, distance, "Farther sounds are quieter and echo more.") {
                playing.value = true
                playEchoDistanceCue(distance, playing)
            }
        },
        playing = if (playing.value) "Echo playing" else null,
        onFinished = onFinished
    )
}

/**
 * Each crowd round plays its animals through playCrowdSound, while the flag drives the playing
 * label.
 */
@Composable
private fun VoiceInTheCrowdGame(onFinished: (Int) -> Unit) {
    val playingCrowd = remember { mutableStateOf(false) }
    val rounds = remember {
        listOf(
            VoiceInTheCrowdRound(listOf("dog", "cat", "bird", "owl"), listOf("dog", "cat", "bird"), "owl", true, "owl", "Which animal is missing from the crowd?"),
            VoiceInTheCrowdRound(listOf("dog", "cat", "owl"), listOf("owl", "crickets"), "", false, "owl", "Which of these is in the crowd?"),
            VoiceInTheCrowdRound(listOf("dog", "cat", "bird", "owl"), listOf("cat", "owl", "bird"), "dog", true, "dog", "Which animal is missing from the crowd?"),
            VoiceInTheCrowdRound(listOf("bird", "dog", "crickets"), listOf("dog", "cat"), "", false, "dog", "Which of these is in the crowd?")
        )
    }
    // The explanation lists the animals that were in the crowd, whether the answer was right or
    // wrong.
    ListeningGame(
        rounds = rounds.map { round ->
            ListeningRound(round.questionPrompt, round.candidates, round.correctAnswer, "The crowd was: ${round.activeAnimals.joinToString()}.") {
                playingCrowd.value = true
                playCrowdSound(round, playingCrowd)
            }
        },
        playing = if (playingCrowd.value) "The crowd is calling" else null,
        onFinished = onFinished
    )
}

@Composable
private fun SilenceHunterGame(onFinished: (Int) -> Unit) {
    val label = remember { mutableStateOf<String?>(null) }
    // The answer is the beat number as text, matching these options.
    val beats = listOf("1", "2", "3", "4")
    // The answer is the 1-based position of the silent step. For example, [440, 0, 440, 440] gives
    // indexOf 1, so "2". At 500 ms a step, each round's pattern lasts 2 s.
    ListeningGame(
        rounds = listOf(listOf(440.0, 0.0, 440.0, 440.0), listOf(440.0, 440.0, 440.0, 0.0), listOf(0.0, 440.0, 440.0, 440.0), listOf(440.0, 440.0, 0.0, 440.0)).map { pattern ->
            ListeningRound("Four beats play. On which beat was the silence?", beats, "${pattern.indexOf(0.0) + 1}", "Silence is a sound too.") {
                label.value = "Beats playing"
                // The label clears in finally, even when the cue is cancelled. If another pattern
                // is already playing, playSoundPattern returns at once and the label clears
                // straight away.
                try { playSoundPattern(pattern, 500) } finally { label.value = null }
            }
        },
        playing = label.value,
        onFinished = onFinished,
        intro = { start ->
            IntroText("Four soft beats play each level; one of them is left silent. Find the silence.")
            Button(onClick = start, content = ComposableSingletonsUniqueRelaxGamesKt.readyStartLevel1Label)
        },
        finish = ::silenceHunterGameFinish
    )
}

@Composable
private fun KitchenAwarenessGame(onFinished: (Int) -> Unit) {
    val label = remember { mutableStateOf<String?>(null) }
    // mapOf keeps insertion order, so the options always read Kettle, Chopping, Dripping tap.
    val sounds = mapOf(
        "Kettle" to listOf(600.0, 800.0, 1000.0, 1200.0),
        "Chopping" to listOf(180.0, 0.0, 180.0, 0.0, 180.0),
        "Dripping tap" to listOf(900.0, 0.0, 0.0, 900.0, 0.0, 0.0, 900.0)
    )
    ListeningGame(
        rounds = listOf("Chopping", "Kettle", "Dripping tap").map { name ->
            ListeningRound("Which kitchen sound is this?", sounds.keys.toList(), name, "Noticing everyday sounds brings you to the present.") {
                label.value = "Kitchen sound playing"
                // At 300 ms a step, the dripping tap's seven steps take 2.1 s, and its silent
                // steps space out the drips.
                try { playSoundPattern(sounds.getValue(name), 300) } finally { label.value = null }
            }
        },
        playing = label.value,
        onFinished = onFinished,
        finish = ::kitchenAwarenessGameFinish
    )
}

// ---- Chakra instruments ----

private val chakraInstruments = listOf(
    ChakraInstrumentSpec("Flute", "Throat", "🎶", "🔵", "Airy and clear, it opens the voice.", Color(0xFF38BDF8)),
    ChakraInstrumentSpec("Sitar", "Heart", "🪕", "💚", "Its strings hum warmly.", Color(0xFF4ADE80)),
    ChakraInstrumentSpec("Piano", "Crown", "🎹", "🟣", "Bright keys, calm and open.", Color(0xFFA78BFA)),
    ChakraInstrumentSpec("Drums", "Root", "🥁", "🔴", "A deep, grounding beat.", Color(0xFFF87171))
)

/**
 * Looks up specs by name in the given order; first throws for a name not in chakraInstruments.
 */
private fun chakra(vararg names: String) = names.map { name -> chakraInstruments.first { it.name == name } }

/** Plays the round's instruments, all together for a crowd round or one after another for a sequence. */
internal fun playMusicalInstrumentChallenge(
    round: MusicalInstrumentRound,
    scope: CoroutineScope,
    isPlayingAudio: MutableState<Boolean>,
    answerCorrect: MutableState<Boolean?>,
    selectedOption: MutableState<String?>,
    tappedSequence: MutableState<List<String>>,
    feedback: MutableState<String?>,
    hasPlayedAudio: MutableState<Boolean>,
    answered: MutableState<Boolean>,
) {
    // Playing again asks the question again.
    answerCorrect.value = null
    selectedOption.value = null
    tappedSequence.value = emptyList()
    feedback.value = null
    answered.value = false
    // Setting this flag allows the answer buttons to show, as the game only offers options after a
    // round has been heard.
    hasPlayedAudio.value = true
    // The flag is set before the coroutine starts, so the playing notice shows from the same
    // recomposition as the reset.
    isPlayingAudio.value = true
    scope.launch {
        try {
            // In a crowd round, maxOf starts every solo back to back without waiting and then
            // waits for the longest. For example, durations of 1200 and 1800 ms give one 1.8 s
            // wait. This needs at least one active instrument.
            if (round.playMode == MusicalInstrumentPlayMode.CROWD) {
                delay(round.activeInstruments.maxOf { ChakraInstrumentAudio.playSolo(it.name) })
            } else {
                // In a sequence round, each solo's returned duration is waited out before the next
                // starts, so the total is the sum of the durations.
                round.activeInstruments.forEach { delay(ChakraInstrumentAudio.playSolo(it.name)) }
            }
        } finally {
            // The playing flag clears even when the coroutine is cancelled.
            isPlayingAudio.value = false
        }
    }
}

/**
 * The chakra game runs its own rounds instead of ListeningGame, because its questions are answered
 * only after the audio has played.
 */
@Composable
private fun ChakraInstrumentsGame(onFinished: (Int) -> Unit) {
    val scope = rememberCoroutineScope()
    val rounds = remember {
        listOf(
            MusicalInstrumentRound(chakra("Flute", "Drums"), MusicalInstrumentChallenge.PRESENT, MusicalInstrumentPlayMode.CROWD, "Was the Sitar playing?", listOf("Yes", "No"), "No", "Only the Flute and the Drums played."),
            MusicalInstrumentRound(chakra("Piano", "Sitar", "Flute"), MusicalInstrumentChallenge.FIRST, MusicalInstrumentPlayMode.SEQUENCE, "Which instrument played first?", listOf("Flute", "Sitar", "Piano", "Drums"), "Piano", "The Piano opened, then the Sitar and the Flute."),
            MusicalInstrumentRound(chakra("Flute", "Sitar", "Drums"), MusicalInstrumentChallenge.COUNT, MusicalInstrumentPlayMode.CROWD, "How many instruments played?", listOf("2", "3", "4"), "3", "The Flute, the Sitar and the Drums."),
            MusicalInstrumentRound(chakra("Drums", "Sitar"), MusicalInstrumentChallenge.LAST, MusicalInstrumentPlayMode.SEQUENCE, "Which instrument played last?", listOf("Flute", "Sitar", "Piano", "Drums"), "Sitar", "The Drums, then the Sitar.")
        )
    }
    val tutorialName = remember { mutableStateOf<String?>(null) }
    var started by remember { mutableStateOf(false) }
    var index by remember { mutableIntStateOf(0) }
    // Each right answer adds 100 / rounds.size, which is 25 with four rounds, so a perfect game
    // reports 100.
    var score by remember { mutableIntStateOf(0) }
    val isPlayingAudio = remember { mutableStateOf(false) }
    val answerCorrect = remember { mutableStateOf<Boolean?>(null) }
    val selectedOption = remember { mutableStateOf<String?>(null) }
    val tappedSequence = remember { mutableStateOf<List<String>>(emptyList()) }
    val feedback = remember { mutableStateOf<String?>(null) }
    val hasPlayedAudio = remember { mutableStateOf(false) }
    val answered = remember { mutableStateOf(false) }
    // Instrument audio is prepared once when the game enters composition; the returned result's
    // dispose runs when it leaves.
    DisposableEffect(Unit) {
        prepareChakraInstrumentAudio()
        ChakraInstrumentStopResult()
    }
    val round = rounds.getOrNull(index)
    // play is rebuilt on every composition for the current round and is null once every round is
    // answered.
    val play = round?.let { musicalInstrumentChallengeAction(it, scope, isPlayingAudio, answerCorrect, selectedOption, tappedSequence, feedback, hasPlayedAudio, answered) }
    // Keyed on started and index, the effect captures the play built in the composition where
    // either key changed.
    LaunchedEffect(started, index) {
        if (!started) return@LaunchedEffect
        // An answer's feedback shows for a moment before the next round plays, which clears it.
        if (play != null) { if (index > 0) delay(2_000); play() } else { delay(900); onFinished(score) }
    }

    if (!started) {
        IntroText("Each instrument sounds one chakra. Hear them, then name what plays.")
        chakraInstruments.forEach { instrument ->
            Button(onClick = { scope.launch { playMusicalInstrumentTutorialCue(instrument, tutorialName) } }) {
                Text("${instrument.icon} ${instrument.name} · ${instrument.chakraIcon} ${instrument.chakra}")
            }
        }
        tutorialName.value?.let { Text("🔊 $it", color = Color(0xFFFDE047)) }
        Button(onClick = { started = true }, content = ComposableSingletonsUniqueRelaxGamesKt.understandStartLevel1Label)
        return
    }
    Text("Score: $score", color = Color.White)
    feedback.value?.let { Text(it, color = Color(0xFFA7F3D0)) }
    // Once every round is answered, only the score and the last feedback remain on screen.
    if (round == null) return
    Text("Round ${index + 1}/${rounds.size}: ${round.question}", color = Color.White, fontWeight = FontWeight.Bold)
    if (isPlayingAudio.value) Text("🔊 Instruments playing", color = Color(0xFFFDE047))
    // Replay plays the current round again through the same action the round effect uses.
    Button(onClick = { play?.invoke() }, content = ComposableSingletonsUniqueRelaxGamesKt.replayDemoLabel)
    // Answering sets answered, which keeps the next round's options hidden through the 2 s pause
    // until answered is reset, as playMusicalInstrumentChallenge does.
    if (hasPlayedAudio.value && !answered.value) {
        round.options.forEach { option ->
            Button(onClick = {
                selectedOption.value = option
                answerCorrect.value = option == round.correctAnswer
                answered.value = true
                if (option == round.correctAnswer) score += 100 / rounds.size
                feedback.value = (if (option == round.correctAnswer) "Right! " else "Not quite. ") + round.explanation
                index += 1
            }) { Text(option) }
        }
    }
}
