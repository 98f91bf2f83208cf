/*
 * Tests the chapter screen opened directly from an intent. openScreen runs startApp first, so the
 * bible data is loaded and the favourites are cleared. It then builds ChaptersActivity with the
 * book, chapter and verse extras. verses waits until the ViewPager2 page fragment for a chapter
 * exists and its list has rows. The tests cover the highlighted verse and index strip, the actions
 * in the verse popup menu, a favourite saved while the screen is destroyed, the back-key
 * interstitial limit, and the ad-free setting.
 */
package com.belvovo.mainbible.chapters

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import androidx.viewpager2.widget.ViewPager2
import com.belvovo.mainbible.R
import com.belvovo.mainbible.core.SharedPrefHandler
import com.belvovo.mainbible.db.FavDatabase
import com.belvovo.mainbible.idleAfterBackgroundWork
import com.belvovo.mainbible.idleUntil
import com.belvovo.mainbible.snackbarText
import com.belvovo.mainbible.startApp
import com.ironsource.mediationsdk.IronSourceBannerLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class ChaptersActivityTest {

    /**
     * open returns the activity itself. openScreen returns the controller, for tests that need to
     * drive the lifecycle.
     */
    private fun open(bookIndex: Int, chapterIndex: Int, verseIndex: Int) = openScreen(bookIndex, chapterIndex, verseIndex).get()

    private fun openScreen(bookIndex: Int, chapterIndex: Int, verseIndex: Int): ActivityController<ChaptersActivity> {
        val main = startApp()
        val intent = Intent(main, ChaptersActivity::class.java)
            .putExtra("BookName", "Genesis").putExtra("BookIndex", bookIndex)
            .putExtra("ChapterIndex", chapterIndex).putExtra("VerseIndex", verseIndex)
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(ChaptersActivity::class.java, intent).setup()
    }

    private fun verses(activity: ChaptersActivity, chapterIndex: Int): RecyclerView {
        lateinit var list: RecyclerView
        idleUntil {
            // ViewPager2's FragmentStateAdapter tags each page fragment "f" followed by its item
            // id, which by default is the position. So "f1" is the page for chapter index 1.
            val page = activity.supportFragmentManager.findFragmentByTag("f$chapterIndex")
            page?.view?.let { list = it.findViewById(R.id.chapterRecyclerView) }
            // The page's view can exist before its RecyclerView has laid out any rows. Both must
            // hold before a row can be looked up by position.
            page?.view != null && list.childCount > 0
        }
        return list
    }

    @Test
    fun showsTheRequestedChapterWithItsVerseColouredAndTheIndexStrip() {
        val context = RuntimeEnvironment.getApplication()
        // The preference is saved before the screen opens, so the verse rows are built with this
        // size.
        PreferenceManager.getDefaultSharedPreferences(context).edit { putString("text_size", "20") }
        // This is book 0 (Genesis), chapter index 1 and verse index 2, which is the third row of
        // the second chapter.
        val chapters = open(0, 1, 2)
        val pager = chapters.findViewById<ViewPager2>(R.id.chaptersViewPager)
        val index = chapters.findViewById<LinearLayout>(R.id.linearLayoutChaptersIndex)
        assertEquals(1, pager.currentItem)
        // The index strip has one child per chapter, and the test Genesis has two chapters.
        assertEquals(2, index.childCount)

        val list = verses(chapters, 1)
        val highlight = context.getColor(R.color.highlightText)
        // Adapter position 2 is verse index 2. It is shown with the number "3." and a tab before
        // the text.
        val third = list.findViewHolderForAdapterPosition(2)!!.itemView as TextView
        assertEquals("3.\tAnd God blessed the seventh day, and sanctified it: because that in it he had rested from all his work which God created and made.", third.text.toString())
        assertEquals(highlight, third.currentTextColor)
        // Only the requested verse takes the highlight colour.
        assertTrue((list.findViewHolderForAdapterPosition(0)!!.itemView as TextView).currentTextColor != highlight)
        assertEquals(20f, third.textSize)
        // Drawables are compared by the resource they were created from, since the instances
        // differ.
        assertEquals(
            shadowOf(chapters.getDrawable(R.drawable.ic_index_background_highlighted)).createdFromResId,
            shadowOf(index.getChildAt(1).background).createdFromResId
        )

        // Tapping the first index entry moves the pager to page 0 and moves the highlighted
        // background to that entry.
        index.getChildAt(0).performClick()
        idleUntil { pager.currentItem == 0 }
        assertEquals(
            shadowOf(chapters.getDrawable(R.drawable.ic_index_background_highlighted)).createdFromResId,
            shadowOf(index.getChildAt(0).background).createdFromResId
        )
    }

    @Test
    fun verseMenuBookmarksCopiesAndShares() {
        val chapters = open(0, 0, 999)
        val verse = verses(chapters, 0).findViewHolderForAdapterPosition(1)!!.itemView
        // tap clicks the row to show its popup. It then calls the menu listener with the chosen
        // item, as selecting that item would.
        val tap = { item: Int ->
            verse.performClick()
            val menu: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
            shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(item))
        }

        tap(R.id.item_bookmark)
        val bookmark = SharedPrefHandler.getBookmark(chapters)!!
        // The bookmark holds the screen's book name and chapter index, plus the tapped row's
        // position 1 as the verse index.
        assertEquals(listOf("Genesis", 0, 0, 1), listOf(bookmark.bookName, bookmark.bookIndex, bookmark.chapterIndex, bookmark.verseIndex))
        idleUntil { snackbarText(verse) == "Bookmark saved" }

        tap(R.id.item_copy)
        val clipboard = chapters.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val copied = clipboard.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(copied.startsWith("And the earth was without form"))
        // The reference is one-based. Chapter index 0 and row position 1 give "Genesis 1:2", which
        // sits between the verse and the app's share line.
        assertTrue(copied.contains("\n\nGenesis 1:2\n\nRead the Bible with MainBible: https://play.google.com/store/apps/details?id=com.belvovo.mainbible"))
        idleUntil { snackbarText(verse) == "Copied to clipboard" }

        tap(R.id.item_share)
        // Share wraps an ACTION_SEND intent, carrying the same text as the copy, in a chooser.
        val chooser = shadowOf(chapters).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(copied, send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun favouriteAddedJustBeforeLeavingTheChapterIsKept() {
        // The controller is kept so the screen can be destroyed right after the tap.
        val screen = openScreen(0, 0, 999)
        verses(screen.get(), 0).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val menu: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.item_fav))
        // Gone before the verse is saved and its snackbar shown
        screen.pause().stop().destroy()
        // The favourites are read straight from the database. observeForever makes the LiveData
        // active, so it runs its query without a lifecycle owner.
        val favs = FavDatabase.getDatabase(RuntimeEnvironment.getApplication()).favDao().getAllFavVerses().apply { observeForever {} }
        // The insert must complete even though the screen that asked for it is already destroyed.
        idleUntil { favs.value?.map { it.verseId } == listOf("00000001") }
        // Lets leftover background work post to the main looper and run. Any exception from it
        // then fails this test through the handler that startApp installs.
        idleAfterBackgroundWork()
    }

    @Test
    @Suppress("DEPRECATION") // onBackPressed: what the back key calls
    fun bannerAndInterstitialOnBackAtMostOnceInTwoMinutes() {
        val chapters = open(0, 0, 999)
        // The banner layout is added as the first child of the ad container.
        assertTrue(chapters.findViewById<ViewGroup>(R.id.bannerAdLayout).getChildAt(0) is IronSourceBannerLayout)

        // The first back press shows a confirmation dialog and does not finish the screen.
        chapters.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertFalse(chapters.isFinishing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming takes effect once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(chapters.isFinishing)

        // The ad was just shown: the next chapter screen goes back without one
        val next = open(0, 0, 999)
        // This time back finishes the screen at once, with no dialog.
        next.onBackPressed()
        assertTrue(next.isFinishing)
    }

    @Test
    fun noAdsForAUserWhoRemovedThem() {
        // The setting is saved before the screen opens, so no banner is added.
        SharedPrefHandler.setRemoveAdEnabled(RuntimeEnvironment.getApplication(), true)
        val chapters = open(0, 0, 999)
        assertEquals(0, chapters.findViewById<ViewGroup>(R.id.bannerAdLayout).childCount)
    }
}
