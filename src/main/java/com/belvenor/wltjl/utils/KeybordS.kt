/*
 * Opens or closes the soft keyboard for an EditText via the InputMethodManager system service.
 */
package com.belvenor.wltjl.utils

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object KeybordS {
    fun openKeybord(editText: EditText, context: Context) {
        imm(context).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    fun closeKeybord(editText: EditText, context: Context) {
        // Works through the field's window token, so the field should be attached to a window.
        imm(context).hideSoftInputFromWindow(editText.windowToken, 0)
    }

    private fun imm(context: Context) = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
