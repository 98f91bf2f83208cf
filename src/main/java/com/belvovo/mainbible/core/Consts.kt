/*
 * Shared constants: file names, preference keys, database names, a log tag and keys for passing a
 * book, chapter and verse position.
 */
package com.belvovo.mainbible.core

/**
 * Constants are accessable using object class.
 */

object Consts {
    const val PREFS: String = "BiblePrefs"
    const val BIBLE_JSON : String = "Bible.json"
    const val BOOKS_JSON: String = "Books.json"
    /**
     * Boolean key in the PREFS file, which SharedPrefHandler reads with a default of false.
     */
    const val PRIME_USER: String= "PrimeUser"
    const val SETTINGS_DARK_THEME : String = "dark_theme"
    const val SETTINGS_TRANSITION_EFFECTS : String = "transition_effects"
    const val SETTINGS_TEXT_SIZE : String = "text_size"
    const val DEFAULT: Int = 999
    /**
     * Ends with id=, so an app id must be appended to form a full store page address.
     */
    const val PLAY_STORE_LINK : String = "https://play.google.com/store/apps/details?id="
    const val APPS_HIVE_STORE_LINK : String = "https://play.google.com/store/apps/dev?id=0000000000000000000"
    const val DB_NAME: String = "Favourites"
    const val DB_TABLE_NAME: String = "Fav"
    const val DB_VERSE_ID :String = "VerseId"
    const val TAG : String="BIBLE => "
    const val BOOKMARK_DETAIL = "BookmarkDetail"
    const val BOOK_NAME = "BookName"
    const val BOOK_INDEX = "BookIndex"
    const val CHAPTER_INDEX = "ChapterIndex"
    const val VERSE_INDEX = "VerseIndex"

}
