package fr.belsaria.avfpulse.ui.chart

// Press duration as a fraction of 7 seconds, clamped to [0, 1].
internal fun peakPressFraction(durationMs: Long?): Float =
    ((durationMs ?: 0L).coerceIn(0L, 7000L).toDouble() /
        7000.0).toFloat()

/**
 * A null duration yields minimum; 3500 ms between 10 and 30 gives 20.
 */
internal fun peakMarkerHeight(
    durationMs: Long?,
    minimum: Float,
    maximum: Float,
): Float = minimum + (maximum - minimum) * peakPressFraction(durationMs)
