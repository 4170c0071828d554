/*
 * Mutable holder of a tab and count; -1 and empty strings mark unset routine and doc.
 */
package com.galvidex.springhalo.eventlistener

import com.galvidex.springhalo.UserCenterExpTab

class UserSubTabNumberEvent(
  var tab: UserCenterExpTab,
  var tabName: String = "",
  var number: Int,
  var routineId: Int = -1,
  var docId: String = ""
)
