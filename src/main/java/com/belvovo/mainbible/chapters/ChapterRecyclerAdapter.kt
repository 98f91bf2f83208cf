/*
 * Shows the verses of one chapter as rows in a RecyclerView, numbering each row, applying the
 * chosen text size and tinting the requested verse with a highlight color. Tapping a row opens a
 * popup menu. Its favorite, bookmark, copy and share actions build a verse id, a bookmark or a
 * reference text and pass it to the owning ChaptersFragment, so the adapter keeps no result of
 * those actions. The highlight color is resolved once at construction and reused for every bind.
 */
package com.belvovo.mainbible.chapters

import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belvovo.mainbible.R
import com.belvovo.mainbible.core.Bible
import com.belvovo.mainbible.core.Consts
import com.belvovo.mainbible.core.SharedPrefHandler
import com.belvovo.mainbible.db.FavDatabase
import com.belvovo.mainbible.db.FavRepository

class ChapterRecyclerAdapter(
    private var _context: Context, private var chaptersFragment: ChaptersFragment,
    private var _bookName: String, private var _bookIndex: Int, private var _chapterNo: Int,
    private var _chapter: Bible.Chapter, private var _verseIndex: Int, private var _textSize: Float
) : RecyclerView.Adapter<ChapterRecyclerAdapter.ChapterHolder>() {

    private val repository: FavRepository
    private val _highlightColor: Int

    /**
     * Runs once per adapter, so the highlight color is looked up here rather than on every bind.
     */
    init {
        val dao = FavDatabase.getDatabase(_context.applicationContext).favDao()
        repository = FavRepository(dao)
        _highlightColor = getHighlightColor()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChapterHolder {
        return ChapterHolder(parent.inflate(R.layout.view_verse, false))
    }

    private fun ViewGroup.inflate(resId: Int, attachToRoot: Boolean = false): View {
        return LayoutInflater.from(context).inflate(resId, this, attachToRoot)
    }

    override fun onBindViewHolder(holder: ChapterHolder, position: Int) {
        val verse = _chapter.verses[position]
        // Rows show a 1-based number before a tab, e.g. position 0 binds as "1.\t" followed by the
        // verse text.
        holder.tvVerse.text = "${position + 1}.\t${verse.verse}"
        holder.tvVerse.textSize = _textSize
        // Consts.DEFAULT means no verse is to be highlighted
        if ((_verseIndex != Consts.DEFAULT) && (_verseIndex == getItemViewType(position))) {
            // getItemViewType returns the position, so this compares _verseIndex with the 0-based
            // row, e.g. _verseIndex 2 tints the row labelled "3.".
            holder.tvVerse.setTextColor(_highlightColor)
        }
        // The click captures this row's verse and position, so the popup acts on the row that was
        // tapped.
        holder.tvVerse.setOnClickListener { view ->
            showPopup(view, verse, position)
        }
    }


    override fun getItemCount(): Int = _chapter.verses.count()

    class ChapterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvVerse: TextView = itemView.findViewById(R.id.textViewVerse)
    }

    /**
     * API 23 and above use the theme-aware getColor overload; older versions fall back to the
     * single-argument form.
     */
    private fun getHighlightColor(): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return _context.resources.getColor(R.color.highlightText, _context.theme)
        }
        return _context.resources.getColor(R.color.highlightText)
    }


    private fun showPopup(view: View, verse: Bible.Verse, position: Int) {
        // The constructor that takes a style resource exists only from API 22; older devices get
        // the popup without PopupTheme.
        val popupMenu: PopupMenu = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            PopupMenu(_context, view, Gravity.END, 0, R.style.PopupTheme)
        } else {
            PopupMenu(_context, view, Gravity.END)
        }
        popupMenu.inflate(R.menu.pop_up_menu)
        popupMenu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.item_fav -> chaptersFragment.addToFav(verse.verseid)
                R.id.item_bookmark -> {
                    // Stores the chapter as its 0-based index and the verse as the 0-based row
                    // position, unlike the 1-based text built for copy and share.
                    val bookmark = SharedPrefHandler.Bookmark(_bookName, _bookIndex, _chapterNo, position)
                    chaptersFragment.saveBookmark(bookmark)
                }
                R.id.item_copy -> {
                    // Builds a reference from the 0-based indexes, e.g. chapter index 0 and
                    // position 4 give "<book> 1:5" under the verse text.
                    val text = "${verse.verse}\n\n$_bookName ${_chapterNo + 1}:${position + 1}"
                    chaptersFragment.copy(text)
                }
                R.id.item_share -> {
                    val text = "${verse.verse}\n\n$_bookName ${_chapterNo + 1}:${position + 1}"
                    chaptersFragment.share(text)
                }
            }
            // Every item click is reported as handled, including ids not matched above.
            true
        }
        popupMenu.show()
    }

    // Each row gets its own view type so highlighted rows are never recycled into other positions
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
