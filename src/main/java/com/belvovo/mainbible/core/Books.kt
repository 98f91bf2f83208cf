package com.belvovo.mainbible.core

import com.google.gson.annotations.SerializedName

data class Books(

        @SerializedName("OldTestament")
        var OldTestament: List<String>,

        @SerializedName("NewTestament")
        var NewTestament: List<String>
)
