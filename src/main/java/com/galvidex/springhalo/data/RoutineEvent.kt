/*
 * Serializable routine reference that carries only a mutable id and title.
 */
package com.galvidex.springhalo.data

import java.io.Serializable

data class RoutineEvent(
    var id: String,
    var title : String
): Serializable
