/*
 * Runs a text search over every verse in DB.bible as the user types, and lists the matching
 * verses. Each edit of the search box calls searchFor. searchFor cancels any running search job
 * and launches a new one on the Default dispatcher. searchInBackground walks books, chapters and
 * verses to collect SearchResult entries, then switches to Main so setUpRecyclerView can install a
 * fresh SearchRecyclerAdapter and hide the progress bar. onCreateView must run first, because it
 * fills the lateinit view fields that the other methods read.
 */
package com.belvovo.mainbible.ui.search

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvovo.mainbible.R
import com.belvovo.mainbible.core.DB
import com.belvovo.mainbible.core.SharedPrefHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers.Default
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchFragment : Fragment() {

    /**
     * Handle on the latest background search, replaced on every non-blank query.
     */
    private var searchJob: Job? = null

    /**
     * Verse text size in sp; it is 16 until onCreateView reads the saved preference, and it is
     * passed to each new adapter.
     */
    private var _textSize = 16f
    private lateinit var _root: View
    private lateinit var searchRecyclerAdapter: SearchRecyclerAdapter
    private lateinit var _etSearch: EditText
    private lateinit var _searchProgressBar: ProgressBar
    private lateinit var _tvSearchDesc: TextView
    private lateinit var _searchRecyclerView: RecyclerView

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {

        _root = inflater.inflate(R.layout.fragment_search, container, false)
        _searchProgressBar = _root.findViewById(R.id.searchProgressBar)
        _tvSearchDesc = _root.findViewById(R.id.searchResultDesc)
        // Stays hidden until the first non-blank query starts a search.
        _searchProgressBar.visibility = View.INVISIBLE
        _textSize = SharedPrefHandler.getTextSize(_root.context)

        _searchRecyclerView = _root.findViewById(R.id.searchRecyclerView)
        _searchRecyclerView.layoutManager = LinearLayoutManager(_root.context)
        _searchRecyclerView.addItemDecoration(
                DividerItemDecoration(
                        _root.context,
                        DividerItemDecoration.VERTICAL
                )
        )

        _etSearch = _root.findViewById(R.id.etSearch)


        _etSearch.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(
                    text: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
            ) {
            }

            // Called after every edit with the whole current text, so each keystroke starts a full
            // new search.
            override fun afterTextChanged(s: Editable?) {
                searchFor(s.toString())
            }

        })

        return _root
    }


    private fun setUpRecyclerView(searchResults: MutableList<SearchResult>) {
        // For example, three matching verses show "Match found : 3".
        _tvSearchDesc.text = "Match found : " + searchResults.size
        // A new adapter is built for each result set instead of updating the old one.
        searchRecyclerAdapter = SearchRecyclerAdapter(_root.context, searchResults, _textSize)
        _searchRecyclerView.adapter = searchRecyclerAdapter
        _searchProgressBar.visibility = View.INVISIBLE
    }

    private fun searchFor(searchQuery: String) {
        // Blank or whitespace-only text starts no search and leaves the current list and count as
        // they are.
        if (searchQuery.trim() != "") {
            _searchProgressBar.visibility = View.VISIBLE
            // Cancels any search still running for earlier text before starting the one for this
            // text.
            searchJob?.cancel()
            // The scan touches every verse, so it runs on the Default dispatcher, off the main
            // thread.
            searchJob = CoroutineScope(Default).launch {
                searchInBackground(searchQuery)
            }
        }
    }

    private suspend fun searchInBackground(searchQuery: String) {
        // Matching uses String.contains without ignoreCase, so it is case-sensitive.
        val searchResults = mutableListOf<SearchResult>()
        DB.bible.books.forEachIndexed { bookIndex, book ->
            book.chapters.forEachIndexed { chapterIndex, chapter ->
                chapter.verses.forEachIndexed { index, verse ->
                    if (verse.verse.contains(searchQuery)) {
                        // indexOf gives the first occurrence. For example, query "love" in "love
                        // and love" gives start 0 and end 4. Each verse yields at most one result,
                        // and only that range is highlighted.
                        val start = verse.verse.indexOf(searchQuery)
                        val end = start + searchQuery.length
                        // Book, chapter and verse indices are stored zero-based; the adapter adds
                        // 1 when it shows them.
                        searchResults.add(SearchResult(verse.verse, DB.getBookName(bookIndex), bookIndex, chapterIndex,index,start,end))
                    }
                }
            }
        }


        // Views may only be changed on the main thread, so the results are handed over on Main.
        withContext(Main) {
            setUpRecyclerView(searchResults)
        }
    }
}
