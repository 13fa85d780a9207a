/*
 * Turns a per-section content type function into a lookup by index into items.
 */
package fr.belsaria.avfpulse.report

class ReportsScreenItemsContentType(private val contentType: (ReportSection) -> Any?, private val items: List<ReportSection>) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
