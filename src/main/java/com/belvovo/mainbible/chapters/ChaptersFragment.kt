/*
 * Shows the verses of one chapter of one book as a scrolling list and gives the verse actions:
 * copy to the clipboard, share, add to favourites and save a bookmark. newInstance must be used to
 * create it, because it packs the book, chapter and verse indices and the text size into the
 * arguments. onCreate unpacks them into fields, and onCreateView then builds the list from them.
 * The fragment passes itself to ChapterRecyclerAdapter, which is why the action methods are
 * public. copy, addToFav and saveBookmark each confirm with a snackbar, while share opens a system
 * chooser instead.
 */
package com.belvovo.mainbible.chapters

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.belvovo.mainbible.R
import com.belvovo.mainbible.core.Consts
import com.belvovo.mainbible.core.DB
import com.belvovo.mainbible.core.SharedPrefHandler
import com.belvovo.mainbible.db.Fav
import com.belvovo.mainbible.ui.favourites.FavouritesViewModel
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * These bundle keys are written by newInstance and read in onCreate, so both sides must use the
 * same key; a mismatch leaves the field at 0.
 */
private const val BOOK_INDEX = "book"
private const val CHAPTER_INDEX = "chapter"
private const val VERSE_INDEX = "verse"
private const val TEXT_SIZE = "textSize"

class ChaptersFragment : Fragment() {
    /**
     * This is assigned in onCreateView, so copy, addToFav and setUpChapterRecyclerView fail with
     * an uninitialized-property error if called before the view exists.
     */
    private lateinit var _root: View

    private lateinit var favouritesViewModel: FavouritesViewModel

    /**
     * The fields stay 0 and 0F until onCreate copies the arguments, and they stay that way if
     * there is no arguments bundle.
     */
    private var _bookIndex: Int = 0
    private var _chapterIndex: Int = 0
    private var _verseIndex: Int = 0
    private var _textSize: Float = 0F

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // get selected book, chapter and verse from bundle
        arguments?.let {
            // getInt returns 0 for a missing key, so a fragment created without newInstance opens
            // book 0, chapter 0.
            _bookIndex = it.getInt(BOOK_INDEX)
            _chapterIndex = it.getInt(CHAPTER_INDEX)
            _verseIndex = it.getInt(VERSE_INDEX)
            _textSize = it.getFloat(TEXT_SIZE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        _root = inflater.inflate(R.layout.fragment_chapters, container, false)

        // Calling create on the factory builds a new FavouritesViewModel each time the view is
        // created rather than taking one from a ViewModelStore; it needs the fragment to be
        // attached to an activity.
        favouritesViewModel =
            ViewModelProvider.AndroidViewModelFactory.getInstance(activity?.application!!)
                .create(FavouritesViewModel::class.java)

        setUpChapterRecyclerView()

        return _root
    }

    /**
     * Sets up the verse list of the chapter and scrolls to the selected verse
     */
    private fun setUpChapterRecyclerView() {
        val _chapterRecyclerView = _root.findViewById<RecyclerView>(R.id.chapterRecyclerView)
        // The verses come from indexing DB.bible.books and then chapters, so an index outside
        // either list throws here.
        val chapterAdapter =
            ChapterRecyclerAdapter(
                _root.context,
                this,
                DB.getBookName(_bookIndex),
                _bookIndex,
                _chapterIndex,
                DB.bible.books[_bookIndex].chapters[_chapterIndex],
                _verseIndex,
                _textSize
            )
        val layoutManager = LinearLayoutManager(_root.context)
        _chapterRecyclerView.adapter = chapterAdapter
        _chapterRecyclerView.layoutManager = layoutManager
        _chapterRecyclerView.addItemDecoration(DividerItemDecoration(_root.context, DividerItemDecoration.VERTICAL ))

        // scroll to selected verse
        if (_verseIndex != Consts.DEFAULT)
            Handler(Looper.getMainLooper()).postDelayed({
                _chapterRecyclerView.apply {
                    snapToPosition(
                        this,
                        _verseIndex
                    )
                }
            }, 200)
    }

    /**
     * Scroll to the selected verse
     */
    private fun snapToPosition(recyclerView: RecyclerView, position: Int, snapMode: Int = LinearSmoothScroller.SNAP_TO_START) {
        // The snap preference is overridden so that the target row lines up with the start of the
        // list rather than scrolling only far enough to make it visible.
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            override fun getVerticalSnapPreference(): Int {
                return snapMode
            }

            override fun getHorizontalSnapPreference(): Int {
                return snapMode
            }
        }

        scroller.targetPosition = position
        // If no layout manager has been set, the safe call skips the scroll.
        recyclerView.layoutManager?.startSmoothScroll(scroller)
    }

    fun copy(verse: String) {
        val message = resources.getString(R.string.share_app_message)
        // The text is the verse, a blank line, then the share message, Consts.PLAY_STORE_LINK and
        // the package name, joined with no separators.
        val shareBody =
            verse + "\n\n" + message + Consts.PLAY_STORE_LINK + requireActivity().applicationContext.packageName
        val clipboard =
            _root.context!!.getSystemService(Context.CLIPBOARD_SERVICE) as (ClipboardManager)

        // The clip is stored as plain text with the label "Verse".
        val clip = ClipData.newPlainText("Verse", shareBody)
        clipboard.setPrimaryClip(clip)
        showSnackBar(_root.resources.getString(R.string.copied))
    }

    /**
     * show share menu
     */
    fun share(verse: String) {
        val message = resources.getString(R.string.share_app_message)
        // This builds the same text as copy, so both methods must be changed together.
        val shareBody =
            verse + "\n\n" + message + Consts.PLAY_STORE_LINK + requireActivity().applicationContext.packageName
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(
            Intent.EXTRA_SUBJECT,
            getString(R.string.share_subject)
        )
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)

        // Wrapping the intent in createChooser shows the picker every time, titled with
        // share_title.
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_title)))
    }

    fun addToFav(verseId: String) {
        // lifecycleScope cancels this coroutine if the fragment is destroyed before the insert
        // finishes.
        lifecycleScope.launch {
            val fav = Fav(verseId)
            // insert verse id
            favouritesViewModel.insert(fav)
            withContext(Dispatchers.Main) {
                showSnackBar(_root.resources.getString(R.string.added_to_fav))
            }
        }
    }

    fun saveBookmark(bookmark: SharedPrefHandler.Bookmark) {
        // The bookmark is saved first and then confirmed with a snackbar; requireContext throws if
        // the fragment is detached.
        SharedPrefHandler.saveBookmark(requireContext(), bookmark)
        showSnackBar(requireContext().getString(R.string.bookmark_saved))
    }

    internal fun showSnackBar(message: String) {
        // The activity must contain a view with id bannerAdLayout, or the !! throws. Anchoring to
        // that view makes the snackbar appear above it.
        val sb = Snackbar.make(activity?.findViewById<View>(R.id.bannerAdLayout)!!,
            message,
            Snackbar.LENGTH_SHORT)
        sb.setAnchorView(activity?.findViewById<View>(R.id.bannerAdLayout))
        sb.animationMode = BaseTransientBottomBar.ANIMATION_MODE_FADE
        sb.show()


    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param bookIndex Book index.
         * @param chapterIndex chapter index.
         *
         * @return A new instance of fragment ChaptersFragment.
         */
        @JvmStatic
        fun newInstance(bookIndex: Int, chapterIndex: Int, verseIndex: Int, textSize: Float) =
            ChaptersFragment().apply {
                // The values are kept in the arguments bundle, which the framework restores when
                // the fragment is recreated, and onCreate reads them back each time.
                arguments = Bundle().apply {
                    putInt(BOOK_INDEX, bookIndex)
                    putInt(CHAPTER_INDEX, chapterIndex)
                    putInt(VERSE_INDEX, verseIndex)
                    putFloat(TEXT_SIZE, textSize)
                }
            }
    }
}
