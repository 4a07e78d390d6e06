/*
 * Same screen as ClauseActivity with the privacy resources.
 */
package com.belvenor.wltjl.ui.activity.agreement

import com.belvenor.wltjl.R

/** The privacy policy. */
class PrivateActivity : ClauseActivity() {
    override val titleRes = R.string.private_title
    override val textRes = R.string.private_text
}
