/*
 * Declares CloseDialog, an empty class with no members or constructor parameters.
 */
package com.galvidex.springhalo.fragment

class CloseDialog
