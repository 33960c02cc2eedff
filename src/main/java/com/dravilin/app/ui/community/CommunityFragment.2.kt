package com.dravilin.app.ui.community

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import com.dravilin.app.ui.common.dravilinCardBg
import com.dravilin.app.ui.common.dravilinBorder
import com.dravilin.app.ui.common.DravilinLazyScreen
import com.dravilin.app.ui.common.dravilinMuted
import com.dravilin.app.ui.common.dravilinText
import com.dravilin.app.utils.SessionManager

class CommunityFragment : Fragment() {

    /**
     * Opt-in covers the Material 3 APIs used below that are marked experimental.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                // This scope is tied to the composition, so coroutines launched from it are
                // cancelled when the ComposeView leaves it.
                val scope = rememberCoroutineScope()
                // Remembered so recomposition reuses one SessionManager instead of building a new
                // one each time.
                val sessionManager = remember { SessionManager(requireContext()) }
        // A stored coordinate of 0 means no location is known
        val lat = sessionManager.getLocationLat().takeIf { it != 0f }?.toDouble()
        // Neither coordinate is remembered, so both are read again from SessionManager on every
        // recomposition.
        val lng = sessionManager.getLocationLng().takeIf { it != 0f }?.toDouble()
        // The "tab" argument is read only on first composition because of remember. Later changes
        // come from selectedTab itself, and it falls back to "Feed" when no argument is given.
        val selectedTab = remember { mutableStateOf(arguments?.getString("tab") ?: "Feed") }
        val orderGift = remember { mutableStateOf("Order Gift") }
        val items = remember { mutableStateOf(listOf<CommunityItemResponse>()) }
        val topics = remember { mutableStateOf(listOf<TopicResponse>()) }
        val selectedItem = remember { mutableStateOf<CommunityItemResponse?>(null) }
                val rewards = remember { mutableStateOf(listOf<Reward>()) }
                val category = remember { mutableStateOf("All") }
                val commentDraft = remember { mutableStateOf("") }
                val topicDraft = remember { mutableStateOf("") }
                val selectedFilter = remember { mutableStateOf("Wins") }
                val commentsAllowed = remember { mutableStateOf(false) }
                val showDialog = remember { mutableStateOf(false) }
                // State maps, so adding or changing an entry recomposes readers of that key
                // without replacing the whole map.
                val likes = remember { mutableStateMapOf<String, String>() }
                val reactions = remember { mutableStateMapOf<String, String>() }
                val comments = remember { mutableStateOf(listOf<FeedComment>()) }
                val posts = remember { mutableStateOf(listOf<FeedPost>()) }
                val events = remember { mutableStateOf(listOf<EventResponse>()) }
                val pendingPost = remember { mutableStateOf<FeedPost?>(null) }
                val market = remember { mutableStateOf(listOf<MarketResponse>()) }
                val marketFilter = remember { mutableStateOf("All") }
                val eventFilter = remember { mutableStateOf("All") }
                // Starts true so the screen shows its loading state before the first load
                // finishes.
                val loading = remember { mutableStateOf(true) }
                val errorMessage = remember { mutableStateOf<String?>(null) }
                val pendingDelete = remember { mutableStateOf<FeedPost?>(null) }

                // Keyed on the selected tab, so every tab switch reloads the community data, and a
                // load still running is cancelled when the key changes.
                LaunchedEffect(selectedTab.value) {
                    loadCommunity(loading, errorMessage, lat, lng, rewards, comments, posts, events, market, pendingPost, selectedItem, topics, items)
                }

                DravilinLazyScreen(
                    title = "Community Forum",
                    subtitle = "Interact with peers, spend rewards in the Market, or register for upcoming events.",
                    loading.value,
                    errorMessage.value
                ) {
                    // State holders are passed rather than their values so the item builders can
                    // write selections, filters and results back into this screen's state.
                    communityItems(
                        selectedTab = selectedTab,
                        pendingDelete = pendingDelete,
                        selectedItem = selectedItem,
                        showDialog = showDialog,
                        category = category,
                        rewards = rewards,
                        reactions = reactions,
                        fragment = this@CommunityFragment,
                        scope = scope,
                        likes = likes,
                        events = events,
                        pendingPost = pendingPost,
                        posts = posts,
                        orderGift = orderGift,
                        market = market,
                        marketFilter = marketFilter,
                        lat = lat,
                        lng = lng,
                        comments = comments,
                        eventFilter = eventFilter,
                        items = items,
                        loading = loading,
                        errorMessage = errorMessage,
                        topics = topics
                    )
                }

        // Cancel and outside taps only hide the dialog. Drafts, filter and checkbox live in
        // remembered state, so they keep their values when the dialog opens again.
        if (showDialog.value) {
            AlertDialog(
                onDismissRequest = { showDialog.value = false },
                containerColor = dravilinCardBg,
                confirmButton = {
                    selectedCommentAction(scope, commentDraft, topicDraft, selectedFilter, commentsAllowed, rewards, showDialog, pendingDelete)
                },
                dismissButton = {
                    TextButton(onClick = { showDialog.value = false }) {
                        Text("Cancel", color = dravilinMuted)
                    }
                },
                title = {
                    Text(
                        "Community Forum Share",
                        color = Color.White,
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 18.sp
                    )
                },
                text = {
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                                OutlinedTextField(
                                    value = commentDraft.value,
                                    onValueChange = { commentDraft.value = it },
                                    label = { Text("Comment") },
                                    modifier = Modifier.fillMaxWidth(),
                                    singleLine = true,
                                    colors = OutlinedTextFieldDefaults.colors(
                                        focusedTextColor = dravilinText,
                                        unfocusedTextColor = dravilinText,
                                        focusedBorderColor = Color(0xFF60A5FA),
                                        unfocusedBorderColor = dravilinBorder
                                    )
                                )
                                // Not singleLine, and the fixed 100dp height leaves room for text
                                // that wraps over several lines.
                                OutlinedTextField(
                                    value = topicDraft.value,
                                    onValueChange = { topicDraft.value = it },
                                    label = { Text("Topic Area") },
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(100.dp),
                                    colors = OutlinedTextFieldDefaults.colors(
                                        focusedTextColor = dravilinText,
                                        unfocusedTextColor = dravilinText,
                                        focusedBorderColor = Color(0xFF60A5FA),
                                        unfocusedBorderColor = dravilinBorder
                                    )
                                )
                                Text("Select Topic Area:", color = dravilinText, fontSize = 13.sp)
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    modifier = Modifier.fillMaxWidth(),
                                    verticalAlignment = Alignment.Top
                                ) {
                                    // selectedFilter starts as "Wins", so one chip is selected
                                    // from the start. Any new default must match one of these
                                    // names, or no chip shows as selected.
                                    listOf("Wins", "Stress", "Focus").forEach { filterName ->
                                        FilterChip(
                                            selected = selectedFilter.value == filterName,
                                            onClick = { selectedFilter.value = filterName },
                                            label = { Text(filterName) }
                                        )
                                    }
                                }
                                // The whole row toggles the value, so tapping the label works as
                                // well as tapping the box. The checkbox's own callback sets the
                                // value directly.
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable { commentsAllowed.value = !commentsAllowed.value },
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Checkbox(
                                        checked = commentsAllowed.value,
                                        onCheckedChange = { commentsAllowed.value = it },
                                        colors = CheckboxDefaults.colors(
                                            checkedColor = Color(0xFF10B981),
                                            checkmarkColor = Color.White
                                        )
                                    )
                                    Spacer(modifier = Modifier.width(8.dp))
                                    Text("Allow users to comment", color = Color.White, fontSize = 14.sp)
                                }
                    }
                }
            )
        }
            }
        }
    }

}
