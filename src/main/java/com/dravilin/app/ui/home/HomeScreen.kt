/*
 * Builds the home screen from HomeViewModel's uiState flow plus a notifications list that the
 * screen loads itself. On entry, separate effects start viewModel.refresh() and loadNotifications,
 * so the two loads run side by side. A third effect pushes the server's wallet to MainActivity's
 * toolbar. The cards read state, and the mood card also reads the session. Each card passes a
 * navigation id to onNavigate, and Refresh calls refresh(force = true). Notifications are built
 * from the XP summary's recent events by loadNotificationsFromNetwork.
 */
package com.dravilin.app.ui.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import com.dravilin.app.MainActivity
import com.dravilin.app.R
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.ui.common.DravilinLazyScreen
import com.dravilin.app.ui.common.EmptyState
import com.dravilin.app.ui.common.InfoCard
import com.dravilin.app.ui.common.MetricRow
import com.dravilin.app.ui.common.dravilinBorder
import com.dravilin.app.ui.common.dravilinCardBg
import com.dravilin.app.ui.common.dravilinMuted
import com.dravilin.app.ui.common.dravilinOrange
import com.dravilin.app.ui.common.dravilinText
import com.dravilin.app.ui.common.resolveGameTitle
import com.dravilin.app.ui.common.safeText
import com.dravilin.app.utils.SessionManager

/** One row of the home notifications list. */
data class NotificationItem(val title: String, val body: String, val time: String)

/**
 * The start screen: wallet, today's tasks and the sections [HomeUiState] holds, each with a way
 * into its screen. Data comes from [HomeViewModel.refresh], started when the screen opens.
 */
@Composable
fun HomeScreen(
    firstName: String,
    session: SessionManager,
    activity: FragmentActivity,
    viewModel: HomeViewModel,
    onNavigate: (Int) -> Unit
) {
    /**
     * collectAsState recomposes the screen on each new uiState value.
     */
    val state by viewModel.uiState.collectAsState()
    /**
     * The notifications and their flag are kept in this composable, not in the view model, so they
     * are lost and reloaded whenever HomeScreen enters composition again.
     */
    val notifications = remember { mutableStateOf<List<NotificationItem>>(emptyList()) }
    val isLoadingNotifications = remember { mutableStateOf(false) }

    /**
     * The load on entry calls refresh() without force, while the Refresh button passes force =
     * true; what the flag changes is decided in the view model.
     */
    LaunchedEffect(Unit) { viewModel.refresh() }
    LaunchedEffect(Unit) { loadNotifications(isLoadingNotifications, notifications) }
    // The toolbar pills follow the wallet once the server has answered; a wallet cached before this
    // screen opened (a recreated activity) is not written over what the server said since.
    val cachedProgress = remember { state.progress.takeIf { state.hasLoadedCore } }
    /**
     * Keyed on both values, so this reruns when the core load finishes and on each new progress
     * object. The identity check (!==) skips only the exact object captured at first composition.
     * For example, a recreated activity that already had a loaded wallet does not push that cached
     * object again, but the next progress from refresh does go to the toolbar. The as? cast turns
     * this into a no-op under any other activity.
     */
    LaunchedEffect(state.hasLoadedCore, state.progress) {
        if (state.hasLoadedCore && state.progress !== cachedProgress) (activity as? MainActivity)?.syncToolbarWallet(state.progress)
    }

    val progress = state.progress
    /**
     * The spinner shows only for the first load. Once hasLoadedCore is true, later refreshes keep
     * the content on screen and change only the button label.
     */
    DravilinLazyScreen(
        title = "Hello, $firstName",
        subtitle = safeText(progress.tier?.name ?: progress.currentTier, "Tier pending"),
        isLoading = state.isRefreshing && !state.hasLoadedCore,
        error = state.statusMessage
    ) {
        item {
            MetricRow(
                listOf(
                    "Streak" to progress.currentStreak.toString(),
                    "Yellow" to progress.yellowCoins.toString(),
                    "Green" to progress.greenCoins.toString(),
                    "Blue" to progress.blueCoins.toString()
                )
            )
        }
        item {
            MetricRow(
                listOf(
                    "EQ" to progress.eqScore.toString(),
                    "IQ" to progress.iqScore.toString(),
                    "XP" to state.xpSummary.totalXP.toString()
                )
            )
        }
        item {
            // checkup may still be null; only completed == true shows "Done", so both null and
            // false show the prompt.
            val checkup = state.checkup
            NavCard(
                title = "Daily check-up",
                body = if (checkup?.completed == true) "Done for today." else "12 quick questions about how you feel today.",
                onClick = { onNavigate(R.id.nav_checkup_hub) }
            )
        }
        // The mood status is read from the session during composition, not from uiState.
        item {
            NavCard(
                title = "Mood check-up",
                body = if (session.isMoodCheckupCompletedToday()) "Done today (score ${session.getMoodCheckupScore()})." else "How is your mood right now?",
                onClick = { onNavigate(R.id.nav_mood_checkup) }
            )
        }
        // For example, 12 days done of 365 with score 840 and every task finished gives "Day 12 of
        // 365 · score 840 · today done". The if-expression only picks the suffix.
        item {
            val devil = state.devilStatus
            NavCard(
                title = "Devil Vault",
                body = if (devil == null) "Your yearly challenge." else
                    "Day ${devil.devilDaysCompleted} of ${devil.seasonDays} · score ${devil.devilTotalScore}" +
                        if (devil.todayTasks.allCompleted) " · today done" else "",
                onClick = { onNavigate(R.id.nav_devil_vault) }
            )
        }
        item { SectionHeader("Continue learning") }
        // Only lessons get an empty state; the quizzes section shows a bare header when that list
        // is empty.
        if (state.lessonSummaries.isEmpty()) {
            item { EmptyState(title = "No lessons yet", body = "Open your journey to start one.") }
        }
        // At most three lessons, three quizzes and two experts are listed. Every lesson card opens
        // the journey screen rather than that lesson.
        items(state.lessonSummaries.take(3)) { lesson ->
            NavCard(title = safeText(lesson.title, "Lesson"), body = safeText(lesson.description, "Open in your journey"), onClick = { onNavigate(R.id.nav_journey) })
        }
        item { SectionHeader("Daily quizzes") }
        items(state.quizzes.take(3)) { status ->
            NavCard(
                title = safeText(status.quiz?.title, "Daily quiz"),
                body = if (status.completed) "Completed · score ${status.score ?: 0}" else "Reward ${status.quiz?.rewardCoins ?: 0} coins",
                onClick = { onNavigate(R.id.nav_quiz) }
            )
        }
        if (state.quizAttempts.isNotEmpty()) {
            // first() is guarded by the isNotEmpty check, and the first attempt in the list is the
            // one labelled as the last score.
            item { InfoCard(title = "Quizzes taken", body = "${state.quizAttempts.size} attempts · last score ${state.quizAttempts.first().score}") }
        }
        item { SectionHeader("Games") }
        item {
            // The first game result in the list is shown as "Last"; its title comes from modeId
            // when present, otherwise gameType.
            val last = state.gameResults.firstOrNull()
            NavCard(
                title = "Brain games",
                body = if (last == null) "Play a game to train focus and memory." else
                    "Last: ${resolveGameTitle(last.modeId ?: last.gameType)} · score ${last.score}",
                onClick = { onNavigate(R.id.nav_games) }
            )
        }
        if (state.experts.isNotEmpty()) {
            item { SectionHeader("Recommended experts") }
            items(state.experts.take(2)) { expert ->
                NavCard(title = safeText(expert.name, "Expert"), body = safeText(expert.specialty, "Coach"), onClick = { onNavigate(R.id.nav_experts) })
            }
        }
        item { SectionHeader("Notifications") }
        // The key joins the index with the title and time, so two items with the same title and
        // time still get distinct keys. For example, an item with an empty time at index 0 gets
        // "0|+50 XP".
        itemsIndexed(notifications.value, key = { index, it -> "$index|" + it.title + it.time }) { _, item ->
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = dravilinCardBg),
                border = BorderStroke(1.dp, dravilinBorder)
            ) {
                NotificationCardContent(item)
            }
        }
        item {
            // Disabled while a refresh is running, so taps cannot stack up forced refreshes.
            Button(
                onClick = { viewModel.refresh(force = true) },
                enabled = !state.isRefreshing,
                colors = ButtonDefaults.buttonColors(containerColor = dravilinOrange),
                modifier = Modifier.fillMaxWidth()
            ) { Text(if (state.isRefreshing) "Refreshing…" else "Refresh") }
        }
    }
}

@Composable
private fun SectionHeader(text: String) {
    Text(text, color = dravilinText, fontSize = 18.sp, fontWeight = FontWeight.Bold)
}

/**
 * The clickable modifier makes the whole InfoCard the tap target.
 */
@Composable
private fun NavCard(title: String, body: String, onClick: () -> Unit) {
    InfoCard(title = title, body = body, modifier = Modifier.clickable(onClick = onClick))
}

@Composable
internal fun NotificationCardContent(item: NotificationItem) {
    androidx.compose.foundation.layout.Column(Modifier.padding(14.dp)) {
        Text(item.title, color = dravilinText, fontWeight = FontWeight.Bold)
        Text(item.body, color = dravilinMuted, fontSize = 13.sp)
        // The time line is left out when empty, which happens when the event had no createdAt.
        if (item.time.isNotEmpty()) Text(item.time, color = dravilinMuted, fontSize = 11.sp)
    }
}

/**
 * The app has no notifications endpoint: the list is the user's recent XP events from the XP
 * summary, newest first.
 */
internal suspend fun androidx.compose.runtime.MutableState<List<NotificationItem>>.loadNotificationsFromNetwork() {
    val response = RetrofitClient.eqApi.getXPSummary()
    // A response without a body, such as an HTTP error, throws an IOException that carries the
    // status code, so the failure reaches the caller and the current list stays unchanged.
    val summary = response.body() ?: throw java.io.IOException("XP summary returned HTTP ${response.code()}")
    // Each recent event becomes one item, in the order the summary returns them. For example,
    // xpAmount 25 with activityType "daily_quiz" gives the title "+25 XP" and the body "daily
    // quiz".
    value = summary.recentEvents.map { event ->
        NotificationItem(
            title = "+${event.xpAmount} XP",
            body = safeText(event.activityType?.replace('_', ' '), "Activity reward"),
            time = event.createdAt.orEmpty()
        )
    }
}
