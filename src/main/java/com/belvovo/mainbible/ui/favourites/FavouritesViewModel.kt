/*
 * Gives the favourites screen an observable list of saved verses and runs insert, delete and
 * delete-all on the IO dispatcher. The coroutines run in viewModelScope, so they are cancelled
 * when the view model is cleared. Each write returns its Job, so a caller can wait on it or cancel
 * it.
 */
package com.belvovo.mainbible.ui.favourites

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.belvovo.mainbible.db.Fav
import com.belvovo.mainbible.db.FavDatabase
import com.belvovo.mainbible.db.FavRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class FavouritesViewModel(application: Application) : AndroidViewModel(application) {
    private val repository: FavRepository
    val allFavVerses: LiveData<List<Fav>>

    /**
     * The list comes straight from the repository, so observers see database changes without
     * reloading.
     */
    init {
        val favDao = FavDatabase.getDatabase(application).favDao()
        repository = FavRepository(favDao)
        allFavVerses = repository.allFavVerses
    }

    fun insert(favVerse: Fav): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            repository.insert(favVerse)
        }
    }

    fun delete(favVerse: Fav): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            repository.delete(favVerse)
        }
    }

    fun deleteAll(): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            repository.deleteAll()
        }
    }
}
