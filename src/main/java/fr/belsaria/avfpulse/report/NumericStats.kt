/*
 * Holds a value count beside nullable total, mean, median, minimum and maximum figures.
 */
package fr.belsaria.avfpulse.report

data class NumericStats(
    val count: Int,
    val total: Double?,
    val mean: Double?,
    val median: Double?,
    val min: Double?,
    val max: Double?
)
