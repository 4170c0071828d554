/*
 * Carries a titled routine with an optional calendar and month, diplomas, a total count and a
 * tracker string.
 */
package com.galvidex.springhalo.data

data class UserRoutine(
        val title: String,
        var calendar: Calendar?,
        var diplomas: List<Diploma>,
        val totalNum: Int,
        var currentMonth: String?,
        val tracker: String
) : IRoutineType {
    /**
     * Returns the constant 1 as this type's IRoutineType tag.
     */
    override fun getDataType(): Int {
        return 1
    }
}
