/*
 * Event naming a RefreshType, HOME_TAB by default, plus a force flag.
 */
package com.galvidex.springhalo.eventlistener

class RefreshEvent(var type: RefreshType = RefreshType.HOME_TAB,
                   var force:Boolean=false)
