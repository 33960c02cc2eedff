/*
 * Builds the experts screen as Compose lambdas held in one object. It loads recommended experts
 * once from the remote API, derives category filter chips from them, and lists the matching
 * experts in cards. Each card's request button stores that expert, which opens a booking dialog
 * that posts the typed notes. The outcome is written into the shared message and error states,
 * which the success card and the screen header read. The fixed label and placeholder lambdas fill
 * the slots of standard Material components, and a coming-soon card replaces the list when loading
 * has finished with no experts.
 */
package com.dravilin.app.ui.experts

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.BookExpertRequest
import com.dravilin.app.network.models.Expert
import com.dravilin.app.ui.common.InfoCard
import com.dravilin.app.ui.common.MetricRow
import com.dravilin.app.ui.common.DravilinLazyScreen
import com.dravilin.app.ui.common.dravilinBorder
import com.dravilin.app.ui.common.dravilinCardBg
import com.dravilin.app.ui.common.dravilinMuted
import com.dravilin.app.ui.common.dravilinText
import com.dravilin.app.ui.common.safeText
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Every member is a lambda value rather than a function, so each can be passed straight into a
 * matching Compose slot parameter.
 */
object ExpertsScreenComposables {

    /**
     * The ColumnScope receiver lets this lambda serve directly as the content slot of the Card in
     * comingSoonItem.
     */
    internal val comingSoonContent: @Composable ColumnScope.() -> Unit = {
        Column(
            modifier = Modifier.fillMaxWidth().padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("\ud83e\uddd1\u200d\u2695\ufe0f", fontSize = 48.sp)
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                "Coming Soon",
                color = Color(0xFF7C3AED),
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                "We're onboarding qualified experts to help you with stress, focus, and emotional growth. Check back soon!",
                modifier = Modifier.fillMaxWidth(),
                color = dravilinMuted,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp
            )
        }
    }

    /**
     * The LazyItemScope receiver matches the content parameter of item, so the screen can pass
     * this lambda as is when the expert list is empty.
     */
    internal val comingSoonItem: @Composable LazyItemScope.() -> Unit = {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = dravilinCardBg),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
            border = BorderStroke(1.dp, dravilinBorder),
            content = comingSoonContent
        )
    }

    /**
     * The RowScope receiver matches the content slot of Button and TextButton, where this and
     * cancelLabel are used.
     */
    internal val requestLabel: @Composable RowScope.() -> Unit = {
        Text("Request")
    }

    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    /**
     * Used as the label slot of the notes field in the booking dialog. Like notesPlaceholder, it
     * takes no receiver.
     */
    internal val notesLabel: @Composable () -> Unit = {
        Text("What guidance do you need?")
    }

    internal val notesPlaceholder: @Composable () -> Unit = {
        Text("e.g. Guidance on managing academic stress...")
    }

    /**
     * Screen state lives in remember, so it survives recomposition but starts fresh each time the
     * screen enters composition, and the load runs again then.
     */
    internal val expertsScreen: @Composable () -> Unit = {
        var experts by remember { mutableStateOf<List<Expert>>(emptyList()) }
        var loading by remember { mutableStateOf(true) }
        var error by remember { mutableStateOf<String?>(null) }
        var message by remember { mutableStateOf<String?>(null) }

        LaunchedEffect(Unit) {
            // LaunchedEffect keyed on Unit runs this load once per entry into composition, not on
            // every recomposition.
            loading = true
            try {
                val response = RetrofitClient.eqApi.getRecommendedExperts()
                // The body is kept even on an unsuccessful response, and a null body becomes an
                // empty list. This means a failed call with no body still ends up on the
                // coming-soon card.
                experts = response.body() ?: emptyList()
                // The failure check comes before the emptiness check, so a failed response shows
                // the retry text. The "no experts" text, which screenError hides, is set only for
                // a successful empty result.
                if (!response.isSuccessful) {
                    error = "Expert recommendations could not be loaded. Please try again."
                } else if (experts.isEmpty()) {
                    error = "No experts are currently available."
                }
            } catch (e: Exception) {
                error = "Expert recommendations could not be loaded. Please try again."
                // Clearing the list on an exception sends the layout to the coming-soon card,
                // while the error text still reaches the header.
                experts = emptyList()
            } finally {
                // Runs on success, failure and exception alike, so the loading indicator is always
                // cleared once the call ends.
                loading = false
            }
        }

        val categories = remember(experts) {
            // With no experts there are no chips at all, not even "All".
            if (experts.isEmpty()) {
                emptyList()
            } else {
                // A null category counts as "Coach", and only the first letter is uppercased. For
                // example, "mentor", "Mentor" and null give "Mentor", "Mentor", "Coach". After
                // distinct and sorted, the result is "Coach", "Mentor".
                val names = experts
                    .map { expert ->
                        (expert.category ?: "Coach").replaceFirstChar { it.uppercase(Locale.ROOT) }
                    }
                    .distinct()
                    .sorted()
                // "All" is prepended after sorting so it is always the first chip. The metric row
                // subtracts one from the size to leave it out.
                listOf("All") + names
            }
        }

        var selectedCategory by remember { mutableStateOf("All") }
        val activeCategory = if (categories.contains(selectedCategory)) selectedCategory else "All"

        val filteredExperts = remember(experts, activeCategory) {
            // activeCategory falls back to "All" whenever the stored choice is not among the
            // current chips, so a chip that vanished after a reload cannot leave the list filtered
            // to nothing.
            if (activeCategory == "All") {
                experts
            } else {
                // The comparison ignores case because chip names have a capitalised first letter
                // while raw categories may not. A null category again counts as "Coach", to match
                // its chip.
                experts.filter { (it.category ?: "Coach").equals(activeCategory, ignoreCase = true) }
            }
        }

        var selectedExpertForBooking by remember { mutableStateOf<Expert?>(null) }
        var bookingNotes by remember { mutableStateOf("") }
        var bookingInProgress by remember { mutableStateOf(false) }
        val scope = rememberCoroutineScope()

        // The "no experts" notice is covered by the empty-state card, so it is not shown as a screen
        // error; load and booking failures are.
        val screenError = if (error != null && error != "No experts are currently available.") {
            error
        } else {
            null
        }

        DravilinLazyScreen(
            "Experts",
            "Find help for stress, focus, emotional regulation, and guided growth.",
            loading,
            screenError
        ) {
            // While loading is true the else branch runs with an empty list, so the coming-soon
            // card appears only after a load ends with no experts.
            if (experts.isEmpty() && !loading) {
                item(content = comingSoonItem)
            } else {
                item {
                    // For example, with 5 experts of which 2 are active, and chips "All", "Coach",
                    // "Mentor", this shows 5, 2 and 2. coerceAtLeast(0) keeps the empty chip list
                    // from giving -1.
                    MetricRow(
                        listOf(
                            "Experts" to experts.size.toString(),
                            "Approved" to experts.count { it.isActive }.toString(),
                            "Categories" to (categories.size - 1).coerceAtLeast(0).toString()
                        )
                    )
                }
                item {
                    LazyRow(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Selection is tested against activeCategory rather than selectedCategory,
                        // so "All" stays highlighted after a fallback.
                        items(categories.size) { index ->
                            val category = categories[index]
                            val selected = activeCategory == category
                            // A click only writes selectedCategory. That recomputes activeCategory
                            // on the next recomposition, and the remember key then refilters the
                            // list.
                            FilterChip(
                                selected = selected,
                                onClick = { selectedCategory = category },
                                label = {
                                    val weight = if (selected) FontWeight.Bold else FontWeight.Normal
                                    Text(
                                        category,
                                        color = if (selected) Color.White else dravilinText,
                                        fontWeight = weight
                                    )
                                },
                                colors = FilterChipDefaults.filterChipColors(
                                    containerColor = dravilinCardBg,
                                    selectedContainerColor = Color(0xFF7C3AED)
                                ),
                                border = FilterChipDefaults.filterChipBorder(
                                    enabled = true,
                                    selected = selected,
                                    borderColor = dravilinBorder,
                                    selectedBorderColor = Color(0xFF7C3AED)
                                )
                            )
                        }
                    }
                }
                // The success card sits inside the non-empty branch, so it is not shown while the
                // coming-soon card is displayed.
                if (!message.isNullOrBlank()) {
                    item {
                        InfoCard("Session request", message ?: "", accent = Color(0xFF16A34A))
                    }
                }
                // Items come from the filtered list, while the metric row above counts all
                // experts.
                items(filteredExperts) { expert ->
                    val category = expert.category ?: "Coach"
                    // The accent is picked from the lowercased raw category. For example, "Doctor"
                    // matches "doctor", while null becomes "Coach" and falls to the default
                    // purple.
                    val accent = when (category.lowercase(Locale.ROOT)) {
                        "psychologist" -> Color(0xFF0D9488)
                        "mentor" -> Color(0xFFD97706)
                        "doctor" -> Color(0xFF0284C7)
                        else -> Color(0xFF7C3AED)
                    }
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(containerColor = dravilinCardBg),
                        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
                        border = BorderStroke(1.dp, dravilinBorder)
                    ) {
                        Column(modifier = Modifier.padding(16.dp)) {
                            Text(
                                safeText(expert.name, "Expert"),
                                color = dravilinText,
                                fontWeight = FontWeight.Bold
                            )
                            // The raw category is shown here, without the first-letter
                            // capitalisation used on the chips.
                            Text(category, color = accent)
                            Spacer(modifier = Modifier.height(8.dp))
                            Text("${expert.consultationFeeBlueCoins} Blue Coins", color = dravilinMuted)
                            Spacer(modifier = Modifier.height(8.dp))
                            // The notes are reset before the expert is stored, so text typed for
                            // an earlier request does not carry into the new dialog.
                            Button(
                                onClick = {
                                    bookingNotes = ""
                                    selectedExpertForBooking = expert
                                },
                                content = requestLabel
                            )
                        }
                    }
                }
            }
        }

        val expert = selectedExpertForBooking
        if (expert != null) {
            // The dialog shows whenever an expert is stored. Its lambdas use the local non-null
            // copy captured above, not the mutable state.
            AlertDialog(
                onDismissRequest = {
                    if (!bookingInProgress) {
                        // Dismissing by tapping outside or pressing back is ignored while a
                        // request is running, so the dialog cannot close mid-request.
                        selectedExpertForBooking = null
                    }
                },
                confirmButton = {
                    Button(
                        onClick = {
                            bookingInProgress = true
                            scope.launch {
                                try {
                                    // The call runs in the screen's remembered coroutine scope, so
                                    // it is tied to this composition rather than to the dialog.
                                    val response = RetrofitClient.eqApi.bookExpert(
                                        expert.id ?: "",
                                        BookExpertRequest(bookingNotes)
                                    )
                                    // On success the message is set for the green card and any
                                    // earlier error is cleared from the header.
                                    if (response.isSuccessful) {
                                        message = "Guidance request successfully submitted for ${expert.name}!"
                                        error = null
                                    } else {
                                        // The error body is read as a string, and only a body
                                        // containing "Insufficient" is mapped to the balance text.
                                        // Any other body is shown verbatim after the prefix.
                                        val body = response.errorBody()?.string() ?: "Failed to book expert"
                                        error = if (body.contains("Insufficient")) {
                                            "Insufficient Blue Coins balance."
                                        } else {
                                            "Failed to book expert: $body"
                                        }
                                    }
                                } catch (e: Exception) {
                                    error = "Network error while booking: ${e.localizedMessage}"
                                } finally {
                                    // On every outcome the controls are re-enabled and the dialog
                                    // closes. The result is then seen through message or error on
                                    // the screen itself.
                                    bookingInProgress = false
                                    selectedExpertForBooking = null
                                }
                            }
                        },
                        enabled = !bookingInProgress
                    ) {
                        // The label switches while the request runs, and the button is disabled
                        // meanwhile, so a second tap cannot start a duplicate booking.
                        Text(if (bookingInProgress) "Requesting..." else "Submit Request")
                    }
                },
                dismissButton = {
                    TextButton(
                        onClick = { selectedExpertForBooking = null },
                        enabled = !bookingInProgress,
                        content = cancelLabel
                    )
                },
                title = {
                    Text("Request Guidance: " + safeText(expert.name, "Expert"))
                },
                text = {
                    Column {
                        // The fee shown is the same consultationFeeBlueCoins value displayed on
                        // the expert's card.
                        Text(
                            "This consultation will deduct ${expert.consultationFeeBlueCoins} Blue Coins from your balance.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        // The field is locked while a request is in flight, so the notes cannot
                        // change after they have been sent. maxLines caps its visible height at
                        // four lines.
                        OutlinedTextField(
                            value = bookingNotes,
                            onValueChange = { bookingNotes = it },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !bookingInProgress,
                            label = notesLabel,
                            placeholder = notesPlaceholder,
                            maxLines = 4
                        )
                    }
                }
            )
        }
    }
}
