/*
 * Hosts the experts screen in a fragment: instead of inflating a layout, onCreateView returns a
 * new ComposeView whose content is the experts screen composable.
 */
package com.dravilin.app.ui.experts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment

class ExpertsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                ExpertsScreenComposables.expertsScreen()
            }
        }
    }
}
