/*
 * Six opaque ARGB colors forming the palette that the dark Material color scheme draws on.
 */
package fr.belsaria.avfpulse.ui.theme

import androidx.compose.ui.graphics.Color

val nightBlue = Color(0xFF061323)
val CardBlue = Color(0xFF102B46)
val pulseCyan = Color(0xFF56DFFF)
val pulseRed = Color(0xFFFF6D72)
val pulseGreen = Color(0xFF45E0B2)
val pulseWhite = Color(0xFFF2F7FF)
