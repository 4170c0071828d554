// Stand-in for the Aliyun one-click login's AuthRegisterViewConfig (not served): a view the app adds to the login page.
package com.mobile.auth.gatewayauth

import android.view.View

class AuthRegisterViewConfig private constructor(val view: View?, val rootViewId: Int, val customInterface: CustomInterface?) {
    class Builder {
        private var view: View? = null
        private var rootViewId = 0
        private var customInterface: CustomInterface? = null

        fun setView(view: View) = apply { this.view = view }
        fun setRootViewId(id: Int) = apply { rootViewId = id }
        fun setCustomInterface(listener: CustomInterface) = apply { customInterface = listener }
        fun build() = AuthRegisterViewConfig(view, rootViewId, customInterface)
    }
}
