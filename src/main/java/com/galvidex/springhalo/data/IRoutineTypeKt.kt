/*
 * Defines three routine type codes, 1 to 3, which Java code reaches as IRoutineTypeKt fields.
 */
@file:JvmName("IRoutineTypeKt")

package com.galvidex.springhalo.data

const val ROUTINE_HEADER = 1
const val ROUTINE_VIDEO_ITEM = 2
const val ROUTINE_FOOTER = 3
