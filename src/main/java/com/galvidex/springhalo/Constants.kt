/*
 * Declares a class whose only member is an empty companion object.
 */
package com.galvidex.springhalo

class Constants {
    companion object
}
