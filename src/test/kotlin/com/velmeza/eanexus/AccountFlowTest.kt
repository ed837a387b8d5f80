package com.velmeza.eanexus

import android.app.Activity
import android.content.Context
import android.widget.EditText
import com.velmeza.eanexus.api.ApiService
import com.velmeza.eanexus.api.RegisterRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J4 login and J5 register against the shop stand-in's sign-in. */
@RunWith(RobolectricTestRunner::class)
class AccountFlowTest {
    private val app = RuntimeEnvironment.getApplication()
    @get:Rule
    val shop = ShopStandIn()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Clicks the button and returns the toast or next activity it leads to. */
    private fun submit(a: Activity, button: Int): Any? {
        // Clearing earlier toasts keeps a leftover message from being taken as this click's
        // answer.
        ShadowToast.reset()
        a.findViewById<android.view.View>(button).performClick()
        var result: Any? = null
        idleUntil {
            // A started activity wins over a toast. nextStartedActivity also removes the intent it
            // returns, so the caller receives it only once.
            result = shadowOf(a).nextStartedActivity ?: ShadowToast.getTextOfLatestToast()
            result != null
        }
        return result
    }

    @Test
    fun login_registeredUserReachesSubscription_wrongPasswordGets401Message() {
        // The first user is created directly through the API, synchronously, so the login screen
        // has a known account to accept.
        ApiService.create(app).registerUser(
            RegisterRequest("Ann", "ann@example.com", "secret123", null, "YOUR_API_KEY")).execute()

        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        a.type(R.id.email_input, "ann@example.com")
        a.type(R.id.password_input, "secret123")
        val next = submit(a, R.id.login_button) as android.content.Intent
        assertEquals(SubscriptionActivity::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("userId", 0))
        assertEquals("1", app.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE).getString("user_id", null))

        val b = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        b.type(R.id.email_input, "ann@example.com")
        b.type(R.id.password_input, "wrong-pass")
        assertEquals("Invalid email or password. Please try again.", submit(b, R.id.login_button))
    }

    @Test
    fun register_shortPasswordRefused_newUserReachesSubscription_knownEmailGets409Message() {
        val a = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        a.type(R.id.name_input, "Ben")
        a.type(R.id.email_input, "ben@example.com")
        // Seven characters fail the length check before any request is made, so the field shows an
        // error and nothing starts, without idling the looper.
        a.type(R.id.password_input, "1234567")
        a.findViewById<android.view.View>(R.id.register_button).performClick()
        assertEquals("Password must be at least 8 characters", a.findViewById<EditText>(R.id.password_input).error?.toString())
        assertNull(shadowOf(a).nextStartedActivity)

        a.type(R.id.password_input, "12345678")
        val next = submit(a, R.id.register_button) as android.content.Intent
        assertEquals(SubscriptionActivity::class.java.name, next.component!!.className)

        val b = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        b.type(R.id.name_input, "Ben")
        b.type(R.id.email_input, "ben@example.com")
        b.type(R.id.password_input, "12345678")
        assertEquals("This email is already registered. Please use a different email.", submit(b, R.id.register_button))
    }
}
