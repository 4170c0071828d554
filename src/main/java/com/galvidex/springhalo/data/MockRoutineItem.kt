/*
 * An IRoutineType entry holding a user name and a date string; getDataType always returns 2.
 */
package com.galvidex.springhalo.data

data class MockRoutineItem(val userName: String, val date: String) : IRoutineType {
    override fun getDataType(): Int = 2
}
