/*
 * Lists book names in a RecyclerView, one text row per name, and starts ChaptersActivity for the
 * tapped book. The click listener is set on each row in onBindViewHolder. It sends the book's name
 * and its list position as the book index, so the order of _bookNames has to match the book
 * indexes that the chapter screen reads.
 */
package com.belvovo.mainbible.ui.bible

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvovo.mainbible.R
import com.belvovo.mainbible.chapters.ChaptersActivity
import com.belvovo.mainbible.core.Consts

class BibleRecyclerAdapter(
    private var _context: Context,
    private var _bookNames: List<String>
) : RecyclerView.Adapter<BibleRecyclerAdapter.BookHolder>() {

    class BookHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvBook: TextView = itemView.findViewById(R.id.textViewVerse)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookHolder {
        return BookHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_verse, parent, false))
    }

    override fun onBindViewHolder(holder: BookHolder, position: Int) {
        // The listener below captures this position at bind time and uses it for both the name and
        // the index.
        holder.tvBook.text = _bookNames[position]

        // Opens the book at its first chapter
        holder.tvBook.setOnClickListener {
            // Only the name and the index go into the intent. No chapter or verse index is added,
            // so the chapter screen falls back to its own start.
            val intent = Intent(_context, ChaptersActivity::class.java).apply {
                putExtra(Consts.BOOK_NAME, _bookNames[position])
                putExtra(Consts.BOOK_INDEX, position)
            }
            _context.startActivity(intent)
        }
    }

    /**
     * The count comes from the list given at construction, and nothing in this class replaces that
     * list.
     */
    override fun getItemCount() = _bookNames.size
}
