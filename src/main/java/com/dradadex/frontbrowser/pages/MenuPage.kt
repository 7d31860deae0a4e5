/*
 * Drives the menu screen shown by MainWindowService. initPage stores the service and view, then
 * initView binds the url field and six buttons, each routing back through the service to switch
 * screens or end it. Go treats the typed text as a url, a bare web address or a search term, and
 * loads the result into the main page's web view. Adding a bookmark reads the current page from
 * that web view and saves it through PreferenceUtil, the same store BookmarkPage lists from.
 * initPage must run first, since every handler reads the lateinit fields.
 */
package com.dradadex.frontbrowser.pages

import android.content.Context
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.URLUtil
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import java.net.URLEncoder

import com.dradadex.frontbrowser.MainWindowService
import com.dradadex.frontbrowser.R
import com.dradadex.frontbrowser.models.WebpageModel
import com.dradadex.frontbrowser.utils.PreferenceUtil

class MenuPage {
    private val TAG = MenuPage::class.java.simpleName
    private lateinit var mainService: MainWindowService
    private lateinit var mainView: View
    /**
     * Google and Daum end with the query, while Bing and Naver need fixed parameters after it, so
     * those two are split into start and end parts.
     */
    private val AUTO_SEARCH_GOOGLE = "https://www.google.com/search?q="
    private val AUTO_SEARCH_BING_START = "http://www.bing.com/search?q="
    private val AUTO_SEARCH_BING_END = "&src=IE-SearchBox&FORM=IE8SRC"
    private val AUTO_SEARCH_DAUM = "http://search.daum.net/search?w=tot&DA=YZR&t__nil_searchbox=btn&sug=&sugo=&sq=&o=&q="
    private val AUTO_SEARCH_NAVER_START = "http://search.naver.com/search.naver?where=nexearch&query="
    private val AUTO_SEARCH_NAVER_END = "&sm=top_hty&fbm=0&ie=utf8"

    var etUrl: EditText? = null

    private var btnBack: AppCompatImageView? = null
    private var btnGo: AppCompatTextView? = null
    private var btnBookmarkAdd: AppCompatTextView? = null
    private var btnBookmarkList: AppCompatTextView? = null
    private var btnSetting: AppCompatTextView? = null
    private var btnTerminate: AppCompatTextView? = null

    fun initPage(mainService: MainWindowService, mainView: View?){
        this.mainService = mainService
        // A null view leaves mainView as it was; on a first call it stays unset and initView
        // throws on its first lookup.
        mainView?.let {
            this.mainView = mainView
        }
        initView()
    }

    fun initView(){
        btnBack = mainView.findViewById(R.id.btn_menu_back)
        etUrl = mainView.findViewById(R.id.et_menu_url)
        btnGo = mainView.findViewById(R.id.btn_menu_go)
        btnBookmarkAdd = mainView.findViewById(R.id.btn_menu_bookmark_add)
        btnBookmarkList = mainView.findViewById(R.id.btn_menu_bookmark_list)
        btnSetting = mainView.findViewById(R.id.btn_menu_setting)
        btnTerminate = mainView.findViewById(R.id.btn_menu_terminate)

        btnBack?.let {
            it.setOnClickListener {
                mainService.switchToMain()
            }
        }

        btnGo?.let {
            it.setOnClickListener {
                // Any exception from the checks or the load is only logged; the field is still
                // unfocused and the main page still shown.
                try{
                    val url = etUrl?.text.toString()
                    // Text with a valid scheme loads as is; text such as example.com fails this
                    // test but matches WEB_URL, so guessUrl adds a scheme; text such as hello
                    // world matches neither and goes to the search engine.
                    if(URLUtil.isValidUrl(url)){
                        mainService.mainPage.mainWebView?.loadUrl(url)
                    } else if(Patterns.WEB_URL.matcher(url).matches()) {
                        mainService.mainPage.mainWebView?.loadUrl(URLUtil.guessUrl(url))
                    } else{
                        goBySearchEnging(url)
                    }
                }catch(e: Exception){
                    Log.d(TAG, "onKey: ${e.localizedMessage}")
                }
                // Clearing focus fires the focus listener below, which hides the soft keyboard.
                etUrl?.isCursorVisible = false
                etUrl?.clearFocus()
                mainService.switchToMain()
            }
        }

        btnBookmarkAdd?.let {
            it.setOnClickListener {
                // Nothing happens when the main page has no web view or no page yet. A page with
                // no title is saved under its url.
                mainService.mainPage.mainWebView?.takeIf { it.url != null }?.let { webView ->
                    val item = WebpageModel(title = webView.title ?: webView.url, url = webView.url)

                    val pref = PreferenceUtil.instance(mainService)
                    val bookmarkItems = pref.bookmarkList
                    // Matching uses data class equality, so the same url saved under a different
                    // title counts as a new bookmark.
                    if(bookmarkItems.contains(item)){
                        Toast.makeText(mainService, mainService.getString(R.string.menu_bookmark_add_toast_already), Toast.LENGTH_SHORT).show()
                    } else {
                        bookmarkItems.add(item)
                        // The enlarged list is assigned back to the preference rather than relying
                        // on the mutation alone.
                        pref.bookmarkList = bookmarkItems
                        Toast.makeText(mainService, mainService.getString(R.string.menu_bookmark_add_toast_success), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        btnBookmarkList?.let {
            it.setOnClickListener {
                mainService.switchToBookmark()
            }
        }

        btnSetting?.let {
            it.setOnClickListener {
                mainService.switchToSettings()
            }
        }

        btnTerminate?.let {
            it.setOnClickListener {
                mainService.finishService()
            }
        }

        // Fetched once here and captured by the focus listener.
        val inputMethodManager = mainService.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        etUrl?.isFocusable = true
        // Gaining focus shows the cursor that the Go handler hides; losing it closes the keyboard
        // for the field's window.
        etUrl?.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            Log.d(TAG, "onFocusChange: $hasFocus")
            if(hasFocus){
                etUrl?.isCursorVisible = true
            }else{
                inputMethodManager.hideSoftInputFromWindow(etUrl?.windowToken, 0 )
            }
        }

    }

    // Search engine setting: 0 = Google, 1 = Bing, 2 = Daum, 3 = Naver
    fun goBySearchEnging(url: String){
        val pref = PreferenceUtil.instance(mainService)
        // The text is URL-encoded into the query. A setting outside 0 to 3 loads nothing.
        val query = URLEncoder.encode(url, "UTF-8")
        when(pref.searchEngine){
            SettingPage.MODE_SEARCH_ENGLIN_GOOGLE -> mainService.mainPage.mainWebView?.loadUrl("$AUTO_SEARCH_GOOGLE$query")
            SettingPage.MODE_SEARCH_ENGLIN_BING -> mainService.mainPage.mainWebView?.loadUrl("$AUTO_SEARCH_BING_START$query$AUTO_SEARCH_BING_END")
            SettingPage.MODE_SEARCH_ENGLIN_DAUM -> mainService.mainPage.mainWebView?.loadUrl("$AUTO_SEARCH_DAUM$query")
            SettingPage.MODE_SEARCH_ENGLIN_NAVER -> mainService.mainPage.mainWebView?.loadUrl("$AUTO_SEARCH_NAVER_START$query$AUTO_SEARCH_NAVER_END")
        }
    }

}
