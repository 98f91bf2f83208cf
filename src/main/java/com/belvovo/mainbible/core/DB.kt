package com.belvovo.mainbible.core

object DB {
        lateinit var Books: Books
        lateinit var Bible: Bible

        fun getBookName(bookIndex: Int): String {
                val books = mutableListOf<String>().apply {
                        addAll(Books.OldTestament)
                        addAll(Books.NewTestament)
                }

                return books[bookIndex]
        }
}
