/*
 * Shows one book as swipeable chapter pages in a ViewPager2, with a scrolling strip of numbered
 * chapter buttons kept in step with the pager. onCreate reads the book, chapter, verse and name
 * from the intent and builds the pager adapter from DB.bible, then builds the buttons. Each page
 * change scrolls the strip and highlights the matching button, and each button tap moves the
 * pager. Unless ad removal is enabled, a banner is added and an interstitial may be loaded. Going
 * back then shows a non-cancelable dialog before the interstitial whenever one is ready.
 */
package com.belvovo.mainbible.chapters

import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2

import com.belvovo.mainbible.R
import com.belvovo.mainbible.SplashActivity
import com.belvovo.mainbible.core.Consts
import com.belvovo.mainbible.core.DB
import com.belvovo.mainbible.core.DelayHandler
import com.belvovo.mainbible.core.SharedPrefHandler
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout

class ChaptersActivity : AppCompatActivity() {
    private var textColor: Int = 0
    private var bannerAd: IronSourceBannerLayout? = null
    private var _bookIndex: Int = 0
    private var _chapterIndex: Int = 0
    private lateinit var _bookName: String
    private var _verseIndex: Int = 0
    private var _textSize: Float = 0F
    private lateinit var indexBgDrawableNormal: Drawable
    private lateinit var indexBgDrawableHighlighted: Drawable
    /**
     * Buttons are added in chapter order, so a list index equals the pager position of that
     * chapter.
     */
    private val _indexButton: ArrayList<TextView> = ArrayList()
    /**
     * These lazy lookups resolve on first use and must not be read before setContentView in
     * onCreate.
     */
    private val chaptersViewPager by lazy { findViewById<ViewPager2>(R.id.chaptersViewPager) }
    private val bannerAdLayout by lazy { findViewById<ViewGroup>(R.id.bannerAdLayout) }
    private val linearLayoutChaptersIndex by lazy { findViewById<LinearLayout>(R.id.linearLayoutChaptersIndex) }
    private val horizontalScrollView by lazy { findViewById<HorizontalScrollView>(R.id.horizontalScrollView) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chapters)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // API 23 and above use the theme-aware resource getters; older versions use the
        // single-argument forms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textColor = resources.getColor(R.color.indexTextColor, theme)
            indexBgDrawableNormal = resources.getDrawable(R.drawable.ic_index_background_normal, theme)
            indexBgDrawableHighlighted = resources.getDrawable(R.drawable.ic_index_background_highlighted, theme)
        } else {
            textColor = resources.getColor(R.color.indexTextColor)
            indexBgDrawableNormal = resources.getDrawable(R.drawable.ic_index_background_normal)
            indexBgDrawableHighlighted = resources.getDrawable(R.drawable.ic_index_background_highlighted)

        }
        // Consts.DEFAULT means no chapter or verse was requested
        _bookIndex = intent.getIntExtra(Consts.BOOK_INDEX, 0)
        _chapterIndex = intent.getIntExtra(Consts.CHAPTER_INDEX, Consts.DEFAULT)
        _verseIndex = intent.getIntExtra(Consts.VERSE_INDEX, Consts.DEFAULT)
        // The book name extra is required; the non-null assertion throws if the intent lacks it.
        _bookName = intent.getStringExtra(Consts.BOOK_NAME)!!
        _textSize = SharedPrefHandler.getTextSize(this)
        title = _bookName
        setUpViewPager()
        if (!SharedPrefHandler.isRemoveAdEnabled(this)) {
            loadAds()
        }
    }

    private fun loadAds() {
        bannerAd = IronSource.createBanner(this, ISBannerSize.BANNER)
        IronSource.loadBanner(bannerAd)
        bannerAdLayout.addView(bannerAd)
        // The interstitial is only loaded when DelayHandler allows it; without a load,
        // isInterstitialReady stays false and back navigation behaves normally.
        if (DelayHandler.canShowAd()) {
            IronSource.loadInterstitial()
        }
    }

    private fun setUpViewPager() {
        try {
            chaptersViewPager.adapter = ChaptersPagerAdapter(
                this,
                DB.bible.books[_bookIndex],
                _bookIndex,
                _chapterIndex,
                _verseIndex,
                _textSize
            )
        } catch (e: UninitializedPropertyAccessException) {
            // The bible data is gone (e.g. process was recreated), so start over from the splash screen
            restartApp()
        }
        // The callback is registered before the buttons are built and the starting page is set, so
        // a jump from setCurrentItem reaches scrollIndexButton and selectIndex with the buttons
        // already in place.
        chaptersViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                scrollIndexButton(position)
                selectIndex(position)
            }
        })
        if (SharedPrefHandler.isTransitionEnabled(this)) {
            chaptersViewPager.setPageTransformer(ZoomOutPageTransformer())
        }
        // Must run before the starting page is set, because the page callback looks buttons up by
        // position.
        generateChaptersIndicator()
        if (_chapterIndex != Consts.DEFAULT) {
            chaptersViewPager.setCurrentItem(_chapterIndex)
        }
    }

    private fun generateChaptersIndicator() {
        // Converts 60dp to pixels for the current screen density, used as both width and height so
        // each button is square.
        val height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            60F,
            resources.displayMetrics
        ).toInt()

        // Labels run from 1 to the chapter count, and each tap maps its label back to the 0-based
        // page, e.g. button "3" opens page 2.
        for (number in (1..DB.bible.books[_bookIndex].chapters.count())) {
            val textView = TextView(this)
            textView.text = number.toString()
            textView.layoutParams = ViewGroup.LayoutParams(height, height)
            textView.gravity = Gravity.CENTER
            textView.isClickable = true
            textView.isFocusable = true
            textView.textSize = 18F
            textView.setTextColor(textColor)
            textView.setTypeface(textView.typeface, Typeface.BOLD)
            linearLayoutChaptersIndex.addView(textView)
            _indexButton.add(textView)
            textView.setOnClickListener {
                chaptersViewPager.setCurrentItem(number - 1)
            }
        }
    }

    private fun selectIndex(index: Int) {
        // Exactly one button, the one whose list index matches, gets the highlighted background;
        // all others are reset to normal, and an index outside the list leaves every button
        // normal.
        _indexButton.forEach { btn ->
            if (_indexButton.indexOf(btn) == index) {
                btn.background = indexBgDrawableHighlighted
            } else {
                btn.background = indexBgDrawableNormal
            }
        }
    }

    private fun scrollIndexButton(index: Int) {
        // Posting defers the lookup until after layout, so the child's left edge is measured
        // before the strip scrolls to it.
        horizontalScrollView.post {
            val view = linearLayoutChaptersIndex.getChildAt(index)
            horizontalScrollView.smoothScrollTo(view.left, 0)
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow goes through onBackPressed, so it also passes through the
        // interstitial check.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showInterstitialAd() {
        val builder = MaterialAlertDialogBuilder(this)
        builder.setTitle(getString(R.string.ad_info_title))
        builder.setMessage(getString(R.string.ad_info_msg))
        builder.setCancelable(false)
        // The dialog can only be left through this button, which shows the ad, records the time
        // for DelayHandler and closes the activity.
        builder.setPositiveButton(getString(R.string.ad_info_btn)) { _, _ ->
            IronSource.showInterstitial()
            DelayHandler.updateLastShownTimeStamp()
            finish()
        }
        builder.create()
        builder.show()
    }


    /**
     * When no interstitial is ready, back behaves as usual with no dialog.
     */
    override fun onBackPressed() {
        if (IronSource.isInterstitialReady()) {
            showInterstitialAd()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        IronSource.destroyBanner(bannerAd);
        super.onDestroy()
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the splash screen start as a new task, and exit(0) then ends the
     * current process, so no code after restartApp runs.
     */
    private fun restartApp() {
        val mStartActivity = Intent(this, SplashActivity::class.java)
        mStartActivity.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(mStartActivity)
        Runtime.getRuntime().exit(0)
    }

}
