/*
 * Checks TradingAccessibilityService from both the manifest side and at run time. The package
 * manager must resolve exactly one accessibility service in the app, guarded by
 * BIND_ACCESSIBILITY_SERVICE and configured for notification-state events from the package the
 * test names. The static isServiceRunning flag must follow onServiceConnected and destruction.
 * Event handling is checked only through what the service logs under its class tag.
 */
package com.velmeza.eanexus

import android.Manifest
import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Intent
import android.content.pm.PackageManager
import android.view.accessibility.AccessibilityEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** J18: the MetaTrader notification monitor, as the manifest declares it. */
@RunWith(RobolectricTestRunner::class)
class TradingAccessibilityServiceTest {

    @Test
    fun declaredConnectsAndRecognisesMetaTraderNotifications() {
        val app = RuntimeEnvironment.getApplication()
        // Querying with the accessibility action, limited to this package, finds the services the
        // manifest declares. single() fails if there is none or more than one.
        val resolved = app.packageManager.queryIntentServices(
            Intent("android.accessibilityservice.AccessibilityService").setPackage(app.packageName),
            PackageManager.GET_META_DATA
        ).single()
        assertEquals(TradingAccessibilityService::class.java.name, resolved.serviceInfo.name)
        // Android binds an accessibility service only if it requires this permission.
        assertEquals(Manifest.permission.BIND_ACCESSIBILITY_SERVICE, resolved.serviceInfo.permission)
        // The system reads the service's configuration from its meta-data
        val info = AccessibilityServiceInfo(resolved, app)
        // packageNames is null when the configuration names no packages, so this line also fails
        // if the package filter is absent.
        assertTrue("com.metaquotes.metatrader5" in info.packageNames)
        // eventTypes is a bit mask, so the test checks that the notification-state bit is among
        // those set.
        assertTrue(info.eventTypes and AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED != 0)

        val controller = Robolectric.buildService(TradingAccessibilityService::class.java).create()
        // Building and creating the service does not by itself mark it running.
        assertFalse(TradingAccessibilityService.isServiceRunning())
        // The system calls onServiceConnected once the user has enabled the service
        TradingAccessibilityService::class.java.getDeclaredMethod("onServiceConnected")
            .apply { isAccessible = true }.invoke(controller.get())
        // onServiceConnected is protected, hence the reflective call. After it, the static flag
        // reports running.
        assertTrue(TradingAccessibilityService.isServiceRunning())

        // Clearing first keeps earlier log lines out of the checks below.
        ShadowLog.clear()
        // A notification-state event from the watched package with one text item. The service is
        // expected to log both a detection line and that text.
        controller.get().onAccessibilityEvent(
            AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED).apply {
                packageName = "com.metaquotes.metatrader5"
                text.add("Order filled")
            })
        val logs = ShadowLog.getLogsForTag("TradingAccessibilityService").map { it.msg }
        assertTrue(logs.toString(), logs.any { it.contains("MetaTrader notification detected") })
        // An exact match, so the text must be logged as one message in exactly this form.
        assertTrue(logs.toString(), "Notification text: Order filled" in logs)

        // destroy runs the service's teardown, which must reset the static flag.
        controller.destroy()
        assertFalse(TradingAccessibilityService.isServiceRunning())
    }
}
