/*
 * Sets up Sentry for Android and reports throwables as Sentry events with fixed tags. init
 * registers a shared configurator whose before-send hook returns every event unchanged. Each
 * capture builds a fresh event: createBaseEvent fills environment, platform and server name, and
 * createUserEvent adds the user's shareId and nickname from UserManager on top of that.
 */
package com.galvidex.springhalo.sentry

import android.content.Context
import com.blankj.utilcode.util.StringUtils
import com.galvidex.springhalo.data.UserManager
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.core.Sentry
import io.sentry.core.SentryEvent
import io.sentry.core.SentryOptions
import io.sentry.core.protocol.User

object SentryUtils {

    class SentryOptionsConfigurator<T : SentryOptions> :
            Sentry.OptionsConfiguration<SentryAndroidOptions> {

        /**
         * Only the before-send hook is set; every other option keeps the values SentryAndroid
         * gives it.
         */
        override fun configure(options: SentryAndroidOptions) {
            options.setBeforeSend(
                PassThroughBeforeSend.instance
            )

        }

        class PassThroughBeforeSend : SentryOptions.BeforeSendCallback {
            companion object {
                val instance: PassThroughBeforeSend =
                    PassThroughBeforeSend()
            }

            /**
             * Returns the same event, so nothing is filtered, dropped or changed before sending.
             */
            override fun execute(
                event: SentryEvent,
                hint: Any?
            ): SentryEvent {
                return event
            }
        }

        companion object {
            val configurator: SentryOptionsConfigurator<SentryOptions> =
                SentryOptionsConfigurator()
        }
    }

    private fun createBaseEvent() : SentryEvent {
        val sentryEvent: SentryEvent = SentryEvent()
        // The test is on a literal empty string, so environment is always OFFICIAL.
        sentryEvent.environment =  if (StringUtils.isEmpty("")) "OFFICIAL" else ""
        sentryEvent.platform = "Android"
        sentryEvent.serverName = "https://server.example/"

        return sentryEvent
    }

    private fun createUserEvent() : SentryEvent {
        val sentryEvent: SentryEvent = createBaseEvent()
        val user = User()
        // Reads UserManager.user directly; callers reach this only when no login is needed.
        user.id = UserManager.user.shareId
        user.username = UserManager.user.nickName
        sentryEvent.user = user
        return sentryEvent
    }

    fun captureThrowableEvent(throwable: Throwable) {

        // needLogin true sends an event without a user. Otherwise the event is tagged with the
        // user's shareId and nickName.
        if (UserManager.needLogin()) {
            val sentryEvent = createBaseEvent()
            sentryEvent.setThrowable(throwable)
            Sentry.captureEvent(sentryEvent)
        } else {
            val sentryEvent = createUserEvent()
            sentryEvent.setThrowable(throwable)
            Sentry.captureEvent(sentryEvent)
        }
    }

    /**
     * Runs SentryAndroid.init with the shared configurator, so the pass-through hook is installed.
     */
    fun init(context : Context) {
        SentryAndroid.init(
            context,
            SentryOptionsConfigurator.configurator)
    }
}
