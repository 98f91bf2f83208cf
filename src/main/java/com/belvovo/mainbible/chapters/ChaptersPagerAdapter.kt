/*
 * Pages through every chapter of one book, creating one ChaptersFragment per chapter. Only the
 * page for the opened chapter receives the requested verse index.
 */
package com.belvovo.mainbible.chapters

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.belvovo.mainbible.core.Bible
import com.belvovo.mainbible.core.Consts

class ChaptersPagerAdapter(
    activity: AppCompatActivity,
    private val _chapters: Bible.Book,
    private val _bookIndex: Int,
    private val _chapterIndex: Int,
    private val _verseIndex: Int,
    private val _textSize: Float
) :
    FragmentStateAdapter(activity) {


    override fun getItemCount(): Int {
        return _chapters.chapters.size
    }

    override fun createFragment(position: Int): Fragment {
        // For example, if chapter 3 was opened at verse 10, page 3 gets 10 and every other page
        // gets Consts.DEFAULT, so those pages do not auto-scroll.
        return if (_chapterIndex == position && _chapterIndex != Consts.DEFAULT)
            ChaptersFragment.newInstance(_bookIndex, position, _verseIndex, _textSize)
        else
            ChaptersFragment.newInstance(_bookIndex, position, Consts.DEFAULT, _textSize)
    }


}
