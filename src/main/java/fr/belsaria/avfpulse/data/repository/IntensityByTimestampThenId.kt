/*
 * Breaks ties of the wrapped comparator by ascending id. With timestamp ordering, tied events with
 * ids 5 and 3 sort 3 first.
 */
package fr.belsaria.avfpulse.data.repository

import fr.belsaria.avfpulse.data.model.IntensityEvent

class IntensityByTimestampThenId(
    private val primary: Comparator<IntensityEvent>,
) : Comparator<IntensityEvent> {
    override fun compare(a: IntensityEvent, b: IntensityEvent): Int {
        val time = primary.compare(a, b)
        if (time != 0) return time
        return compareValues(a.id, b.id)
    }
}
