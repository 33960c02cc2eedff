package com.dravilin.app.ui.games

import android.media.SoundPool
import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.TouchInjectionScope
import androidx.compose.ui.test.click
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTouchInput
import androidx.core.os.bundleOf
import androidx.test.core.app.ActivityScenario
import com.dravilin.app.MainActivity
import com.dravilin.app.R
import com.dravilin.app.ui.journey.open
import com.dravilin.app.utils.RelaxAudioPlayer
import com.dravilin.stubs.backend.BackendRule
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSoundPool
import java.time.Duration

/** Each relax audio game, opened by its code, played to its end on taps, drags and holds, and recorded. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class RelaxAudioGameScreenTest {
    @get:Rule val backend = BackendRule()
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val compose = createEmptyComposeRule(effectContext = StandardTestDispatcher())

    private lateinit var pool: ShadowSoundPool

    @Before
    fun setUp() {
        compose.mainClock.autoAdvance = false
        // The host's sound pool never reports a sample loaded by itself: every relax sample is marked loaded.
        pool = shadowOf(RelaxAudioPlayer::class.java.getDeclaredField("soundPool").apply { isAccessible = true }.get(RelaxAudioPlayer) as SoundPool)
        listOf(R.raw.relax_bird, R.raw.relax_cat, R.raw.relax_dog, R.raw.relax_owl, R.raw.relax_crickets, R.raw.relax_flute, R.raw.relax_sitar, R.raw.relax_piano, R.raw.relax_drum)
            .forEach { pool.notifyResourceLoaded(it, true) }
        pool.clearPlayed()
    }

    private fun ActivityScenario<MainActivity>.play(code: String) {
        open(R.id.nav_games, bundleOf("gameModeId" to code))
        compose.wait(100)
    }

    private fun taps(vararg texts: String) = texts.forEach { compose.tap(it) }

    private fun played(resId: Int) = pool.getResourcePlaybacks(resId)

    private fun scene(block: TouchInjectionScope.() -> Unit) {
        compose.onNodeWithTag("relax-scene").performTouchInput(block)
        compose.wait(32)
    }

    private fun TouchInjectionScope.at(x: Float, y: Float) = percentOffset(x, y)

    /** A drag on the scene through [points] (fractions of its size). */
    private fun drag(vararg points: Pair<Float, Float>) = scene {
        down(at(points[0].first, points[0].second))
        points.drop(1).forEach { (x, y) -> moveTo(at(x, y)) }
        up()
    }

    /** A press in the middle of the scene, held for [ms] of the app's clock. */
    private fun hold(ms: Long) {
        scene { down(center) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        scene { up() }
    }

    /** A tap (or long press) on the bell labelled [text]; a tap counts once the double-tap time is over. */
    private fun bell(text: String, long: Boolean = false) {
        compose.onAllNodesWithText(text).onFirst().performTouchInput { if (long) longClick() else click() }
        compose.wait(400)
    }

    private fun level(n: Int, of: Int) = compose.awaitShown("Level $n/$of:", substring = true)

    @Test
    fun eachListeningGameAsksItsQuestionsAndReportsItsScore(): Unit = openGames().use { scenario ->
        scenario.play("forest-animal-census")
        compose.tap("I understand — Start Forest Census Level 1")
        compose.awaitShown("🔊 Forest census level 1")
        taps("3", "4", "Bird")
        compose.checkRecorded("Forest Animal Census", 100)

        scenario.play("sound-sense")
        compose.tap("Hear Rising: pitch climbs step by step")
        compose.awaitShown("🔊 Rising")
        compose.tap("Start After Examples")
        taps("Falling", "Rising", "Stayed the same", "Middle")
        compose.checkRecorded("Sound Sense", 100)

        // A wrong answer earns nothing.
        scenario.play("echo-distance")
        compose.awaitShown("🔊 Echo playing")
        taps("Far", "Very near", "Medium", "Far")
        compose.awaitShown("Not quite: Near. Farther sounds are quieter and echo more.")
        compose.checkRecorded("Echo Distance", 75)

        // The crowd of the first round is played on the players' samples, all at once.
        scenario.play("voice-in-the-crowd")
        compose.awaitShown("🔊 The crowd is calling")
        assertEquals(listOf(1, 1, 1, 0), listOf(R.raw.relax_dog, R.raw.relax_cat, R.raw.relax_bird, R.raw.relax_owl).map { played(it).size })
        taps("owl", "owl", "dog", "dog")
        compose.checkRecorded("Voice In The Crowd", 100)

        // A tutorial cue plays one instrument; the first round plays the Flute and the Drums together.
        pool.clearPlayed()
        scenario.play("chakra-instruments")
        compose.tap("🎶 Flute · 🔵 Throat")
        compose.awaitShown("🔊 Flute")
        assertEquals(1, played(R.raw.relax_flute).size)
        compose.tap("I understand — Start Level 1")
        compose.awaitShown("🔊 Instruments playing")
        assertEquals(listOf(2, 1, 0, 0), listOf(R.raw.relax_flute, R.raw.relax_drum, R.raw.relax_sitar, R.raw.relax_piano).map { played(it).size })
        compose.tap("No")
        compose.awaitShown("Right! Only the Flute and the Drums played.")
        taps("Piano", "3", "Sitar")
        compose.checkRecorded("Chakra Instruments", 100)

        // Silence Hunter and Kitchen Awareness report at least 30 whatever the answers.
        scenario.play("silence-hunter")
        compose.tap("I'm Ready — Start Level 1")
        compose.awaitShown("🔊 Beats playing")
        taps("1", "1", "2", "2")
        compose.checkRecorded("Silence Hunter", 30)

        scenario.play("kitchen-awareness")
        taps("Chopping", "Kettle", "Dripping tap")
        compose.checkRecorded("Kitchen Awareness", 100)
    }

    @Test
    fun eachTouchGamePlaysItsLevelsAndReportsItsScore(): Unit = openGames().use { scenario ->
        scenario.play("breath-bubbles")
        level(1, 5); hold(500)
        level(2, 5); hold(3_000)
        level(3, 5); hold(4_500)
        level(4, 5); listOf(500L, 3_000L, 4_500L).forEach { hold(it) }
        level(5, 5); repeat(3) { hold(1_500) }
        compose.checkRecorded("Breath Bubbles", 100)

        scenario.play("temple-bells")
        level(1, 4)
        listOf("🔔 Low", "🔔 Mid", "🔔 High").forEach { bell(it) }
        compose.awaitShown("Ringing: High (330 Hz)")
        bell("🔔 Bright")
        level(2, 4); bell("🔔 Low", long = true)
        level(3, 4); listOf("🔔 Low", "🔔 Mid", "🔔 High").forEach { bell(it) }
        level(4, 4); listOf("🔔 Low", "🔔 Bright").forEach { bell(it) }
        compose.checkRecorded("Temple Bells", 100)

        scenario.play("campfire-ambience")
        level(1, 5); repeat(3) { scene { click(at(0.5f, 0.8f)) } }
        level(2, 5); repeat(3) { scene { click(at(0.1f, 0.3f)) } }
        level(3, 5); scene { longClick(at(0.1f, 0.95f)) }
        compose.awaitShown("🦗 The crickets sing along")
        assertEquals(1, played(R.raw.relax_crickets).size)
        level(4, 5); drag(0.15f to 0.12f, 0.26f to 0.1f, 0.38f to 0.08f)
        level(5, 5); drag(0.3f to 0.3f, 0.5f to 0.3f, 0.7f to 0.3f, 0.9f to 0.3f)
        compose.checkRecorded("Campfire Ambience", 100)

        // Finish Game stops early with the levels done so far.
        scenario.play("zen-sand-garden")
        for (n in 1..3) {
            level(n, 5)
            drag(*Array(31) { 0.02f + it * 0.032f to 0.3f })
        }
        level(4, 5)
        compose.tap("Finish Game")
        compose.checkRecorded("Zen Sand Garden", 60)
    }

    @Test
    fun soundLandscapePlaysWhatThePlayerPlacedAndReportsItsScore(): Unit = openGames().use { scenario ->
        // A sound is grabbed where the finger has passed the touch slop, so each drag starts with a short step.
        scenario.play("sound-landscape")
        level(1, 3)
        listOf(0.2f, 0.5f, 0.8f).forEach { x -> drag(x to 0.9f, x to 0.83f, x to 0.7f, x to 0.5f) }
        // The first sound goes far away and close again.
        level(2, 3); drag(0.2f to 0.5f, 0.2f to 0.43f, 0.2f to 0.35f, 0.2f to 0.2f, 0.2f to 0.45f, 0.2f to 0.7f)
        level(3, 3)
        compose.tap("Play Sound Layers")
        // The birds left of centre play louder on the left, the owl right of centre on the right.
        val birds = played(R.raw.relax_bird).single()
        val owl = played(R.raw.relax_owl).single()
        assertTrue(birds.leftVolume > birds.rightVolume && owl.rightVolume > owl.leftVolume)
        assertEquals(1, played(R.raw.relax_crickets).size)
        compose.checkRecorded("Sound Landscape", 100)
    }

    @Test
    fun frequencyGardenPlaysItsMelodyAndReportsItsScore(): Unit = openGames().use { scenario ->
        // Each melody repeated grows the garden a round; a wrong note does not; three melodies grown report 60.
        scenario.play("frequency-garden")
        taps("🌻 Sitar", "🌸 Flute")
        compose.wait(100)
        assertTrue(compose.shows("Round 1/3", substring = true))
        compose.tap("Clear Melody")
        taps("🌸 Flute", "🌷 Piano")
        compose.awaitShown("Round 2/3", substring = true)
        taps("🌻 Sitar", "🌸 Flute", "🌳 Drum")
        compose.awaitShown("Round 3/3", substring = true)
        taps("🌷 Piano", "🌻 Sitar", "🌸 Flute", "🌳 Drum")
        compose.checkRecorded("Frequency Garden", 60)
    }
}
