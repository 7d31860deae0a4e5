// Stand-in for the Google Mobile Ads SDK, which the registries here do not serve (ad services are not
// rebuilt): only the initialize call that MainActivity makes. It loads no ads and reports at once.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        listener.onInitializationComplete(object : InitializationStatus {})
    }
}
