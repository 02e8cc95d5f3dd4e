/*
 * Robolectric tests of the download screen for the skeleton mod, with storage permission granted
 * unless a test denies it. Each test opens the screen with that mod and may change the ad stub's
 * failure before tapping download. It then checks the file saved under public Downloads, the
 * toast, the dialog or the progress overlay.
 */
package com.mibero

import android.Manifest
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import android.view.View
import com.google.android.gms.ads.AdLoads
import com.google.android.gms.ads.AdRequest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadModTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Where a finished download is expected: a folder named after the app under public Downloads,
     * holding the asset under its own name. A getter, so it is rebuilt on each read.
     */
    private val saved
        get() = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            "${app.getString(R.string.app_name)}/skeleton.zip"
        )

    @Before
    fun grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** Opens the download screen, lets [beforeTap] change the ads, then taps downloadBtn. */
    private fun tapDownload(beforeTap: () -> Unit = {}): DownloadModActivity {
        val screen = open(DownloadModActivity::class.java, "skeleton.zip")
        // open has already idled, so the screen's first ad load has come in; a test can make that
        // load fail yet let later ones succeed.
        beforeTap()
        screen.findViewById<View>(R.id.downloadBtn).performClick()
        return screen
    }

    @Test
    fun aSubscriberSavesTheModAndIsToldSo() {
        SplashActivity.setSubscribed(true)
        tapDownload()
        assertArrayEquals(app.assets.open("skeleton.zip").readBytes(), saved.readBytes())
        assertEquals(app.getString(R.string.saved), ShadowToast.getTextOfLatestToast())
        val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertEquals(1, shadowOf(notifications).allNotifications.size)
    }

    @Test
    fun aNonSubscriberSavesTheModAfterTheRewardedAd() {
        tapDownload()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertFalse(saved.exists())
        // The positive button plays the rewarded ad; the stub earns the reward inside show, and
        // idle lets posted work finish before the checks.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse("the ad is shown and dropped", AdsProvider.isRewardedLoaded())
        assertTrue(saved.exists())
    }

    @Test
    fun withoutAnAdYetTheOverlayWaitsThenOffersTheAd() {
        AdLoads.failWith = 3
        // The first load fails and the flag is reset before the tap, so a later load succeeds and
        // the dialog appears within the three idled seconds.
        val screen = tapDownload { AdLoads.failWith = null }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.constraintForProgress).visibility)
        idle(3)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.constraintForProgress).visibility)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun aNetworkErrorSaysSoLoadsAgainAndSavesNothing() {
        AdLoads.failWith = AdRequest.ERROR_CODE_NETWORK_ERROR
        tapDownload { AdLoads.failWith = null }
        // On a network failure the toast shows, and since failWith was reset, the new load the
        // screen starts succeeds during idle.
        assertEquals(app.getString(R.string.toast_internet_error), ShadowToast.getTextOfLatestToast())
        idle()
        assertTrue("a new load was made", AdsProvider.isRewardedLoaded())
        assertFalse(saved.exists())
    }

    @Test
    fun withoutThePermissionItIsAskedForAndARefusalSavesNothing() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        SplashActivity.setSubscribed(true)
        val screen = tapDownload()
        val request = shadowOf(screen).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions)
        // Robolectric only records the request, so the test answers it itself with a refusal.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(app.getString(R.string.permission_error), ShadowToast.getTextOfLatestToast())
        assertFalse(saved.exists())
    }
}
