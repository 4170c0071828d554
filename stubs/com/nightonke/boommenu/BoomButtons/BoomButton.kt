// Stand-in for BoomMenu (not served): a button of the opened menu.
package com.nightonke.boommenu.BoomButtons

import android.content.Context
import android.widget.LinearLayout

open class BoomButton(context: Context) : LinearLayout(context)
