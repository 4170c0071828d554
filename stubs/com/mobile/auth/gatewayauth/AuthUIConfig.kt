// Stand-in for the Aliyun one-click login's AuthUIConfig (not served): the login page's look, kept by
// name in `values` (the stand-in draws no page).
package com.mobile.auth.gatewayauth

class AuthUIConfig private constructor(val values: Map<String, Any>) {
    class Builder {
        private val values = HashMap<String, Any>()
        /**
         * Each setter only records its value under the setter's own name, with two-argument
         * setters stored as a Pair and a later call replacing an earlier one. Nothing applies
         * these values to a login page, unlike the Aliyun SDK.
         */
        private fun put(name: String, value: Any) = apply { values[name] = value }

        fun setNavReturnImgPath(path: String) = put("navReturnImgPath", path)
        fun setNavColor(color: Int) = put("navColor", color)
        fun setAppPrivacyOne(name: String, url: String) = put("appPrivacyOne", name to url)
        fun setAppPrivacyTwo(name: String, url: String) = put("appPrivacyTwo", name to url)
        fun setPrivacyState(checked: Boolean) = put("privacyState", checked)
        fun setAppPrivacyColor(baseColor: Int, linkColor: Int) = put("appPrivacyColor", baseColor to linkColor)
        fun setCheckboxHidden(hidden: Boolean) = put("checkboxHidden", hidden)
        fun setCheckedImgPath(path: String) = put("checkedImgPath", path)
        fun setCheckBoxWidth(width: Int) = put("checkBoxWidth", width)
        fun setCheckBoxHeight(height: Int) = put("checkBoxHeight", height)
        fun setPrivacyBefore(text: String) = put("privacyBefore", text)
        fun setPrivacyTextSize(size: Int) = put("privacyTextSize", size)
        fun setProtocolLayoutGravity(gravity: Int) = put("protocolLayoutGravity", gravity)
        fun setProtocolGravity(gravity: Int) = put("protocolGravity", gravity)
        fun setSloganHidden(hidden: Boolean) = put("sloganHidden", hidden)
        fun setLightColor(light: Boolean) = put("lightColor", light)
        fun setAuthPageActIn(enterAnim: String, exitAnim: String) = put("authPageActIn", enterAnim to exitAnim)
        fun setAuthPageActOut(enterAnim: String, exitAnim: String) = put("authPageActOut", enterAnim to exitAnim)
        fun setVendorPrivacyPrefix(prefix: String) = put("vendorPrivacyPrefix", prefix)
        fun setVendorPrivacySuffix(suffix: String) = put("vendorPrivacySuffix", suffix)
        fun setLogoImgPath(path: String) = put("logoImgPath", path)
        fun setLogoOffsetY(offset: Int) = put("logoOffsetY", offset)
        fun setLogoWidth(width: Int) = put("logoWidth", width)
        fun setLogoHeight(height: Int) = put("logoHeight", height)
        fun setNumberColor(color: Int) = put("numberColor", color)
        fun setNumFieldOffsetY(offset: Int) = put("numFieldOffsetY", offset)
        fun setNumberSize(size: Int) = put("numberSize", size)
        fun setLogBtnText(text: String) = put("logBtnText", text)
        fun setLogBtnTextColor(color: Int) = put("logBtnTextColor", color)
        fun setLogBtnTextSize(size: Int) = put("logBtnTextSize", size)
        fun setLogBtnOffsetY(offset: Int) = put("logBtnOffsetY", offset)
        fun setLogBtnMarginLeftAndRight(margin: Int) = put("logBtnMarginLeftAndRight", margin)
        fun setLogBtnHeight(height: Int) = put("logBtnHeight", height)
        fun setLogBtnBackgroundPath(path: String) = put("logBtnBackgroundPath", path)
        fun setLogBtnToastHidden(hidden: Boolean) = put("logBtnToastHidden", hidden)
        fun setSwitchAccHidden(hidden: Boolean) = put("switchAccHidden", hidden)
        fun setSwitchAccText(text: String) = put("switchAccText", text)
        fun setSwitchAccTextSize(size: Int) = put("switchAccTextSize", size)
        fun setSwitchAccTextColor(color: Int) = put("switchAccTextColor", color)
        fun setSwitchOffsetY(offset: Int) = put("switchOffsetY", offset)
        fun setScreenOrientation(orientation: Int) = put("screenOrientation", orientation)
        /**
         * The map is copied, so builder calls made after create() do not change the config that
         * was already made.
         */
        fun create() = AuthUIConfig(HashMap(values))
    }
}
