/*
 * Loads notifications into Compose state: it sets the loading flag, runs the network fetch, shows
 * a single note item if the fetch throws, then clears the flag.
 */
package com.dravilin.app.ui.home

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.coroutineScope

internal suspend fun loadNotifications(
    isLoadingNotifications: MutableState<Boolean>,
    notificationsList: MutableState<List<NotificationItem>>
) {
    isLoadingNotifications.value = true
    try {
        coroutineScope {
            notificationsList.loadNotificationsFromNetwork()
        }
    } catch (e: Exception) {
        // Show a single note item instead of the list when loading fails.
        notificationsList.value =
            listOf(NotificationItem("Notification Note", "Failed to load notifications from network.", ""))
    } finally {
        // Clearing the flag in finally means it drops after success and after failure alike.
        isLoadingNotifications.value = false
    }
}
