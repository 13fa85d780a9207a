/*
 * An integer value at a timestamp, keyed by a Long id.
 */
package fr.belsaria.avfpulse.ui.chart

data class ChartMeasurement(val id: Long, val timestamp: Long, val value: Int)
