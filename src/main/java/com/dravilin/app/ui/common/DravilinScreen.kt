/*
 * Shared Compose building blocks for Dravilin screens: a lazy screen scaffold, header and info
 * cards, metric tiles, chips and section titles, all drawn from one palette. DravilinLazyScreen
 * stacks an optional header, a spinner and an error card ahead of the caller's own list items.
 * MetricRow passes label/value pairs to MetricCard, which shortens numbers through
 * formatShortValue and shows the full pair in a toast when tapped. Because several palette colours
 * are @Composable getters, any widget that reads them must run inside composition. Two plain
 * string helpers, safeText and resolveGameTitle, turn missing, blank or raw ids into text fit for
 * display.
 */
package com.dravilin.app.ui.common

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Dravilin palette tokens. Light and dark variants follow the system dark theme
// and are read at the moment of composition through @Composable getters.
val dravilinOrange = Color(0xFFEC5B13)
/**
 * These accent colours are fixed constants and look the same in both themes; only the
 * getter-backed colours below change with the theme.
 */
val dravilinGreen = Color(0xFF16A34A)
val dravilinBlue = Color(0xFF2563EB)
val dravilinTeal = Color(0xFF0D9488)

val dravilinBackground: Color @Composable get() = if (isSystemInDarkTheme()) Color(0xFF12122C) else Color(0xFFF8F6F6)
val dravilinText: Color @Composable get() = if (isSystemInDarkTheme()) Color.White else Color(0xFF0F172A)
val dravilinMuted: Color @Composable get() = if (isSystemInDarkTheme()) Color(0xFFBDC3C7) else Color(0xFF64748B)
val dravilinBorder: Color @Composable get() = if (isSystemInDarkTheme()) Color(0xFF2D2D44) else Color(0xFFE2E8F0)
val dravilinCardBg: Color @Composable get() = if (isSystemInDarkTheme()) Color(0xFF1A1A3A) else Color.White

/**
 * Builds the list in a fixed order: header, spinner, error card, the caller's items, then a bottom
 * spacer. Loading and error are independent, so both can show at once, and content() still runs
 * while isLoading is true.
 */
@Composable
fun DravilinLazyScreen(
    title: String,
    subtitle: String,
    isLoading: Boolean = false,
    error: String? = null,
    showHeader: Boolean = true,
    content: LazyListScope.() -> Unit
) {
    // The Surface paints the themed background over the whole screen, including the list's 16dp
    // content padding.
    Surface(modifier = Modifier.fillMaxSize(), color = dravilinBackground) {
        LazyColumn(
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The header is skipped when both strings are empty, even if showHeader is true. If
            // only one string has text, HeaderBlock still draws both, leaving an empty Text line
            // for the other.
            if (showHeader && (title.isNotEmpty() || subtitle.isNotEmpty())) item { HeaderBlock(title, subtitle) }
            if (isLoading) item {
                Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = dravilinOrange)
                }
            }
            // A whitespace-only message such as "  " is hidden, just as null is.
            if (error != null && error.isNotBlank()) {
                item { InfoCard(title = "Connection note", body = error, accent = Color(0xFFB91C1C)) }
            }
            
            // The caller's items share this LazyColumn, so they get the same 16dp padding and 12dp
            // gaps as the header and status items.
            content()
            
            // Adds 72dp of empty scroll room after the last item, on top of the 16dp bottom
            // content padding.
            item { Spacer(modifier = Modifier.height(72.dp)) }
        }
    }
}
/**
 * The header always uses a dark slate gradient with white and light-grey text, whatever the system
 * theme. The card's container is transparent so that the gradient Box paints the whole card inside
 * its rounded shape.
 */
@Composable
fun HeaderBlock(title: String, subtitle: String) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    Brush.horizontalGradient(
                        listOf(
                            Color(0xFF1E293B),
                            Color(0xFF334155)
                        )
                    )
                )
                .padding(18.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Column {
                Text(
                    title,
                    color = Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(6.dp))
                Text(
                    subtitle,
                    color = Color(0xFFCBD5E1),
                    fontSize = 14.sp,
                    lineHeight = 19.sp
                )
            }
        }
    }
}

/**
 * A bordered card with a small coloured dot, a bold title and a muted body, plus an optional
 * trailing slot below the body. The background, border and text colours follow the theme through
 * the palette getters.
 */
@Composable
fun InfoCard(
    title: String,
    body: String,
    modifier: Modifier = Modifier,
    accent: Color = dravilinOrange,
    trailing: (@Composable () -> Unit)? = null
) {
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = dravilinCardBg),
        border = BorderStroke(1.dp, dravilinBorder),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The 999dp corner radius is larger than half of the 10dp size, so the dot is drawn as
            // a circle. The 4dp top padding moves it down from the top edge of the row.
            Box(
                modifier = Modifier
                    .padding(top = 4.dp)
                    .size(10.dp)
                    .background(accent, RoundedCornerShape(999.dp))
            )
            Spacer(Modifier.width(12.dp))
            // With weight(1f) the text column takes all the width left after the dot and spacer,
            // so long bodies wrap instead of pushing the card wider.
            Column(Modifier.weight(1f)) {
                Text(
                    title,
                    color = dravilinText,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    body,
                    color = dravilinMuted,
                    fontSize = 13.sp,
                    lineHeight = 18.sp
                )
                // The trailing content is left-aligned across the full column width and separated
                // from the body by 12dp.
                if (trailing != null) {
                    Spacer(Modifier.height(12.dp))
                    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterStart) { trailing() }
                }
            }
        }
    }
}

/**
 * Short-form number for compact metric displays (1200 -> "1.2k").
 * Values that don't parse as numbers pass through unchanged.
 */
fun formatShortValue(valueStr: String): String {
    // Text that does not parse as a Double is returned as is, for example "N/A" stays "N/A".
    val value = valueStr.toDoubleOrNull() ?: return valueStr
    // toLong cuts off the fraction toward zero, so "1500.7" becomes 1500 and is shown as "1.5k".
    // Negative numbers never reach either threshold, so "-5000" comes back unchanged.
    val safeVal = value.toLong()
    if (safeVal >= 1_000_000) {
        // Integer division keeps one decimal by truncating, not rounding: 1_250_000 gives 12,
        // which becomes 1.2 and "1.2M", while 1_999_999 gives "1.9M". Whole results drop the ".0",
        // so 1_000_000 becomes "1M".
        val mVal = (safeVal / 100_000) / 10.0
        return if (mVal % 1.0 == 0.0) "${mVal.toInt()}M" else "${mVal.toString()}M"
    }
    if (safeVal >= 1_000) {
        // This covers 1_000 to 999_999. For example, 1200 gives 12, which becomes 1.2 and "1.2k";
        // 5000 gives "5k"; and 999_999 gives "999.9k".
        val kVal = (safeVal / 100) / 10.0
        return if (kVal % 1.0 == 0.0) "${kVal.toInt()}k" else "${kVal.toString()}k"
    }
    // Below 1000 the caller's original string is returned, not the parsed number, so "0042" and
    // "999.5" keep their exact form.
    return valueStr
}

@Composable
fun MetricCard(label: String, value: String, modifier: Modifier = Modifier, color: Color = dravilinOrange) {
    // The context is read during composition so the click lambda can show a toast later. The toast
    // shows the raw value, so a tile reading "1.2k" reveals "Score: 1234" when tapped.
    val context = LocalContext.current
    Card(
        modifier = modifier.clickable { Toast.makeText(context, "$label: $value", Toast.LENGTH_SHORT).show() },
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = dravilinCardBg),
        border = BorderStroke(1.dp, dravilinBorder)
    ) {
        Column(Modifier.padding(horizontal = 8.dp, vertical = 10.dp)) {
            Text(
                label,
                color = dravilinMuted,
                fontSize = 11.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(Modifier.height(4.dp))
            // Only the shortened form is displayed, kept to one line and cut with an ellipsis if
            // it is still too wide.
            Text(
                formatShortValue(value),
                color = color,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

@Composable
fun MetricRow(metrics: List<Pair<String, String>>) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Every card has weight(1f), so the cards split the row equally. Colours are picked by
        // label, ignoring case. Other labels cycle by their position in the list: for ["Streak",
        // "Score", "Level"], Streak is red, Score at index 1 is blue and Level at index 2 is
        // green. A fourth unnamed metric at index 3 would be orange again.
        metrics.forEachIndexed { index, pair ->
            MetricCard(
                label = pair.first,
                value = pair.second,
                modifier = Modifier.weight(1f),
                color = when (pair.first.lowercase()) {
                    "streak" -> Color(0xFFEF4444)
                    "yellow" -> Color(0xFFF59E0B)
                    "eq" -> Color(0xFF0EA5E9)
                    "xp" -> Color(0xFF8B5CF6)
                    "blue" -> dravilinBlue
                    "green" -> dravilinGreen
                    else -> when (index % 3) {
                        0 -> dravilinOrange
                        1 -> dravilinBlue
                        else -> dravilinGreen
                    }
                }
            )
        }
    }
}

/**
 * An InfoCard whose dot uses the muted theme colour instead of an accent colour.
 */
@Composable
fun EmptyState(title: String, body: String) {
    InfoCard(title = title, body = body, accent = dravilinMuted)
}

/**
 * The default colour is read at each composition, so it follows the theme unless the caller passes
 * a colour.
 */
@Composable
fun SectionTitle(text: String, color: Color = dravilinText) {
    Text(
        text,
        modifier = Modifier.padding(top = 8.dp, bottom = 2.dp),
        color = color,
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * A small pill that names a status in its colour, on a faint tint of the same colour.
 */
@Composable
fun StatusChip(text: String, color: Color) {
    // The background comes before the padding in the modifier chain, so the 15% tint of the text
    // colour also fills the padding around the text.
    Text(
        text,
        modifier = Modifier
            .background(color.copy(alpha = 0.15f), RoundedCornerShape(999.dp))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        color = color,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * Returns the fallback for null, empty or whitespace-only input. Any other value is returned
 * untrimmed, so " Ann " stays " Ann ".
 */
fun safeText(value: String?, fallback: String) = value?.takeIf { it.isNotBlank() } ?: fallback

/**
 * Maps a game slug or UUID to a display title. Null, blank and unrecognised UUID-shaped ids get
 * the generic title; any other unknown id is turned into title-case words.
 */
fun resolveGameTitle(idOrUuid: String?): String {
    if (idOrUuid.isNullOrBlank()) return "Cognitive Practice Game"
    
    // Trimming lets " zen-pop " match the table. The match itself is exact and case-sensitive, so
    // "Zen-Pop" misses the table and goes to the fallback below.
    val cleanId = idOrUuid.trim()
    // Known slugs and seeded UUIDs map to display titles
    val knownMatch = when (cleanId) {
        "empathy-explorer", "00000000-0000-0000-0000-000000000041" -> "Empathy Explorer"
        "social-diplomat", "00000000-0000-0000-0000-000000000042" -> "Social Diplomat"
        "trigger-tracker", "00000000-0000-0000-0000-000000000043" -> "Trigger Tracker"
        "mood-harmonizer", "00000000-0000-0000-0000-000000000044" -> "Mood Harmonizer"
        "connection-linker", "00000000-0000-0000-0000-000000000045" -> "Connection Linker"
        "ethics-dilemma", "00000000-0000-0000-0000-000000000061" -> "Ethics Dilemma"
        "intention-auditor", "00000000-0000-0000-0000-000000000062" -> "Intention Auditor"
        "pledge-keeper", "00000000-0000-0000-0000-000000000063" -> "Pledge Keeper"
        "consequence-mapper", "00000000-0000-0000-0000-000000000064" -> "Consequence Mapper"
        "virtue-balance", "00000000-0000-0000-0000-000000000065" -> "Virtue Balance"
        "truth-detector", "00000000-0000-0000-0000-000000000066" -> "Truth Detector"

        "feynman-simple", "00000000-0000-0000-0000-000000000021" -> "Feynman Simple"
        "keyword-helper", "00000000-0000-0000-0000-000000000022" -> "Keyword Helper"
        "chunking-quest", "00000000-0000-0000-0000-000000000019" -> "Chunking Quest"
        "reaction-grid", "00000000-0000-0000-0000-000000000071" -> "Reaction Grid"
        "major-phonetics", "00000000-0000-0000-0000-00000000001b" -> "Major Phonetics"
        "acrostic-builder", "00000000-0000-0000-0000-00000000001d" -> "Acrostic Builder"
        "symbol-flash", "00000000-0000-0000-0000-000000000076" -> "Symbol Flash"
        
        "leitner-box", "00000000-0000-0000-0000-000000000025" -> "Leitner Box"
        "number-series", "00000000-0000-0000-0000-000000000031" -> "Number Series"
        "analogy-solver", "00000000-0000-0000-0000-000000000032" -> "Analogy Solver"
        "syllogism-check", "00000000-0000-0000-0000-000000000033" -> "Syllogism Check"
        "coding-decoder", "00000000-0000-0000-0000-000000000034" -> "Coding Decoder"
        "pattern-finder", "00000000-0000-0000-0000-000000000035" -> "Pattern Finder"
        "logical-deduction", "00000000-0000-0000-0000-000000000036" -> "Logical Deduction"
        "matrix-puzzle", "00000000-0000-0000-0000-000000000037" -> "Matrix Puzzle"
        "grid-pathfinding", "00000000-0000-0000-0000-000000000038" -> "Grid Pathfinding"
        "stroop-color", "00000000-0000-0000-0000-0000000000e7" -> "Stroop Color Test"
        "chain-linker", "00000000-0000-0000-0000-00000000001e" -> "Chain Linker"
        "pegword-pegs", "00000000-0000-0000-0000-00000000001a" -> "Pegword Pegs"
        "fading-resonance", "00000000-0000-0000-0000-0000000000d2" -> "Fading Resonance"
        "concept-connector", "00000000-0000-0000-0000-000000000052" -> "Concept Connector"
        "focus-flow", "00000000-0000-0000-0000-000000000014" -> "Focus Flow"
        "interval-trainer", "00000000-0000-0000-0000-000000000018" -> "Interval Trainer"
        "divergent-sparks", "00000000-0000-0000-0000-000000000051" -> "Divergent Sparks"
        "breathing-quest", "00000000-0000-0000-0000-000000000015" -> "Breathing Quest"
        "sensory-anchor", "00000000-0000-0000-0000-000000000024" -> "Sensory Anchor"
        "reaction-speed", "00000000-0000-0000-0000-0000000000e8" -> "Reaction Speed Test"
        "rhyming-hooks", "00000000-0000-0000-0000-00000000002a" -> "Rhyming Hooks"
        "narrative-weaver", "00000000-0000-0000-0000-000000000023",
        "00000000-0000-0000-0000-000000000054" -> "Narrative Weaver"
        "image-prediction", "00000000-0000-0000-0000-0000000000e2" -> "Image Prediction"
        "still-point", "00000000-0000-0000-0000-0000000000d3" -> "Still Point"
        "verbal-recall", "00000000-0000-0000-0000-0000000000e4" -> "Verbal Recall"
        "memory-match", "00000000-0000-0000-0000-000000000012" -> "Memory Match"
        "zen-pop", "00000000-0000-0000-0000-000000000011" -> "Zen Pop"
        "matching-pairs", "00000000-0000-0000-0000-0000000000e6" -> "Matching Pairs"
        "self-connector", "00000000-0000-0000-0000-000000000026" -> "Self Connector"
        "association", "00000000-0000-0000-0000-000000000016" -> "Word Association"
        "concept-mapper", "00000000-0000-0000-0000-00000000001c" -> "Concept Mapper"
        "simon", "simon-colors", "00000000-0000-0000-0000-0000000000e1" -> "Simon Colors"
        "math-rapid", "00000000-0000-0000-0000-0000000000e5" -> "Math Rapid"
        "memory-palace", "00000000-0000-0000-0000-000000000017" -> "Memory Palace"
        "space-between", "00000000-0000-0000-0000-0000000000d5" -> "Space Between"
        "single-flame", "00000000-0000-0000-0000-0000000000d4" -> "Single Flame"
        "dual-coder", "00000000-0000-0000-0000-00000000001f" -> "Dual Coder"
        "dominic-pairs", "00000000-0000-0000-0000-000000000028" -> "Dominic Pairs"
        "pulse-focus", "00000000-0000-0000-0000-0000000000d6" -> "Pulse Focus"
        "pattern-innovator", "00000000-0000-0000-0000-000000000055" -> "Pattern Innovator"
        "acronym-maker", "00000000-0000-0000-0000-000000000029" -> "Acronym Maker"
        "architect-outline", "00000000-0000-0000-0000-000000000053" -> "Architect Outline"
        "number-sequence", "00000000-0000-0000-0000-0000000000e3" -> "Number Sequence"
        "emotion-pattern", "00000000-0000-0000-0000-000000000013" -> "Emotion Pattern"
        "pao-builder", "00000000-0000-0000-0000-000000000027" -> "PAO Builder"
        "breath-turn", "00000000-0000-0000-0000-0000000000d1" -> "Breath Turn"
        "metaphor-builder", "00000000-0000-0000-0000-000000000056" -> "Metaphor Builder"
        "recall-fire", "00000000-0000-0000-0000-000000000020" -> "Recall Fire"
        
        else -> null
    }

    // Several keys can share one title; for example "simon", "simon-colors" and its UUID all give
    // "Simon Colors".
    if (knownMatch != null) return knownMatch

    // Unknown UUIDs get a generic title; other ids are turned into title case words
    val uuidRegex = "^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$".toRegex()
    // The regex accepts either letter case, so an upper-case form of a listed UUID, which misses
    // the exact-match table, still ends up with the generic title here.
    if (cleanId.matches(uuidRegex)) return "Cognitive Practice Game"
    
    // Splits on hyphens, underscores and spaces, then capitalises the first character of each
    // piece and leaves the rest as is: "focus_flow-v2" becomes "Focus Flow V2" and "myGame"
    // becomes "MyGame". Back-to-back separators produce empty pieces, so "a--b" becomes "A  B"
    // with two spaces.
    return cleanId
        .split("-", "_", " ")
        .joinToString(" ") { it.replaceFirstChar { char -> if (char.isLowerCase()) char.titlecase() else char.toString() } }
}
