package com.dradadex.frontbrowser

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.dradadex.frontbrowser.activities.MainActivity
import com.dradadex.frontbrowser.utils.PreferenceUtil
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl

/**
 * The host's part of a start, as Android would do it: the overlay permission granted on the settings
 * page, MainActivity launched, and the MainWindowService that it started created.
 */
class Host {
    val app = RuntimeEnvironment.getApplication()
    val pref get() = PreferenceUtil.instance(app)
    lateinit var service: MainWindowService

    fun start(): Host {
        ShadowSettings.setCanDrawOverlays(true)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val started = shadowOf(app).nextStartedService
        service = Robolectric.buildService(MainWindowService::class.java, started).create().get()
        idle()
        return this
    }

    fun idle() = ShadowLooper.idleMainLooper()

    private val windows get() = (shadowOf(service.getSystemService(WindowManager::class.java)) as ShadowWindowManagerImpl).views
    val window: View get() = windows.first { it.id == R.id.root_layout }
    val icon get() = windows.filterIsInstance<CustomImageView>().single()
    val params get() = window.layoutParams as WindowManager.LayoutParams
    val webView get() = find<WebView>(R.id.wv_main)
    val loadedUrl: String? get() = shadowOf(webView).lastLoadedUrl

    fun <T : View> find(id: Int): T = window.findViewById(id)
    fun click(id: Int) {
        find<View>(id).performClick()
        idle()
    }

    fun touch(view: View, action: Int, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
    }

    fun rotate(qualifier: String) {
        RuntimeEnvironment.setQualifiers(qualifier)
        service.onConfigurationChanged(service.resources.configuration)
    }

    /** The rows that a list shows once laid out. */
    fun rows(id: Int): List<View> = find<RecyclerView>(id).run { idle(); (0 until childCount).map { getChildAt(it) } }

    fun type(id: Int, text: String) = find<EditText>(id).setText(text)

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Whether the settings button shows as chosen: the selected border and blue text. */
    fun selected(id: Int): Boolean {
        val button = find<Button>(id)
        val border = shadowOf(button.background).createdFromResId
        val blue = button.currentTextColor == app.getColor(R.color.common_blue)
        check((border == R.drawable.border_selected) == blue)
        return blue
    }

    /** The page that shows, as MainWindowService numbers them: exactly one of the five. */
    fun page(): Int = listOf(R.id.layout_main, R.id.scroll_menu, R.id.scroll_settings, R.id.layout_bookmark, R.id.layout_tab)
        .withIndex().single { find<View>(it.value).visibility == View.VISIBLE }.index
}
