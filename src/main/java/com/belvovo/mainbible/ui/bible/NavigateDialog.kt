/*
 * Shows a bottom sheet where the user picks a book, chapter and verse from three linked spinners,
 * then opens ChaptersActivity at that place. All state lives in this singleton, and show must run
 * first because it sets the context and dialog that every later step uses. Choosing a book
 * rebuilds the chapter spinner, which in turn rebuilds the verse spinner, so each list always
 * matches the level above it.
 */
package com.belvovo.mainbible.ui.bible

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import com.belvovo.mainbible.R
import com.belvovo.mainbible.chapters.ChaptersActivity
import com.belvovo.mainbible.core.Consts
import com.belvovo.mainbible.core.DB
import com.google.android.material.bottomsheet.BottomSheetDialog

object NavigateDialog : AdapterView.OnItemSelectedListener {

    private lateinit var spinnerBook: Spinner
    private lateinit var spinnerChapter: Spinner
    private lateinit var spinnerVerse: Spinner
    private lateinit var context: Context

    private lateinit var bottomSheetDialog: BottomSheetDialog

    private var selectedBook = 0
    private var selectedChapter = 0
    private var selectedVerse = 0
    private lateinit var selectedBookName: String

    /**
     * The inflated view is kept only for the dialog; spinners and the button are looked up from it
     * after the sheet is shown.
     */
    fun show(context: Context, _layoutInflater: LayoutInflater) {
        this.context = context
        val view: View = _layoutInflater.inflate(R.layout.view_navigate_dialog, null)
        bottomSheetDialog = BottomSheetDialog(this.context)
        bottomSheetDialog.setTitle(this.context.getString(R.string.app_name))
        bottomSheetDialog.setContentView(view)
        bottomSheetDialog.show()
        setUpDialog(view)
    }

    private fun setUpDialog(view: View) {
        spinnerBook = view.findViewById(R.id.spinnerBook)
        spinnerChapter = view.findViewById(R.id.spinnerChapter)
        spinnerVerse = view.findViewById(R.id.spinnerVerse)
        updateBookSpinner()

        // Opens the chapter screen at the selected book, chapter and verse
        view.findViewById<TextView>(R.id.btnOpen).setOnClickListener {
            bottomSheetDialog.dismiss()
            val intent = Intent(context, ChaptersActivity::class.java)
            // The chapter and verse extras are zero-based spinner positions, not the numbers shown
            // to the user.
            intent.putExtra(Consts.BOOK_NAME, selectedBookName)
            intent.putExtra(Consts.BOOK_INDEX, selectedBook)
            intent.putExtra(Consts.CHAPTER_INDEX, selectedChapter)
            intent.putExtra(Consts.VERSE_INDEX, selectedVerse)
            context.startActivity(intent)
        }
    }

    /**
     * The book spinner lists old then new testament names, and its position is used directly as
     * the index into DB.bible.books, so both sources must order books the same way.
     */
    private fun updateBookSpinner() {
        val items: MutableList<Any> = ArrayList()
        items.addAll(DB.books.oldTestament)
        items.addAll(DB.books.newTestament)
        val adapter: ArrayAdapter<Any> =
            ArrayAdapter<Any>(context, R.layout.support_simple_spinner_dropdown_item, items)
        spinnerBook.adapter = adapter
        spinnerBook.onItemSelectedListener = this
        updateChapterSpinner()
    }

    private fun updateChapterSpinner() {
        val list = ArrayList<String>()
        // For a book with 50 chapters this yields labels "1" to "50", and position p stands for
        // chapter index p.
        for (i in 1..DB.bible.books[selectedBook].chapters.size) {
            list.add("" + i)
        }
        val adapter =
            ArrayAdapter<String>(context, R.layout.support_simple_spinner_dropdown_item, list)
        spinnerChapter.adapter = adapter
        spinnerChapter.onItemSelectedListener = this
        updateVerseSpinner()
    }

    private fun updateVerseSpinner() {
        val list = ArrayList<String>()
        // Reads selectedChapter, so callers must set or reset it before rebuilding this list.
        for (i in 1..DB.bible.books[selectedBook].chapters[selectedChapter].verses.size) {
            list.add("" + i)
        }
        val adapter =
            ArrayAdapter<String>(context, R.layout.support_simple_spinner_dropdown_item, list)
        spinnerVerse.adapter = adapter
        spinnerVerse.onItemSelectedListener = this
    }

    /**
     * One listener serves all three spinners, telling them apart by comparing the parent with each
     * spinner reference.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (parent == spinnerBook) {
            selectedBook = position
            // Chapter and verse go back to 0 because the new book may have fewer chapters or
            // verses, and a kept index could fall out of range.
            selectedChapter = 0
            selectedVerse = 0
            selectedBookName = parent.getItemAtPosition(position).toString()

            Log.d(Consts.TAG, "selectedBook: $selectedBook")
            updateChapterSpinner()
        } else if (parent == spinnerChapter) {
            selectedChapter = position
            // The new chapter's verse count may differ, so the verse index restarts at the first
            // verse.
            selectedVerse = 0
            Log.d(Consts.TAG, "selectedChapter: $selectedChapter")
            updateVerseSpinner()
        } else if (parent == spinnerVerse) {
            selectedVerse = position

            Log.d(Consts.TAG, "selectedVerse: $selectedVerse")

        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
