/*
 * Builds a Compose screen for browsing lesson pathways by tier (EQ, IQ or PQ), each tier with its
 * own row of mode chips. The fragment's view is a ComposeView whose content root holds all screen
 * state in `remember` slots: the tier, search text, the per-tier mode choices, the user's lessons,
 * a status message and several flags. A local `LazyListScope` extension, `journeyItems`, turns
 * state holders passed in as `MutableState` into list entries. Those entries are a header block
 * with tabs, chips and a search field, then a metrics row, an optional status card, an optional IQ
 * gate card, and finally an empty state or the lessons sorted by id. Clicks in the header write
 * straight to the holders and clear the search text, so the next recomposition redraws the
 * selection.
 */
package com.dravilin.app.ui.journey

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.dravilin.app.network.models.Lesson
import com.dravilin.app.network.models.UserLesson
import com.dravilin.app.ui.common.EmptyState
import com.dravilin.app.ui.common.InfoCard
import com.dravilin.app.ui.common.MetricRow
import com.dravilin.app.ui.common.dravilinBorder
import com.dravilin.app.ui.common.dravilinCardBg
import com.dravilin.app.ui.common.dravilinMuted
import com.dravilin.app.ui.common.dravilinOrange
import com.dravilin.app.ui.common.dravilinText
import kotlinx.coroutines.CoroutineScope

/**
 * Declares no properties of its own; everything the screen tracks lives inside the Compose content
 * set up in onCreateView.
 */
class JourneyFragment : Fragment() {

    /**
     * Returns a fresh ComposeView each time the view is created, using requireContext(), which
     * throws unless the fragment is attached; during onCreateView it always is.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = ComposeView(requireContext()).apply {
        // This lambda is the root of the composition, so every `remember` below belongs to this
        // ComposeView's composition and is lost when that composition is disposed.
        setContent {
            // The tier is a plain string compared by exact equality with "EQ", "IQ" and "PQ"
            // further down; any other value would leave all three tabs outlined and show no mode
            // row.
            var tier by remember { mutableStateOf("EQ") }
            // Search text starts empty, and every tab or chip click below resets it to "", so a
            // query never carries over to a newly chosen tier or mode.
            var search by remember { mutableStateOf("") }

            // EQ sub-mode hierarchy state
            var eqSubCategory by remember { mutableStateOf("Foundation") }
            // The default "Transition Mode" matches one of the five EQ chip labels, so that chip
            // shows as selected on first display.
            var eqFocusMode by remember { mutableStateOf("Transition Mode") }

            // IQ sub-mode hierarchy state
            var iqCognitiveMode by remember { mutableStateOf("Builder Mode") }

            // PQ sub-mode hierarchy state
            var pqPhysicalMode by remember { mutableStateOf("Forge Mode") }

            // Action/enrollment state
            var userLessons by remember { mutableStateOf<List<UserLesson>>(emptyList()) }
            // Starts as null, the same as the other nullable holders here, and keeps its value
            // across recompositions like every `remember` slot in this lambda.
            var actionLoadingId by remember { mutableStateOf<String?>(null) }
            // A null or blank message means the status card is hidden; see the check near the end
            // of journeyItems.
            var actionStatusMsg by remember { mutableStateOf<String?>(null) }
            var selectedDetail by remember { mutableStateOf<JourneyDetailState?>(null) }
            // Expansion flags start with the gate open and the path section collapsed.
            var gateExpanded by remember { mutableStateOf(true) }
            var gatePart2 by remember { mutableStateOf(false) }
            var pathExpanded by remember { mutableStateOf(false) }
            // Sort key and rating filter are free-form strings that start at "DEFAULT" and "all".
            var devilSort by remember { mutableStateOf("DEFAULT") }
            var devilRating by remember { mutableStateOf("all") }

            // Declared as a LazyListScope extension so it can call `item` and `items`, which means
            // it can only run with a lazy list scope as receiver. It takes `MutableState` holders
            // rather than the delegated vars, so `.value` reads inside lazy items subscribe to the
            // caller's state and `.value` writes in click handlers update it directly. `pathItems`
            // is what gets listed, `lessons` feeds the counts, and `completeCount` is used exactly
            // as given.
            fun LazyListScope.journeyItems(
                pathItems: List<Lesson>,
                tierState: MutableState<String>,
                searchState: MutableState<String>,
                focusState: MutableState<String>,
                cognitiveState: MutableState<String>,
                physicalState: MutableState<String>,
                lessons: List<Lesson>,
                completeCount: Int,
                userLessonsState: MutableState<List<UserLesson>>,
                actionStatusState: MutableState<String?>,
                gateDismissedState: MutableState<Boolean>,
                fragment: JourneyFragment,
                scope: CoroutineScope,
                detailState: MutableState<String>,
                pathState: MutableState<String>,
                sortState: MutableState<String>,
                ratingState: MutableState<String>,
            ) {
                // Pathways Tier Tabs
                item {
                    // The heading, tab row, mode chips, divider and search field all sit in this
                    // one lazy item, so they scroll as a single block and are recomposed together
                    // when the tier or a mode changes.
                    Column {
                        Text(
                            "JOURNEY PATHWAYS",
                            color = dravilinMuted,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 1.sp,
                        )
                        Spacer(Modifier.height(8.dp))
                        // Horizontal scrolling lets the three tabs slide sideways on narrow
                        // screens instead of being squeezed; the scroll position is remembered per
                        // row.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .horizontalScroll(rememberScrollState()),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // The active tier is drawn as a filled Button with the orange
                            // container and the others as OutlinedButton. Both branches do the
                            // same writes, so tapping the tier that is already active still clears
                            // the search text.
                            if (tierState.value == "EQ") {
                                Button(
                                    onClick = {
                                        tierState.value = "EQ"
                                        searchState.value = ""
                                    },
                                    colors = ButtonDefaults.buttonColors(containerColor = dravilinOrange),
                                ) { Text("EQ Pathway") }
                            } else {
                                // Picking an inactive tier sets the tier and clears search. The
                                // tier's mode holders are left alone, so each tier keeps its last
                                // chosen mode when the user comes back to it.
                                OutlinedButton(onClick = {
                                    tierState.value = "EQ"
                                    searchState.value = ""
                                }) { Text("EQ Pathway") }
                            }
                            // Same pattern as the EQ tab; only the string written and compared
                            // differs.
                            if (tierState.value == "IQ") {
                                Button(
                                    onClick = {
                                        tierState.value = "IQ"
                                        searchState.value = ""
                                    },
                                    colors = ButtonDefaults.buttonColors(containerColor = dravilinOrange),
                                ) { Text("IQ Pathway") }
                            } else {
                                OutlinedButton(onClick = {
                                    tierState.value = "IQ"
                                    searchState.value = ""
                                }) { Text("IQ Pathway") }
                            }
                            // Same pattern again for PQ; together the three branches keep exactly
                            // one tab filled whenever the tier is one of the three known strings.
                            if (tierState.value == "PQ") {
                                Button(
                                    onClick = {
                                        tierState.value = "PQ"
                                        searchState.value = ""
                                    },
                                    colors = ButtonDefaults.buttonColors(containerColor = dravilinOrange),
                                ) { Text("PQ Pathway") }
                            } else {
                                OutlinedButton(onClick = {
                                    tierState.value = "PQ"
                                    searchState.value = ""
                                }) { Text("PQ Pathway") }
                            }
                        }

                        // The EQ mode row appears only while the EQ tier is active; the IQ and PQ
                        // blocks below follow the same pattern, so at most one mode row is
                        // visible.
                        if (tierState.value == "EQ") {
                            Spacer(Modifier.height(16.dp))
                            HorizontalDivider(thickness = 1.dp, color = androidx.compose.ui.graphics.Color(0x22ffffff))
                            Spacer(Modifier.height(16.dp))
                            Text(
                                "EQ FOCUS MODE",
                                color = dravilinMuted,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold,
                                letterSpacing = 1.sp,
                            )
                            Spacer(Modifier.height(8.dp))
                            // Five chips don't fit on most phones, so this row also scrolls
                            // horizontally.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .horizontalScroll(rememberScrollState()),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                // A chip shows as selected when the focus string equals its label
                                // exactly. For example, with focus "Transition Mode", tapping this
                                // chip sets focus to "Lost Mode" and search to "". On the next
                                // recomposition only this chip compares equal, so the selection
                                // moves here.
                                FilterChip(
                                    selected = focusState.value == "Lost Mode",
                                    onClick = {
                                        focusState.value = "Lost Mode"
                                        searchState.value = ""
                                    },
                                    label = { Text("Lost Mode") },
                                )
                                FilterChip(
                                    selected = focusState.value == "Transition Mode",
                                    onClick = {
                                        focusState.value = "Transition Mode"
                                        searchState.value = ""
                                    },
                                    label = { Text("Transition Mode") },
                                )
                                // As with every chip here, a click writes the label into the
                                // holder; the holder accepts any string, so the label text is the
                                // value stored.
                                FilterChip(
                                    selected = focusState.value == "Devil Mode",
                                    onClick = {
                                        focusState.value = "Devil Mode"
                                        searchState.value = ""
                                    },
                                    label = { Text("Devil Mode") },
                                )
                                FilterChip(
                                    selected = focusState.value == "Monk Mode",
                                    onClick = {
                                        focusState.value = "Monk Mode"
                                        searchState.value = ""
                                    },
                                    label = { Text("Monk Mode") },
                                )
                                FilterChip(
                                    selected = focusState.value == "God Mode",
                                    onClick = {
                                        focusState.value = "God Mode"
                                        searchState.value = ""
                                    },
                                    label = { Text("God Mode") },
                                )
                            }
                        }

                        // The IQ mode row is built like the EQ one, but reads and writes
                        // `cognitiveState`, so EQ and IQ selections never affect each other.
                        if (tierState.value == "IQ") {
                            Spacer(Modifier.height(16.dp))
                            HorizontalDivider(thickness = 1.dp, color = androidx.compose.ui.graphics.Color(0x22ffffff))
                            Spacer(Modifier.height(16.dp))
                            Text(
                                "IQ COGNITIVE MODE",
                                color = dravilinMuted,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold,
                                letterSpacing = 1.sp,
                            )
                            Spacer(Modifier.height(8.dp))
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .horizontalScroll(rememberScrollState()),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                // Four cognitive chips in total; "Builder Mode" matches the
                                // initial value of the IQ holder and so starts selected.
                                FilterChip(
                                    selected = cognitiveState.value == "Fog Mode",
                                    onClick = {
                                        cognitiveState.value = "Fog Mode"
                                        searchState.value = ""
                                    },
                                    label = { Text("Fog Mode") },
                                )
                                FilterChip(
                                    selected = cognitiveState.value == "Builder Mode",
                                    onClick = {
                                        cognitiveState.value = "Builder Mode"
                                        searchState.value = ""
                                    },
                                    label = { Text("Builder Mode") },
                                )
                                FilterChip(
                                    selected = cognitiveState.value == "Sage Mode",
                                    onClick = {
                                        cognitiveState.value = "Sage Mode"
                                        searchState.value = ""
                                    },
                                    label = { Text("Sage Mode") },
                                )
                                FilterChip(
                                    selected = cognitiveState.value == "Polymath Mode",
                                    onClick = {
                                        cognitiveState.value = "Polymath Mode"
                                        searchState.value = ""
                                    },
                                    label = { Text("Polymath Mode") },
                                )
                            }
                        }

                        // The PQ row uses `physicalState`, so each tier's chip choice stays in its
                        // own holder.
                        if (tierState.value == "PQ") {
                            Spacer(Modifier.height(16.dp))
                            HorizontalDivider(thickness = 1.dp, color = androidx.compose.ui.graphics.Color(0x22ffffff))
                            Spacer(Modifier.height(16.dp))
                            Text(
                                "PQ PHYSICAL MODE",
                                color = dravilinMuted,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold,
                                letterSpacing = 1.sp,
                            )
                            Spacer(Modifier.height(8.dp))
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .horizontalScroll(rememberScrollState()),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                // "Forge Mode", two chips further on, matches the PQ holder's
                                // initial value; this chip is selected only after the user taps
                                // it.
                                FilterChip(
                                    selected = physicalState.value == "Recovery Mode",
                                    onClick = {
                                        physicalState.value = "Recovery Mode"
                                        searchState.value = ""
                                    },
                                    label = { Text("Recovery Mode") },
                                )
                                FilterChip(
                                    selected = physicalState.value == "Forge Mode",
                                    onClick = {
                                        physicalState.value = "Forge Mode"
                                        searchState.value = ""
                                    },
                                    label = { Text("Forge Mode") },
                                )
                                FilterChip(
                                    selected = physicalState.value == "Warrior Mode",
                                    onClick = {
                                        physicalState.value = "Warrior Mode"
                                        searchState.value = ""
                                    },
                                    label = { Text("Warrior Mode") },
                                )
                                FilterChip(
                                    selected = physicalState.value == "Commander Mode",
                                    onClick = {
                                        physicalState.value = "Commander Mode"
                                        searchState.value = ""
                                    },
                                    label = { Text("Commander Mode") },
                                )
                            }
                        }

                    // These spacers, the divider and the search field sit outside the tier
                    // conditionals, so they appear under whichever tier is active.
                    Spacer(Modifier.height(16.dp))
                    HorizontalDivider(thickness = 1.dp, color = androidx.compose.ui.graphics.Color(0x22ffffff))
                    Spacer(Modifier.height(16.dp))
                        // The field is controlled: each keystroke writes the whole new text into
                        // `searchState`, and the field shows whatever that holder contains. The
                        // leading slot holds a Text rather than an icon.
                        OutlinedTextField(
                            value = searchState.value,
                            onValueChange = { searchState.value = it },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text("Search links, channels, or creators...", fontSize = 11.sp, color = dravilinMuted) },
                            leadingIcon = { Text("Search current tab") },
                            singleLine = true,
                            trailingIcon = {
                                if (searchState.value.isNotEmpty()) {
                                    // The clear button exists only while the text is non-empty;
                                    // tapping it writes "", which also removes the button on the
                                    // next recomposition.
                                    IconButton(onClick = { searchState.value = "" }) {
                                        Text("✕", fontSize = 12.sp, color = dravilinMuted)
                                    }
                                }
                            },
                            shape = RoundedCornerShape(12.dp),
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedTextColor = dravilinText,
                                unfocusedTextColor = dravilinText,
                                focusedContainerColor = dravilinCardBg,
                                unfocusedContainerColor = dravilinCardBg,
                                disabledContainerColor = dravilinCardBg,
                                focusedBorderColor = dravilinOrange,
                                unfocusedBorderColor = dravilinBorder,
                                focusedLabelColor = dravilinOrange,
                                unfocusedLabelColor = dravilinMuted,
                            ),
                        )
                    }
                }

                // "Paths" counts `lessons`, "Complete" shows `completeCount` as passed in, and
                // "Started" counts user lessons whose lessonId matches some lesson id. For
                // example, lessons with ids a and b and user lessons for a, c and a give Started =
                // 2, because a duplicate counts each time and c is ignored. The check scans all
                // lessons for every user lesson.
                item {
                    MetricRow(
                        listOf(
                            "Paths" to lessons.size.toString(),
                            "Complete" to completeCount.toString(),
                            "Started" to userLessonsState.value.count { ul -> lessons.any { it.id == ul.lessonId } }.toString(),
                        )
                    )
                }

                // Comparing with `== true` is needed because `?.` yields a Boolean?, so a null
                // message skips the card just as a blank one does.
                if (actionStatusState.value?.isNotBlank() == true) {
                    item {
                        // The value is read again here, so the `?: ""` fallback keeps the body
                        // non-null even though the check above already passed.
                        InfoCard(
                            title = "Action status",
                            body = actionStatusState.value ?: "",
                            accent = androidx.compose.ui.graphics.Color(0xFF16A34A),
                        )
                    }
                }

                // The gate card shows only on the IQ tier and only while the dismissed flag is
                // false; switching to EQ or PQ hides it without changing that flag.
                if (tierState.value == "IQ" && !gateDismissedState.value) {
                    item {
                        InfoCard(
                            title = "EQ Gate Required",
                            body = "Reach EQ score 70+ and maintain a 7-day checkup streak to fully unlock IQ training.",
                            accent = androidx.compose.ui.graphics.Color(0xFFF59E0B),
                            action = {
                                Button(onClick = { fragment.findNavController().navigate(com.dravilin.app.R.id.nav_gurukul) }) {
                                    // The button above navigates to the `nav_gurukul` destination
                                    // through the fragment's NavController, which throws if the
                                    // fragment isn't hosted in a navigation graph.
                                    Text("Ask Mentor to unlock")
                                }
                            },
                        )
                    }
                }

                // An empty `pathItems` shows this state whatever the reason. With the search text
                // "focus", the body reads: No lessons match "focus". With empty search, it shows
                // the seeding message instead.
                if (pathItems.isEmpty()) {
                    item {
                        EmptyState(
                            title = "No paths found",
                            body = if (searchState.value.isNotEmpty()) "No lessons match \"${searchState.value}\"." else "Links will appear after the backend is seeded.",
                        )
                    }
                } else {
                    // `sortedBy` returns a new list in ascending id order and leaves `pathItems`
                    // as it was; the sort is stable, so lessons with equal ids keep their input
                    // order.
                    val sortedItems = pathItems.sortedBy { it.id }
                    // Entries are created by index into the sorted list and no key is given, so
                    // the lazy list tracks each entry by its position rather than by lesson id.
                    items(sortedItems.size) { idx ->
                        val lesson = sortedItems[idx]
                    }
                }
            }
        }
    }
}
