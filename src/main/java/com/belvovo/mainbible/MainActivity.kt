/*
 * Hosts the bottom-navigation screen and its bookmark shortcut. onCreate inflates the layout,
 * wires the nav host's controller to both the action bar and the bottom bar, initializes
 * IronSource with the app key from resources, and requests the Firebase instance ID token only to
 * log it. The options menu's bookmark item reads the saved bookmark through SharedPrefHandler and
 * either shows a toast or opens ChaptersActivity at the saved book, chapter and verse. restartApp
 * relaunches SplashActivity in a new task and then ends the process.
 */
package com.belvovo.mainbible

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.belvovo.mainbible.chapters.ChaptersActivity
import com.belvovo.mainbible.core.Consts
import com.belvovo.mainbible.core.SharedPrefHandler
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.ironsource.mediationsdk.IronSource

class MainActivity : AppCompatActivity() {

    override fun  onCreate ( savedInstanceState : Bundle ? ) {

        super.onCreate ( savedInstanceState )
        setContentView ( R.layout.activity_main )

        // Get a reference to the BottomNavigationView using its ID.
        val navView: BottomNavigationView = findViewById ( R.id.nav_view )
        // Get the NavController from the NavHostFragment.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // The cast throws if nav_host_fragment is missing from activity_main or is not a
        // NavHostFragment.
        val navController = navHostFragment.navController
        // Get a reference to the AppBarConfiguration.

        // Pass each menu ID as a set of Ids because each menu should be considered as top level destinations.
        val appBarConfiguration = AppBarConfiguration(
            setOf(
                R.id.navigation_bible,
                R.id.navigation_favourites,
                R.id.navigation_search,
                R.id.navigation_more
            )
        )

        // Because all four bottom-bar destinations are top level, none of them gets an Up arrow in
        // the action bar, while any deeper destination does.
        setupActionBarWithNavController(navController, appBarConfiguration)

        // Bind the NavigationController to the BottomNavigationView.
        navView.setupWithNavController(navController)

        // Setup Iron source
        val ironSourceAppKey = getString ( R.string.ironsource_app_key )
        // This runs on every onCreate, including when the activity is recreated after a
        // configuration change.
        IronSource.init ( this, ironSourceAppKey )

        setUpFirebase()

    }

    private fun setUpFirebase () {

        // Get token
        FirebaseInstanceId.getInstance (). instanceId
            .addOnCompleteListener { task : Task < InstanceIdResult ? > ->

                if ( ! task.isSuccessful ) {
                    // On failure only a warning is logged and nothing retries, so the token is
                    // simply not obtained on this launch.
                    Log.w ( Consts.TAG, "getInstanceId failed", task.exception );
                    return@addOnCompleteListener
                }

                // Get new Instance ID token
                val token : String? = task.result!!.token
                // Log token
                Log.d ( Consts.TAG, "getInstanceId success $token" )

            }
    }

    override fun  onCreateOptionsMenu ( menu : Menu ? ) : Boolean {

        // Returning true makes the inflated menu visible.
        menuInflater.inflate ( R.menu.main_menu, menu )
        return  true
    }

    override fun  onOptionsItemSelected ( item : MenuItem ): Boolean {

        // Other items return false without calling super, so only item_bookmark is handled here.
        if ( item.itemId != R.id.item_bookmark ) return  false
        openBookmarked ()
        return  true
    }

    private fun openBookmarked () {

        // A null result is treated as no saved bookmark.
        val bookmark = SharedPrefHandler.getBookmark ( this )
        if ( bookmark == null ) {

            // Show toast
            val toast = Toast.makeText ( this, getString ( R.string.no_bookmarks ), Toast.LENGTH_SHORT )
            // The toast is pinned to the top of the screen with a 200 pixel vertical offset.
            toast.setGravity ( Gravity.TOP, 0, 200 )
            toast.show ()
        }

        else {

            // Start activity
            val intent = Intent ( this, ChaptersActivity::class.java )
            // The four bookmark fields go under the Consts keys so the chapter screen can open at
            // the saved book, chapter and verse.
            intent.putExtra ( Consts.BOOK_NAME, bookmark.bookName )
            intent.putExtra ( Consts.BOOK_INDEX, bookmark.bookIndex )
            intent.putExtra ( Consts.CHAPTER_INDEX, bookmark.chapterIndex )
            intent.putExtra ( Consts.VERSE_INDEX, bookmark.verseIndex )
            startActivity ( intent )
        }
    }

    internal fun restartApp () {

        // The new-task flag lets the splash screen start in a fresh task, which matters because
        // the process is killed right after.
        val intent = Intent ( this, SplashActivity::class.java )
            .apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }
        startActivity ( intent )
        // Exiting discards all in-memory state, such as the parsed DB data, so the relaunched
        // splash screen loads everything again.
        Runtime.getRuntime().exit (0)
    }
}
