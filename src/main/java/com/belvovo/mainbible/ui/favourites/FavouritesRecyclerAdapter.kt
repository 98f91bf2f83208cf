/*
 * Lists favourite verses in a RecyclerView. Each row shows the verse text at the given text size,
 * with a one-based reference below it. Tapping a row opens a popup menu whose copy, remove and
 * share actions are passed to the owning fragment, which does the work.
 */
package com.belvovo.mainbible.ui.favourites

import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.belvovo.mainbible.R
import com.belvovo.mainbible.db.FavDatabase
import com.belvovo.mainbible.db.FavRepository

class FavouritesRecyclerAdapter(
    private var _context: Context,
    internal var _favFragment: FavouritesFragment,
    internal var _favVerseList: List<FavVerse>,
    private val _textSize: Float
) : RecyclerView.Adapter<FavouritesRecyclerAdapter.BibleHolder>() {

    private val repository: FavRepository = FavRepository(
            FavDatabase.getDatabase(_context.applicationContext).favDao()
    )

    /**
     * Caches the row's three views once per holder, so binding avoids repeated findViewById
     * lookups.
     */
    class BibleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutVerse: LinearLayout = itemView.findViewById(R.id.layoutVerse)
        val tvFavVerse: TextView = itemView.findViewById(R.id.textViewVerse)
        val tvFavVerseDesc: TextView = itemView.findViewById(R.id.textViewVerseDesc)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BibleHolder {
        val view = parent.inflate(R.layout.view_verse_with_desc)
        return BibleHolder(view)
    }

    override fun onBindViewHolder(holder: BibleHolder, position: Int) {
        val favVerse = _favVerseList[position]
        holder.tvFavVerse.text = favVerse.verse
        // Chapter and verse numbers are stored zero-based, so chapterNo 2 and verseNo 15 display
        // as "Book 3:16".
        val strDetail = "${favVerse.bookName} ${favVerse.chapterNo + 1}:${favVerse.verseNo + 1}"
        holder.tvFavVerseDesc.text = strDetail
        holder.tvFavVerse.textSize = _textSize

        holder.layoutVerse.setOnClickListener { view -> showPopup(view, _favVerseList[position]) }
    }

    override fun getItemCount(): Int {
        return _favVerseList.size
    }

    /**
     * Passing the parent gives the inflated row correct layout params, while attachToRoot stays
     * false because the RecyclerView adds the view itself.
     */
    private fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View {
        return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
    }

    private fun showPopup(view: View, favVerse: FavVerse) {
        // The five-argument constructor that takes a style resource exists only from API 22
        // (LOLLIPOP_MR1) on, so older devices get the unstyled three-argument form.
        val popup = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            PopupMenu(_context, view, Gravity.END)
        } else {
            PopupMenu(_context, view, Gravity.END, 0, R.style.PopupTheme)
        }
        popup.inflate(R.menu.pop_up_menu)

        // Menu items are addressed by index, so this depends on the item order in pop_up_menu:
        // index 2 is renamed to the remove label and index 3 is hidden.
        val favItem = popup.menu.getItem(2)
        favItem.title = _context.getString(R.string.remove_from_fav)
        val homeItem = popup.menu.getItem(3)
        homeItem.isVisible = false

        popup.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.item_copy -> _favFragment.copy(generateDetailedVerse(favVerse))
                R.id.item_fav -> _favFragment.removeFromFav(favVerse.verseId)
                R.id.item_share -> _favFragment.share(generateDetailedVerse(favVerse))
            }
            // Returning true marks the click as handled for every item, including ids not matched
            // above.
            true
        }
        popup.show()
    }

    /**
     * Builds the copy and share text as the verse, a blank line, then the same one-based reference
     * shown in the row.
     */
    private fun generateDetailedVerse(favVerse: FavVerse): String {
        return "${favVerse.verse}\n\n${favVerse.bookName} ${favVerse.chapterNo + 1}:${favVerse.verseNo + 1}"
    }
}
