/*
 * Checks that starting the app loads the bible into DB before MainActivity resumes. The test bible
 * has four books, with Genesis and Exodus in the Old Testament.
 */
package com.belvovo.mainbible

import com.belvovo.mainbible.core.DB
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Test
    fun startLoadsTheBibleAndOpensMainActivity() {
        val main = startApp()

        assertEquals(listOf("Genesis", "Exodus"), DB.books.oldTestament)
        assertEquals(4, DB.bible.books.size)
        assertEquals("In the beginning God created the heaven and the earth.", DB.bible.books[0].chapters[0].verses[0].verse)
        assertTrue(main.lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED))
        // The last wait holds the test until the instance id request logs its success.
        idleUntil { ShadowLog.getLogs().any { it.msg.startsWith("getInstanceId success") } }
    }
}
