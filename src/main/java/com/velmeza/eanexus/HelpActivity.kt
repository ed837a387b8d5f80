/*
 * Drives the help screen: applies the theme, wires the back button, fills in support contact rows
 * that hand off to an email or Telegram app, and shows an install-guide video either inline in a
 * WebView or in an external app. isVideoVisible is the only state and flips on every tap of the
 * guide button; the embedded player is loaded each time it is shown and blanked when hidden and
 * when the activity is destroyed.
 */
package com.velmeza.eanexus

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.velmeza.eanexus.utils.ThemeHelper

class HelpActivity : AppCompatActivity() {

    /**
     * True while the video card is shown or fading in; it flips at the start of each toggle, not
     * when the animation ends.
     */
    private var isVideoVisible = false
    private val youtubeVideoId = "ornTYUNLyD4"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)

        applyTheme()
        setupBackButton()
        setupContactInfo()
        setupVideoButtons()
    }

    private fun applyTheme() {
        ThemeHelper.applyThemeToActivity(this, findViewById(R.id.helpRoot))
        ThemeHelper.applyThemeToBottomNav(this, findViewById(R.id.topBar))
    }

    private fun setupBackButton() {
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            finish()
        }
    }

    /**
     * The displayed address and handle are the same literals passed to the email and Telegram
     * handlers, so a change must be made in both places.
     */
    private fun setupContactInfo() {
        // Set contact information
        findViewById<TextView>(R.id.tvMentorName).text = "EA Nexus Support Team"
        findViewById<TextView>(R.id.tvContactEmail).text = "support@helpdesk.example"
        findViewById<TextView>(R.id.tvContactTelegram).text = "@helpdesk_support"

        // Email button
        findViewById<View>(R.id.layoutEmail).setOnClickListener {
            sendEmail("support@helpdesk.example")
            animateClick(it)
        }

        // Telegram button
        findViewById<View>(R.id.layoutTelegram).setOnClickListener {
            openTelegram("@helpdesk_support")
            animateClick(it)
        }
    }

    private fun setupVideoButtons() {
        // View Install Guide button - toggles embedded video
        findViewById<CardView>(R.id.btnViewInstallGuide).setOnClickListener {
            toggleVideoPreview()
            animateButtonClick(it)
        }

        // Open in YouTube button - opens external app/browser
        findViewById<CardView>(R.id.btnOpenYouTube).setOnClickListener {
            openYouTube()
            animateButtonClick(it)
        }
    }

    private fun toggleVideoPreview() {
        val videoCard = findViewById<CardView>(R.id.videoCard)
        val webView = findViewById<WebView>(R.id.webViewVideo)
        val buttonText = findViewById<TextView>(R.id.tvButtonText)

        // Each show reloads the player because hiding replaces its page with a blank one.
        if (!isVideoVisible) {
            // Show video
            videoCard.visibility = View.VISIBLE
            buttonText.text = "Hide Video"

            // Load YouTube video in embedded player
            loadYouTubeVideo(webView, youtubeVideoId)

            // Animate in
            videoCard.alpha = 0f
            // The card starts 50 pixels higher and transparent, then slides down and fades in over
            // 300 ms; hiding runs the same motion in reverse.
            videoCard.translationY = -50f
            videoCard.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(300)
                .start()

            isVideoVisible = true
        } else {
            // Hide video
            buttonText.text = "View How to Install"

            videoCard.animate()
                .alpha(0f)
                .translationY(-50f)
                .setDuration(300)
                .withEndAction {
                    // Visibility is set to GONE only after the fade-out, so the card stays in the
                    // layout until the animation finishes.
                    videoCard.visibility = View.GONE
                    webView.loadUrl("about:blank")  // Stop video when hidden
                }
                .start()

            isVideoVisible = false
        }
    }

    private fun loadYouTubeVideo(webView: WebView, videoId: String) {
        // The iframe fills the WebView, and autoplay=0 keeps the embedded player from starting
        // until the user taps it.
        val html = """
            <html>
            <body style="margin:0;padding:0;background:#000;">
                <iframe 
                    width="100%" 
                    height="100%" 
                    src="https://www.youtube.com/embed/$videoId?autoplay=0&rel=0&modestbranding=1" 
                    frameborder="0" 
                    allow="accelerometer; autoplay; clipboard-write; encrypted-media; gyroscope; picture-in-picture" 
                    allowfullscreen>
                </iframe>
            </body>
            </html>
        """.trimIndent()

        webView.settings.apply {
            // The embedded player page runs scripts, so JavaScript must be enabled for it to work.
            javaScriptEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
        }

        // loadData would read the page as a URL and cut it at the first '#' ("#000" above).
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
    }

    private fun openYouTube() {
        try {
            // Try YouTube app first
            val appIntent = Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:$youtubeVideoId"))
            appIntent.putExtra("force_fullscreen", true)
            startActivity(appIntent)
        } catch (e: Exception) {
            // If YouTube app not installed, open in browser
            val browserIntent = Intent(Intent.ACTION_VIEW,
                Uri.parse("https://youtu.be/$youtubeVideoId"))
            startActivity(browserIntent)
        }
    }

    private fun sendEmail(email: String) {
        try {
            // ACTION_SENDTO with a mailto URI limits the choice to email apps; if none can take
            // it, the exception is caught and a toast is shown.
            val intent = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse("mailto:$email")
                putExtra(Intent.EXTRA_SUBJECT, "Support Request - EA Nexus")
                putExtra(Intent.EXTRA_TEXT, "Hello EA Nexus Support,\n\nI need help with...")
            }
            startActivity(Intent.createChooser(intent, "Send Email"))
        } catch (e: Exception) {
            Toast.makeText(this, "No email app found", Toast.LENGTH_SHORT).show()
        }
    }

    private fun openTelegram(username: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=${username.replace("@", "")}"))
            startActivity(intent)
        } catch (e: Exception) {
            try {
                val webIntent = Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://t.me/${username.replace("@", "")}"))
                startActivity(webIntent)
            } catch (e: Exception) {
                Toast.makeText(this, "Cannot open Telegram", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun animateButtonClick(view: View) {
        // Press feedback: shrinks to 95% in 100 ms, then returns to full size in another 100 ms,
        // for about 200 ms in all.
        view.animate()
            .scaleX(0.95f)
            .scaleY(0.95f)
            .setDuration(100)
            .withEndAction {
                view.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(100)
                    .start()
            }
            .start()
    }

    private fun animateClick(view: View) {
        // Same press motion as animateButtonClick, but a lighter 98% shrink, used for the contact
        // rows.
        view.animate()
            .scaleX(0.98f)
            .scaleY(0.98f)
            .setDuration(100)
            .withEndAction {
                view.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(100)
                    .start()
            }
            .start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clean up WebView
        findViewById<WebView>(R.id.webViewVideo)?.apply {
            loadUrl("about:blank")
            destroy()
        }
    }
}
