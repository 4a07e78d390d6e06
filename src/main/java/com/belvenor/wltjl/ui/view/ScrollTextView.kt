/*
 * Cycles a single-line text through a list. setTextList shows the first entry, and startAutoScroll
 * schedules a runnable that fades out, swaps to the next entry and fades back in. The runnable
 * re-posts itself each round and is removed on detach or on a new start.
 */
package com.belvenor.wltjl.ui.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/** The home notices: one line at a time, each shown for the still time, then faded to the next. */
class ScrollTextView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private var lines: List<String> = emptyList()
    private var index = 0
    private var stillTime = 3000L
    private var animTime = 300L
    private val next = object : Runnable {
        override fun run() {
            // With fewer than two entries it returns without re-posting, so cycling stops until
            // startAutoScroll is called again.
            if (lines.size < 2) return
            animate().alpha(0f).setDuration(animTime).withEndAction {
                index = (index + 1) % lines.size
                text = lines[index]
                animate().alpha(1f).setDuration(animTime).start()
            }.start()
            // The period covers the still time plus both fades: 3000 + 2×300 = 3600 ms by default.
            postDelayed(this, stillTime + 2 * animTime)
        }
    }

    init {
        maxLines = 1
        gravity = Gravity.CENTER_VERTICAL
    }

    fun setTextList(list: List<String>) {
        lines = ArrayList(list)
        index = 0
        text = lines.firstOrNull() ?: ""
    }

    fun setText(sizeSp: Float, padding: Int, color: Int) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
        setPadding(padding, padding, padding, padding)
        setTextColor(color)
    }

    fun setTextStillTime(ms: Long) {
        stillTime = ms
    }

    fun setAnimTime(ms: Long) {
        animTime = ms
    }

    fun startAutoScroll() {
        removeCallbacks(next)
        postDelayed(next, stillTime)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(next)
        super.onDetachedFromWindow()
    }
}
