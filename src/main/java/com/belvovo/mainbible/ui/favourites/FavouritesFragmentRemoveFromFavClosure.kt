/*
 * Deletes one verse from favourites through the fragment's view model, then switches to the main
 * dispatcher to show a confirmation snackbar; it is a suspend function value that callers invoke
 * with a coroutine scope.
 */
package com.belvovo.mainbible.ui.favourites

import com.belvovo.mainbible.R
import com.belvovo.mainbible.db.Fav
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FavouritesFragmentRemoveFromFavClosure(
    private val fragment: FavouritesFragment,
    private val verseId: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val fav = Fav(verseId)
        // Runs on whatever dispatcher the caller uses and returns before the snackbar step starts.
        fragment.favouritesViewModel.delete(fav)
        // The snackbar has to be shown from the main thread
        withContext(Dispatchers.Main) {
            fragment.showSnackBar(fragment._root.resources.getString(R.string.removed_from_fav))
        }
    }
}
