/*
 * Sets a click listener that passes the view itself, typed, to block.
 */
package com.belvenor.wltjl.utils

import android.view.View

fun <T : View> T.click(block: (T) -> Unit) = setOnClickListener { block(this) }
