// Part of the Mobile Ads stand-in (see stubs/com/google/android/gms/ads/MobileAds.kt).
package com.google.android.gms.ads.initialization

interface InitializationStatus

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}
