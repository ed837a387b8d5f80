/*
 * Reads a saved theme key from shared preferences, resolves it to one of the fixed palettes in
 * themes, and applies that palette's hex color strings to views: root backgrounds, cards, text,
 * bottom navigation, and a family of linear and radial "smoke glow" drawables. Each method that
 * styles a view or builds a drawable reads the theme through getSavedTheme on every call, so
 * nothing is cached; after saveTheme, views change only when one of these methods runs again. The
 * color helpers take and return packed ARGB ints. Every endless animation goes through
 * startOnView, which keeps a view's animators in a view tag per key, so a repeat call replaces
 * them instead of stacking them, and cancels them when the view detaches.
 */
package com.velmeza.eanexus.utils

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.velmeza.eanexus.R

/**
 * Holds no mutable fields of its own; the only per-view state is the animator arrays stored in
 * view tags by startOnView.
 */
object ThemeHelper {

    /**
     * Maps the key written by saveTheme to a palette; the key, not the display name, is what is
     * persisted. Most entries use six-digit hex strings, which Color.parseColor reads as opaque,
     * while "white" uses eight-digit strings with the alpha byte first. getSavedTheme falls back
     * to "red", so that entry must stay in the map.
     */
    val themes = mapOf(
        "red" to AppTheme("Crimson Fire", "#FF0A54", "#FF1744", "#0A0A0A", "#330011", "#0A0A0A", "#2D1B1F", "#FFFFFF", "#FFB3C1", "#FF4D7D"),
        "blue" to AppTheme("Ocean Deep", "#00B4FF", "#0091FF", "#0A0A0A", "#002B4D", "#0A0A0A", "#1A2A3D", "#FFFFFF", "#7DD3FC", "#38BDF8"),
        "cyan" to AppTheme("Neon Cyan", "#00FFFF", "#00E5FF", "#0A0A0A", "#003D4D", "#0A0A0A", "#1A3A42", "#FFFFFF", "#67E8F9", "#22D3EE"),
        "green" to AppTheme("Matrix Code", "#00FF41", "#00E676", "#0A0A0A", "#003311", "#0A0A0A", "#1A3D27", "#FFFFFF", "#4ADE80", "#22C55E"),
        "purple" to AppTheme("Royal Purple", "#D946EF", "#A855F7", "#0A0A0A", "#2D0A4D", "#0A0A0A", "#2D1B42", "#FFFFFF", "#E9D5FF", "#F0ABFC"),
        "orange" to AppTheme("Sunset Blaze", "#FF6A00", "#FF5722", "#0A0A0A", "#4D1F00", "#0A0A0A", "#3D2617", "#FFFFFF", "#FDBA74", "#FB923C"),
        "pink" to AppTheme("Hot Pink", "#FF0080", "#FF1493", "#0A0A0A", "#4D0026", "#0A0A0A", "#3D1A2D", "#FFFFFF", "#F9A8D4", "#F472B6"),
        "yellow" to AppTheme("Golden Hour", "#FFD600", "#FFC400", "#0A0A0A", "#4D3D00", "#0A0A0A", "#3D3317", "#FFFFFF", "#FEF08A", "#FACC15"),
        "lime" to AppTheme("Electric Lime", "#CCFF00", "#AEEA00", "#0A0A0A", "#334D00", "#0A0A0A", "#2D3D17", "#FFFFFF", "#D9F99D", "#BEF264"),
        "deepred" to AppTheme("Deep Crimson", "#EF4444", "#DC2626", "#0A0A0A", "#4D0000", "#0A0A0A", "#3D1717", "#FFFFFF", "#FCA5A5", "#F87171"),
        "silver" to AppTheme("Silver Chrome", "#E5E5E5", "#D4D4D4", "#0A0A0A", "#262626", "#0A0A0A", "#2D2D2D", "#FFFFFF", "#F5F5F5", "#FAFAFA"),
        "gold" to AppTheme("Golden Palace", "#FFD700", "#FFA500", "#0A0A0A", "#4D3300", "#0A0A0A", "#3D2F17", "#FFFFFF", "#FDE047", "#FBBF24"),
        "neongreen" to AppTheme("Neon Green", "#00FF11", "#00E676", "#0A0A0A", "#002200", "#0A0A0A", "#1A2D17", "#FFFFFF", "#B2FF59", "#76FF03"),
        "purered" to AppTheme("Pure Red", "#FF0000", "#D50000", "#0A0A0A", "#330000", "#0A0A0A", "#2D1B1B", "#FFFFFF", "#FF8A80", "#FF1744"),
        "pureblue" to AppTheme("Pure Blue", "#0000FF", "#0000CC", "#0A0A0A", "#000033", "#0A0A0A", "#1B1B2D", "#FFFFFF", "#82B1FF", "#2979FF"),
        "black" to AppTheme("Obsidian", "#E6E6E6", "#B0B0B0", "#0A0A0A", "#000000", "#101010", "#161616", "#F5F5F5", "#9E9E9E", "#FFFFFF"),

        "magenta" to AppTheme("Vivid Magenta", "#FF00FF", "#C800C8", "#0A0A0A", "#330033", "#0A0A0A", "#2D1B2D", "#FFFFFF", "#FF80FF", "#FF33FF"),
        "coral" to AppTheme("Coral Reef", "#FF7F50", "#FF6B40", "#0A0A0A", "#4D2600", "#0A0A0A", "#3D2617", "#FFFFFF", "#FF9E80", "#FF8A65"),
        "turquoise" to AppTheme("Turquoise Wave", "#40E0D0", "#20B2AA", "#0A0A0A", "#003D3D", "#0A0A0A", "#1A3A3A", "#FFFFFF", "#80FFF5", "#4DD0E1"),

        "white" to AppTheme("Magnta Purple", "#FF8B36CF", "#FFA855E3", "#FF0A0A0A", "#FF0A0A0A", "#FF0A0A0A", "#FF1A1A1A", "#FFFFFFFF", "#FFCCCCCC", "#FF8B36CF"),

        )

    /**
     * Falls back to "red" in two cases: when nothing is stored, and when the stored key matches no
     * entry. A stale or removed key therefore still yields a palette, and the non-null assertion
     * holds only while themes contains "red".
     */
    fun getSavedTheme(context: Context): AppTheme {
        val prefs = context.getSharedPreferences("AppTheme", Context.MODE_PRIVATE)
        val themeKey = prefs.getString("theme_key", "red") ?: "red"
        return themes[themeKey] ?: themes["red"]!!
    }

    /**
     * Stores the key without checking it against themes; an unknown key is kept but read back as
     * the red palette. apply() updates the in-memory preferences at once and writes to disk later,
     * so a getSavedTheme call made right after already sees the new key.
     */
    fun saveTheme(context: Context, themeKey: String) {
        context.getSharedPreferences("AppTheme", Context.MODE_PRIVATE)
            .edit()
            .putString("theme_key", themeKey)
            .apply()
    }
    /**
     * Only a ConstraintLayout root gets the top-to-bottom gradient; any other root view is left
     * untouched, with no error.
     */
    fun applyThemeToActivity(context: Context, rootView: View) {
        val theme = getSavedTheme(context)

        // Apply background gradient to the ConstraintLayout
        if (rootView is androidx.constraintlayout.widget.ConstraintLayout) {
            val gradient = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(
                    Color.parseColor(theme.backgroundGradientStart),
                    Color.parseColor(theme.backgroundGradientEnd)
                )
            )
            rootView.background = gradient
        }
    }

    /**
     * isPrimary chooses between the primary color and the card-background color, so a call without
     * the flag fills the card with the strong theme color.
     */
    fun applyThemeToCard(context: Context, card: androidx.cardview.widget.CardView, isPrimary: Boolean = true) {
        val theme = getSavedTheme(context)
        card.setCardBackgroundColor(
            Color.parseColor(
                if (isPrimary) theme.primaryColor else theme.cardBackgroundColor
            )
        )
    }

    /**
     * Gives the same result as applyThemeToCard with isPrimary true.
     */
    fun applyThemeToButton(context: Context, button: androidx.cardview.widget.CardView) {
        val theme = getSavedTheme(context)
        button.setCardBackgroundColor(Color.parseColor(theme.primaryColor))
    }

    /**
     * Plain background fill only; applyThemeToBottomNavigation also tints the items.
     */
    fun applyThemeToBottomNav(context: Context, navBar: View) {
        val theme = getSavedTheme(context)
        navBar.setBackgroundColor(Color.parseColor(theme.cardBackgroundColor))
    }

    /**
     * Checked items take the primary color and unchecked ones the secondary text color, for icons
     * and labels alike. The press ripple is the primary color at alpha 0.2, which adjustColorAlpha
     * turns into 51 of 255, replacing whatever alpha the color had.
     */
    fun applyThemeToBottomNavigation(context: Context, bottomNav: com.google.android.material.bottomnavigation.BottomNavigationView) {
        val theme = getSavedTheme(context)

        // Set background color
        bottomNav.setBackgroundColor(Color.parseColor(theme.cardBackgroundColor))

        // Create color states for items
        val iconColorStateList = android.content.res.ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked)
            ),
            intArrayOf(
                Color.parseColor(theme.primaryColor),  // Checked - primary theme color
                Color.parseColor(theme.textSecondaryColor)  // Unchecked - secondary text color
            )
        )

        // ColorStateList uses the first state set that matches, so the checked entry must stay
        // before the unchecked one; -state_checked matches any state without checked. The icon
        // list above is built the same way as a separate object.
        val textColorStateList = android.content.res.ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked)
            ),
            intArrayOf(
                Color.parseColor(theme.primaryColor),  // Checked - primary theme color
                Color.parseColor(theme.textSecondaryColor)  // Unchecked - secondary text color
            )
        )

        // Apply colors
        bottomNav.itemIconTintList = iconColorStateList
        bottomNav.itemTextColor = textColorStateList

        // Set item background (ripple effect)
        bottomNav.itemRippleColor = android.content.res.ColorStateList.valueOf(
            adjustColorAlpha(Color.parseColor(theme.primaryColor), 0.2f)
        )
    }

    /**
     * BOTTOM_TOP puts the opaque card color at the bottom edge and the primary color at alpha 0.1
     * (25 of 255) at the top.
     */
    fun applyGradientToBottomNav(context: Context, navBar: View) {
        val theme = getSavedTheme(context)

        val gradient = GradientDrawable(
            GradientDrawable.Orientation.BOTTOM_TOP,
            intArrayOf(
                Color.parseColor(theme.cardBackgroundColor),
                adjustColorAlpha(Color.parseColor(theme.primaryColor), 0.1f)
            )
        )

        navBar.background = gradient
    }

    /**
     * Matching on colorType is exact and case-sensitive, so "Primary" falls through to the else
     * branch.
     */
    fun getThemeColor(context: Context, colorType: String): Int {
        val theme = getSavedTheme(context)
        // Any unrecognised type returns primaryColor. The gradient colors cannot be read through this.
        return when (colorType) {
            "primary" -> Color.parseColor(theme.primaryColor)
            "secondary" -> Color.parseColor(theme.secondaryColor)
            "accent" -> Color.parseColor(theme.accentColor)
            "text_primary" -> Color.parseColor(theme.textPrimaryColor)
            "text_secondary" -> Color.parseColor(theme.textSecondaryColor)
            "card_background" -> Color.parseColor(theme.cardBackgroundColor)
            else -> Color.parseColor(theme.primaryColor)
        }
    }

    fun applyThemeToText(context: Context, textView: TextView, isSecondary: Boolean = false) {
        val theme = getSavedTheme(context)
        textView.setTextColor(
            Color.parseColor(
                if (isSecondary) theme.textSecondaryColor else theme.textPrimaryColor
            )
        )
    }

    /**
     * With useGradient, the card cycles through seven stops that start and end on primary, so each
     * restart has no visible jump: primary, brighter primary, accent, brighter accent, secondary,
     * brighter secondary. Without it, any earlier cycling animator on this card is cancelled
     * first, so its next frame cannot paint over the solid primary set afterwards.
     */
    fun applyGlowBorderToCard(context: Context, outerCard: CardView, useGradient: Boolean = false) {
        val theme = getSavedTheme(context)

        if (useGradient) {
            // Create a cycling color animation

            val primaryColor = Color.parseColor(theme.primaryColor)
            val accentColor = Color.parseColor(theme.accentColor)
            val secondaryColor = Color.parseColor(theme.secondaryColor)

            // Start with solid color
            outerCard.setCardBackgroundColor(primaryColor)

            // Create color animator for cycling effect
            val colors = intArrayOf(
                primaryColor,
                adjustColorBrightness(primaryColor, 1.3f),
                accentColor,
                adjustColorBrightness(accentColor, 1.2f),
                secondaryColor,
                adjustColorBrightness(secondaryColor, 1.3f),
                primaryColor
            )

            val colorAnimator = ValueAnimator.ofArgb(*colors)
            // The animator repeats forever. It replaces one that an earlier call started on this
            // card and stops when the card leaves its window.
            colorAnimator.addUpdateListener { animator ->
                val color = animator.animatedValue as Int
                outerCard.setCardBackgroundColor(color)
            }
            // The 4000 ms cover all six transitions, about 667 ms each, and the interpolator eases
            // the whole pass rather than each color pair.
            colorAnimator.duration = 4000
            colorAnimator.interpolator = AccelerateDecelerateInterpolator()
            colorAnimator.repeatCount = ValueAnimator.INFINITE
            colorAnimator.repeatMode = ValueAnimator.RESTART
            startOnView(outerCard, R.id.glow_border_animators, colorAnimator)

        } else {
            // Simple solid glow using primary color
            startOnView(outerCard, R.id.glow_border_animators)
            outerCard.setCardBackgroundColor(Color.parseColor(theme.primaryColor))
        }
    }

    /**
     * Starts endless animators on view under key: those started earlier under the same key stop,
     * and these stop when the view leaves its window, so none outlives its screen or holds it.
     * Called with none, it only stops the earlier ones.
     */
    private fun startOnView(view: View, key: Int, vararg animators: ValueAnimator) {
        (view.getTag(key) as? Array<*>)?.forEach { (it as ValueAnimator).cancel() }
        // The vararg array itself becomes the tag, so the next call under this key finds exactly
        // these animators; a call with no animators stores an empty array.
        view.setTag(key, animators)
        // Every call adds its own listener, which removes itself on the first detach. Cancelling
        // an animator that an earlier call already cancelled has no effect.
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) {
                v.removeOnAttachStateChangeListener(this)
                animators.forEach { it.cancel() }
            }
        })
        // The animators start even if the view is not yet attached; only a later detach or a later
        // call under the same key cancels them.
        animators.forEach { it.start() }
    }

    // Helper function to adjust color brightness
    fun adjustColorBrightness(color: Int, factor: Float): Int {
        // Scales each channel and caps it at 255, so a factor below 1 darkens. For example, a
        // channel of 200 with factor 1.3 gives 260, which is capped to 255. Color.rgb makes the
        // result fully opaque and drops the input's alpha.
        val red = (Color.red(color) * factor).coerceAtMost(255f).toInt()
        val green = (Color.green(color) * factor).coerceAtMost(255f).toInt()
        val blue = (Color.blue(color) * factor).coerceAtMost(255f).toInt()
        return Color.rgb(red, green, blue)
    }

    // Helper function for color alpha adjustment
    fun adjustColorAlpha(color: Int, alpha: Float): Int {
        // alpha is a 0..1 fraction mapped to 0..255, truncated and clamped: 0.2 gives 51, 0.92
        // gives 234, and 1.5 gives 255. The color's own alpha is discarded, not multiplied.
        val alphaValue = (alpha * 255).toInt().coerceIn(0, 255)
        return Color.argb(
            alphaValue,
            Color.red(color),
            Color.green(color),
            Color.blue(color)
        )
    }

    // Create diagonal gradient from the theme colors
    fun createGradientDrawable(context: Context): GradientDrawable {
        val theme = getSavedTheme(context)

        // GradientDrawable spaces the three stops evenly, so accent sits at the middle of the
        // diagonal.
        val gradient = GradientDrawable(
            GradientDrawable.Orientation.TL_BR, // Top-left to Bottom-right
            intArrayOf(
                Color.parseColor(theme.primaryColor),
                Color.parseColor(theme.accentColor),
                Color.parseColor(theme.secondaryColor)
            )
        )
        // cornerRadius is in pixels, so the rounding does not scale with screen density.
        gradient.cornerRadius = 16f
        return gradient
    }

    // Create gradient background specifically for header card
    fun createHeaderCardGradient(context: Context): GradientDrawable {
        val theme = getSavedTheme(context)

        // Accent is scaled to 80% brightness, so a channel of 200 becomes 160; the top-right
        // corner is therefore darker than the plain accent used elsewhere.
        val gradient = GradientDrawable(
            GradientDrawable.Orientation.BL_TR, // Bottom-left to Top-right diagonal
            intArrayOf(
                Color.parseColor(theme.primaryColor),
                Color.parseColor(theme.secondaryColor),
                adjustColorBrightness(Color.parseColor(theme.accentColor), 0.8f)
            )
        )
        gradient.cornerRadius = 20f
        return gradient
    }

    /**
     * Create gradient overlay for equalizer that protects text at the bottom
     */
    fun createTextOverlayGradient(context: Context): GradientDrawable {
        val theme = getSavedTheme(context)
        // Fourteen evenly spaced stops. The first five fade from an opaque, darkened card color
        // through 92%, 70%, 35% and 12% opacity, and the nine transparent ones leave the upper
        // part untouched. Stops sit at multiples of 1/13 of the height, so visible color ends at
        // 5/13, about 38%, from the bottom. darkenColor with 0.15f keeps 15% of each channel, so
        // the bottom stop is darker than the 0.25f stop above it.
        val baseColor = Color.parseColor(theme.cardBackgroundColor)

        // Fade from solid at bottom to transparent at top
        val gradient = GradientDrawable(
            GradientDrawable.Orientation.BOTTOM_TOP, // Bottom to top for text protection
            intArrayOf(
                // Solid background at bottom (where text is)
                adjustColorAlpha(darkenColor(baseColor, 0.15f), 1.0f),

                // Gradient fade as you go up
                adjustColorAlpha(darkenColor(baseColor, 0.25f), 0.92f), // 92% opacity
                adjustColorAlpha(baseColor, 0.7f),        // 70% opacity
                adjustColorAlpha(baseColor, 0.35f),       // 35% opacity
                adjustColorAlpha(baseColor, 0.12f),       // 12% opacity
                Color.TRANSPARENT,               // No effect at top (equalizer area)
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                Color.TRANSPARENT
            )
        )

        gradient.cornerRadius = 20f
        return gradient
    }

    /**
     * Create vignette effect - clear top-left, darker towards bottom-right
     */
    fun createVignetteOverlay(context: Context): GradientDrawable {
        val theme = getSavedTheme(context)
        val baseColor = Color.parseColor(theme.cardBackgroundColor)

        // The four stops fall at 0, 1/3, 2/3 and 1 along the diagonal. The first third is clear;
        // alpha then rises to 0.15 (38 of 255) at two-thirds and to 0.4 (102) at the bottom-right
        // corner, where the card color is also cut to 60% brightness.
        val vignette = GradientDrawable(
            GradientDrawable.Orientation.TL_BR, // Diagonal for natural vignette
            intArrayOf(
                // Clear area
                Color.TRANSPARENT,
                Color.TRANSPARENT,

                // Transition to darker edge
                adjustColorAlpha(baseColor, 0.15f),
                adjustColorAlpha(darkenColor(baseColor, 0.6f), 0.4f)
            )
        )

        vignette.cornerRadius = 20f
        return vignette
    }

    // Apply gradient to card with transparent-to-gradient visibility effect
    fun createCardVisibilityGradient(context: Context): GradientDrawable {
        val theme = getSavedTheme(context)

        // The alphas 0.15, 0.8 and 0.9 become 38, 204 and 229 of 255; the last stop also keeps
        // only 40% of each card-background channel.
        val gradient = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM, // Top to bottom fade
            intArrayOf(
                // Top part - very transparent to keep header visible
                adjustColorAlpha(Color.parseColor(theme.primaryColor), 0.15f), // 15% opacity
                adjustColorAlpha(Color.parseColor(theme.cardBackgroundColor), 0.8f), // 80% opacity
                adjustColorAlpha(darkenColor(Color.parseColor(theme.cardBackgroundColor), 0.4f), 0.9f) // 90% opacity
            )
        )
        gradient.cornerRadius = 20f
        return gradient
    }

    // Helper function to make color darker without using color filter
    fun darkenColor(color: Int, factor: Float): Int {
        // Multiplies each channel, so factor is the fraction kept: 0.6 turns 200 into 120. A
        // factor above 1 brightens, clamped at 255, and the result is always opaque.
        val red = (Color.red(color) * factor).toInt().coerceIn(0, 255)
        val green = (Color.green(color) * factor).toInt().coerceIn(0, 255)
        val blue = (Color.blue(color) * factor).toInt().coerceIn(0, 255)
        return Color.rgb(red, green, blue)
    }

    // Helper function to make color lighter
    fun lightenColor(color: Int, factor: Float): Int {
        // Moves each channel toward 255 by factor of the remaining gap: a channel of 100 with
        // factor 0.5 gives 100 + 155 × 0.5 = 177.5, truncated to 177. Factor 0 keeps the color and
        // 1 gives white.
        val red = (Color.red(color) + (255 - Color.red(color)) * factor).toInt().coerceIn(0, 255)
        val green = (Color.green(color) + (255 - Color.green(color)) * factor).toInt().coerceIn(0, 255)
        val blue = (Color.blue(color) + (255 - Color.blue(color)) * factor).toInt().coerceIn(0, 255)
        return Color.rgb(red, green, blue)
    }

    // Specific function for header cards with transparent-to-gradient effect
    fun applyThemeToHeaderCard(context: Context, card: CardView) {
        // Sets the view background to the gradient, instead of calling setCardBackgroundColor as
        // the other card methods do.
        card.background = createCardVisibilityGradient(context)
    }

    fun createSmokeGlowEffect(context: Context, intensity: Float = 0.4f): GradientDrawable {
        val theme = getSavedTheme(context)

        // Create multiple layers of glow with decreasing opacity
        val colors = intArrayOf(
            // Core bright center
            adjustColorAlpha(Color.parseColor(theme.primaryColor), intensity),

            // Mid glow
            adjustColorAlpha(Color.parseColor(theme.primaryColor), intensity * 0.6f),

            // Outer glow
            adjustColorAlpha(Color.parseColor(theme.primaryColor), intensity * 0.3f),

            // Fade to transparent
            Color.TRANSPARENT
        )

        // Radial stops run from the centre outward with alphas of intensity, 0.6× and 0.3× of it;
        // at the default 0.4 these are 102, 61 and 30 of 255, followed by transparent.
        return GradientDrawable().apply {
            shape = GradientDrawable.OVAL // Circular glow effect
            gradientType = GradientDrawable.RADIAL_GRADIENT
            this.colors = colors
            // Multiplying by density makes the radius about 300 dp; at density 2.0 that is 600
            // pixels.
            gradientRadius = context.resources.displayMetrics.density * 300f // Large radius
        }
    }

    /**
     * Apply smoke glow to any view's background
     */
    fun applySmokeGlowToView(context: Context, view: View, intensity: Float = 0.5f, animate: Boolean = false) {
        // Intensity is applied twice: in the drawable's alphas (0.8× and 0.4×) and again as
        // view.alpha, so the drawn opacity multiplies. At 0.5, the centre alpha is 102 of 255 and
        // the view alpha is 0.5, for about 20% effective opacity.
        val theme = getSavedTheme(context)

        // Create the glow effect
        val colors = intArrayOf(
            // Bright center
            adjustColorAlpha(Color.parseColor(theme.primaryColor), intensity * 0.8f),
            // Mid glow
            adjustColorAlpha(Color.parseColor(theme.primaryColor), intensity * 0.4f),
            // Transparent edge
            Color.TRANSPARENT
        )

        val glowDrawable = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            gradientType = GradientDrawable.RADIAL_GRADIENT
            this.colors = colors
            gradientRadius = context.resources.displayMetrics.density * 300f
        }

        view.background = glowDrawable
        view.alpha = intensity // Controls overall opacity

        // Optional pulsing animation
        if (animate) {
            // Pulses the view alpha between 0.6× and 1.2× intensity, for example 0.3 to 0.6 at
            // intensity 0.5. With REVERSE, each direction takes 2500 ms, so one full in-and-out
            // takes 5000 ms. The animator overwrites the view.alpha set above rather than scaling
            // it.
            val pulseAnimator = ValueAnimator.ofFloat(intensity * 0.6f, intensity * 1.2f).apply {
                addUpdateListener { animator ->
                    view.alpha = animator.animatedValue as Float
                }
                duration = 2500
                interpolator = AccelerateDecelerateInterpolator()
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
            }
            startOnView(view, R.id.smoke_pulse_animators, pulseAnimator)
        } else {
            // A pulse from an earlier call would keep overriding the alpha set above.
            startOnView(view, R.id.smoke_pulse_animators)
        }
    }

    /**
     * Smoke effect with multiple theme colors
     */
    fun createMultiColorSmokeGlow(context: Context, intensity: Float = 0.4f): GradientDrawable {
        val theme = getSavedTheme(context)

        // Five stops: primary at full intensity, an even primary–accent mix at 0.7×, secondary at
        // 0.4×, accent at 0.2×, then transparent. At the default 0.4 the alphas are 102, 71, 40
        // and 20 of 255.
        val colors = intArrayOf(
            // Bright core - primary color
            adjustColorAlpha(Color.parseColor(theme.primaryColor), intensity),

            // Blend with accent for depth
            adjustColorAlpha(blendColors(
                Color.parseColor(theme.primaryColor),
                Color.parseColor(theme.accentColor), 0.5f
            ), intensity * 0.7f),

            // Outer glow - secondary color mix
            adjustColorAlpha(Color.parseColor(theme.secondaryColor), intensity * 0.4f),

            // Very faint outer edge with accent
            adjustColorAlpha(Color.parseColor(theme.accentColor), intensity * 0.2f),

            // Complete fade
            Color.TRANSPARENT
        )

        return GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            gradientType = GradientDrawable.RADIAL_GRADIENT
            this.colors = colors
            gradientRadius = context.resources.displayMetrics.density * 350f // Even larger
        }
    }

    // Helper function to blend two colors
    fun blendColors(color1: Int, color2: Int, ratio: Float): Int {
        // ratio weights color1 and the rest goes to color2: ratio 0.5 with red channels of 255 and
        // 0 gives 127.5, truncated to 127. Ratio 1 returns color1's channels and 0 returns
        // color2's; the result is opaque.
        val inverseRatio = 1f - ratio

        val r = (Color.red(color1) * ratio + Color.red(color2) * inverseRatio).toInt()
        val g = (Color.green(color1) * ratio + Color.green(color2) * inverseRatio).toInt()
        val b = (Color.blue(color1) * ratio + Color.blue(color2) * inverseRatio).toInt()

        return Color.rgb(r, g, b)
    }

    /**
     * Update smoke glow colors to the current theme
     */
    fun updateSmokeGlowTheme(context: Context, smokeView: View, intensity: Float = 0.5f) {
        // Only swaps the background drawable. view.alpha and any running pulse, rotation or
        // breathing animators stay as they are, so a theme change shows without restarting them.
        // At the default 0.5, the factors 0.8×, 0.4× and 0.2× give alphas of 102, 51 and 25 of
        // 255.
        val theme = getSavedTheme(context)

        val colors = intArrayOf(
            adjustColorAlpha(Color.parseColor(theme.primaryColor), intensity * 0.8f),
            adjustColorAlpha(Color.parseColor(theme.primaryColor), intensity * 0.4f),
            adjustColorAlpha(Color.parseColor(theme.primaryColor), intensity * 0.2f),
            Color.TRANSPARENT
        )

        val newGlow = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            gradientType = GradientDrawable.RADIAL_GRADIENT
            this.colors = colors
            gradientRadius = context.resources.displayMetrics.density * 300f
        }

        smokeView.background = newGlow
    }

    /**
     * Returns the same stop alphas as createSmokeGlowEffect for the same intensity, as a bare
     * array with no drawable.
     */
    fun getSmokeGlowColors(context: Context, intensity: Float = 0.4f): IntArray {
        val theme = getSavedTheme(context)

        return intArrayOf(
            adjustColorAlpha(Color.parseColor(theme.primaryColor), intensity),
            adjustColorAlpha(Color.parseColor(theme.primaryColor), intensity * 0.6f),
            adjustColorAlpha(Color.parseColor(theme.primaryColor), intensity * 0.3f),
            Color.TRANSPARENT
        )
    }

    /**
     * Animated rotating smoke effect
     */
    fun animateRotatingSmokeGlow(context: Context, smokeView: View, duration: Long = 30000L) {
        // Apply the glow first
        applySmokeGlowToView(context, smokeView, 0.5f, false)

        // Add rotation animation
        val rotationAnimator = ValueAnimator.ofFloat(0f, 360f).apply {
            // The glow call above passes animate as false, which cancels any pulse on this view
            // and sets its alpha to 0.5 before rotation starts.
            addUpdateListener { animator ->
                smokeView.rotation = animator.animatedValue as Float
            }
            // One full turn takes duration milliseconds, 30000 by default. Restarting at 0 after
            // 360 degrees looks identical on screen.
            this.duration = duration
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
        }

        // This animator has its own key, so a repeat call replaces only an earlier rotation on the
        // same view and leaves breathing animators running.
        startOnView(smokeView, R.id.smoke_rotation_animators, rotationAnimator)
    }

    /**
     * Breathing animation - scale in/out effect
     */
    fun animateBreathingSmokeGlow(context: Context, smokeView: View, minScale: Float = 1.0f, maxScale: Float = 1.2f, duration: Long = 3000L) {
        // Apply the glow first
        applySmokeGlowToView(context, smokeView, 0.5f, false)

        // The glow call above also stops any pulse, so only scale animates here. scaleX and scaleY
        // are separate animators with identical settings, started together so they stay in step;
        // with the defaults the view grows to 1.2 over 3000 ms and shrinks back over the next 3000
        // ms.
        val scaleX = ValueAnimator.ofFloat(minScale, maxScale).apply {
            addUpdateListener { animator ->
                smokeView.scaleX = animator.animatedValue as Float
            }
            this.duration = duration
            interpolator = AccelerateDecelerateInterpolator()
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
        }

        val scaleY = ValueAnimator.ofFloat(minScale, maxScale).apply {
            addUpdateListener { animator ->
                smokeView.scaleY = animator.animatedValue as Float
            }
            this.duration = duration
            interpolator = AccelerateDecelerateInterpolator()
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
        }

        // Both scale animators share one key, so a repeat call or a detach cancels them together.
        startOnView(smokeView, R.id.smoke_breathing_animators, scaleX, scaleY)
    }

}
