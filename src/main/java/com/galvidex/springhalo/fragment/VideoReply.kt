/*
 * Holds a reply's mutable id string, with no other state or behaviour.
 */
package com.galvidex.springhalo.fragment

class VideoReply(var id: String)
