/*
 * Shows a title and a text from string resources; subclasses swap in other resources.
 */
package com.belvenor.wltjl.ui.activity.agreement

import com.belvenor.wltjl.R
import com.belvenor.wltjl.base.BaseActivity
import kotlinx.android.synthetic.main.activity_text.*

/** The user agreement. */
open class ClauseActivity : BaseActivity() {
    // Open so a subclass can override these two ids; initView reads them.
    protected open val titleRes = R.string.clause_title
    protected open val textRes = R.string.clause_text

    override fun layoutId(): Int = R.layout.activity_text

    override fun initData() {
    }

    override fun initView() {
        setTop(getString(titleRes))
        tvText.setText(textRes)
    }

    override fun start() {
    }
}
