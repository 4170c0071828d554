/*
 * Exception whose constructor argument becomes the standard message returned by getMessage.
 */
package com.galvidex.springhalo.exception

class SecurityException(displayMessage: String) : Exception(displayMessage)
