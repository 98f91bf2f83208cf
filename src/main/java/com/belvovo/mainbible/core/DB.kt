/*
 * Holds shared book and bible data, which must be assigned before use, and resolves a single book
 * index across both testaments.
 */
package com.belvovo.mainbible.core

object DB {
        lateinit var books: Books
        lateinit var bible: Bible

        fun getBookName(bookIndex: Int): String {
                val bookNames = mutableListOf<String>().apply {
                        addAll(books.oldTestament)
                        addAll(books.newTestament)
                }

                // Old-testament names come first, so new-testament indices start after them, and
                // an out-of-range index throws.
                return bookNames[bookIndex]
        }
}
