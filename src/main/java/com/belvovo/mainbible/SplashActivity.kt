/*
 * Shows the splash screen while the app data loads. onCreate first applies the saved dark-theme
 * preference, then starts an IO coroutine that reads the books and bible JSON assets and parses
 * them with Gson into DB.books and DB.bible. Only after both are assigned does it switch to the
 * main thread, start MainActivity and finish. If parsing fails, only a log line is written and the
 * splash stays on screen.
 */
package com.belvovo.mainbible

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.belvovo.mainbible.core.Bible
import com.belvovo.mainbible.core.Books
import com.belvovo.mainbible.core.Consts
import com.belvovo.mainbible.core.DB
import com.belvovo.mainbible.core.SharedPrefHandler
import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashActivity : AppCompatActivity () {

    override fun onCreate ( savedInstanceState : Bundle ? ) {

        // Set dark theme
        val isDarkThemeEnabled : Boolean = SharedPrefHandler.isDarkThemeEnabled ( applicationContext )
        // The night mode is set before super.onCreate so this activity is created with the chosen
        // theme rather than being recreated afterwards.
        if ( isDarkThemeEnabled)  {

            AppCompatDelegate.setDefaultNightMode ( AppCompatDelegate.MODE_NIGHT_YES )
        } else {

            AppCompatDelegate.setDefaultNightMode ( AppCompatDelegate.MODE_NIGHT_NO )
        }

        super.onCreate ( savedInstanceState )
        setContentView ( R.layout.activity_splash )

        // Read database in background
        CoroutineScope ( Dispatchers.IO ).launch { readJson ( applicationContext ) }
    }

    /**
     * The two reads run one after another on the calling IO thread. If a read returns null, Gson
     * returns null for it instead of throwing, so the DB field ends up null.
     */
    suspend fun readJson ( context : Context ) {

        // Read book and bible data
        val books = readFileInBackground ( context, Consts.BOOKS_JSON )
        val bible = readFileInBackground ( context, Consts.BIBLE_JSON )
        val gson = Gson ()
        try {

            // Parse db data
            DB.books = gson.fromJson ( books, Books::class.java )
            DB.bible = gson.fromJson ( bible, Bible::class.java )
            // This is reached only after both assignments, so MainActivity starts with both DB
            // fields already set.
            openAppInMainThread ()
        }
        catch (error : JsonParseException) {

            // Something went wrong
            Log.d ( Consts.TAG, "readJson: Json parsing error " )
        }
    }

    /**
     * This is not a suspend function: it blocks the calling thread, which here is the IO
     * dispatcher.
     */
    private fun readFileInBackground ( context : Context, fileName : String ) : String? {

        return try {

            // Open the .json asset and read its text
            context.assets.open ( fileName )
                .bufferedReader()
                .use { it.readText () }
        }

        // Something went wrong
        catch ( e : IOException ) {

            e.printStackTrace ()
            // A null result here leads to a null DB field rather than an error.
            null
        }
    }

    /**
     * startActivity and finish are moved to the main thread.
     */
    suspend fun openAppInMainThread () { withContext ( Dispatchers.Main ) { openApp () } }

    private fun openApp () {

        startActivity ( Intent ( this, MainActivity::class.java ) )
        // Finishing removes the splash from the back stack, so pressing Back in MainActivity does
        // not return here.
        finish ()
    }
}
