// Stand-in for UpdateAppUtils' UiConfig (not served): how the update dialog looks.
package model

class UiConfig {
    /** "CUSTOM" inflates customLayoutId, whose views tv_update_title, tv_update_content, btn_update_sure and
     *  btn_update_cancel get the title, the content and the two actions; anything else shows a plain dialog. */
    var uiType: String = "SIMPLE"
    var customLayoutId: Int? = null
    var updateBtnText: CharSequence = "立即更新"
}
