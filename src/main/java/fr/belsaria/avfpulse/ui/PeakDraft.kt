package fr.belsaria.avfpulse.ui

import fr.belsaria.avfpulse.data.model.PeakEvent

/** Brouillon d'édition d'un pic : champs textuels bruts, avec l'événement d'origine. */
data class PeakDraft(
    val key: Long,
    val original: PeakEvent,
    val time: String,
    val duration: String
)
