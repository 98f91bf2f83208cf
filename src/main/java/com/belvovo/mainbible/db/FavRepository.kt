package com.belvovo.mainbible.db

import androidx.lifecycle.LiveData

/**
 * Favourite verses for the view models; the writes are to be called off the main thread.
 */
class FavRepository(private val favDao: FavDao) {

    val allFavVerses: LiveData<List<Fav>> = favDao.getAllFavVerses()

    fun insert(fav: Fav) = favDao.insert(fav)

    fun delete(fav: Fav) = favDao.delete(fav)

    fun deleteAll() = favDao.deleteAll()
}
