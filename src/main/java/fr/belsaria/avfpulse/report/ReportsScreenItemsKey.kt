/*
 * Turns a per-section key function into a lookup by index into items.
 */
package fr.belsaria.avfpulse.report

class ReportsScreenItemsKey(private val key: (ReportSection) -> Any, private val items: List<ReportSection>) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
