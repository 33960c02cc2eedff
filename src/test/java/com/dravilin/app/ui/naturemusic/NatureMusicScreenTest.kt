/*
 * Tests the nature music screen three ways: recorded tracks played through
 * NatureMusicPlaybackService's media session, a track list that fails to load, and the mixer
 * engine. Before each test the service is created with Robolectric and its binder is registered on
 * the shadow application, so the app's MediaController binds to this instance. After each test the
 * service is destroyed. The player and the mixer run on their own threads in real time, so checks
 * poll with await, sleeping and idling Compose until a condition holds or 10 seconds pass. The
 * mixer's output is read from Robolectric's ShadowMediaPlayer instances and the shadowed
 * SoundPool.
 */
package com.dravilin.app.ui.naturemusic

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.media.MediaPlayer
import android.media.SoundPool
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.media3.common.Player
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ApplicationProvider
import com.dravilin.app.R
import com.dravilin.app.ui.journey.awaitText
import com.dravilin.app.ui.journey.launchSignedIn
import com.dravilin.app.ui.journey.open
import com.dravilin.app.utils.RelaxAudioPlayer
import com.dravilin.stubs.backend.Backend
import com.dravilin.stubs.backend.BackendRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class NatureMusicScreenTest {
    @get:Rule
    val backend = BackendRule()

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Returns the launched scenario already on nav_nature_music, so callers can close it with use.
     */
    private fun signIn() = launchSignedIn(email = "asha@example.com", password = "asha-pass-1").apply { open(R.id.nav_nature_music) }

    private lateinit var serviceController: ServiceController<NatureMusicPlaybackService>
    /**
     * Reads the controller on each access, so it works only after bindPlaybackService has run.
     */
    private val service get() = serviceController.get()

    /** Starts the playback service and lets the app's MediaController bind to it, as the system would. */
    @Before
    fun bindPlaybackService() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        serviceController = Robolectric.buildService(NatureMusicPlaybackService::class.java).create()
        val component = ComponentName(app, NatureMusicPlaybackService::class.java)
        // A MediaSessionService answers onBind for its SERVICE_INTERFACE action with the session
        // binder. Registering that binder below makes a bindService call for this component
        // receive it.
        val binder = service.onBind(Intent(MediaSessionService.SERVICE_INTERFACE).setComponent(component))
        shadowOf(app).setComponentNameAndServiceForBindService(component, binder)
    }

    @After
    fun stopPlaybackService() {
        serviceController.destroy()
    }

    /** The service's player and the mixer work on their own threads in real time, so this waits in real time. */
    private fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            // After 10 seconds of false results, check throws an IllegalStateException and the
            // test fails.
            check(System.currentTimeMillis() < deadline) { "Not there after 10 s" }
            Thread.sleep(50)
            // Idling Compose between polls lets the screen catch up with the player's state.
            compose.waitForIdle()
        }
    }

    @Test
    fun recordedTracksSearchPlayLoopAndStopThroughTheService() {
        signIn().use {
            compose.onNodeWithText("Recorded Music").performClick()
            compose.awaitText("Ocean Night", substring = true)
            // Takes each title's top edge. The list equals its sorted copy only when the three
            // titles run down the screen in this order.
            val tops = listOf("Monsoon Rain", "Forest Dawn", "Ocean Night").map { compose.onNodeWithText(it).fetchSemanticsNode().positionInRoot.y }
            assertEquals(tops.sorted(), tops)
            compose.onNode(hasSetTextAction()).performTextInput("waves")
            // The search for waves keeps Ocean Night and drops Forest Dawn. That leaves exactly
            // one Play node, which onNodeWithText on the next line requires.
            compose.onNodeWithText("Forest Dawn").assertDoesNotExist()

            compose.onNodeWithText("Play").performClick()
            val player = service.sessions.single().player
            // The service's player fetches the file from the replacement and plays it through.
            await { player.currentMediaItem?.mediaId == "ocean-night" && player.playbackState == Player.STATE_ENDED }
            // STATE_ENDED above means the whole file played. The item's URI must end in this
            // track's audio path.
            assertTrue(player.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("/api/public/nature-music/ocean-night/audio"))
            compose.onNodeWithText("Loop: Off").performClick()
            await { player.repeatMode == Player.REPEAT_MODE_ONE }
            compose.onNodeWithText("Loop: On").assertExists()
            compose.onNodeWithText("Stop").performClick()
            await { player.playbackState == Player.STATE_IDLE }
        }
    }

    @Test
    fun aTrackListThatFailsToLoadShowsTheAppsMessage() {
        Backend.outage(path = "public/nature-music")
        signIn().use {
            compose.onNodeWithText("Recorded Music").performClick()
            compose.awaitText("Music service returned 503.", substring = true)
        }
    }

    @Test
    fun mixerLayersAndControlsChangeWhatTheEnginePlays() {
        val players = mutableListOf<ShadowMediaPlayer>()
        // From here on, every MediaPlayer reports a 2000 ms file with no preparation delay, and
        // each one created is collected in order.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2_000, 0) }
        ShadowMediaPlayer.setCreateListener { _: MediaPlayer, shadow -> players += shadow }
        // Sliders are found by their SetProgress action and indexed in tree order. As the checks
        // below show, index 0 is the master volume and index 1 sets rain's own volume.
        val sliders = SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)
        // onFirst is needed because a label can appear more than once. The scroll brings the node
        // into view before the click.
        fun click(text: String) = compose.onAllNodesWithText(text).onFirst().performScrollTo().performClick()
        fun slide(index: Int, value: Float) =
            compose.onAllNodes(sliders)[index].performScrollTo().performSemanticsAction(SemanticsActions.SetProgress) { it(value) }

        signIn().use {
            compose.onNodeWithText("Create Your Own").performClick()
            // The host's sound pool never reports a sample loaded by itself.
            val pool = RelaxAudioPlayer::class.java.getDeclaredField("soundPool").apply { isAccessible = true }.get(RelaxAudioPlayer) as SoundPool
            // Marks the bird sample loaded on the pool read above by reflection from
            // RelaxAudioPlayer's private field.
            shadowOf(pool).notifyResourceLoaded(R.raw.relax_bird, true)
            // The mixer thread may still be finishing a chunk while the list is read: the read is retried.
            fun birdRates(): Set<Float> {
                // The loop leaves only through return, so any exception from the read starts the
                // read again.
                while (true) runCatching { return shadowOf(pool).getResourcePlaybacks(R.raw.relax_bird).map { it.rate }.toSet() }
            }

            click("Play")
            compose.onNodeWithText("Choose at least one environment before playing.").assertExists()
            click("Rain")
            click("Add Layer")
            click("Rising")
            click("Play")
            compose.awaitText("MIXER PLAYING")

            // Rain loops at its volume times the master volume (0.30 × 0.58); the master slider comes first.
            val rain = players.single()
            // players.single() above has already asserted that rain is the only MediaPlayer; the
            // bird layer plays through the sound pool.
            assertTrue(rain.isReallyPlaying)
            // 0.30 × 0.58 = 0.174, checked to within 0.001.
            assertEquals(0.30f * 0.58f, rain.leftVolume, 0.001f)
            slide(index = 0, value = 1f)
            // With the master at 1: 0.30 × 1 = 0.30.
            await { rain.leftVolume == 0.30f }
            slide(index = 1, value = 0.5f)
            // The second slider sets rain's own volume: 0.5 × 1 = 0.5.
            await { rain.leftVolume == 0.5f }

            // The mixer thread plays the bird layer's steps; it is stopped before they are read. The
            // rising pattern steps the pitch up, and a lower pitch slows every step down.
            Thread.sleep(300)
            click("Stop")
            Thread.sleep(100)
            // The rising pattern must have played each of these four rates at least once.
            assertTrue(birdRates().containsAll(listOf(1f, 1.122f, 1.26f, 1.498f)))
            // Clearing the record limits the later check to the steps played after the pitch
            // change.
            shadowOf(pool).clearPlayed()
            // SetProgress clamps 1000 to the slider's upper end.
            slide(index = 3, value = 1_000f)
            click("Play")
            Thread.sleep(300)

            // Leaving the mixer stops the engine.
            click("Back")
            compose.awaitText("Recorded Music")
            Thread.sleep(100)
            // Leaving the mixer releases the last MediaPlayer created, so its state is END.
            assertEquals(ShadowMediaPlayer.State.END, players.last().state)
            assertTrue(0.8f in birdRates())
        }
    }
}
