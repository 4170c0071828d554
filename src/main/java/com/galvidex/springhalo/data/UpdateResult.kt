/*
 * Holds the version check result: latest version, URL, changelog, update type, flags.
 */
package com.galvidex.springhalo.data

data class UpdateResult(
    var latestVersion: String,
    var url: String,
    var tracker: String = "",
    var latest: Boolean = false,
    var log: String = "",
    var updateType: Int = 0,
    var audit: Boolean = false
)
