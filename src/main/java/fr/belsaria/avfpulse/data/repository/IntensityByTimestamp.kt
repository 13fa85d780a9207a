/*
 * Orders intensity events by timestamp alone, so events with equal timestamps compare as equal.
 */
package fr.belsaria.avfpulse.data.repository

import fr.belsaria.avfpulse.data.model.IntensityEvent

class IntensityByTimestamp : Comparator<IntensityEvent> {
    override fun compare(a: IntensityEvent, b: IntensityEvent): Int =
        compareValues(a.timestamp, b.timestamp)
}
