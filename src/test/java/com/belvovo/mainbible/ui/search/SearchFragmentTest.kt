/*
 * Tests the search tab. A blank query starts nothing. A real query lists every matching verse with
 * its reference and colours the matched word, and a tapped result opens its chapter screen at that
 * verse. The tall screen qualifier lets all result rows be laid out at once.
 */
package com.belvovo.mainbible.ui.search

import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvovo.mainbible.R
import com.belvovo.mainbible.chapters.ChaptersActivity
import com.belvovo.mainbible.idleUntil
import com.belvovo.mainbible.openTab
import com.belvovo.mainbible.startApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp") // room for every match
class SearchFragmentTest {

    @Test
    fun findsEveryMatchingVerseAndOpensOne() {
        val main = startApp()
        val root = openTab(main, R.id.navigation_search).requireView()
        val query = root.findViewById<EditText>(R.id.etSearch)
        val desc = root.findViewById<TextView>(R.id.searchResultDesc)
        val results = root.findViewById<RecyclerView>(R.id.searchRecyclerView)

        // A blank query starts no search
        query.setText("  ")
        // Idling lets the text change be handled before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        // The hidden progress bar and the empty description show that no search ran.
        assertEquals(View.INVISIBLE, root.findViewById<View>(R.id.searchProgressBar).visibility)
        assertEquals("", desc.text.toString())

        query.setText("beginning")
        // Results arrive later, so the test waits for both the count text and the rows.
        idleUntil { desc.text.toString() == "Match found : 3" && results.childCount == 3 }
        val rows = (0..2).map { results.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf("Genesis 1:1", "John 1:1", "John 1:2"), rows.map { it.findViewById<TextView>(R.id.textViewVerseDesc).text.toString() })
        val verse = rows[2].findViewById<TextView>(R.id.textViewVerse).text as Spanned
        val span = verse.getSpans(0, verse.length, ForegroundColorSpan::class.java).single()
        // In "The same was in the beginning with God.", the word "beginning" starts after the 20
        // characters of "The same was in the " and is 9 letters long. That gives a span from 20 to
        // 29.
        assertEquals(listOf(20, 29), listOf(verse.getSpanStart(span), verse.getSpanEnd(span)))

        rows[2].performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ChaptersActivity::class.java.name, intent.component!!.className)
        assertEquals("John", intent.getStringExtra("BookName"))
        // John 1:2 opens as book index 3, chapter index 0 and verse index 1.
        assertEquals(listOf(3, 0, 1), listOf("BookIndex", "ChapterIndex", "VerseIndex").map { intent.getIntExtra(it, -1) })
    }
}
