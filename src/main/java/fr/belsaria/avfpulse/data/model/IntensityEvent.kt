/*
 * One 0–10 intensity reading for an attack; init rejects other values and negative timestamps.
 */
package fr.belsaria.avfpulse.data.model

data class IntensityEvent(
    val id: Long = 0,
    val attackId: Long,
    val timestamp: Long,
    val value: Int
) {
    init {
        require(timestamp >= 0)
        require(value in 0..10)
    }
}
