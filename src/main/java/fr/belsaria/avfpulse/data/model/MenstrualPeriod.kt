/*
 * A period whose end may be unset; updatedAt defaults to createdAt, and init rejects an end before
 * the start.
 */
package fr.belsaria.avfpulse.data.model

data class MenstrualPeriod(
    val id: Long = 0,
    val startDate: Long,
    val endDate: Long? = null,
    val createdAt: Long,
    val updatedAt: Long = createdAt
) {
    init {
        require(endDate == null || endDate >= startDate)
    }
}
