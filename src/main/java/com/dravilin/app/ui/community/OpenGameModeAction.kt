/*
 * Click handler that navigates from the community fragment to the games destination, passing the
 * post's game mode under the "gameModeId" argument key.
 */
package com.dravilin.app.ui.community

import android.os.Bundle

import androidx.navigation.fragment.findNavController

import com.dravilin.app.R
import com.dravilin.app.network.models.CommunityPost

internal class OpenGameModeAction(private val fragment: CommunityFragment, private val post: CommunityPost) : () -> Unit {
    override fun invoke() {
        val bundle = Bundle().apply { putString("gameModeId", post.gameMode) }
        fragment.findNavController().navigate(R.id.nav_games, bundle)
    }
}
