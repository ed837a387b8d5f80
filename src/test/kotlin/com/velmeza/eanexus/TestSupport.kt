/*
 * Holds the pieces the Robolectric tests share for asynchronous work against local servers: a
 * polling wait on the paused main looper and a JUnit rule that owns a ShopBackendStub.
 */
package com.velmeza.eanexus

import android.os.Looper
import com.velmeza.eanexus.api.ApiService
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import stubs.ShopBackendStub
import java.io.File
import java.time.Duration

/**
 * Moves the paused main looper on in 10 ms steps until cond holds or about 5 s have passed, so that
 * replies from the stand-ins and work on background threads can come back to the main thread.
 * Returns whether cond holds.
 */
fun idleUntil(tries: Int = 250, cond: () -> Boolean): Boolean {
    // 250 tries with a 20 ms sleep each give the roughly 5 s limit. idleFor only moves the fake
    // clock, so the real sleep is what lets background threads finish.
    repeat(tries) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        if (cond()) return true
        Thread.sleep(20)
    }
    // One last check after the final sleep, so a result that lands during it still counts.
    return cond()
}

/**
 * Runs the shop-backend stand-in for one test, with the app pointed at it; afterwards the setting
 * is cleared and the stand-in stopped.
 */
class ShopStandIn(dataFile: File = File(ShopBackendStub.DATA_FILE)) : ExternalResource() {
    /**
     * The property is set when the rule is constructed, so it is in place before the test body
     * builds any activity.
     */
    private val stub = ShopBackendStub(dataFile).also { System.setProperty(ApiService.BASE_URL_PROPERTY, it.baseUrl) }
    val baseUrl get() = stub.baseUrl

    /**
     * Lets a test take the server down midway to see how callers behave with no server.
     */
    fun stop() = stub.stop()

    override fun after() {
        System.clearProperty(ApiService.BASE_URL_PROPERTY)
        stub.stop()
    }
}
