/*
 * Wraps the app's default SharedPreferences in typed put and get pairs. The overload used is
 * picked by the type of the value or default passed in. Each put saves through its own editor with
 * apply, which updates memory at once and writes to disk in the background, so a get right after a
 * put sees the new value.
 */
package com.dradadex.frontbrowser.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

open class BasePreferenceUtil(context: Context) {
    private val mPreference: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    protected fun put(key: String, value: String) {
        val editor = mPreference.edit()
        editor.putString(key, value)
        editor.apply()
    }
    /**
     * Returns null when the key is absent.
     */
    fun get(key: String): String? {
        return mPreference.getString(key, null)
    }
    operator fun get(key: String, defValue: String): String? {
        return mPreference.getString(key, defValue)
    }
    protected fun put(key: String, value: Boolean) {
        val editor = mPreference.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }
    operator fun get(key: String, defValue: Boolean): Boolean {
        return mPreference.getBoolean(key, defValue)
    }
    protected fun put(key: String, value: Int) {
        val editor = mPreference.edit()
        editor.putInt(key, value)
        editor.apply()
    }
    operator fun get(key: String, defValue: Int): Int {
        return mPreference.getInt(key, defValue)
    }
    protected fun put(key: String, value: Long) {
        val editor = mPreference.edit()
        editor.putLong(key, value)
        editor.apply()
    }
    /**
     * A stored value of another type makes getLong throw. The key is then overwritten with 0L and
     * read again, so in that case the result is 0, not defValue.
     */
    protected operator fun get(key: String, defValue: Long): Long {
        return try {
            mPreference.getLong(key, defValue)
        } catch (e: Exception) {
            // stored value has another type: reset it
            put(key, 0L)
            mPreference.getLong(key, defValue)
        }
    }
}
