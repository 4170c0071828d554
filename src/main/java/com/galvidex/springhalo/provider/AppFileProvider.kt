/*
 * Registers a FileProvider subclass that adds no behaviour of its own.
 */
package com.galvidex.springhalo.provider

import androidx.core.content.FileProvider

class AppFileProvider : FileProvider() {
}
