package com.galvidex.springhalo.data

/**
 * 签到状态
 * @property yesterdayPoints Int
 * @property todayPoints Int
 * @property tomorrowPoints Int
 * @property totalPoints Int
 * @property continuousPoints Int
 * @property enableSignTip Int
 * @property interruptedPoints Int
 * @property signButton Int
 * @property signDays Int
 * @property tracker String
 * @property yesterdayHasSignedIn Boolean
 */
data class SignInStatus(
    /**
     * 昨日有多少积分
     */
    var yesterdayPoints: Int = 0,

    /**
     * 今日有多少积分
     */
    var todayPoints: Int = 0,

    /**
     * 明天有多少积分
     */
    var tomorrowPoints: Int = 0,

    /**
     * 最近我的总积分
     */
    var totalPoints: Int = 0,

    /**
     * 连续签到天数
     */
    var continuousPoints: Int = 0,

    var enableSignTip: Int = 0,

    /**
     * 断签扣除积分
     */
    var interruptedPoints: Int = 0,

    var signButton: Int = 0,

    /**
     * 签到总天数
     */
    var signDays: Int = 0,

    var tracker: String = "",

    /**
     * 昨日是否签到
     */
    var yesterdayHasSignedIn: Boolean = yesterdayPoints > 0

)
