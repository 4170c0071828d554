/*
 * Declares RichTextReply, an empty class with no members or behaviour.
 */
package com.galvidex.springhalo.fragment

class RichTextReply
