package fr.belsaria.avfpulse.ui

/**
 * A point of a pain map, as fractions of the drawing's width (x) and height (y).
 */
data class FacePoint(val x: Float, val y: Float)
