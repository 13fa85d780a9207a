/*
 * Span from start to a nullable end, with a nullable Double flow.
 */
package fr.belsaria.avfpulse.ui.chart

data class ChartOxygen(val id: Long, val start: Long, val end: Long?, val flow: Double?)
