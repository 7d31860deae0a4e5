/*
 * Shows saved bookmarks inside the view that MainWindowService provides. initPage stores the
 * service and view, then runs initView, which finds the back button and sets up a vertical list
 * with dividers. Both other methods use the lateinit fields, so initPage must come first.
 * refreshList reads the bookmarks from PreferenceUtil and installs a BookmarkAdapter whose clicks
 * switch to the main page and load the chosen url.
 */
package com.dradadex.frontbrowser.pages

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dradadex.frontbrowser.MainWindowService
import com.dradadex.frontbrowser.R
import com.dradadex.frontbrowser.adapters.BookmarkAdapter
import com.dradadex.frontbrowser.utils.PreferenceUtil

class BookmarkPage {

    private lateinit var mainService: MainWindowService
    private lateinit var mainView: View

    private var rvBookmark: RecyclerView? = null
    private var btnBack: AppCompatImageView? = null

    fun initPage(mainService: MainWindowService, mainView: View?){
        this.mainService = mainService
        // A null view leaves mainView as it was; on a first call it stays unset and initView
        // throws.
        mainView?.let {
            this.mainView = mainView
        }
        initView()
    }

    fun initView(){
        btnBack = mainView.findViewById(R.id.btn_bookmark_back)
        rvBookmark = mainView.findViewById(R.id.rv_bookmark)

        rvBookmark?.let {
            it.setHasFixedSize(true)
            it.layoutManager = LinearLayoutManager(mainService)
            it.addItemDecoration(DividerItemDecoration(mainService, DividerItemDecoration.VERTICAL))
        }

        btnBack?.setOnClickListener {
            mainService.switchToMenu()
        }
    }

    /**
     * A new adapter is built on each call, so bookmarks saved since the last call show only after
     * this runs again.
     */
    fun refreshList(){
        val pref = PreferenceUtil.instance(mainService)
        val bookmarkItems = pref.bookmarkList
        rvBookmark?.adapter = BookmarkAdapter(bookmarkItems){ url ->
            mainService.switchToMain()
            mainService.mainPage.mainWebView?.loadUrl(url)
        }
    }

}
