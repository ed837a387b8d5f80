/*
 * The app's start, as its Android host (Robolectric) runs it: starts the shop-backend stand-in and
 * points the app at it, launches the manifest's LAUNCHER activity, lets the splash pass, follows
 * each activity that gets started, prints each screen's name and saves a PNG of it under
 * target/screens/. Run it with the README's start command.
 */
package com.velmeza.eanexus

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.velmeza.eanexus.api.ApiService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.ShopBackendStub
import java.io.File
import java.time.Duration

/**
 * NATIVE graphics mode makes view.draw render real pixels, so the saved PNGs show the screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val shop = ShopBackendStub()
        System.setProperty(ApiService.BASE_URL_PROPERTY, shop.baseUrl)
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val shown = mutableSetOf<String>()
        // add returns false for a class already seen, so a screen that routes back to an earlier
        // one ends the walk instead of looping. shown.size then numbers the files 1, 2, 3 in visit
        // order.
        while (intent != null && shown.add(intent.component!!.className)) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<out Activity>
            // setup drives the activity through create, start and resume and makes it visible
            // before it is drawn.
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            val name = type.simpleName
            println("Screen: $name")
            save(activity, File("target/screens/${shown.size}-$name.png"))
            // The splash waits 2 s before it routes; other screens may wait for the stand-in.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
            // Only the first activity this screen started is followed; null ends the loop.
            intent = shadowOf(activity).nextStartedActivity
        }
        // This is reached only when no step above throws.
        shop.stop()
    }

    private fun save(activity: Activity, file: File) {
        val view = activity.window.decorView
        // createBitmap refuses a zero width or height, which a decor view not yet laid out can
        // have, so each side is at least 1.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile!!.mkdirs()
        // PNG is lossless, so the quality argument has no effect; use closes the stream even if
        // compress throws.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${file.path}")
    }
}
