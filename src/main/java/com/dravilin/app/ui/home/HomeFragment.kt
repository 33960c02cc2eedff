/*
 * Hosts the home screen as Compose content inside a fragment. Each time the view is created, it
 * reads the stored session, picks a display name and passes the cached coin balances to the view
 * model. It then gives HomeScreen the session, the activity, the view model and a navigation
 * callback. The view model is scoped to the activity, so it outlives this fragment's views and is
 * shared with other fragments that use activityViewModels.
 */
package com.dravilin.app.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController

import com.dravilin.app.ui.common.dravilinBackground
import com.dravilin.app.utils.SessionManager

class HomeFragment : Fragment() {
    private val viewModel: HomeViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        val session = SessionManager(requireContext())
        // The name falls back from first name to username to "Explorer", and blank strings count
        // as missing. For example, a first name of "  " with username "ada" shows "ada".
        val firstName = session.getFirstName()?.takeIf(String::isNotBlank)
            ?: session.getUsername()?.takeIf(String::isNotBlank)
            ?: "Explorer"
        // This runs before setContent, so the saved balances are handed to the view model before
        // the screen is first composed.
        viewModel.seedCachedWallet(session.getGreenCoins(), session.getYellowCoins())
        setContent {
            MaterialTheme {
                Surface(Modifier.fillMaxSize(), color = dravilinBackground) {
                    // The navigation lambda is remembered with the fragment as its key, so
                    // recompositions reuse one callback. It navigates to a destination id through
                    // this fragment's NavController.
                    HomeScreen(
                        firstName = firstName,
                        session = session,
                        activity = requireActivity(),
                        viewModel = viewModel,
                        onNavigate = remember(this@HomeFragment) { { id -> this@HomeFragment.findNavController().navigate(id) } }
                    )
                }
            }
        }
    }
}
