/*
 * Endpoint addresses for the API server, each a compile-time constant made of BASE_URL and a path.
 */
package com.belvenor.wltjl.constant

/** The API server's endpoints. BASE_URL is the setting that points the app at its server. */
object ApiConfig {
    /**
     * Ends in a slash because each path below is appended without one, so changing this one value
     * moves every endpoint.
     */
    const val BASE_URL = "http://127.0.0.1:8310/"

    const val requestLogin = BASE_URL + "api/login"
    const val requestUser = BASE_URL + "api/user"
    const val requestUserDetail = BASE_URL + "api/user/detail"
    const val requestUserEdit = BASE_URL + "api/user/edit"
    const val requestLogout = BASE_URL + "api/user/logout"
    const val upNum = BASE_URL + "api/upnum"
    const val requestOpenTime = BASE_URL + "api/open_time"
    const val requestChannel = BASE_URL + "api/channel"
    const val scrollBar = BASE_URL + "api/scroll_bar"
    const val engurl = BASE_URL + "api/engurl"
    const val setshsms = BASE_URL + "api/setshsms"
    const val requestVip = BASE_URL + "api/vip"
}
