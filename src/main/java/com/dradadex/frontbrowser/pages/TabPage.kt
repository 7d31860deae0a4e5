/*
 * Runs the tab list screen inside the view that MainWindowService hands over. Back returns to the
 * main page. Add appends a tab for the stored home URL, saves it, makes it current, loads it in
 * the main WebView and returns to the main page. refreshList rebuilds the list adapter from the
 * stored tabs, and tapping a row loads its URL. initPage must run first, because mainService and
 * mainView are lateinit.
 */
package com.dradadex.frontbrowser.pages

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradadex.frontbrowser.MainWindowService
import com.dradadex.frontbrowser.R
import com.dradadex.frontbrowser.adapters.TabAdapter
import com.dradadex.frontbrowser.models.WebpageModel
import com.dradadex.frontbrowser.utils.PreferenceUtil

class TabPage {
    private lateinit var mainService: MainWindowService
    private lateinit var mainView: View
    private var rvTab: RecyclerView? = null
    private var btnBack: AppCompatImageView? = null
    private var btnAdd: AppCompatImageView? = null

    /**
     * mainView must be non-null on the first call, because initView reads the lateinit field and
     * nothing else sets it.
     */
    fun initPage(mainService: MainWindowService, mainView: View?) {
        this.mainService = mainService
        mainView?.let {
            this.mainView = it
        }
        initView()
    }

    fun initView() {
        mainView.let { v ->
            btnBack = v.findViewById(R.id.btn_tab_back)
            btnAdd = v.findViewById(R.id.btn_tab_add)

            rvTab = v.findViewById(R.id.rv_tab)
            rvTab?.run {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(mainService)
                addItemDecoration(DividerItemDecoration(mainService, DividerItemDecoration.VERTICAL))
            }

            btnBack?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    mainService.switchToMain()
                }
            })

            btnAdd?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The util label lets this@util below refer to the preferences and not to the
                    // WebView receiver of the nested run.
                    PreferenceUtil.instance(mainService).run util@{
                        val homeUrl = homeUrl
                        if (homeUrl != null) {
                            // The getter decodes a fresh list from JSON, so adding to it saves
                            // nothing until it is assigned back on the next line.
                            val tabList = tabList.apply {
                                add(WebpageModel(homeUrl, homeUrl))
                            }
                            this.tabList = tabList
                            // The new tab becomes current: with 2 stored tabs the list grows to 3
                            // and currentTab becomes 2.
                            currentTab = this.tabList.size - 1
                            mainService.mainPage.mainWebView?.run {
                                // The list is decoded again here, and apply has already updated
                                // the in-memory preferences, so the new tab is found at
                                // currentTab.
                                loadUrl(this@util.tabList[this@util.currentTab].url)
                            }
                            mainService.switchToMain()
                        }
                    }
                }
            })
        }
    }

    fun refreshList() {
        val tabList = PreferenceUtil.instance(mainService).tabList
        // A new adapter is built from a fresh read on every call, so the list shows whatever is
        // saved at that moment.
        rvTab?.adapter = TabAdapter(tabList) { url ->
            mainService.switchToMain()
            mainService.mainPage.mainWebView?.loadUrl(url)
        }
    }
}
