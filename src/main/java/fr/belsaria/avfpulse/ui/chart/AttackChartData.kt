/*
 * Holds one attack's time window with its measurements, events, oxygen sessions and locations. It
 * maps timestamps to 0–1 positions and builds labelled axis ticks counted from the start.
 */
package fr.belsaria.avfpulse.ui.chart

data class AttackChartData(
    val start: Long,
    val end: Long,
    val measurements: List<ChartMeasurement>,
    val events: List<ChartEvent>,
    val oxygen: List<ChartOxygen>,
    val locations: List<ChartLocation>,
) {
    val duration: Long get() = (end - start).coerceAtLeast(0L)
    /**
     * Dividing by at least 1 avoids a zero divisor when start equals end, and timestamps outside
     * the window clamp to 0 or 1.
     */
    fun fraction(timestamp: Long): Float = ((timestamp - start).toDouble() / duration.coerceAtLeast(1L)).toFloat().coerceIn(0f, 1f)

    // Up to five axis ticks, spaced by the smallest step covering at least a quarter of the span.
    val ticks: List<ChartTick>
        get() {
            val span = duration.coerceAtLeast(1L)
            // Example: a 450000 ms span picks minutes and a target of 112500 ms. Step 2 (120000
            // ms) is the first to reach it, giving ticks 0, 2, 4 and 6 min.
            val unit = when { span < 60_000L -> 1_000L; span <= 120L * 60_000L -> 60_000L; else -> 3_600_000L }
            val label = if (unit == 1_000L) "s" else if (unit == 60_000L) "min" else "h"
            val target = span / 4.0
            val steps = listOf(1L, 2L, 5L, 10L, 15L, 20L, 30L, 60L, 120L, 240L, 480L)
            val interval = steps.firstOrNull { it * unit >= target }?.let { it * unit } ?: ((span / unit / 4) + 1) * unit
            // Labels use integer division, so ticks that are not whole units are truncated.
            return generateSequence(0L) { it + interval }.takeWhile { it <= span }.take(5).map { ChartTick(it, "${it / unit} $label") }.toList()
        }
}
