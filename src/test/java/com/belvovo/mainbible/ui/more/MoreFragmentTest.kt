/*
 * Tests the More tab, which is a preference screen. Each test starts the app, opens the tab and
 * clicks preferences by key. It then checks the saved settings, the night mode, and any activity
 * MainActivity started.
 */
package com.belvovo.mainbible.ui.more

import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.belvovo.mainbible.R
import com.belvovo.mainbible.SplashActivity
import com.belvovo.mainbible.core.SharedPrefHandler
import com.belvovo.mainbible.idleUntil
import com.belvovo.mainbible.openTab
import com.belvovo.mainbible.startApp
import com.belvovo.mainbible.startedBy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MoreFragmentTest {

    @Test
    fun darkThemeSwitchRestartsTheAppInTheNewMode() {
        val main = startApp()
        // Dark mode is on at start here, so the click below turns it off.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        val more = openTab(main, R.id.navigation_more) as PreferenceFragmentCompat
        // Clicking the switch flips the stored dark-theme setting.
        more.findPreference<Preference>("dark_theme")!!.performClick()

        assertFalse(SharedPrefHandler.isDarkThemeEnabled(main))
        // The change finishes MainActivity and starts SplashActivity, so the app comes back in the
        // new mode.
        assertTrue(main.isFinishing)
        val splash: SplashActivity = startedBy(main)
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        // The new splash loads and finishes as it does at app start.
        idleUntil { splash.isFinishing }
    }

    @Test
    fun rateShareAndMoreAppsStartChoosers() {
        val main = startApp()
        val more = openTab(main, R.id.navigation_more) as PreferenceFragmentCompat
        // chosen clicks a preference and expects it to start a chooser. It returns the intent
        // inside that chooser.
        val chosen = { key: String ->
            more.findPreference<Preference>(key)!!.performClick()
            val chooser = shadowOf(main).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        }
        val rate = chosen("rate_us")
        assertEquals(Intent.ACTION_VIEW, rate.action)
        // Rate opens the app's own store page.
        assertEquals("https://play.google.com/store/apps/details?id=com.belvovo.mainbible", rate.dataString)
        val share = chosen("share_app")
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("Read the Bible with MainBible: https://play.google.com/store/apps/details?id=com.belvovo.mainbible", share.getStringExtra(Intent.EXTRA_TEXT))
        val moreApps = chosen("more_apps")
        assertEquals(Intent.ACTION_VIEW, moreApps.action)
        // More apps opens a developer page on the store.
        assertTrue(moreApps.dataString!!.startsWith("https://play.google.com/store/apps/dev?id="))
    }

    @Test
    fun removeAdsThroughTheStoreLeavesTheUserUnpaid() {
        val main = startApp()
        val more = openTab(main, R.id.navigation_more) as PreferenceFragmentCompat
        val removeAds = more.findPreference<Preference>("remove_ads")!!
        assertTrue(removeAds.isEnabled)
        removeAds.performClick()
        // The main looper is idled so any response to the purchase request is handled before the
        // checks. No purchase is recorded, and the option stays available.
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(SharedPrefHandler.isRemoveAdEnabled(main))
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(removeAds.isVisible)
    }
}
