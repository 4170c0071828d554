package com.galvidex.springhalo.data

/**
 * 查询是否扣除积分返回的数据
 */
data class CheckPostCreditResult(
  val documentHasWatch: Int,
  val watchingReachLimit: Int
)
