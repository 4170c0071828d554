package com.galvidex.springhalo

/**
 * Shared key string; senders and readers must use this exact value.
 */
const val CHANNEL = "channel_from"
