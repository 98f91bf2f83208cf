/*
 * Tests the favourites tab against the real database. addToFavourites follows a user's path: Bible
 * tab, book row, chapter index strip, verse row, then the popup item. It waits for the snackbar,
 * so the insert has happened before the next step. favourites opens the tab and waits until both
 * the adapter and the laid-out rows reach the expected count. The last two tests destroy a screen
 * while its favourites work is still running. They check that the change still reaches the
 * database and that nothing throws.
 */
package com.belvovo.mainbible.ui.favourites

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvovo.mainbible.MainActivity
import com.belvovo.mainbible.R
import com.belvovo.mainbible.chapters.ChaptersActivity
import com.belvovo.mainbible.db.Fav
import com.belvovo.mainbible.db.FavDatabase
import com.belvovo.mainbible.idleAfterBackgroundWork
import com.belvovo.mainbible.idleUntil
import com.belvovo.mainbible.openTab
import com.belvovo.mainbible.snackbarText
import com.belvovo.mainbible.startApp
import com.belvovo.mainbible.startedBy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class FavouritesFragmentTest {

    /**
     * The menu is returned so a test can check its items after the action.
     */
    private fun tapMenuItem(row: View, item: Int): PopupMenu {
        row.performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(item))
        return menu
    }

    // Opens the book from the Bible tab, goes to the chapter and adds the verse from its menu
    private fun addToFavourites(main: MainActivity, bookIndex: Int, chapterIndex: Int, verseIndex: Int) {
        val books = openTab(main, R.id.navigation_bible).requireView().findViewById<RecyclerView>(R.id.bibleRecyclerView)
        books.findViewHolderForAdapterPosition(bookIndex)!!.itemView.performClick()
        // startedBy brings up the chapter screen from the intent that MainActivity recorded.
        val chapters: ChaptersActivity = startedBy(main)
        // Clicking the index entry moves the pager, so the page for that chapter gets created.
        chapters.findViewById<ViewGroup>(R.id.linearLayoutChaptersIndex).getChildAt(chapterIndex).performClick()
        lateinit var verses: RecyclerView
        idleUntil {
            // The page is found by its "f" plus position tag. Its rows must be laid out before a
            // verse position can be looked up.
            chapters.supportFragmentManager.findFragmentByTag("f$chapterIndex")?.view?.let { verses = it.findViewById(R.id.chapterRecyclerView) } != null && verses.childCount > 0
        }
        val row = verses.findViewHolderForAdapterPosition(verseIndex)!!.itemView
        tapMenuItem(row, R.id.item_fav)
        idleUntil { snackbarText(row) == "Added to favourites" }
    }

    private fun favourites(main: MainActivity, count: Int): RecyclerView {
        val list = openTab(main, R.id.navigation_favourites).requireView().findViewById<RecyclerView>(R.id.favRecyclerView)
        // Waiting for childCount as well makes sure each row exists for
        // findViewHolderForAdapterPosition.
        idleUntil { list.adapter!!.itemCount == count && list.childCount == count }
        return list
    }

    private fun row(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun verseAddedFromAChapterIsListedWithItsReference() {
        val main = startApp()
        // Book 3, chapter index 0 and verse index 1 give "John 1:2", because chapter and verse are
        // shown one-based.
        addToFavourites(main, 3, 0, 1)
        val row = row(favourites(main, 1), 0)
        assertEquals("The same was in the beginning with God.", text(row, R.id.textViewVerse))
        assertEquals("John 1:2", text(row, R.id.textViewVerseDesc))
    }

    @Test
    fun removingAFavouriteLeavesTheEmptyView() {
        val main = startApp()
        addToFavourites(main, 0, 0, 2)
        val list = favourites(main, 1)
        val menu = tapMenuItem(row(list, 0), R.id.item_fav)
        // On a verse that is already a favourite, the third item offers removal, and the fourth
        // item is hidden in this list.
        assertEquals("Remove from favourites", menu.menu.getItem(2).title)
        assertFalse(menu.menu.getItem(3).isVisible)
        idleUntil { snackbarText(list) == "Removed from favourites" }
        // After the removal, the list drops to zero and the empty layout comes back.
        idleUntil { list.adapter!!.itemCount == 0 && list.rootView.findViewById<View>(R.id.noFavLayout).visibility == View.VISIBLE }
    }

    @Test
    fun deleteAllAsksThenClearsEveryFavourite() {
        val main = startApp()
        addToFavourites(main, 0, 0, 0)
        // Book 2 is Matthew. Chapter index 1 and verse index 1 show as "Matthew 2:2". The DAO
        // returns rows in insert order, yet the list shows this later one first.
        addToFavourites(main, 2, 1, 1)
        val list = favourites(main, 2)
        // Newest first
        assertEquals(listOf("Matthew 2:2", "Genesis 1:1"), (0..1).map { text(row(list, it), R.id.textViewVerseDesc) })

        // The delete-all button asks in a dialog, and btnYes confirms.
        list.rootView.findViewById<View>(R.id.deleteAllFab).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnYes).performClick()
        idleUntil { list.adapter!!.itemCount == 0 && list.rootView.findViewById<View>(R.id.noFavLayout).visibility == View.VISIBLE }
    }

    @Test
    fun leavingWhileTheVersesLoadIsSafe() {
        startApp()
        // A second MainActivity is built so it can be destroyed on its own.
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The cast reaches the fragment's view model, which the next lines use.
        val fragment = openTab(screen.get(), R.id.navigation_favourites) as FavouritesFragment
        // The screen closes as soon as a new favourite reaches it, before the list shows the verse
        fragment.favouritesViewModel.allFavVerses.observeForever { if (it.isNotEmpty() && !screen.get().isDestroyed) screen.pause().stop().destroy() }
        // The insert goes through the same view model whose LiveData the observer above watches.
        fragment.favouritesViewModel.insert(Fav("00000001"))
        idleUntil { screen.get().isDestroyed }
        // Lets work still pending after the destroy post to the main looper and run, so an
        // exception from it fails this test.
        idleAfterBackgroundWork()
    }

    @Test
    fun leavingRightAfterRemovingAFavouriteIsSafe() {
        // The favourite is added through the first screen. The second screen only removes it.
        addToFavourites(startApp(), 0, 0, 2)
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        // On an existing favourite, the favourite item removes it. The screen is destroyed right
        // after the tap.
        tapMenuItem(row(favourites(screen.get(), 1), 0), R.id.item_fav)
        screen.pause().stop().destroy()
        // observeForever activates the LiveData without a lifecycle owner.
        val favs = FavDatabase.getDatabase(RuntimeEnvironment.getApplication()).favDao().getAllFavVerses().apply { observeForever {} }
        idleUntil { favs.value == emptyList<Fav>() }
        idleAfterBackgroundWork()
    }
}
