/*
 * Holds a verse string with its book, chapter, verse numbers and two indexes; being a plain class,
 * instances compare by identity.
 */
package com.belvovo.mainbible.ui.search

class SearchResult(
        var verse: String,
        val bookName: String,
        var bookNo: Int,
        var chapterNo: Int,
        var verseNo: Int,
        var startIndex: Int,
        var endIndex: Int
)
