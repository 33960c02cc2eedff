/*
 * Sets up the whole app when the process starts: it initializes RelaxAudioPlayer with the
 * application context, then applies the saved dark-mode choice as the default night mode.
 */
package com.dravilin.app

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import com.dravilin.app.utils.RelaxAudioPlayer
import com.dravilin.app.utils.SessionManager

class DravilinApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        RelaxAudioPlayer.initialize(this)
        val session = SessionManager(this)
        val mode = if (session.isDarkMode()) {
            AppCompatDelegate.MODE_NIGHT_YES
        } else {
            AppCompatDelegate.MODE_NIGHT_NO
        }
        // This runs in Application.onCreate, before any activity exists, so every screen opens in
        // the saved theme.
        AppCompatDelegate.setDefaultNightMode(mode)
    }
}
