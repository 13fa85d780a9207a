package fr.belsaria.avfpulse.data.repository

import fr.belsaria.avfpulse.data.model.IntensityEvent

/**
 * Unchecked casts mean every element must be an IntensityEvent, or ClassCastException is thrown.
 */
class IntensityByTimestamp<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues((a as IntensityEvent).timestamp, (b as IntensityEvent).timestamp)
}
