/*
 * Callable action that, when invoked, clears the shared booking notes and then makes the captured
 * expert the selected one for booking.
 */
package com.dravilin.app.ui.experts

import androidx.compose.runtime.MutableState
import com.dravilin.app.network.models.Expert

internal class ExpertBookingReset(
    private val expert: Expert,
    private val bookingNotes: MutableState<String>,
    private val selectedExpertForBooking: MutableState<Expert>
) : () -> Unit {
    override fun invoke() {
        bookingNotes.value = ""
        selectedExpertForBooking.value = expert
    }
}
