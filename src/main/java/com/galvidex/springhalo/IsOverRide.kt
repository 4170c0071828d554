package com.galvidex.springhalo

/**
 * EventBus event from the web page: whether the page takes over the back button.
 */
class IsOverRide(val isOverRide: Boolean)
