/*
 * Wires the floating window's main page: a web view plus two toolbars, one per orientation, whose
 * buttons hand control to MainWindowService for the tab page, the menu and minimizing. State is
 * shared with the rest of the app only through PreferenceUtil's tabList and currentTab, which this
 * page reads at start and rewrites whenever a page finishes loading. initPage must run first, with
 * a non-null view, because initView reads the lateinit mainView. setOrientation is called
 * separately and only toggles which toolbar is visible.
 */
package com.dradadex.frontbrowser.pages

import android.content.res.Configuration
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.dradadex.frontbrowser.MainWindowService
import com.dradadex.frontbrowser.R
import com.dradadex.frontbrowser.models.WebpageModel
import com.dradadex.frontbrowser.utils.PreferenceUtil

class MainPage {
    private lateinit var mainService: MainWindowService
    private lateinit var mainView: View

    var mainWebView: WebView? = null
    var tabNumH: TextView? = null
    var tabNumV: TextView? = null

    private var toolbarH: LinearLayout? = null
    private var toolbarV: LinearLayout? = null
    private var btnMenuH: AppCompatTextView? = null
    private var btnMenuV: AppCompatTextView? = null
    private var btnMinH: AppCompatTextView? = null
    private var btnMinV: AppCompatTextView? = null

    fun initPage(mainService: MainWindowService, mainView: View?) {
        this.mainService = mainService
        // A null view leaves mainView as it was; if no view was ever set, initView then throws
        // UninitializedPropertyAccessException.
        mainView?.let {
            this.mainView = it
        }
        initView()
    }

    fun initView() {
        // findViewById gives null for an id missing from the layout, so every view field is
        // nullable and used through ?. below.
        mainWebView = mainView.findViewById(R.id.wv_main)
        toolbarH = mainView.findViewById(R.id.toolbar_main_h)
        toolbarV = mainView.findViewById(R.id.toolbar_main_v)
        tabNumH = mainView.findViewById(R.id.tv_main_tab_num_h)
        tabNumV = mainView.findViewById(R.id.tv_main_tab_num_v)
        btnMenuH = mainView.findViewById(R.id.btn_main_menu_h)
        btnMenuV = mainView.findViewById(R.id.btn_main_menu_v)
        btnMinH = mainView.findViewById(R.id.btn_main_min_h)
        btnMinV = mainView.findViewById(R.id.btn_main_min_v)

        // Pages open inside the window, and each finished page becomes the current tab's entry.
        mainWebView?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                val pref = PreferenceUtil.instance(mainService)
                val tabList = pref.tabList
                tabList[pref.currentTab] = WebpageModel(view.title ?: url, url)
                pref.tabList = tabList
            }
        }

        // Each action has one button in each toolbar, and both get the same listener, so either
        // orientation behaves alike.
        for (tabNum in listOf(tabNumH, tabNumV)) tabNum?.setOnClickListener { mainService.switchToTab() }
        for (btnMenu in listOf(btnMenuH, btnMenuV)) btnMenu?.setOnClickListener { mainService.switchToMenu() }
        for (btnMin in listOf(btnMinH, btnMinV)) btnMin?.setOnClickListener { mainService.setMinWindow() }

        // The tab list always holds at least one tab: the first start opens one at the home URL.
        PreferenceUtil.instance(mainService).run {
            if (tabList.isEmpty()) {
                // A missing home URL becomes an empty string, used as both the tab's title and its
                // URL.
                val homeUrl = homeUrl ?: ""
                tabList = mutableListOf(WebpageModel(homeUrl, homeUrl))
            }
            // currentTab must index into the list here, or the lookup throws before anything
            // loads.
            mainWebView?.loadUrl(tabList[currentTab].url)
        }
        // This runs after the default tab may have been added, so the shown count includes it.
        mainService.refreshTabNum()
    }

    /**
     * Portrait shows the horizontal toolbar above the page, landscape the vertical one beside it.
     */
    fun setOrientation(orientation: Int) {
        // Any other value, such as ORIENTATION_UNDEFINED, leaves both toolbars as they were.
        when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                toolbarH?.visibility = View.VISIBLE
                toolbarV?.visibility = View.GONE
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                toolbarH?.visibility = View.GONE
                toolbarV?.visibility = View.VISIBLE
            }
        }
    }
}
