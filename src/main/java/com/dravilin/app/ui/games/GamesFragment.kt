/*
 * Hosts the games screen as Compose content: a catalogue of built-in game modes narrowed by an
 * optional lesson filter, a category chip and a text search, followed by recent results. All
 * screen state lives in remembered Compose state inside onCreateView; the helper functions below
 * get that state as plain values and write it back through setter lambdas, which triggers
 * recomposition. A startup effect loads history and may preselect a game. Once both selectedMode
 * and selectedGame are non-null, the catalogue is replaced by that game's screen. Finishing a game
 * clears the selection and passes the score to GameFinishedRecorder in a coroutine tied to the
 * composition.
 */
package com.dravilin.app.ui.games

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.GameMode
import com.dravilin.app.network.models.GameResult
import com.dravilin.app.ui.common.EmptyState
import com.dravilin.app.ui.common.InfoCard
import com.dravilin.app.ui.common.MetricRow
import com.dravilin.app.ui.common.bottomSpacerItem
import com.dravilin.app.ui.common.dravilinBorder
import com.dravilin.app.ui.common.dravilinCardBg
import com.dravilin.app.ui.common.DravilinLazyScreen
import com.dravilin.app.ui.common.dravilinMuted
import com.dravilin.app.ui.common.dravilinOrange
import com.dravilin.app.ui.common.dravilinText
import com.dravilin.app.utils.SessionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Fragment whose whole view is a ComposeView built in code, with no inflated layout.
 */
class GamesFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The apply receiver is passed down as composeView or thisApply so that helpers can check
        // its context before they show dialogs or toasts.
        return ComposeView(requireContext()).apply {
            setContent {
                // Coroutines launched from this scope, such as the result sync, are cancelled when
                // the composition leaves, for example when the view is destroyed.
                val scope = rememberCoroutineScope()
                // Drives the Played count, the Latest score (read from the first element) and the
                // history section at the end of the list.
                var results by remember { mutableStateOf<List<GameResult>>(emptyList()) }
                // Shown as the error of DravilinLazyScreen; loadHistory and the sync path both
                // write it.
                var message by remember { mutableStateOf<String?>(null) }
                // Shown in the Game result card whenever it is not blank; start refusals, finish
                // notices and sync updates all write here.
                var statusText by remember { mutableStateOf<String?>(null) }
                // The key the game-screen dispatch matches on. A game screen is shown only when
                // this and selectedMode are both non-null; null shows the catalogue.
                var selectedGame by remember { mutableStateOf<String?>(null) }
                var selectedMode by remember { mutableStateOf<GameMode?>(null) }
                var searchQuery by remember { mutableStateOf("") }
                // "All" matches the first chip; any other value must equal a string returned by
                // getCategoryForGame for a section or count to match.
                var category by remember { mutableStateOf("All") }
                // Remembered, so recomposition reuses one SessionManager instead of constructing a
                // new one each time.
                val sessionManager = remember { SessionManager(requireContext()) }

                // Built once per composition, so every filter, count and section below works on
                // the same list.
                val modes = remember { builtInGameModes() }
                // Null or empty means no lesson filter; the startup load fills it with game ids or
                // short codes from passesFilter's point of view.
                var filterSet by remember { mutableStateOf<Set<String>?>(null) }
                // When non-blank, this switches the title to "<header> - Games" and the subtitle
                // to the lesson wording.
                var headerTitle by remember { mutableStateOf<String?>(null) }

                // Once when the screen is first composed: wallet sync, game history, the lesson
                // filter ("lessonId") and the auto-start of a requested game ("gameModeId")
                LaunchedEffect(Unit) {
                    // Each callback writes one remembered state, so whatever the startup load
                    // reports lands in the same state that the UI reads.
                    loadGamesStartup(
                        fragment = this@GamesFragment,
                        modes = modes,
                        history = { results = it },
                        error = { message = it },
                        lessonTitleHeader = { headerTitle = it },
                        lessonGameIds = { filterSet = it },
                        sessionManager = sessionManager,
                        thisApply = this@apply,
                        message = { statusText = it },
                        activeGameMode = { selectedMode = it },
                        activeGame = { selectedGame = it }
                    )
                }

                // Applies only the lesson filter; the search text is not applied here.
                val visibleModes = modes.filter { passesFilter(it, filterSet) }
                // Counts for the Games metric and ignores the search text. With 12 modes passing
                // the filter, 3 of them Focus, and category "Focus", this gives 3 even while a
                // search leaves the Focus section empty.
                val visibleFiltered = if (category == "All") visibleModes.size else visibleModes.count { getCategoryForGame(it.id) == category }

                // Leaves the game without recording a score and returns to the catalogue.
                val onCloseGame = { selectedGame = null; selectedMode = null }
                // The mode is copied to a local before both selections are cleared, because
                // clearing them is what switches back to the catalogue and the sync still needs
                // the mode. A score of 40 in a mode titled "X" shows "Finished X! Score: 40.
                // Syncing rewards...".
                val onFinishGame: (Int) -> Unit = { score ->
                    val mode = selectedMode
                    selectedGame = null
                    selectedMode = null
                    if (mode != null) {
                        statusText = "Finished ${mode.title}! Score: $score. Syncing rewards..."
                        // Launched in the composition scope, so the catalogue is already visible
                        // while the sync runs.
                        scope.launch {
                            syncGameResult(
                                mode = mode,
                                score = score,
                                fragment = this@GamesFragment,
                                statusText = { statusText = it },
                                composeView = this@apply,
                                results = { results = it },
                                message = { message = it }
                            )
                        }
                    }
                }

                // Branches are tried in order and the first match wins, so an exact id checked
                // here takes precedence over any predicate further down that might also accept it.
                if (selectedGame == "zen-pop" && selectedMode != null) {
                    // selectedMode is read again because a delegated var cannot be smart-cast; the
                    // value after ?: is used only when that lookup gives null.
                    ZenPopGameScreen(
                        reward = selectedMode?.reward ?: 15,
                        onFinish = onFinishGame,
                        onClose = onCloseGame
                    )
                } else if (selectedGame == "nature-walk" && selectedMode != null) {
                    NatureWalkGameScreen(
                        reward = selectedMode?.reward ?: 15,
                        onFinish = onFinishGame,
                        onClose = onCloseGame
                    )
                } else if (isRelaxMusicGame(selectedGame) && selectedMode != null) {
                    // The !! relies on the selectedMode != null check made in the same condition
                    // during the same composition pass.
                    UniqueRelaxAudioGameScreen(
                        mode = selectedMode!!,
                        onFinish = onFinishGame,
                        onClose = onCloseGame
                    )
                } else if (selectedGame == "memory-match" && selectedMode != null) {
                    // Uses its own reward fallback of 20; each screen with a reward parameter has
                    // a fixed fallback in this dispatch.
                    MemoryMatchGameScreen(
                        reward = selectedMode?.reward ?: 20,
                        onFinish = onFinishGame,
                        onClose = onCloseGame
                    )
                } else if (selectedGame == "emotion-pattern" && selectedMode != null) {
                    EmotionPatternGameScreen(
                        reward = selectedMode?.reward ?: 20,
                        onFinish = onFinishGame,
                        onClose = onCloseGame
                    )
                } else if (selectedGame == "focus-flow" && selectedMode != null) {
                    FocusFlowGameScreen(
                        reward = selectedMode?.reward ?: 25,
                        onFinish = onFinishGame,
                        onClose = onCloseGame
                    )
                } else if (isFocusPracticeGame(selectedGame) && selectedMode != null) {
                    // This screen gets the short code instead of the mode, and the same finish and
                    // close callbacks under the names onGameFinished and onBack.
                    FocusPracticeGameScreen(
                        gameCode = selectedGame!!,
                        onGameFinished = onFinishGame,
                        onBack = onCloseGame
                    )
                } else if (isReflexActionGame(selectedGame) && selectedMode != null) {
                    ReflexActionGameScreen(
                        mode = selectedMode!!,
                        onFinish = onFinishGame,
                        onClose = onCloseGame
                    )
                } else if (selectedGame == "breathing-quest" && selectedMode != null) {
                    BreathingQuestGameScreen(
                        reward = selectedMode?.reward ?: 15,
                        onFinish = onFinishGame,
                        onClose = onCloseGame
                    )
                } else if (selectedGame == "follow-the-light" && selectedMode != null) {
                    FollowTheLightGameScreen(
                        reward = selectedMode?.reward ?: 25,
                        onFinish = onFinishGame,
                        onClose = onCloseGame
                    )
                } else if (selectedGame == "find-the-change" && selectedMode != null) {
                    FindTheChangeGameScreen(
                        reward = selectedMode?.reward ?: 20,
                        onFinish = onFinishGame,
                        onClose = onCloseGame
                    )
                } else if (selectedGame == "slow-maze" && selectedMode != null) {
                    SlowMazeGameScreen(
                        reward = selectedMode?.reward ?: 25,
                        onFinish = onFinishGame,
                        onClose = onCloseGame
                    )
                } else if ((selectedGame == "association" || isMnemonicGame(selectedGame)) && selectedMode != null) {
                    // Both "association" and the ids accepted by isMnemonicGame share this screen,
                    // which receives the whole mode.
                    MnemonicGameScreen(
                        mode = selectedMode!!,
                        onFinish = onFinishGame,
                        onClose = onCloseGame
                    )
                } else if (isLogicGame(selectedGame) && selectedMode != null) {
                    LogicGameScreen(
                        mode = selectedMode!!,
                        onFinish = onFinishGame,
                        onClose = onCloseGame
                    )
                } else if (isCreativeMindGymGame(selectedGame) && selectedMode != null) {
                    CreativeMindGymGameScreen(
                        mode = selectedMode!!,
                        onFinish = onFinishGame,
                        onClose = onCloseGame
                    )
                } else if (isOutOfBoxGame(selectedGame) && selectedMode != null) {
                    OutOfBoxMindGymGameScreen(
                        mode = selectedMode!!,
                        onFinish = onFinishGame,
                        onClose = onCloseGame
                    )
                } else if (isWebsiteCognitiveDrill(selectedGame) && selectedMode != null) {
                    // Like the focus-practice branch, this one passes only the game code and the
                    // shared callbacks.
                    WebsiteCognitiveDrillGameScreen(
                        gameCode = selectedGame!!,
                        onGameFinished = onFinishGame,
                        onBack = onCloseGame
                    )
                } else if (isGeneralBrainGame(selectedGame) && selectedMode != null) {
                    GeneralBrainGameScreen(
                        mode = selectedMode!!,
                        onFinish = onFinishGame,
                        onClose = onCloseGame
                    )
                } else {
                    // Reached when nothing is selected or when the selected key matches none of
                    // the branches above; in that second case the selection stays set while the
                    // catalogue is shown.
                    DravilinLazyScreen(
                        title = if (!headerTitle.isNullOrBlank()) "$headerTitle - Games" else "Games",
                        subtitle = if (!headerTitle.isNullOrBlank()) "Cognitive practice games for $headerTitle." else "Short cognitive and regulation games that can record XP and coin rewards.",
                        error = message
                    ) {
                        // this is the LazyListScope of the screen's content, so every item
                        // buildGameList emits lands in that one lazy list.
                        buildGameList(
                            lazyScope = this,
                            visibleFiltered = visibleFiltered,
                            modes = modes,
                            results = results,
                            statusText = statusText,
                            setStatusText = { statusText = it },
                            category = category,
                            setCategory = { category = it },
                            searchQuery = searchQuery,
                            setSearchQuery = { searchQuery = it },
                            filterSet = filterSet,
                            sessionManager = sessionManager,
                            fragment = this@GamesFragment,
                            composeView = this@apply,
                            scope = scope,
                            message = { message = it },
                            selectedMode = { selectedMode = it },
                            selectedGame = { selectedGame = it }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Nothing happens unless the fragment is attached, since requireContext throws otherwise, and
 * unless at least one reward is positive. xp 10 and coins 0 show "10 XP have been added to your
 * account."; xp 10 and coins 5 show "10 XP and 5 gold coins have been added...".
 */
internal fun GamesFragment.showRewardDialog(composeView: ComposeView, xp: Int, coins: Int) {
    if (!isAdded || composeView.context == null) return
    if (xp <= 0 && coins <= 0) return
    val message = listOfNotNull(
        if (xp > 0) "$xp XP" else null,
        if (coins > 0) "$coins gold coins" else null
    ).joinToString(" and ")
    androidx.appcompat.app.AlertDialog.Builder(
        requireContext()
    ).setTitle("Rewards Earned!").setMessage("$message have been added to your account.").setPositiveButton("Awesome", null).show()
}

/**
 * The reason is always written to the status card; the long toast is added only while the fragment
 * is attached.
 */
private fun GamesFragment.showNoGreenCoinsMessage(
    composeView: ComposeView,
    statusText: (String?) -> Unit,
    mode: GameMode
) {
    val reason = "You need at least 1 green heart to play ${mode.title}. Tap the green hearts in the toolbar to refill."
    statusText(reason)
    if (isAdded && composeView.context != null) {
        android.widget.Toast.makeText(requireContext(), reason, android.widget.Toast.LENGTH_LONG).show()
    }
}

/**
 * Returns false and only reports when the green coin balance is zero or below. Otherwise it sets
 * the mode before the game id and returns true; it does not change the balance itself.
 */
internal fun GamesFragment.tryStartGame(
    sessionManager: SessionManager,
    composeView: ComposeView,
    statusText: (String?) -> Unit,
    selectedMode: (GameMode?) -> Unit,
    selectedGame: (String?) -> Unit,
    mode: GameMode,
    gameId: String
): Boolean {
    if (sessionManager.getGreenCoins() <= 0) {
        showNoGreenCoinsMessage(composeView, statusText, mode)
        return false
    }
    selectedMode(mode)
    selectedGame(gameId)
    return true
}

/**
 * Suspends on the API call; a successful response with a null body replaces the results with an
 * empty list.
 */
internal suspend fun loadHistory(
    setResults: (List<GameResult>) -> Unit,
    setMessage: (String?) -> Unit
) {
    try {
        // A non-2xx response or a thrown exception sets the message, and then results keep their
        // previous value.
        val response = RetrofitClient.eqApi.getGameResults()
        if (response.isSuccessful) {
            setResults(response.body().orEmpty())
        } else {
            setMessage("Game history could not be loaded. New results will require a working connection.")
        }
    } catch (_: Exception) {
        setMessage("Game history could not be loaded. New results will require a working connection.")
    }
}

/**
 * A thin wrapper that builds a GameFinishedRecorder with the given state setters and runs it in
 * the caller's coroutine.
 */
private suspend fun syncGameResult(
    mode: GameMode,
    score: Int,
    fragment: GamesFragment,
    statusText: (String?) -> Unit,
    composeView: ComposeView,
    results: (List<GameResult>) -> Unit,
    message: (String?) -> Unit
) {
    GameFinishedRecorder(mode, score, fragment, statusText, composeView, results, message).invoke()
}

/**
 * Emits the catalogue in a fixed order: metrics, status card, search field, category chips, one
 * header and item block per non-empty category, a spacer, then history. It reads snapshot values,
 * and every change goes back through the setters, which recompose and rebuild the list.
 */
private fun buildGameList(
    lazyScope: LazyListScope,
    visibleFiltered: Int,
    modes: List<GameMode>,
    results: List<GameResult>,
    statusText: String?,
    setStatusText: (String?) -> Unit,
    category: String,
    setCategory: (String) -> Unit,
    searchQuery: String,
    setSearchQuery: (String) -> Unit,
    filterSet: Set<String>?,
    sessionManager: SessionManager,
    fragment: GamesFragment,
    composeView: ComposeView,
    scope: CoroutineScope,
    message: (String?) -> Unit,
    selectedMode: (GameMode?) -> Unit,
    selectedGame: (String?) -> Unit
) {
    // The Latest value falls back to 0 when there are no results.
    lazyScope.item {
        MetricRow(listOf("Games" to "$visibleFiltered", "Played" to "${results.size}", "Latest" to "${results.firstOrNull()?.score ?: 0}"))
    }
    // Only non-blank status text adds this item; the ?: "" just satisfies the String parameter
    // after the null check.
    if (!statusText.isNullOrBlank()) lazyScope.item {
        InfoCard("Game result", statusText ?: "", accent = Color(0xFF16A34A))
    }

    // Search field
    lazyScope.item {
        // The trailing icon reads this captured value to decide whether to show the clear button.
        val currentSearch = searchQuery
        OutlinedTextField(
            value = currentSearch,
            onValueChange = { setSearchQuery(it) },
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            placeholder = { Text("Search brain games...") },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            trailingIcon = {
                if (currentSearch.isNotEmpty()) {
                    IconButton(onClick = { setSearchQuery("") }) {
                        Icon(Icons.Default.Close, contentDescription = "Clear")
                    }
                }
            },
            singleLine = true,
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
                unfocusedLabelColor = dravilinMuted
            )
        )
    }

    // Category filter chips
    val categories = listOf("All", "Relax Mode", "Emotional Brain", "Logical Brain", "Focus", "Memory Brain", "Creative Brain", "Moral Brain", "Reflexes Games", "Out of Box")
    // The chips come from categories in order; a chip's key is what setCategory stores, and the
    // emoji label is display only, with any unmapped key shown as "All".
    lazyScope.item {
        // Horizontally scrollable row of category chips
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(bottom = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            for (cat in categories) {
                val label = when (cat) {
                    "Relax Mode" -> "🧘 Relax"
                    "Emotional Brain" -> "🌳 EQ"
                    "Logical Brain" -> "🧠 IQ"
                    "Focus" -> "🎯 Focus"
                    "Memory Brain" -> "📁 Memory"
                    "Creative Brain" -> "🎨 Creative"
                    "Moral Brain" -> "🔒 Moral"
                    "Reflexes Games" -> "⚡ Reflexes"
                    "Out of Box" -> "💡 Out of Box"
                    else -> "All"
                }
                val selected = category == cat
                FilterChip(
                    selected = selected,
                    onClick = { setCategory(cat) },
                    label = {
                        Text(
                            label,
                            color = if (selected) Color.White else Color(0xFF94A3B8),
                            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium
                        )
                    },
                    colors = FilterChipDefaults.filterChipColors(
                        containerColor = Color(0xFF1E293B),
                        labelColor = Color(0xFF94A3B8),
                        selectedContainerColor = dravilinOrange,
                        selectedLabelColor = Color.White
                    ),
                    border = FilterChipDefaults.filterChipBorder(
                        enabled = true,
                        selected = selected,
                        borderColor = Color(0xFF334155),
                        selectedBorderColor = dravilinOrange
                    )
                )
            }
        }
    }

    // Section order and headings. The keys must equal the chip keys and the values of
    // getCategoryForGame, and a game whose category is not among these nine appears in no section.
    val visibleCategories = listOf(
        "Relax Mode" to "🧘 Relax Games",
        "Emotional Brain" to "🌳 Emotional Brain (EQ)",
        "Logical Brain" to "🧠 Logical Brain (IQ)",
        "Focus" to "🎯 Focus Games",
        "Memory Brain" to "📁 Memory Brain",
        "Creative Brain" to "🎨 Creative Brain",
        "Moral Brain" to "🔒 Moral Brain",
        "Reflexes Games" to "⚡ Reflexes Games",
        "Out of Box" to "💡 Out of Box Games"
    )

    // For each category, keeps the modes that pass the lesson filter and whose title or
    // description contains the search text, ignoring case; an empty query matches every mode
    // because any string contains "".
    val filteredCategoriesModes = visibleCategories.associate { catTuple ->
        val cat = catTuple.first
        val items = modes.filter { getCategoryForGame(it.id) == cat && passesFilter(it, filterSet) }
            .filter { it.title.contains(searchQuery, ignoreCase = true) || it.description.contains(searchQuery, ignoreCase = true) }
        cat to items
    }

    // True when at least one section that the current chip allows has a match. With category
    // "Focus", the Focus list alone decides; with "All", any section does.
    val hasVisibleResults = visibleCategories.any { (category == "All" || category == it.first) && (filteredCategoriesModes[it.first] ?: emptyList()).isNotEmpty() }
    if (!hasVisibleResults) {
        lazyScope.item {
            EmptyState(
                title = "No games found",
                body = "No games match \"$searchQuery\" in this category."
            )
        }
    } else {
        // Skips sections excluded by the chip or left empty by the filters, so a heading never
        // appears without games under it.
        for (tuple in visibleCategories) {
            val cat = tuple.first
            val title = tuple.second
            val catMods = filteredCategoriesModes[cat] ?: emptyList()
            if ((category == "All" || category == cat) && catMods.isNotEmpty()) {
                lazyScope.item {
                    // The heading colour comes from the same category key as the section.
                    val catColor = getCategoryColor(cat)
                    Text(
                        title,
                        modifier = Modifier.padding(top = 18.dp, bottom = 6.dp),
                        color = catColor,
                        fontSize = 19.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
                // Items are keyed only by position, so their remembered state follows the index,
                // not the game, when the filtered list changes. Play starts the game by its short
                // code, the key the game screens are chosen by.
                lazyScope.GamesItemContent(modes = catMods, catId = cat, historyOf = { results }) { mode, shortCode, catColor ->
                    GamesStartButtonContent(
                        sessionManager = sessionManager,
                        fragment = fragment,
                        thisApply = composeView,
                        mode = mode,
                        sc = shortCode,
                        accentColor = catColor,
                        message = setStatusText,
                        activeGameMode = selectedMode,
                        activeGame = selectedGame
                    )
                }
            }
        }
    }

    // The spacer separates the game sections from the history block below.
    lazyScope.item(content = bottomSpacerItem)

    // With no results a fixed empty-history card is shown; otherwise at most 5 rows are shown, in
    // the order the list already has.
    if (results.isEmpty()) {
        lazyScope.item(content = ComposableSingletonsGamesFragment.noGameHistoryCard)
    } else {
        // The count is min(5, results.size); each row builds its content from the same first five
        // results and invokes it with the item scope and index.
        lazyScope.items(results.take(5).size) { idx ->
            GamesFragmentItemContent(results.take(5), scope, setStatusText, message).invoke(this, idx)
        }
    }
}

/**
 * A lesson filter of {"abc"} admits a mode whose id is "abc" or whose getShortCode(id) is "abc".
 */
private fun passesFilter(mode: GameMode, filterSet: Set<String>?): Boolean {
    // No filter, or an empty one, allows every game; otherwise match by id or short code
    return filterSet.isNullOrEmpty() || filterSet.contains(mode.id) || filterSet.contains(getShortCode(mode.id))
}

/**
 * The else colour is the same value as the Focus entry, so an unknown key looks like Focus.
 */
private fun getCategoryColor(cat: String): Color {
    return when (cat) {
        "Relax Mode" -> Color(0xFF10B981)
        "Emotional Brain" -> Color(0xFFA855F7)
        "Logical Brain" -> Color(0xFFF59E0B)
        "Memory Brain" -> Color(0xFFE11D48)
        "Focus" -> Color(0xFF38BDF8)
        "Creative Brain" -> Color(0xFFEC4899)
        "Moral Brain" -> Color(0xFFFACC15)
        "Reflexes Games" -> Color(0xFFEF4444)
        "Out of Box" -> Color(0xFF14B8A6)
        else -> Color(0xFF38BDF8)
    }
}
