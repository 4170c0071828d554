/*
 * IOException carrying a numeric code and displayMessage; toString returns only displayMessage, so
 * the no-argument constructor leaves code 0 and prints an empty string.
 */
package com.galvidex.springhalo.exception

import java.io.IOException

class NetWorkException : IOException {
    var code: Int = 0
    var displayMessage: String = ""

    constructor(code: Int , displayMessage: String) : super() {
        this.code = code
        this.displayMessage = displayMessage
    }

    constructor(code: Int, message: String?, displayMessage: String) : super(message) {
        this.code = code
        this.displayMessage = displayMessage
    }

    constructor() : super("")

    override fun toString(): String {
        return this.displayMessage
    }
}
