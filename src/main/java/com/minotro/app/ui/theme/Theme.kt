/*
 * Wraps app UI in a Material 3 theme whose colour scheme is picked from a dark-mode flag, which
 * defaults to the system setting, paired with the stock type scale. Callers place screens inside
 * ChipStoreTheme so descendants read colours through MaterialTheme.
 */
package com.minotro.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// The unified look: dark navy + warm gold.
private val BrandGold = Color(0xFFFFC857)
/**
 * Plays two roles: primary container in the dark scheme, but primary in the light scheme.
 */
private val BrandGoldDark = Color(0xFFE0A32E)
private val BrandNavy = Color(0xFF0E1B2A)
private val BrandSurface = Color(0xFF16283B)

/**
 * Any colour role not passed here keeps the darkColorScheme default.
 */
private val DarkColors = darkColorScheme(
    primary = BrandGold,
    onPrimary = BrandNavy,
    primaryContainer = BrandGoldDark,
    onPrimaryContainer = BrandNavy,
    secondary = Color(0xFF7CD6C4),
    onSecondary = BrandNavy,
    background = BrandNavy,
    onBackground = Color(0xFFF2F5F8),
    surface = BrandSurface,
    onSurface = Color(0xFFF2F5F8),
    surfaceVariant = Color(0xFF22384E),
    onSurfaceVariant = Color(0xFFC5D2DE),
    error = Color(0xFFFF6E6E)
)

/**
 * Primary container and the on-secondary and on-error roles are not set here, so they keep the
 * light defaults.
 */
private val LightColors = lightColorScheme(
    primary = BrandGoldDark,
    onPrimary = Color.White,
    secondary = Color(0xFF00796B),
    background = Color(0xFFF6F7FB),
    onBackground = Color(0xFF14202B),
    surface = Color.White,
    onSurface = Color(0xFF14202B),
    surfaceVariant = Color(0xFFE6EBF2),
    onSurfaceVariant = Color(0xFF44576A),
    error = Color(0xFFC62828)
)

/**
 * Default Material 3 type scale, with no custom fonts or sizes.
 */
private val AppTypography = Typography()

@Composable
fun ChipStoreTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // The scheme is chosen again on each recomposition, so a system dark-mode change switches
    // palettes when the flag is left at its default.
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        typography = AppTypography,
        content = content
    )
}
