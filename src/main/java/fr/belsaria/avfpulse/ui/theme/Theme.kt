/*
 * Wraps composable content in MaterialTheme with one fixed dark color scheme and the shared
 * Typography, ignoring the system light/dark setting.
 */
package fr.belsaria.avfpulse.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Roles not listed keep darkColorScheme defaults; secondary reuses the primary cyan.
 */
private val AvfColors = darkColorScheme(
    primary = pulseCyan,
    onPrimary = nightBlue,
    secondary = pulseCyan,
    tertiary = pulseGreen,
    background = nightBlue,
    onBackground = pulseWhite,
    surface = CardBlue,
    onSurface = pulseWhite,
    error = pulseRed
)

@Composable
fun AVFPulseTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = AvfColors,
        typography = Typography,
        content = content
    )
}
