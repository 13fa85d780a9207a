/*
 * Holds one report section: a title, label-value rows, an optional note and bins.
 */
package fr.belsaria.avfpulse.report

data class ReportSection(
    val id: String,
    val title: String,
    val rows: List<Pair<String, String>>,
    val note: String = "",
    val bins: List<ReportBin> = emptyList()
)
