package com.caldefen.zphf.constant

object ApiConfig {
    // The server's address: the one setting that points the app at its backend.
    var BASE_URL = "http://localhost:8080/"
    /**
     * Each getter rebuilds its URL on every read, so a later change to BASE_URL reaches every
     * endpoint.
     */
    val requestUserDetail get() = BASE_URL + "user/detail"
    val requestChannel get() = BASE_URL + "channel"
    val requestLogout get() = BASE_URL + "user/logout"
    val requestUserEdit get() = BASE_URL + "user/edit"
    val requestRemainNum get() = BASE_URL + "user/remain"
}
