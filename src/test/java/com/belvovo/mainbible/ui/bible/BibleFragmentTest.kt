/*
 * Tests the Bible tab: its book list and its navigate dialog. Both tests go through startApp and
 * openTab. They then read the intent MainActivity was asked to start, without bringing
 * ChaptersActivity up.
 */
package com.belvovo.mainbible.ui.bible

import android.os.Looper
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvovo.mainbible.R
import com.belvovo.mainbible.chapters.ChaptersActivity
import com.belvovo.mainbible.openTab
import com.belvovo.mainbible.startApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BibleFragmentTest {

    @Test
    fun listsEveryBookAndOpensTheTappedOne() {
        val main = startApp()
        val books = openTab(main, R.id.navigation_bible).requireView().findViewById<RecyclerView>(R.id.bibleRecyclerView)
        // All four books fit on screen, so child order matches adapter position.
        val names = (0 until books.childCount).map { (books.getChildAt(it) as TextView).text.toString() }
        assertEquals(listOf("Genesis", "Exodus", "Matthew", "John"), names)

        // Position 1 is Exodus, and that same position is sent as its book index.
        books.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ChaptersActivity::class.java.name, intent.component!!.className)
        assertEquals("Exodus", intent.getStringExtra("BookName"))
        assertEquals(1, intent.getIntExtra("BookIndex", -1))
        // A tap on a book sends no chapter or verse.
        assertFalse(intent.hasExtra("ChapterIndex") || intent.hasExtra("VerseIndex"))
    }

    @Test
    fun navigateDialogOpensTheChosenVerse() {
        val main = startApp()
        // navigateFab opens a dialog with book, chapter and verse spinners.
        openTab(main, R.id.navigation_bible).requireView().findViewById<TextView>(R.id.navigateFab).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // pick selects a position, then lets the main looper run so the spinner's selection is
        // reported. The spinners are picked in order (book, then chapter, then verse), each after
        // the previous choice has been reported.
        val pick = { id: Int, position: Int ->
            val spinner = dialog.findViewById<Spinner>(id)
            spinner.setSelection(position)
            // The spinner reports its selection after the next layout
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        // Book 3 is John. Chapter 1 and verse 2 are zero-based and arrive unchanged as indexes.
        pick(R.id.spinnerBook, 3)
        pick(R.id.spinnerChapter, 1)
        pick(R.id.spinnerVerse, 2)
        dialog.findViewById<TextView>(R.id.btnOpen).performClick()

        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ChaptersActivity::class.java.name, intent.component!!.className)
        assertEquals("John", intent.getStringExtra("BookName"))
        assertEquals(3, intent.getIntExtra("BookIndex", -1))
        assertEquals(1, intent.getIntExtra("ChapterIndex", -1))
        assertEquals(2, intent.getIntExtra("VerseIndex", -1))
        // Open also dismisses the dialog.
        assertFalse(dialog.isShowing)
    }
}
