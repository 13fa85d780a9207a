/*
 * Maps pain zones and sides to French display labels, and merges an attack's start, intensity
 * readings, peaks, oxygen sessions, treatments and end into one list sorted by time. Entries that
 * share a timestamp are ordered by a fixed rank, then by id.
 */
package fr.belsaria.avfpulse.ui

import fr.belsaria.avfpulse.data.local.AttackDetails
import fr.belsaria.avfpulse.data.model.PainSide
import fr.belsaria.avfpulse.data.model.PainZone
import fr.belsaria.avfpulse.data.model.rearLabel

fun PainZone.label(): String = when (this) {
    PainZone.EYE -> "Œil"
    PainZone.TEMPLE -> "Tempe"
    PainZone.FOREHEAD -> "Front"
    PainZone.CHEEK -> "Joue"
    PainZone.JAW -> "Mâchoire"
    PainZone.OTHER -> "Autre zone"
    PainZone.SUPRAORBITAL -> "Sourcil / sus-orbitaire"
    PainZone.NOSE -> "Racine / côté du nez"
    PainZone.CHEEKBONE -> "Pommette"
    PainZone.UPPER_JAW -> "Mâchoire supérieure"
    PainZone.LOWER_JAW -> "Mâchoire inférieure"
    PainZone.EAR -> "Oreille / péri-auriculaire"
    PainZone.SCALP -> "Côté du crâne"
    else -> "Arrière · ${requireNotNull(rearLabel)}"
}

fun PainSide.label(): String = when (this) {
    PainSide.LEFT -> "Gauche"
    PainSide.RIGHT -> "Droite"
    PainSide.BILATERAL -> "Bilatéral"
    PainSide.OTHER -> "Autre côté"
}

/**
 * Ranks for equal timestamps are: start 0, intensity 10, peak 20, O₂ start 30, treatment 40, O₂
 * end 50, end 100. So an intensity and a peak logged at the same instant list the intensity first.
 */
fun AttackDetails.timeline(): List<TimelineEntry> {
    val raw = buildList {
        add(TimelineEntry(attack.startTimestamp, "Début", 0))

        intensities.forEach {
            add(TimelineEntry(it.timestamp, "Intensité ${it.value}/10", 10, it.id))
        }

        // A peak's label gets a " · 7/10" style suffix only when its intensityAtTime is non-null;
        // otherwise it reads just "PIC".
        peaks.forEach {
            add(
                TimelineEntry(
                    timestamp = it.timestamp,
                    label = "PIC${it.intensityAtTime?.let { value -> " · $value/10" }.orEmpty()}",
                    order = 20,
                    id = it.id
                )
            )
        }

        oxygenSessions.forEach {
            add(TimelineEntry(it.startTimestamp, "Début O₂", 30, it.id))

            // A session still running has no end time and contributes only its start entry.
            it.endTimestamp?.let { end ->
                add(TimelineEntry(end, "Fin O₂", 50, it.id))
            }
        }

        treatments.forEach {
            add(TimelineEntry(it.timestamp, it.displayName, 40, it.id))
        }

        // An attack still in progress gets no "Fin" entry.
        attack.endTimestamp?.let {
            add(TimelineEntry(it, "Fin", 100))
        }
    }.sortedWith(
        compareBy<TimelineEntry> { it.timestamp }
            .thenBy { it.order }
            .thenBy { it.id }
    )

    return raw
}
