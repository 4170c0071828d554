// Stand-in for snatik Storage (not served): the app's internal files directory.
package com.snatik.storage

import android.content.Context

class Storage(private val context: Context) {
    val internalFilesDirectory: String
        get() = context.filesDir.absolutePath
}
