/*
 * Declares an empty class with no members.
 */
package com.galvidex.springhalo

class CloseLoginPage {

}
