package com.dravilin.app.ui.community

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.fragment.app.Fragment
import com.dravilin.app.network.models.AuthUser
import com.dravilin.app.network.models.BaharseProduct
import com.dravilin.app.network.models.CommunityPost
import com.dravilin.app.network.models.DailyQuizStatus
import com.dravilin.app.network.models.InventoryItem
import com.dravilin.app.network.models.MarketItem
import com.dravilin.app.network.models.MarketPurchase
import com.dravilin.app.network.models.NetworkEvent
import com.dravilin.app.network.models.UserProgress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CommunityFragment : Fragment() {

    /**
     * Takes the text first and the state second, then forwards to setText23 in the reverse order.
     * The wrappers at 29, 35, 37 and 39 follow the same pattern.
     */
    private fun setTextWith23(s: String, state: MutableState<String>) = setText23(state, s)

    private fun setText23(state: MutableState<String>, s: String) {
        state.value = s
    }

    private fun setTextWith8(s: String, state: MutableState<String>) = setText8(state, s)

    internal fun setText8(state: MutableState<String>, s: String) {
        state.value = s
    }

    private fun setTextWith58(s: String, state: MutableState<String>) = setText58(state, s)

    private fun setTextWith61(s: String, state: MutableState<String>) = setText61(state, s)

    private fun setTextWith32(s: String, state: MutableState<String>) = setText32(state, s)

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
        // isNotBlank treats whitespace-only text as empty. Because this reads the states during
        // composition, the button re-evaluates whenever either text changes.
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

    /**
     * imageUrlState comes before titleState here, which is the reverse of SubmitButton. Every
     * parameter is MutableState<String>, so swapping two arguments still compiles.
     */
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
        // onClick returns straight away, and each tap starts its own coroutine in the caller's
        // scope. Cancelling that scope also cancels any submit still in progress.
        scope.launch {
            submitCommunityPost(messageState, imageUrlState, titleState, postMessageState, postTitleState, postImageUrlState, loadingState)
        }
    }

    /**
     * Assigning state.value makes every composable that reads this state recompose. The other
     * setters in this class work the same way.
     */
    private fun setText5(state: MutableState<String>, s: String) {
        state.value = s
    }

    private fun setEvents11(state: MutableState<List<NetworkEvent>>, list: List<NetworkEvent>) {
        state.value = list
    }

    private fun setQuizStatuses14(state: MutableState<List<DailyQuizStatus>>, list: List<DailyQuizStatus>) {
        state.value = list
    }

    /**
     * A null user is a valid value and clears the current one.
     */
    private fun setUser17(state: MutableState<AuthUser?>, user: AuthUser?) {
        state.value = user
    }

    internal fun setPosts20(state: MutableState<List<CommunityPost>>, list: List<CommunityPost>) {
        state.value = list
    }

    internal fun setText26(state: MutableState<String>, s: String) {
        state.value = s
    }

    internal fun setText29(state: MutableState<String>, s: String) {
        state.value = s
    }

    private fun setText32(state: MutableState<String>, s: String) {
        state.value = s
    }

    private fun setMarketItems43(state: MutableState<List<MarketItem>>, list: List<MarketItem>) {
        state.value = list
    }

    private fun setInventory46(state: MutableState<List<InventoryItem>>, list: List<InventoryItem>) {
        state.value = list
    }

    private fun setPurchases49(state: MutableState<List<MarketPurchase>>, list: List<MarketPurchase>) {
        state.value = list
    }

    /**
     * A null progress is a valid value and clears the current one.
     */
    private fun setProgress52(state: MutableState<UserProgress?>, progress: UserProgress?) {
        state.value = progress
    }

    private fun setProducts55(state: MutableState<List<BaharseProduct>>, list: List<BaharseProduct>) {
        state.value = list
    }

    private fun setText58(state: MutableState<String>, s: String) {
        state.value = s
    }

    private fun setText61(state: MutableState<String>, s: String) {
        state.value = s
    }

    private fun setText67(state: MutableState<String>, s: String) {
        state.value = s
    }

    internal fun setText70(state: MutableState<String>, s: String) {
        state.value = s
    }

}
