/*
 * Declares one public top-level string constant named TAG.
 */
package com.galvidex.springhalo.application

const val TAG = "SpringShine"
