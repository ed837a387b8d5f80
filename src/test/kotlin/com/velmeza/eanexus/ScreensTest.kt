/*
 * Covers three screens under Robolectric. PermissionActivity must send the user to the
 * overlay-permission settings and move on once the permission is granted. ProfileActivity's theme
 * picker must save a theme that HelpActivity then uses, and LoginActivity must reject an empty
 * email. ShadowSettings fakes the overlay permission, and tearDown resets it to false so the
 * static flag never carries over into another test. The theme checks compare against ThemeHelper's
 * own themes map rather than fixed colors.
 */
package com.velmeza.eanexus

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.velmeza.eanexus.utils.ThemeHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

/** J2 permission screen, J15 theme picker, J4's login screen (its form check only). */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    @After
    fun tearDown() = ShadowSettings.setCanDrawOverlays(false)

    @Test
    fun permissionScreenOpensOverlaySettingsThenMovesOnToWelcomeOnceGranted() {
        // Starting without the permission must keep the screen from moving on, as the next
        // assertion checks.
        ShadowSettings.setCanDrawOverlays(false)
        val controller = Robolectric.buildActivity(PermissionActivity::class.java).setup()
        val activity = controller.get()
        val shadow = shadowOf(activity)
        assertEquals(null, shadow.nextStartedActivity)

        activity.findViewById<CardView>(R.id.btnAllowDrawOnTop).performClick()
        val settings = shadow.nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.action)
        // The settings intent targets this app's own package through a package: URI.
        assertEquals(Uri.parse("package:com.velmeza.eanexus"), settings.data)

        // Back from the system settings with the permission granted.
        ShadowSettings.setCanDrawOverlays(true)
        // Pausing and then resuming replays the return from settings, and the screen must see the
        // granted permission on resume, start WelcomeActivity and finish.
        controller.pause().resume()
        assertEquals(WelcomeActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pickedThemeIsShownSavedAndUsedByLaterScreens() {
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        // Nothing saved yet: the default "red" is checked.
        assertEquals(View.VISIBLE, profile.findViewById<ImageView>(R.id.checkRed).visibility)

        // Tapping a colour card moves the checkmark and renames the theme; the save button then
        // stores the theme and finishes the screen.
        profile.findViewById<CardView>(R.id.colorTurquoise).performClick()
        assertEquals(View.VISIBLE, profile.findViewById<ImageView>(R.id.checkTurquoise).visibility)
        assertEquals(View.GONE, profile.findViewById<ImageView>(R.id.checkRed).visibility)
        assertEquals("Turquoise Wave", profile.findViewById<TextView>(R.id.tvThemeName).text.toString())

        profile.findViewById<CardView>(R.id.btnSaveTheme).performClick()
        assertTrue(profile.isFinishing)

        val help = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        // The top bar's background must be a ColorDrawable; the cast fails the test otherwise.
        val topBar = help.findViewById<View>(R.id.topBar).background as ColorDrawable
        // HelpActivity must paint its top bar with the saved theme's card background colour,
        // parsed from that theme's colour string.
        assertEquals(Color.parseColor(ThemeHelper.themes.getValue("turquoise").cardBackgroundColor), topBar.color)
        assertEquals(ThemeHelper.themes.getValue("turquoise"), ThemeHelper.getSavedTheme(RuntimeEnvironment.getApplication()))
    }

    @Test
    fun loginScreenInflatesAndRefusesAnEmptyEmail() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java, Intent()).setup().get()
        // The content frame's first child is the inflated layout root, which must be a ScrollView.
        val root = activity.findViewById<View>(android.R.id.content).let { (it as android.view.ViewGroup).getChildAt(0) }
        assertTrue(root is ScrollView)

        activity.findViewById<MaterialButton>(R.id.login_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val email = activity.findViewById<TextInputEditText>(R.id.email_input)
        assertEquals("Valid email is required", email.error?.toString())
        // The login must stop at the form check and start no activity.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }
}
