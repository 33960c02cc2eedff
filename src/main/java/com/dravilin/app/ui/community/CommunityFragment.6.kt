/*
 * Renders a Compose submit button for a community post and, on click, starts the post submission
 * in the caller's coroutine scope. The enabled flag is computed from the message and title states
 * on each recomposition. The click passes all seven mutable states to launchSubmit, which starts a
 * coroutine calling submitCommunityPost with them in the order it received them.
 */
package com.dravilin.app.ui.community

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CommunityFragment : Fragment() {

    // Enabled only when both the message and the title are filled in.
    @Composable
    private fun SubmitButton(
        scope: CoroutineScope,
        messageState: MutableState<String>,
        titleState: MutableState<String>,
        imageUrlState: MutableState<String>,
        postMessageState: MutableState<String>,
        postTitleState: MutableState<String>,
        postImageUrlState: MutableState<String>,
        loadingState: MutableState<String>,
    ) {
        // Because isNotBlank is used, whitespace-only input such as "  " still leaves the button
        // disabled.
        val canSubmit = textOf25(messageState).isNotBlank() && textOf28(titleState).isNotBlank()
        Button(
            onClick = {
                launchSubmit(scope, messageState, imageUrlState, titleState, postMessageState, postTitleState, postImageUrlState, loadingState)
            },
            enabled = canSubmit,
        ) {
            Text("Publier")
        }
    }

    private fun launchSubmit(
        scope: CoroutineScope,
        messageState: MutableState<String>,
        imageUrlState: MutableState<String>,
        titleState: MutableState<String>,
        postMessageState: MutableState<String>,
        postTitleState: MutableState<String>,
        postImageUrlState: MutableState<String>,
        loadingState: MutableState<String>,
    ) {
        // launch returns at once, so onClick does not block, and the caller's scope decides how
        // long the submission may run.
        scope.launch {
            submitCommunityPost(messageState, imageUrlState, titleState, postMessageState, postTitleState, postImageUrlState, loadingState)
        }
    }

}
