/*
 * Links one body zone and side to a background pain episode by its id.
 */
package fr.belsaria.avfpulse.data.model

data class BackgroundPainLocation(
    val episodeId: Long,
    val zone: PainZone,
    val side: PainSide,
)
