/*
 * Requires each implementer to return an integer data type from getDataType().
 */
package com.galvidex.springhalo.data

interface IRoutineType {
    fun getDataType(): Int
}
