package com.velmeza.eanexus

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.velmeza.eanexus.databinding.ActivityProfileBinding
import com.velmeza.eanexus.utils.ThemeHelper

/**
 * Profile screen with the theme picker. A tapped theme is only previewed; Save stores it with
 * ThemeHelper.saveTheme and closes, so the calling screen re-applies it when it resumes.
 */
class ProfileActivity : AppCompatActivity() {

    private lateinit var binding: ActivityProfileBinding
    private lateinit var selectedThemeKey: String

    /** Each key of ThemeHelper.themes with its colour card and check mark. */
    private val themeViews by lazy {
        with(binding) {
            mapOf(
                "red" to (colorRed to checkRed), "blue" to (colorBlue to checkBlue),
                "cyan" to (colorCyan to checkCyan), "green" to (colorGreen to checkGreen),
                "purple" to (colorPurple to checkPurple), "orange" to (colorOrange to checkOrange),
                "pink" to (colorPink to checkPink), "yellow" to (colorYellow to checkYellow),
                "lime" to (colorLime to checkLime), "deepred" to (colorDeepRed to checkDeepRed),
                "silver" to (colorSilver to checkSilver), "gold" to (colorGold to checkGold),
                "neongreen" to (colorNeonGreen to checkNeonGreen), "purered" to (colorPureRed to checkPureRed),
                "pureblue" to (colorPureBlue to checkPureBlue), "black" to (colorBlack to checkBlack),
                "magenta" to (colorMagenta to checkMagenta), "coral" to (colorCoral to checkCoral),
                "turquoise" to (colorTurquoise to checkTurquoise), "white" to (colorWhite to checkWhite)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)

        ThemeHelper.applyThemeToActivity(this, binding.profileRoot)
        ThemeHelper.applyThemeToBottomNav(this, binding.topBar)

        themeViews.forEach { (key, views) ->
            views.first.setCardBackgroundColor(Color.parseColor(ThemeHelper.themes.getValue(key).primaryColor))
            views.first.setOnClickListener { selectTheme(key) }
        }
        // getSavedTheme always returns one of the map's values (unknown keys fall back to "red").
        val savedTheme = ThemeHelper.getSavedTheme(this)
        selectTheme(ThemeHelper.themes.filterValues { it == savedTheme }.keys.first())

        binding.btnSaveTheme.setOnClickListener {
            ThemeHelper.saveTheme(this, selectedThemeKey)
            finish()
        }
        binding.btnManageLicenses.setOnClickListener {
            startActivity(Intent(this, ManageLicensesActivity::class.java))
        }
        binding.btnBack.setOnClickListener { finish() }
    }

    private fun selectTheme(key: String) {
        selectedThemeKey = key
        val theme = ThemeHelper.themes.getValue(key)
        themeViews.forEach { (k, views) -> views.second.visibility = if (k == key) View.VISIBLE else View.GONE }
        binding.tvThemeName.text = theme.name
        binding.previewCard.setCardBackgroundColor(Color.parseColor(theme.cardBackgroundColor))
        binding.previewInfoCard.setCardBackgroundColor(
            ThemeHelper.adjustColorAlpha(Color.parseColor(theme.primaryColor), 0.3f))
        binding.previewButton.setCardBackgroundColor(Color.parseColor(theme.primaryColor))
    }
}
