/*
 * Shows the nature music section as three pages switched by one saved value: a chooser, a
 * recorded-track player and the mixer screen, and each sub-page gets a callback that returns to
 * the chooser. When the recorded page enters composition, it connects a MediaController to
 * NatureMusicPlaybackService. It attaches a player listener that is rebuilt whenever the
 * controller or the view model's track list changes, and it polls the playback position while
 * playing. Its cards read the state holders handed to that listener. A track tap replaces the
 * player's item and starts it, and nothing plays until the controller has connected.
 */
package com.dravilin.app.ui.naturemusic

import android.content.ComponentName
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.NatureMusicTrack
import com.dravilin.app.ui.common.dravilinBorder
import com.dravilin.app.ui.common.dravilinCardBg
import com.dravilin.app.ui.common.dravilinMuted
import com.dravilin.app.ui.common.dravilinText
import kotlinx.coroutines.delay

/**
 * The nature music home: a choice between the recorded tracks and the mixer, each with a way back.
 */
@Composable
fun NatureMusicScreen(viewModel: RecordedMusicViewModel) {
    // rememberSaveable keeps the chosen page across configuration changes, while the recorded
    // page's playback state below uses plain remember and starts over each time that page enters
    // composition.
    var page by rememberSaveable { mutableStateOf(NatureMusicPage.CHOOSE) }
    when (page) {
        NatureMusicPage.CHOOSE -> ChooseNatureMusicPage(
            onRecorded = { page = NatureMusicPage.RECORDED },
            onCreateOwn = { page = NatureMusicPage.CREATE_OWN },
        )
        // Going back from here removes the recorded page from composition, which runs the disposal
        // of its controller and listener effects.
        NatureMusicPage.RECORDED -> RecordedNatureMusicPage(viewModel) { page = NatureMusicPage.CHOOSE }
        NatureMusicPage.CREATE_OWN -> CreateOwnNatureMusicScreen { page = NatureMusicPage.CHOOSE }
    }
}

@Composable
private fun ChooseNatureMusicPage(onRecorded: () -> Unit, onCreateOwn: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text("Nature Music", color = dravilinText, fontSize = 27.sp, fontWeight = FontWeight.ExtraBold)
        Text("Relax with recorded nature sounds or mix your own soundscape.", color = dravilinMuted, fontSize = 14.sp)
        ChoiceCard("Recorded Music", "Play recorded nature soundscapes, one at a time or on loop.", onRecorded)
        ChoiceCard("Create Your Own", "Layer environments, animals, instruments and brainwave tones.", onCreateOwn)
    }
}

@Composable
private fun ChoiceCard(title: String, body: String, onClick: () -> Unit) {
    // The whole card is the click target, not only its text.
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF0E3A30)),
        border = BorderStroke(1.dp, Color(0xFF19745C)),
    ) {
        Column(modifier = Modifier.padding(18.dp)) {
            Text(title, color = Color.White, fontSize = 19.sp, fontWeight = FontWeight.Bold)
            Text(body, color = Color(0xFF6EE7B7), fontSize = 13.sp)
        }
    }
}

/**
 * The recorded tracks, played by [NatureMusicPlaybackService] through a [MediaController], so
 * playback goes on in the service while the screen is away.
 */
@Composable
private fun RecordedNatureMusicPage(viewModel: RecordedMusicViewModel, onBack: () -> Unit) {
    val context = LocalContext.current
    val uiState by viewModel.uiState.collectAsState()
    // Null until the session connects; every player call below goes through player?., so taps made
    // before then do nothing.
    val controller = remember { mutableStateOf<MediaController?>(null) }
    val isPlaying = remember { mutableStateOf(false) }
    val selectedTrackId = remember { mutableStateOf<String?>(null) }
    val currentPositionMs = remember { mutableStateOf(0L) }
    val durationMs = remember { mutableStateOf(0L) }
    val hasPlaybackEnded = remember { mutableStateOf(false) }
    val playbackError = remember { mutableStateOf<String?>(null) }
    val loopCurrentTrack = remember { mutableStateOf(false) }
    val isBuffering = remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }

    // The controller is usable once the session has accepted it; a connection that fails or is
    // released first leaves it null.
    DisposableEffect(Unit) {
        // The token names the playback service's component, so the controller talks to that
        // service's session rather than to a player owned by this screen.
        val token = SessionToken(context, ComponentName(context, NatureMusicPlaybackService::class.java))
        val controllerFuture = MediaController.Builder(context, token).buildAsync()
        // The callback runs on the main thread, so the state write is seen by composition; a get()
        // that throws on a failed or cancelled future is caught and stored as null.
        controllerFuture.addListener(
            { controller.value = runCatching { controllerFuture.get() }.getOrNull() },
            ContextCompat.getMainExecutor(context),
        )
        // The value returned here is the effect's disposal, run when this page leaves composition;
        // it is handed both the pending future and the state holder.
        ControllerReleaser(controllerFuture, controller)
    }
    // Reading the state here makes the connection's arrival recompose the page and restart the two
    // effects keyed on player.
    val player = controller.value
    // A new listener per track list, as the listener reads durations from the list it was given.
    DisposableEffect(player, uiState) {
        // Before the connection there is nothing to listen to, so the effect ends with an empty
        // disposal and runs again once player is set.
        if (player == null) return@DisposableEffect onDispose { }
        // The status, progress, loop label and error text below read the same holders that are
        // passed here, along with uiState and the player itself.
        val listener = RecordedPlayerListener(
            isPlaying, uiState, selectedTrackId, currentPositionMs, durationMs,
            hasPlaybackEnded, playbackError, loopCurrentTrack, player, isBuffering,
        )
        player.addListener(listener)
        // This disposal runs when player or uiState changes, before the next listener is added,
        // and also when the page leaves composition.
        PlayerListenerRemover(player, listener)
    }
    // The player reports no position changes, so it is read while playing.
    LaunchedEffect(player, isPlaying.value) {
        // Each change of isPlaying cancels this loop and starts a new one; when playing stops, the
        // last polled position stays on screen, and while playing the shown time can trail the
        // player by up to 500 ms.
        while (player != null && isPlaying.value) {
            currentPositionMs.value = player.currentPosition
            delay(500)
        }
    }

    // An empty or all-space query trims to "", which every string contains, so all tracks show; a
    // query of " rain " matches a title "Rain Forest" regardless of case.
    val tracks = uiState.tracks.filter {
        it.title.contains(query.trim(), ignoreCase = true) || it.description.contains(query.trim(), ignoreCase = true)
    }
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Button(
            onClick = onBack,
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF334155)),
            content = ComposableSingletonsNatureMusicHomeScreen.backButtonText,
        )
        Text("Recorded Music", color = dravilinText, fontSize = 27.sp, fontWeight = FontWeight.ExtraBold)
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            placeholder = ComposableSingletonsNatureMusicHomeScreen.searchPlaceholder,
            leadingIcon = ComposableSingletonsNatureMusicHomeScreen.searchIcon,
            trailingIcon = if (query.isEmpty()) null else {
                { IconButton(onClick = { query = "" }, content = ComposableSingletonsNatureMusicHomeScreen.clearSearchIcon) }
            },
        )
        if (uiState.isLoading) CircularProgressIndicator(color = Color(0xFF10B981))
        uiState.errorMessage?.let { message ->
            Text(message, color = Color(0xFFDC5A5A), fontSize = 13.sp, fontWeight = FontWeight.Bold)
            // Retrying goes through the view model; the list here changes only when uiState does.
            Button(onClick = { viewModel.loadTracks() }) { Text("Try again") }
        }
        playbackError.value?.let { Text(it, color = Color(0xFFDC5A5A), fontSize = 13.sp) }

        // The selected track is looked up in the unfiltered list, so its card stays while a search
        // hides that track, and it is absent when no id is selected or the id is not in the list.
        // The loop button flips the player's repeat mode based on loopCurrentTrack, which this
        // page never writes itself.
        uiState.tracks.firstOrNull { it.id == selectedTrackId.value }?.let { track ->
            NowPlayingCard(
                track = track,
                status = when {
                    // The first true flag wins, so buffering while isPlaying is also true shows
                    // "Buffering...", and an ended track shows "Finished" ahead of "Playing".
                    isBuffering.value -> "Buffering..."
                    hasPlaybackEnded.value -> "Finished"
                    isPlaying.value -> "Playing"
                    else -> "Stopped"
                },
                progress = "${formatTime(currentPositionMs.value)} / ${formatTime(durationMs.value)}",
                loop = loopCurrentTrack.value,
                onStop = { player?.stop() },
                onLoop = { player?.repeatMode = if (loopCurrentTrack.value) Player.REPEAT_MODE_OFF else Player.REPEAT_MODE_ONE },
            )
        }
        // Requiring no load and no error keeps this line from appearing next to the spinner or the
        // error text; it also shows for an empty track list with no query.
        if (!uiState.isLoading && uiState.errorMessage == null && tracks.isEmpty()) {
            Text("No music matches your search.", color = dravilinMuted, fontSize = 13.sp)
        }
        // A track counts as playing only while the player plays and its id is the selected one, so
        // a stopped or finished selection shows a plain "Play".
        tracks.forEach { track ->
            TrackCard(track, playing = isPlaying.value && track.id == selectedTrackId.value) {
                // setMediaItem replaces whatever the player held, so tapping another track
                // switches to it; the media id is the track id, and the URI comes from
                // RetrofitClient.resolveApiUrl.
                player?.run {
                    setMediaItem(
                        MediaItem.Builder()
                            .setMediaId(track.id)
                            .setUri(RetrofitClient.resolveApiUrl(track.url))
                            .setMediaMetadata(MediaMetadata.Builder().setTitle(track.title).build())
                            .build()
                    )
                    // prepare() loads the new item before play() starts it; because the item is
                    // set again, tapping the current track restarts it from the beginning.
                    prepare()
                    play()
                }
            }
        }
    }
}

@Composable
private fun NowPlayingCard(
    track: NatureMusicTrack,
    status: String,
    progress: String,
    loop: Boolean,
    onStop: () -> Unit,
    onLoop: () -> Unit,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF0E3A30)),
        border = BorderStroke(1.dp, Color(0xFF19745C)),
    ) {
        Column(modifier = Modifier.padding(18.dp)) {
            // The status word is shown in capitals, so "Buffering..." appears as "BUFFERING...".
            Text(status.uppercase(), color = Color(0xFF6EE7B7), fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Text(track.title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Text(progress, color = Color.White, fontSize = 13.sp)
            Spacer(modifier = Modifier.height(10.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(
                    onClick = onStop,
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFDC5A5A)),
                    content = ComposableSingletonsNatureMusicHomeScreen.stopButtonText,
                )
                // The loop button's color and label follow the loop flag it was given, not the
                // player's repeat mode directly.
                Button(
                    onClick = onLoop,
                    colors = ButtonDefaults.buttonColors(containerColor = if (loop) Color(0xFF10B981) else Color(0xFF334155)),
                ) { Text(if (loop) "Loop: On" else "Loop: Off", color = Color.White, fontWeight = FontWeight.Bold) }
            }
        }
    }
}

@Composable
private fun TrackCard(track: NatureMusicTrack, playing: Boolean, onPlay: () -> Unit) {
    // The border changes color only for the track marked as playing.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = dravilinCardBg),
        border = BorderStroke(1.dp, if (playing) Color(0xFF10B981) else dravilinBorder),
    ) {
        Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(track.title, color = dravilinText, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                // A blank description is left out instead of drawing an empty line.
                if (track.description.isNotBlank()) Text(track.description, color = dravilinMuted, fontSize = 12.sp)
                // The track's length in seconds is turned into ms for formatTime, so 600 seconds
                // shows "10:00".
                Text(formatTime(track.durationSeconds * 1000L), color = dravilinMuted, fontSize = 12.sp)
            }
            Button(onClick = onPlay, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF10B981))) {
                Text(if (playing) "Playing" else "Play", color = Color.White, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/** 95000 ms shows "1:35". */
private fun formatTime(ms: Long): String {
    // A negative time is clamped to zero and shows "0:00"; minutes are not folded into hours, so
    // 3725000 ms shows "62:05".
    val seconds = (ms / 1000).coerceAtLeast(0)
    return "%d:%02d".format(seconds / 60, seconds % 60)
}
