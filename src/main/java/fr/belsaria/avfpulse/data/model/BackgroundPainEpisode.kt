/*
 * A background pain episode that stays open while endTimestamp is null; construction rejects
 * negative starts, ends before starts and intensity outside 0..10.
 */
package fr.belsaria.avfpulse.data.model

data class BackgroundPainEpisode(
    val id: Long = 0,
    val startTimestamp: Long,
    val endTimestamp: Long? = null,
    val intensity: Int? = null,
    val notes: String = "",
    val createdAt: Long = startTimestamp,
    val updatedAt: Long = startTimestamp,
) {
    init {
        require(startTimestamp >= 0L)
        require(endTimestamp == null || endTimestamp >= startTimestamp)
        require(intensity == null || intensity in 0..10)
    }

    /**
     * Open episodes count up to now, so start 1000 and now 4000 give 3000; a now before the start
     * gives 0.
     */
    fun durationMillis(now: Long): Long = ((endTimestamp ?: now) - startTimestamp).coerceAtLeast(0L)
}
