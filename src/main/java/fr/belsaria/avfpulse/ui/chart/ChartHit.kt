package fr.belsaria.avfpulse.ui.chart

/**
 * A tappable point of AttackTimelineChart; hitRadius defaults to 17.
 */
internal data class ChartHit(
    val time: Long,
    val lane: Float,
    val text: String,
    val hitRadius: Float = 17f,
)
