package com.galvidex.springhalo.login

import android.content.Context
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Device stand-in for the served AMap location client: under Robolectric it gets no fix (its service needs the
 * phone's radios and AMap's servers), so a start hands the listener, on the main looper, the last GPS fix of
 * Robolectric's LocationManager, or error 12 (no location permission or fix) when there is none.
 */
@Implements(AMapLocationClient::class)
class ShadowAMapLocationClient {
    private var listener: AMapLocationListener? = null

    @Implementation
    fun __constructor__(context: Context) = Unit

    @Implementation
    fun setLocationOption(option: AMapLocationClientOption) = Unit

    @Implementation
    fun setLocationListener(listener: AMapLocationListener) {
        this.listener = listener
    }

    @Implementation
    fun startLocation() {
        val fix = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
            .getLastKnownLocation(LocationManager.GPS_PROVIDER)
        val location = fix?.let { AMapLocation(it) } ?: AMapLocation("").apply { errorCode = 12 }
        Handler(Looper.getMainLooper()).post { listener?.onLocationChanged(location) }
    }
}
