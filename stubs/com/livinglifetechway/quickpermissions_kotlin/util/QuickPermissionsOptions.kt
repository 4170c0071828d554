// Stand-in for quickpermissions-kotlin (not served): how a denied request is explained to the user.
package com.livinglifetechway.quickpermissions_kotlin.util

data class QuickPermissionsOptions(
    var handleRationale: Boolean = true,
    var rationaleMessage: String = "",
    var permanentlyDeniedMessage: String = ""
)
