/*
 * Mutable holder for one verse's text, book, chapter, number and id.
 */
package com.belvovo.mainbible.ui.favourites

/**
 * Not a data class, so equals compares references only.
 */
class FavVerse(
    var verse: String,
    var bookName: String,
    var bookIndex: Int,
    var chapterNo: Int,
    var verseNo: Int,
    var verseId: String
)
