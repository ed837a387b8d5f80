/*
 * Drives SplashActivity under Robolectric and checks which activity it starts once its delay has
 * run out, given the overlay setting, the login flags in EA_NEXUS_PREFS and the license
 * LicenseValidator holds. Each route call builds a fresh splash, so it sees whatever prefs and
 * shadow settings were set just before it. Within one test, later routes see earlier edits, so the
 * order of steps matters.
 */
package com.velmeza.eanexus

import android.content.Context
import android.os.Looper
import com.velmeza.eanexus.utils.LicenseValidator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import java.time.Duration

/** J1: the LAUNCHER splash routes after its 2 s delay. */
@RunWith(RobolectricTestRunner::class)
class SplashRoutingTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The file the splash is expected to read. Writing here before route() decides what it sees.
     */
    private val prefs = app.getSharedPreferences("EA_NEXUS_PREFS", Context.MODE_PRIVATE)

    /** Runs the splash and returns the activity it starts once the delay has passed. */
    private fun route(): String {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // 1900 ms is still short of the 2 s delay, so nothing may have started yet. The next 200
        // ms moves the fake clock to 2100 ms, past the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertNull(shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // If nothing was started, nextStartedActivity is null and the test fails here with a
        // NullPointerException rather than an assertion message.
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    @Test
    fun notLoggedIn_goesToPermissionUntilOverlayGranted() {
        assertEquals(PermissionActivity::class.java.name, route())
        // With overlays not granted, the first route leads to PermissionActivity. Granting them
        // lets the same logged-out state reach WelcomeActivity.
        ShadowSettings.setCanDrawOverlays(true)
        assertEquals(WelcomeActivity::class.java.name, route())
    }

    @Test
    fun loggedIn_needsMatchingActiveLicense() {
        // Stored as after a successful activation.
        prefs.edit().putBoolean("is_logged_in", true).putBoolean("email_activated", true)
            .putString("license_key", "KEY-1").apply()
        // The validator now holds KEY-1 too, so it matches the key in EA_NEXUS_PREFS. Overlays
        // were never granted in this test, so reaching MainActivity shows this path skips that
        // check.
        LicenseValidator(app).saveLicense("KEY-1")
        assertEquals(MainActivity::class.java.name, route())

        // Another license is active: the login is cleared and Welcome follows (no overlay check).
        LicenseValidator(app).setActiveLicense("KEY-2")
        assertEquals(WelcomeActivity::class.java.name, route())
        // The defaults true and null make these checks fail if the keys were left as stored, so
        // they show the splash cleared them.
        assertFalse(prefs.getBoolean("is_logged_in", true))
        assertFalse(prefs.getBoolean("email_activated", true))
        assertNull(prefs.getString("license_key", null))
    }
}
