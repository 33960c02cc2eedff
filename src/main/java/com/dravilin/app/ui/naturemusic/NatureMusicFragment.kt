package com.dravilin.app.ui.naturemusic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.dravilin.app.ui.common.dravilinBackground

class NatureMusicFragment : Fragment() {
    /**
     * Scoped to this fragment, so the recorded-music state survives configuration changes and
     * outlives each recomposition of the screen.
     */
    private val recordedMusicViewModel: RecordedMusicViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = ComposeView(requireContext()).apply {
        setContent {
            MaterialTheme {
                // Fills the whole fragment with the app background so no default surface colour
                // shows around the screen.
                Surface(modifier = Modifier.fillMaxSize(), color = dravilinBackground) {
                    NatureMusicScreen(recordedMusicViewModel)
                }
            }
        }
    }
}
