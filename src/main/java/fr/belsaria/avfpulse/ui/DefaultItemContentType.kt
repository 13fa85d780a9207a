/*
 * Function object that returns null as the content type of any item.
 */
package fr.belsaria.avfpulse.ui

private object DefaultItemContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
