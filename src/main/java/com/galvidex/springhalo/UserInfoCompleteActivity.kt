/*
 * A screen where the user completes the profile: nickname, role, due date and a list of babies.
 * initData fills completionInfo from the intent extra, or builds it from the current user, and
 * copies it into the views. The due-date picker writes into completionInfo at once. Baby rows live
 * as InfoBabyDataView children of babyContainer and are read back only in submit. submit checks
 * the form, copies it into completionInfo, disables the button and calls the presenter. The
 * presenter answers through onUserInfoSubmitSuccess or showError. completionInfo is lateinit, so
 * initData must have run before any handler reads it.
 */
package com.galvidex.springhalo

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.galvidex.springhalo.customview.InfoBabyDataView
import com.galvidex.springhalo.customview.InfoExpectedBirthDataView
import com.galvidex.springhalo.data.BabyInfo
import com.galvidex.springhalo.data.UserCompletionInfo
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.exception.ApiException
import com.galvidex.springhalo.exception.NetWorkException
import com.galvidex.springhalo.extension.formattedBirthDate
import com.galvidex.springhalo.extension.formattedExpectedDate
import com.galvidex.springhalo.mvp.BaseActivity
import com.galvidex.springhalo.presenter.UserInfoEditPresenter
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.view.UserInfoEditView
import java.util.Calendar

/**
 * 完善信息：昵称、身份，以及预产期或宝宝信息。提交成功后进入首页。
 * Dates (dueDate, BabyInfo.birth) are seconds since the epoch.
 */
class UserInfoCompleteActivity : BaseActivity<UserInfoEditView, UserInfoEditPresenter>(), UserInfoEditView {

    companion object {
        /**
         * checkInfo may be null; initData then builds a new object from the current user.
         */
        fun showActivity(context: Context, checkInfo: UserCompletionInfo?) {
            val intent = Intent(context, UserInfoCompleteActivity::class.java)
            intent.putExtra(KEY_COMPLETION_INFO, checkInfo)
            // Started from a non-activity context (the one-press login flow) it needs a new task.
            if (context !is Activity) {
                // Without this flag, starting an activity from a plain context fails.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private lateinit var completionInfo: UserCompletionInfo
    /**
     * submit casts every child to InfoBabyDataView, so only such views may be added here.
     */
    private lateinit var babyContainer: LinearLayout

    /** Role values sent to the server: 1 mother, 2 father, 3 relative. */
    private val roleButtons = mapOf(1 to R.id.role_mother_rb, 2 to R.id.role_father_rb, 3 to R.id.role_relative_rb)

    override fun createView(): Int = R.layout.activity_user_info_complete

    override fun createPresenter() = UserInfoEditPresenter()

    override fun initView() {
        supportActionBar?.title = getString(R.string.update_info_str)
        babyContainer = findViewById(R.id.baby_container_ll)
        findViewById<TextView>(R.id.expected_date_tv).setOnClickListener {
            pickDate(future = true) { date ->
                completionInfo.dueDate = date
                showExpectedDate()
            }
        }
        findViewById<TextView>(R.id.add_baby_tv).setOnClickListener { addBabyView(null) }
        findViewById<Button>(R.id.submit_btn).setOnClickListener { submit() }
    }

    override fun initData() {
        // A missing extra or one of another type falls back to an object with only the current
        // user's id and nickname.
        completionInfo = intent.getSerializableExtra(KEY_COMPLETION_INFO) as? UserCompletionInfo
                ?: UserCompletionInfo(id = UserManager.user.id, nickName = UserManager.user.nickName)
        findViewById<EditText>(R.id.nick_name_et).setText(completionInfo.nickName)
        // A role outside 1–3 (for example 0 when none is set) checks the mother button, so a role
        // is always selected.
        findViewById<RadioGroup>(R.id.role_rg).check(roleButtons[completionInfo.role] ?: R.id.role_mother_rb)
        // A due date of 0 or less means none is set, and the due-date view is left as the layout
        // has it.
        if (completionInfo.dueDate > 0) {
            showExpectedDate()
        }
        // A null baby list adds no rows.
        completionInfo.babies?.forEach { addBabyView(it) }
    }

    private fun showExpectedDate() {
        findViewById<InfoExpectedBirthDataView>(R.id.expected_birth_view).apply {
            visibility = View.VISIBLE
            dateTv?.text = completionInfo.formattedExpectedDate
        }
    }

    private fun addBabyView(info: BabyInfo?) {
        val babyView = InfoBabyDataView(this)
        babyView.onBabyDataViewListener = object : InfoBabyDataView.OnBabyDataViewListener {
            override fun onDelete(v: View) {
                // Only the view is removed; submit rebuilds the baby list from the remaining rows.
                babyContainer.removeView(v)
            }

            override fun onItemClick() {
                editBaby(babyView)
            }
        }
        if (info != null) {
            babyView.updateGender(info.gender)
            // A birth of 0 means no date was picked yet, so only the gender is shown.
            if (info.birth > 0) {
                babyView.updateBirthDate(info.birth, info.formattedBirthDate)
            }
        }
        babyContainer.addView(babyView)
    }

    /**
     * Asks for the baby's gender, then its birthday.
     */
    private fun editBaby(babyView: InfoBabyDataView) {
        AlertDialog.Builder(this)
                .setItems(arrayOf("男宝宝", "女宝宝")) { _, which ->
                    babyView.updateGender(which + 1)
                    pickDate(future = false) { date ->
                        babyView.updateBirthDate(date, BabyInfo(which + 1, "", date).formattedBirthDate)
                    }
                }
                .show()
    }

    /**
     * Shows a date picker limited to dates from today on ([future]) or up to today, and hands the
     * picked day (local midnight) to [onPicked] in seconds.
     */
    private fun pickDate(future: Boolean, onPicked: (Int) -> Unit) {
        val now = Calendar.getInstance()
        // DatePicker months are 0-based, as Calendar expects, so they are passed straight through.
        val dialog = DatePickerDialog(this, { _, year, month, day ->
            val picked = Calendar.getInstance().apply {
                // clear() drops the current time fields, so the result is local midnight of the
                // picked day.
                clear()
                set(year, month, day)
            }
            // Milliseconds become seconds, for example 86,400,000 becomes 86,400.
            onPicked((picked.timeInMillis / 1000).toInt())
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))
        if (future) {
            // now is the lower bound, making today the earliest choice for a due date; a birthday
            // gets now as the upper bound.
            dialog.datePicker.minDate = now.timeInMillis
        } else {
            dialog.datePicker.maxDate = now.timeInMillis
        }
        dialog.show()
    }

    private fun submit() {
        // Trimmed, so a name of only spaces counts as empty.
        val nickName = findViewById<EditText>(R.id.nick_name_et).text.toString().trim()
        if (nickName.isEmpty()) {
            ToastUtils.showShort("请输入昵称")
            return
        }
        val babyViews = (0 until babyContainer.childCount).map { babyContainer.getChildAt(it) as InfoBabyDataView }
        if (babyViews.any { !it.isInfoFilled() }) {
            ToastUtils.showShort("请填写完整的宝宝信息")
            return
        }
        // At least one of a due date or a baby must be given.
        if (completionInfo.dueDate <= 0 && babyViews.isEmpty()) {
            ToastUtils.showShort("请设置预产期或添加宝宝")
            return
        }
        val checkedRole = findViewById<RadioGroup>(R.id.role_rg).checkedRadioButtonId
        completionInfo.nickName = nickName
        // initData always checks one of the three buttons, so a matching entry is found.
        completionInfo.role = roleButtons.entries.first { it.value == checkedRole }.key
        // The list is replaced wholesale, so rows deleted on screen drop out of the request.
        completionInfo.babies = babyViews.map { it.getBabyInfo() }.toMutableList()
        // Disabled until the answer, so the form is sent once; showError enables it again.
        findViewById<Button>(R.id.submit_btn).isEnabled = false
        presenter.submitUserInfo(completionInfo)
    }

    /**
     * The profile is complete now: go on to the main page as a completed login does.
     */
    override fun onUserInfoSubmitSuccess() {
        ActivityUtils.startActivity(MainPageActivity::class.java)
        // Every other activity is closed, leaving the main page as the only screen.
        ActivityUtils.finishOtherActivities(MainPageActivity::class.java)
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun showError(e: Throwable) {
        // Re-enabled so the user can correct the form and send it again.
        findViewById<Button>(R.id.submit_btn).isEnabled = true
        when (e) {
            is ApiException -> ToastUtils.showShort(e.displayMessage)
            is NetWorkException -> ToastUtils.showShort(e.displayMessage)
            else -> e.message?.let { ToastUtils.showShort(it) }
        }
    }

    override fun onConnected(networkType: NetworkUtils.NetworkType?) {
    }

    override fun onDisconnected() {
    }

    override fun onPause() {
        super.onPause()
        // FireLog is told of each pause and resume of this screen.
        FireLog.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        FireLog.onResume(this)
    }
}
