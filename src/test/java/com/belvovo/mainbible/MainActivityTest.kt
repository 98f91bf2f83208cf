/*
 * Drives MainActivity through Robolectric after a full app start. One test taps each
 * bottom-navigation tab and checks the fragment type and the action bar title. The other uses the
 * bookmark menu item twice: first with no bookmark saved, then with one saved through
 * SharedPrefHandler.
 */
package com.belvovo.mainbible

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.belvovo.mainbible.chapters.ChaptersActivity
import com.belvovo.mainbible.core.SharedPrefHandler
import com.belvovo.mainbible.ui.bible.BibleFragment
import com.belvovo.mainbible.ui.favourites.FavouritesFragment
import com.belvovo.mainbible.ui.more.MoreFragment
import com.belvovo.mainbible.ui.search.SearchFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun eachTabShowsItsScreenAndTitle() {
        val main = startApp()
        assertEquals("Bible", main.supportActionBar!!.title)
        val favourites = openTab(main, R.id.navigation_favourites)
        assertTrue(favourites is FavouritesFragment)
        assertEquals("Favourites", main.supportActionBar!!.title)
        // startApp clears the favourites table, so this screen must settle on its empty layout.
        // The test waits because the list arrives later through LiveData from the database.
        idleUntil { favourites.requireView().findViewById<View>(R.id.noFavLayout).visibility == View.VISIBLE }

        val tabs = listOf(
            Triple(R.id.navigation_search, SearchFragment::class, "Search"),
            Triple(R.id.navigation_more, MoreFragment::class, "More"),
            Triple(R.id.navigation_bible, BibleFragment::class, "Bible")
        )
        // The tabs are visited in this order and end back on Bible, so each tab is opened from a
        // different one.
        for ((tab, screen, title) in tabs) {
            assertTrue(screen.isInstance(openTab(main, tab)))
            assertEquals(title, main.supportActionBar!!.title)
        }
    }

    @Test
    fun bookmarkItemSaysThereIsNoneOrOpensTheSavedOne() {
        val main = startApp()
        // With nothing saved, the item only shows a toast and starts no activity.
        shadowOf(main).clickMenuItem(R.id.item_bookmark)
        assertEquals("No bookmarks yet", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).nextStartedActivity)

        // The fields are the book name, book index 3, chapter index 1 and verse index 2.
        SharedPrefHandler.saveBookmark(main, SharedPrefHandler.Bookmark("John", 3, 1, 2))
        shadowOf(main).clickMenuItem(R.id.item_bookmark)
        val chapters: ChaptersActivity = startedBy(main)
        assertEquals("John", chapters.title)
        // Chapter index 1 becomes pager page 1, which is the second chapter.
        assertEquals(1, chapters.findViewById<ViewPager2>(R.id.chaptersViewPager).currentItem)
    }
}
