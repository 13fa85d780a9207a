/*
 * Function object that returns null as the key of any item.
 */
package fr.belsaria.avfpulse.ui

private object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
