/*
 * A content type function that ignores its item and always returns null.
 */
package fr.belsaria.avfpulse.report

object ReportsScreenItemsNullContentType : (Any) -> Any? {
    override fun invoke(item: Any): Any? {
        return null
    }
}
