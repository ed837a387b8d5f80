/*
 * Runs as an accessibility service that, once connected, narrows its own event subscription to
 * notification and window events from the two MetaTrader packages and logs what it receives. Only
 * notification events are examined further: their source package is checked and their text is
 * joined and logged, while window events are just logged by package. The companion's instance
 * field is set in onServiceConnected and cleared in onDestroy, which lets isServiceRunning report
 * whether the system currently has the service connected.
 */
package com.velmeza.eanexus

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.AccessibilityServiceInfo
import android.util.Log
import android.view.accessibility.AccessibilityEvent

class TradingAccessibilityService : AccessibilityService() {

    private val TAG = "TradingAccessibilityService"
    
    companion object {
        /**
         * Null before onServiceConnected and again after onDestroy, so a non-null value marks a
         * live connection.
         */
        private var instance: TradingAccessibilityService? = null
        
        fun isServiceRunning(): Boolean {
            return instance != null
        }
    }

    override fun onServiceConnected() {
        super.onServiceConnected()
        instance = this
        Log.d(TAG, "✅ Accessibility Service Connected")

        // Applied at runtime through setServiceInfo; notificationTimeout of 100 sets the minimum
        // gap in milliseconds between two dispatched events of the same type.
        val info = AccessibilityServiceInfo().apply {
            eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED or
                         AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED or
                         AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED
            feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC
            packageNames = arrayOf("com.metaquotes.metatrader4", "com.metaquotes.metatrader5")
            notificationTimeout = 100
            flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS or 
                    AccessibilityServiceInfo.FLAG_REPORT_VIEW_IDS or
                    AccessibilityServiceInfo.FLAG_RETRIEVE_INTERACTIVE_WINDOWS
        }
        setServiceInfo(info)
        Log.d(TAG, "Service configured for MT4/MT5 monitoring")
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        // A null event is ignored, and the else branch logs any type outside the three subscribed
        // ones.
        event?.let {
            when (it.eventType) {
                AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED -> {
                    handleNotificationEvent(it)
                }
                AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED -> {
                    Log.d(TAG, "Window changed: ${it.packageName}")
                }
                AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED -> {
                    Log.d(TAG, "Content changed: ${it.packageName}")
                }
                else -> {
                    Log.d(TAG, "Other event type: ${it.eventType}")
                }
            }
        }
    }

    private fun handleNotificationEvent(event: AccessibilityEvent) {
        try {
            // A null package becomes an empty string, which fails both contains checks and takes
            // the not-MetaTrader branch.
            val packageName = event.packageName?.toString() ?: ""
            Log.d(TAG, "📢 Notification from: $packageName")
            
            // Matching by substring accepts any package name containing metatrader4 or
            // metatrader5, not only the two exact names listed in packageNames.
            if (packageName.contains("metatrader4") || packageName.contains("metatrader5")) {
                Log.d(TAG, "✅ MetaTrader notification detected!")
                // Every text entry of the event is joined with single spaces; a null list yields
                // an empty string.
                val notificationText = event.text?.joinToString(" ") ?: ""
                Log.d(TAG, "Notification text: $notificationText")
            } else {
                Log.d(TAG, "❌ Notification not from MetaTrader")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error handling notification: ${e.message}", e)
        }
    }

    override fun onInterrupt() {
        Log.d(TAG, "⚠️ Accessibility Service Interrupted")
    }

    override fun onDestroy() {
        super.onDestroy()
        instance = null
        Log.d(TAG, "❌ Accessibility Service Destroyed")
    }
}
