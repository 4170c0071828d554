/*
 * Exception with a user-facing displayMessage and a code that starts at 500 in both constructors
 * and stays mutable.
 */
package com.galvidex.springhalo.exception

class ApiException : Exception {
    var code = 500
    var displayMessage: String

    constructor(displayMessage: String) : super() {
        this.displayMessage = displayMessage
    }

    constructor(message: String? ,displayMessage: String) : super(message) {
        this.displayMessage = displayMessage
    }
}
