/*
 * Exception passing its nullable message straight to the base constructor.
 */
package com.galvidex.springhalo.exception

class SensitiveContentException(message: String? ) : Exception(message)
