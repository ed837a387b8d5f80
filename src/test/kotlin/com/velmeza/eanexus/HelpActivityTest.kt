/*
 * Clicks each contact row of HelpActivity and checks the intent it starts. It then toggles the
 * install-video card and checks its visibility, the button label and the page loaded into the
 * WebView.
 */
package com.velmeza.eanexus

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** J16: the help screen's contact rows and install-video toggle. */
@RunWith(RobolectricTestRunner::class)
class HelpActivityTest {

    @Test
    fun contactRowsAndVideoToggle() {
        val help = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        // One shadow serves both rows; nextStartedActivity hands back started intents in order,
        // one per call.
        val started = shadowOf(help)

        help.findViewById<View>(R.id.layoutEmail).performClick()
        val chooser = started.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:support@helpdesk.example", mail.dataString)

        help.findViewById<View>(R.id.layoutTelegram).performClick()
        val telegram = started.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, telegram.action)
        assertEquals("tg://resolve?domain=helpdesk_support", telegram.dataString)

        val toggle = help.findViewById<View>(R.id.btnViewInstallGuide)
        val video = help.findViewById<View>(R.id.videoCard)
        val label = help.findViewById<TextView>(R.id.tvButtonText)
        // The video card starts hidden.
        assertEquals(View.GONE, video.visibility)
        // The first click shows the card and relabels the button.
        toggle.performClick()
        assertEquals(View.VISIBLE, video.visibility)
        assertEquals("Hide Video", label.text.toString())
        // The player page reaches the WebView whole, "#" and all.
        val page = shadowOf(help.findViewById<WebView>(R.id.webViewVideo)).lastLoadDataWithBaseURL.data
        assertTrue(page.contains("background:#000;") && page.contains("youtube.com/embed/"))
        toggle.performClick()
        // The hide is checked only after 500 ms of looper time, which lets any delayed step of the
        // hide finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(View.GONE, video.visibility)
        assertEquals("View How to Install", label.text.toString())
    }
}
