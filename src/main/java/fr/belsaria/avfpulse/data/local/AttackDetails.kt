/*
 * Groups one attack with every peak, intensity, oxygen session, treatment and pain location whose
 * attackId equals the attack's id. AttackDao uses it as the result of its @Transaction queries.
 * Room fills each list with its own query, and a list is empty rather than null when the attack
 * has no rows of that kind.
 */
package fr.belsaria.avfpulse.data.local

import androidx.room.Embedded
import androidx.room.Relation
import fr.belsaria.avfpulse.data.model.Attack
import fr.belsaria.avfpulse.data.model.IntensityEvent
import fr.belsaria.avfpulse.data.model.OxygenSession
import fr.belsaria.avfpulse.data.model.PainLocation
import fr.belsaria.avfpulse.data.model.PeakEvent
import fr.belsaria.avfpulse.data.model.TreatmentEvent

data class AttackDetails(
    @Embedded val attack: Attack,
    @Relation(parentColumn = "id", entityColumn = "attackId") val peaks: List<PeakEvent>,
    @Relation(parentColumn = "id", entityColumn = "attackId") val intensities: List<IntensityEvent>,
    @Relation(parentColumn = "id", entityColumn = "attackId") val oxygenSessions: List<OxygenSession>,
    @Relation(parentColumn = "id", entityColumn = "attackId") val treatments: List<TreatmentEvent>,
    @Relation(parentColumn = "id", entityColumn = "attackId") val painLocations: List<PainLocation>,
)
