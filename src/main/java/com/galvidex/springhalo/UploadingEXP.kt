/*
 * Holds one mutable cover string.
 */
package com.galvidex.springhalo

class UploadingEXP(var cover: String)
