/*
 * Builds a nature-sound mixer in Compose and hosts a Compose screen inside a Fragment.
 * CreateOwnNatureMusicScreen holds every tunable value in immutable maps keyed by track id or by
 * layer id such as "bird#2". It rebuilds the list of NatureMixerTrack values on each recomposition
 * and hands the resulting NatureMixerConfig to a NatureMusicEngine whenever the play flag or the
 * config changes. MixerTrackControl only renders one track card and reports slider and button
 * input through callbacks. The screen answers those callbacks by replacing whole maps, so Compose
 * sees a new value. Playback may only start while at least one environment track is selected.
 */
package com.dravilin.app.ui.naturemusic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderColors
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.dravilin.app.ui.common.dravilinBackground
import com.dravilin.app.ui.common.dravilinBorder
import com.dravilin.app.ui.common.dravilinCardBg
import com.dravilin.app.ui.common.dravilinMuted
import com.dravilin.app.ui.common.dravilinText
import com.dravilin.app.utils.NatureMixerConfig
import com.dravilin.app.utils.NatureMixerTrack
import com.dravilin.app.utils.NatureMusicEngine
import kotlin.math.roundToInt

/**
 * Each onCreateView builds a new ComposeView that renders NatureMusicScreen on the app background
 * inside MaterialTheme, passing it the fragment-scoped view model.
 */
class NatureMusicFragment : Fragment() {
    /**
     * viewModels() scopes the view model to this fragment, so every ComposeView this fragment
     * creates gets the same instance until the fragment itself is destroyed.
     */
    private val recordedMusicViewModel: RecordedMusicViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = ComposeView(requireContext()).apply {
        setContent {
            MaterialTheme {
                Surface(modifier = Modifier.fillMaxSize(), color = dravilinBackground) {
                    NatureMusicScreen(recordedMusicViewModel)
                }
            }
        }
    }
}

/**
 * Fixed catalogue of mixer tracks; list order sets both the on-screen order inside each category
 * and the order of tracks in the config. Every default frequency lies inside its range, e.g. alpha
 * 10 Hz in 8..13. Every default note duration is shorter than its repeat interval, and every
 * default repeat interval lies inside the 0.75..12 s repeat slider. Brainwave entries pass their
 * range positionally and label the slider as a beat frequency.
 */
private val mixerTracks = listOf(
    MixerTrackDefinition("wind", "Wind", MixerCategory.ENVIRONMENT, 0.32f, 0f),
    MixerTrackDefinition("rain", "Rain", MixerCategory.ENVIRONMENT, 0.30f, 0f),
    MixerTrackDefinition("ocean", "Ocean Waves", MixerCategory.ENVIRONMENT, 0.34f, 0f),
    MixerTrackDefinition("forest", "Forest Air", MixerCategory.ENVIRONMENT, 0.30f, 0f),
    MixerTrackDefinition(
        "bird", "Bird Song", MixerCategory.ANIMAL, 0.42f, 1_250f,
        frequencyRange = 700f..2_200f, defaultRepeatSeconds = 5.5f, defaultNoteDurationSeconds = 0.48f
    ),
    MixerTrackDefinition(
        "cat", "Cat Call", MixerCategory.ANIMAL, 0.40f, 420f,
        frequencyRange = 220f..650f, defaultRepeatSeconds = 8.0f, defaultNoteDurationSeconds = 0.90f
    ),
    MixerTrackDefinition(
        "crickets", "Crickets", MixerCategory.ANIMAL, 0.34f, 3_200f,
        frequencyRange = 1_800f..4_800f, defaultRepeatSeconds = 1.6f, defaultNoteDurationSeconds = 0.35f
    ),
    MixerTrackDefinition(
        "owl", "Owl", MixerCategory.ANIMAL, 0.40f, 260f,
        frequencyRange = 140f..420f, defaultRepeatSeconds = 9.0f, defaultNoteDurationSeconds = 1.15f
    ),
    MixerTrackDefinition(
        "sitar", "Sitar", MixerCategory.INSTRUMENT, 0.34f, 220f,
        frequencyRange = 130f..440f, defaultRepeatSeconds = 2.8f, defaultNoteDurationSeconds = 1.20f
    ),
    MixerTrackDefinition(
        "flute", "Flute", MixerCategory.INSTRUMENT, 0.32f, 440f,
        frequencyRange = 220f..880f, defaultRepeatSeconds = 3.4f, defaultNoteDurationSeconds = 2.20f
    ),
    MixerTrackDefinition(
        "piano", "Soft Piano", MixerCategory.INSTRUMENT, 0.32f, 261.63f,
        frequencyRange = 130f..523f, defaultRepeatSeconds = 3.2f, defaultNoteDurationSeconds = 1.10f
    ),
    MixerTrackDefinition(
        "drums", "Soft Drums", MixerCategory.INSTRUMENT, 0.26f, 80f,
        frequencyRange = 50f..160f, defaultRepeatSeconds = 2.2f, defaultNoteDurationSeconds = 0.55f
    ),
    MixerTrackDefinition("delta", "Delta", MixerCategory.BRAINWAVE, 0.22f, 2f, 0.5f..4f, frequencyLabel = "Beat frequency"),
    MixerTrackDefinition("theta", "Theta", MixerCategory.BRAINWAVE, 0.22f, 6f, 4f..8f, frequencyLabel = "Beat frequency"),
    MixerTrackDefinition("alpha", "Alpha", MixerCategory.BRAINWAVE, 0.22f, 10f, 8f..13f, frequencyLabel = "Beat frequency"),
    MixerTrackDefinition("beta", "Beta", MixerCategory.BRAINWAVE, 0.18f, 20f, 13f..30f, frequencyLabel = "Beat frequency"),
    MixerTrackDefinition("gamma", "Gamma", MixerCategory.BRAINWAVE, 0.16f, 40f, 30f..80f, frequencyLabel = "Beat frequency")
)

/**
 * Mixer screen where environment and brainwave tracks are switched on or off whole. Animal and
 * instrument tracks only sound through up to four duplicated layers, each with its own volume,
 * pitch and sequencer settings. onBack is only wired to the Back button, while leaving composition
 * is what stops the engine.
 */
@Composable
fun CreateOwnNatureMusicScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // remember keeps one engine across recompositions; it is stopped both by the LaunchedEffect
    // below and when the screen leaves composition.
    val engine = remember { NatureMusicEngine(context) }

    // Only the environment and brainwave toggle writes this set, so it never holds an animal or
    // instrument id; those sounds reach the mixer solely through duplicatedLayers.
    var selectedIds by remember { mutableStateOf(setOf<String>()) }
    // Maps each animal and instrument id to its ordered list of layer ids, each list starting
    // empty; these lists decide which layer settings below are in use.
    var duplicatedLayers by remember {
        mutableStateOf(
            mixerTracks
                .filter { it.category == MixerCategory.ANIMAL || it.category == MixerCategory.INSTRUMENT }
                .associate { it.id to emptyList<String>() }
        )
    }
    // These maps start with one default per catalogue id and gain entries keyed by layer id when a
    // layer is added; every read falls back to the definition's default when a key is missing.
    var volumes by remember { mutableStateOf(mixerTracks.associate { it.id to it.defaultVolume }) }
    var frequencies by remember { mutableStateOf(mixerTracks.associate { it.id to it.defaultFrequency }) }
    var repeatSeconds by remember { mutableStateOf(mixerTracks.associate { it.id to it.defaultRepeatSeconds }) }
    var noteDurations by remember { mutableStateOf(mixerTracks.associate { it.id to it.defaultNoteDurationSeconds }) }
    var notePatterns by remember { mutableStateOf(mixerTracks.associate { it.id to NotePattern.STEADY }) }
    // Only layers ever get a start offset; base tracks are built without one.
    var startOffsets by remember { mutableStateOf<Map<String, Float>>(emptyMap()) }
    // Overall gain for the whole mix, edited by a 0..1 slider and shown as a percentage.
    var masterVolume by remember { mutableStateOf(0.58f) }
    var isPlaying by remember { mutableStateOf(false) }
    // Red notice under the master slider; null hides it, and starting or stopping from the Play
    // button clears it.
    var validationMessage by remember { mutableStateOf<String?>(null) }

    // Filtering the catalogue rather than the set keeps selected tracks in catalogue order,
    // whatever order they were toggled on in.
    val selectedTracks = mixerTracks.filter { it.id in selectedIds }
    // One mixer track per selected environment or brainwave id, built from the current map values;
    // no soundId or start offset is passed, so NatureMixerTrack's own defaults apply for both.
    val baseTracks = selectedTracks.map { definition ->
        NatureMixerTrack(
            id = definition.id,
            volume = volumes[definition.id] ?: definition.defaultVolume,
            frequency = frequencies[definition.id] ?: definition.defaultFrequency,
            repeatIntervalSeconds = repeatSeconds[definition.id] ?: definition.defaultRepeatSeconds,
            noteDurationSeconds = noteDurations[definition.id] ?: definition.defaultNoteDurationSeconds,
            notePattern = notePatterns[definition.id]?.multipliers ?: NotePattern.STEADY.multipliers
        )
    }
    // One mixer track per duplicated layer, where the layer id (for example "owl#2") identifies
    // the track and soundId names the catalogue sound it copies. Settings are looked up by layer
    // id, with the definition's defaults as fallback. Layers removed from duplicatedLayers drop
    // out here even though their map entries remain.
    val layerTracks = mixerTracks
        .filter { it.category == MixerCategory.ANIMAL || it.category == MixerCategory.INSTRUMENT }
        .flatMap { definition ->
            duplicatedLayers[definition.id].orEmpty().map { layerId ->
                NatureMixerTrack(
                    id = layerId,
                    soundId = definition.id,
                    volume = volumes[layerId] ?: definition.defaultVolume,
                    frequency = frequencies[layerId] ?: definition.defaultFrequency,
                    repeatIntervalSeconds = repeatSeconds[layerId] ?: definition.defaultRepeatSeconds,
                    noteDurationSeconds = noteDurations[layerId] ?: definition.defaultNoteDurationSeconds,
                    notePattern = notePatterns[layerId]?.multipliers ?: NotePattern.STEADY.multipliers,
                    startOffsetSeconds = startOffsets[layerId] ?: 0f
                )
            }
        }
    // Counts base tracks plus layers, e.g. wind and alpha selected together with two bird layers
    // gives 4 active layers.
    val activeLayerCount = baseTracks.size + layerTracks.size
    // A new config is built on every recomposition, so any slider move produces a new config value
    // for the effect keys below.
    val config = NatureMixerConfig((baseTracks + layerTracks), masterVolume)

    // Relaunches whenever isPlaying or config changes by equals, cancelling the previous run.
    // While playing, each relaunch calls play and then update with the current config; when the
    // flag turns false the engine is stopped.
    LaunchedEffect(isPlaying, config) {
        if (isPlaying) {
            engine.play(config)
            engine.update(config)
        } else {
            engine.stop()
        }
    }
    // Keyed on Unit, so it runs once; onDispose stops the engine when this screen leaves
    // composition, whatever the play flag says.
    DisposableEffect(Unit) {
        onDispose { engine.stop() }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 20.dp)
    ) {
        Button(
            onClick = onBack,
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF334155))
        ) { Text("Back") }
        Spacer(modifier = Modifier.height(16.dp))
        Text("Create Your Own", color = dravilinText, fontSize = 27.sp, fontWeight = FontWeight.ExtraBold)
        Spacer(modifier = Modifier.height(6.dp))
        Text(
            "Create a personal soundscape. Every selected layer plays at the same time.",
            color = dravilinMuted, fontSize = 14.sp, lineHeight = 20.sp
        )

        Spacer(modifier = Modifier.height(18.dp))
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xFF0E3A30)),
            border = BorderStroke(1.dp, Color(0xFF19745C))
        ) {
            Column(modifier = Modifier.padding(18.dp)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column {
                        Text(
                            if (isPlaying) "MIXER PLAYING" else "MIXER READY",
                            color = Color(0xFF6EE7B7), fontSize = 13.sp, fontWeight = FontWeight.Bold
                        )
                        Text("$activeLayerCount active layers", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    }
                    // Stopping always succeeds and clears the notice. Starting requires at least
                    // one selected ENVIRONMENT id; otherwise playback stays off and a notice
                    // explains why. Brainwave tracks or layers alone never start playback.
                    Button(
                        onClick = {
                            if (isPlaying) {
                                isPlaying = false
                                validationMessage = null
                            } else if (mixerTracks.any { it.category == MixerCategory.ENVIRONMENT && it.id in selectedIds }) {
                                validationMessage = null
                                isPlaying = true
                            } else {
                                validationMessage = "Choose at least one environment before playing."
                            }
                        },
                        colors = ButtonDefaults.buttonColors(
                            containerColor = if (isPlaying) Color(0xFFDC5A5A) else Color(0xFF10B981)
                        )
                    ) { Text(if (isPlaying) "Stop" else "Play", color = Color.White, fontWeight = FontWeight.Bold) }
                }

                Spacer(modifier = Modifier.height(14.dp))
                // Shown as a rounded percentage, e.g. the default 0.58 reads 58%.
                Text("Master volume ${(masterVolume * 100).roundToInt()}%", color = Color.White, fontSize = 13.sp)
                Slider(
                    value = masterVolume,
                    onValueChange = { masterVolume = it },
                    valueRange = 0f..1f,
                    colors = natureSliderColors()
                )
                validationMessage?.let {
                    Text(it, color = Color(0xFFFCA5A5), fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
            }
        }

        // Sections follow the declaration order of MixerCategory entries, each listing only its
        // own catalogue entries.
        MixerCategory.entries.forEach { category ->
            Spacer(modifier = Modifier.height(24.dp))
            Text(category.title, color = dravilinText, fontSize = 19.sp, fontWeight = FontWeight.Bold)
            Text(category.instruction, color = dravilinMuted, fontSize = 12.sp)
            Spacer(modifier = Modifier.height(10.dp))
            // Animal and instrument definitions get a layer card with an Add Layer button;
            // environment and brainwave definitions get one toggleable track card.
            mixerTracks.filter { it.category == category }.forEach { definition ->
                if (definition.category == MixerCategory.ANIMAL || definition.category == MixerCategory.INSTRUMENT) {
                    val layers = duplicatedLayers[definition.id].orEmpty()
                    // The border turns green once the sound has at least one layer, marking it as
                    // part of the mix.
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(14.dp),
                        colors = CardDefaults.cardColors(containerColor = dravilinCardBg),
                        border = BorderStroke(1.dp, if (layers.isNotEmpty()) Color(0xFF10B981) else dravilinBorder)
                    ) {
                        Column(modifier = Modifier.padding(12.dp)) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Column {
                                    Text(definition.title, color = dravilinText, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                                    // The limit of four layers is enforced both by the check in
                                    // onClick and by disabling the button once four exist.
                                    Text("${layers.size}/4 layers", color = dravilinMuted, fontSize = 11.sp)
                                }
                                Button(
                                    onClick = {
                                        if (layers.size < 4) {
                                            // Picks the lowest unused number in 1..7. With at most
                                            // three layers present the pick is never above 4, so
                                            // first always finds one and only the first four
                                            // multipliers are reachable.
                                            val number = (1..7).first { "${definition.id}#$it" !in layers }
                                            val layerId = "${definition.id}#$number"
                                            // Each layer number picks its own pitch step above the source frequency
                                            val harmonicMultipliers = listOf(1f, 1.122f, 1.26f, 1.335f, 1.498f, 1.682f, 2f)
                                            // Appending keeps insertion order, so a reused number
                                            // goes to the end, e.g. removing #2 from [#1, #2, #3]
                                            // and adding again gives [#1, #3, #2].
                                            duplicatedLayers = duplicatedLayers + (definition.id to layers + layerId)
                                            // Every per-layer map gets a fresh entry even when a
                                            // removed layer's number is reused, so a re-added
                                            // layer starts from defaults rather than its old
                                            // settings.
                                            volumes = volumes + (layerId to definition.defaultVolume)
                                            // Pitch is the source default times the step for this
                                            // layer number, e.g. Bird Song layer #1 keeps 1,250 Hz
                                            // while layer #2 gets 1,250 × 1.122 = 1,402.5 Hz.
                                            frequencies = frequencies + (layerId to definition.defaultFrequency * harmonicMultipliers[number - 1])
                                            repeatSeconds = repeatSeconds + (layerId to definition.defaultRepeatSeconds)
                                            noteDurations = noteDurations + (layerId to definition.defaultNoteDurationSeconds)
                                            notePatterns = notePatterns + (layerId to NotePattern.STEADY)
                                            // Staggers layer starts by half a second per number:
                                            // #1 at 0 s, #2 at 0.5 s, #3 at 1.0 s, #4 at 1.5 s.
                                            startOffsets = startOffsets + (layerId to (number - 1) * 0.5f)
                                        }
                                    },
                                    enabled = layers.size < 4,
                                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF10B981))
                                ) { Text(if (layers.size < 4) "Add Layer" else "4 Max", color = Color.White, fontSize = 11.sp) }
                            }
                            // Titles follow list position, not the number inside the id, so after
                            // the reorder above "bird#2" is shown as Layer 3.
                            layers.forEachIndexed { index, layerId ->
                                Spacer(modifier = Modifier.height(9.dp))
                                // Read once here so the same values feed both the repeat slider
                                // and the note-duration slider.
                                val repeat = repeatSeconds[layerId] ?: definition.defaultRepeatSeconds
                                val note = noteDurations[layerId] ?: definition.defaultNoteDurationSeconds
                                // Layer controls are always shown as selected with a REMOVE badge,
                                // and tapping the header only drops the layer id from the list.
                                // Changing the repeat interval also shortens the note duration
                                // when it would exceed the new interval, e.g. a 1.2 s note becomes
                                // 0.9 s when repeat is dragged to 0.9 s.
                                MixerTrackControl(
                                    definition = definition,
                                    displayTitle = "Layer ${index + 1}",
                                    isRemovableLayer = true,
                                    selected = true,
                                    volume = volumes[layerId] ?: definition.defaultVolume,
                                    frequency = frequencies[layerId] ?: definition.defaultFrequency,
                                    repeatSeconds = repeat,
                                    noteDurationSeconds = note,
                                    notePattern = notePatterns[layerId] ?: NotePattern.STEADY,
                                    startOffsetSeconds = startOffsets[layerId] ?: 0f,
                                    onToggle = {
                                        duplicatedLayers = duplicatedLayers + (definition.id to layers.filterNot { it == layerId })
                                    },
                                    onVolumeChange = { volumes = volumes + (layerId to it) },
                                    onFrequencyChange = { frequencies = frequencies + (layerId to it) },
                                    onRepeatSecondsChange = { newRepeat ->
                                        repeatSeconds = repeatSeconds + (layerId to newRepeat)
                                        val currentNote = noteDurations[layerId] ?: definition.defaultNoteDurationSeconds
                                        if (currentNote > newRepeat) noteDurations = noteDurations + (layerId to newRepeat)
                                    },
                                    onNoteDurationChange = { noteDurations = noteDurations + (layerId to it) },
                                    onNotePatternChange = { notePatterns = notePatterns + (layerId to it) },
                                    onStartOffsetChange = { startOffsets = startOffsets + (layerId to it) }
                                )
                            }
                        }
                    }
                } else {
                    // Environment and brainwave cards reflect membership in selectedIds.
                    val selected = definition.id in selectedIds
                    // Sequencer callbacks are no-ops here because MixerTrackControl only shows the
                    // sequencer for animal and instrument tracks, and those never reach this
                    // branch.
                    MixerTrackControl(
                        definition = definition,
                        selected = selected,
                        volume = volumes[definition.id] ?: definition.defaultVolume,
                        frequency = frequencies[definition.id] ?: definition.defaultFrequency,
                        repeatSeconds = repeatSeconds[definition.id] ?: definition.defaultRepeatSeconds,
                        noteDurationSeconds = noteDurations[definition.id] ?: definition.defaultNoteDurationSeconds,
                        notePattern = notePatterns[definition.id] ?: NotePattern.STEADY,
                        startOffsetSeconds = 0f,
                        onToggle = {
                            selectedIds = if (selected) selectedIds - definition.id else selectedIds + definition.id
                            if (isPlaying && mixerTracks.none { it.category == MixerCategory.ENVIRONMENT && it.id in selectedIds }) {
                                // Runs after selectedIds has been updated, so removing the last
                                // environment while playing turns playback off and tells the user
                                // why; the LaunchedEffect then stops the engine.
                                isPlaying = false
                                validationMessage = "The mixer stopped because no environment is selected."
                            }
                        },
                        onVolumeChange = { volumes = volumes + (definition.id to it) },
                        onFrequencyChange = { frequencies = frequencies + (definition.id to it) },
                        onRepeatSecondsChange = {},
                        onNoteDurationChange = {},
                        onNotePatternChange = {},
                        onStartOffsetChange = {}
                    )
                }
                Spacer(modifier = Modifier.height(9.dp))
            }
        }

        Spacer(modifier = Modifier.height(20.dp))
        Text(
            "Keep the volume comfortable. Brainwave tones are an audio experience, not medical treatment.",
            color = dravilinMuted,
            fontSize = 11.sp,
            lineHeight = 16.sp
        )
        Spacer(modifier = Modifier.height(28.dp))
    }
}

/**
 * Renders one track card from the values passed in and keeps no state of its own; every change
 * goes out through a callback, so the caller decides how to store it. displayTitle and
 * isRemovableLayer let the same card serve as a layer row.
 */
@Composable
private fun MixerTrackControl(
    definition: MixerTrackDefinition,
    displayTitle: String = definition.title,
    isRemovableLayer: Boolean = false,
    selected: Boolean,
    volume: Float,
    frequency: Float,
    repeatSeconds: Float,
    noteDurationSeconds: Float,
    notePattern: NotePattern,
    startOffsetSeconds: Float,
    onToggle: () -> Unit,
    onVolumeChange: (Float) -> Unit,
    onFrequencyChange: (Float) -> Unit,
    onRepeatSecondsChange: (Float) -> Unit,
    onNoteDurationChange: (Float) -> Unit,
    onNotePatternChange: (NotePattern) -> Unit,
    onStartOffsetChange: (Float) -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = if (selected) Color(0xFF123B31) else dravilinCardBg),
        border = BorderStroke(1.dp, if (selected) Color(0xFF10B981) else dravilinBorder)
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            // The whole header row is the tap target for onToggle, both for switching a track and
            // for removing a layer.
            Row(
                modifier = Modifier.fillMaxWidth().clickable(onClick = onToggle),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(displayTitle, color = dravilinText, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Box(
                    modifier = Modifier
                        .background(
                            if (selected) Color(0xFF10B981) else Color(0xFF475569),
                            CircleShape
                        )
                        .padding(horizontal = 12.dp, vertical = 6.dp)
                ) {
                    // Removable layers always show REMOVE, since that case is checked before
                    // selected; otherwise the badge shows ON or ADD.
                    Text(
                        when {
                            isRemovableLayer -> "REMOVE"
                            selected -> "ON"
                            else -> "ADD"
                        },
                        color = Color.White,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // Unselected cards show only the header; the sliders appear once the track is
            // selected.
            if (selected) {
                Spacer(modifier = Modifier.height(8.dp))
                Text("Volume ${(volume * 100).roundToInt()}%", color = dravilinMuted, fontSize = 12.sp)
                Slider(
                    value = volume,
                    onValueChange = onVolumeChange,
                    valueRange = 0f..1f,
                    colors = natureSliderColors()
                )
                // The frequency slider appears only when the definition has a range, and its label
                // goes through formatFrequency.
                definition.frequencyRange?.let { range ->
                    Text(
                        "${definition.frequencyLabel} ${formatFrequency(frequency)} Hz",
                        color = dravilinMuted,
                        fontSize = 12.sp
                    )
                    Slider(
                        value = frequency,
                        onValueChange = onFrequencyChange,
                        valueRange = range,
                        colors = natureSliderColors()
                    )
                }
                // The sequencer section applies only to animal and instrument sounds.
                if (definition.category == MixerCategory.ANIMAL || definition.category == MixerCategory.INSTRUMENT) {
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        "SEQUENCER",
                        color = Color(0xFF6EE7B7),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    Text(
                        "Start offset ${formatSeconds(startOffsetSeconds)} seconds",
                        color = dravilinMuted,
                        fontSize = 12.sp
                    )
                    // Offsets can be set anywhere in 0..8 s, beyond the 0..1.5 s that new layers
                    // start with.
                    Slider(
                        value = startOffsetSeconds,
                        onValueChange = onStartOffsetChange,
                        valueRange = 0f..8f,
                        colors = natureSliderColors()
                    )
                    Text("Repeat every ${formatSeconds(repeatSeconds)} seconds", color = dravilinMuted, fontSize = 12.sp)
                    // Repeat interval is limited to 0.75..12 s, and its value also caps the
                    // note-duration slider below.
                    Slider(
                        value = repeatSeconds,
                        onValueChange = onRepeatSecondsChange,
                        valueRange = 0.75f..12f,
                        colors = natureSliderColors()
                    )
                    Text("Each sound plays for ${formatSeconds(noteDurationSeconds)} seconds", color = dravilinMuted, fontSize = 12.sp)
                    // The value is capped at the repeat interval and the range ends at it, e.g.
                    // repeat 0.75 gives 0.1..0.75. coerceAtLeast(0.11f) keeps the upper bound
                    // above the 0.1 lower bound, so the range is never empty or reversed.
                    Slider(
                        value = noteDurationSeconds.coerceAtMost(repeatSeconds),
                        onValueChange = onNoteDurationChange,
                        valueRange = 0.1f..repeatSeconds.coerceAtLeast(0.11f),
                        colors = natureSliderColors()
                    )
                    Text("Four-step note pattern", color = dravilinMuted, fontSize = 12.sp)
                    Spacer(modifier = Modifier.height(7.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // One equally weighted button per NotePattern in enum order, with the
                        // current pattern highlighted green.
                        NotePattern.entries.forEach { pattern ->
                            Button(
                                onClick = { onNotePatternChange(pattern) },
                                modifier = Modifier.weight(1f),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = if (notePattern == pattern) Color(0xFF10B981) else Color(0xFF334155)
                                ),
                                contentPadding = PaddingValues(horizontal = 2.dp, vertical = 7.dp)
                            ) { Text(pattern.label, color = Color.White, fontSize = 10.sp) }
                        }
                    }
                    Spacer(modifier = Modifier.height(5.dp))
                    // The when covers every NotePattern entry, so adding an entry needs a new
                    // description here before this compiles.
                    Text(
                        when (notePattern) {
                            NotePattern.STEADY -> "Repeats the same note four times."
                            NotePattern.RISING -> "Moves upward through four notes."
                            NotePattern.FALLING -> "Moves downward through four notes."
                            NotePattern.BAND -> "Root, fifth, third, then high root."
                        },
                        color = dravilinMuted,
                        fontSize = 11.sp
                    )
                }
            }
        }
    }
}

/**
 * Green slider palette shared by every slider on this screen; it has no visibility modifier, so it
 * is callable outside this file.
 */
@Composable
fun natureSliderColors(): SliderColors = SliderDefaults.colors(
    thumbColor = Color(0xFF10B981),
    activeTrackColor = Color(0xFF10B981),
    inactiveTrackColor = Color(0xFF31584D)
)

/**
 * Values below 20 keep one decimal, so beat frequencies read like 0.5 or 10.0, while audible
 * values are rounded, e.g. 261.63 shows as 262. String.format uses the default locale, so the
 * decimal separator follows it.
 */
private fun formatFrequency(value: Float): String =
    if (value < 20f) "%.1f".format(value) else value.roundToInt().toString()

/**
 * Always one decimal, e.g. 5.5 or 0.5, formatted with the default locale.
 */
private fun formatSeconds(value: Float): String =
    "%.1f".format(value)
