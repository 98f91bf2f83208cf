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
        holder.tvBook.text = _bookNames[position]

        // Opens the book at its first chapter
        holder.tvBook.setOnClickListener {
            val intent = Intent(_context, ChaptersActivity::class.java).apply {
                putExtra("BookName", _bookNames[position])
                putExtra("BookIndex", position)
            }
            _context.startActivity(intent)
        }
    }

    override fun getItemCount() = _bookNames.size
}
