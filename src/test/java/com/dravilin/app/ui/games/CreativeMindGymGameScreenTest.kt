package com.dravilin.app.ui.games

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.TouchInjectionScope
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.core.os.bundleOf
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dravilin.app.MainActivity
import com.dravilin.app.R
import com.dravilin.app.ui.journey.open
import com.dravilin.app.ui.journey.rows
import com.dravilin.app.utils.SessionManager
import com.dravilin.stubs.backend.BackendRule
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/** Each family of the creative mind gym, solved by the player's drags, taps and words and recorded. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class CreativeMindGymGameScreenTest {
    @get:Rule val backend = BackendRule()
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val compose = createEmptyComposeRule(effectContext = StandardTestDispatcher())

    @Before
    fun manualClock() {
        compose.mainClock.autoAdvance = false
    }

    private var solved = 0

    /** Opens Divergent Sparks, a creative mode, and picks [game] in its chooser. */
    private fun ActivityScenario<MainActivity>.game(game: String) {
        open(R.id.nav_games, bundleOf("gameModeId" to "divergent-sparks"))
        compose.wait(100)
        compose.tap(game)
    }

    /** Waits for the next recorded result of the mode: its reward, 20. */
    private fun recorded() {
        solved++
        compose.until { rows("gameResults", "userId" to "u-asha", "gameType" to "Divergent Sparks").size == solved }
        assertEquals(20, rows("gameResults", "gameType" to "Divergent Sparks").last().get("score").asInt)
    }

    private fun touch(tag: String, gesture: TouchInjectionScope.() -> Unit) {
        compose.onNodeWithTag(tag).performTouchInput(gesture)
        compose.wait(32)
    }

    private fun TouchInjectionScope.drag(from: Offset, to: Offset) {
        down(from)
        repeat(12) { moveTo(from + (to - from) * ((it + 1) / 12f)) }
        up()
    }

    private fun type(text: String) {
        compose.onNode(hasSetTextAction()).performTextInput(text)
        compose.wait(16)
    }

    @Test
    fun shapeGamesAreSolvedByDraggingPiecesIntoPlace() = openGames().use { scenario ->
        // Shadow guess: Check fails until each shape sits on its shadow.
        scenario.game("Shadow Guess")
        compose.tap("Check")
        compose.awaitShown("Not yet: some shapes are off their shadows.")
        val targets = listOf(0.25f to 0.25f, 0.75f to 0.25f, 0.5f to 0.55f)
        targets.forEachIndexed { i, (x, y) ->
            touch("shadowBoard") {
                // The shape moves only once the finger has passed the touch slop, so the finger goes that much further.
                val from = Offset(width * (i + 0.5f) / 3, height * 0.85f); val to = Offset(width * x, height * y)
                drag(from, to + (to - from) / (to - from).getDistance() * viewConfiguration.touchSlop)
            }
        }
        compose.tap("Check")
        recorded()

        // Shape builder: a piece fits only the gap of its own shape.
        scenario.game("Shape Builder")
        // A drop changes what the board listens to: the screen is recomposed before the next piece is touched.
        fun place(piece: Int, slot: Offset) {
            touch("shapeBoard") { drag(Offset(width * (piece + 0.5f) / 3, width * 0.95f), slot * width.toFloat()) }
            compose.wait(200)
        }
        place(1, Offset(0.5f, 0.55f))
        compose.awaitShown("This piece leaves a gap or overlaps here. Try another piece.")
        place(1, Offset(0.35f, 0.25f))
        compose.awaitShown("Exact fit! The piece kept its original geometry.")
        // The outline is complete once every gap holds its piece.
        place(0, Offset(0.5f, 0.55f))
        place(2, Offset(0.65f, 0.25f))
        recorded()

        // Scissors: one sweep along the dashed line cuts every dash.
        scenario.game("Scissors Cut")
        compose.wait(200)
        touch("scissorsBoard") { drag(Offset(0f, height / 2f), Offset(width.toFloat(), height / 2f)) }
        recorded()
    }

    @Test
    fun drawingGamesNeedStrokesAndTheirOwnCondition() = openGames().use { scenario ->
        scenario.game("Doodle Transformation")
        touch("doodleBoard") { drag(Offset(20f, 20f), Offset(120f, 90f)) }
        compose.tap("Check")
        compose.awaitShown("Add at least one stroke and name your idea.")
        type("A sun with a hat")
        compose.tap("Check")
        recorded()

        // Complete the drawing asks for two colours: one stroke in the first is not enough.
        scenario.game("Complete the Drawing")
        touch("drawingBoard") { drag(Offset(150f, 40f), Offset(200f, 140f)) }
        compose.tap("Check")
        compose.awaitShown("Use at least two colours to finish the drawing.")
        compose.onAllNodes(hasClickAction() and untitled)[1].performClick()
        touch("drawingBoard") { drag(Offset(160f, 60f), Offset(220f, 120f)) }
        compose.tap("Check")
        recorded()
    }

    @Test
    fun pathGamesFollowTheirRules() = openGames().use { scenario ->
        // Connect dots: a distractor costs a green heart, a crossing link is refused, a closed loop wins.
        scenario.game("Connect Dots Freely")
        val dot = { i: Int, w: Float, h: Float ->
            val a = 2 * PI * i / 5 - PI / 2; val r = minOf(w, h) * 0.35f
            Offset(w / 2 + r * cos(a).toFloat(), h / 2 + r * sin(a).toFloat())
        }
        touch("dotsBoard") { click(center) }
        compose.awaitShown("💔 That's a DISTRACTOR dot! -1 💚")
        assertEquals(1, SessionManager(ApplicationProvider.getApplicationContext()).getGreenCoins())
        listOf(0, 2, 4, 1).forEach { i -> touch("dotsBoard") { click(dot(i, width.toFloat(), height.toFloat())) } }
        compose.awaitShown("⚠️ Line-Intersection Rule: Lines cannot cross!")
        compose.tap("Back")
        compose.tap("Connect Dots Freely")
        listOf(0, 1, 2, 3, 4, 0).forEach { i -> touch("dotsBoard") { click(dot(i, width.toFloat(), height.toFloat())) } }
        recorded()
        // A loop closes on the dot it started from, whichever that is.
        scenario.game("Connect Dots Freely")
        listOf(1, 2, 3, 4, 0, 1).forEach { i -> touch("dotsBoard") { click(dot(i, width.toFloat(), height.toFloat())) } }
        recorded()

        // Invent a machine: walls stop the path; reaching the target offers Next.
        scenario.game("Invent a Machine")
        val cell = { r: Int, c: Int, w: Float, pad: Float -> val s = (w - 2 * pad) / 3; Offset(pad + (c + 0.5f) * s, pad + (r + 0.5f) * s) }
        val pad = 12f * compose.density.density
        touch("machineBoard") { click(cell(1, 0, width.toFloat(), pad)) }
        compose.awaitShown("There's a wall in the way!")
        listOf(0 to 1, 0 to 2, 1 to 2, 1 to 1, 1 to 0, 2 to 0, 2 to 1, 2 to 2).forEach { (r, c) ->
            touch("machineBoard") { click(cell(r, c, width.toFloat(), pad)) }
        }
        compose.awaitShown("🎉 You reached the target!")
        compose.tap("Next ➜")
        recorded()

        // Creative maze: the ball hits the wall until the bouncer lifts it over.
        scenario.game("Creative Maze")
        compose.tap("Run")
        compose.awaitShown("The ball hit a wall. Reset and move the tools.")
        compose.tap("Reset")
        val d = compose.density.density
        touch("mazeBoard") { drag(Offset(60f, 300f) * d, Offset(140f, 20f) * d) }
        compose.tap("Run")
        recorded()
    }

    @Test
    fun promptGamesCheckTheirConstraints() = openGames().use { scenario ->
        scenario.game("Creature Creator")
        compose.tap("🐟 Fins")
        compose.tap("Check")
        compose.awaitShown("It cannot survive yet: it needs glow.")
        compose.tap("🏮 Lantern")
        type("Glowfin")
        compose.tap("Check")
        recorded()

        scenario.game("Planet Designer")
        compose.tap("Frozen ocean")
        compose.tap("Check")
        compose.awaitShown("That planet breaks the constraint: check terrain, physics and your rule.")
        compose.tap("Strong tides")
        type("Tides stir warm vents")
        compose.tap("Check")
        recorded()

        scenario.game("Six-Word Story")
        type("Found the key, ")
        compose.tap("Check")
        compose.awaitShown("Too short: at least 20 characters.")
        type("lost the house.")
        compose.tap("Check")
        compose.awaitShown("Mention one of: door, hand.")
        type(" Door open.")
        compose.tap("Check")
        recorded()

        // Pattern breaker: four cells at least, mirrored left to right.
        scenario.game("Pattern Breaker")
        fun cells(vararg i: Int) = i.forEach { compose.onNodeWithTag("cell$it").performClick(); compose.wait(16) }
        cells(0, 3, 5)
        compose.tap("Check")
        compose.awaitShown("Colour at least 4 cells.")
        cells(4)
        compose.tap("Check")
        compose.awaitShown("The left and right halves must mirror each other.")
        cells(6, 7)
        compose.tap("Check")
        recorded()

        scenario.game("Perspective Shift")
        compose.tap("A wasted day")
        compose.awaitShown("That keeps the old frame. Try another angle.")
        compose.tap("An indoor picnic with a blanket fort")
        compose.tap("Next ➜")
        recorded()

        // Creative uses: a repeat does not count towards the three.
        scenario.game("Creative Uses")
        listOf("Bookmark", "bookmark", "Zip pull", "SIM tool").forEach { type(it); compose.tap("Add") }
        recorded()
    }

    @Test
    fun riverCrossingFailsOnAConflictAndIsSolvedInSevenCrossings() = openGames().use { scenario ->
        scenario.game("River Crossing")
        fun cross(vararg who: String) {
            who.forEach { compose.tap(it) }
            compose.tap("Cross")
        }
        cross("🐐 Goat")
        compose.awaitShown("Only the farmer can row the boat.")
        compose.tap("🐐 Goat")
        cross("👨‍🌾 Farmer", "🐺 Wolf")
        compose.awaitShown("The Goat got the Cabbage!")
        compose.tap("Retry")
        cross("🐐 Goat", "👨‍🌾 Farmer")
        cross("👨‍🌾 Farmer")
        cross("👨‍🌾 Farmer", "🐺 Wolf")
        cross("👨‍🌾 Farmer", "🐐 Goat")
        cross("👨‍🌾 Farmer", "🥬 Cabbage")
        cross("👨‍🌾 Farmer")
        cross("👨‍🌾 Farmer", "🐐 Goat")
        recorded()
    }

    @Test
    fun hiddenShapeHuntCostsAHeartForAWrongShapeAndScoresEachLevel() = openGames().use { scenario ->
        scenario.game("Hidden Shape Hunt")
        // A single tap counts once the double-tap time has passed.
        touch("huntBoard") { click(Offset(70f, 80f)) }
        compose.wait(400)
        compose.awaitShown("💚 1  Score: 0")
        touch("huntBoard") { click(Offset(140f, 220f)) }
        compose.wait(400)
        // Combine mode: the two triangles dragged together become the star to tap.
        compose.awaitShown("Make a star: ", substring = true)
        touch("huntBoard") { drag(Offset(60f, 150f), Offset(200f, 150f)) }
        // The star follows the finger after the merge; taps on empty space do nothing.
        val playing = { compose.onAllNodesWithTag("huntBoard").fetchSemanticsNodes().isNotEmpty() }
        for (x in 150..250 step 20) if (playing()) { touch("huntBoard") { click(Offset(x.toFloat(), 150f)) }; compose.wait(400) }
        compose.until { rows("gameResults", "gameType" to "Divergent Sparks").size == 1 }
        assertEquals(20, rows("gameResults", "gameType" to "Divergent Sparks").single().get("score").asInt)
    }
}
