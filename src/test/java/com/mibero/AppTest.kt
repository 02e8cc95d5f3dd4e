package com.mibero

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.android.billingclient.api.PlayStore
import com.google.android.gms.ads.AdLoads
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Each test starts as a fresh install does: an unpaid user, an empty store, ads that load. */
abstract class AppTest {

    @Before
    fun freshStart() {
        // Store, ads and subscription are global objects, so each is reset here, or one test's
        // state would leak into the next.
        PlayStore.clear()
        AdLoads.failWith = null
        SplashActivity.setSubscribed(false)
    }

    protected fun idle(seconds: Long = 0) {
        // Runs what is posted to the main looper while moving its clock forward. With 0, only what
        // is already due runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    }

    /** Opens the screen as the app does, with the mod in its intent, and lets its loads come in. */
    protected fun <T : Activity> open(screen: Class<T>, mod: String? = null): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), screen).putExtra(CURRENT_MOD_KEY, mod)
        // setup() takes the screen through create, start and resume, and idle() then delivers the
        // loads it posted.
        return Robolectric.buildActivity(screen, intent).setup().get().also { idle() }
    }

    /** Checks that the screen opened [screen] next, with [mod], and returns that intent. */
    protected fun Activity.assertOpened(screen: Class<*>, mod: String? = null): Intent {
        val next = shadowOf(this).nextStartedActivity
        assertEquals(screen.name, next?.component?.className)
        // A screen that started nothing already fails the class-name check above, before next is
        // read here.
        assertEquals(mod, next.getStringExtra(CURRENT_MOD_KEY))
        return next
    }
}
