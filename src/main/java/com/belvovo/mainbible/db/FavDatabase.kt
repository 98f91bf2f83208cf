/*
 * Builds the app's single Room database of Fav rows and hands out its FavDao. getDatabase creates
 * it on the first call and returns that same instance afterwards.
 */
package com.belvovo.mainbible.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.belvovo.mainbible.core.Consts

@Database(entities = [Fav::class], version = 1, exportSchema = false)
abstract class FavDatabase : RoomDatabase() {

    abstract fun favDao(): FavDao

    companion object {
        @Volatile
        private var INSTANCE: FavDatabase? = null

        // One database for the whole app
        fun getDatabase(context: Context): FavDatabase {
            // The unlocked read is the fast path; the second read inside synchronized stops two
            // threads that both saw null from building two databases.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    FavDatabase::class.java,
                    Consts.DB_NAME
                ).build().also { INSTANCE = it }
            }
        }
    }
}
