/*
 * Gson model holding two lists of book names, read from the OldTestament and NewTestament JSON
 * keys.
 */
package com.belvovo.mainbible.core

import com.google.gson.annotations.SerializedName

data class Books(

        @SerializedName("OldTestament")
        var oldTestament: List<String>,

        @SerializedName("NewTestament")
        var newTestament: List<String>
)
