package fr.belsaria.avfpulse.data.repository

import fr.belsaria.avfpulse.data.model.IntensityEvent

class IntensityByTimestampThenId<T>(
    private val primary: Comparator<T>,
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val time = primary.compare(a, b)
        if (time != 0) return time
        // The id is consulted only on equal timestamps, which gives same-time events a stable
        // order.
        return compareValues((a as IntensityEvent).id, (b as IntensityEvent).id)
    }
}
