/*
 * Gson model of the whole Bible text: a list of books, each a list of chapters, each a list of
 * verses, with every field bound to a capitalised JSON key.
 */
package com.belvovo.mainbible.core

import com.google.gson.annotations.SerializedName

data class Bible(
        @SerializedName("Book")
        var books: List<Book>
) {

        data class Book(

                @SerializedName("Chapter")
                var chapters: List<Chapter>
        )

        data class Chapter(

                @SerializedName("Verse")
                var verses: List<Verse>
        )

        data class Verse(

                @SerializedName("Verseid")
                var verseid: String,

                @SerializedName("Verse")
                var verse: String
        )

}
