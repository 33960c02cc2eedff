package com.dravilin.app.ui.quiz

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

class QuizFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The Compose view is the fragment's whole UI; no XML layout is inflated.
        return ComposeView(requireContext()).apply {
            setContent {
                MaterialTheme {
                    // Remembered per fragment, so recomposition reuses the same lambda.
                    // findNavController is resolved when the lambda is called.
                    val navigate = remember(this@QuizFragment) {
                        { destinationId: Int ->
                            findNavController().navigate(destinationId)
                        }
                    }

                    QuizScreen(onNavigate = navigate)
                }
            }
        }
    }
}
