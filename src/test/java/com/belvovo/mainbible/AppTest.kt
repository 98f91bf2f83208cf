package com.belvovo.mainbible

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.belvovo.mainbible.db.FavDatabase
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.concurrent.thread

/**
 * Runs the main looper until the condition holds, for work that the app hands to background coroutines.
 */
fun idleUntil(condition: () -> Boolean) {
    // Runs 500 rounds. Each round advances the looper clock by 10 ms and sleeps 10 ms of real
    // time, so background threads get about 5 s of wall time before the test fails.
    repeat(500) {
        // Advancing the paused main looper runs posted and delayed tasks. The real sleep below is
        // what lets the background threads move on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        if (condition()) return
        Thread.sleep(10)
    }
    fail("timed out")
}

/**
 * Lets background work that is still running hand its results to the main looper, and runs them.
 */
fun idleAfterBackgroundWork() {
    // A fixed 100 ms wait. Anything posted later than that misses the idle() and does not run in
    // this test.
    Thread.sleep(100)
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * The activity that [from] started last, built from its intent and brought up.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> startedBy(from: Activity): T {
    // nextStartedActivity removes the intent it returns, so each call moves on to the next started
    // activity. The !! fails for an intent with no explicit component.
    val intent: Intent = shadowOf(from).nextStartedActivity
    val activityClass = Class.forName(intent.component!!.className) as Class<T>
    return Robolectric.buildActivity(activityClass, intent).setup().get()
}

/**
 * Starts the app as a launcher does: SplashActivity loads the bible and opens MainActivity.
 */
fun startApp(): MainActivity {
    // No favourites from an earlier test: like the app's other singletons, the database outlives one
    thread { FavDatabase.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables() }.join()
    // What would end the app fails the test
    Thread.currentThread().setUncaughtExceptionHandler { _, e -> throw e }
    // The splash finishes once it has loaded the bible and opened MainActivity. That is why
    // waiting for isFinishing is enough before reading its started intent.
    val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    idleUntil { splash.isFinishing }
    return startedBy(splash)
}

/**
 * The text of the snackbar shown on the screen that holds [view], if any.
 */
fun snackbarText(view: View): String? =
    view.rootView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

/**
 * Taps a tab of the bottom navigation and returns the fragment it shows.
 */
fun openTab(main: MainActivity, tabId: Int): Fragment {
    main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = tabId
    val navHost = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    // Navigation commits the fragment asynchronously. The test waits for both the destination and
    // the fragment's view before returning the fragment.
    idleUntil { navHost.navController.currentDestination?.id == tabId && navHost.childFragmentManager.primaryNavigationFragment?.view != null }
    return navHost.childFragmentManager.primaryNavigationFragment!!
}
