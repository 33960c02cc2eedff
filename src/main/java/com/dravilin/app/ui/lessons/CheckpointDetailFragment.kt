/*
 * Renders one lesson checkpoint as a Compose screen inside a fragment, with a reward banner, a
 * progress strip, reading cards, media, an optional exercise form, an optional practice game link
 * and a quiz gate. Loading is split between an initial LaunchedEffect and a lifecycle observer
 * that reloads on each ON_RESUME, and both write into the same dataState that the rest of the UI
 * reads. When a locked error is set, a separate lock screen is composed and the normal content is
 * skipped. The exercise form keeps its answer, photo and flags in state keyed to the checkpoint id
 * and hands that state to submitCheckpointExercise, which writes back messages, flags and fresh
 * data. Moves between checkpoints use popUpTo the lesson detail, while leaving the screen goes
 * through a fallback chain of back-stack pops.
 */
package com.dravilin.app.ui.lessons

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import coil3.compose.AsyncImage
import com.dravilin.app.MainActivity
import com.dravilin.app.R
import com.dravilin.app.network.models.CheckpointResponse
import com.dravilin.app.network.models.LockedCheckpointError
import com.dravilin.app.ui.common.InfoCard
import com.dravilin.app.ui.common.DravilinLazyScreen
import com.dravilin.app.ui.common.dravilinBorder
import com.dravilin.app.ui.common.dravilinCardBg
import com.dravilin.app.ui.common.dravilinText
import com.dravilin.app.ui.common.resolveGameTitle
import com.dravilin.app.ui.common.safeText
import kotlinx.coroutines.launch

/**
 * Shows one checkpoint. The "lessonId" and "checkpointId" arguments are read as strings, and
 * nothing is fetched unless both are non-empty; otherwise the loader shows a missing-parameters
 * error.
 */
class CheckpointDetailFragment : Fragment() {
    /**
     * Builds the UI in a ComposeView instead of an inflated layout. Everything lives in one
     * setContent lambda, so the early return for the lock screen leaves the rest of that lambda
     * uncomposed.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                val lessonId = arguments?.getString("lessonId")
                val checkpointId = arguments?.getString("checkpointId")
                // The states are held as objects so the loaders and the submit flow can write
                // them; the delegates read them like plain vars.
                val dataState = remember { mutableStateOf<CheckpointResponse?>(null) }
                val lockedErrorState = remember { mutableStateOf<LockedCheckpointError?>(null) }
                val isLoadingState = remember { mutableStateOf(true) }
                val errorMessageState = remember { mutableStateOf<String?>(null) }
                val zoomedImageUrlState = remember { mutableStateOf<String?>(null) }
                // This composable only reads these four, so they are read-only delegates; the
                // loaders write through the state objects. zoomedImageUrl is a var because the
                // dialog below clears it, while the media items set it through the state object.
                val data by dataState
                val lockedError by lockedErrorState
                val isLoading by isLoadingState
                val errorMessage by errorMessageState
                var zoomedImageUrl by zoomedImageUrlState

                // Keyed on checkpointId, so a different id rebuilds these: the answer goes blank,
                // the photo is dropped and both flags return to false instead of carrying over
                // from the previous checkpoint.
                val practiceTextState = remember(checkpointId) { mutableStateOf("") }
                val exercisePhotoUriState = remember(checkpointId) { mutableStateOf<Uri?>(null) }
                val isSubmittingExerciseState = remember(checkpointId) { mutableStateOf(false) }
                val exerciseMessageState = remember(checkpointId) { mutableStateOf<String?>(null) }
                val isExerciseSubmittedState = remember(checkpointId) { mutableStateOf(false) }
                var practiceText by practiceTextState
                var exercisePhotoUri by exercisePhotoUriState
                // Only the submit flow writes these two, through their state objects. Here they
                // decide the button text, whether the buttons are enabled, and which branch of the
                // exercise card shows.
                val isSubmittingExercise by isSubmittingExerciseState
                var exerciseMessage by exerciseMessageState
                val isExerciseSubmitted by isExerciseSubmittedState
                // This scope belongs to the composition, so a submit or reload still running when
                // the screen leaves composition is cancelled with it.
                val scope = rememberCoroutineScope()

                // GetContent opens the system picker with the MIME filter passed at launch. A null
                // uri means the user backed out, and any earlier photo stays selected. A new pick
                // clears a stale error so it isn't shown next to a fresh photo.
                val imagePickerLauncher = rememberLauncherForActivityResult(
                    contract = ActivityResultContracts.GetContent()
                ) { uri ->
                    if (uri != null) {
                        exercisePhotoUri = uri
                        exerciseMessage = null
                    }
                }

                // With enabled = false this handler does not intercept back, so system back gets
                // the default handling. The block holds the same pop chain the Back buttons use.
                // popBackStack with inclusive = false returns to the named destination if it is on
                // the stack, and || stops at the first success, so lesson detail wins over skills
                // and skills over gurukul. navigateUp runs only when none is found.
                BackHandler(enabled = false) {
                    val backSuccess = findNavController().popBackStack(R.id.nav_lesson_detail, false) ||
                            findNavController().popBackStack(R.id.nav_skills, false) ||
                            findNavController().popBackStack(R.id.nav_gurukul, false)
                    if (!backSuccess) findNavController().navigateUp()
                }

                val lifecycleOwner = LocalLifecycleOwner.current
                // Keyed on the owner and both ids, so a change to any of them removes the old
                // observer and registers one that captures the new ids.
                DisposableEffect(lifecycleOwner, lessonId, checkpointId) {
                    val observer = LifecycleEventObserver { _, event ->
                        if (event == Lifecycle.Event.ON_RESUME) {
                            // Uses the same guard as the initial loader: if either id is null or
                            // empty, no reload and no wallet refresh is started.
                            if (!lessonId.isNullOrEmpty() && !checkpointId.isNullOrEmpty()) {
                                // The wallet pills refresh on their own; the checkpoint reload is
                                // silent, so a failed one leaves the screen as it was.
                                (activity as? MainActivity)?.refreshToolbarWallet()
                                scope.launch(block = CheckpointDataLoader(lessonId, checkpointId, dataState))
                            }
                        }
                    }
                    lifecycleOwner.lifecycle.addObserver(observer)
                    // As the block's last expression, this is the effect's dispose result, built
                    // from the owner and the observer added just above.
                    LifecycleObserverDisposable(lifecycleOwner, observer)
                }

                // The initial load. The loader resets the flags first so a re-run with new ids
                // doesn't show the previous checkpoint's lock screen or error; a 403 reply is a
                // locked checkpoint.
                LaunchedEffect(lessonId, checkpointId, block = CheckpointLoader(lessonId, checkpointId, isLoadingState, errorMessageState, lockedErrorState, dataState))

                // The lock screen fully replaces the normal screen. Inside, lockedError is read
                // again with ?. because a delegated property can't be smart cast.
                if (lockedError != null) {
                    DravilinLazyScreen(
                        title = "Locked Checkpoint",
                        subtitle = "Previous checkpoint required",
                        isLoading = false,
                        error = null
                    ) {
                        item {
                            // Falls back to a fixed hint when the lock error carries no message.
                            InfoCard(
                                title = "Previous checkpoint required",
                                body = lockedError?.message ?: "Complete the previous checkpoint first.",
                                accent = Color(0xFFEF4444)
                            )
                        }
                        item {
                            Spacer(modifier = Modifier.height(16.dp))
                            // The jump button appears only when the error names a previous
                            // checkpoint; the Back button is always shown.
                            val prevId = lockedError?.previousCheckpointId
                            if (!prevId.isNullOrEmpty()) {
                                // Opens the previous checkpoint with the same lessonId argument.
                                // popUpTo the lesson detail, not inclusive, clears this locked
                                // screen and any checkpoint screens above the lesson, so Back from
                                // the previous checkpoint lands on the lesson instead of here.
                                Button(
                                    onClick = {
                                        val args = Bundle().apply {
                                            putString("lessonId", lessonId)
                                            putString("checkpointId", prevId)
                                        }
                                        val navOptions = NavOptions.Builder()
                                            .setPopUpTo(R.id.nav_lesson_detail, false)
                                            .build()
                                        findNavController().navigate(R.id.nav_checkpoint_detail, args, navOptions)
                                    },
                                    modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                                    shape = RoundedCornerShape(8.dp),
                                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2563EB))
                                ) {
                                    Text("Go to previous checkpoint")
                                }
                            }
                            // Uses the same fallback order as the back handler: lesson detail,
                            // then skills, then gurukul, then a plain navigateUp when none of them
                            // is on the back stack.
                            Button(
                                onClick = {
                                    if (!findNavController().popBackStack(R.id.nav_lesson_detail, false) &&
                                        !findNavController().popBackStack(R.id.nav_skills, false) &&
                                        !findNavController().popBackStack(R.id.nav_gurukul, false)) {
                                        findNavController().navigateUp()
                                    }
                                },
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(8.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF475569))
                            ) {
                                Text("Back")
                            }
                        }
                    }
                    // Ends this composition pass here, so neither the normal screen nor the zoom
                    // dialog below is composed while a lock error is set.
                    return@setContent
                }

                // Copied to local vals so Kotlin can smart cast them after the null check below.
                // That is why the sections read checkpoint.x and lesson.id without ?.
                val checkpoint = data?.checkpoint
                val lesson = data?.lesson
                val status = data?.status

                // The shared screen takes isLoading and errorMessage from the loader. Its item
                // list is filled only once data, checkpoint and lesson are all present, so a
                // partial reply shows just the header with its fallback titles.
                DravilinLazyScreen(
                    title = safeText(checkpoint?.title, "Checkpoint Detail"),
                    subtitle = safeText(lesson?.title, "Study checkpoint theory, games, and quizzes."),
                    isLoading = isLoading,
                    error = errorMessage
                ) {
                    if (data != null && checkpoint != null && lesson != null) {
                        item {
                            Card(
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(8.dp),
                                colors = CardDefaults.cardColors(containerColor = Color(0xFF1E3A8A)),
                                border = BorderStroke(1.dp, Color(0xFF3B82F6))
                            ) {
                                Row(
                                    modifier = Modifier.padding(12.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // Missing reward values show as 0; for example, no coin value
                                    // and 50 XP gives "0 coins + 50 XP".
                                    Text(
                                        "🏆 Final Reward: ${data?.lessonRewardCoins ?: 0} coins + ${data?.lessonRewardXP ?: 0} XP",
                                        color = Color.White,
                                        fontSize = 13.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                            }
                        }

                        item {
                            // Draws one equal-width segment per checkpoint, in the order of the
                            // reply's list. A missing list yields an empty row.
                            Row(
                                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                (data?.checkpoints ?: emptyList()).forEach { st ->
                                    val isCurrent = st.checkpointId == checkpointId
                                    val done = st.isCompleted
                                    val unlocked = st.isUnlocked
                                    // The branches are checked in order, so the current checkpoint
                                    // is pink even when it is completed, and a completed one is
                                    // green. A locked one and an unlocked one not yet done get two
                                    // faint tints. isCurrent compares against the argument id, so
                                    // no segment is highlighted if that id matches no checkpointId
                                    // in the list.
                                    val barColor = when {
                                        isCurrent -> Color(0xFFEC4899)
                                        done -> Color(0xFF22C55E)
                                        !unlocked -> Color(0x1F94A3B8)
                                        else -> Color(0x14FFFFFF)
                                    }
                                    Box(
                                        modifier = Modifier
                                            .weight(1f)
                                            .height(8.dp)
                                            .background(barColor, RoundedCornerShape(999.dp))
                                    )
                                }
                            }
                        }

                        // THEORY & MEDIA SECTION
                        val desc = checkpoint.description
                        // The description is cut at each "[split]" marker into separate reading
                        // cards. For example, "Intro[split][split]More" gives ["Intro", "",
                        // "More"]; the empty piece is skipped below but still takes an index.
                        val theoryTexts = if (!desc.isNullOrEmpty()) {
                            if (desc.contains("[split]")) {
                                desc.split("[split]")
                            } else {
                                listOf(desc)
                            }
                        } else {
                            emptyList()
                        }

                        // Media is ordered by displayOrder, not by the order in the reply. It is
                        // always listed after all the reading cards.
                        val mediaList = (checkpoint.media ?: emptyList()).sortedByDisplayOrder()

                        // Only index 0 in the split list gets the Reading title. So "[split]Body"
                        // yields ["", "Body"]: the blank first piece is dropped, and Body appears
                        // under Continuation with no Reading card above it. Whitespace-only pieces
                        // are dropped as well.
                        theoryTexts.forEachIndexed { index, text ->
                            val trimmed = text.trim()
                            if (trimmed.isNotEmpty()) {
                                item {
                                    InfoCard(
                                        title = if (index == 0) "📖 Checkpoint Reading" else "📖 Continuation",
                                        body = trimmed,
                                        accent = Color(0xFF8B5CF6)
                                    )
                                }
                            }
                        }

                        if (mediaList.isNotEmpty()) {
                            // Tapping an image opens it in the zoom dialog at the bottom of this
                            // screen; text items show their caption.
                            items(mediaList) { media ->
                                CheckpointMediaItemContent(media, zoomedImageUrlState)
                            }
                        }

                        // EXERCISE SECTION
                        if (!checkpoint.exerciseTitle.isNullOrEmpty()) {
                            item {
                                // A missing type counts as "none", which sets neither flag, so no
                                // inputs show and the button depends only on the submitting and
                                // submitted flags. Matching ignores case, so "Both" sets isText
                                // and isImage and requires both a non-blank answer and a photo.
                                val exerciseType = checkpoint.exerciseType ?: "none"
                                val isText = exerciseType.lowercase() == "text" || exerciseType.lowercase() == "both"
                                val isImage = exerciseType.lowercase() == "image" || exerciseType.lowercase() == "both"

                                // Either the server's exerciseSubmitted or the local flag set by
                                // the submit flow switches the card to its done state. The card
                                // therefore flips as soon as the flow sets the flag, without
                                // waiting for data to change.
                                val isSubmitted = (data?.exerciseSubmitted ?: false) || isExerciseSubmitted
                                // Submit is disabled while any required input is missing, while a
                                // submit is running, or once the exercise is submitted. A second
                                // tap therefore can't start a parallel submit. Example: for type
                                // "text", a blank answer disables the button and typing any
                                // non-space character enables it.
                                val isInvalid = (isText && practiceText.isBlank()) ||
                                        (isImage && exercisePhotoUri == null) ||
                                        isSubmittingExercise || isSubmitted

                                Column {
                                    // A missing title or description renders as an empty string
                                    // instead of "null".
                                    InfoCard(
                                        title = "🧘 Exercise: ${checkpoint.exerciseTitle ?: ""}",
                                        body = (checkpoint.exerciseDescription ?: "") +
                                                "\nReward: ${checkpoint.exerciseRewardCoins} Coins",
                                        accent = Color(0xFFEC5B13)
                                    )

                                    Spacer(modifier = Modifier.height(8.dp))

                                    Card(
                                        modifier = Modifier.fillMaxWidth(),
                                        shape = RoundedCornerShape(16.dp),
                                        colors = CardDefaults.cardColors(containerColor = dravilinCardBg),
                                        border = BorderStroke(1.dp, Color(0xFFEC5B13))
                                    ) {
                                        Column(modifier = Modifier.padding(16.dp)) {
                                            // On success exerciseMessage holds the coins earned;
                                            // the default text shows when it is null.
                                            if (isSubmitted) {
                                                Text(
                                                    text = exerciseMessage ?: "Exercise submitted successfully.",
                                                    color = Color(0xFF22C55E),
                                                    fontWeight = FontWeight.SemiBold
                                                )
                                            } else {
                                                if (isText) {
                                                    // Editing the answer clears any earlier error
                                                    // message, so the failure text goes away once the
                                                    // user starts changing the input.
                                                    OutlinedTextField(
                                                        value = practiceText,
                                                        onValueChange = { practiceText = it; exerciseMessage = null },
                                                        modifier = Modifier.fillMaxWidth(),
                                                        label = { Text("Exercise Diagram Text Answer") },
                                                        minLines = 4
                                                    )
                                                }

                                                if (isImage) {
                                                    // The gap appears only when the text field sits
                                                    // above the photo button.
                                                    if (isText) {
                                                        Spacer(modifier = Modifier.height(12.dp))
                                                    }
                                                    // Picking is blocked only while a submit is running.
                                                    // Before submission the photo can be changed at any
                                                    // time, and afterwards this whole block is replaced
                                                    // by the success text.
                                                    Button(
                                                        onClick = { imagePickerLauncher.launch("image/*") },
                                                        enabled = !isSubmittingExercise,
                                                        shape = RoundedCornerShape(8.dp),
                                                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2563EB))
                                                    ) {
                                                        Text(
                                                            if (exercisePhotoUri == null) "Choose Photo" else "Change Photo",
                                                            color = Color.White
                                                        )
                                                    }

                                                    // Previews the chosen content uri by passing it
                                                    // straight to Coil, cropped into a fixed 180 dp tall
                                                    // strip.
                                                    exercisePhotoUri?.let { photoUri ->
                                                        Spacer(modifier = Modifier.height(8.dp))
                                                        AsyncImage(
                                                            model = photoUri,
                                                            contentDescription = "Selected exercise photo",
                                                            contentScale = ContentScale.Crop,
                                                            modifier = Modifier
                                                                .fillMaxWidth()
                                                                .height(180.dp)
                                                                .background(Color(0xFF020617), RoundedCornerShape(10.dp))
                                                        )
                                                    }
                                                }

                                                // In this branch any message is shown as an error in
                                                // red. The same state is shown in green once the
                                                // card switches to the submitted branch.
                                                exerciseMessage?.let { message ->
                                                    Spacer(modifier = Modifier.height(8.dp))
                                                    Text(text = message, color = Color(0xFFEF4444), fontSize = 12.sp)
                                                }

                                                Spacer(modifier = Modifier.height(12.dp))

                                                // The flow receives state objects so it can write
                                                // them after it suspends and resumes. The check
                                                // after it reads isExerciseSubmittedState.value once
                                                // the flow returns, so the wallet refreshes only if
                                                // the flag ended up true.
                                                Button(
                                                    onClick = {
                                                        scope.launch {
                                                            // The photo is uploaded first when the type needs
                                                            // one, then the exercise is completed and the
                                                            // checkpoint re-fetched; the flow always resets the
                                                            // submitting flag, so the button re-enables after a
                                                            // failure.
                                                            submitCheckpointExercise(isImage, lessonId, checkpointId, checkpoint, isSubmittingExerciseState, exerciseMessageState, exercisePhotoUriState, practiceTextState, isText, isExerciseSubmittedState, dataState)
                                                            // Refresh the wallet for the coins earned
                                                            if (isExerciseSubmittedState.value) {
                                                                (activity as? MainActivity)?.refreshToolbarWallet()
                                                            }
                                                        }
                                                    },
                                                    enabled = !isInvalid,
                                                    shape = RoundedCornerShape(8.dp),
                                                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFEC5B13))
                                                ) {
                                                    Text(
                                                        if (isSubmittingExercise) "Submitting..." else "Complete Exercise",
                                                        color = Color.White
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // GAME SECTION
                        if (!checkpoint.gameModeId.isNullOrEmpty()) {
                            // Resolves the display title from the mode id on each composition; the
                            // game screen receives only the raw gameModeId.
                            val gameTitle = resolveGameTitle(checkpoint.gameModeId)
                            item {
                                InfoCard(
                                    title = "🎮 Checkpoint Practice Game",
                                    body = "Strengthen cognitive pathways by playing $gameTitle.",
                                    accent = Color(0xFFA855F7)
                                ) {
                                    // Navigates without popUpTo, so this checkpoint stays on the
                                    // back stack. When the screen resumes again, the ON_RESUME
                                    // observer re-fetches the checkpoint.
                                    Button(
                                        onClick = {
                                            val bundle = Bundle().apply {
                                                putString("gameModeId", checkpoint.gameModeId)
                                            }
                                            findNavController().navigate(R.id.nav_games, bundle)
                                        },
                                        shape = RoundedCornerShape(8.dp),
                                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFA855F7))
                                    ) {
                                        Text("Play")
                                    }
                                }
                            }
                        }

                        // QUIZ GATE SECTION
                        item {
                            // Only an explicit true counts as passed, so a null status or null
                            // isCompleted shows the quiz button. passScore falls back to 70 when
                            // the reply has none, which reads "Pass checkpoint quiz at 70% to
                            // continue."
                            val isPassed = status?.isCompleted == true
                            val passScore = data?.passScore ?: 70
                            val nextId = data?.nextCheckpointId

                            Card(
                                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                                shape = RoundedCornerShape(16.dp),
                                colors = CardDefaults.cardColors(containerColor = dravilinCardBg),
                                border = BorderStroke(1.dp, dravilinBorder)
                            ) {
                                Column(modifier = Modifier.padding(16.dp)) {
                                    Text(
                                        "🔒 Quiz Gate",
                                        color = dravilinText,
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                    Spacer(modifier = Modifier.height(4.dp))
                                    val subtitle = if (isPassed) "Checkpoint cleared successfully." else "Pass checkpoint quiz at $passScore% to continue."
                                    Text(subtitle, color = dravilinText, fontSize = 13.sp)
                                    Spacer(modifier = Modifier.height(12.dp))

                                    if (isPassed) {
                                        // After passing, a non-empty next id leads forward; a null
                                        // or empty one turns the button into a way back.
                                        if (!nextId.isNullOrEmpty()) {
                                            // As with the previous-checkpoint jump, popUpTo keeps
                                            // the lesson detail and drops the checkpoint screens
                                            // above it, so the stack doesn't grow by one entry per
                                            // checkpoint. It uses lesson.id from the reply, not
                                            // the lessonId argument.
                                            Button(
                                                onClick = {
                                                    val nav = Bundle().apply {
                                                        putString("lessonId", lesson.id)
                                                        putString("checkpointId", nextId)
                                                    }
                                                    val navOptions = NavOptions.Builder()
                                                        .setPopUpTo(R.id.nav_lesson_detail, false)
                                                        .build()
                                                    findNavController().navigate(R.id.nav_checkpoint_detail, nav, navOptions)
                                                },
                                                shape = RoundedCornerShape(8.dp),
                                                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF16A34A))
                                            ) {
                                                Text("Next checkpoint")
                                            }
                                        } else {
                                            // Uses the same pop order as the Back button on the
                                            // lock screen.
                                            Button(
                                                onClick = {
                                                    if (!findNavController().popBackStack(R.id.nav_lesson_detail, false) &&
                                                        !findNavController().popBackStack(R.id.nav_skills, false) &&
                                                        !findNavController().popBackStack(R.id.nav_gurukul, false)) {
                                                        findNavController().navigateUp()
                                                    }
                                                },
                                                shape = RoundedCornerShape(8.dp),
                                                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF16A34A))
                                            ) {
                                                Text("Back to lesson")
                                            }
                                        }
                                    } else {
                                        // The checkpoint's own first quiz id wins. status.quizId
                                        // is used only when the checkpoint has no quiz list, an
                                        // empty one, or a first quiz with a null id. If both are
                                        // missing or empty, the button is disabled instead of
                                        // opening a quiz with no id.
                                        val qId = checkpoint.quizzes?.firstOrNull()?.id ?: status?.quizId
                                        val canQuiz = !qId.isNullOrEmpty()

                                        Button(
                                            onClick = {
                                                val bundle = Bundle().apply {
                                                    putString("quizId", qId)
                                                    // The quiz receives lesson.id and checkpoint.id from
                                                    // the reply, not the fragment arguments.
                                                    putString("lessonId", lesson.id)
                                                    putString("checkpointId", checkpoint.id)
                                                }
                                                findNavController().navigate(R.id.nav_quiz, bundle)
                                            },
                                            enabled = canQuiz,
                                            shape = RoundedCornerShape(8.dp),
                                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2563EB))
                                        ) {
                                            Text("Take quiz")
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // INLINE VISUAL DIAGRAM ZOOM DIALOG
                val zoomUrl = zoomedImageUrl
                // zoomedImageUrl is a delegated var and can't be smart cast, so it is copied to a
                // local first. A non-null value opens the dialog and setting it to null closes it.
                if (zoomUrl != null) {
                    // Back or an outside tap, a tap on the dark backdrop, and the close button all
                    // clear the same state.
                    Dialog(
                        onDismissRequest = { zoomedImageUrl = null }
                    ) {
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(Color.Black.copy(alpha = 0.9f))
                                .clickable { zoomedImageUrl = null },
                            contentAlignment = Alignment.Center
                        ) {
                            // These are remembered inside the dialog content, so each opening
                            // starts at 1x with no pan, and the values are lost when the dialog
                            // closes.
                            var scale by remember { mutableStateOf(1f) }
                            var offset by remember { mutableStateOf(Offset.Zero) }
                            // Pinch to zoom between 1x and 5x, drag to pan
                            val transformState = rememberTransformableState { zoomChange, panChange, _ ->
                                scale = (scale * zoomChange).coerceIn(1f, 5f)
                                // Pan has no bounds, so the image can be dragged off screen. Zoom
                                // example: at 4x, a pinch of 1.5 gives 6, which is coerced to 5;
                                // at 2x, a pinch of 0.1 gives 0.2, which is coerced back to 1.
                                offset += panChange
                            }
                            Box(modifier = Modifier.fillMaxSize().padding(16.dp)) {
                                // transformable comes before graphicsLayer in the chain, so
                                // gestures are read on the untransformed bounds and the pan delta
                                // goes into the translation unchanged.
                                AsyncImage(
                                    model = zoomUrl,
                                    contentDescription = "Zoomed Diagram",
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .align(Alignment.Center)
                                        .transformable(state = transformState)
                                        .graphicsLayer(
                                            scaleX = scale,
                                            scaleY = scale,
                                            translationX = offset.x,
                                            translationY = offset.y
                                        ),
                                    contentScale = ContentScale.Fit
                                )
                                // Placed after the image in the same Box, so it draws on top at
                                // the top-right corner and stays in place while the image is
                                // scaled or panned.
                                Box(
                                    modifier = Modifier
                                        .align(Alignment.TopEnd)
                                        .padding(8.dp)
                                        .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(999.dp))
                                        .clickable { zoomedImageUrl = null }
                                        .padding(8.dp)
                                ) {
                                    Icon(
                                        imageVector = Icons.Default.Close,
                                        contentDescription = "Close",
                                        modifier = Modifier.size(24.dp),
                                        tint = Color.White
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
