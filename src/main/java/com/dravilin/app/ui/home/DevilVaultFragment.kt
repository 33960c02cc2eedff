/*
 * Hosts the Compose DevilVaultScreen inside a Fragment so it can sit in a navigation graph.
 * onCreateView returns a ComposeView wrapped in MaterialTheme, and the screen's callbacks are
 * routed to this fragment's NavController.
 */
package com.dravilin.app.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

class DevilVaultFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                MaterialTheme {
                    // Each id passed to onNavigate must be a destination or action known to the
                    // current graph, or navigate throws.
                    DevilVaultScreen(
                        onNavigate = { id -> findNavController().navigate(id) },
                        onBack    = { findNavController().navigateUp() }
                    )
                }
            }
        }
    }
}
