package com.galvidex.springhalo.eventlistener

/**
 * description: 修改行程计划的执行时间
 */
class CalendarChangeEvent(
    var routineId: String,
    var date: String,
    var oldDate: String
)
