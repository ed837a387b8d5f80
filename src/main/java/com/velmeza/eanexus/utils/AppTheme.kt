package com.velmeza.eanexus.utils

/**
 * Colors are kept as plain strings and nothing here checks their format. Being a data class,
 * themes compare by value.
 */
data class AppTheme(
    val name: String,
    val primaryColor: String,
    val secondaryColor: String,
    val backgroundColor: String,      // Main background color
    val backgroundGradientStart: String, // Starting gradient color
    val backgroundGradientEnd: String,   // Ending gradient color
    val cardBackgroundColor: String,  // Background color for cards
    val textPrimaryColor: String,     // Main text color
    val textSecondaryColor: String,   // Secondary text color
    val accentColor: String
)
