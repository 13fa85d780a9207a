/*
 * Holds one labelled tally: a text label paired with an integer count.
 */
package fr.belsaria.avfpulse.report

data class ReportBin(
    val label: String,
    val count: Int
)
