package com.belvenor.wltjl.ui.activity.home

/** The engineer booking page from engurl ("engineer"). */
class EngineerH5Activity : WebActivity() {
    /**
     * This name is sent to engurl, and the reply's data is the page that gets loaded.
     */
    override val page = "engineer"
    override val pageTitle = "预约工程师"
}
