/*
 * Shows search results as a list of verses, each with its matched range coloured and a "book
 * chapter:verse" label, and opens ChaptersActivity at that verse when a row is tapped. The
 * highlight colour is resolved once in init, using the theme-aware getColor on API 23 and above
 * and the older overload below that. onCreateViewHolder inflates view_verse_with_desc into a
 * BibleHolder. onBindViewHolder fills that holder from the SearchResult at the same position in
 * the list it was given.
 */
package com.belvovo.mainbible.ui.search

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvovo.mainbible.R
import com.belvovo.mainbible.chapters.ChaptersActivity
import com.belvovo.mainbible.core.Consts

class SearchRecyclerAdapter(
        private var _context: Context,
        private var _searchResults: MutableList<SearchResult>,
        private val _textSize: Float
) : RecyclerView.Adapter<SearchRecyclerAdapter.BibleHolder>() {

    /**
     * Colour int from R.color.highlightText; it is set once in init and shared by every row that
     * gets bound.
     */
    private var highlightColor = 0

    /**
     * Keeps the three views of one row so that binding does not look them up again.
     */
    class BibleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutVerse: LinearLayout = itemView.findViewById(R.id.layoutVerse)
        val tvVerse: TextView = itemView.findViewById(R.id.textViewVerse)
        val tvVerseDesc: TextView = itemView.findViewById(R.id.textViewVerseDesc)
    }

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            highlightColor = _context.resources.getColor(R.color.highlightText, _context.theme)
        } else {
            @Suppress("DEPRECATION")
            highlightColor = _context.resources.getColor(R.color.highlightText)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BibleHolder {
        val verseView = parent.inflate(R.layout.view_verse_with_desc,false)
        return BibleHolder(verseView)
    }

    /**
     * Uses the parent for layout params but does not attach the view, because RecyclerView
     * attaches rows itself.
     */
    private fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = false): View {
        return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
    }

    override fun onBindViewHolder(holder: BibleHolder, position: Int) {
        val searchResult = _searchResults[position]
        holder.tvVerse.text = coloredText(
                searchResult.verse,
                searchResult.startIndex,
                searchResult.endIndex
        )
        // Converts the zero-based stored values for display. For example, chapterNo 2 and verseNo
        // 15 show as "bookName 3:16".
        holder.tvVerseDesc.text =
                searchResult.bookName + " " + (searchResult.chapterNo + 1) + ":" + (searchResult.verseNo + 1)
        holder.tvVerse.textSize = _textSize

        // A new listener is set on each bind, so a recycled row opens the result it currently
        // shows.
        holder.layoutVerse.setOnClickListener {
            Log.d(Consts.TAG, "onBindViewHolder Selected Book = $searchResult")
            // The extras carry the zero-based indices unchanged, not the numbers shown in the
            // label.
            val intent = Intent(_context, ChaptersActivity::class.java).apply {
                putExtra(Consts.BOOK_NAME, searchResult.bookName)
                putExtra(Consts.BOOK_INDEX, searchResult.bookNo)
                putExtra(Consts.CHAPTER_INDEX, searchResult.chapterNo)
                putExtra(Consts.VERSE_INDEX, searchResult.verseNo)
            }
            _context.startActivity(intent)

        }
    }

    // Highlights the matched range of the verse
    private fun coloredText(inputText: String, startIndex: Int, endIndex: Int): Spannable {
        // The span colours characters from startIndex up to but not including endIndex, so 0 and 4
        // colour the first four characters. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either
        // edge uncoloured.
        val wordToSpan: Spannable = SpannableString(inputText)
        wordToSpan.setSpan(
                ForegroundColorSpan(highlightColor),
                startIndex, endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return wordToSpan
    }

    override fun getItemCount() = _searchResults.size

}
