package com.galvidex.springhalo

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.schedulers.SchedulerProvider
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 设置：关于我们、退出登录
 */
class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(true)
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
            setHomeAsUpIndicator(resources.getDrawable(R.drawable.back_triangle, null))
            setTitle("设置")
        }

        findViewById<TextView>(R.id.about_us_tv).setOnClickListener {
            startActivity(Intent(this, AboutUs::class.java))
        }
        findViewById<TextView>(R.id.logout_tv).setOnClickListener {
            it.isEnabled = false
            logout()
        }
    }

    /**
     * Ends the session on the server, then clears the local user and returns to the guide/login
     * page. The local logout happens even when the request fails, so the user can always sign out.
     */
    private fun logout() {
        // Marked as the logout request, so a 427 (banned) answer is not turned into a guest switch.
        NetworkManager.request.logOut()
                .compose(ResponseTransformer.handleResult("logout"))
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: Any) {
                        UserManager.userLogout(this@SettingsActivity)
                    }

                    override fun onError(e: Throwable) {
                        UserManager.userLogout(this@SettingsActivity)
                    }

                    override fun onComplete() {
                    }
                })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
