/*
 * Builds the Profile screen in Compose inside a fragment, keeping every value it shows in
 * remembered state holders that one suspend load fills and the lazy list reads on each
 * recomposition. The load runs once when the screen first composes and again on Refresh. The list
 * is put together from LazyListScope builders: stats, the profile form, achievements, badges and
 * XP events, plus certificates when toggled on. Taps only flip state or launch coroutines on the
 * remembered scope; the deletion dialog and the certificate preview are drawn outside the list,
 * driven by their own state holders.
 */
package com.dravilin.app.ui.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.fragment.app.Fragment
import com.dravilin.app.network.models.AuthUser
import com.dravilin.app.network.models.GurukulProfile
import com.dravilin.app.network.models.Lesson
import com.dravilin.app.network.models.SkillNode
import com.dravilin.app.network.models.UserAchievement
import com.dravilin.app.network.models.UserBadge
import com.dravilin.app.network.models.UserLesson
import com.dravilin.app.network.models.UserProgress
import com.dravilin.app.network.models.XPEvent
import com.dravilin.app.network.models.XPSummary
import com.dravilin.app.ui.common.DravilinLazyScreen
import com.dravilin.app.ui.common.InfoCard
import com.dravilin.app.ui.common.MetricRow
import com.dravilin.app.ui.common.dravilinCardBg
import com.dravilin.app.ui.common.dravilinGreen
import com.dravilin.app.ui.common.dravilinMuted
import com.dravilin.app.ui.common.dravilinText
import com.dravilin.app.ui.common.safeText
import com.dravilin.app.utils.SessionManager
import kotlinx.coroutines.launch

/** The screen's fixed texts. */
private val labels = ComposableSingletonsDashboardFragment

/**
 * The Profile screen (`nav_profile`): scores, XP, wallet and tier, achievements, badges, lesson
 * and skill certificates, the profile and delivery-address form, and the account-deletion request.
 * Everything shown comes from the server on each load; the session's cached profile is never shown.
 */
class DashboardFragment : Fragment() {

    /**
     * The view is a ComposeView, so the whole screen is the composition set here; state remembered
     * below lasts only as long as that composition, and a newly created view starts again from the
     * defaults.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        // Built once per view, outside setContent, so recompositions reuse the same instance; only
        // the profile save receives it.
        val sessionManager = SessionManager(requireContext())
        setContent {
            MaterialTheme {
                DashboardScreen(sessionManager = sessionManager)
            }
        }
    }

    @Composable
    private fun DashboardScreen(sessionManager: SessionManager) {
        // Starts true so the first frame counts as loading; the no-profile card checks this flag
        // and stays hidden until the first load ends.
        val loading = remember { mutableStateOf(true) }
        val error = remember { mutableStateOf<String?>(null) }
        val loginMessage = remember { mutableStateOf<String?>(null) }
        val user = remember { mutableStateOf<AuthUser?>(null) }
        val progress = remember { mutableStateOf<UserProgress?>(null) }
        val xp = remember { mutableStateOf<XPSummary?>(null) }
        val achievements = remember { mutableStateOf<List<UserAchievement>>(emptyList()) }
        // Kept apart from the list; loadDashboard sets it to the loaded list's size.
        val achievementCount = remember { mutableStateOf(0) }
        val badges = remember { mutableStateOf<List<UserBadge>>(emptyList()) }
        val userLessons = remember { mutableStateOf<List<UserLesson>>(emptyList()) }
        val allLessons = remember { mutableStateOf<List<Lesson>>(emptyList()) }
        val gurukulProfile = remember { mutableStateOf<GurukulProfile?>(null) }
        // The form fields start empty and are overwritten from the loaded user on every successful
        // load.
        val editFirstName = remember { mutableStateOf("") }
        val editLastName = remember { mutableStateOf("") }
        val editUsername = remember { mutableStateOf("") }
        val editMobileNumber = remember { mutableStateOf("") }
        val editDateOfBirth = remember { mutableStateOf("") }
        val editStreetAddress = remember { mutableStateOf("") }
        val editCity = remember { mutableStateOf("") }
        val editState = remember { mutableStateOf("") }
        val editPincode = remember { mutableStateOf("") }
        val editCountry = remember { mutableStateOf("") }
        val editLandmark = remember { mutableStateOf("") }
        val profileMessage = remember { mutableStateOf<String?>(null) }
        val showDeletionDialog = remember { mutableStateOf(false) }
        val deletionRequesting = remember { mutableStateOf(false) }
        val showCertificates = remember { mutableStateOf(false) }
        // While non-null, the certificate preview dialog is shown; setting it back to null closes
        // the preview.
        val selectedCertificate = remember { mutableStateOf<CertificateData?>(null) }
        // Coroutines launched on this scope are cancelled when the composition leaves, so a save,
        // refresh or deletion request still running then is dropped.
        val scope = rememberCoroutineScope()

        // The first load and Refresh are the same call
        val load: suspend () -> Unit = {
            loadDashboardLambda(
                loading, error, loginMessage, user, progress, xp,
                achievements, achievementCount, badges, userLessons, allLessons, gurukulProfile,
                editFirstName, editLastName, editUsername, editMobileNumber, editDateOfBirth,
                editStreetAddress, editCity, editState, editPincode, editCountry, editLandmark
            )
        }
        // Keyed on Unit, so recomposition never restarts it; it runs only when this composable
        // first enters the composition.
        LaunchedEffect(Unit) { load() }

        val currentUser = user.value
        // Example: firstName "X" and lastName null give "X " and, once trimmed, "X"; both null
        // give a single space, which trims to empty and falls back to username; with no user the
        // result is an empty string.
        val displayName = currentUser?.let { "${it.firstName.orEmpty()} ${it.lastName.orEmpty()}".trim().ifEmpty { it.username } }.orEmpty()

        // The trailing lambda builds the lazy list and runs again on each recomposition, so every
        // item below reflects the current state values.
        DravilinLazyScreen(
            title = "Profile",
            subtitle = displayName,
            isLoading = loading.value,
            error = error.value
        ) {
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Only flips the flag; the certificate cards are built from data already
                    // loaded, with no request.
                    Button(onClick = { showCertificates.value = !showCertificates.value }, content = labels.viewCertificatesLabel)
                    // Disabled while loading, and loading starts true, so this button cannot start
                    // a second load while the first one is running.
                    OutlinedButton(onClick = { scope.launch { load() } }, enabled = !loading.value, content = labels.refreshLabel)
                }
            }
            // The card appears only when the last load got a message; otherwise no item is added.
            loginMessage.value?.let { message ->
                item { InfoCard(title = "Daily Login", body = message, accent = dravilinGreen) }
            }
            // Without a user nothing further is added; during the first load not even the
            // placeholder card shows, only the buttons and any login message.
            if (currentUser == null) {
                if (!loading.value) item(content = labels.noCachedProfileCard)
                return@DravilinLazyScreen
            }
            // Example: completed lessons with lessonId 3 and 7 while allLessons holds only id 3
            // give one certificate pair.
            if (showCertificates.value) {
                // A lesson's certificate needs the lesson itself for its title, so completed
                // lessons missing from the summaries get none
                val lessonCertificates = userLessons.value.filter { it.isCompleted }.mapNotNull { done ->
                    allLessons.value.firstOrNull { it.id == done.lessonId }?.let { done to it }
                }
                // Skill certificates are the unlocked nodes of the Gurukul skill tree, and none
                // when that profile did not load.
                certificateItems(
                    lessonCertificates = lessonCertificates,
                    skillCertificates = gurukulProfile.value?.skillTree.orEmpty().filter { it.isUnlocked },
                    displayName = displayName,
                    selectedCertificate = selectedCertificate
                )
            }
            statItems(progress = progress.value, xp = xp.value, achievementCount = achievementCount.value)
            // The list order is the on-screen order, which places landmark right after street
            // address; updateProfile takes the same holders in a different argument order.
            profileFormItems(
                fields = listOf(
                    editFirstName to labels.firstNameLabel,
                    editLastName to labels.lastNameLabel,
                    editUsername to labels.usernameLabel,
                    editMobileNumber to labels.mobileNumberLabel,
                    editDateOfBirth to labels.dateOfBirthLabel,
                    editStreetAddress to labels.streetAddressLabel,
                    editLandmark to labels.landmarkLabel,
                    editCity to labels.cityLabel,
                    editState to labels.stateLabel,
                    editPincode to labels.pincodeLabel,
                    editCountry to labels.countryLabel
                ),
                profileMessage = profileMessage.value,
                onSave = {
                    scope.launch {
                        // Any exception from updateProfile is caught here and replaces
                        // profileMessage; what updateProfile writes on success is left to it.
                        try {
                            updateProfile(
                                sessionManager, editFirstName, editLastName, editUsername, editMobileNumber,
                                editDateOfBirth, editStreetAddress, editCity, editState, editPincode,
                                editCountry, editLandmark, user, profileMessage
                            )
                        } catch (_: Exception) {
                            // This text replaces any earlier message, so only the latest outcome
                            // shows.
                            profileMessage.value = "Profile update failed. Check your connection and try again."
                        }
                    }
                },
                onRequestDeletion = { showDeletionDialog.value = true }
            )
            achievementItems(achievements.value)
            // Badge counts come from the XP summary, not from the badge list, and are empty while
            // xp is null.
            badgeItems(badges = badges.value, badgeCounts = xp.value?.badgeCounts.orEmpty())
            xpEventItems(xp.value?.recentEvents.orEmpty())
        }

        // Drawn after the lazy screen, so while the flag is true the dialog covers the list.
        if (showDeletionDialog.value) {
            // The confirm button stays disabled while deletionRequesting is true; the request
            // function gets that flag, the message holder and the dialog flag, and decides how
            // each changes.
            AlertDialog(
                onDismissRequest = { showDeletionDialog.value = false },
                title = labels.deletionDialogTitle,
                text = labels.deletionDialogText,
                confirmButton = {
                    TextButton(
                        onClick = { scope.launch { submitAccountDeletionRequest(deletionRequesting, profileMessage, showDeletionDialog) } },
                        enabled = !deletionRequesting.value
                    ) { Text("Submit Request") }
                },
                dismissButton = {
                    TextButton(onClick = { showDeletionDialog.value = false }, content = labels.cancelLabel)
                }
            )
        }

        // Shows the preview for whichever card was tapped last.
        selectedCertificate.value?.let { certificate ->
            CertificatePreview(certificate = certificate, onClose = { setSelectedCertificate(selectedCertificate, null) })
        }
    }

    /**
     * Each section shows its own empty card, so with no lessons and no skills two placeholder
     * cards appear.
     */
    private fun LazyListScope.certificateItems(
        lessonCertificates: List<Pair<UserLesson, Lesson>>,
        skillCertificates: List<SkillNode>,
        displayName: String,
        selectedCertificate: MutableState<CertificateData?>
    ) {
        if (lessonCertificates.isEmpty()) {
            item(content = labels.noLessonCertificatesCard)
        } else {
            // A new item object is built for each composed index and called at once with the item
            // scope and that index.
            items(lessonCertificates.size) { index ->
                DashboardItemsLessonCertificate(lessonCertificates, this@DashboardFragment, displayName, selectedCertificate)(this, index)
            }
        }
        if (skillCertificates.isEmpty()) {
            item(content = labels.noSkillCertificatesCard)
        } else {
            items(skillCertificates.size) { index ->
                SkillItemContent(skillCertificates, this@DashboardFragment, displayName, selectedCertificate)(this, index)
            }
        }
    }

    /**
     * Every missing value shows as 0, so a null progress or xp fills its rows with zeros rather
     * than hiding them.
     */
    private fun LazyListScope.statItems(progress: UserProgress?, xp: XPSummary?, achievementCount: Int) {
        item(content = labels.overallScoresHeader)
        item {
            MetricRow(listOf("EQ" to "${progress?.eqScore ?: 0}", "IQ" to "${progress?.iqScore ?: 0}", "EQ Points" to "${progress?.eqPoints ?: 0}"))
        }
        item {
            MetricRow(listOf("Streak" to "${xp?.currentStreak ?: 0}", "Best Streak" to "${xp?.longestStreak ?: 0}"))
        }
        item(content = labels.xpBreakdownHeader)
        item {
            MetricRow(listOf("XP" to "${xp?.totalXP ?: 0}", "Weekly XP" to "${xp?.weeklyXP ?: 0}", "Monthly XP" to "${xp?.monthlyXP ?: 0}"))
        }
        item {
            MetricRow(listOf("EQ XP" to "${xp?.eqXP ?: 0}", "IQ XP" to "${xp?.iqXP ?: 0}", "Event XP" to "${xp?.eventXP ?: 0}", "Skill XP" to "${xp?.skillXP ?: 0}"))
        }
        item(content = labels.countsHeader)
        item {
            MetricRow(
                listOf(
                    "Lessons" to "${xp?.totalLessonsCompleted ?: 0}",
                    "Skills" to "${xp?.totalSkillsUnlocked ?: 0}",
                    "Games" to "${progress?.totalGamesPlayed ?: 0}",
                    "Achievements" to "$achievementCount"
                )
            )
        }
        item(content = labels.walletBalancesHeader)
        item {
            MetricRow(listOf("Yellow" to "${progress?.yellowCoins ?: 0}", "Green" to "${progress?.greenCoins ?: 0}", "Blue" to "${progress?.blueCoins ?: 0}"))
        }
        item(content = labels.coinWalletCard)
        item(content = labels.journeyTierHeader)
        item {
            // Tier name comes first, then currentTier, then the fallback text.
            val tier = progress?.tier
            // With a tier the body shows its EQ range, for example min 100 and max 200 give "EQ
            // score 100–200"; without one it shows the EQ score itself, "EQ score 0" when progress
            // is null.
            InfoCard(
                title = safeText(tier?.name ?: progress?.currentTier, "No tier yet"),
                body = if (tier != null) "EQ score ${tier.min}–${tier.max}" else "EQ score ${progress?.eqScore ?: 0}"
            )
        }
    }

    /**
     * Each text field writes every keystroke straight into its state holder; nothing is sent until
     * Save is tapped.
     */
    private fun LazyListScope.profileFormItems(
        fields: List<Pair<MutableState<String>, @Composable () -> Unit>>,
        profileMessage: String?,
        onSave: () -> Unit,
        onRequestDeletion: () -> Unit
    ) {
        // Each pair is a field's state holder and its label composable, one list item per field.
        fields.forEach { (field, label) ->
            item {
                OutlinedTextField(
                    value = field.value,
                    onValueChange = { field.value = it },
                    label = label,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
        item { Button(onClick = onSave, modifier = Modifier.fillMaxWidth(), content = labels.saveProfileLabel) }
        item {
            OutlinedButton(onClick = onRequestDeletion, modifier = Modifier.fillMaxWidth(), content = labels.requestAccountDeletionLabel)
        }
        // Save and the deletion request report here
        if (profileMessage != null) item { Text(profileMessage, color = dravilinText, fontWeight = FontWeight.Bold) }
    }

    /**
     * An empty list shows only the placeholder card, without the milestones header.
     */
    private fun LazyListScope.achievementItems(achievements: List<UserAchievement>) {
        if (achievements.isEmpty()) {
            item(content = labels.noAchievementsCard)
            return
        }
        item(content = labels.unlockedMilestonesHeader)
        items(achievements.size) { index ->
            with(DashboardItemsAchievement(achievements)) { Item(index) }
        }
    }

    /**
     * Tournament badges are told apart by their title ("Weekly …", "Monthly …", "Event …"), since
     * badgeType holds the medal (gold, silver, bronze); wins of one badge on one day share a card.
     */
    private fun LazyListScope.badgeItems(badges: List<UserBadge>, badgeCounts: Map<String, Int>) {
        // The first period word found in the title, checked in the order weekly, monthly, event,
        // decides the group; a title holding both "Monthly" and "Event" lands in monthly, and a
        // title with none of them gets the null key.
        val byPeriod = badges.groupBy { badge ->
            listOf("weekly", "monthly", "event").firstOrNull { badge.title.orEmpty().contains(it, ignoreCase = true) }
        }
        // The three periods always come out in this order; each triple pairs a period with its
        // short letter and header.
        listOf(
            Triple("weekly", "W", labels.weeklyBadgesHeader),
            Triple("monthly", "M", labels.monthlyBadgesHeader),
            Triple("event", "E", labels.eventBadgesHeader)
        ).forEach { (period, badgeLabel, header) ->
            val groups = byPeriod[period].orEmpty()
                .groupBy { it.awardedAt.orEmpty().take(10) to safeText(it.title, "Badge") }
                .entries.toList()
            // Periods with no badges add neither a header nor items.
            if (groups.isNotEmpty()) {
                item(content = header)
                items(groups.size) { index ->
                    with(DashboardItemsWinningBadge(groups, this@DashboardFragment, badgeLabel)) { Item(index) }
                }
            }
        }
        // Badges whose titles match no period end up under the null key and are listed here.
        val others = byPeriod[null].orEmpty()
        if (others.isNotEmpty()) {
            item(content = labels.otherBadgesHeader)
            items(others.size) { index -> DashboardItemsOtherBadge(others)(this, index) }
        }
        if (badgeCounts.isNotEmpty()) {
            item(content = labels.competitiveBadgesHeader)
            // Only the first character of each name is upper-cased, so "gold" becomes "Gold".
            item { MetricRow(badgeCounts.map { (name, count) -> name.replaceFirstChar { it.uppercase() } to "$count" }) }
        }
        // Lists every badge again, including those already shown in the period groups above.
        if (badges.isNotEmpty()) {
            item(content = labels.earnedBadgesDetailHeader)
            items(badges.size) { index -> DashboardItemsEarnedBadge(badges)(this, index) }
        }
    }

    private fun LazyListScope.xpEventItems(events: List<XPEvent>) {
        // The header is always added; an empty list adds the placeholder card under it.
        item(content = labels.recentXpHeader)
        if (events.isEmpty()) {
            item(content = labels.noXpEventsCard)
        } else {
            items(events.size) { index -> DashboardItemsXpEvent(events)(this, index) }
        }
    }

    /** A completed lesson's certificate; tapping it opens the preview. */
    @Composable
    fun LessonCertificateCard(userLesson: UserLesson, lesson: Lesson, username: String, onPreview: (CertificateData) -> Unit) {
        // The date is the first ten characters of completedAt, or empty when that is null; the
        // recipient is whatever name the caller passes.
        val certificate = CertificateData(
            title = safeText(lesson.title, "Lesson"),
            categoryOrArea = safeText(lesson.category, "Lesson"),
            type = "Lesson Completion Certificate",
            recipientName = username,
            completionDate = userLesson.completedAt.orEmpty().take(10),
            description = lesson.description.orEmpty()
        )
        // The tap hands over the certificate built in this composition.
        InfoCard(
            title = "🎓 ${certificate.title}",
            body = "${certificate.type}\nCompleted ${certificate.completionDate}",
            modifier = Modifier.clickable { onPreview(certificate) },
            accent = dravilinGreen
        )
    }

    /** An unlocked Gurukul skill's certificate; tapping it opens the preview. */
    @Composable
    fun SkillCertificateCard(node: SkillNode, displayName: String, onSelect: (CertificateData) -> Unit) {
        // The completion date is always empty, so the preview leaves out its date line for skill
        // certificates.
        val certificate = CertificateData(
            title = safeText(node.title, "Skill"),
            categoryOrArea = safeText(node.brainArea, "Skill"),
            type = "Skill Certificate",
            recipientName = displayName,
            completionDate = "",
            description = node.description.orEmpty()
        )
        InfoCard(
            title = "🧠 ${certificate.title}",
            body = "${certificate.type}\n${certificate.categoryOrArea}",
            modifier = Modifier.clickable { onSelect(certificate) },
            accent = Color(0xFF7C3AED)
        )
    }

    /**
     * One tournament badge won [tradeCount] times on [dateText]; [badgeLabel] names the
     * tournament ("W", "M" or "E").
     */
    @Composable
    fun WinningBadgeCard(title: String, dateText: String, tradeCount: Int, badgeLabel: String, trades: List<*>) {
        // The description comes from the first element only when it is a UserBadge; otherwise the
        // fallback text is used.
        InfoCard(
            title = "$badgeLabel · $title",
            body = safeText((trades.firstOrNull() as? UserBadge)?.description, "Tournament win") + "\nWon ${safeText(dateText, "recently")}",
            accent = Color(0xFFF59E0B),
            trailing = { Text("×$tradeCount", color = dravilinText, fontWeight = FontWeight.Bold) }
        )
    }

    /**
     * Dismissing the dialog and tapping Close both call onClose, so the caller decides how the
     * preview goes away.
     */
    @Composable
    private fun CertificatePreview(certificate: CertificateData, onClose: () -> Unit) {
        Dialog(onDismissRequest = onClose) {
            Card(
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = dravilinCardBg)
            ) {
                Column(
                    modifier = Modifier.padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Text(certificate.type.uppercase(), color = Color(0xFFF59E0B), fontSize = 12.sp, fontWeight = FontWeight.ExtraBold)
                    Text("Awarded to", color = dravilinMuted)
                    Text(certificate.recipientName, color = dravilinText, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    Text(certificate.title, color = dravilinText, fontSize = 18.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                    Text(certificate.categoryOrArea, color = dravilinMuted)
                    // A blank description is left out rather than shown as an empty line.
                    if (certificate.description.isNotBlank()) {
                        Text(certificate.description, color = dravilinMuted, textAlign = TextAlign.Center)
                    }
                    // A blank date is left out as well, which is always the case for skill
                    // certificates.
                    if (certificate.completionDate.isNotBlank()) Text(certificate.completionDate, color = dravilinMuted)
                    Button(
                        onClick = onClose,
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFF59E0B)),
                        content = labels.closeCertificateLabel
                    )
                }
            }
        }
    }

    companion object {
        /**
         * Records today's login, then loads the profile and everything the screen shows, and fills
         * the form from the loaded profile. The profile is required: without it the screen shows
         * no data. The other parts fall back to empty when their call fails.
         */
        suspend fun loadDashboard(
            loading: MutableState<Boolean>,
            error: MutableState<String?>,
            loginMessage: MutableState<String?>,
            user: MutableState<AuthUser?>,
            progress: MutableState<UserProgress?>,
            xp: MutableState<XPSummary?>,
            achievements: MutableState<List<UserAchievement>>,
            achievementCount: MutableState<Int>,
            badges: MutableState<List<UserBadge>>,
            userLessons: MutableState<List<UserLesson>>,
            allLessons: MutableState<List<Lesson>>,
            gurukulProfile: MutableState<GurukulProfile?>,
            editFirstName: MutableState<String>,
            editLastName: MutableState<String>,
            editUsername: MutableState<String>,
            editMobileNumber: MutableState<String>,
            editDateOfBirth: MutableState<String>,
            editStreetAddress: MutableState<String>,
            editCity: MutableState<String>,
            editState: MutableState<String>,
            editPincode: MutableState<String>,
            editCountry: MutableState<String>,
            editLandmark: MutableState<String>
        ) {
            // Set before any call, so a refresh clears the previous error and shows loading while
            // it runs.
            loading.value = true
            error.value = null
            try {
                // A response that is not successful clears the message without counting as an
                // error.
                val login = loadLoginResponse()
                loginMessage.value = if (login.isSuccessful) login.body()?.message else null
                // The calls run one after another; if any of them throws, every later step and the
                // form fill are skipped, and the holders not yet reached keep their values from
                // the previous load.
                user.value = userRequest()
                progress.value = loadProgress()
                xp.value = xpRequest()
                achievements.value = loadAchievements()
                // Derived here instead of being requested, so it always matches the list just
                // loaded.
                achievementCount.value = achievements.value.size
                badges.value = loadBadges()
                userLessons.value = userLessonsRequest()
                allLessons.value = loadLessons()
                gurukulProfile.value = loadGurukul()
                val me = user.value
                // A null user sets the error even though the other parts loaded, and leaves the
                // form fields untouched.
                if (me == null) {
                    error.value = "Could not load your profile. Please try again."
                } else {
                    // Overwrites the form on every load, so edits not yet saved are lost when
                    // Refresh is tapped.
                    editFirstName.value = me.firstName.orEmpty()
                    editLastName.value = me.lastName.orEmpty()
                    editUsername.value = me.username
                    editMobileNumber.value = me.mobileNumber.orEmpty()
                    editDateOfBirth.value = me.dateOfBirth.orEmpty()
                    editStreetAddress.value = me.streetAddress.orEmpty()
                    editCity.value = me.city.orEmpty()
                    editState.value = me.state.orEmpty()
                    editPincode.value = me.pincode.orEmpty()
                    editCountry.value = me.country.orEmpty()
                    editLandmark.value = me.landmark.orEmpty()
                }
            } catch (_: Exception) {
                // Replaces any message with one generic text, whichever call failed.
                error.value = "Could not load your profile. Check your connection and try again."
            } finally {
                // Runs on success and on failure, so loading never stays stuck at true.
                loading.value = false
            }
        }
    }
}

// State writers the extracted handlers use
internal fun setSelectedCertificate(state: MutableState<CertificateData?>, value: CertificateData?) { state.value = value }
/**
 * Each of these setters writes the given value without any check, so setting the same value again
 * is harmless.
 */
internal fun setDeletionRequesting(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setProfileMessage(state: MutableState<String?>, value: String?) { state.value = value }
internal fun setShowDeletionDialog(state: MutableState<Boolean>, value: Boolean) { state.value = value }
