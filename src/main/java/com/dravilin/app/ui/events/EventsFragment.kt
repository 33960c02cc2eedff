/*
 * Shows the event list in a Compose screen hosted by a fragment, lets the user join or leave an
 * event, and lets a registered user open the event's quiz. onCreateView returns a ComposeView
 * whose content holds all screen state in remembered holders. loadData fetches the current user
 * and then the events into that state, once on first composition and again after each registration
 * change. A registration result is written to message, which shows as a dismissable banner above
 * the list.
 */
package com.dravilin.app.ui.events

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.AuthUser
import com.dravilin.app.network.models.NetworkEvent
import com.dravilin.app.ui.common.InfoCard
import com.dravilin.app.ui.common.MetricRow
import com.dravilin.app.ui.common.DravilinLazyScreen
import com.dravilin.app.ui.common.dravilinGreen
import kotlinx.coroutines.launch

class EventsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is built in code rather than inflated, so inflater and container go unused;
        // everything below is the Compose content of that view.
        return ComposeView(requireContext()).apply {
            setContent {
                // Coroutines launched from this scope are cancelled when this content leaves
                // composition.
                val scope = rememberCoroutineScope()
                // These holders survive recomposition but are created afresh each time
                // onCreateView builds a new ComposeView.
                val eventsList = remember { mutableStateOf<List<NetworkEvent>>(emptyList()) }
                val me = remember { mutableStateOf<AuthUser?>(null) }
                val loading = remember { mutableStateOf(true) }
                val error = remember { mutableStateOf<String?>(null) }
                val message = remember { mutableStateOf<String?>(null) }

                // A local function, so the composable setup and the registration buttons can both
                // trigger a refresh; each call launches its own coroutine and returns at once.
                fun loadData() {
                    scope.launch {
                        loading.value = true
                        error.value = null
                        try {
                            // The user is fetched before the events so that isRegistered can be
                            // computed once the list arrives; if this response is unsuccessful, me
                            // keeps its previous value.
                            val meRes = RetrofitClient.eqApi.getMe()
                            if (meRes.isSuccessful) {
                                // A null body leaves me null, and then isRegistered compares each
                                // registration's user id against null.
                                me.value = meRes.body()
                            }

                            val response = RetrofitClient.eqApi.getEvents()
                            if (response.isSuccessful) {
                                // A successful response with a null body is shown as an empty list
                                // rather than failing.
                                eventsList.value = response.body().orEmpty()
                            } else {
                                eventsList.value = emptyList()
                            }
                        } catch (_: Exception) {
                            // Reached when either call throws; eventsList keeps whatever it held
                            // before, so a refresh failure does not clear existing rows.
                            error.value = "Failed to load events from server."
                        } finally {
                            // Runs on success and on exception alike, so the loading state is
                            // always cleared.
                            loading.value = false
                        }
                    }
                }

                // The Unit key makes this run once when the content enters composition, not on
                // every recomposition.
                LaunchedEffect(Unit) { loadData() }

                DravilinLazyScreen(
                    title = "Events",
                    subtitle = "Workshops, weekly challenges, and community tournaments.",
                    isLoading = loading.value,
                    error = error.value
                ) {
                    item {
                        // Matches case-insensitively anywhere in the type, so "Weekly workshop"
                        // counts while "Tournament" does not; with events of types Workshop,
                        // workshop and Quiz the row shows Upcoming 3 and Workshops 2.
                        val workshopCount = eventsList.value.count { it.eventType.contains("Workshop", ignoreCase = true) }
                        MetricRow(
                            listOf(
                                "Upcoming" to eventsList.value.size.toString(),
                                "Workshops" to workshopCount.toString(),
                                "Rewards" to "Coins"
                            )
                        )
                    }

                    // The banner item appears only when message is non-null and not blank, so an
                    // empty or whitespace message hides it.
                    if (!message.value.isNullOrBlank()) {
                        item {
                            Card(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(bottom = 12.dp),
                                colors = CardDefaults.cardColors(containerColor = dravilinGreen)
                            ) {
                                Row(
                                    modifier = Modifier.padding(16.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.SpaceBetween
                                ) {
                                    Text(
                                        text = message.value ?: "",
                                        color = Color.White,
                                        modifier = Modifier.weight(1f)
                                    )
                                    Text(
                                        text = "Dismiss",
                                        color = Color(0xFF34D399),
                                        fontWeight = FontWeight.Bold,
                                        modifier = Modifier.clickable {
                                            // Clearing message removes the banner item on the next
                                            // recomposition.
                                            message.value = null
                                        }
                                    )
                                }
                            }
                        }
                    }

                    // isRegistered is derived for each item on every composition from the current
                    // user's id; a null registrations list counts as no registrations.
                    items(eventsList.value) { event ->
                        val isRegistered = event.registrations.orEmpty().any { it.userId == me.value?.id }
                        // A null location shows as "Gurukul Arena" and a null description as an
                        // empty line; an event of type "quiz" with no location reads "QUIZ —
                        // Location: Gurukul Arena".
                        InfoCard(
                            title = event.title,
                            body = "${event.eventType.uppercase()} — Location: ${event.location ?: "Gurukul Arena"}\n${event.description ?: ""}\nReward: ${event.rewardCoins} coins",
                            accent = Color(0xFF7C3AED)
                        ) {
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Both conditions must hold, so an unregistered user never sees
                                // the quiz button even when the event has a quiz.
                                if (!event.quizId.isNullOrEmpty() && isRegistered) {
                                    Button(
                                        onClick = {
                                            val bundle = Bundle().apply {
                                                // The quiz screen must read its argument under this
                                                // same key.
                                                putString("quizId", event.quizId)
                                            }
                                            findNavController().navigate(com.dravilin.app.R.id.nav_quiz, bundle)
                                        },
                                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFEAB308))
                                    ) {
                                        Text("Play Quiz")
                                    }
                                }

                                Button(
                                    onClick = {
                                        scope.launch {
                                            try {
                                                // isRegistered is the value captured when this row
                                                // was composed, so the button cancels if the row
                                                // showed the user as registered and registers
                                                // otherwise.
                                                val registerCall = if (isRegistered) {
                                                    RetrofitClient.eqApi.cancelEventRegistration(event.id)
                                                } else {
                                                    RetrofitClient.eqApi.registerEvent(event.id)
                                                }
                                                // Four messages are possible: success or failure of
                                                // either cancelling or registering.
                                                if (isRegistered) {
                                                    message.value = if (registerCall.isSuccessful) "Cancelled registration for ${event.title}." else "Failed to cancel registration."
                                                } else {
                                                    message.value = if (registerCall.isSuccessful) "Successfully registered for ${event.title}! Get ready to participate." else "Failed to register for event."
                                                }
                                                // Called whether or not the request succeeded, so
                                                // the button label and the quiz button follow the
                                                // server's state afterwards.
                                                loadData()
                                            } catch (_: Exception) {
                                                // Reached only when a call throws; no refresh is
                                                // started, so the list stays as it was.
                                                message.value = "Failed to update registration."
                                            }
                                        }
                                    },
                                    colors = ButtonDefaults.buttonColors(
                                        containerColor = if (isRegistered) dravilinGreen else Color(0xFF7C3AED)
                                    )
                                ) {
                                    Text(if (isRegistered) "Registered ✓" else "Join", color = Color.White)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
