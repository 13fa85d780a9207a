/*
 * Maps a lazy list index to its section in items and draws that section with ReportCard.
 */
package fr.belsaria.avfpulse.report

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class ReportsScreenItemContent(
    private val items: List<ReportSection>,
    private val report: ReportData,
) {

    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // An index outside items throws, and every item gets the same report.
        val section = items[index]
        ReportCard(section, report)
    }
}
