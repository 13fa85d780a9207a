/*
 * Pairs an attack's loaded details with its optional supplement and checks, before edits are
 * saved, that the whole record is consistent; validate throws IllegalArgumentException with a
 * French message at the first broken rule.
 */
package fr.belsaria.avfpulse.data.model

import androidx.room.Embedded
import androidx.room.Relation
import fr.belsaria.avfpulse.data.local.AttackDetails

data class RecordedAttack(
    @Embedded val details: AttackDetails,
    @Relation(parentColumn = "id", entityColumn = "attackId")
    val supplement: AttackSupplement?,
) {
    fun validate() {
        val crisis = details.attack
        // Only finished attacks pass, since a null end means the attack is still running.
        val end = crisis.endTimestamp ?: throw IllegalArgumentException("Une crise en cours ne peut pas être modifiée ici.")
        require(crisis.startTimestamp >= 0 && end >= crisis.startTimestamp) { "La fin doit être postérieure ou égale au début." }

        // Checks that a recorded time lies between the start and the end of the attack
        fun within(timestamp: Long, label: String) {
            require(crisis.startTimestamp <= timestamp && timestamp <= end) { "$label : l’horaire doit être compris entre le début et la fin de la crise." }
        }

        details.intensities.forEach { within(it.timestamp, "Intensité") }
        details.peaks.forEach { within(it.timestamp, "PIC") }
        details.treatments.forEach { within(it.timestamp, "Traitement") }
        // At most one IMIJECT treatment is allowed per attack; other treatment types are not
        // counted.
        require(details.treatments.count { it.treatmentType == TreatmentEvent.IMIJECT } <= 1) { "Un seul traitement de crise est possible par crise." }
        details.oxygenSessions.forEach {
            within(it.startTimestamp, "Début O₂")
            val oxygenEnd = it.endTimestamp ?: throw IllegalArgumentException("Renseignez la fin de chaque séance O₂.")
            require(oxygenEnd >= it.startTimestamp) { "La fin O₂ doit suivre son début." }
            within(oxygenEnd, "Fin O₂")
        }
        // Sessions sorted by start must each end no later than the next one starts, so 10:00–10:20
        // followed by 10:15 fails; the !! is reached only after the loop above has required every
        // end to be non-null.
        details.oxygenSessions.sortedBy { it.startTimestamp }.zipWithNext().forEach { (first, second) ->
            require(first.endTimestamp!! <= second.startTimestamp) { "Les séances O₂ ne doivent pas se chevaucher." }
        }
        // Each zone and side pair may appear only once.
        require(details.painLocations.map { it.zone to it.side }.distinct().size == details.painLocations.size) { "Une localisation est présente plusieurs fois." }
        if (supplement != null) require(supplement.attackId == crisis.id) { "Compléments d’une autre crise." }
    }
}
