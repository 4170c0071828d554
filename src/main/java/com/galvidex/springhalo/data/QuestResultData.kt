/*
 * Wraps a list of QuestInfo entries in its categories field.
 */
package com.galvidex.springhalo.data

data class QuestResultData(val categories: List<QuestInfo>)
