// Stand-in for UpdateAppUtils (not served): update() shows a real dialog on the top activity with the title,
// the content and the update button (plus a cancel button unless the update is forced). Nothing is
// downloaded: the update button hands the apk url to the system (ACTION_VIEW) and closes the dialog.
package update

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.ActivityUtils
import model.UiConfig
import model.UpdateConfig

object UpdateAppUtils {
    private var apkUrl = ""
    private var title = "版本更新"
    private var content = ""
    private var updateConfig = UpdateConfig()
    private var uiConfig = UiConfig()

    @JvmStatic
    fun getInstance() = this

    fun apkUrl(url: String) = apply { apkUrl = url }
    fun updateTitle(title: String) = apply { this.title = title }
    fun updateContent(content: String) = apply { this.content = content }
    fun updateConfig(config: UpdateConfig) = apply { updateConfig = config }
    fun uiConfig(config: UiConfig) = apply { uiConfig = config }

    fun update() {
        // With no top activity this stub shows nothing; the library opens its own dialog-styled
        // activity instead.
        val activity = ActivityUtils.getTopActivity() ?: return
        val layoutId = uiConfig.customLayoutId
        // The cancel text is fixed in this stub, while the library's UiConfig also has a
        // cancelBtnText setting for it.
        val dialog = if (uiConfig.uiType == "CUSTOM" && layoutId != null) customDialog(activity, layoutId)
        else AlertDialog.Builder(activity).setTitle(title).setMessage(content)
            .setPositiveButton(uiConfig.updateBtnText) { _, _ -> openApkUrl(activity) }
            .apply { if (!updateConfig.isForce) setNegativeButton("暂不更新", null) }
            .create()
        dialog.setCancelable(!updateConfig.isForce)
        dialog.show()
    }

    private fun customDialog(activity: Activity, layoutId: Int): Dialog {
        val view = LayoutInflater.from(activity).inflate(layoutId, null)
        val dialog = Dialog(activity)
        dialog.setContentView(view)
        fun <T : View> find(name: String): T? =
            view.findViewById(activity.resources.getIdentifier(name, "id", activity.packageName))
        find<TextView>("tv_update_title")?.text = title
        find<TextView>("tv_update_content")?.text = content
        find<View>("btn_update_sure")?.apply {
            (this as? TextView)?.text = uiConfig.updateBtnText
            setOnClickListener { dialog.dismiss(); openApkUrl(activity) }
        }
        find<View>("btn_update_cancel")?.apply {
            visibility = if (updateConfig.isForce) View.GONE else View.VISIBLE
            setOnClickListener { dialog.dismiss() }
        }
        return dialog
    }

    private fun openApkUrl(activity: Activity) {
        if (apkUrl.isNotEmpty()) activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)))
    }
}
