/*
 * Hosts the app's main screen after login: it sends users without a stored session to
 * LoginActivity, points RetrofitClient at the stored token and at a session-expiry handler, and
 * ties the drawer, bottom bar and action bar to one NavController. It also runs a toolbar wallet
 * of yellow and green coin counts. SessionManager holds the counts, and the toolbar TextViews are
 * cached each time the options menu is built or prepared. syncToolbarWallet, syncLocalGreenCoins
 * and performRefill write the stored values, update the cached views and, in the first two, call
 * invalidateOptionsMenu so the pills are bound again. Network calls run in lifecycleScope, so they
 * are cancelled when the activity is destroyed.
 */
package com.dravilin.app

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SwitchCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.dravilin.app.databinding.ActivityMainBinding
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.UserProgress
import com.dravilin.app.utils.SessionManager
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    /**
     * Holds the top-level destinations and the drawer; onSupportNavigateUp reads it, so it must be
     * built in onCreate before any up navigation.
     */
    private lateinit var appBarConfiguration: AppBarConfiguration
    /**
     * Assigned only after the login check passes. When onCreate calls finish() early, the activity
     * skips onStart and onResume, so updateDrawerHeader never reads it uninitialised.
     */
    private lateinit var binding: ActivityMainBinding
    private lateinit var sessionManager: SessionManager

    // Custom toolbar stat TextViews stored as references so they can be updated after sync
    private var toolbarYellowText: TextView? = null
    /**
     * Both stay null until onCreateOptionsMenu first binds the wallet views, so every write to
     * them uses ?. and the stored values in SessionManager remain the source of truth.
     */
    private var toolbarGreenText: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // SessionManager must exist before the login check and before the token provider lambda
        // below captures it.
        sessionManager = SessionManager(this)
        if (!sessionManager.isLoggedIn()) {
            val intent = Intent(this, LoginActivity::class.java)
            // NEW_TASK plus CLEAR_TASK removes this activity's task, so Back from the login screen
            // cannot return here without a session.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
            return
        }

        // A lambda rather than a copied string, so each request reads whatever token is stored at
        // that moment.
        RetrofitClient.tokenProvider = { sessionManager.getToken() }

        // Session expiry: wipe session and send user back to login
        RetrofitClient.onSessionExpiredListener = {
            runOnUiThread {
                // Network callbacks may arrive off the main thread, so the UI work is posted.
                // Clearing the listener here means later expired responses do not launch login
                // again; 401s that were posted before it was cleared find it null and stop.
                if (RetrofitClient.onSessionExpiredListener == null) return@runOnUiThread
                // Clears the stored session first, then detaches both RetrofitClient hooks so
                // requests made after this point carry no token.
                sessionManager.clearSession()
                RetrofitClient.tokenProvider = null
                RetrofitClient.onSessionExpiredListener = null
                Toast.makeText(this, "Session expired. Please login again.", Toast.LENGTH_LONG).show()
                val intent = Intent(this, LoginActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
            }
        }

        // Inflation happens only after the session check, so logged-out users never build the main
        // layout.
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.appBarMain.toolbar)
        
        // The floating action button jumps straight to the mood checkup destination from any
        // screen.
        binding.appBarMain.fab.setOnClickListener { 
            val navController = findNavController(R.id.nav_host_fragment_content_main)
            navController.navigate(R.id.nav_mood_checkup)
        }
        
        val drawerLayout: DrawerLayout = binding.drawerLayout
        val navView: NavigationView = binding.navView
        val navController = findNavController(R.id.nav_host_fragment_content_main)
        
        // Setup BottomNavigationView
        val bottomNavView = findViewById<BottomNavigationView>(R.id.bottom_nav_view)
        
        // Destinations in this set show the drawer icon instead of an up arrow. Passing
        // drawerLayout lets that icon open the drawer.
        appBarConfiguration = AppBarConfiguration(
            setOf(
                R.id.nav_home,
                R.id.nav_leaderboard,
                R.id.nav_journey,
                R.id.nav_community,
                R.id.nav_experts,
                R.id.nav_profile,
                R.id.nav_quiz,
                R.id.nav_activity_hub,
                R.id.nav_skills,
                R.id.nav_checkup_hub
            ),
            drawerLayout
        )
        // The action bar, drawer menu and bottom bar all share one controller, so selecting an
        // item in any of them updates the other two.
        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)
        bottomNavView.setupWithNavController(navController)

        // Setup Dark Mode toggle inside NavigationDrawer
        val darkModeItem = navView.menu.findItem(R.id.nav_dark_mode)
        // The switch is found inside the menu item's action view, which may be absent, so every
        // use of the switch is null-tolerant.
        val darkModeActionView = darkModeItem.actionView
        val darkModeSwitch = darkModeActionView?.findViewById<SwitchCompat>(R.id.drawer_switch)
        
        // The stored state is applied before the listener is attached, so restoring it does not
        // write the flag back or change the night mode.
        darkModeSwitch?.isChecked = sessionManager.isDarkMode()
        darkModeSwitch?.setOnCheckedChangeListener { _, isChecked ->
            sessionManager.setDarkMode(isChecked)
            // setDefaultNightMode applies app-wide. The flag stored just above is what sets the
            // switch on the next onCreate.
            if (isChecked) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            }
        }

        // Handle toggle when clicking the row itself
        darkModeItem.setOnMenuItemClickListener {
            // Flipping the switch fires its checked-change listener, so a tap on the row and a tap
            // on the switch follow the same path. Returning true consumes the click so
            // NavigationView does not treat it as navigation.
            val currentState = darkModeSwitch?.isChecked ?: false
            darkModeSwitch?.isChecked = !currentState
            true
        }

        // Setup Logout navigation item inside NavigationDrawer
        navView.menu.findItem(R.id.nav_logout).setOnMenuItemClickListener {
            // Clears the stored session and the token provider, then restarts at login with the
            // same task-clearing flags used for session expiry.
            sessionManager.clearSession()
            RetrofitClient.tokenProvider = null
            val intent = Intent(this@MainActivity, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            true
        }

        // Open the support dialog from the NavigationDrawer
        navView.menu.findItem(R.id.nav_support)?.setOnMenuItemClickListener {
            // The drawer is closed before the dialog opens so the dialog is not shown over an open
            // drawer.
            drawerLayout.closeDrawers()
            showSupportDialog()
            true
        }

        // Redirect to source of information link
        navView.menu.findItem(R.id.nav_source_information)?.setOnMenuItemClickListener {
            drawerLayout.closeDrawers()
            val browserIntent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("https://app-site.example/source-of-information"))
            // startActivity throws when no installed app can handle ACTION_VIEW for the link, and
            // that case is turned into a toast.
            try {
                startActivity(browserIntent)
            } catch (e: Exception) {
                android.widget.Toast.makeText(this@MainActivity, "Unable to open the Source of Information page.", android.widget.Toast.LENGTH_LONG).show()
            }
            true
        }

        // Show the app version inside the NavigationDrawer
        val packageInfo = try {
            // getPackageInfo can throw, and versionName can be null. Both cases fall back to the
            // fixed label below.
            packageManager.getPackageInfo(packageName, 0)
        } catch (e: Exception) {
            null
        }
        val versionName = packageInfo?.versionName ?: "1.0.0"
        navView.menu.findItem(R.id.nav_version)?.title = "Version: $versionName"

        // Show coin introduction dialog until the user has seen it
        if (sessionManager.isLoggedIn()) {
            // Shown on each launch until one of the dialog's exits records it as seen.
            if (!sessionManager.hasSeenCoinIntro()) {
                showCoinIntroductionDialog()
            }
        }

        // Update the drawer header with current user details
        updateDrawerHeader()
    }

    private fun showCoinIntroductionDialog() {
        val messageText = "Let's introduce our progression economy and how to win them:\n\n" +
                "🪙 Yellow Coins:\n" +
                "Earned by completing daily quizzes, Gurukul logs, games, and lessons. " +
                "Use them in the market or to refill Green Coins.\n\n" +
                "💚 Green Coins (Hearts):\n" +
                "Stamina for playing games and quizzes. You start with 5, and they refill over " +
                "time or via Yellow Coins.\n\n" +
                "💙 Dravilin Coins:\n" +
                "Premium coins won strictly from Weekly Scholarship tournaments. Use them for " +
                "expert consults and premium market items.\n\n" +
                "📈 EQ Score:\n" +
                "Your overall emotional intelligence index that determines your advancement tier.\n\n" +
                "✨ EQ Points:\n" +
                "Lifetime progress points representing your learning depth.\n\n" +
                "🔥 Streaks:\n" +
                "Consecutive daily login days that multiply your Gurukul coin rewards.\n\n" +
                "⭐ XP (Experience Points):\n" +
                "Earned from all activities to climb the Weekly, Monthly, and Global leaderboards!"

        // All three exits (Get Started, Later, and cancel by Back or an outside tap) set the seen
        // flag, so the first dismissal of any kind stops the dialog from showing again.
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("Welcome to Dravilin! 🎓")
            .setMessage(messageText)
            .setPositiveButton("Get Started") { dialog, _ ->
                sessionManager.setSeenCoinIntro(true)
                dialog.dismiss()
            }
            .setNegativeButton("Later") { dialog, _ ->
                sessionManager.setSeenCoinIntro(true)
                dialog.dismiss()
            }
            .setOnCancelListener {
                sessionManager.setSeenCoinIntro(true)
            }
            .setCancelable(true)
            .show()
    }

    // ── Wallet sync ──────────────────────────────────────────────────────────

    /**
     * Update SessionManager and the toolbar wallet pills from a fresh API response.
     * Also triggers invalidateOptionsMenu() so the toolbar menu is rebuilt with new values.
     */
    fun syncToolbarWallet(progress: UserProgress?) {
        // A null body, for example from a non-2xx response, leaves the stored values and the pills
        // unchanged.
        if (progress == null) return
        sessionManager.setGreenCoins(progress.greenCoins)
        sessionManager.setYellowCoins(progress.yellowCoins)

        // Update the cached toolbar TextViews directly
        toolbarYellowText?.text = formatShortValue(progress.yellowCoins.toLong())
        toolbarGreenText?.text = formatShortValue(progress.greenCoins.toLong())

        // Rebuild toolbar options so the wallet pills reflect new values
        invalidateOptionsMenu()
    }

    /** Update just the green-heart count locally and refresh the toolbar pill. */
    fun syncLocalGreenCoins(count: Int) {
        // Negative input is raised to zero before it is stored, so -2 is stored and shown as 0.
        val clamped = count.coerceAtLeast(0)
        sessionManager.setGreenCoins(clamped)
        toolbarGreenText?.text = formatShortValue(clamped.toLong())
        invalidateOptionsMenu()
    }

    /**
     * Re-fetch the user's progress and refresh the toolbar wallet pills. Call from fragments
     * when they know coins just changed.
     */
    fun refreshToolbarWallet() {
        // On failure, nothing is written and the menu is only rebuilt from the values already
        // stored.
        lifecycleScope.launch {
            try {
                val res = RetrofitClient.eqApi.getMyProgress()
                syncToolbarWallet(res.body())
            } catch (_: Exception) {
                invalidateOptionsMenu()
            }
        }
    }

    /**
     * Integer division cuts the value to one decimal before the Double is made, so values truncate
     * rather than round. For example, 1_999 becomes 19 / 10.0 = 1.9, giving "1.9k". 2_000_000
     * becomes 2.0, giving "2M" because whole values drop the ".0". 999_999 gives "999.9k". Values
     * below 1_000, including negatives, are printed unchanged.
     */
    private fun formatShortValue(value: Long): String {
        return when {
            value >= 1_000_000 -> {
                val m = value / 100_000 / 10.0
                if (m % 1.0 == 0.0) "${m.toInt()}M" else "${m}M"
            }
            value >= 1_000 -> {
                val k = value / 100 / 10.0
                if (k % 1.0 == 0.0) "${k.toInt()}k" else "${k}k"
            }
            else -> value.toString()
        }
    }

    /**
     * Called from both onCreateOptionsMenu and onPrepareOptionsMenu. Each call re-caches the
     * TextViews, writes the stored counts into them and rebinds both pill listeners.
     */
    private fun updateToolbarStats(actionView: View?) {
        if (actionView == null) return
        val tvYellow = actionView.findViewById<TextView>(R.id.toolbar_yellow_coins_text)
        val tvGreen = actionView.findViewById<TextView>(R.id.toolbar_green_coins_text)
        val pillYellow = actionView.findViewById<View>(R.id.pill_yellow)
        val pillGreen = actionView.findViewById<View>(R.id.pill_green)

        toolbarYellowText = tvYellow
        toolbarGreenText = tvGreen

        // These snapshots are what the yellow pill's toast and dialog report, until the next
        // rebind.
        val greenValue = sessionManager.getGreenCoins()
        val yellowValue = sessionManager.getYellowCoins()

        tvYellow?.text = formatShortValue(yellowValue.toLong())
        tvGreen?.text = formatShortValue(greenValue.toLong())

        pillYellow?.setOnClickListener {
            Toast.makeText(
                this,
                "Exact Yellow Coins: $yellowValue | Green Coins: $greenValue",
                Toast.LENGTH_SHORT
            ).show()
            androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("Coins & Progression Guide")
                .setMessage(
                    "Exact Balance:\n🪙 Yellow Coins: $yellowValue\n💚 Green Coins: $greenValue\n\n" +
                    "🪙 Yellow Coins:\nEarned by playing daily quizzes, events, and games. Used to buy marketplace items and refill green hearts.\n\n" +
                    "💚 Green Coins (Hearts):\nUsed as health/stamina for activities. Refill them using gold coins (10 Gold = 1 Heart).\n\n" +
                    "💙 Dravilin Coins:\nUsed to book calls and consultations with EQ experts.\n\n" +
                    "⭐ XP (Experience Points):\nEarned from daily logins and active learning lessons to level up your tier."
                )
                .setPositiveButton("OK", null)
                .show()
        }
        pillGreen?.setOnClickListener {
            // The refill flow receives the TextViews bound at this moment and also updates the
            // cached fields, which usually point at the same views.
            handleGreenHeartClick(tvYellow, tvGreen)
        }

        // Wallet-only: clicking the bar does nothing
        actionView.setOnClickListener(null)
    }

    /**
     * Checks against locally stored counts only, with a cap of 5 hearts and a price of 10 yellow
     * coins each. For example, 2 hearts means 3 are needed at a cost of 30: with 25 yellow coins
     * the user gets the shortage toast, and with 40 the confirm dialog appears. The server's reply
     * in performRefill decides the final balances.
     */
    private fun handleGreenHeartClick(tvYellow: TextView?, tvGreen: TextView?) {
        val currentGreen = sessionManager.getGreenCoins()
        val currentYellow = sessionManager.getYellowCoins()
        
        if (currentGreen >= 5) {
            android.widget.Toast.makeText(this, "Your green hearts are already full!", android.widget.Toast.LENGTH_SHORT).show()
            return
        }

        val needed = 5 - currentGreen
        val costYellow = needed * 10

        if (currentYellow < costYellow) {
            android.widget.Toast.makeText(
                this, 
                "Insufficient gold coins! You need $costYellow gold coins to purchase $needed green hearts.",
                android.widget.Toast.LENGTH_LONG
            ).show()
            return
        }

        // Nothing is spent until the user confirms. Cancel only closes the dialog.
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("Refill Green Hearts")
            .setMessage("Refill $needed green hearts for $costYellow gold coins?\n(1 green heart = 10 gold coins)")
            .setPositiveButton("Refill") { dialog, _ ->
                dialog.dismiss()
                performRefill(tvYellow, tvGreen)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * The purchase request carries no amount. The balances returned by the server replace both
     * stored counts, whatever the local estimate was.
     */
    private fun performRefill(tvYellow: TextView?, tvGreen: TextView?) {
        lifecycleScope.launch {
            try {
                val response = RetrofitClient.eqApi.purchaseHealthCoins()
                // A success code with an empty body is treated like a failure and goes to the
                // error branch.
                if (response.isSuccessful && response.body() != null) {
                    val body = response.body()!!
                    sessionManager.setGreenCoins(body.greenCoins)
                    sessionManager.setYellowCoins(body.yellowCoins)
                    
                    tvYellow?.text = formatShortValue(body.yellowCoins.toLong())
                    tvGreen?.text = formatShortValue(body.greenCoins.toLong())
                    
                    // Also update the cached toolbar views if they exist
                    toolbarYellowText?.text = formatShortValue(body.yellowCoins.toLong())
                    toolbarGreenText?.text = formatShortValue(body.greenCoins.toLong())
                    
                    android.widget.Toast.makeText(this@MainActivity, "Green hearts refilled successfully!", android.widget.Toast.LENGTH_SHORT).show()
                } else {
                    // The server's error body text is shown as-is when present. Otherwise a fixed
                    // message is shown.
                    val errorStr = response.errorBody()?.string() ?: "Refill failed"
                    android.widget.Toast.makeText(this@MainActivity, "Failed: $errorStr", android.widget.Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                android.widget.Toast.makeText(this@MainActivity, "Network error: ${e.message}", android.widget.Toast.LENGTH_LONG).show()
            }
        }
    }

    // ── Menu (toolbar inflate) ──────────────────────────────────────────────

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The wallet pills live in the action view of the stats item, so they can only be bound
        // after the menu is inflated.
        menuInflater.inflate(R.menu.main, menu)

        // The action view of R.id.action_stats holds the wallet pills
        val statsItem = menu.findItem(R.id.action_stats)
        val actionView = statsItem?.actionView
        updateToolbarStats(actionView)

        return true
    }

    /** Called every time the menu is about to show – makes sure wallet is fresh. */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Rebinding here picks up counts written by fragments or sync calls since the menu was
        // created.
        val statsItem = menu.findItem(R.id.action_stats)
        updateToolbarStats(statsItem?.actionView)
        return super.onPrepareOptionsMenu(menu)
    }

    // ── Options item selection (profile / refresh / logout) ────────────────

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_profile -> {
                val navController = findNavController(R.id.nav_host_fragment_content_main)
                navController.navigate(R.id.nav_profile)
                true
            }
            R.id.action_refresh -> {
                // The progress fetch finishes, or fails silently, before recreate(). The rebuilt
                // activity then reads whatever counts were stored.
                lifecycleScope.launch {
                    try {
                        val res = RetrofitClient.eqApi.getMyProgress()
                        syncToolbarWallet(res.body())
                    } catch (_: Exception) {
                        // silently swallow
                    }
                    recreate() // reload the activity
                }
                true
            }
            R.id.action_logout -> {
                // Same logout sequence as the drawer's logout item.
                sessionManager.clearSession()
                RetrofitClient.tokenProvider = null
                val intent = Intent(this, LoginActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the stored profile fields each time the screen returns, so changes saved
        // elsewhere show in the header.
        updateDrawerHeader()
    }

    /**
     * Picks the display name in this order: the trimmed first and last name, then a username
     * without "@", then the part of the username or email before "@", then a fixed default. For
     * example, empty names with username "user42@host" give "user42".
     */
    fun updateDrawerHeader() {
        val header = binding.navView.getHeaderView(0)
        if (header != null) {
            val navHeaderName = header.findViewById<android.widget.TextView>(R.id.nav_header_name)
            val navHeaderEmail = header.findViewById<android.widget.TextView>(R.id.nav_header_email)

            val firstName = sessionManager.getFirstName()?.trim() ?: ""
            val lastName = sessionManager.getLastName()?.trim() ?: ""
            // Trimming after joining removes the separating space when only one of the two names
            // is set.
            val fullName = "$firstName $lastName".trim()

            val username = sessionManager.getUsername()?.trim() ?: ""
            val email = sessionManager.getEmail()?.trim() ?: ""

            val displayName = if (fullName.isNotEmpty()) {
                fullName
            } else if (username.isNotEmpty() && !username.contains("@")) {
                username
            } else if (username.contains("@")) {
                username.substringBefore("@").trim()
            } else if (email.contains("@")) {
                email.substringBefore("@").trim()
            } else {
                "Dravilin Learner"
            }

            navHeaderName?.text = displayName
            // The second header line falls back from email to username to a fixed address.
            navHeaderEmail?.text = email.ifEmpty { username.ifEmpty { "info@app-info.example" } }
        }
    }

    private fun showSupportDialog() {
        val supportEmail = "support@app-support.example"
        val message = "Need assistance with your account, market orders, coins, or lessons?\n\n" +
                "📧 Official Support Email:\n$supportEmail\n\n" +
                "💡 We can help you with:\n" +
                "• Account & Login Assistance\n" +
                "• Market Order Redemptions & Delivery\n" +
                "• Coin & XP Progress Inquiries\n" +
                "• App Feedback & Suggestions"

        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("🎧 Help & Support")
            .setMessage(message)
            .setPositiveButton("Send Email") { _, _ ->
                val intent = android.content.Intent(android.content.Intent.ACTION_SENDTO).apply {
                    // A mailto URI with ACTION_SENDTO limits the chooser to apps that handle
                    // email.
                    data = android.net.Uri.parse("mailto:$supportEmail")
                    putExtra(android.content.Intent.EXTRA_SUBJECT, "Dravilin App Support Request")
                }
                try {
                    startActivity(android.content.Intent.createChooser(intent, "Send Email via..."))
                } catch (e: Exception) {
                    // If the chooser cannot be started, the address is copied instead, so the user
                    // still gets it.
                    copyToClipboard(supportEmail)
                }
            }
            .setNeutralButton("Copy Email") { _, _ ->
                copyToClipboard(supportEmail)
            }
            .setNegativeButton("Close", null)
            .show()
    }

    private fun copyToClipboard(text: String) {
        // as? gives null if the service is not a ClipboardManager, and then no clip is set.
        val clipboard = getSystemService(android.content.Context.CLIPBOARD_SERVICE) as? android.content.ClipboardManager
        val clip = android.content.ClipData.newPlainText("Dravilin Support Email", text)
        clipboard?.setPrimaryClip(clip)
        android.widget.Toast.makeText(this, "Copied $text to clipboard!", android.widget.Toast.LENGTH_LONG).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the expiry handler so a late 401 does not call back into this destroyed
        // activity.
        RetrofitClient.onSessionExpiredListener = null
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment_content_main)
        // Checkpoint detail goes up to lesson detail rather than to the tab the user came from.
        val currentDestId = navController.currentDestination?.id
        // If inside Checkpoint Detail or Quiz sub-screens, navigate back to Lesson Detail instead of the main tabs
        if (currentDestId == R.id.nav_checkpoint_detail ||
            (currentDestId == R.id.nav_quiz && R.id.nav_quiz !in appBarConfiguration.topLevelDestinations)) {
            // popBackStack returns false when lesson detail is not on the back stack, and then the
            // default up behaviour below is used.
            val isPopped = navController.popBackStack(R.id.nav_lesson_detail, false)
            if (isPopped) return true
        }
        // navigateUp with the configuration opens the drawer on top-level destinations and pops
        // otherwise.
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }
}
