package fr.belsaria.avfpulse.ui.chart

/** Labelled anchor for the time axis. */
data class ChartTick(val elapsedMillis: Long, val label: String)
