/*
 * Shows the mod named by an intent string and copies the asset file with that exact name into an
 * app-named folder under the public Downloads directory. For users who are not subscribed, the
 * download button goes through a rewarded ad first: a confirmation dialog, then the ad, whose
 * reward callback starts the copy. Subscribers copy directly. The copy checks the storage write
 * permission, asks for it when it is missing, and runs again from the permission result callback.
 * A successful copy ends with a toast and a notification that uses a fixed channel and id.
 */
package com.mibero

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope

import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.OnUserEarnedRewardListener

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DownloadModActivity : AppCompatActivity() {
    /**
     * These getters call findViewById on every access, so they return the views only after
     * setContentView has run in onCreate.
     */
    private val adViewContainer: ViewGroup get() = findViewById(R.id.adViewContainer)
    private val back: ImageView get() = findViewById(R.id.back)
    private val downloadBtn: Button get() = findViewById(R.id.downloadBtn)
    private val constraintForProgress: ConstraintLayout get() = findViewById(R.id.constraintForProgress)
    private val constraintLayout: ConstraintLayout get() = findViewById(R.id.constraintLayout)
    private val imageView: ImageView get() = findViewById(R.id.imageView)

    /**
     * Runs only when the ad reports an earned reward, so closing the ad early does not start the
     * copy.
     */
    private val onUserEarnedRewardListener = OnUserEarnedRewardListener {
        Log.d(TAG_REWARDED, "User earned the reward.")
        saveModToDownloads()
    }

    /**
     * Assigned in onCreate before the download click listener that shows it is registered, and
     * reused by both download paths.
     */
    private lateinit var dialog: AlertDialog

    /**
     * Converts the container width from pixels to density-independent units for an adaptive
     * banner. Before layout the container width is 0, so the full screen width is used instead;
     * for example, 1080 px at density 2.625 gives 411 dp.
     */
    private fun getAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        var adWidthPixels = adViewContainer.width.toFloat()

        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        // toInt truncates, so a fractional dp width is rounded down.
        val adWidth = (adWidthPixels / density).toInt()

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
            this,
            adWidth
        )
    }

    /**
     * Falls back to the default constant when the extra is absent, so callers always get a
     * non-null mod string.
     */
    private fun getValueFromIntent(): String {
        val value = intent.getStringExtra(CURRENT_MOD_KEY)
        return value ?: CURRENT_MOD_DEFAULT_VALUE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download)

        updateUI()

        // Subscribers get no banner and no rewarded ad, and the download button then copies
        // straight away.
        if (!SplashActivity.isSubscribed()) {
            //init ads
            val size = getAdSize()
            AdsProvider.initAdView(this, size, adViewContainer)
            AdsProvider.initRewarded(this)
        }

        // The positive button shows the ad if it is ready. If the ad is not ready and no network
        // error was reported, it copies without an ad. After a network error it does nothing. The
        // dialog is not cancelable, so only its two buttons close it.
        dialog = AlertDialog.Builder(this)
            .setMessage(R.string.rewarded_dialog_message)
            .setNegativeButton(
                R.string.rewarded_dialog_neg_button
            ) { dialogInterface, _ -> dialogInterface.cancel() }
            .setPositiveButton(
                R.string.rewarded_dialog_pos_button
            ) { _, _ ->
                if (AdsProvider.isRewardedLoaded()) {
                    AdsProvider.showRewarded(this, onUserEarnedRewardListener)
                } else if (!AdsProvider.isRewardedNetworkError()) {
                    saveModToDownloads()
                }
            }
            .setCancelable(false)
            .create()

        back.setOnClickListener { onBackPressed() }

        downloadBtn.setOnClickListener {
            if (!SplashActivity.isSubscribed()) {
                if (AdsProvider.isRewardedLoaded()) {
                    dialog.show()
                } else if (AdsProvider.isRewardedNetworkError()) {
                    Toast.makeText(
                        this@DownloadModActivity,
                        getString(R.string.toast_internet_error),
                        Toast.LENGTH_SHORT
                    ).show()

                    AdsProvider.loadRewarded(this)
                } else {
                    // The ad has neither loaded nor failed yet, so this shows a progress overlay,
                    // starts loading, and waits a fixed 3 seconds before checking again.
                    constraintForProgress.visibility = View.VISIBLE
                    constraintLayout.isEnabled = false
                    AdsProvider.loadRewarded(this)

                    // lifecycleScope cancels this coroutine if the activity is destroyed during
                    // the delay, so the overlay reset and the dialog do not run in that case.
                    lifecycleScope.launch(Dispatchers.Main) {
                        delay(3000)
                        constraintForProgress.visibility = View.GONE
                        constraintLayout.isEnabled = true
                        if (AdsProvider.isRewardedLoaded()) {
                            dialog.show()
                        } else if (!AdsProvider.isRewardedNetworkError()) {
                            saveModToDownloads()
                        }
                    }
                }
            } else {
                saveModToDownloads()
            }
        }
    }

    /**
     * Furniture mods keep whatever image the layout defines; every other mod gets a drawable
     * looked up by its mod string.
     */
    private fun updateUI() {
        val currentMod: String = getValueFromIntent()
        //image
        if (!currentMod.contains("furniture")) { //if it's not furniture mod
            imageView.setImageDrawable(resources.getDrawable(Utils.getModDrawable(currentMod)))
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    internal fun saveModToDownloads() {
        // The permission is checked on every call, which lets onRequestPermissionsResult call this
        // method again after the user grants access.
        val result: Int =
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (result == PackageManager.PERMISSION_GRANTED) { //means granted
            var list: MutableList<String>? = null

            val currentMod = getValueFromIntent()

            try {
                // Lists the root of the assets and keeps only names equal to the mod string, so a
                // file is found only when the mod string exactly matches a top-level asset name.
                list = assets.list("")?.toMutableList()
                list = list?.filter { it == currentMod }?.toMutableList()
            } catch (e: IOException) {
                Log.e("tag", "Failed to get asset file list.", e)
            }
            Log.d("TAG", "saveModToDownloads: current mod is $currentMod")
            Log.d("TAG", "saveModToDownloads: $list")
            // When no asset matches, the method returns without a toast or notification.
            if (list != null && list.isNotEmpty()) {
                for (fileName in list) {
                    Log.d("TAG", "saveModToDownloads: file found successfully")
                    try {
                        // Open the asset as an InputStream
                        val inputStream = assets.open(fileName)

                        // The destination is Downloads/<app name>/<asset name>. FileOutputStream
                        // truncates an existing file with that name and writes over it.
                        val path =
                            "${
                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()
                            }/${getString(R.string.app_name)}/${fileName}"

                        val file = File(path)
                        // The result of mkdirs is not checked; if the folder is missing, opening
                        // the output stream throws an IOException that the catch below handles.
                        file.parentFile.mkdirs()

                        // use closes both streams, also when opening the destination or the copy
                        // fails.
                        inputStream.use {
                            // Create the destination file
                            val outputStream = FileOutputStream(file)

                            // Copy the contents of the file to the destination
                            outputStream.use { inputStream.copyTo(outputStream) }
                        }

                        // Reached only after the whole stream has been copied and both streams are
                        // closed.
                        showNotification()

                    } catch (e: IOException) {
                        Log.e("tag", "Failed to copy asset file: $fileName", e)
                        Toast.makeText(this@DownloadModActivity, R.string.save_error, Toast.LENGTH_LONG)
                            .show()
                    }
                }
            }
        } else {
            // Runtime permission requests exist only from API 23 on; below that, the method just
            // ends.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    WRITE_EXTERNAL_STORAGE_REQUEST_CODE
                )
            }
        }
    }

    /**
     * Creating a channel whose id already exists does not add a duplicate, so this can run on
     * every save.
     */
    private fun showNotification() {
        Toast.makeText(applicationContext, getString(R.string.saved), Toast.LENGTH_SHORT).show()
        //notification
        val notificationManager: NotificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Channels are required from Android O on; the id is also used as the user-visible channel
        // name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel: NotificationChannel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_ID,
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(notificationChannel)
        }
        val notification: Notification =
            NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(getString(R.string.notif_title))
                .setContentText(getString(R.string.notif_body))
                .build()

        // A fixed notification id means a later save replaces the earlier notification instead of
        // adding another one.
        notificationManager.notify(NOTIFY_ID, notification)
    }

    /**
     * For the storage request code, a grant retries the copy and a denial shows the permission
     * error. Any other request code falls through to the same error toast below.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            WRITE_EXTERNAL_STORAGE_REQUEST_CODE -> {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.firstOrNull() ?: PackageManager.PERMISSION_DENIED)
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    saveModToDownloads()
                } else {
                    Toast.makeText(this@DownloadModActivity, R.string.permission_error, Toast.LENGTH_LONG)
                        .show()
                }
                // Returning here keeps the handled case from also reaching the error toast below.
                return
            }
            else -> {}
        }
        Toast.makeText(this@DownloadModActivity, R.string.permission_error, Toast.LENGTH_LONG)
            .show()
    }

    companion object {
        /**
         * Matched in onRequestPermissionsResult to recognise the answer to the storage request.
         */
        private const val WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1
        private const val CHANNEL_ID = "notifications"
        private const val NOTIFY_ID = 1001
    }
}
