/*
 * Loads the user's Devil Vault journey status from the server and renders it as a scrolling list.
 * loadDevilStatus writes into three MutableStates that DevilVaultScreen creates with remember: a
 * loading flag, a message and the status. The same three states are passed to the revive and
 * referral actions. The screen loads once when it enters composition. Each action button launches
 * its call in the screen's remembered coroutine scope, which is cancelled when the screen leaves
 * composition. Until a status arrives, only the message card and Back are listed.
 */
package com.dravilin.app.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import com.dravilin.app.R
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.DevilJourneyStatus
import com.dravilin.app.ui.common.DravilinLazyScreen
import com.dravilin.app.ui.common.InfoCard
import com.dravilin.app.ui.common.MetricRow
import com.dravilin.app.ui.common.dravilinGreen
import com.dravilin.app.ui.common.dravilinOrange
import kotlinx.coroutines.launch

/**
 * Reads the vault status into [devilStatus]. The actions set their own message before calling
 * this, so only a failure writes [statusMessage]; on failure the old status stays.
 */
suspend fun loadDevilStatus(
    isLoading: MutableState<Boolean>,
    statusMessage: MutableState<String>,
    devilStatus: MutableState<DevilJourneyStatus?>
) {
    // The flag is raised before the request and lowered in finally, so a success, an unsuccessful
    // reply and a thrown exception all end with it false.
    isLoading.value = true
    try {
        val response = RetrofitClient.eqApi.getDevilJourneyStatus()
        val body = response.body()
        // The status is replaced only by a successful response that has a body. A successful reply
        // with no body takes the else branch like an HTTP error.
        if (response.isSuccessful && body != null) {
            devilStatus.value = body
        } else {
            statusMessage.value = "Couldn't load the Devil Vault."
        }
    } catch (e: Exception) {
        // Any exception from the call or from reading its body ends here with a generic message;
        // the previous status is left in place.
        statusMessage.value = "Error connecting to backend."
    } finally {
        isLoading.value = false
    }
}

/**
 * The yearly Devil Vault: season progress, today's four tasks (each opens its screen), prizes, and
 * the ways back into a broken streak (coins or an invite) and catch-up days from referrals.
 */
@Composable
fun DevilVaultScreen(onNavigate: (Int) -> Unit, onBack: () -> Unit) {
    // These three states are handed by reference to loadDevilStatus and to the action functions,
    // which write into them. The screen recomposes from whatever they hold.
    val devilStatus = remember { mutableStateOf<DevilJourneyStatus?>(null) }
    val statusMessage = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Keyed on Unit, so the load runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { loadDevilStatus(isLoading, statusMessage, devilStatus) }

    // Read once into a local so the null check below smart-casts status for the whole block.
    val status = devilStatus.value
    DravilinLazyScreen(
        title = "Devil Vault",
        subtitle = if (status == null) "Your yearly challenge." else
            "Day ${status.devilDaysCompleted} of ${status.seasonDays} · ${status.globalActiveUsers} players active",
        isLoading = isLoading.value
    ) {
        // The message card sits above everything, whether a status is loaded or not; an empty
        // message hides it.
        if (statusMessage.value.isNotEmpty()) {
            item { InfoCard(title = "Vault", body = statusMessage.value) }
        }
        if (status != null) {
            item {
                MetricRow(
                    listOf(
                        "Score" to status.devilTotalScore.toString(),
                        "Bonus days" to status.devilBonusDays.toString(),
                        "Target" to status.yearlyTarget.toString()
                    )
                )
            }
            val tasks = status.todayTasks
            item {
                InfoCard(
                    title = if (tasks.allCompleted) "Today done" else "Today's tasks",
                    body = "Today's score ${tasks.dailyScore}",
                    accent = if (tasks.allCompleted) dravilinGreen else dravilinOrange
                )
            }
            // Each entry pairs a task's name, done flag and score with the destination its card
            // opens. For example, a quiz done for 20 points reads "Done · 20 points", and tapping
            // it calls onNavigate(R.id.nav_quiz). A card opens its screen whether or not the task
            // is done.
            listOf(
                Triple("Check-up", tasks.checkupDone, tasks.checkupScore) to R.id.nav_checkup_hub,
                Triple("Lesson", tasks.lessonDone, tasks.lessonScore) to R.id.nav_journey,
                Triple("Quiz", tasks.quizDone, tasks.quizScore) to R.id.nav_quiz,
                Triple("Game", tasks.gameDone, tasks.gameScore) to R.id.nav_games
            ).forEach { (task, destination) ->
                val (name, done, score) = task
                item {
                    InfoCard(
                        title = name,
                        body = if (done) "Done · $score points" else "Not done yet",
                        modifier = Modifier.clickable { onNavigate(destination) },
                        accent = if (done) dravilinGreen else dravilinOrange
                    )
                }
            }
            item {
                val prizes = status.prizes
                InfoCard(
                    title = "Prizes (${status.prizeScalePercent}% unlocked)",
                    body = "1st ${prizes.first} · 2nd ${prizes.second} · 3rd ${prizes.third} · top ${prizes.topN} get ${prizes.participant}"
                )
            }
            // Both revive buttons and the warning card appear only while devilStreakActive is
            // false.
            if (!status.devilStreakActive) {
                item {
                    InfoCard(title = "Streak broken", body = "Revive it with 5,000 Yellow Coins or a friend you invited.")
                }
                item {
                    Button(
                        onClick = { scope.launch { reviveWithCoins(statusMessage, isLoading, devilStatus) } },
                        colors = ButtonDefaults.buttonColors(containerColor = dravilinOrange),
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("Revive with coins") }
                }
                item {
                    Button(
                        onClick = { scope.launch { reviveWithInvite(statusMessage, isLoading, devilStatus) } },
                        colors = ButtonDefaults.buttonColors(containerColor = dravilinOrange),
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("Revive with invite") }
                }
            }
            // The referral claim is listed whenever a status is loaded, whether the streak is
            // active or broken.
            item {
                Button(
                    onClick = { scope.launch { claimReferralDays(statusMessage, isLoading, devilStatus) } },
                    colors = ButtonDefaults.buttonColors(containerColor = dravilinGreen),
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Claim referral days") }
            }
        }
        // Back sits outside the status check, so it is listed even when loading failed.
        item {
            OutlinedButton(onClick = onBack, modifier = Modifier.fillMaxWidth()) { Text("Back") }
        }
    }
}
