/*
 * Receives broadcasts and reads the action of any non-null intent without acting on it; a null
 * intent is ignored.
 */
package com.galvidex.springhalo.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class NetworkConnectChangedReceiver : BroadcastReceiver() {

    private val tag: String = "NetworkChangedReceiver"

    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.let {
            intent.action
        }
    }
}
