/*
 * Immutable timeline row pairing a timestamp and label with an order value and an id defaulting to
 * 0.
 */
package fr.belsaria.avfpulse.ui

data class TimelineEntry(
    val timestamp: Long,
    val label: String,
    val order: Int,
    val id: Long = 0L
)
