package com.velmeza.eanexus

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import com.velmeza.eanexus.databinding.ActivityPermissionBinding
import com.velmeza.eanexus.utils.ThemeHelper

/**
 * Asks for the "Draw on Top" (overlay) permission the floating icon needs. The grant is checked on
 * every resume, so returning from the system settings with it granted moves on to WelcomeActivity.
 */
class PermissionActivity : AppCompatActivity() {

    private lateinit var binding: ActivityPermissionBinding

    companion object {
        fun isOverlayPermissionGranted(context: Context): Boolean = Settings.canDrawOverlays(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPermissionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        ThemeHelper.applySmokeGlowToView(this, binding.smokeGlowEffect, 0.6f, true)
        ThemeHelper.applyThemeToCard(this, binding.iconCard, false)
        ThemeHelper.applyThemeToCard(this, binding.permissionCard, false)
        ThemeHelper.applyThemeToButton(this, binding.btnAllowDrawOnTop)

        binding.btnAllowDrawOnTop.setOnClickListener {
            startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")))
        }
    }

    override fun onResume() {
        super.onResume()
        if (isOverlayPermissionGranted(this)) {
            startActivity(Intent(this, WelcomeActivity::class.java))
            finish()
        }
    }
}
