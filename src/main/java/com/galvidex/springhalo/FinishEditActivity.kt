/*
 * Declares FinishEditActivity as an empty class with no members or supertype.
 */
package com.galvidex.springhalo

class FinishEditActivity
