/*
 * Reads and writes app settings in two preference stores. Display settings come from the default
 * shared preferences, while the ad-removal flag and a single bookmark live in the private PREFS
 * file. The bookmark is turned into JSON with Gson when saved and parsed back when loaded, so its
 * saved form follows the Bookmark property names.
 */
package com.belvovo.mainbible.core

import android.content.Context
import android.util.Log
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.JsonParseException

object SharedPrefHandler {

    fun isDarkThemeEnabled(context: Context): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // Dark theme counts as on when the user has never set it.
        return prefs.getBoolean(Consts.SETTINGS_DARK_THEME, true)
    }

    fun isTransitionEnabled(context: Context): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        return prefs.getBoolean(Consts.SETTINGS_TRANSITION_EFFECTS, true)
    }

    fun getTextSize(context: Context): Float {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // The size is kept as a string, so it is parsed to a float here.
        return prefs.getString(Consts.SETTINGS_TEXT_SIZE, "16")!!.toFloat()
    }

    fun isRemoveAdEnabled(context: Context): Boolean {
        // Uses the private PREFS file, not the default preferences read above.
        val prefs = context.getSharedPreferences(Consts.PREFS, Context.MODE_PRIVATE)
        return prefs.getBoolean(Consts.PRIME_USER, false)
    }

    fun setRemoveAdEnabled(context: Context, status: Boolean){
        val prefs = context.getSharedPreferences(Consts.PREFS, Context.MODE_PRIVATE)
        prefs.edit {
            putBoolean(Consts.PRIME_USER, status)
        }
    }

    fun saveBookmark(context: Context, bookmark: Bookmark) {
        val gson = Gson()
        val bookmarkDetail = gson.toJson(bookmark)

        Log.d(Consts.TAG, "SaveBookmark: $bookmarkDetail")

        val prefs = context.getSharedPreferences(Consts.PREFS, Context.MODE_PRIVATE)
        prefs.edit {
            putString(Consts.BOOKMARK_DETAIL, bookmarkDetail)
        }
    }

    fun getBookmark(context: Context): Bookmark? {
        var bookmark: Bookmark? = null
        val prefs = context.getSharedPreferences(Consts.PREFS, Context.MODE_PRIVATE)
        // A missing bookmark gives an empty string, which Gson turns into null rather than an
        // exception.
        val bookmarkDetail = prefs.getString(Consts.BOOKMARK_DETAIL, "")

        val gson = Gson()
        try {
            bookmark = gson.fromJson(bookmarkDetail, Bookmark::class.java)
        } catch (ex: JsonParseException) {
            Log.d(Consts.TAG, "getBookmark: Json parsing error ")
        }

        return bookmark
    }

    class Bookmark(val bookName: String, val bookIndex: Int, val chapterIndex: Int, val verseIndex: Int)

}
