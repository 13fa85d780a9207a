/*
 * Ties an attack to one pain zone, with the side optional.
 */
package fr.belsaria.avfpulse.data.model

data class PainLocation(
    val id: Long = 0,
    val attackId: Long,
    val zone: PainZone,
    val side: PainSide? = null
)
