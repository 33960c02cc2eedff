/*
 * Renders one event's action buttons in a row: an optional quiz button, then a registration
 * toggle. The quiz button appears only when the event's quizId is non-empty and the user is
 * registered, and its handler opens that event's quiz through the fragment. The registration
 * handler receives the scope, the saved coordinates and every state holder, so the action itself
 * can update feedback, loading, error and the shared lists after toggling. Both handlers are kept
 * with remember, so recomposition reuses them until one of their keys changes.
 */
package com.dravilin.app.ui.community

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.dravilin.app.network.models.AuthUser
import com.dravilin.app.network.models.BaharseProduct
import com.dravilin.app.network.models.CommunityPost
import com.dravilin.app.network.models.DailyQuizStatus
import com.dravilin.app.network.models.InventoryItem
import com.dravilin.app.network.models.MarketItem
import com.dravilin.app.network.models.MarketPurchase
import com.dravilin.app.network.models.NetworkEvent
import com.dravilin.app.network.models.UserProgress
import com.dravilin.app.ui.common.dravilinGreen

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun EventActionRow(
    event: NetworkEvent,
    isRegistered: Boolean,
    fragment: CommunityFragment,
    scope: CoroutineScope,
    savedLatitude: Double?,
    savedLongitude: Double?,
    feedbackMessage: MutableState<String?>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    posts: MutableState<List<CommunityPost>>,
    marketItems: MutableState<List<MarketItem>>,
    inventory: MutableState<List<InventoryItem>>,
    marketOrders: MutableState<List<MarketPurchase>>,
    baharseProducts: MutableState<List<BaharseProduct>>,
    wallet: MutableState<UserProgress?>,
    me: MutableState<AuthUser?>,
    dailyQuizzes: MutableState<List<DailyQuizStatus>>,
    eventsList: MutableState<List<NetworkEvent>>,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The quiz button is shown only to registered users of an event that has a quiz
        event.quizId?.takeIf { it.isNotEmpty() }?.let { quizId ->
            if (isRegistered) {
                // Keyed on event and fragment only, so the same handler instance survives
                // recompositions until the event or the fragment changes.
                val quizClick = remember(event, fragment) { OpenEventQuizAction(fragment, event) }
                Button(onClick = quizClick, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFEAB308))) { ComposableSingletonsCommunityFragment.lambda_eventQuizButtonText(this) }
            }
        }
        // The keys cover the captured plain values (scope, registration flag, event, coordinates),
        // so a new handler is built when, for example, registration flips from false to true. The
        // MutableState holders are not keys, so the handler keeps the holders passed when it was
        // built.
        val registerClick = remember(scope, isRegistered, event, savedLatitude, savedLongitude) {
            ToggleEventRegistrationAction(scope, isRegistered, event, feedbackMessage, loading, error, savedLatitude, savedLongitude, posts, marketItems, inventory, marketOrders, baharseProducts, wallet, me, dailyQuizzes, eventsList)
        }
        // The colour and label follow isRegistered: green with the registered label when true,
        // purple otherwise.
        Button(onClick = registerClick, colors = ButtonDefaults.buttonColors(containerColor = if (isRegistered) dravilinGreen else Color(0xFF7C3AED))) { RegistrationLabel(isRegistered) }
    }
}
