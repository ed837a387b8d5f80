package com.velmeza.eanexus

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Moves the paused main looper on in 10 ms steps until cond holds or about 5 s have passed, so that
 * replies from the stand-ins and work on background threads can come back to the main thread.
 */
fun idleUntil(tries: Int = 250, cond: () -> Boolean) {
    repeat(tries) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        if (cond()) return
        Thread.sleep(20)
    }
}
