/*
 * Shows the user's favourite verses as a list, with copy, share and remove actions. The view
 * model's favourite ids are observed, and each update runs fetchVerseDetailsById on a background
 * coroutine. That method resolves every id into book name and verse text from DB, then, on the
 * main thread, refills the list it shares with the recycler adapter. It also toggles the spinner,
 * the empty-state layout and the delete-all button. The adapter is handed this fragment, so it can
 * reach copy, share, removeFromFav and showSnackBar.
 */
package com.belvovo.mainbible.ui.favourites

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvovo.mainbible.R
import com.belvovo.mainbible.core.Consts
import com.belvovo.mainbible.core.DB
import com.belvovo.mainbible.core.SharedPrefHandler
import com.belvovo.mainbible.db.Fav
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FavouritesFragment : Fragment() {
    lateinit var favouritesViewModel: FavouritesViewModel
    lateinit var allFavVersesId: List<Fav>
    lateinit var bottomSheetDialog: BottomSheetDialog
    lateinit var _root: View
    lateinit var _inflater: LayoutInflater
    /**
     * Read once per onCreateView from shared preferences and passed to the adapter, so a changed
     * size shows only after the view is rebuilt.
     */
    private var _textSize: Float = 0f
    private var _container: ViewGroup? = null
    /**
     * This exact list object is given to the adapter in setUpRecyclerView, so it is only changed
     * in place (clear and addAll) and never reassigned.
     */
    private var allFavVerses: MutableList<FavVerse> = mutableListOf()
    private lateinit var noFavLayout: ConstraintLayout
    private lateinit var favLoadingProgressBar: ProgressBar
    private lateinit var favRecyclerAdapter: FavouritesRecyclerAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _inflater = inflater
        if (container != null) {
            _container = container
        }

        // Inflated without attaching, because the fragment manager adds the returned root to the
        // container itself.
        _root = inflater.inflate(R.layout.fragment_favourites, container, false)
        _textSize = SharedPrefHandler.getTextSize(_root.context)
        favLoadingProgressBar = _root.findViewById(R.id.favLoadingProgressBar)

        noFavLayout = _root.findViewById(R.id.noFavLayout)
        // Calls create on the factory directly, so every onCreateView builds a new
        // FavouritesViewModel instance; activity!! throws if the fragment has no activity at this
        // point.
        favouritesViewModel =
            ViewModelProvider.AndroidViewModelFactory.getInstance(
                activity?.application!!
            ).create(
                FavouritesViewModel::class.java
            )
        // Start in the loading state: spinner shown, empty-state layout and delete-all button
        // hidden until the first result arrives.
        favLoadingProgressBar.visibility = ProgressBar.VISIBLE
        noFavLayout.visibility = View.INVISIBLE
        _root.findViewById<FloatingActionButton>(R.id.deleteAllFab)?.hide()
        // Each emission starts its own coroutine on Dispatchers.Default in the view's lifecycle
        // scope, so verse lookup stays off the main thread and is cancelled when the view is
        // destroyed.
        favouritesViewModel.allFavVerses.observe(viewLifecycleOwner) { allFavVersesID ->
            allFavVersesId = allFavVersesID
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
                fetchVerseDetailsById(allFavVersesId)
            }
        }
        // The adapter is attached right away with the still-empty shared list; rows appear once
        // fetchVerseDetailsById fills it.
        setUpRecyclerView()
        return _root
    }

    private fun setUpDeleteAllFab() {
        val deleteAllFab = _root.findViewById<FloatingActionButton>(R.id.deleteAllFab)
        // Runs after every non-empty load and replaces any earlier click listener.
        deleteAllFab.setOnClickListener(FavouritesFragmentSetUpDeleteAllFabClosure(this))
    }

    private fun setUpRecyclerView() {
        val recyclerView = _root.findViewById<RecyclerView>(R.id.favRecyclerView)
        favRecyclerAdapter = FavouritesRecyclerAdapter(
            _root.context, this@FavouritesFragment, allFavVerses, _textSize
        )
        val layoutManager = LinearLayoutManager(_root.context)
        recyclerView.adapter = favRecyclerAdapter
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(DividerItemDecoration(_root.context, DividerItemDecoration.VERTICAL))

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The button is looked up again through the fragment's current view on every
                // scroll event.
                val deleteAllFab: FloatingActionButton? =
                    view!!.findViewById(R.id.deleteAllFab)
                if (deleteAllFab != null) {
                    if (dy > 0 && deleteAllFab.isShown) {
                        deleteAllFab.hide()
                    } else if (!deleteAllFab.isShown) {
                        deleteAllFab.show()
                    }
                }
            }
        })
    }

    /**
     * Must be called off the main thread for the lookups, since it switches to Dispatchers.Main
     * itself only for the UI update.
     */
    suspend fun fetchVerseDetailsById(favIds: List<Fav>) {
        val verses = mutableListOf<FavVerse>()

        // Newest favourites first; a verseId packs book (2 digits), chapter (3 digits) and verse
        favIds.reversed().forEach { fav ->
            val verseId = fav.verseId
            // Example: verseId "01003015" gives book 1, chapter 3 and verse 15, used directly as
            // list indexes into DB.bible. An id shorter than five characters, or with nothing
            // after the fifth, throws here.
            val bookIndex = verseId.substring(0, 2).toInt()
            val chapterIndex = verseId.substring(2, 5).toInt()
            val verseIndex = verseId.substring(5).toInt()
            val book: String = DB.getBookName(bookIndex)
            val text: String = DB.bible.books[bookIndex].chapters[chapterIndex].verses[verseIndex].verse
            Log.d(Consts.TAG, "fetchVerseDetailsById: $book : $chapterIndex.$verseIndex")
            verses.add(
                FavVerse(
                    text, book, bookIndex, chapterIndex, verseIndex, verseId
                )
            )
        }
        // The shared list and the views are touched only on the main thread, and the list swap
        // comes before the notify so the adapter sees the new rows.
        withContext(Dispatchers.Main) {
            allFavVerses.clear()
            allFavVerses.addAll(verses)
            favLoadingProgressBar.visibility = ProgressBar.GONE
            if (verses.size != 0) {
                noFavLayout.visibility = View.INVISIBLE
                // Called in both branches, so rows from a previous load also disappear when the
                // new result is empty.
                favRecyclerAdapter.notifyDataSetChanged()
                view!!.findViewById<FloatingActionButton>(R.id.deleteAllFab)?.show()
                setUpDeleteAllFab()
            } else {
                noFavLayout.visibility = View.VISIBLE
                favRecyclerAdapter.notifyDataSetChanged()
                view!!.findViewById<FloatingActionButton>(R.id.deleteAllFab)?.hide()
            }
        }
    }

    fun copy(verse: String) {
        val msg: String = resources.getString(R.string.share_app_message)
        // The text is the verse, a blank line, the share message, then Consts.PLAY_STORE_LINK
        // followed by this app's package name; share builds the same text.
        val message = "$verse\n\n$msg" + Consts.PLAY_STORE_LINK + requireActivity().applicationContext.packageName
        val clipboard =
            _root.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // "Verse" is only the clip's label; the copied content is message.
        val clip = ClipData.newPlainText("Verse", message)
        clipboard.setPrimaryClip(clip)
        showSnackBar(_root.resources.getString(R.string.copied))
    }

    fun share(verse: String) {
        val msg: String = resources.getString(R.string.share_app_message)
        val message = "$verse\n\n$msg" + Consts.PLAY_STORE_LINK + requireActivity().applicationContext.packageName
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "text/plain"
        sendIntent.putExtra(
            Intent.EXTRA_SUBJECT,
            getString(R.string.share_subject)
        )
        sendIntent.putExtra(Intent.EXTRA_TEXT, message)
        // Wrapped in a chooser so the user picks the target app each time.
        startActivity(
            Intent.createChooser(
                sendIntent,
                getString(R.string.share_title)
            )
        )
    }

    fun removeFromFav(verseId: String) {
        // The removal work is in FavouritesFragmentRemoveFromFavClosure and is cancelled if the
        // view is destroyed before it finishes.
        viewLifecycleOwner.lifecycleScope.launch(block = FavouritesFragmentRemoveFromFavClosure(this, verseId))
    }

    fun showSnackBar(message: String) {
        // Built on the delete-all button and anchored to it, so the snackbar appears above that
        // button; this needs the fragment's view to exist.
        val snackbar = Snackbar.make(
            view!!.findViewById<FloatingActionButton>(R.id.deleteAllFab),
            message, Snackbar.LENGTH_SHORT
        )
        snackbar.setAnchorView(view!!.findViewById<FloatingActionButton>(R.id.deleteAllFab))
        snackbar.animationMode = BaseTransientBottomBar.ANIMATION_MODE_FADE
        snackbar.show()
    }


}
