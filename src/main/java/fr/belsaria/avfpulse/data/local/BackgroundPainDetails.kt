/*
 * Pairs one background pain episode with the locations whose episodeId equals its id; Room loads
 * the locations with a second query and leaves the list empty when there are none.
 */
package fr.belsaria.avfpulse.data.local

import androidx.room.Embedded
import androidx.room.Relation
import fr.belsaria.avfpulse.data.model.BackgroundPainEpisode
import fr.belsaria.avfpulse.data.model.BackgroundPainLocation

data class BackgroundPainDetails(
    @Embedded val episode: BackgroundPainEpisode,
    @Relation(parentColumn = "id", entityColumn = "episodeId") val locations: List<BackgroundPainLocation>,
)
