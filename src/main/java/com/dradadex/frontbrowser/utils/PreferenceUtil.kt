/*
 * Exposes each setting as a property that reads and writes one preference key with a fixed
 * default. The bookmark and tab lists are stored as Gson JSON strings. Instances hold no cache, so
 * every read goes back to SharedPreferences and list getters return a new copy that callers must
 * assign back after changing it.
 */
package com.dradadex.frontbrowser.utils

import android.content.Context
import com.dradadex.frontbrowser.models.WebpageModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class PreferenceUtil(private val context: Context) : BasePreferenceUtil(context) {
    var homeUrl: String?
        get() = get(HOME_URL, "http://www.google.com")
        set(homeUrl) {
            // A null value is saved as "", and the getter then returns "" rather than the default
            // URL.
            put(HOME_URL, homeUrl ?: "")
        }

    var arrangeNum: Int
        get() = get(ARRANGE_NUM, 0)
        set(intNum) {
            put(ARRANGE_NUM, intNum)
        }

    var arrangeCustomNum: Int
        get() = get(ARRANGE_CUSTOM_NUM, 4)
        set(intNum) {
            put(ARRANGE_CUSTOM_NUM, intNum)
        }

    var iconNum: Int
        get() = get(ICON_NUM, 0)
        set(intNum) {
            put(ICON_NUM, intNum)
        }

    var searchEngine: Int
        get() = get(SEARCH_ENGINE, 0)
        set(intNum) {
            put(SEARCH_ENGINE, intNum)
        }

    var customWidth: Int
        get() = get(CUSTOM_WIDTH, 25)
        set(intNum) {
            put(CUSTOM_WIDTH, intNum)
        }

    var customHeight: Int
        get() = get(CUSTOM_HEIGHT, 25)
        set(intNum) {
            put(CUSTOM_HEIGHT, intNum)
        }

    var iconX: Int
        get() = get(ICON_X, 0)
        set(intNum) {
            put(ICON_X, intNum)
        }

    var iconY: Int
        get() = get(ICON_Y, 0)
        set(intNum) {
            put(ICON_Y, intNum)
        }

    /**
     * When the key is absent, get returns "", Gson decodes that to null, and the getter falls back
     * to an empty ArrayList.
     */
    var bookmarkList: MutableList<WebpageModel>
        get() = Gson().fromJson(get(BOOKMARK_LIST, ""),
            object : TypeToken<List<WebpageModel?>?>() {}.type) ?: ArrayList()
        set(list) {
            put(BOOKMARK_LIST, Gson().toJson(list) ?: "")
        }

    var tabList: MutableList<WebpageModel>
        get() = Gson().fromJson(get(TAB_LIST, ""),
            object : TypeToken<List<WebpageModel?>?>() {}.type) ?: ArrayList()
        set(list) {
            put(TAB_LIST, Gson().toJson(list) ?: "")
        }

    /**
     * Holds an index into tabList; TabPage sets it to the last position after adding a tab.
     */
    var currentTab: Int
        get() = get(CURRENT_TAB, 0)
        set(intNum) {
            put(CURRENT_TAB, intNum)
        }

    companion object {
        /**
         * Builds a new wrapper on each call rather than reusing one; all of them read the same
         * default preferences.
         */
        fun instance(context: Context): PreferenceUtil {
            return PreferenceUtil(context)
        }

        private const val HOME_URL = "home_url"
        /**
         * These strings are the keys stored on the device. Renaming one means values saved under
         * the old key are no longer read.
         */
        private const val ARRANGE_NUM = "mode_num"
        private const val ARRANGE_CUSTOM_NUM = "custom_align_num"
        private const val ICON_NUM = "icon_num"
        private const val SEARCH_ENGINE = "search_engine"
        private const val CUSTOM_WIDTH = "custom_width"
        private const val CUSTOM_HEIGHT = "custom_height"
        private const val ICON_X = "icon_x"
        private const val ICON_Y = "icon_y"
        private const val BOOKMARK_LIST = "bookmark_list"
        private const val TAB_LIST = "tab_list"
        private const val CURRENT_TAB = "current_tab"
    }
}
