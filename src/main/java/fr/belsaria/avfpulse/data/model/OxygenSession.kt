/*
 * An oxygen session for an attack that stays open while endTimestamp is null; init demands ordered
 * timestamps and, if given, a finite positive flow rate.
 */
package fr.belsaria.avfpulse.data.model

data class OxygenSession(
    val id: Long = 0,
    val attackId: Long,
    val startTimestamp: Long,
    val endTimestamp: Long? = null,
    val flowRateLpm: Double? = null
) {
    init {
        require(startTimestamp >= 0)
        require(endTimestamp == null || endTimestamp >= startTimestamp)
        require(flowRateLpm == null || (flowRateLpm.isFinite() && flowRateLpm > 0.0))
    }

    /**
     * An open session is measured up to now; the clamp turns start 1000 and now 400 into 0, not
     * -600.
     */
    fun durationMillis(now: Long): Long = ((endTimestamp ?: now) - startTimestamp).coerceAtLeast(0)
}
