package fr.belsaria.avfpulse.ui.chart

/**
 * Private, so only code in this file can use it; hitRadius defaults to 17.
 */
private data class ChartHit(
    val time: Long,
    val lane: Float,
    val text: String,
    val hitRadius: Float = 17f,
)
