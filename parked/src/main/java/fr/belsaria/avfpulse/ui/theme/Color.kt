package fr.belsaria.avfpulse.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Packed as 0xAARRGGBB; the leading FF keeps every colour fully opaque.
 */
val NightBlue = Color(0xFF061323)
val CardBlue = Color(0xFF102B46)
val PulseCyan = Color(0xFF56DFFF)
val PulseRed = Color(0xFFFF6D72)
val PulseGreen = Color(0xFF45E0B2)
val PulseWhite = Color(0xFFF2F7FF)
