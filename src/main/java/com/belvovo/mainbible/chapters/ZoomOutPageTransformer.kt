package com.belvovo.mainbible.chapters

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.absoluteValue
import kotlin.math.max

private const val MIN_SCALE = 0.85f
private const val MIN_ALPHA = 0.5f

class ZoomOutPageTransformer : ViewPager2.PageTransformer {
    override fun transformPage(view: View, position: Float) {
        val myWidth = view.width
        val myHeight = view.height

        when {
            position < -1 -> { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.alpha = 0f
            }

            position <= 1 -> { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                val scaleFactor = position.absoluteValue.let {
                    // Scale falls linearly with distance from centre, floored at MIN_SCALE.
                    // Position 0.1 gives 0.9, and 0.5 gives 0.85.
                    max(MIN_SCALE, 1 - it)
                }
                val vertMargin = myHeight * (1 - scaleFactor) / 2
                val horzMargin = myWidth * (1 - scaleFactor) / 2
                // This offsets the shrunk page's side gap. With width 1000, height 2000 and scale
                // 0.9, horzMargin is 50 and vertMargin is 100, so translationX is 100 when
                // position > 0 and 0 when position < 0.
                view.translationX = if (position < 0) {
                    horzMargin - vertMargin / 2
                } else {
                    horzMargin + vertMargin / 2
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.scaleX = scaleFactor
                view.scaleY = scaleFactor

                // Fade the page relative to its size.
                view.alpha = (MIN_ALPHA +
                        (((scaleFactor - MIN_SCALE) / (1 - MIN_SCALE)) * (1 - MIN_ALPHA)))
            }

            else -> { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.alpha = 0f
            }
        }
    }
}
