/*
 * Drives each out-of-box game through its levels with injected pointer gestures and checks the
 * score the games screen records. play stores the game's title, opens the game by its code and
 * waits for its first level. Every gesture helper then sends touches through the first node
 * showing that title, so centerOf turns on-screen positions into offsets from that node's top-left
 * corner. After each injected batch, 16 ms of game time passes, because manualClock turns
 * auto-advance off and game time moves only through wait and until. next waits for a level's
 * solved line and moves on or claims the rewards, and recorded checks the stored result.
 */
package com.dravilin.app.ui.games

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.TouchInjectionScope
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.core.os.bundleOf
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dravilin.app.MainActivity
import com.dravilin.app.R
import com.dravilin.app.ui.journey.open
import com.dravilin.app.utils.SessionManager
import com.dravilin.stubs.backend.BackendRule
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Each out-of-box game, opened by its code, solved by drags, taps, holds and turns, and recorded. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class OutOfBoxGameScreenTest {
    @get:Rule val backend = BackendRule()
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val compose = createEmptyComposeRule(effectContext = StandardTestDispatcher())

    /** The game's title: gestures are sent through its node, in its coordinates. */
    private var title = ""

    @Before
    fun manualClock() {
        // With auto-advance off, frames, timers and animations move on only inside wait and until,
        // so each gesture step lands at a known game time.
        compose.mainClock.autoAdvance = false
    }

    private fun ActivityScenario<MainActivity>.play(code: String, gameTitle: String) {
        // Set before the game opens because anchor, and with it every gesture helper, looks the
        // title up.
        title = gameTitle
        open(R.id.nav_games, bundleOf("gameModeId" to code))
        // The substring match accepts "Level 1/" with any level count.
        compose.awaitShown("Level 1/", substring = true)
    }

    /**
     * If the title appears more than once, the first match is the one used. All gesture offsets
     * are in this node's coordinates.
     */
    private fun anchor() = compose.onAllNodesWithText(title)[0]

    private fun centerOf(text: String): Offset {
        compose.awaitShown(text)
        // Root bounds minus the anchor's top-left give the local point performTouchInput expects.
        // For example, a centre at (300, 500) with the anchor at (20, 100) gives (280, 400).
        return compose.onAllNodesWithText(text)[0].fetchSemanticsNode().boundsInRoot.center -
            anchor().fetchSemanticsNode().boundsInRoot.topLeft
    }

    private fun touch(events: TouchInjectionScope.() -> Unit) {
        // Each batch gets its own 16 ms wait, so the game handles every event in a separate frame
        // rather than all of them at once.
        anchor().performTouchInput(events)
        compose.wait(16)
    }

    /**
     * The move is split into equal steps: Offset(-300, 0) over 12 steps moves -25 px each time.
     * The 24-step drag in the escape test gives a slower, finer movement.
     */
    private fun drag(text: String, by: Offset, steps: Int = 12) {
        val start = centerOf(text)
        touch { down(start) }
        repeat(steps) { touch { moveBy(by / steps.toFloat()) } }
        touch { up() }
    }

    /**
     * Two fingers [radius] away from [text]'s centre, turned by [degrees] while their span grows
     * [zoom] times (a pinch in needs a wide start to get past the touch slop).
     */
    private fun twoFingers(text: String, degrees: Double, zoom: Float, radius: Float = 20f) {
        val center = centerOf(text)
        // The two fingers start on either side of the centre, which gives a span of 2 × radius.
        touch { down(0, center - Offset(radius, 0f)); down(1, center + Offset(radius, 0f)) }
        for (step in 1..12) {
            val angle = Math.toRadians(degrees * step / 12)
            // The span grows geometrically. With radius 20 and zoom 8, step 6 reaches about 56.6
            // and step 12 reaches 160. With zoom 1 the fingers only turn.
            val reach = radius * zoom.pow(step / 12f)
            val arm = Offset((reach * cos(angle)).toFloat(), (reach * sin(angle)).toFloat())
            // The fingers stay opposite each other through the centre, so the midpoint never
            // moves. Both pointers are updated before one move() sends them together.
            touch { updatePointerTo(0, center - arm); updatePointerTo(1, center + arm); move() }
        }
        touch { up(1); up(0) }
    }

    private fun next(score: Int, levels: Int) {
        compose.awaitShown("Solved! +10")
        // Each level adds 10, so score / 10 is the number of levels solved. next(10, 2) gives 1 <
        // 2 and taps Next Level, while next(20, 2) taps Claim Rewards.
        if (score / 10 < levels) compose.tap("Next Level") else compose.tap("Claim Rewards")
    }

    private fun recorded(title: String, score: Int) {
        compose.checkRecorded(title, score)
    }

    /**
     * A new SessionManager is made on each call, so the value read is whatever is stored at that
     * moment.
     */
    private fun greenHearts() = SessionManager(ApplicationProvider.getApplicationContext()).getGreenCoins()

    @Test
    fun alchemyIsSolvedByMovingLettersAndMergingElements() = openGames().use { scenario ->
        scenario.play("alchemy-lab", "Alchemy Lab")
        // The hint dialog is shown and dismissed before the letters are dragged.
        compose.tap("Hint")
        compose.tap("Got it")
        // Read left to right the letters spell NIW until W leads and N trails.
        drag("W", Offset(-300f, 0f))
        compose.wait(100)
        // Moving W alone must not solve the level; the 100 ms wait gives a wrong solve time to
        // show.
        assertEquals(false, compose.shows("Solved! +10"))
        drag("N", Offset(200f, 0f))
        next(10, 2)
        drag("FIRE", Offset(-160f, 0f))
        compose.awaitShown("STEAM")
        next(20, 2)
        recorded("Alchemy Lab", 20)
    }

    @Test
    fun thinkPhysicsIsSolvedByTapHoldTurnAndDrag() = openGames().use { scenario ->
        scenario.play("think-physics", "Think Physics")
        // The ball falls only once the shelf is gone.
        compose.wait(300)
        assertEquals(false, compose.shows("Solved! +10"))
        compose.tap("🟫🟫🟫")
        next(10, 4)
        // The balloon rises only while the fan is held.
        val fan = centerOf("🌀")
        // The finger goes down and is not lifted until the solved line appears, so the level is
        // won while the press is still held.
        touch { down(fan) }
        compose.awaitShown("Solved! +10")
        touch { up() }
        next(20, 4)
        // A 120-degree turn with an unchanged span, so this is a pure rotation.
        twoFingers("🪣", degrees = 120.0, zoom = 1f)
        next(30, 4)
        drag("🧊", Offset(225f, 0f))
        next(40, 4)
        recorded("Think Physics", 40)
    }

    @Test
    fun wrongAnswerCostsGreenHeartsUntilTheGameIsOver() = openGames().use { scenario ->
        scenario.play("wrong-answer", "Wrong Answer")
        // The signed-in user starts with two green hearts.
        assertEquals(2, greenHearts())
        compose.tap("🔩 Iron")
        compose.awaitShown("Ouch! Wrong choice (-1 💚)")
        assertEquals(1, greenHearts())
        compose.tap("⚖️ Same")
        next(10, 2)
        // The answer lies under the rock.
        drag("🪨🪨", Offset(0f, 120f))
        compose.tap("1000")
        compose.awaitShown("✅ 1000")
        next(20, 2)
        recorded("Wrong Answer", 20)

        // The last heart lost ends the game (the wallet sync after a recorded game may refill them).
        scenario.play("wrong-answer", "Wrong Answer")
        // greenHearts() is read once, so there is one wrong tap for each heart held when the
        // replay starts.
        repeat(greenHearts()) { compose.tap("🪶 Feathers") }
        compose.awaitShown("Out of Green Hearts!")
        assertEquals(0, greenHearts())
    }

    @Test
    fun escapeRoomsAreLeftByDragTapsRubbingWaitingZoomTurnAndTap() = openGames().use { scenario ->
        scenario.play("escape-without-door", "Escape Without Door")
        drag("🧍", Offset(0f, 400f))
        next(10, 7)
        // Nineteen taps on the wall leave the level unsolved; the twentieth, below, solves it.
        repeat(19) { compose.tap("🧱") }
        assertEquals(false, compose.shows("Solved! +10"))
        compose.tap("🧱")
        next(20, 7)
        drag("🧱", Offset(0f, 200f), steps = 24)
        next(30, 7)
        // Any move in the flood restarts the wait.
        compose.wait(4000)
        // This tap comes after 4 s of stillness, and the next 4 s wait must still not solve the
        // level.
        compose.tap("🧍")
        compose.awaitShown("Struggling only tires you. Be still.")
        compose.wait(4000)
        assertEquals(false, compose.shows("Solved! +10"))
        next(40, 7)
        // The crack is looked at (two taps) before it can be zoomed into.
        twoFingers("〰️", degrees = 0.0, zoom = 8f)
        // Zooming before the crack has been tapped twice must not solve the level.
        assertEquals(false, compose.shows("Solved! +10"))
        repeat(2) { compose.tap("〰️") }
        twoFingers("〰️", degrees = 0.0, zoom = 8f)
        next(50, 7)
        twoFingers("🚪", degrees = 220.0, zoom = 1f)
        next(60, 7)
        compose.tap("⬛")
        next(70, 7)
        recorded("Escape Without Door", 70)
    }

    @Test
    fun constraintBreakerLevelsAreWonByBreakingTheirUiRules() = openGames().use { scenario ->
        scenario.play("constraint-breaker", "Constraint Breaker")
        // The button stays disabled until "true" is dropped on it.
        compose.tap("WIN")
        assertEquals(false, compose.shows("Solved! +10"))
        drag("true", Offset(0f, -250f))
        compose.tap("WIN")
        next(10, 15)
        drag("📦", Offset(0f, 460f))
        next(20, 15)
        // The bar is filled by dragging along it, in two strokes.
        drag("0%", Offset(170f, 0f))
        // The first stroke changes the bar's label, so the label's current percent text is read
        // back to find the bar again.
        drag(compose.texts().first { it.endsWith("%") }, Offset(170f, 0f))
        compose.awaitShown("100%")
        next(30, 15)
        drag("⚠️ Are you sure you want to leave?", Offset(0f, 350f))
        next(40, 15)
        drag("🟥", Offset(-100f, -100f))
        next(50, 15)
        drag("⇔", Offset(450f, 0f))
        next(60, 15)
        // Radius 100 and zoom 0.05 shrink the span from 200 to 10, a pinch in.
        twoFingers("🗝️", degrees = 0.0, zoom = 0.05f, radius = 100f)
        next(70, 15)
        drag("✔", Offset(0f, 150f))
        next(80, 15)
        // Dragging the clock back adds ten seconds and wins; running out only restarts it.
        compose.wait(5500)
        // The timer's label changes as it counts, so it is found by its ⏱️ prefix.
        drag(compose.texts().first { it.startsWith("⏱️") }, Offset(-200f, 0f))
        next(90, 15)
        drag("🪙", Offset(0f, 250f))
        next(100, 15)
        // The first text field gets the phrase in place of whatever it held.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("YOU WIN")
        next(110, 15)
        drag("⚽", Offset(200f, 0f))
        next(120, 15)
        compose.tap("INVERT")
        next(130, 15)
        // Six steps up bring the sign to 60, one short of readable.
        repeat(6) { compose.tap("A+") }
        assertEquals(false, compose.shows("Solved! +10"))
        compose.tap("A+")
        next(140, 15)
        compose.tap("🌙")
        next(150, 15)
        recorded("Constraint Breaker", 150)
    }

    @Test
    fun trickQuestionsAreAnsweredByARightDecoyOrAWordOfTheQuestion() = openGames().use { scenario ->
        scenario.play("trick-questions", "Trick Questions")
        // A wrong decoy brings a hint line instead of solving the level.
        compose.tap("2")
        compose.awaitShown("Read the question again: whose ark was it?")
        compose.tap("Moses")
        next(10, 3)
        compose.tap("12")
        next(20, 3)
        compose.tap("🌙")
        compose.awaitShown("The sun is not among the pictures.")
        // The answer is given by tapping a word of the question itself.
        compose.tap("sun.")
        next(30, 3)
        recorded("Trick Questions", 30)
    }

    @Test
    fun ideaPromptsAreDoneWhenEveryFieldIsAnswered() = openGames().use { scenario ->
        scenario.play("idea-prompts", "Idea Prompts")
        // With only the first field filled, SUBMIT answers with the fill-in message.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("A step ladder for a cat")
        compose.tap("SUBMIT")
        compose.awaitShown("Fill in every field first.")
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("Cat owners")
        compose.tap("SUBMIT")
        compose.awaitShown("🪑 Object Bender", substring = true)
        compose.tap("Next Level")
        listOf("Use it as a hammer", "As a sunshade over seedlings").forEachIndexed { i, text ->
            compose.onAllNodes(hasSetTextAction())[i].performTextInput(text)
        }
        compose.tap("SUBMIT")
        compose.awaitShown("☂️ Reverser", substring = true)
        compose.tap("Claim Rewards")
        // Two prompts were submitted, so the recorded score is 20.
        recorded("Idea Prompts", 20)
    }

    @Test
    fun breakTheRuleIsWonByMovingTheRuleItself() = openGames().use { scenario ->
        scenario.play("break-the-rule", "Break The Rule")
        // centerOf finds the label again for each drag, so the second drag starts from wherever
        // the first one left it.
        drag("DON'T MOVE", Offset(60f, 110f))
        assertEquals(false, compose.shows("Solved! +10"))
        drag("DON'T MOVE", Offset(80f, 110f))
        next(10, 2)
        drag("🧍", Offset(160f, -200f))
        next(20, 2)
        recorded("Break The Rule", 20)
    }
}
