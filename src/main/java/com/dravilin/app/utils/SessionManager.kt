/*
 * Keeps the signed-in user's token and profile, a chosen location, display and coin settings, and
 * the daily mood checkup result in one private SharedPreferences file. Every setter writes through
 * apply, which updates the in-memory values at once and persists them in the background. Every
 * getter reads back with a fixed default. clearSession empties the whole file, so it also resets
 * dark mode, coins, the coin intro flag and the checkup record.
 */
package com.dravilin.app.utils

import android.content.Context
import android.content.SharedPreferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SessionManager(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Null first or last names are stored as empty strings, so after this call their getters
     * return an empty string rather than null.
     */
    fun saveSession(token: String, userId: String, username: String, email: String, firstName: String?, lastName: String? = null) {
        prefs.edit()
            .putString(KEY_TOKEN, token)
            .putString(KEY_USER_ID, userId)
            .putString(KEY_USERNAME, username)
            .putString(KEY_EMAIL, email)
            .putString(KEY_FIRST_NAME, firstName ?: "")
            .putString(KEY_LAST_NAME, lastName ?: "")
            .apply()
    }

    /**
     * Only non-null arguments are written; a null leaves the stored value untouched, while an
     * empty string overwrites it.
     */
    fun updateUserProfile(firstName: String?, lastName: String?, username: String?, email: String?) {
        val editor = prefs.edit()
        firstName?.let { editor.putString(KEY_FIRST_NAME, it) }
        lastName?.let { editor.putString(KEY_LAST_NAME, it) }
        username?.let { editor.putString(KEY_USERNAME, it) }
        email?.let { editor.putString(KEY_EMAIL, it) }
        editor.apply()
    }

    fun saveLocation(location: String, lat: Float, lng: Float) {
        prefs.edit()
            .putString(KEY_LOCATION, location)
            .putFloat(KEY_LOCATION_LAT, lat)
            .putFloat(KEY_LOCATION_LNG, lng)
            .apply()
    }

    fun getToken(): String? = prefs.getString(KEY_TOKEN, null)
    fun getUserId(): String? = prefs.getString(KEY_USER_ID, null)
    fun getUsername(): String? = prefs.getString(KEY_USERNAME, null)
    fun getEmail(): String? = prefs.getString(KEY_EMAIL, null)
    fun getFirstName(): String? = prefs.getString(KEY_FIRST_NAME, null)
    fun getLastName(): String? = prefs.getString(KEY_LAST_NAME, null)
    fun getLocation(): String? = prefs.getString(KEY_LOCATION, null)
    /**
     * Returns 0f when nothing was saved; hasLocation checks the location name, not these
     * coordinates.
     */
    fun getLocationLat(): Float = prefs.getFloat(KEY_LOCATION_LAT, 0f)
    fun getLocationLng(): Float = prefs.getFloat(KEY_LOCATION_LNG, 0f)

    fun isDarkMode(): Boolean = prefs.getBoolean(KEY_DARK_MODE, false)
    fun setDarkMode(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_DARK_MODE, enabled).apply()
    }

    /**
     * Coin counts use literal keys rather than the companion constants, and both colours default
     * to 0.
     */
    fun getGreenCoins(): Int = prefs.getInt("green_coins", 0)
    fun setGreenCoins(count: Int) {
        prefs.edit().putInt("green_coins", count).apply()
    }

    fun getYellowCoins(): Int = prefs.getInt("yellow_coins", 0)
    fun setYellowCoins(count: Int) {
        prefs.edit().putInt("yellow_coins", count).apply()
    }

    /**
     * A stored empty token counts as not logged in, the same as no token.
     */
    fun isLoggedIn(): Boolean = !getToken().isNullOrEmpty()
    fun hasLocation(): Boolean = !getLocation().isNullOrEmpty()

    fun hasSeenCoinIntro(): Boolean = prefs.getBoolean("has_seen_coin_intro", false)
    fun setSeenCoinIntro(seen: Boolean) {
        prefs.edit().putBoolean("has_seen_coin_intro", seen).apply()
    }

    fun getMoodCheckupDate(): String? = prefs.getString("mood_checkup_completed_date", null)
    fun setMoodCheckupDate(dateStr: String) {
        prefs.edit().putString("mood_checkup_completed_date", dateStr).apply()
    }

    /**
     * Returns 0 when no checkup score has been recorded.
     */
    fun getMoodCheckupScore(): Int = prefs.getInt("mood_checkup_completed_score", 0)
    fun setMoodCheckupScore(score: Int) {
        prefs.edit().putInt("mood_checkup_completed_score", score).apply()
    }

    /**
     * Builds today's device-local date as yyyy-MM-dd and compares it with the stored string, so
     * setMoodCheckupDate must receive that same pattern or the check never matches.
     */
    fun isMoodCheckupCompletedToday(): Boolean {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val todayStr = sdf.format(Date())
        return getMoodCheckupDate() == todayStr
    }

    fun clearSession() {
        // Removes every key in the file, not only the login fields.
        prefs.edit().clear().apply()
    }

    companion object {
        /**
         * Renaming any of these strings leaves values already saved under the old name unread.
         */
        private const val PREFS_NAME     = "dravilin_session"
        private const val KEY_TOKEN      = "access_token"
        private const val KEY_USER_ID    = "user_id"
        private const val KEY_USERNAME   = "username"
        private const val KEY_EMAIL      = "email"
        private const val KEY_FIRST_NAME = "first_name"
        private const val KEY_LAST_NAME  = "last_name"
        private const val KEY_LOCATION   = "selected_location"
        private const val KEY_LOCATION_LAT = "selected_location_lat"
        private const val KEY_LOCATION_LNG = "selected_location_lng"
        private const val KEY_DARK_MODE  = "dark_mode"
    }
}
