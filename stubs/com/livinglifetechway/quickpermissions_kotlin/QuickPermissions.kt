// Stand-in for quickpermissions-kotlin (not served): runs the callback once every permission is granted,
// asking the user through a headless fragment when some are not.
package com.livinglifetechway.quickpermissions_kotlin

import android.app.AlertDialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.livinglifetechway.quickpermissions_kotlin.util.QuickPermissionsOptions

fun Context?.runWithPermissions(
    vararg permissions: String,
    options: QuickPermissionsOptions = QuickPermissionsOptions(),
    callback: () -> Unit
): Any? {
    val context = this ?: return null
    if (permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }) {
        return callback()
    }
    var base: Context? = context
    while (base is ContextWrapper && base !is FragmentActivity) base = base.baseContext
    val activity = base as? FragmentActivity ?: return null
    val fragment = PermissionsFragment().also {
        it.permissions = arrayOf(*permissions)
        it.options = options
        it.callback = callback
    }
    activity.supportFragmentManager.beginTransaction().add(fragment, PermissionsFragment::class.java.name)
        .commitNowAllowingStateLoss()
    return null
}

/** Asks for the permissions, then runs the callback or explains the denial as the options say. */
class PermissionsFragment : Fragment() {
    internal var permissions: Array<String> = emptyArray()
    internal var options = QuickPermissionsOptions()
    internal var callback: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (callback == null) done() else requestPermissions(permissions, REQUEST_CODE)
    }

    /**
     * Denials only lead to the built-in dialogs or to removing the fragment here; the library can
     * instead pass them to callbacks set in QuickPermissionsOptions.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val denied = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
        when {
            permissions.isEmpty() -> done()
            denied.isEmpty() -> { callback?.invoke(); done() }
            options.handleRationale && denied.any { shouldShowRequestPermissionRationale(it) } ->
                ask(options.rationaleMessage, android.R.string.ok) { requestPermissions(this.permissions, REQUEST_CODE) }
            options.permanentlyDeniedMessage.isNotEmpty() && denied.none { shouldShowRequestPermissionRationale(it) } ->
                ask(options.permanentlyDeniedMessage, android.R.string.ok) {
                    // Leaving for the settings screen ends the request here, so a permission
                    // granted there never runs the callback; the library checks the permissions
                    // again on return.
                    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", requireContext().packageName, null)))
                    done()
                }
            else -> done()
        }
    }

    private fun ask(message: String, button: Int, onOk: () -> Unit) {
        AlertDialog.Builder(requireContext()).setMessage(message).setCancelable(false)
            .setPositiveButton(button) { _, _ -> onOk() }
            .setNegativeButton(android.R.string.cancel) { _, _ -> done() }
            .show()
    }

    private fun done() {
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    private companion object {
        const val REQUEST_CODE = 199
    }
}
