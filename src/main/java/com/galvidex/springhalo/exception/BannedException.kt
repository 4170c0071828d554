/*
 * Exception subclass with no message or fields, identified purely by its type.
 */
package com.galvidex.springhalo.exception

class BannedException : Exception()
