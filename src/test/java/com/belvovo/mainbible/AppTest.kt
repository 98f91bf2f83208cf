package com.belvovo.mainbible

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper until the condition holds, for work that the app hands to background coroutines.
 */
fun idleUntil(condition: () -> Boolean) {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    fail("timed out")
}

/**
 * The activity that [from] started last, built from its intent and brought up.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> startedBy(from: Activity): T {
    val intent: Intent = shadowOf(from).nextStartedActivity
    val activityClass = Class.forName(intent.component!!.className) as Class<T>
    return Robolectric.buildActivity(activityClass, intent).setup().get()
}

/**
 * Starts the app as a launcher does: SplashActivity loads the bible and opens MainActivity.
 */
fun startApp(): MainActivity {
    val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    idleUntil { splash.isFinishing }
    return startedBy(splash)
}
