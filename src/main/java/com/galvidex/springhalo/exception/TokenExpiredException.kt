/*
 * Exception defaulting to code 403 with empty texts; @JvmOverloads lets Java callers omit trailing
 * arguments, and message is overridden as a mutable property.
 */
package com.galvidex.springhalo.exception

class TokenExpiredException : Exception {
    var code : Int = 403
    override var message: String = ""
    var displayMessage: String = ""

    @JvmOverloads
    constructor(code: Int = 403, message: String = "", displayMessage: String = "") : super(message) {
        this.code = code
        this.message = message
        this.displayMessage = displayMessage
    }
}
