/*
 * Runs a foreground Service that shows a browser window and a small icon as overlay windows on top
 * of other apps, both added through one WindowManager. onCreate must run its steps in order:
 * inflate the layout, add the main window, hand the inflated view to the five page objects, size
 * the window, add the icon, start the foreground notification, then register two receivers.
 * Tapping the notification sends a broadcast that shows the window again on the main page, and its
 * terminate action sends one that kills the process. The page objects call back into the public
 * switchTo, setMinWindow and drawIcon methods. Those methods share mainLayoutParams, which each
 * one edits before passing it to updateViewLayout.
 */
package com.dradadex.frontbrowser

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.os.Process
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationCompat

import com.dradadex.frontbrowser.pages.BookmarkPage
import com.dradadex.frontbrowser.pages.MainPage
import com.dradadex.frontbrowser.pages.MenuPage
import com.dradadex.frontbrowser.pages.SettingPage
import com.dradadex.frontbrowser.pages.TabPage
import com.dradadex.frontbrowser.utils.PreferenceUtil

class MainWindowService : Service() {
    private val TAG = MainWindowService::class.java.simpleName

    //브로드캐스트 액션
    private val BROADCAST_SERVICE = "broadcast_service"
    /**
     * Each action string is used twice: to build the notification's PendingIntents and to filter
     * the matching receiver, so the two uses must stay identical.
     */
    private val BROADCAST_TERMINATE = "broadcast_terminate"
    // Only senders that hold this signature permission, so this app alone, reach the receivers.
    private val BROADCAST_PERMISSION = "com.dradadex.frontbrowser.permission.BROADCAST"

    //변수선언
    private val NUM_FOREGROUND = 1
    /**
     * Width and height of the icon window, in raw pixels, not scaled for screen density.
     */
    private val ICON_SIZE = 150
    private var deviceWidth = 0
    private var deviceHeight = 0
    /**
     * The shorter and longer screen sides are kept apart from width and height because they do not
     * change when the device rotates. After a rotation the window can be resized from them without
     * measuring the display again.
     */
    private var shorterLength = 0
    private var longerLength = 0
    /**
     * Height in pixels of the R.dimen.icon_size resource. It is added to the square content size
     * to leave room for the toolbar row in the default window modes.
     */
    private var toolHeight = 0f

    //Main Window
    private var mainWindowManager: WindowManager? = null
    private var mainView: View? = null
    private var iconCustomImageView: CustomImageView? = null
    /**
     * Public so other code can read the icon's current x and y. updateIconParams writes them.
     */
    var currentIconParams: LayoutParams? = null
    private var mainLayoutParams: LayoutParams? = null
    private var rootLayout: ConstraintLayout? = null
    private var mainLayout: LinearLayout? = null
    private var imgCover: ImageView? = null
    private var menuLayout: ScrollView? = null
    private var settingsLayout: ScrollView? = null
    private var bookmarkLayout: LinearLayout? = null
    /**
     * The five page containers live in one inflated view. A page switch sets one container to
     * VISIBLE and the other four to GONE.
     */
    private var tabLayout: LinearLayout? = null

    //Background Service
    private var mainNotificationManager: NotificationManager? = null
    private var mainNotification: Notification? = null
    private var serviceReceiver: BroadcastReceiver? = null
    /**
     * Both receivers stay null until registered. The register methods check for null so a second
     * call does not register the same receiver twice.
     */
    private var terminateReceiver: BroadcastReceiver? = null

    //페이지별 함수
    val mainPage = MainPage()
    val menuPage = MenuPage()
    val settingPage = SettingPage()
    val bookmarkPage = BookmarkPage()
    val tabPage = TabPage()

    /**
     * Page ids kept in currentpage. Only PAGE_MAIN changes how onConfigurationChanged behaves.
     */
    companion object {
        const val PAGE_MAIN = 0
        const val PAGE_MENU = 1
        const val PAGE_SETTING = 2
        const val PAGE_BOOKMARK = 3
        const val PAGE_TAB = 4
    }

    private var currentpage = PAGE_MAIN

    override fun onCreate() {
        super.onCreate()
        initLayout()
        initWindowManagerParams()

        // Each page takes the same inflated mainView, so mainView must already be set by
        // initLayout.
        mainPage.initPage(this, mainView)
        menuPage.initPage(this, mainView)
        settingPage.initPage(this, mainView)
        bookmarkPage.initPage(this, mainView)
        tabPage.initPage(this, mainView)

        // Replaces the centred size set in initWindowManagerParams with the arrangement saved in
        // preferences. It calls updateViewLayout, so the view must already have been added.
        refreshWindowManager()
        initIcon()
        // Calls startForeground, which keeps the service running as a foreground service while the
        // overlay is shown.
        initNotification()

        registerServiceReceiver()
        registerTerminateReceiver()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.d(TAG, "onOrientationChanged: ${newConfig.orientation}")
        setOrientation(newConfig.orientation)
        // Only the main page depends on orientation. The other pages use a shorterLength square,
        // which is the same shape in both orientations.
        if (currentpage == PAGE_MAIN) refreshWindowManager()
    }

    /**
     * Returning null means nothing can bind to this service. It runs only when started.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onUnbind(intent: Intent?): Boolean {
        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // finishService ends the process, so any cleanup added here has to come before this call.
        finishService()
    }

    //============================================================
    //                      윈도우매니저
    //============================================================

    private fun initLayout() {
        // Inflating with a null root gives a view with no parent, which addView on the
        // WindowManager requires.
        mainView = (getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater).run {
            inflate(R.layout.window_main, null)
        }
        mainWindowManager = getSystemService(WINDOW_SERVICE) as WindowManager

        rootLayout = mainView?.findViewById(R.id.root_layout)
        imgCover = mainView?.findViewById(R.id.cover)
        mainLayout = mainView?.findViewById(R.id.layout_main)
        menuLayout = mainView?.findViewById(R.id.scroll_menu)
        settingsLayout = mainView?.findViewById(R.id.scroll_settings)
        bookmarkLayout = mainView?.findViewById(R.id.layout_bookmark)
        tabLayout = mainView?.findViewById(R.id.layout_tab)
    }

    private fun initWindowManagerParams() {
        deviceWidth = resources.displayMetrics.widthPixels
        deviceHeight = resources.displayMetrics.heightPixels

        // Example: a 1080 by 2340 portrait screen gives shorterLength 1080 and longerLength 2340.
        // After rotation the display is 2340 by 1080, but these two values would be the same.
        if (deviceWidth < deviceHeight) {
            shorterLength = deviceWidth
            longerLength = deviceHeight
        } else {
            shorterLength = deviceHeight
            longerLength = deviceWidth
        }

        toolHeight = resources.getDimension(R.dimen.icon_size)

        Log.d(TAG, "$deviceWidth / $deviceHeight / $shorterLength")

        // TYPE_APPLICATION_OVERLAY is the overlay type apps must use from Android O, and
        // TYPE_PHONE is used before it. In both cases the window starts as a square of
        // shorterLength plus toolHeight, for example 1080 by 1230 with a toolHeight of 150.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mainLayoutParams = LayoutParams(shorterLength, shorterLength + toolHeight.toInt(),
                LayoutParams.TYPE_APPLICATION_OVERLAY,
                LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT
            )
        } else {
            mainLayoutParams = LayoutParams(shorterLength, shorterLength + toolHeight.toInt(),
                LayoutParams.TYPE_PHONE,
                LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT
            )
        }

        // FLAG_WATCH_OUTSIDE_TOUCH also delivers ACTION_OUTSIDE here for touches beyond the
        // window, so tapping elsewhere drops focus. A touch inside that no child consumes also
        // comes here after the cover, and keeps focus. Returning false lets the touch keep going.
        mainView?.setOnTouchListener { v, event ->
            Log.d(TAG, "main onTouch: ${event.action}")
            if (event.action == MotionEvent.ACTION_OUTSIDE) focusDisable()
            false
        }
        imgCover?.setOnTouchListener { v, event ->
            Log.d(TAG, "onTouch: cover")
            focusEnable()
            false
        }

        // Centred only until refreshWindowManager applies the saved arrangement later in onCreate.
        mainLayoutParams?.gravity = Gravity.CENTER
        mainWindowManager?.addView(mainView, mainLayoutParams)

        Log.d(TAG, "params${mainLayoutParams}")
    }

    private fun initIcon() {
        iconCustomImageView = CustomImageView(this)
        iconCustomImageView?.setImageResource(R.drawable.icon_0)
        // FLAG_NOT_FOCUSABLE keeps the icon from taking key focus away from the app underneath.
        currentIconParams =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                LayoutParams(ICON_SIZE, ICON_SIZE,
                    LayoutParams.TYPE_APPLICATION_OVERLAY,
                    LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT)
            else
                LayoutParams(ICON_SIZE, ICON_SIZE,
                    LayoutParams.TYPE_PHONE,
                    LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT)
        // With TOP or START gravity, the x and y passed to updateIconParams are pixel offsets from
        // the top-left corner of the screen.
        currentIconParams?.gravity = Gravity.TOP or Gravity.START
        currentIconParams?.alpha = 0.5f
        mainWindowManager?.addView(iconCustomImageView, currentIconParams)

        // Called only after addView, so the icon is already attached to the window when its own
        // setup runs.
        iconCustomImageView?.initIconParams()

        // Sets the icon's starting visibility from the saved icon mode.
        drawIcon(PreferenceUtil.instance(this).iconNum)
    }

    /**
     * Changes only the position fields of the shared icon params, then pushes them to the window
     * manager so the icon moves at once.
     */
    fun updateIconParams(x: Int, y: Int) {
        currentIconParams?.x = x
        currentIconParams?.y = y
        mainWindowManager?.updateViewLayout(iconCustomImageView, currentIconParams)
    }

    /**
     * In switch mode the icon starts hidden because the main window is showing. setMinWindow and
     * visibleFromOutside then swap their visibility, so only one of the two shows at a time.
     */
    fun drawIcon(iconModeNum: Int) {
        when (iconModeNum) {
            SettingPage.MODE_ICON_ON -> {
                iconCustomImageView?.visibility = View.VISIBLE
            }
            SettingPage.MODE_ICON_OFF -> {
                iconCustomImageView?.visibility = View.GONE
            }
            SettingPage.MODE_ICON_SWITCH -> {
                iconCustomImageView?.visibility = View.GONE
            }
        }
    }

    //밖에서 접근
    fun visibleFromOutside() {
        // Runs when the notification is tapped. It shows the window again and restores the main
        // page and its arrangement.
        mainView?.visibility = View.VISIBLE
        if (PreferenceUtil.instance(this).iconNum == SettingPage.MODE_ICON_SWITCH) {
            iconCustomImageView?.visibility = View.GONE
        }
        switchToMain()
    }

    //============================================================
    //                      Background Service
    //============================================================

    //백그라운드 서비스 설정
    fun initNotification() {
        // Both branches build the same notification: an ongoing item with an open intent and a
        // terminate action. From O it is also tied to the low-importance "run" channel, which is
        // created first.
        mainNotificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel("run",
                getString(R.string.notification_channel_run),
                NotificationManager.IMPORTANCE_LOW)
            notificationChannel.description = "new message"
            notificationChannel.enableVibration(false)
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            mainNotificationManager?.createNotificationChannel(notificationChannel)
            val openIntent = Intent(BROADCAST_SERVICE)
            // The open and terminate PendingIntents both use request code 0 but have different
            // actions, so they stay two separate PendingIntents.
            val openPIntent = PendingIntent.getBroadcast(applicationContext, 0,
                openIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            val terminateIntent = Intent(BROADCAST_TERMINATE)
            val terminatePIntent = PendingIntent.getBroadcast(applicationContext, 0,
                terminateIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            val terminateAction = NotificationCompat.Action.Builder(R.drawable.ic_terminate,
                getString(R.string.common_terminate),
                terminatePIntent).build()
            mainNotification = NotificationCompat.Builder(applicationContext, "run")
                .setContentTitle(getString(R.string.notification_run_title)) // 제목 설정
                .setContentIntent(openPIntent)
                .setSmallIcon(R.drawable.ic_public)
                .addAction(terminateAction)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.icon_0))
                .setColor(Color.WHITE)
                .setOngoing(true)
                .build()
        } else {
            val openIntent = Intent(BROADCAST_SERVICE)
            val openPIntent = PendingIntent.getBroadcast(applicationContext, 0,
                openIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            val terminateIntent = Intent(BROADCAST_TERMINATE)
            val terminatePIntent = PendingIntent.getBroadcast(applicationContext, 0,
                terminateIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            val terminateAction = NotificationCompat.Action.Builder(R.drawable.ic_terminate,
                getString(R.string.common_terminate),
                terminatePIntent).build()
            mainNotification = NotificationCompat.Builder(applicationContext)
                .setContentTitle(getString(R.string.notification_run_title)) // 제목 설정
                .setContentIntent(openPIntent)
                .setSmallIcon(R.drawable.ic_public)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.icon))
                .addAction(terminateAction)
                .setColor(Color.WHITE)
                .setOngoing(true)
                .build()
        }
        // The id must not be 0 for startForeground. Posting under this id also shows the
        // notification.
        startForeground(NUM_FOREGROUND, mainNotification)
    }

    // 브로드캐스트 리시버 등록
    private fun registerServiceReceiver() {
        // The null check makes a second call a no-op, so the receiver is never registered twice.
        if (serviceReceiver != null) return
        val filter = IntentFilter()
        // 다음 필터에 포함되는 intent만 수신
        filter.addAction(BROADCAST_SERVICE)
        serviceReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                visibleFromOutside()
            }
        }
        registerReceiver(serviceReceiver, filter, BROADCAST_PERMISSION, null)
    }

    private fun registerTerminateReceiver() {
        // Same guard as registerServiceReceiver. The terminate broadcast ends the process through
        // finishService.
        if (terminateReceiver != null) return
        val filter = IntentFilter()
        // 다음 필터에 포함되는 intent만 수신
        filter.addAction(BROADCAST_TERMINATE)
        terminateReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                finishService()
            }
        }
        registerReceiver(terminateReceiver, filter, BROADCAST_PERMISSION, null)
    }

    /**
     * Only unregisters receivers that were actually registered, which avoids the exception
     * unregisterReceiver throws for an unknown receiver.
     */
    fun unregisterAllReceiver() {
        if (serviceReceiver != null) {
            unregisterReceiver(serviceReceiver)
        }
        if (terminateReceiver != null) {
            unregisterReceiver(terminateReceiver)
        }
    }

    /**
     * Hides the window without removing it, so visibleFromOutside can show it again with its state
     * kept.
     */
    fun setMinWindow() {
        mainView?.visibility = View.GONE
        if (PreferenceUtil.instance(this).iconNum == SettingPage.MODE_ICON_SWITCH) {
            iconCustomImageView?.visibility = View.VISIBLE
        }
    }

    //============================================================
    //                      WindowManager Control
    //============================================================

    //어레인지 설정변경
    fun refreshWindowManager() {
        // Sets size and gravity in mainLayoutParams, then applies them once at the end. If the
        // saved value matches no case, the current params are applied again unchanged.
        when (PreferenceUtil.instance(this).arrangeNum) {
            SettingPage.MODE_ARRANGE_DEFAULT -> {
                setWindowParams(shorterLength, toolHeight.toInt() + shorterLength,
                    Gravity.CENTER, Gravity.CENTER)
            }
            SettingPage.MODE_ARRANGE_LEFT_TOP -> {
                setWindowParams(shorterLength, toolHeight.toInt() + shorterLength,
                    Gravity.START, Gravity.TOP)
            }
            SettingPage.MODE_ARRANGE_RIGHT_BOTTOM -> {
                setWindowParams(shorterLength, toolHeight.toInt() + shorterLength,
                    Gravity.END, Gravity.BOTTOM)
            }
            // Full mode uses both screen sides. setWindowParams swaps them in landscape, so the
            // window still matches the screen.
            SettingPage.MODE_ARRANGE_FULL -> {
                setWindowParams(shorterLength, longerLength,
                    Gravity.CENTER, Gravity.CENTER)
            }
            SettingPage.MODE_ARRANGE_CUSTOM -> {
                setParamsCustom()
            }
        }
        mainWindowManager?.updateViewLayout(mainView, mainLayoutParams)
    }

    private fun setParamsCustom() {
        // The four-argument call inside this local function resolves to the member
        // setWindowParams. The two-argument calls below invoke this local function. The saved
        // percentages are shifted by 50 and the multiplication happens before the integer
        // division. For example, customWidth 30 on a 1080 shorter side gives 1080 * 80 / 100 =
        // 864, and customHeight 0 on a 2340 longer side gives 1170.
        val setWindowParams = fun(alignWidth: Int, alignHeight: Int) {
            setWindowParams(shorterLength * (PreferenceUtil.instance(this).customWidth + 50) / 100,
                longerLength * (PreferenceUtil.instance(this).customHeight + 50) / 100,
                alignWidth, alignHeight)
        }
        // Each case only picks the horizontal and vertical gravity. The size is the same for all
        // nine cases.
        when (PreferenceUtil.instance(this).arrangeCustomNum) {
            SettingPage.MODE_ARRANGE_CUSTOM_LEFT_TOP -> {
                setWindowParams(Gravity.START, Gravity.TOP)
            }
            SettingPage.MODE_ARRANGE_CUSTOM_CENTER_TOP -> {
                setWindowParams(Gravity.CENTER_HORIZONTAL, Gravity.TOP)
            }
            SettingPage.MODE_ARRANGE_CUSTOM_RIGHT_TOP -> {
                setWindowParams(Gravity.END, Gravity.TOP)
            }
            SettingPage.MODE_ARRANGE_CUSTOM_LEFT_CENTER -> {
                setWindowParams(Gravity.START, Gravity.CENTER_VERTICAL)
            }
            SettingPage.MODE_ARRANGE_CUSTOM_CENTER -> {
                setWindowParams(Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL)
            }
            SettingPage.MODE_ARRANGE_CUSTOM_RIGHT_CENTER -> {
                setWindowParams(Gravity.END, Gravity.CENTER_VERTICAL)
            }
            SettingPage.MODE_ARRANGE_CUSTOM_LEFT_BOTTOM -> {
                setWindowParams(Gravity.START, Gravity.BOTTOM)
            }
            SettingPage.MODE_ARRANGE_CUSTOM_CENTER_BOTTOM -> {
                setWindowParams(Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM)
            }
            SettingPage.MODE_ARRANGE_CUSTOM_RIGHT_BOTTOM -> {
                setWindowParams(Gravity.END, Gravity.BOTTOM)
            }
        }
    }

    private fun setWindowParams(width: Int, height: Int, alignWidth: Int, alignHeight: Int) {
        // Sizes are given in portrait terms and swapped in landscape. For example, 1080 by 1230
        // becomes 1230 wide by 1080 high.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mainLayoutParams?.width = width
            mainLayoutParams?.height = height
        } else {
            mainLayoutParams?.width = height
            mainLayoutParams?.height = width
        }
        // The horizontal and vertical gravity bits are separate, so OR-ing them gives one combined
        // gravity such as START or TOP.
        mainLayoutParams?.gravity = alignWidth or alignHeight
    }

    /**
     * Sets the main layout to stack vertically in portrait and sit side by side in landscape. Any
     * other orientation value leaves the layout as it was, but the main page is still told.
     */
    private fun setOrientation(orientation: Int) {
        when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                mainLayout?.orientation = LinearLayout.VERTICAL
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                mainLayout?.orientation = LinearLayout.HORIZONTAL
            }
        }
        mainPage.setOrientation(orientation)
    }

    //============================================================
    //                      Page 이동
    //============================================================

    fun switchToMain() {
        // currentpage is set first, so a rotation during the switch already sees the main page.
        currentpage = PAGE_MAIN
        refreshWindowManager()
        mainLayout?.visibility = View.VISIBLE
        menuLayout?.visibility = View.GONE
        settingsLayout?.visibility = View.GONE
        bookmarkLayout?.visibility = View.GONE
        tabLayout?.visibility = View.GONE
        // The tab count is read again from preferences each time the main page is shown.
        refreshTabNum()
    }

    fun refreshTabNum() {
        // The same count is written to both labels, so each one is correct whichever is showing.
        mainPage.tabNumH?.text = PreferenceUtil.instance(this).tabList.size.toString()
        mainPage.tabNumV?.text = PreferenceUtil.instance(this).tabList.size.toString()
    }

    /**
     * Non-main pages always use a centred shorterLength square and skip setWindowParams. A square
     * needs no swap for orientation.
     */
    fun switchToMenu() {
        currentpage = PAGE_MENU
        mainLayoutParams?.run {
            width = shorterLength
            height = shorterLength
            gravity = Gravity.CENTER
            mainWindowManager?.updateViewLayout(mainView, mainLayoutParams)
            // Every non-main page switch refreshes the setting views as well, not only the
            // settings page.
            settingPage.refreshSettingViews()
            mainLayout?.visibility = View.GONE
            menuLayout?.visibility = View.VISIBLE
            settingsLayout?.visibility = View.GONE
            bookmarkLayout?.visibility = View.GONE
            tabLayout?.visibility = View.GONE
        }
    }

    fun switchToSettings() {
        currentpage = PAGE_SETTING
        mainLayoutParams?.run {
            width = shorterLength
            height = shorterLength
            gravity =  Gravity.CENTER
            mainWindowManager?.updateViewLayout(mainView, mainLayoutParams)
            settingPage.refreshSettingViews()
            mainLayout?.visibility = View.GONE
            menuLayout?.visibility = View.GONE
            settingsLayout?.visibility = View.VISIBLE
            bookmarkLayout?.visibility = View.GONE
            tabLayout?.visibility = View.GONE
        }
    }

    fun switchToBookmark() {
        currentpage = PAGE_BOOKMARK
        mainLayoutParams?.run {
            width = shorterLength
            height = shorterLength
            gravity = Gravity.CENTER
            mainWindowManager?.updateViewLayout(mainView, mainLayoutParams)
            settingPage.refreshSettingViews()
            mainLayout?.visibility = View.GONE
            menuLayout?.visibility = View.GONE
            settingsLayout?.visibility = View.GONE
            bookmarkLayout?.visibility = View.VISIBLE
            tabLayout?.visibility = View.GONE
        }
        // The list is reloaded after the bookmark container is made visible.
        bookmarkPage.refreshList()
    }

    fun switchToTab() {
        currentpage = PAGE_TAB
        mainLayoutParams?.run {
            width = shorterLength
            height = shorterLength
            gravity = Gravity.CENTER
            mainWindowManager?.updateViewLayout(mainView, mainLayoutParams)
            settingPage.refreshSettingViews()
            mainLayout?.visibility = View.GONE
            menuLayout?.visibility = View.GONE
            settingsLayout?.visibility = View.GONE
            bookmarkLayout?.visibility = View.GONE
            tabLayout?.visibility = View.VISIBLE
        }
        // The tab list is reloaded after its container is made visible, the same way as the
        // bookmark page.
        tabPage.refreshList()
    }

    private fun focusEnable() {
        // Makes the window focusable again and turns outside-touch reporting back on. Assigning
        // flags replaces all existing flags rather than adding to them.
        mainLayoutParams?.flags = LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
        mainWindowManager?.updateViewLayout(mainView, mainLayoutParams)
        rootLayout?.setBackgroundResource(R.drawable.border_window_enabled)
    }

    private fun focusDisable() {
        // Because this assignment replaces every flag, it also drops FLAG_WATCH_OUTSIDE_TOUCH. No
        // further ACTION_OUTSIDE events arrive until a touch on the cover calls focusEnable.
        mainLayoutParams?.flags = LayoutParams.FLAG_NOT_FOCUSABLE
        mainWindowManager?.updateViewLayout(mainView, mainLayoutParams)
        rootLayout?.setBackgroundResource(R.drawable.border_window_disabled)
    }

    /**
     * The order matters. Receivers and notifications are cleared first, because killProcess ends
     * the process immediately and nothing after it runs.
     */
    fun finishService() {
        unregisterAllReceiver()
        mainNotificationManager?.cancelAll()
        stopSelf()
        Process.killProcess(Process.myPid())
    }
}
