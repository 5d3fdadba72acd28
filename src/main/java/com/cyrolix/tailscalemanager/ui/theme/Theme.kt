/*
 * Turns the user's theme choices into a Material 3 color scheme and wraps the app's content in it.
 * TailscaleManagerTheme first settles light or dark from themeMode. It then uses the system's
 * dynamic colors when allowed. Otherwise it asks getCustomColorScheme for a fixed palette. That
 * function picks a ThemeColorPalette by name and turns it into a ColorScheme through
 * toColorScheme. Nothing is cached, so each recomposition rebuilds the scheme from the current
 * arguments.
 */
package com.cyrolix.tailscalemanager.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/**
 * Copies the palette's 21 roles by name into the Material 3 dark or light builder. Any role not
 * passed here, such as tertiary or error, keeps that builder's default value. Because of this, the
 * same role can differ between the dark and light results even when the palette leaves it alone.
 */
fun ThemeColorPalette.toColorScheme(dark: Boolean): ColorScheme =
    if (dark) {
        darkColorScheme(
            primary = primary,
            onPrimary = onPrimary,
            primaryContainer = primaryContainer,
            onPrimaryContainer = onPrimaryContainer,
            secondary = secondary,
            onSecondary = onSecondary,
            secondaryContainer = secondaryContainer,
            onSecondaryContainer = onSecondaryContainer,
            background = background,
            onBackground = onBackground,
            surface = surface,
            onSurface = onSurface,
            surfaceVariant = surfaceVariant,
            onSurfaceVariant = onSurfaceVariant,
            outline = outline,
            outlineVariant = outlineVariant,
            surfaceContainer = surfaceContainer,
            surfaceContainerHigh = surfaceContainerHigh,
            surfaceContainerHighest = surfaceContainerHighest,
            surfaceContainerLow = surfaceContainerLow,
            surfaceContainerLowest = surfaceContainerLowest,
        )
    } else {
        lightColorScheme(
            primary = primary,
            onPrimary = onPrimary,
            primaryContainer = primaryContainer,
            onPrimaryContainer = onPrimaryContainer,
            secondary = secondary,
            onSecondary = onSecondary,
            secondaryContainer = secondaryContainer,
            onSecondaryContainer = onSecondaryContainer,
            background = background,
            onBackground = onBackground,
            surface = surface,
            onSurface = onSurface,
            surfaceVariant = surfaceVariant,
            onSurfaceVariant = onSurfaceVariant,
            outline = outline,
            outlineVariant = outlineVariant,
            surfaceContainer = surfaceContainer,
            surfaceContainerHigh = surfaceContainerHigh,
            surfaceContainerHighest = surfaceContainerHighest,
            surfaceContainerLow = surfaceContainerLow,
            surfaceContainerLowest = surfaceContainerLowest,
        )
    }

/**
 * The settings arrive as plain strings, so a value it does not recognise never throws. It falls
 * back instead, as the steps below show.
 */
@Composable
fun TailscaleManagerTheme(
    themeMode: String = "system",
    dynamicColor: Boolean = true,
    colorPalette: String = "blue",
    content: @Composable () -> Unit,
) {
    // The match is exact and case-sensitive. Only "light" and "dark" force a mode, so "system",
    // "Dark" or an empty string all follow the device setting.
    val darkTheme = when (themeMode) {
        "light" -> false
        "dark" -> true
        else -> isSystemInDarkTheme()
    }

    // Dynamic color needs Android 12 (API 31, VERSION_CODES.S) or newer. On older devices
    // dynamicColor = true quietly falls through to the custom palette, so colorPalette only
    // matters there or when dynamicColor is false.
    val colorScheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            // LocalContext can only be read during composition, which is why this lookup sits
            // inside the composable rather than in getCustomColorScheme. The dynamic schemes build
            // their colors from the device's system colors.
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context)
            else dynamicLightColorScheme(context)
        }
        else -> getCustomColorScheme(colorPalette, darkTheme)
    }

    // Typography here is the top-level value from Type.kt, so only the styles it overrides change
    // and the rest stay at Material defaults.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content,
    )
}

/**
 * Chooses one of six fixed palettes by exact, case-sensitive name, in a dark or light variant. Any
 * unmatched name falls into the else branch, including the caller's default "blue". For example,
 * getCustomColorScheme("Green", true) returns the else palette, not the green one.
 */
fun getCustomColorScheme(paletteName: String, dark: Boolean): ColorScheme {
    // Palette arguments: primary, onPrimary, primaryContainer, onPrimaryContainer, secondary, onSecondary,
    // secondaryContainer, onSecondaryContainer, background, onBackground, surface, onSurface, surfaceVariant,
    // onSurfaceVariant, surfaceContainer, surfaceContainerLow, surfaceContainerLowest, surfaceContainerHigh,
    // surfaceContainerHighest, outline, outlineVariant
    val palette = when (paletteName) {
        "green" -> if (dark) ThemeColorPalette(Color(0xFF81C784), Color(0xFF003A08), Color(0xFF1B5E20), Color(0xFFC8E6C9), Color(0xFFB9CCB5), Color(0xFF253424), Color(0xFF3B4B39), Color(0xFFD5E8D0), Color(0xFF111511), Color(0xFFE1E4DF), Color(0xFF111511), Color(0xFFE1E4DF), Color(0xFF424940), Color(0xFFC2C9BE), Color(0xFF1C221C), Color(0xFF161C16), Color(0xFF0D110E), Color(0xFF242A24), Color(0xFF2D342D), Color(0xFF8C9388), Color(0xFF2B332B)) else ThemeColorPalette(Color(0xFF2E7D32), Color.White, Color(0xFFC8E6C9), Color(0xFF002204), Color(0xFF526350), Color.White, Color(0xFFD5E8D0), Color(0xFF101F10), Color(0xFFF7FBF6), Color(0xFF191C19), Color(0xFFF7FBF6), Color(0xFF191C19), Color(0xFFDEE5D9), Color(0xFF424940), Color(0xFFE8F1E7), Color(0xFFEFF6EE), Color(0xFFFFFFFF), Color(0xFFE2EBE1), Color(0xFFDCE5DB), Color(0xFF72796F), Color(0xFFD5DFD3))
        "orange" -> if (dark) ThemeColorPalette(Color(0xFFFFB59D), Color(0xFF5A1B00), Color(0xFF7D2900), Color(0xFFFFDBCF), Color(0xFFE7BDB2), Color(0xFF442A22), Color(0xFF5D4037), Color(0xFFFFDBD1), Color(0xFF181210), Color(0xFFECE0DB), Color(0xFF181210), Color(0xFFECE0DB), Color(0xFF53433F), Color(0xFFD8C2BC), Color(0xFF261D1A), Color(0xFF201815), Color(0xFF130D0B), Color(0xFF302521), Color(0xFF3B2F2A), Color(0xFFA08C86), Color(0xFF382B27)) else ThemeColorPalette(Color(0xFFE65100), Color.White, Color(0xFFFFDBCF), Color(0xFF380D00), Color(0xFF77574E), Color.White, Color(0xFFFFDBD1), Color(0xFF2C150F), Color(0xFFFDF8F6), Color(0xFF201A18), Color(0xFFFDF8F6), Color(0xFF201A18), Color(0xFFF5DED8), Color(0xFF53433F), Color(0xFFF6ECE7), Color(0xFFFCF2ED), Color(0xFFFFFFFF), Color(0xFFF1E6E1), Color(0xFFECE0DB), Color(0xFF85736E), Color(0xFFE7DDD8))
        "purple" -> if (dark) ThemeColorPalette(Color(0xFFD0BCFF), Color(0xFF381E72), Color(0xFF4F378B), Color(0xFFEADDFF), Color(0xFFCCC2DC), Color(0xFF332D41), Color(0xFF4A4458), Color(0xFFE8DEF8), Color(0xFF141218), Color(0xFFE6E1E5), Color(0xFF141218), Color(0xFFE6E1E5), Color(0xFF49454E), Color(0xFFCAC4D0), Color(0xFF221F28), Color(0xFF1C1921), Color(0xFF0F0D13), Color(0xFF2B2731), Color(0xFF34303B), Color(0xFF948F9A), Color(0xFF332F3B)) else ThemeColorPalette(Color(0xFF6750A4), Color.White, Color(0xFFEADDFF), Color(0xFF21005D), Color(0xFF625B71), Color.White, Color(0xFFE8DEF8), Color(0xFF1D192B), Color(0xFFFAF7FD), Color(0xFF1D1B20), Color(0xFFFAF7FD), Color(0xFF1D1B20), Color(0xFFE7E0EB), Color(0xFF49454E), Color(0xFFF1EDF6), Color(0xFFF7F2FC), Color(0xFFFFFFFF), Color(0xFFEBE7F0), Color(0xFFE5E1EA), Color(0xFF7A757F), Color(0xFFDDD8E3))
        "teal" -> if (dark) ThemeColorPalette(Color(0xFF53DBC9), Color(0xFF003731), Color(0xFF005048), Color(0xFF73F8E6), Color(0xFFB1CCC6), Color(0xFF1C3531), Color(0xFF324B47), Color(0xFFCCE8E2), Color(0xFF0F1514), Color(0xFFDEE4E2), Color(0xFF0F1514), Color(0xFFDEE4E2), Color(0xFF3F4946), Color(0xFFBFC9C6), Color(0xFF1B2321), Color(0xFF151C1B), Color(0xFF0B100F), Color(0xFF232C2A), Color(0xFF2C3633), Color(0xFF899390), Color(0xFF283431)) else ThemeColorPalette(Color(0xFF006A60), Color.White, Color(0xFF73F8E6), Color(0xFF00201C), Color(0xFF4A635F), Color.White, Color(0xFFCCE8E2), Color(0xFF05201C), Color(0xFFF5FAF9), Color(0xFF191C1C), Color(0xFFF5FAF9), Color(0xFF191C1C), Color(0xFFDAE5E1), Color(0xFF3F4946), Color(0xFFE6F0EE), Color(0xFFEDF6F4), Color(0xFFFFFFFF), Color(0xFFE0EAE8), Color(0xFFDAE5E3), Color(0xFF6F7976), Color(0xFFD4DFDC))
        "crimson" -> if (dark) ThemeColorPalette(Color(0xFFFFAFD0), Color(0xFF5C002B), Color(0xFF81083E), Color(0xFFFFD8E4), Color(0xFFE2BDC6), Color(0xFF422931), Color(0xFF5A3F47), Color(0xFFFFD9E2), Color(0xFF171213), Color(0xFFEAE0E2), Color(0xFF171213), Color(0xFFEAE0E2), Color(0xFF514347), Color(0xFFD6C2C6), Color(0xFF261D20), Color(0xFF1E1719), Color(0xFF120D0E), Color(0xFF302428), Color(0xFF3B2E32), Color(0xFF9E8C90), Color(0xFF3A2C30)) else ThemeColorPalette(Color(0xFFC2185B), Color.White, Color(0xFFFFD8E4), Color(0xFF3E001D), Color(0xFF74565F), Color.White, Color(0xFFFFD9E2), Color(0xFF2B151C), Color(0xFFFDF7F8), Color(0xFF201A1B), Color(0xFFFDF7F8), Color(0xFF201A1B), Color(0xFFF2DDE1), Color(0xFF514347), Color(0xFFF6ECEE), Color(0xFFFCF1F3), Color(0xFFFFFFFF), Color(0xFFF0E6E8), Color(0xFFEAE0E2), Color(0xFF837377), Color(0xFFE4DADB))
        else -> if (dark) ThemeColorPalette(Color(0xFF9ECAFF), Color(0xFF003258), Color(0xFF00497D), Color(0xFFD1E4FF), Color(0xFFBBC7DB), Color(0xFF253140), Color(0xFF3B4858), Color(0xFFD7E3F7), Color(0xFF111418), Color(0xFFE1E2E8), Color(0xFF111418), Color(0xFFE1E2E8), Color(0xFF43474E), Color(0xFFC3C7D0), Color(0xFF1D2228), Color(0xFF171B20), Color(0xFF0E1114), Color(0xFF272C33), Color(0xFF32373E), Color(0xFF8D9199), Color(0xFF2C323B)) else ThemeColorPalette(Color(0xFF1976D2), Color.White, Color(0xFFD1E4FF), Color(0xFF001D36), Color(0xFF535F70), Color.White, Color(0xFFD7E3F7), Color(0xFF101C2B), Color(0xFFF8F9FF), Color(0xFF191C20), Color(0xFFF8F9FF), Color(0xFF191C20), Color(0xFFDFE2EB), Color(0xFF43474E), Color(0xFFEAEFF7), Color(0xFFF1F5FC), Color(0xFFFFFFFF), Color(0xFFE4E9F1), Color(0xFFDEE3EB), Color(0xFF73777F), Color(0xFFD6DCE6))
    }
    // The same dark flag picks both the palette variant above and the Material builder, so the two
    // always agree.
    return palette.toColorScheme(dark)
}
