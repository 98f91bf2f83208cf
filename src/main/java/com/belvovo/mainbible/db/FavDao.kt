package com.belvovo.mainbible.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.belvovo.mainbible.core.Consts

@Dao
interface FavDao {

    // In the order the verses were added
    @Query("SELECT * FROM ${Consts.DB_TABLE_NAME} ORDER BY rowid")
    fun getAllFavVerses(): LiveData<List<Fav>>

    // A verse that is already a favourite stays as it is
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(fav: Fav)

    @Delete
    fun delete(fav: Fav)

    @Query("DELETE FROM ${Consts.DB_TABLE_NAME}")
    fun deleteAll()
}
