package com.galvidex.springhalo.fragment

import com.just.agentweb.AbsAgentWebSettings

/**
 * Base of the pages that show a web page in an AgentWeb: [webSetting] is the settings object the
 * page hands to AgentWeb when it builds its web view.
 */
abstract class BaseWebViewFragment : BaseFragment() {

    val webSetting: AbsAgentWebSettings = AbsAgentWebSettings.getInstance()
}
