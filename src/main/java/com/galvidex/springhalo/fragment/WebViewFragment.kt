/*
 * Shows a web page inside this fragment's content container through AgentWeb, configured from the
 * arguments that newInstance packs into a Bundle. onCreate copies those arguments into fields, and
 * initData uses them to show or hide the title bar, build the AgentWeb instance and load
 * displayUrl. The pause, resume and destroy-view callbacks forward to AgentWeb's web lifecycle, so
 * agentWeb must have been assigned by initData before any of them runs.
 */
package com.galvidex.springhalo.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.galvidex.springhalo.AppChromeClient
import com.galvidex.springhalo.AppWebViewClient
import com.galvidex.springhalo.R
import com.galvidex.springhalo.WebAppInterface
import com.galvidex.springhalo.customview.AppTitleBar
import com.just.agentweb.AgentWeb

class WebViewFragment : BaseWebViewFragment() {
    /**
     * Assigned only in onCreate, and only when arguments exist; a missing key gives an empty
     * string because of the getString default.
     */
    private lateinit var displayUrl: String
    private lateinit var agentWeb: AgentWeb
    private lateinit var tab: String
    private lateinit var userId: String
    private var title:String=""
    private var showTitleBar:Boolean = false
    /**
     * Read from the "201" argument key and passed on to AppWebViewClient.
     */
    private var newPageMode:Boolean = false

    override fun initData() {
        // The same app_title_bar view is looked up as a ViewGroup here for its visibility, as an
        // AppTitleBar for its title text, and again below to hand to WebAppInterface.
        val titleLayout = requireView().findViewById<ViewGroup>(R.id.app_title_bar)
        titleLayout.visibility = if (showTitleBar) View.VISIBLE else View.GONE
        requireView().findViewById<AppTitleBar>(R.id.app_title_bar).titleTv.text = title
        // The page URL goes both to AppWebViewClient and to go(); the bridge object is exposed to
        // page scripts under the name "android".
        val web = AgentWeb.with(this).setAgentWebParent(requireView().findViewById(R.id.content_fl),
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setAgentWebWebSettings(webSetting)
                .setWebViewClient(AppWebViewClient(displayUrl, requireContext(), newPageMode))
                .setWebChromeClient(AppChromeClient())
                .addJavascriptInterface("android", WebAppInterface(requireContext(), requireView().findViewById(R.id.app_title_bar)))
                .createAgentWeb()
                .ready()
                .go(displayUrl)
        agentWeb = web
    }

    override fun initView() {

    }

    override fun getLayoutId(): Int {
        return R.layout.webview_fragment_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            tab = it.getString("k_tab", "")
            userId = it.getString("user_id", "")
            displayUrl = it.getString("k_display_url", "")
            title = it.getString("sharl_title", "")
            showTitleBar = it.getBoolean("show_title_bar", false)
            newPageMode = it.getBoolean("201", false)
        }
    }

    override fun onNetConnected() {
    }

    override fun onNetDisconnected() {

    }

    /**
     * Each lifecycle override calls AgentWeb's lifecycle before the superclass method.
     */
    override fun onDestroyView() {
        agentWeb.webLifeCycle.onDestroy()
        super.onDestroyView()
    }

    override fun onPause() {
        agentWeb.webLifeCycle.onPause();
        super.onPause()
    }

    override fun onResume() {
        agentWeb.webLifeCycle.onResume()
        super.onResume()
    }

    companion object {
        /**
         * Keys written here must match the keys read in onCreate; the defaults give an empty
         * title, a hidden title bar and newPageMode false.
         */
        @JvmStatic
        fun newInstance(tabId: String, userId: String, url: String, title:String = "", showTitle:Boolean = false, newPageMode:Boolean = false):
                WebViewFragment {
            val fragment = WebViewFragment()
            val args = Bundle()
            args.putString("k_tab", tabId)
            args.putString("user_id", userId)
            args.putString("k_display_url", url)
            args.putString("sharl_title", title)
            args.putBoolean("show_title_bar", showTitle)
            args.putBoolean("201", newPageMode)
            fragment.arguments = args
            return fragment
        }
    }
}
