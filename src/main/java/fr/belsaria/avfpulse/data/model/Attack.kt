/*
 * Models one attack with optional end, intensity, side and notes, and checks its values when it is
 * built.
 */
package fr.belsaria.avfpulse.data.model

data class Attack(
    val id: Long = 0,
    val startTimestamp: Long,
    val endTimestamp: Long? = null,
    val createdAt: Long = startTimestamp,
    val updatedAt: Long = startTimestamp,
    val overallIntensity: Int? = null,
    val side: PainSide? = null,
    val postAttackFeeling: String? = null,
    val treatmentEffectiveness: String? = null,
    val notes: String? = null,
) {
    /**
     * Construction throws IllegalArgumentException for a negative start, an end before the start,
     * or an intensity outside 0 to 10.
     */
    init {
        require(startTimestamp >= 0)
        require(endTimestamp == null || endTimestamp >= startTimestamp)
        require(overallIntensity == null || overallIntensity in 0..10)
    }

    /**
     * An open attack counts up to now. For example, start 1000 and now 4000 gives 3000, and a
     * clock behind the start gives 0.
     */
    fun durationMillis(now: Long): Long = ((endTimestamp ?: now) - startTimestamp).coerceAtLeast(0)
}
