/*
 * Entry activity that checks the overlay permission and hands off. With the permission granted, it
 * asks for READ_PHONE_STATE when that is missing, starts MainWindowService and finishes. Without
 * it, it shows an error toast, opens the system overlay settings for this package and finishes.
 * The mobile ads SDK is initialised afterwards with an empty completion callback.
 */
package com.dradadex.frontbrowser.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Process
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import android.widget.Toast.LENGTH_LONG
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.dradadex.frontbrowser.MainWindowService
import com.dradadex.frontbrowser.R
import com.google.android.gms.ads.MobileAds

class MainActivity : AppCompatActivity() {

    private val TAG = MainActivity::class.java.simpleName
    private val MY_PERMISSIONS_REQUEST = 1001

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Calling finish here does not stop the rest of onCreate, so the ads SDK is still
        // initialised in both branches.
        checkCanDrawOverlays()
        MobileAds.initialize(this) {

        }
    }

    private fun checkCanDrawOverlays() = with(this) {
        Log.d(TAG, "checkCanDrawOverlays: " + ContextCompat.checkSelfPermission(this, Settings.ACTION_MANAGE_OVERLAY_PERMISSION))
        Log.d(TAG, "checkCanDrawOverlays: " + Settings.canDrawOverlays(this))

        if (Settings.canDrawOverlays(this)) {
            checkPermission()
            startService(Intent(this, MainWindowService::class.java))
            finish()
        } else {
            Toast.makeText(applicationContext, getString(R.string.main_permission_window_error), LENGTH_LONG).show()
            startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")))
            finish()
        }
    }

    /**
     * When the user has already refused and a rationale is due, only a toast is shown and no
     * request is made; otherwise the system dialog is requested under code 1001.
     */
    fun checkPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                Toast.makeText(applicationContext, getString(R.string.main_permission_phone_error), LENGTH_LONG).show()
            } else {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_PHONE_STATE), MY_PERMISSIONS_REQUEST)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            MY_PERMISSIONS_REQUEST -> {
                // Only the first result is read, since a single permission was requested; an empty
                // result array is skipped.
                if (grantResults.isNotEmpty()) {
                    val cancelled = grantResults[0]
                }
            }
        }
    }

    /**
     * Waits five seconds and then kills this app's own process; an interrupted sleep prints its
     * stack trace and the kill still happens.
     */
    inner class TerminateAppThread : Thread() {
        override fun run() {
            try {
                sleep(5000)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            Process.killProcess(Process.myPid())
        }
    }

    fun startApp() {
    }
}
